package com.Welnonex.collab8.bVNC;

import com.Welnonex.collab8.BaseActivity;

/**
 * Shows the gateway's display over VNC, with drawing notes on top.
 */
public class RemoteCanvasActivity extends BaseActivity {
}
