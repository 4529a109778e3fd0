/*
 * Fetches URL call settings for a list of placement IDs from the server, keeps them in a
 * per-placement map on a process-wide singleton, and later opens the stored URL for a single
 * placement. getPLCCInfo checks the session and the IDs, removes any cached entries for those IDs,
 * and posts the request through the request cache. A non-empty success then stores each setting
 * under its placementId. showPLCC only finds data after a successful getPLCCInfo that covered the
 * same ID. Depending on the setting's type, it opens an external browser, the board web view or a
 * custom tab. Outcomes reach a listener, which showPLCC allows to be null.
 */
package kr.co.callalin.npaccount.urlcallsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.cache.NXPRequestPostmanCache;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.auth.NXPLoginType;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.legacy.NUICustomTabs;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.request.NXPGetUrlCallSettingsRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NXPGetUrlCallSettingsListener;
import kr.co.callalin.toy.listener.NPListener;

public class NXPUrlCallSettingsManager {

    /**
     * Holder idiom: the JVM initializes LazyHolder on the first getInstance call, so the singleton
     * is built lazily and only once, with no explicit locking.
     */
    private static class LazyHolder {
        private static final NXPUrlCallSettingsManager instance = new NXPUrlCallSettingsManager();
    }

    public static NXPUrlCallSettingsManager getInstance() {
        return NXPUrlCallSettingsManager.LazyHolder.instance;
    }

    /**
     * The map is null until the first successful, non-empty fetch. showPLCC treats a null map and
     * a missing key alike, reporting both as empty data.
     */
    private HashMap<String, NXPUrlCallSettings> cachedUrlCallSettings;

    /**
     * 서버에서 PLCC 정보를 가져옵니다.
     *
     * @param activity 액티비티
     * @param placementIDs 플레이스먼트 아이디 리스트
     * @param listener 콜백
     */
    public void getPLCCInfo(@NonNull final Activity activity, @NonNull List<String> placementIDs, @NonNull final NXPGetUrlCallSettingsListener listener) {

        // The call is rejected before any network work when the current session's login type is
        // not valid.
        if(NXPLoginType.Companion.isValidLoginType(NXToySessionManager.getInstance().getSession().getType()) == false) {
            listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                    NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_get_userinfo_fail)));
            return;
        }

        if (placementIDs.isEmpty()) {
            listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                    NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_invalid_parameter)));
            return;
        }

        // A single null or blank ID fails the whole request. For example, ["a", " "] returns
        // INVALID_PARAMETER, and nothing is cleared or sent.
        for (String placementID : placementIDs) {
            if (NXPStringUtil.isNullOrBlank(placementID)) {
                listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                        NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_invalid_parameter)));
                return;
            }
        }

        // Clearing happens before the request. If the request fails or comes back empty, showPLCC
        // for these IDs reports empty data instead of using older entries. IDs that the response
        // leaves out stay removed.
        clearUrlCallSettingsWithPlacementIDs(placementIDs);
        // The string form of the ID list, e.g. "[a, b]", goes to the request cache along with the
        // request. The lambda does the actual post through NXToyRequestPostman and passes its
        // completion to the cache's listener.
        NXPRequestPostmanCache.postRequest(new NXPGetUrlCallSettingsRequest(placementIDs), placementIDs.toString(),
                (request, cachedListener)-> NXToyRequestPostman.getInstance().postRequest(request, cachedListener::onComplete), result -> {
                    // The cast assumes the response is an NXPGetUrlCallSettingsResult. Error
                    // results reach the listener unchanged.
                    NXPGetUrlCallSettingsResult urlCallSettingsResult = (NXPGetUrlCallSettingsResult) result;
                    if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(urlCallSettingsResult);
                        return;
                    }

                    // A success that carries an empty settings list is turned into EMPTY_DATA, and
                    // the map is left without these IDs.
                    if(urlCallSettingsResult.result.urlCallSettings.size() == 0) {
                        listener.onResult(new NXPGetUrlCallSettingsResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(),
                                NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_empty_data)));
                        return;
                    }

                    // The settings are stored before the listener fires, so a showPLCC call made
                    // inside the callback already finds them.
                    this.cacheUrlCallSettings(urlCallSettingsResult.result.urlCallSettings);
                    listener.onResult(urlCallSettingsResult);
                });
    }

    /**
     * Creates the map on first use. A later setting with the same placementId overwrites an
     * earlier one, even within a single response.
     */
    private void cacheUrlCallSettings(List<NXPUrlCallSettings> urlCallSettings) {
        if(cachedUrlCallSettings == null) {
            cachedUrlCallSettings = new HashMap<>();
        }

        for (NXPUrlCallSettings callSettings : urlCallSettings) {
            cachedUrlCallSettings.put(callSettings.placementId, callSettings);
        }
    }

    /**
     * Does nothing while the map doesn't exist yet; removing a key that is absent has no effect.
     */
    private void clearUrlCallSettingsWithPlacementIDs(List<String> placementIDs) {
        if(cachedUrlCallSettings == null) {
            return;
        }

        for (String placementID : placementIDs) {
            cachedUrlCallSettings.remove(placementID);
        }
    }

    /**
     * 서버로부터 받은 설정단위에 맞는 동작을 실행시켜주는 함수입니다.
     *
     * @param activity 액티비티
     * @param placementID 플레이스먼트 아이디
     * @param listener 콜백
     */
    public void showPLCC(@NonNull Activity activity, @NonNull String placementID, @Nullable NPListener listener) {
        // Same session check as in getPLCCInfo, but results go through dispatchResult because this
        // listener may be null.
        if(NXPLoginType.Companion.isValidLoginType(NXToySessionManager.getInstance().getSession().getType()) == false) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                    NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_get_userinfo_fail)));
            return;
        }

        if(NXPStringUtil.isNullOrBlank(placementID)) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                    NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_invalid_parameter)));
            return;
        }

        // A null map means no fetch has succeeded yet, so the result is the same empty-data error
        // as for an unknown placement ID.
        if(cachedUrlCallSettings == null) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(),
                    NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_empty_data)));
            return;
        }

        NXPUrlCallSettings urlCallSettings = cachedUrlCallSettings.get(placementID);
        if(urlCallSettings == null) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_EMPTY_DATA.getCode(),
                    NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_empty_data)));
            return;
        }

        // A stored setting without a URL is reported as an invalid parameter instead of being
        // opened.
        if(NXPStringUtil.isNullOrEmpty(urlCallSettings.url)) {
            dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_PARAMETER.getCode(),
                    NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_invalid_parameter)));
            return;
        }

        // A type that names no NXPUrlCallSettingsType constant, or none, is UNKNOWN.
        NXPUrlCallSettingsType urlCallSettingsType = NXPUrlCallSettingsType.from(urlCallSettings.type);
        // TYPE_BROWSER opens the URL outside the app, TYPE_WEB_VIEW opens it in the board's web
        // view, and TYPE_BYPASS_AUTH_WEB_VIEW opens it in a custom tab.
        switch (urlCallSettingsType) {
            case TYPE_BROWSER: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlCallSettings.url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // GET_RESOLVED_FILTER is always requested. From Android M on, MATCH_ALL is added
                // so the query also counts activities that are not default handlers.
                int flagValue = PackageManager.GET_RESOLVED_FILTER;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flagValue = PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER;
                }
                // An empty list means no activity can open the URL, which leads to the alert
                // branch instead of startActivity.
                List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, flagValue);
                if(list.isEmpty() == false) {
                    // startActivity can still throw even though a handler was found. The break in
                    // the catch leaves the case, so the success result below is not also sent.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        ToyLog.d("NXPUrlCallSettingsManager class, startActivity exception:" + e.getMessage());
                        // The browser did not open: the listener hears BROWSER_NOT_FOUND, not success.
                        dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.getCode(),
                                NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_browser_not_found), e.getMessage()));
                        break;
                    }

                    // Success here means only that the intent was started, not that the page
                    // loaded.
                    if (listener != null) {
                        listener.onResult(new NXToyResult());
                    }

                } else {
                    // With no handler, the user sees a localized alert with a confirm button that
                    // has no click handler, and the listener also receives BROWSER_NOT_FOUND.
                    String errorMsg = NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_browser_not_found);
                    NUIAlertDialog alertDialog = new NUIAlertDialog(activity);
                    alertDialog.setMessage(errorMsg);
                    alertDialog.setPositiveButton(NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.confirm), null);
                    alertDialog.create();
                    alertDialog.show();
                    dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_BROWSER_NOT_FOUND.getCode(), errorMsg));
                }
                break;
            }

            case TYPE_WEB_VIEW: {
                NXPWebInfo webInfo = new NXPWebInfo(urlCallSettings.url);
                // The listener receives success whatever the board passes back, because the
                // callback's result argument is ignored.
                NXBoardManager.getInstance().showWeb(activity, webInfo, result -> {
                    dispatchResult(listener, new NXToyResult());
                });
                break;
            }

            case TYPE_BYPASS_AUTH_WEB_VIEW: {
                // The custom tab's own outcome becomes the listener's result.
                showCustomTab(activity, urlCallSettings.url, listener);
                break;
            }

            case UNKNOWN: {
                dispatchResult(listener, new NXToyResult(NXToyErrorCode.URL_CALL_SETTINGS_INVALID_LINK_TYPE.getCode(),
                        NUILocaleManager.Companion.getString(activity.getApplicationContext(), R.string.npres_url_call_settings_invalid_link_type)));
                break;
            }

            // Reached only for a type constant other than the four handled above; no result is
            // dispatched in that case.
            default:
                break;
        }
    }

    /**
     * Copies the error code, text and detail from the custom tab's outcome into an NXToyResult, so
     * success or failure is whatever that component reports. The callback returns Unit.INSTANCE
     * because it is a Kotlin function type.
     */
    public void showCustomTab(@NonNull Activity activity, @NonNull String url, @Nullable NPListener listener) {
        NUICustomTabs.INSTANCE.showCustomTab(activity, url, e -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(e.getErrorCode(), e.getErrorText(), e.getErrorDetail()));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Null-guarded delivery, used by each early return in showPLCC.
     */
    private void dispatchResult(@Nullable NPListener nullableListener, @NonNull NXToyResult result) {
        if (nullableListener != null) {
            nullableListener.onResult(result);
        }
    }
}
