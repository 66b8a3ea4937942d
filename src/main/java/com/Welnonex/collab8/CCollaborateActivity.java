package com.Welnonex.collab8;

/**
 * Drives the gateway's mouse and keyboard, and opens the whiteboard.
 */
public class CCollaborateActivity extends BaseActivity {
}
