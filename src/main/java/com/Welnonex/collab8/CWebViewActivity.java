package com.Welnonex.collab8;

/**
 * Shows a web page of the gateway (browser, e-exam, poll).
 */
public class CWebViewActivity extends BaseActivity {
}
