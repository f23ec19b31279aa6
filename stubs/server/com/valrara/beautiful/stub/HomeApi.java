// Stand-in for the app's API server, written for the tests and the start command: the home screen
// (campaigns, release check, article feed, article likes) and crash reports.
package com.valrara.beautiful.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HomeApi {
    private static final String[] ARTICLE_FIELDS = {"id", "labels", "title", "url", "view_size", "icon",
            "like_size", "created_at", "category_id", "vote_num", "content_text"};

    private final StubState state;

    HomeApi(StubState state) {
        this.state = state;
    }

    void addTo(Map<String, StubServer.Endpoint> routes) {
        routes.put("signin/signin_introduce", this::signinIntroduce);
        routes.put("video/query_activity_status", this::videoActivityStatus);
        routes.put("system/get_release_version", this::releaseVersion);
        routes.put("article/list_recommended_article", this::listArticles);
        routes.put("article/query_article", this::queryArticle);
        routes.put("article/like_article", this::likeArticle);
        routes.put("system/add_error_msg", this::addErrorMessage);
    }

    /**
     * token? → data as a JSON string {title, content, start_at, end_at, signin_activity_status
     * (1 while today is within the dates), receive_prize (the user's, 0 for a guest)}.
     */
    private Object signinIntroduce(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        JSONObject campaign = state.signinCampaign;
        Integer prize = user == null ? null : state.signinPrizes.get(user.id);
        return new JSONObject()
                .put("title", campaign.getString("title"))
                .put("content", campaign.getString("content"))
                .put("start_at", campaign.getString("start_at"))
                .put("end_at", campaign.getString("end_at"))
                .put("signin_activity_status", running(campaign) ? 1 : 0)
                .put("receive_prize", prize == null ? 0 : prize)
                .toString();
    }

    /** → {title, content, date, video_activity_status (1 while today is within the dates)}. */
    private Object videoActivityStatus(StubServer.Call call) throws JSONException {
        JSONObject campaign = state.videoCampaign;
        return new JSONObject()
                .put("title", campaign.getString("title"))
                .put("content", campaign.getString("content"))
                .put("date", campaign.getString("start_at") + " ~ " + campaign.getString("end_at"))
                .put("video_activity_status", running(campaign) ? 1 : 0);
    }

    /**
     * platform, version, channel → {version: {version, url, description, force_upgrade}} when the
     * release for that platform is newer than version, else {} (up to date).
     */
    private Object releaseVersion(StubServer.Call call) throws JSONException {
        String platform = call.required("platform");
        String version = call.required("version");
        JSONObject release = state.release;
        JSONObject data = new JSONObject();
        if (platform.equals(release.getString("platform"))
                && compareVersions(release.getString("version"), version) > 0) {
            data.put("version", new JSONObject()
                    .put("version", release.getString("version"))
                    .put("url", release.getString("url"))
                    .put("description", release.getString("description"))
                    .put("force_upgrade", release.getInt("force_upgrade")));
        }
        return data;
    }

    /**
     * page (from 1), size, category_id? → {rows: [{id, labels, title, url, view_size, icon,
     * like_size, created_at, category_id, vote_num, content_text, content_image}]}, newest first.
     */
    private Object listArticles(StubServer.Call call) throws JSONException {
        int page = call.number("page", 1);
        int size = call.number("size", 10);
        if (page < 1 || size < 1 || size > 100) {
            throw new StubServer.Refusal("1", "分页参数错误");
        }
        String category = call.optional("category_id");
        List<JSONObject> matching = new ArrayList<JSONObject>();
        synchronized (state.articles) {
            for (JSONObject article : state.articles) {
                if (category == null || category.equals(article.optString("category_id"))) {
                    matching.add(article);
                }
            }
        }
        Collections.sort(matching, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("created_at"), a.optLong("created_at"));
            }
        });
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(matching.size(), page * size); i++) {
            rows.put(row(matching.get(i)));
        }
        return new JSONObject().put("rows", rows);
    }

    /** token?, article_id → {article: {..row.., is_like}}; each read adds one to view_size. */
    private Object queryArticle(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        JSONObject article = state.article(call.required("article_id"));
        article.put("view_size", article.optInt("view_size") + 1);
        Set<Integer> likers = state.articleLikes.get(article.optString("id"));
        boolean liked = user != null && likers != null && likers.contains(user.id);
        return new JSONObject().put("article", row(article).put("is_like", liked ? 1 : 0));
    }

    /**
     * token?, state (1 like, 0 unlike), article_id. A user likes once and may take it back; a
     * guest can only like, and each guest like counts.
     */
    private Object likeArticle(StubServer.Call call) throws JSONException {
        StubState.User user = state.optionalUser(call);
        String likeState = call.required("state");
        state.like(user, likeState, state.article(call.required("article_id")), "like_size", state.articleLikes);
        return new JSONObject();
    }

    /** ids, app_name, device_type, error_msg: each report stored as sent. */
    private Object addErrorMessage(StubServer.Call call) {
        call.required("error_msg");
        state.errorReports.add(new LinkedHashMap<String, String>(call.params));
        return new JSONObject();
    }

    /** The article as a list row; content_image goes out as a JSON string ("" when none). */
    private static JSONObject row(JSONObject article) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : ARTICLE_FIELDS) {
            if (article.has(field)) {
                row.put(field, article.get(field));
            }
        }
        JSONObject images = article.optJSONObject("content_image");
        row.put("content_image", images == null ? "" : images.toString());
        return row;
    }

    private static boolean running(JSONObject campaign) throws JSONException {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(campaign.getString("start_at")))
                && !today.isAfter(LocalDate.parse(campaign.getString("end_at")));
    }

    /** Dotted numbers compared part by part: 2.10.0 is newer than 2.9.1. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
                int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
                if (p != q) {
                    return p < q ? -1 : 1;
                }
            }
        } catch (NumberFormatException e) {
            throw new StubServer.Refusal("1", "版本号格式错误");
        }
        return 0;
    }
}
