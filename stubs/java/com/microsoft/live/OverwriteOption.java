/*
 * Stand-in for the Live SDK's OverwriteOption (OneDrive), which no registry serves.
 */
package com.microsoft.live;

/** What an upload does to a file of the same name: Overwrite replaces it. */
public enum OverwriteOption {
    /**
     * The SDK also has DoNotOverwrite and Rename.
     */
    Overwrite
}
