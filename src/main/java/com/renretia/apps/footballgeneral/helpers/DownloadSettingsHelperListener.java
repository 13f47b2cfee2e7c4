/*
 * Callbacks from settings loading: onLoaded when loading is done, and waitingTooLongTime after one
 * second.
 */
package com.renretia.apps.footballgeneral.helpers;

public interface DownloadSettingsHelperListener {
    void onLoaded();
    void waitingTooLongTime();
}
