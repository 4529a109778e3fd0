/*
 * Reply type for the URL-call settings request, with the settings list nested one level down under
 * result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.urlcallsettings.NXPUrlCallSettings;

/**
 * The URL-call settings the server answered for the placements asked for.
 */
public class NXPGetUrlCallSettingsResult extends NXToyResult {
    /**
     * Starts non-null with an empty list, so even a result built from an error code and text has a
     * list to read.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXPUrlCallSettings> urlCallSettings = new ArrayList<>();
    }

    public NXPGetUrlCallSettingsResult() {
        super();
    }

    public NXPGetUrlCallSettingsResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}
