/*
 * Given through NPAnalytics.setUserInfo; its eight fields are put into the common fields of each
 * log taken while it is set.
 */
package kr.co.callalin.npaccount.stats.analytics;

/**
 * The signed-in user's fields that every log carries.
 */
public class NPAUserInfo {
    public long npsn;
    public long nexonSn;
    public String guid;
    public String umk;
    public String nexonSnType;
    public String tpaType;
    public String accountNo;
    public String sessionId;
}
