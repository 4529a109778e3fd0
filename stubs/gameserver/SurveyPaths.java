package gameserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the survey servers: the Parse cloud functions (path /functions/NAME) and the SDK
 * paths of the survey module, under /lorralor. Both answer {"result": ...}; an unknown object is a
 * Parse error {"code": 101, "error": ...} with status 404. A test fills the maps.
 */
public class SurveyPaths {
    /** Section id to {"section": {...}, "questions": [...], "assets": [...]}. */
    public final Map<String, JSONObject> sections = new ConcurrentHashMap<>();
    /** Pack id to the id of its first section. */
    public final Map<String, String> packs = new ConcurrentHashMap<>();
    /** Question id to the question, for interviews. */
    public final Map<String, JSONObject> questions = new ConcurrentHashMap<>();
    /** Campaign participant id to the participant. */
    public final Map<String, JSONObject> participants = new ConcurrentHashMap<>();
    /** Section id to the answers submitted for it. */
    public final Map<String, JSONObject> answers = new ConcurrentHashMap<>();
    public final JSONObject config = new JSONObject();

    void route(HttpExchange exchange, String path, JSONObject request) throws IOException, JSONException {
        String function = path.startsWith("/functions/") ? path.substring("/functions/".length()) : path.substring(1);
        JSONObject result;
        switch (function) {
            case "getSurveySection":
                result = sections.get(request.optString("sectionId", packs.getOrDefault(request.optString("packId"), "")));
                break;
            case "surveySectionCompletion":
                result = complete(request);
                break;
            case "getSurveyQuestionObject":
                result = questions.get(request.optString("objectId"));
                break;
            case "getCampaignParticipantObject":
                result = participants.get(request.optString("objectId"));
                break;
            case "getConfig":
                result = config;
                break;
            default:
                result = null;
        }
        if (result == null) {
            GameServer.sendJson(exchange, 404, new JSONObject().put("code", 101).put("error", "Object not found for " + function));
        } else {
            GameServer.sendJson(exchange, 200, new JSONObject().put("result", result));
        }
    }

    /** Keeps the answers; the reply is the next section (the asked one, else the section's own), or the pack's end. */
    private JSONObject complete(JSONObject request) throws JSONException {
        JSONObject current = sections.get(request.optString("sectionId"));
        if (current == null) {
            return null;
        }
        answers.put(request.getString("sectionId"), request.optJSONObject("answers"));
        String next = request.optString("nextSectionId", current.getJSONObject("section").optString("nextSectionId"));
        JSONObject completion = new JSONObject().put("device", request.optString("device"));
        JSONObject nextSection = sections.get(next);
        if (nextSection == null) {
            return new JSONObject().put("completion", completion.put("isFinished", true));
        }
        return new JSONObject(nextSection.toString()).put("completion", completion.put("isFinished", false));
    }
}
