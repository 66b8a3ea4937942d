package com.Welnonex.collab8;

/**
 * Lists the files sent and received over XMPP, with accept, open and cancel.
 */
public class CFileTransferActivity extends BaseActivity {
}
