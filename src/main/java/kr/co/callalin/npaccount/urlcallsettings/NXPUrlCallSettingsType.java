/*
 * Open modes for a placement's URL, parsed from their exact constant names.
 */
package kr.co.callalin.npaccount.urlcallsettings;

/**
 * How a placement's URL opens: in the browser, the SDK's web dialog or a custom tab.
 */
public enum NXPUrlCallSettingsType {
    TYPE_BROWSER,
    TYPE_WEB_VIEW,
    TYPE_BYPASS_AUTH_WEB_VIEW,
    UNKNOWN;

    /** The type of that name; UNKNOWN for any other or none. */
    public static NXPUrlCallSettingsType from(String name) {
        for (NXPUrlCallSettingsType type : values()) {
            // The match is exact and case-sensitive: "TYPE_BROWSER" gives TYPE_BROWSER, while
            // "type_browser" or null gives UNKNOWN because equals(null) is false.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
