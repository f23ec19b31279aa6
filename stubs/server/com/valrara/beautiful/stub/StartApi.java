// Stand-in for the app's API server, written for the tests and the start command: the calls made
// at start-up (splash image, banners, homepage text, skin-test questions).
package com.valrara.beautiful.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class StartApi {
    private final StubState state;

    StartApi(StubState state) {
        this.state = state;
    }

    void addTo(Map<String, StubServer.Endpoint> routes) {
        routes.put("article/query_global_config", this::queryGlobalConfig);
        routes.put("questionnaire/list_question", this::listQuestion);
    }

    /**
     * key → {value, updated_at[, expired_at]}. value is the image URL for splash.bg.image, and a
     * JSON string for banners ({"main":[...]}) and homepage.text ({"text":...}).
     */
    private Object queryGlobalConfig(StubServer.Call call) throws JSONException {
        String key = call.required("key");
        JSONObject entry = state.globalConfig.optJSONObject(key);
        if (entry == null) {
            throw new StubServer.Refusal("8", "没有这个配置：" + key);
        }
        JSONObject data = new JSONObject();
        Object value = entry.get("value");
        data.put("value", value instanceof JSONObject ? value.toString() : value);
        data.put("updated_at", entry.getLong("updated_at"));
        if (entry.has("expired_at")) {
            data.put("expired_at", entry.getLong("expired_at"));
        }
        return data;
    }

    /** group_id 1..3 → {prompt, question:[{id,title,type,required,answer_list:[{id,content}]}]}. */
    private Object listQuestion(StubServer.Call call) throws JSONException {
        String groupId = call.required("group_id");
        JSONObject group = state.questionnaires.optJSONObject(groupId);
        if (group == null) {
            throw new StubServer.Refusal("8", "没有这组问题：" + groupId);
        }
        return group;
    }
}
