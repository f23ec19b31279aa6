// Stand-in for the app's API server, written for the tests and the start command: rants on hot
// topics (list, post, vote up/down), the debate theme vote, questions (list, ask, edit, like) and
// question labels.
package com.valrara.beautiful.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TalkApi {
    private final StubState state;

    TalkApi(StubState state) {
        this.state = state;
    }

    void addTo(Map<String, StubServer.Endpoint> routes) {
        routes.put("topic/query_complaint", this::queryComplaint);
        routes.put("topic/theme_vote", this::themeVote);
        routes.put("topic/list_theme", this::listTheme);
        routes.put("topic/list_complaint", this::listComplaint);
        routes.put("topic/like_complaint", this::likeComplaint);
        routes.put("topic/create_complaint", this::createComplaint);
        routes.put("topic/list_topic", this::listTopic);
        routes.put("topic/create_topic", this::createTopic);
        routes.put("topic/query_topic", this::queryTopic);
        routes.put("topic/like_topic", this::likeTopic);
        routes.put("label/list_label", this::listLabel);
    }

    /**
     * token? → {name, head_image (the debate's host), theme: {id, theme_name, positive, negative,
     * positive_num, negative_num, state (the user's vote: 0 negative, 1 positive, -1 none or guest)}}.
     */
    private Object queryComplaint(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        JSONObject debate = state.debate;
        Integer vote = user == null ? null : state.debateVotes.get(user.id);
        JSONObject theme = new JSONObject();
        for (String field : new String[]{"id", "theme_name", "positive", "negative", "positive_num", "negative_num"}) {
            theme.put(field, debate.get(field));
        }
        theme.put("state", vote == null ? -1 : vote);
        return new JSONObject().put("name", debate.getString("name")).put("head_image", debate.getString("head_image"))
                .put("theme", theme);
    }

    /** theme_id, token, state (0 negative, 1 positive): one vote per user. */
    private Object themeVote(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String themeId = call.required("theme_id");
        String vote = call.required("state");
        if (!themeId.equals(state.debate.optString("id"))) {
            throw new StubServer.Refusal("7", "话题不存在");
        }
        if (!vote.equals("0") && !vote.equals("1")) {
            throw new StubServer.Refusal("1", "参数错误：state");
        }
        if (state.debateVotes.containsKey(user.id)) {
            throw new StubServer.Refusal("9", "您已经投过票了");
        }
        state.debateVotes.put(user.id, Integer.valueOf(vote));
        String count = vote.equals("1") ? "positive_num" : "negative_num";
        state.debate.put(count, state.debate.getInt(count) + 1);
        return new JSONObject();
    }

    /** type (2 rant topics), page (from 1), size → {rows: [{id, type, theme_name, theme_image, created_at}]}, hottest first. */
    private Object listTheme(StubServer.Call call) throws JSONException {
        String type = call.required("type");
        List<JSONObject> matching = new ArrayList<JSONObject>();
        synchronized (state.themes) {
            for (JSONObject theme : state.themes) {
                if (type.equals(theme.optString("type"))) {
                    matching.add(theme);
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject theme : page(call, matching)) {
            rows.put(new JSONObject(theme.toString()));
        }
        return new JSONObject().put("rows", rows);
    }

    /**
     * page, size, type (2), token?, theme_id? → {rows: [{id, title (the text), created_at, like_num,
     * dislike_num, like_state (the user's vote: 1, -1 or 0), content (JSON string), user_id}],
     * users: [{id, head_image, nickname}]}, newest first, all topics or one.
     */
    private Object listComplaint(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        if (!"2".equals(call.required("type"))) {
            throw new StubServer.Refusal("1", "参数错误：type");
        }
        String themeId = call.optional("theme_id");
        List<JSONObject> matching = new ArrayList<JSONObject>();
        synchronized (state.complaints) {
            for (JSONObject complaint : state.complaints) {
                if (themeId == null || themeId.equals(complaint.optString("theme_id"))) {
                    matching.add(complaint);
                }
            }
        }
        newestFirst(matching);
        JSONArray rows = new JSONArray();
        Map<Integer, JSONObject> authors = new LinkedHashMap<Integer, JSONObject>();
        for (JSONObject complaint : page(call, matching)) {
            String id = complaint.optString("id");
            Map<Integer, Integer> votes = state.complaintVotes.get(id);
            Integer vote = user == null || votes == null ? null : votes.get(user.id);
            JSONObject content = complaint.getJSONObject("content");
            rows.put(new JSONObject()
                    .put("id", complaint.get("id"))
                    .put("title", content.optString("text"))
                    .put("created_at", complaint.get("created_at"))
                    .put("like_num", complaint.getInt("like_num"))
                    .put("dislike_num", complaint.getInt("dislike_num"))
                    .put("like_state", vote == null ? 0 : vote)
                    .put("content", content.toString())
                    .put("user_id", complaint.get("user_id")));
            int authorId = complaint.getInt("user_id");
            JSONObject author = state.person(authorId);
            if (author != null) {
                authors.put(authorId, author);
            }
        }
        return new JSONObject().put("rows", rows).put("users", new JSONArray(authors.values()));
    }

    /**
     * state (1 up, -1 down), token, topic_id (the rant). A user holds one vote per rant and may
     * turn it over; the same vote again is refused. The counts the app sends are not trusted.
     */
    private Object likeComplaint(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String vote = call.required("state");
        JSONObject complaint = complaint(call.required("topic_id"));
        if (!vote.equals("1") && !vote.equals("-1")) {
            throw new StubServer.Refusal("1", "参数错误：state");
        }
        String id = complaint.optString("id");
        Map<Integer, Integer> votes = state.complaintVotes.get(id);
        if (votes == null) {
            votes = new HashMap<Integer, Integer>();
            state.complaintVotes.put(id, votes);
        }
        int next = Integer.parseInt(vote);
        Integer old = votes.get(user.id);
        if (old != null && old == next) {
            throw new StubServer.Refusal("9", next == 1 ? "您已顶过" : "您已踩过");
        }
        if (old != null) {
            String was = old == 1 ? "like_num" : "dislike_num";
            complaint.put(was, Math.max(0, complaint.getInt(was) - 1));
        }
        String count = next == 1 ? "like_num" : "dislike_num";
        complaint.put(count, complaint.getInt(count) + 1);
        votes.put(user.id, next);
        return new JSONObject();
    }

    /** theme_id, content (JSON {text, images[{url}]}), token, type (2): a new rant, text 5 to 150 characters. */
    private Object createComplaint(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String themeId = call.required("theme_id");
        if (!"2".equals(call.required("type"))) {
            throw new StubServer.Refusal("1", "参数错误：type");
        }
        JSONObject theme = null;
        synchronized (state.themes) {
            for (JSONObject t : state.themes) {
                if (t.optString("id").equals(themeId)) {
                    theme = t;
                }
            }
        }
        if (theme == null) {
            throw new StubServer.Refusal("7", "话题不存在");
        }
        JSONObject content = json(call.required("content"));
        String text = content.optString("text").trim();
        if (text.length() < 5 || text.length() > 150) {
            throw new StubServer.Refusal("1", "请输入5-150个字");
        }
        JSONArray images = content.optJSONArray("images");
        if (images != null && images.length() > 3) {
            throw new StubServer.Refusal("1", "最多3张图片");
        }
        state.complaints.add(new JSONObject()
                .put("id", state.nextTalkId++)
                .put("theme_id", theme.getInt("id"))
                .put("user_id", user.id)
                .put("created_at", System.currentTimeMillis())
                .put("like_num", 0)
                .put("dislike_num", 0)
                .put("content", content));
        return new JSONObject();
    }

    /**
     * page, size and type (1 newest, -1 most liked first) or neither (everyone's answered
     * questions), or token without type (the user's own, any status) → {topics: [{id, user_id,
     * status, created_at, title, view_num, like_num, content, labels (names),
     * topic_reply{created_at, content (JSON string {text})} once answered}], users: {user id:
     * {head_image, nickname}}}, newest first unless type is -1.
     */
    private Object listTopic(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        String type = call.optional("type");
        if (type != null && !type.equals("1") && !type.equals("-1")) {
            throw new StubServer.Refusal("1", "参数错误：type");
        }
        boolean everyone = type != null || user == null;
        List<JSONObject> matching = new ArrayList<JSONObject>();
        synchronized (state.topics) {
            for (JSONObject topic : state.topics) {
                if (everyone ? topic.getInt("status") == 1 : topic.getInt("user_id") == user.id) {
                    matching.add(topic);
                }
            }
        }
        newestFirst(matching);
        if ("-1".equals(type)) {
            Collections.sort(matching, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(b.optInt("like_num"), a.optInt("like_num"));
                }
            });
        }
        JSONArray rows = new JSONArray();
        JSONObject users = new JSONObject();
        for (JSONObject topic : page(call, matching)) {
            JSONObject row = new JSONObject()
                    .put("id", topic.get("id"))
                    .put("user_id", topic.get("user_id"))
                    .put("status", topic.getInt("status"))
                    .put("created_at", topic.get("created_at"))
                    .put("title", topic.getString("title"))
                    .put("view_num", topic.getInt("view_num"))
                    .put("like_num", topic.getInt("like_num"))
                    .put("content", topic.getJSONObject("content").toString())
                    .put("labels", labelNames(topic));
            JSONObject reply = topic.optJSONObject("reply");
            if (reply != null) {
                row.put("topic_reply", replyRow(reply));
            }
            rows.put(row);
            JSONObject author = state.person(topic.getInt("user_id"));
            if (author != null) {
                users.put(topic.optString("user_id"), new JSONObject()
                        .put("head_image", author.optString("head_image"))
                        .put("nickname", author.optString("nickname")));
            }
        }
        return new JSONObject().put("topics", rows).put("users", users);
    }

    /**
     * A question, title 5 to 150 characters, waiting for an answer (status 0). Asked under the
     * debate: token, theme_id, title. Or with pictures and labels: content (JSON {text,
     * images[{url}]}), title, labels (JSON array of label ids, at least one), token, topic_id? (a
     * question of the user's that was sent back for editing, which is changed and sent again).
     */
    private Object createTopic(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String title = call.required("title").trim();
        if (title.length() < 5 || title.length() > 150) {
            throw new StubServer.Refusal("1", "问题字数限制为5-150字");
        }
        String themeId = call.optional("theme_id");
        JSONObject content = new JSONObject().put("text", "");
        JSONArray labelIds = new JSONArray();
        if (themeId != null) {
            if (!themeId.equals(state.debate.optString("id"))) {
                throw new StubServer.Refusal("7", "话题不存在");
            }
        } else {
            content = json(call.required("content"));
            JSONArray images = content.optJSONArray("images");
            if (images != null && images.length() > 3) {
                throw new StubServer.Refusal("1", "最多3张图片");
            }
            JSONArray sent;
            try {
                sent = new JSONArray(call.required("labels"));
            } catch (JSONException e) {
                throw new StubServer.Refusal("1", "参数格式错误：labels");
            }
            for (int i = 0; i < sent.length(); i++) {
                int labelId = sent.optInt(i, -1);
                if (label(labelId) == null) {
                    throw new StubServer.Refusal("1", "标签不存在");
                }
                labelIds.put(labelId);
            }
            if (labelIds.length() == 0) {
                throw new StubServer.Refusal("1", "请选择问题种类");
            }
        }
        String topicId = call.optional("topic_id");
        if (topicId != null) {
            JSONObject topic = topic(topicId);
            if (topic.getInt("user_id") != user.id || topic.getInt("status") != 2) {
                throw new StubServer.Refusal("8", "这个问题不能修改");
            }
            topic.put("title", title).put("content", content).put("labels", labelIds).put("status", 0);
            return new JSONObject();
        }
        state.topics.add(new JSONObject()
                .put("id", state.nextTalkId++)
                .put("user_id", user.id)
                .put("theme_id", themeId == null ? 0 : Integer.parseInt(themeId))
                .put("title", title)
                .put("content", content)
                .put("labels", labelIds)
                .put("status", 0)
                .put("created_at", System.currentTimeMillis())
                .put("view_num", 0)
                .put("like_num", 0));
        return new JSONObject();
    }

    /**
     * topic_id, token? → {topic: {id, title, user{head_image, nickname}, created_at, labels (names),
     * content (JSON string), like_num, view_num, is_like}, replies: [{created_at, content (JSON
     * string {text})}]}. Answered questions, or the asker's own; each read adds one to view_num.
     */
    private Object queryTopic(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        JSONObject topic = topic(call.required("topic_id"));
        if (topic.getInt("status") != 1 && (user == null || topic.getInt("user_id") != user.id)) {
            throw new StubServer.Refusal("7", "问题不存在");
        }
        topic.put("view_num", topic.getInt("view_num") + 1);
        Set<Integer> likers = state.topicLikes.get(topic.optString("id"));
        boolean liked = user != null && likers != null && likers.contains(user.id);
        JSONObject author = state.person(topic.getInt("user_id"));
        JSONObject row = new JSONObject()
                .put("id", topic.get("id"))
                .put("title", topic.getString("title"))
                .put("user", new JSONObject()
                        .put("head_image", author == null ? "" : author.optString("head_image"))
                        .put("nickname", author == null ? "" : author.optString("nickname")))
                .put("created_at", topic.get("created_at"))
                .put("labels", labelNames(topic))
                .put("content", topic.getJSONObject("content").toString())
                .put("like_num", topic.getInt("like_num"))
                .put("view_num", topic.getInt("view_num"))
                .put("is_like", liked ? 1 : 0);
        JSONArray replies = new JSONArray();
        JSONObject reply = topic.optJSONObject("reply");
        if (reply != null) {
            replies.put(replyRow(reply));
        }
        return new JSONObject().put("topic", row).put("replies", replies);
    }

    /**
     * token?, state (1 like, 0 unlike), topic_id. A user likes once and may take it back; a guest
     * can only like, and each guest like counts.
     */
    private Object likeTopic(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        String likeState = call.required("state");
        state.like(user, likeState, topic(call.required("topic_id")), "like_num", state.topicLikes);
        return new JSONObject();
    }

    /** → {labels: [{id, name}]}. */
    private Object listLabel(StubServer.Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        synchronized (state.labels) {
            for (JSONObject label : state.labels) {
                rows.put(new JSONObject().put("id", label.getInt("id")).put("name", label.getString("name")));
            }
        }
        return new JSONObject().put("labels", rows);
    }

    private JSONObject complaint(String id) {
        synchronized (state.complaints) {
            for (JSONObject complaint : state.complaints) {
                if (complaint.optString("id").equals(id)) {
                    return complaint;
                }
            }
        }
        throw new StubServer.Refusal("7", "吐槽不存在");
    }

    private JSONObject topic(String id) {
        synchronized (state.topics) {
            for (JSONObject topic : state.topics) {
                if (topic.optString("id").equals(id)) {
                    return topic;
                }
            }
        }
        throw new StubServer.Refusal("7", "问题不存在");
    }

    private JSONObject label(int id) {
        synchronized (state.labels) {
            for (JSONObject label : state.labels) {
                if (label.optInt("id") == id) {
                    return label;
                }
            }
        }
        return null;
    }

    private JSONArray labelNames(JSONObject topic) {
        JSONArray names = new JSONArray();
        JSONArray ids = topic.optJSONArray("labels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject label = label(ids.optInt(i));
            if (label != null) {
                names.put(label.optString("name"));
            }
        }
        return names;
    }

    private static JSONObject replyRow(JSONObject reply) throws JSONException {
        return new JSONObject().put("created_at", reply.get("created_at"))
                .put("content", new JSONObject().put("text", reply.getString("text")).toString());
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new StubServer.Refusal("1", "参数格式错误：content");
        }
    }

    private static void newestFirst(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("created_at"), a.optLong("created_at"));
            }
        });
    }

    /** The page's part of the list: page from 1, size 1 to 100. */
    private static List<JSONObject> page(StubServer.Call call, List<JSONObject> all) {
        int page = call.number("page", 1);
        int size = call.number("size", 10);
        if (page < 1 || size < 1 || size > 100) {
            throw new StubServer.Refusal("1", "分页参数错误");
        }
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), page * size));
    }
}
