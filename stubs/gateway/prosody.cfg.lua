-- Stand-in for the gateway's XMPP server: Debian's Prosody on 127.0.0.1:5222, c2s offering STARTTLS
-- with the gateway's certificate (gateway.crt, gateway.key: gateway.p12 as PEM), SASL PLAIN, every
-- nickname let in with whatever password the app sends. Run by .ci/run, the
-- tests and README: prosody --config stubs/gateway/prosody.cfg.lua
run_as_root = true
daemonize = false
pidfile = "/tmp/collab8-prosody/prosody.pid"
data_path = "/tmp/collab8-prosody"
log = { info = "/tmp/collab8-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "ping", "presence", "message", "iq", "posix", "tls" }
modules_disabled = { "s2s", "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "insecure"
insecure_open_authentication = "Yes please, I know what I'm doing!"
storage = "memory"
certificates = "/etc/prosody/certs"
ssl = { certificate = "gateway.crt", key = "gateway.key" }

VirtualHost "127.0.0.1"
