/*
 * Plain holder that pairs a placement with its URL and raw type name.
 */
package kr.co.callalin.npaccount.urlcallsettings;

/**
 * What a placement opens: its URL and how (a NXPUrlCallSettingsType name).
 */
public class NXPUrlCallSettings {
    public String placementId;
    public String url;
    public String type;
}
