package com.Welnonex.collab8;

/**
 * Chat with one participant: history, sending and receiving.
 */
public class CChatActivity extends BaseActivity {
}
