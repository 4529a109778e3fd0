package com.callalin.core.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.service.INXPService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Holds the settings that ship with the SDK in the asset {@value #CONFIG_ASSET}. The server URL
 * is a setting of its own, which {@link #setServerURL} points elsewhere, such as at a test server.
 * The authentication environment is a setting too, so this is the service that NXPService binds.
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface, INXPService {

    static final String CONFIG_ASSET = "callalin_config.json";

    private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();

    private JSONObject config = new JSONObject();
    private String serverURL = "";
    private Bundle metaData = new Bundle();

    public static NXPApplicationConfigManager getInstance() {
        return instance;
    }

    /**
     * The instance; with checkInitialized, fails when the settings are not loaded yet.
     */
    public static NXPApplicationConfigManager getInstance(boolean checkInitialized) {
        if (checkInitialized && instance.config.length() == 0) {
            throw new IllegalStateException("The SDK settings are not loaded.");
        }
        return instance;
    }

    public void initialize(Context context) {
        load(context);
    }

    /**
     * Reads the settings asset; a missing or malformed asset fails the SDK's start.
     */
    public void load(Context context) {
        try (InputStream input = context.getAssets().open(CONFIG_ASSET)) {
            byte[] bytes = new byte[input.available()];
            int read = input.read(bytes);
            config = new JSONObject(new String(bytes, 0, Math.max(read, 0), StandardCharsets.UTF_8));
            serverURL = config.getString("serverURL");
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData == null ? new Bundle() : info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot read the app's manifest", e);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the SDK settings " + CONFIG_ASSET, e);
        }
    }

    @Override
    public String getServiceId() {
        return config.optString("serviceId");
    }

    @Override
    public String getStoreType() {
        return config.optString("storeType");
    }

    /**
     * The client id that the community server knows the game by.
     */
    public String getClientId() {
        return config.optString("clientId");
    }

    /**
     * What a community id is prefixed with to make its sender id on the board server.
     */
    public String getBoaraSenderIdPrefix() {
        return config.optString("boaraSenderIdPrefix");
    }

    /** The Naver login client, from the manifest's meta-data ("" when not set). */
    public String getNaverOAuthClientId() {
        return metaData.getString("NaverOAuthClientId", "");
    }

    public String getNaverOAuthClientSecret() {
        return metaData.getString("NaverOAuthClientSecret", "");
    }

    public String getNaverOAuthClientName() {
        return metaData.getString("NaverOAuthClientName", "");
    }

    /** Whether the login selector puts its login-history button on the right. */
    public boolean getLoginHistoryButtonRightAlignEnabled() {
        return config.optBoolean("loginHistoryButtonRightAlign");
    }

    /**
     * The text of the summary that groups two or more push notifications.
     */
    public String getNotificationGroupSummary() {
        return config.optString("notificationGroupSummary");
    }

    /**
     * The id the analytics server knows the game by; empty or "NotUsed" turns NXLog off.
     */
    public String getAnalyticsServiceID() {
        return config.optString("analyticsServiceId");
    }

    /**
     * The analytics server's host when not the game's own servers; empty or "NotUsed" keeps those.
     */
    public String getAnalyticsRegionHost() {
        return config.optString("analyticsRegionHost");
    }

    public String[] getNxLogFieldFilterTypeExclude() {
        return getNxLogFieldFilter("Exclude");
    }

    public String[] getNxLogFieldFilterTypeHashing() {
        return getNxLogFieldFilter("Hashing");
    }

    public String[] getNxLogFieldFilterTypeMasking() {
        return getNxLogFieldFilter("Masking");
    }

    /**
     * The common log fields that NXLog leaves out, hashes or masks, from "nxLogFieldFilter".
     */
    private String[] getNxLogFieldFilter(String type) {
        JSONObject filters = config.optJSONObject("nxLogFieldFilter");
        JSONArray fields = filters == null ? null : filters.optJSONArray(type);
        String[] result = new String[fields == null ? 0 : fields.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = fields.optString(i);
        }
        return result;
    }

    /**
     * Whether the marketing event keys go to their providers' test environments.
     */
    public boolean getNexonEventKeysDebugMode() {
        return config.optBoolean("eventKeysDebugMode");
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * The server URL followed by the server type's path from the settings.
     */
    @Override
    public String getServerURL(ServerType serverType) {
        JSONObject paths = config.optJSONObject("serverPaths");
        return serverURL + (paths == null ? "" : paths.optString(serverType.name()));
    }

    @Override
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        String environment = config.optString("authenticationEnvironment");
        return environment.isEmpty() ? null : NXPAuthenticationEnvironment.valueOf(environment);
    }
}
