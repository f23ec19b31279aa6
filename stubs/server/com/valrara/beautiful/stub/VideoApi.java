// Stand-in for the app's API server, written for the tests and the start command: videos (feed,
// page, likes, comments, hosts, upload, my videos, liked videos), search by label and liked
// articles.
package com.valrara.beautiful.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class VideoApi {
    private static final String[] VIDEO_FIELDS = {"id", "user_id", "category_id", "title", "url", "icon_url",
            "video_length", "original", "view_size", "like_size", "created_at", "recommend", "labels", "status"};
    private static final String[] ARTICLE_FIELDS = {"id", "labels", "title", "url", "view_size", "icon",
            "like_size", "created_at", "category_id", "vote_num", "content_text"};

    private final StubState state;

    VideoApi(StubState state) {
        this.state = state;
    }

    void addTo(Map<String, StubServer.Endpoint> routes) {
        routes.put("video/list_video", this::listVideos);
        routes.put("video/list_video_moderator", this::listModerators);
        routes.put("video/list_video_by_id", this::listModeratorVideos);
        routes.put("video/query_video", this::queryVideo);
        routes.put("video/like_video", this::likeVideo);
        routes.put("video/comment_video", this::commentVideo);
        routes.put("video/create_video", this::createVideo);
        routes.put("video/my_video_list", this::myVideos);
        routes.put("video/deleted_video", this::deleteVideos);
        routes.put("video/list_liked_video", this::likedVideos);
        routes.put("article/list_liked_article", this::likedArticles);
        routes.put("search/search_by_label", this::searchByLabel);
    }

    /** page, size, token? → {rows: approved videos newest first, users: {user_id: {nickname, head_image}}}. */
    private Object listVideos(StubServer.Call call) throws JSONException {
        state.optionalUser(call);
        List<JSONObject> approved = new ArrayList<JSONObject>();
        synchronized (state.videos) {
            for (JSONObject video : state.videos) {
                if (video.optInt("status") == 1) {
                    approved.add(video);
                }
            }
        }
        return videoPage(call, approved, true);
    }

    /** page, size → {rows: [{id, nickname, head_image}]}. */
    private Object listModerators(StubServer.Call call) throws JSONException {
        List<JSONObject> moderators = new ArrayList<JSONObject>(state.videoModerators);
        JSONArray rows = new JSONArray();
        for (JSONObject moderator : page(call, moderators)) {
            rows.put(new JSONObject().put("id", moderator.get("id")).put("nickname", moderator.get("nickname"))
                    .put("head_image", moderator.get("head_image")));
        }
        return new JSONObject().put("rows", rows);
    }

    /** page, size, user_id → {rows: the host's approved videos, video_moderator: {head_image, nickname, description}}. */
    private Object listModeratorVideos(StubServer.Call call) throws JSONException {
        String userId = call.required("user_id");
        JSONObject moderator = null;
        synchronized (state.videoModerators) {
            for (JSONObject m : state.videoModerators) {
                if (m.optString("id").equals(userId)) {
                    moderator = m;
                }
            }
        }
        if (moderator == null) {
            throw new StubServer.Refusal("7", "主播不存在");
        }
        List<JSONObject> own = new ArrayList<JSONObject>();
        synchronized (state.videos) {
            for (JSONObject video : state.videos) {
                if (video.optInt("status") == 1 && video.optString("user_id").equals(userId)) {
                    own.add(video);
                }
            }
        }
        JSONObject data = videoPage(call, own, false);
        data.put("video_moderator", new JSONObject().put("head_image", moderator.get("head_image"))
                .put("nickname", moderator.get("nickname")).put("description", moderator.get("description")));
        return data;
    }

    /**
     * token?, video_id, page, size → {video: {..row.., is_like}, reply: {rows: [{id, user: {id, nickname,
     * head_image}, video_id, floor, created_at, content}]}}, comments oldest first; reading page 1 adds one
     * to view_size. An unknown or deleted video is refused with code 9.
     */
    private Object queryVideo(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        JSONObject video = video(call.required("video_id"));
        String id = video.optString("id");
        int page = call.number("page", 1);
        if (page == 1) {
            video.put("view_size", video.optInt("view_size") + 1);
        }
        Set<Integer> likers = state.videoLikes.get(id);
        boolean liked = user != null && likers != null && likers.contains(user.id);
        List<JSONObject> replies = new ArrayList<JSONObject>();
        synchronized (state.videoReplies) {
            for (JSONObject reply : state.videoReplies) {
                if (reply.optString("video_id").equals(id)) {
                    replies.add(reply);
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject reply : page(call, replies)) {
            rows.put(new JSONObject(reply.toString()).put("user", author(reply.optString("user_id"), true)));
        }
        return new JSONObject().put("video", row(video).put("is_like", liked ? 1 : 0))
                .put("reply", new JSONObject().put("rows", rows));
    }

    /**
     * token?, state (1 like, 0 unlike), video_id. A user likes once and may take it back; a guest can
     * only like, and each guest like counts.
     */
    private Object likeVideo(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        String likeState = call.required("state");
        state.like(user, likeState, video(call.required("video_id")), "like_size", state.videoLikes);
        return new JSONObject();
    }

    /** token, video_id, content (JSON {text}) → the comment is added on the next floor. */
    private Object commentVideo(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject video = video(call.required("video_id"));
        String content = call.required("content");
        String id = video.optString("id");
        int floor = 1;
        synchronized (state.videoReplies) {
            for (JSONObject reply : state.videoReplies) {
                if (reply.optString("video_id").equals(id)) {
                    floor++;
                }
            }
        }
        state.videoReplies.add(new JSONObject().put("id", state.nextReplyId++).put("video_id", video.get("id"))
                .put("user_id", user.id).put("floor", floor).put("created_at", System.currentTimeMillis())
                .put("content", content));
        return new JSONObject();
    }

    /**
     * token, video_url, labels (JSON array of label ids), title, video_length (s), icon → a new video of
     * the user's, in review (status 0) until approved.
     */
    private Object createVideo(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String url = call.required("video_url");
        String title = call.required("title");
        JSONArray labelIds;
        try {
            labelIds = new JSONArray(call.required("labels"));
        } catch (JSONException e) {
            throw new StubServer.Refusal("1", "参数格式错误：labels");
        }
        if (labelIds.length() == 0) {
            throw new StubServer.Refusal("1", "请选择标签");
        }
        JSONArray names = new JSONArray();
        for (int i = 0; i < labelIds.length(); i++) {
            names.put(labelName(labelIds.optInt(i)));
        }
        JSONObject video = new JSONObject().put("id", state.nextVideoId++).put("user_id", user.id)
                .put("category_id", 1).put("title", title).put("url", url)
                .put("icon_url", call.optional("icon") == null ? "" : call.optional("icon"))
                .put("video_length", call.number("video_length", 0)).put("original", 1).put("view_size", 0)
                .put("like_size", 0).put("created_at", System.currentTimeMillis()).put("recommend", 0)
                .put("labels", names).put("status", 0);
        state.videos.add(video);
        return new JSONObject();
    }

    /** token, page, size → {rows: the user's videos, any status, newest first}. */
    private Object myVideos(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        List<JSONObject> own = new ArrayList<JSONObject>();
        synchronized (state.videos) {
            for (JSONObject video : state.videos) {
                if (video.optInt("user_id") == user.id) {
                    own.add(video);
                }
            }
        }
        return videoPage(call, own, false);
    }

    /** token, id_list (comma list of video ids) → the user's videos are removed, with their likes and comments. */
    private Object deleteVideos(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        List<JSONObject> doomed = new ArrayList<JSONObject>();
        for (String id : call.required("id_list").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            JSONObject video = video(id.trim());
            if (video.optInt("user_id") != user.id) {
                throw new StubServer.Refusal("3", "只能删除自己的视频");
            }
            doomed.add(video);
        }
        for (JSONObject video : doomed) {
            String id = video.optString("id");
            state.videos.remove(video);
            state.videoLikes.remove(id);
            synchronized (state.videoReplies) {
                for (int i = state.videoReplies.size() - 1; i >= 0; i--) {
                    if (state.videoReplies.get(i).optString("video_id").equals(id)) {
                        state.videoReplies.remove(i);
                    }
                }
            }
        }
        return new JSONObject();
    }

    /** token, page, size → {rows, users} of the approved videos the user likes. */
    private Object likedVideos(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        List<JSONObject> liked = new ArrayList<JSONObject>();
        synchronized (state.videos) {
            for (JSONObject video : state.videos) {
                Set<Integer> likers = state.videoLikes.get(video.optString("id"));
                if (video.optInt("status") == 1 && likers != null && likers.contains(user.id)) {
                    liked.add(video);
                }
            }
        }
        return videoPage(call, liked, true);
    }

    /** token, page, size → {rows} of the articles the user likes, in the article list's row form. */
    private Object likedArticles(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        List<JSONObject> liked = new ArrayList<JSONObject>();
        synchronized (state.articles) {
            for (JSONObject article : state.articles) {
                Set<Integer> likers = state.articleLikes.get(article.optString("id"));
                if (likers != null && likers.contains(user.id)) {
                    liked.add(article);
                }
            }
        }
        return new JSONObject().put("rows", articleRows(call, liked));
    }

    /**
     * page, size, label, type → what carries the label: 1 articles of category 1, 2 articles of category 2
     * (both as {rows} in the article list's form), 3 answered questions ({topics: [{id, status, created_at,
     * title, view_num, like_num, content (JSON string), labels (names)}]}), 4 approved videos ({rows}).
     */
    private Object searchByLabel(StubServer.Call call) throws JSONException {
        String label = call.required("label");
        int type = call.number("type", 0);
        if (type == 1 || type == 2) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            synchronized (state.articles) {
                for (JSONObject article : state.articles) {
                    if (article.optInt("category_id") == type && hasLabel(article, label)) {
                        found.add(article);
                    }
                }
            }
            return new JSONObject().put("rows", articleRows(call, found));
        }
        if (type == 3) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            synchronized (state.topics) {
                for (JSONObject topic : state.topics) {
                    if (topic.optInt("status") == 1 && hasLabel(topicRow(topic), label)) {
                        found.add(topic);
                    }
                }
            }
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.optLong("created_at"), a.optLong("created_at"));
                }
            });
            JSONArray topics = new JSONArray();
            for (JSONObject topic : page(call, found)) {
                topics.put(topicRow(topic));
            }
            return new JSONObject().put("topics", topics);
        }
        if (type == 4) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            synchronized (state.videos) {
                for (JSONObject video : state.videos) {
                    if (video.optInt("status") == 1 && hasLabel(video, label)) {
                        found.add(video);
                    }
                }
            }
            return videoPage(call, found, false);
        }
        throw new StubServer.Refusal("1", "参数错误：type");
    }

    private JSONObject video(String id) {
        synchronized (state.videos) {
            for (JSONObject video : state.videos) {
                if (video.optString("id").equals(id)) {
                    return video;
                }
            }
        }
        throw new StubServer.Refusal("9", "视频已删除");
    }

    private String labelName(int id) {
        synchronized (state.labels) {
            for (JSONObject label : state.labels) {
                if (label.optInt("id") == id) {
                    return label.optString("name");
                }
            }
        }
        throw new StubServer.Refusal("1", "标签不存在");
    }

    /** A question as a search row, its label ids given as names. */
    private JSONObject topicRow(JSONObject topic) throws JSONException {
        JSONArray names = new JSONArray();
        JSONArray ids = topic.optJSONArray("labels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            names.put(labelName(ids.optInt(i)));
        }
        return new JSONObject().put("id", topic.get("id")).put("status", topic.optInt("status"))
                .put("created_at", topic.opt("created_at")).put("title", topic.optString("title"))
                .put("view_num", topic.optInt("view_num")).put("like_num", topic.optInt("like_num"))
                .put("content", String.valueOf(topic.opt("content"))).put("labels", names);
    }

    private static boolean hasLabel(JSONObject item, String label) {
        JSONArray labels = item.optJSONArray("labels");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            if (label.equals(labels.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /** {rows} of one page of the videos, newest first, with {users} of their authors when asked. */
    private JSONObject videoPage(StubServer.Call call, List<JSONObject> videos, boolean withUsers) throws JSONException {
        Collections.sort(videos, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("created_at"), a.optLong("created_at"));
            }
        });
        JSONArray rows = new JSONArray();
        JSONObject users = new JSONObject();
        for (JSONObject video : page(call, videos)) {
            rows.put(row(video));
            users.put(video.optString("user_id"), author(video.optString("user_id"), false));
        }
        JSONObject data = new JSONObject().put("rows", rows);
        if (withUsers) {
            data.put("users", users);
        }
        return data;
    }

    /** A host or a registered user as {nickname, head_image} (with id when asked). */
    private JSONObject author(String userId, boolean withId) throws JSONException {
        JSONObject author = new JSONObject().put("nickname", "").put("head_image", "");
        synchronized (state.videoModerators) {
            for (JSONObject moderator : state.videoModerators) {
                if (moderator.optString("id").equals(userId)) {
                    author.put("nickname", moderator.get("nickname")).put("head_image", moderator.get("head_image"));
                }
            }
        }
        for (StubState.User user : state.users.values()) {
            if (String.valueOf(user.id).equals(userId)) {
                author.put("nickname", user.nickname).put("head_image", user.headImage);
            }
        }
        if (withId) {
            author.put("id", userId);
        }
        return author;
    }

    private static JSONObject row(JSONObject video) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : VIDEO_FIELDS) {
            if (video.has(field)) {
                row.put(field, video.get(field));
            }
        }
        return row;
    }

    /** The articles newest first as list rows; content_image goes out as a JSON string ("" when none). */
    private static JSONArray articleRows(StubServer.Call call, List<JSONObject> articles) throws JSONException {
        Collections.sort(articles, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("created_at"), a.optLong("created_at"));
            }
        });
        JSONArray rows = new JSONArray();
        for (JSONObject article : page(call, articles)) {
            JSONObject row = new JSONObject();
            for (String field : ARTICLE_FIELDS) {
                if (article.has(field)) {
                    row.put(field, article.get(field));
                }
            }
            JSONObject images = article.optJSONObject("content_image");
            rows.put(row.put("content_image", images == null ? "" : images.toString()));
        }
        return rows;
    }

    /** One page (page from 1, size 1 to 100) of the items. */
    private static List<JSONObject> page(StubServer.Call call, List<JSONObject> items) {
        int page = call.number("page", 1);
        int size = call.number("size", 20);
        if (page < 1 || size < 1 || size > 100) {
            throw new StubServer.Refusal("1", "分页参数错误");
        }
        return items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size));
    }
}
