package com.Welnonex.collab8;

/**
 * Lists the device's PDF documents and opens them in the viewer.
 */
public class CDocumentViewerActivity extends BaseActivity {
}
