package com.callalin.core.android;

import android.content.Context;

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.service.INXPService;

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

    public static NXPApplicationConfigManager getInstance() {
        return instance;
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

    public ServerEnvironment getServerEnvironment() {
        String environment = config.optString("serverEnvironment");
        return environment.isEmpty() ? null : ServerEnvironment.valueOf(environment);
    }

    @Override
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        String environment = config.optString("authenticationEnvironment");
        return environment.isEmpty() ? null : NXPAuthenticationEnvironment.valueOf(environment);
    }
}
