/*
 * Static conversion helper with no state.
 */
package com.garsato.ftpserver.service;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Network helpers of the FTP service.
 */
public class Util {

    /**
     * Turns an IPv4 address as Android's WifiInfo gives it (lowest byte first) into an address.
     */
    public static InetAddress intToInet(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Byte i takes bits 8i to 8i+7, so the value 0x0100007F gives the bytes 7F 00 00 01,
            // which is 127.0.0.1.
            bytes[i] = (byte) (value >> (i * 8));
        }
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // Unreachable with four bytes, since getByAddress throws only for an illegal address
            // length.
            return null;
        }
    }
}
