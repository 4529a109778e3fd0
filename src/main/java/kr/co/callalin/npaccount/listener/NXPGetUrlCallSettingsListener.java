/*
 * Callback for the URL-call settings request; on success the list is at
 * result.result.urlCallSettings.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;

/**
 * Receives the URL-call settings fetched for the placements, or the error.
 */
public interface NXPGetUrlCallSettingsListener {
    void onResult(NXPGetUrlCallSettingsResult result);
}
