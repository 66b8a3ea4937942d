package com.Welnonex.collab8;

/**
 * The feature grid of a session.
 */
public class CFeatureActivity extends BaseActivity {
}
