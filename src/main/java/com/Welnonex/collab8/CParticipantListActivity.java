package com.Welnonex.collab8;

/**
 * Lists the participants with their presence, and the moderator controls.
 */
public class CParticipantListActivity extends BaseActivity {
}
