/*
 * Routes app analytics requests to the NPAnalytics engine and adds automatic logs on top of them.
 * Loading the class registers an app-creation callback and a process lifecycle observer. The
 * callback starts device-id caching, initializes the singleton and reports the create event. A
 * successful initialize registers game-identifier, session and WAF-error observers, which turn
 * those events into user-info updates and typed logs. Every public entry point checks
 * isInitialized first, and every outcome reaches the caller's listener through enqueueResult on
 * the UI thread.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core.util.NXPDeviceUtil;
import com.callalin.core.util.NXWAFErrorObserver;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.core.android.NXPDeviceListener;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.core_ktx.core.utils.NXPNXLogDelegate;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.core_ktx.service.games.NXPGameIdentifiers;
import com.callalin.core_ktx.service.games.NXPGameIdentifiersObserver;
import com.callalin.core_ktx.service.games.NXPGames;
import com.callalin.platform.ui.base.NUINXLogDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.listener.NPAnalyticsListener;
import kr.co.callalin.npaccount.stats.analytics.NPAGameClientInfo;
import kr.co.callalin.npaccount.stats.analytics.NPAUserInfo;
import kr.co.callalin.npaccount.stats.analytics.NPAnalytics;
import kr.co.callalin.npaccount.stats.analytics.feature.logfilter.NPALogFieldFilterType;
import kr.co.callalin.npaccount.stats.analytics.log.INPALog;
import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;

/**
 * NXLog 클라이언트.
 */
public class NXLog implements NXPNXLogDelegate {
    /**
     * Passed with LOG_SENDER_TIME_UNIT whenever the log sender is restarted, giving a period of
     * one second.
     */
    private final long LOG_SENDER_PERIOD = 1L;
    private final TimeUnit LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Shared mutable user record. initialize, both setUserInfo overloads and clearUserInfo write
     * it, and it is pushed whole to NPAnalytics.
     */
    private final NPAUserInfo userInfo = new NPAUserInfo();

    /**
     * Set only at the end of a successful initialize. While false, public calls report failure (or
     * return null) and queue nothing.
     */
    private boolean isInitialized = false;
    /**
     * Lets only one caller perform the restart. It is reset to false when the restart fails, so a
     * later call can retry.
     */
    private final AtomicBoolean restartedLogSender = new AtomicBoolean(false);
    /**
     * Becomes true only through a forced restart and is never cleared. A request made before
     * initialization is therefore remembered and carried out by the first later call that gets
     * past the init check.
     */
    private boolean needToRestartLogSender = false;

    private static final String KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow";
    private static final String KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo";
    private static final String KEY_TYPE_TOY_WAF = "TOY_WAF";

    private static final String KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype";

    private static final String KEY_WORLD_ID = "world_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_OS_TYPE = "ostype";
    private static final String KEY_REASON = "reason";
    private static final String KEY_GAME_ID = "gid";
    private static final String KEY_GAME_SERVER_ID = "gsid";
    private static final String KEY_GAME_USER_ID = "guid";
    private static final String KEY_GAME_CHARACTER_ID = "gcid";

    /**
     * User id from the last session the session observer saw. Each new session is compared with it
     * to detect a user switch.
     */
    private String lastToyUserId = null;

    public NXLog() {
    }

    /**
     * Forwards only process start and stop to the flow log. ON_CREATE is reported from
     * onApplicationCreated instead. Events that arrive before initialize are dropped silently,
     * because sendNXLog fails with no listener.
     */
    private static final LifecycleObserver processLifecycleObserver = (LifecycleEventObserver) (source, event) -> {
        switch (event) {
            case ON_START:
            case ON_STOP:
                NXLog.getInstance().reportProcessLifecycleLog(event);
                break;

            case ON_PAUSE:
            case ON_CREATE:
            case ON_RESUME:
            case ON_DESTROY:
            case ON_ANY:
            default:
                break;
        }
    };

    static {
        // 앱 생성 콜백과 프로세스 라이프사이클 옵저버 등록
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(
                NXLog::onApplicationCreated
        );

        // processLifecycleObserver is declared above this static block, and static fields
        // initialize in textual order, so it is already assigned when it is added here.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(
                processLifecycleObserver
        );
    }

    /**
     * Runs from the callback registered in the static block, once the Application exists.
     */
    private static void onApplicationCreated(Application application) {
        // Application State 초기화
        ToyLog.dd("NXLog.onApplicationCreated, application:" + application);
        Context context = application.getApplicationContext();

        // To initialize a caching process
        NXAdsUtil.getAdvertisingIdAfterCaching(context, null);
        // Starts the App Set ID lookup. The listener only logs the scope and id or the error code;
        // nothing is stored here.
        NXPDeviceUtil.processGetAppSetId(context, new NXPDeviceListener() {
            @Override
            public void onSuccessGetAppSetId(int scope, String id) {
                ToyLog.dd("onSuccessGetAppSetId() Scope[" + scope + "], ID[" + id + "]");
            }

            @Override
            public void onFailureGetAppSetId(int code, String message) {
                ToyLog.e("onFailureGetAppSetId() : code[" + code + "], message[" + message + "]");
            }
        });

        NXLog nxLog = NXLog.getInstance();

        // initialize must run before the ON_CREATE report, because sendNXLog drops logs while
        // isInitialized is false.
        nxLog.initialize(application);

        nxLog.reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE);

        // to keep nxlog delegate.
        NUINXLogDelegate.Companion.setNxLogDelegate(nxLog);
    }

    /**
     * initialize
     * log sender의 초기화, 로그 전송을 위한 통신 초기화 작업등.
     *
     * @param application
     */
    public void initialize(Application application) {
        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();
        // Field filters are preset before the validity checks below, so they are applied even when
        // initialization then fails.
        applyPresetFilterType();

        String analyticsServiceId = configManager.getAnalyticsServiceID();
        String toyServiceID = configManager.getServiceId();
        // Both numeric ids go back to 0 on every call, before any session is read.
        userInfo.npsn = 0L;
        userInfo.nexonSn = 0L;

        // Initialization fails if application is null, if either id is null by
        // NXPStringUtil.isNull, or if the analytics id is the "NotUsed" sentinel. In that case
        // isInitialized stays false and no observer is registered.
        if(application == null || NXPStringUtil.isNull(analyticsServiceId) || NXPStringUtil.isNull(toyServiceID) || analyticsServiceId.equals("NotUsed")) {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");

        } else {
            NPAGameClientInfo clientInfo = new NPAGameClientInfo();
            clientInfo.serviceId =analyticsServiceId;

            NXToyCommonPreferenceController nxToyCommonPreference = NXToyCommonPreferenceController.getInstance();
            // Uses the common preference UUID as the device id, or an empty string when no
            // preference store is available.
            clientInfo.mid = nxToyCommonPreference.getPreference() == null ? "" : nxToyCommonPreference.getUUID();
            String regionDomain = configManager.getAnalyticsRegionHost();
            // The region host is set only when it is non-empty and not "NotUsed"; otherwise
            // clientInfo keeps its default.
            if (NXPStringUtil.isNotEmpty(regionDomain) && !regionDomain.equals("NotUsed")) {
                clientInfo.regionDomain = regionDomain;
            }
            clientInfo.appLocale = nxToyCommonPreference.getLocale();
            clientInfo.toyVersion = "1.6.2";

            // The engine is initialized before the observers below are registered, since their
            // callbacks feed user info and logs into it.
            NPAnalytics.getInstance().initialize(application, clientInfo);

            NXPGames.INSTANCE.addGameIdentifiersChangeObserver(gameIdentifiersObserver);

            NXToySessionManager.getInstance().addToySessionObserver(sessionObserver);

            NXToyRequestPostman.getInstance().addWafErrorObserver(wafErrorObserver);

            ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceID + ", analyticsServiceId :" + analyticsServiceId + ", nxlog version : 3.2.4.0");

            // Cleared so that the first session event after initialization counts as a new user
            // and sends command info.
            this.lastToyUserId = null;

            isInitialized = true;
        }
    }

    /**
     * 프로세스 라이프사이클 이벤트를 로그로 보냄.
     *
     * @param event
     */
    private void reportProcessLifecycleLog(Lifecycle.Event event) {
        // ON_START is reported as "onResume", ON_STOP as "onPause" and ON_CREATE as "onCreate".
        // Any other event yields a payload holding only the ostype field.
        Map<String, Object> logData = new HashMap<>();

        switch (event) {
            case ON_CREATE:
                logData.put(KEY_PROCESS_LIFECYCLE_EVENT, "onCreate");
                break;
            case ON_START:
                logData.put(KEY_PROCESS_LIFECYCLE_EVENT, "onResume");
                break;
            case ON_STOP:
                logData.put(KEY_PROCESS_LIFECYCLE_EVENT, "onPause");
                break;
            case ON_PAUSE:
            case ON_RESUME:
            case ON_DESTROY:
            case ON_ANY:
            default:
                break;
        }

        // Added to every flow log, whatever the event.
        logData.put(KEY_OS_TYPE, "A");
        sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, NXPJsonUtil.toJsonString(logData));
    }


    /**
     * Pairs the changed game identifiers with the user id of the session manager's current
     * session.
     */
    private final NXPGameIdentifiersObserver gameIdentifiersObserver = newIdentifiers -> {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        NXLog.getInstance().sendNXCommandInfo(session.getUserId(), newIdentifiers);
    };

    /**
     * Each nullable value passes through getOrEmpty, reason is always an empty string, and gid is
     * the configured service id. For example, world "w1" with no channel gives world_id "w1" and
     * channel_id from getOrEmpty(null).
     */
    private void sendNXCommandInfo(@Nullable String gameUserId, @NonNull NXPGameIdentifiers newIdentifiers) {
        Map<String, Object> logData = new HashMap<>();
        logData.put(KEY_REASON, "");
        logData.put(KEY_GAME_ID, NXPApplicationConfigManager.getInstance().getServiceId());
        logData.put(KEY_GAME_SERVER_ID, NXPStringUtil.getOrEmpty(newIdentifiers.getNXCMDServerID()));
        logData.put(KEY_GAME_USER_ID, NXPStringUtil.getOrEmpty(gameUserId));
        logData.put(KEY_GAME_CHARACTER_ID, NXPStringUtil.getOrEmpty(newIdentifiers.getCharacterID()));
        logData.put(KEY_WORLD_ID, NXPStringUtil.getOrEmpty(newIdentifiers.getWorldID()));
        logData.put(KEY_CHANNEL_ID, NXPStringUtil.getOrEmpty(newIdentifiers.getChannelID()));

        // The pretty-printed JSON is written to the debug log and also passed to sendNXLog, which
        // parses it back into a map.
        String logDataJson = NXPJsonUtil.toPrettyPrintingJsonString(logData);

        ToyLog.dd("TOY_NXCommandInfo : " + logDataJson);

        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, logDataJson);

    }


    /**
     * onChange and onUpdate share updateUserInfo, so a refresh of the same session is handled like
     * a replacement.
     */
    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        @Override
        public void onChange(@Nullable NXToySession newSession) {
            updateUserInfo(newSession);
        }

        @Override
        public void onUpdate(@NonNull NXToySession newSession) {
            updateUserInfo(newSession);
        }

        private void updateUserInfo(@Nullable NXToySession newSession) {
            // Starts as true so that a null session also counts as a change and sends command
            // info.
            boolean isGuidChanged = true;

            if (newSession != null) {
                String currentToyUserId = NXPStringUtil.getOrEmpty(newSession.getUserId());
                String lastToyUserId = NXPStringUtil.getOrEmpty(NXLog.this.lastToyUserId);
                // Example: last "100", new "200" makes this true, so user info is cleared (the
                // last id is non-empty), "200" is stored, fields are refreshed and command info is
                // sent. The same "200" again only refreshes. The first session after initialize
                // has no last id, so it is a change but nothing is cleared.
                isGuidChanged = !currentToyUserId.equals(lastToyUserId);

                if (isGuidChanged && NXPStringUtil.isNotEmpty(NXLog.this.lastToyUserId)) {
                    NXLog.this.clearUserInfo();
                }

                if (isGuidChanged) {
                    NXLog.this.lastToyUserId = newSession.getUserId();
                }

                // Refreshes from the session manager's current session, not from newSession
                // directly.
                NXLog.this.setUserInfo();
            } else {
                // With no session, the user is forgotten and accountNo and sessionId, set through
                // the public overload, are wiped as well.
                NXLog.this.lastToyUserId = null;
                NXLog.this.clearUserInfo();
            }

            if (isGuidChanged) {
                // NXPGames.INSTANCE supplies the current game identifiers. lastToyUserId was
                // already updated above, so the log carries the new user.
                NXLog.this.sendNXCommandInfo(NXLog.this.lastToyUserId, NXPGames.INSTANCE);
            }
        }
    };

    /**
     * Sends each WAF error code as the decimal string field "waferrorcode" under the TOY_WAF type.
     */
    private final NXWAFErrorObserver wafErrorObserver = new NXWAFErrorObserver() {
        @Override
        public void onWafError(int errorCode) {
            Map<String, Object> logs  = new HashMap<>();
            logs.put("waferrorcode", Integer.toString(errorCode));

            String logJson = NXPJsonUtil.toPrettyPrintingJsonString(logs);
            NXLog.this.sendNXLog(KEY_TYPE_TOY_WAF, logJson);

            ToyLog.dd("sendNXLog with type : " + KEY_TYPE_TOY_WAF + ", logData : " + logJson);
        }
    };

    /**
     * 퍼널 로그를 보냄.
     *
     * @param funnelName
     * @param funnelData
     */
    public void sendFunnel(String funnelName, String funnelData, NPAnalyticsListener listener){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            // Before initialization the listener gets a failure and nothing is queued. This early
            // return repeats in every public method.
            enqueueResult(false, listener);
            return;
        }

        // Not forced, so it only carries out a restart that restartLogSender requested earlier.
        restartLogSenderIfNeeded(false);

        // A funnelData that isNull reports as null goes to the engine as null; anything else is
        // passed through unchanged.
        if(NXPStringUtil.isNull(funnelData)){
            NPAnalytics.getInstance().enqueueFunnelLog(funnelName, null, (isSucceed) -> {
                enqueueResult(isSucceed, listener);
            });
        }else {
            ToyLog.dd("NXLog : enqueueLog " + funnelData);
            NPAnalytics.getInstance().enqueueFunnelLog(funnelName, funnelData, (isSucceed) -> {
                enqueueResult(isSucceed, listener);
            });
        }
    }

    /**
     * 지정한 타입의 NXLog를 보냄.
     *
     * @param type
     * @param logs
     */
    public void sendNXLog(final String type, final String logs, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        restartLogSenderIfNeeded(false);

        ToyLog.dd("NXLog.sendNXLog");

        // The body is computed in getNXLogBody, so the JSON is parsed whenever the engine asks for
        // it. Text that cannot be parsed gives a null body.
        INPALog nxLog = new INPALog() {
            @Override
            public String getTypeName() {
                return type;
            }

            @Override
            public Map getNXLogBody() {
                return convertLogDataToMap(logs);
            }

        };

        NPAnalytics.getInstance().enqueueNxLog(nxLog, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * Delegate entry used by the UI layer and by the internal logs. With no listener, its outcome
     * is not reported back.
     */
    @Override
    public void sendNXLog(final String type, final String logs) {
        sendNXLog(type,logs,null);
    }

    /**
     * 사용자 정보 설정. 수집할 로그 필드에 추가될 정보.
     *
     * @param accountNo
     * @param sessionId
     */
    public void setUserInfo(String accountNo, String sessionId) {
        // The stored values are kept even when not initialized; the next successful refresh pushes
        // them.
        ToyLog.dd("NXLog : setUserInfo.accountNo:" + accountNo + ", sessionId:" + sessionId);
        userInfo.accountNo = accountNo;
        userInfo.sessionId = sessionId;
        setUserInfo();
    }

    /**
     * Rebuilds the session-derived fields of userInfo from the current session and pushes the
     * whole record to the engine.
     */
    private void setUserInfo() {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }

        NXToySession session = NXToySessionManager.getInstance().getSession();

        // With no user id, guid stays "0" and npsn is 0. Otherwise the id must be a decimal that
        // fits a long, since Long.parseLong throws NumberFormatException on anything else.
        // Example: "12345" gives guid "12345" and npsn 12345.
        String guid = "0";
        if (NXPStringUtil.isNullOrEmpty(session.getUserId())) {
            userInfo.npsn = 0L;
        } else {
            guid = session.getUserId();
            userInfo.npsn = Long.parseLong(guid);
        }
        userInfo.guid = guid;

        userInfo.umk = session.getUMKey();
        userInfo.nexonSn = getNexonSN(session);
        // 0 means no serial was found by the lookup below, so the environment label is added only
        // for a non-zero serial.
        userInfo.nexonSnType = userInfo.nexonSn == 0 ? null : getAuthEnvironment() ;   // nullable
        // The session type int as a decimal string, for example 3 becomes "3".
        userInfo.tpaType = Integer.toString(session.getType());

        ToyLog.dd("NXLog : userInfo.npsn:" + userInfo.npsn  + ", userInfo.guid:" + userInfo.guid  + ", userInfo.umk:" + userInfo.umk + ", userInfo.nexonSn:" + userInfo.nexonSn +
                ", userInfo.nexonSnType:" + userInfo.nexonSnType + ", userInfo.tpaType:" + userInfo.tpaType);

        NPAnalytics.getInstance().setUserInfo(userInfo);
    }

    /**
     * Clears only the caller-set account and session ids and hands the engine null. The
     * session-derived fields stay in userInfo and are pushed again by the next setUserInfo.
     */
    private void clearUserInfo(){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }

        userInfo.accountNo = null;
        userInfo.sessionId = null;
        ToyLog.dd("clear NXUserInfo");
        NPAnalytics.getInstance().setUserInfo(null);
    }

    /**
     * Takes the session's own serial if non-zero, else memberSN from the NJ info, else
     * globalUserNo from the arena info, else 0. The later two checks test only for null, so
     * present info holding 0 returns 0 without trying the next source.
     */
    private long getNexonSN(NXToySession session) {
        if (session.getNexonSn() != 0) {
            return session.getNexonSn();
        }

        if (session.getNjUserInfo() != null) {
            return session.getNjUserInfo().memberSN;
        }

        if (session.getArenaUserInfo() != null) {
            return session.getArenaUserInfo().globalUserNo;
        }
        return 0L;
    }

    /**
     * Only KRPC, JPPC and ARENA get a label; any other environment yields null.
     */
    private String getAuthEnvironment() {
        NXPAuthenticationEnvironment authenticationEnvironment = NXPService.INSTANCE.getAuthenticationEnvironment();

        switch (authenticationEnvironment) {
            case KRPC:
                return "KRPC";
            case JPPC:
                return "JPPC";
            case ARENA:
                return "ARENA";
            default:
                return null;
        }
    }

    /**
     * 고유 타입에 설정한 로그 필드를 초기화 한다.
     *
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void removeInfoUserLogBody(NPAnalyticsListener listener){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("Remove NXInfoUser LogBody");
        // Like the other setters below, this does not trigger a pending log sender restart; only
        // the enqueue and send methods do.
        NPAnalytics.getInstance().removeInfoUserLogBody((isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 스테이지 로그.
     *
     * @param stageCode
     * @param comment
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void enqueueStageLog(int stageCode, String comment, NPAnalyticsListener listener){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue StageLog.");
        restartLogSenderIfNeeded(false);
        NPAnalytics.getInstance().enqueueStageLog(stageCode, comment, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 에러 로그.
     *
     * @param errorCode
     * @param comment
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void enqueueErrorLog(int errorCode, String comment, NPAnalyticsListener listener){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue ErrorLog.");
        restartLogSenderIfNeeded(false);
        NPAnalytics.getInstance().enqueueErrorLog(errorCode, comment, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * Unlike sendNXLog, this parses innerLog right away, before enqueueing. Invalid JSON passes a
     * null map.
     */
    public void enqueueLog(String type, String innerLog, NPAnalyticsListener listener){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue Log.");
        restartLogSenderIfNeeded(false);

        Map<String, Object> logs = convertLogDataToMap(innerLog);

        NPAnalytics.getInstance().enqueueLog(type, logs, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    public void enqueueLog(String type, String innerLog){
        enqueueLog(type, innerLog, null);
    }

    /**
     * Same preparation as enqueueLog. The once-only behaviour belongs to the engine's
     * enqueueLogOnlyOnce.
     */
    public void enqueueLogOnlyOnce(String type, String json, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue Log only once.");
        restartLogSenderIfNeeded(false);

        Map<String, Object> map = convertLogDataToMap(json);

        NPAnalytics.getInstance().enqueueLogOnlyOnce(type, map, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 로그 전송 스케줄러 재시작.
     *
     * @return 실행 여부
     */
    public boolean restartLogSender() {
        // Forced restart. It returns false before initialization but leaves the request pending,
        // and true once the sender has been restarted, now or earlier.
        return restartLogSenderIfNeeded(true);
    }

    /**
     * Example: restartLogSender() before init sets the pending flag and returns false. After init,
     * the first sendFunnel passes false here, sees the flag, restarts with 1 second and returns
     * true. Later calls skip the restart because restartedLogSender is already true.
     */
    private boolean restartLogSenderIfNeeded(boolean isForce) {
        if (isForce) {
            needToRestartLogSender = true;
        }

        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.");
            return false;
        }

        // getAndSet lets only the first caller through. A failed restart clears it so a later call
        // tries again.
        if (needToRestartLogSender && !restartedLogSender.getAndSet(true)) {
            if (!NPAnalytics.getInstance().restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)) {
                ToyLog.d("NXLog : failed to restartLogSender.");
                restartedLogSender.set(false);
                return false;
            }
            ToyLog.dd("NXLog : restartLogSender succeeded.");
        }

        return true;
    }

    /**
     * get NXLog instance.
     *
     * @return NXLog hold instance
     */
    public static NXLog getInstance() {
        // The holder class is loaded on the first call, so the instance is created once, lazily,
        // under JVM class-initialization locking.
        return Singleton.instance;
    }

    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    /**
     * Gson parses into a raw Map, so JSON numbers become Double; for example {"a":1} gives a=1.0.
     * Any parse exception yields null instead of propagating.
     */
    private Map<String, Object> convertLogDataToMap(String innerLog){
        Map<String, Object> logs;
        try {
            Gson gson = new Gson();
            logs = gson.fromJson(innerLog, Map.class);

        }
        catch (Exception e){
            ToyLog.d("NXLog convertLogDataToMap exception:" + e);
            logs = null;
        }

        return logs;
    }

    /**
     * 유저 추가 정보 설정. 게임 사용자 정의 정보.
     *
     * @param keyName key name
     * @param value   value
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void setUserExtraInfo(String keyName, String value, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue setUserExtraInfo.");
        // Goes straight to the engine without a log sender restart.
        NPAnalytics.getInstance().setUserExtraInfo(keyName,value, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 개발 로그 전송.
     *
     * @param level   log level
     * @param message detail information
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void sendDevLog(int level, String message, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue sendDevLog.");

        // Sends the message with its level as given.
        NPAnalytics.getInstance().enqueueDevLog(level, message, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 개발 로그 레벨 설정.
     *
     * @param level   log level
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void setNexonAnalyticsDevLogLevel(int level, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.");
            enqueueResult(false, listener);
            return;
        }

        // The level is handed to the engine as is.
        NPAnalytics.getInstance().setDevLogLevel(level, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 시스템 정보 로그를 보냄.
     *
     * @param extraInfo 시스템 정보
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void enqueueSystemInfoLog(Object extraInfo, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue SystemInfoLog.");
        // extraInfo is passed through unchanged; the engine decides how to serialize it.
        NPAnalytics.getInstance().enqueueSystemInfoLog(extraInfo, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 유저 정보 설정. 게임 사용자 정의 정보.
     *
     * @param fieldKey   key name
     * @param fieldValue value
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void assignInfoUser(String fieldKey, Object fieldValue, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue assignInfoUser.");
        NPAnalytics.getInstance().assignInfoUser(fieldKey, fieldValue, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * Overload with no listener, so the outcome is not reported.
     */
    public void assignInfoUser(String fieldKey, Object fieldValue) {
        assignInfoUser(fieldKey, fieldValue, null);
    }

    /**
     * 공통 필드의 값을 가져옴.
     *
     * @param fieldKey key name
     * @return 필드 값, 초기화 전이면 null
     */
    @Nullable
    public String getCommonField(@NonNull String fieldKey) {
        // Returns null before initialization, with no listener involved; otherwise it returns the
        // engine's value.
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return null;
        }

        ToyLog.dd("NXLog enqueue getCommonField.");
        return NPAnalytics.getInstance().getCommonField(fieldKey);
    }

    /**
     * 현재 사용자의 게임 상태를 설정.
     *
     * @param stateMessage 게임 상태
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void setCurrentGameState(@Nullable String stateMessage, NPAnalyticsListener listener) {
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue setCurrentGameState. stateMessage : " + stateMessage);
        // A null stateMessage is allowed and passed to the engine as is.
        NPAnalytics.getInstance().setCurrGameState(stateMessage, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });

    }

    /**
     * 공통 필드의 Extra 값 추가
     *
     * @param key
     * @param value
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void setExtraCommonField(String key, String value, NPAnalyticsListener listener){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog setExtraCommonField. key : \"" + key + "\" value : \"" + value);
        // Adds or replaces one extra common field through the engine; the result comes back
        // through the listener.
        NPAnalytics.getInstance().setExtraCommonField(key, value, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    /**
     * 공통 필드의 Extra 값 삭제
     *
     * @param key
     * @param listener 로그 enqueue 결과를 받을 리스너
     */
    public void removeExtraCommonField(String key, NPAnalyticsListener listener){
        if(!isInitialized){
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog removeExtraCommonField. key : \"" + key);
        // Removes one extra common field by key; the engine's result reaches the listener.
        NPAnalytics.getInstance().removeExtraCommonField(key, (isSucceed) -> {
            enqueueResult(isSucceed, listener);
        });
    }

    private void applyPresetFilterType() {
        ToyLog.dd("applyPresetFilterType");
        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();

        // HashMap iteration order is unspecified, so the three filter types are applied in no
        // fixed order.
        Map<NPALogFieldFilterType, String[]> mapFilter = new HashMap<NPALogFieldFilterType, String[]>();

        mapFilter.put(NPALogFieldFilterType.NPALogFieldFilterTypeExclude, configManager.getNxLogFieldFilterTypeExclude());
        mapFilter.put(NPALogFieldFilterType.NPALogFieldFilterTypeHashing, configManager.getNxLogFieldFilterTypeHashing());
        mapFilter.put(NPALogFieldFilterType.NPALogFieldFilterTypeMasking, configManager.getNxLogFieldFilterTypeMasking());

        for (Map.Entry<NPALogFieldFilterType, String[]> entry : mapFilter.entrySet()) {
            String[] fields = entry.getValue();
            // Missing or empty field lists from the config are skipped.
            if(fields == null || fields.length <=0)
                continue;

            final NPALogFieldFilterType filterType = entry.getKey();
            for (String key : fields) {
                // Each key is preset on its own. A false result is only logged and does not stop
                // the remaining keys.
                boolean applied = NPAnalytics.getInstance().presetCommonFieldFilter(key, filterType);
                ToyLog.dd("result : " + applied + " filterType : " + filterType + " key : " + key);
            }
        }
    }

    /**
     * Every failure path and engine callback ends here. A null listener means the result is
     * ignored; otherwise it is posted to the UI thread.
     */
    public void enqueueResult(boolean isSucceed, NPAnalyticsListener listener) {
        if(listener == null) {
            return;
        }

        NXPActivityUtil.runOnUiThread(() -> {
            listener.onResult(createAnalyticsResult(isSucceed));
        });
    }

    private NPAnalyticsResult createAnalyticsResult(boolean isSucceed) {
        NPAnalyticsResult result = new NPAnalyticsResult();
        // Only the success flag is filled in; other result fields keep their defaults.
        result.result.success = isSucceed;

        return result;
    }
}
