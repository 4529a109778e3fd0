/*
 * Passed to NPAnalytics.initialize; serviceId, mid, appLocale and toyVersion go into every log's
 * common fields, and serviceId also heads each batch sent.
 */
package kr.co.callalin.npaccount.stats.analytics;

/**
 * The game client as the analytics server knows it. A null regionDomain sends to the game's own
 * analytics server from the settings.
 */
public class NPAGameClientInfo {
    public String serviceId;
    public String mid;
    public String regionDomain;
    public String appLocale;
    public String toyVersion;
}
