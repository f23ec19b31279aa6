// Stand-in for the app's API server, written for the tests and the start command: the in-memory
// state of the stand-in, seeded from stubs/server/seed.json. Tests read it through the public fields.
package com.valrara.beautiful.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Everything the stand-in holds. Seed data stays as the JSON read from the seed file, with every
 * string that starts with /files/ made absolute on this server.
 */
public class StubState {

    /** A registered account. password is what register sent: md5 of the password, as hex. */
    public static class User {
        public final int id;
        public final String phone;
        public final long createdAt;
        public String password;
        public String nickname = "";
        public int sex;
        public long birthday;
        public String headImage = "";
        public String token;
        public String imToken;

        User(int id, String phone, String password, long createdAt) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.createdAt = createdAt;
        }
    }

    public final String baseUrl;

    /** Accounts by phone. */
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** Logged-in accounts by their current token. */
    public final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
    /** Unused SMS codes by phone + ":" + type (1 register, 2 reset password). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** The last SMS code sent to each phone, used or not. */
    public final Map<String, String> lastSmsCodes = new ConcurrentHashMap<String, String>();
    /** Stored files by name, served at baseUrl + "/files/" + name: seed images and pages, uploads. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Each statistics/submit call's parameters in order, plus user_id when a known token came with it. */
    public final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Each system/add_error_msg call's parameters (crash reports), in order. */
    public final List<Map<String, String>> errorReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Articles as seeded; like_size and view_size change as they are liked and read. */
    public final List<JSONObject> articles = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Ids of the users who like each article, by article id. */
    public final Map<String, Set<Integer>> articleLikes = new ConcurrentHashMap<String, Set<Integer>>();
    /** Sign-in campaign prize state by user id (0 none yet, 1 may claim, 2 claimed); absent = 0. */
    public final Map<Integer, Integer> signinPrizes = new ConcurrentHashMap<Integer, Integer>();

    /** Seeded global config by key: {value, updated_at[, expired_at]}; an object value is sent as a JSON string. */
    public final JSONObject globalConfig;
    /** Skin-test question groups by group id: {prompt, question[]}. */
    public final JSONObject questionnaires;
    /** The newest release: {platform, version, url, description, force_upgrade}. */
    public final JSONObject release;
    /** Sign-in campaign: {title, content, start_at, end_at} (dates yyyy-MM-dd). */
    public final JSONObject signinCampaign;
    /** Video-upload campaign: {title, content, start_at, end_at} (dates yyyy-MM-dd). */
    public final JSONObject videoCampaign;

    final SecureRandom random = new SecureRandom();
    int nextUserId = 10001;
    int nextFileId = 1;

    StubState(File seedFile, String baseUrl) throws IOException, JSONException {
        this.baseUrl = baseUrl;
        JSONObject seed = (JSONObject) absolute(new JSONObject(
                new String(StubServer.readAll(new FileInputStream(seedFile)), StandardCharsets.UTF_8)));
        JSONObject images = seed.getJSONObject("images");
        for (Iterator<String> it = images.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject image = images.getJSONObject(name);
            files.put(name, png(image.getInt("width"), image.getInt("height"), image.getString("color")));
        }
        JSONObject pages = seed.getJSONObject("pages");
        for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
            String name = it.next();
            files.put(name, pages.getString(name).getBytes(StandardCharsets.UTF_8));
        }
        JSONArray seededArticles = seed.getJSONArray("articles");
        for (int i = 0; i < seededArticles.length(); i++) {
            articles.add(seededArticles.getJSONObject(i));
        }
        globalConfig = seed.getJSONObject("global_config");
        questionnaires = seed.getJSONObject("questionnaires");
        release = seed.getJSONObject("release");
        signinCampaign = seed.getJSONObject("signin_campaign");
        videoCampaign = seed.getJSONObject("video_campaign");
        seedUsers(seed.optJSONArray("users"));
        seedTalk(seed);
        seedVideos(seed);
        other = seed.getJSONObject("other");
        initProduct(seed.getJSONObject("product"));
    }

    /** The logged-in user for the call's token, or a refusal (code "2") when there is none. */
    User requireUser(StubServer.Call call) {
        User user = optionalUser(call);
        if (user == null) {
            throw new StubServer.Refusal("2", "请先登录");
        }
        return user;
    }

    /** The user for the call's token, null without a token, a refusal for an unknown token. */
    User optionalUser(StubServer.Call call) {
        String token = call.optional("token");
        if (token == null) {
            return null;
        }
        User user = sessions.get(token);
        if (user == null) {
            throw new StubServer.Refusal("2", "登录已失效，请重新登录");
        }
        return user;
    }

    /**
     * state 1 likes the item, 0 takes the like back; countField is its like count. A user likes once
     * and may take it back; a guest can only like, and each guest like counts.
     */
    void like(User user, String likeState, JSONObject item, String countField, Map<String, Set<Integer>> likes)
            throws JSONException {
        if (!likeState.equals("1") && !likeState.equals("0")) {
            throw new StubServer.Refusal("1", "参数错误：state");
        }
        boolean like = likeState.equals("1");
        if (user == null) {
            if (!like) {
                throw new StubServer.Refusal("2", "请先登录");
            }
        } else {
            String id = item.optString("id");
            Set<Integer> likers = likes.get(id);
            if (likers == null) {
                likers = Collections.synchronizedSet(new HashSet<Integer>());
                likes.put(id, likers);
            }
            if (like && !likers.add(user.id)) {
                throw new StubServer.Refusal("9", "已经赞过了");
            }
            if (!like && !likers.remove(user.id)) {
                throw new StubServer.Refusal("9", "还没有赞过");
            }
        }
        item.put(countField, Math.max(0, item.optInt(countField) + (like ? 1 : -1)));
    }

    JSONObject article(String id) {
        synchronized (articles) {
            for (JSONObject article : articles) {
                if (article.optString("id").equals(id)) {
                    return article;
                }
            }
        }
        throw new StubServer.Refusal("7", "文章不存在");
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private Object absolute(Object value) throws JSONException {
        if (value instanceof String && ((String) value).startsWith("/files/")) {
            return baseUrl + value;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONObject copy = new JSONObject();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                copy.put(key, absolute(object.get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                copy.put(absolute(array.get(i)));
            }
            return copy;
        }
        return value;
    }

    private static byte[] png(int width, int height, String color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Accounts seeded under "users": {phone, password_md5, nickname, sex, head_image}. */
    private void seedUsers(JSONArray seeded) throws JSONException {
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject item = seeded.getJSONObject(i);
            User user = new User(nextUserId++, item.getString("phone"), item.getString("password_md5"),
                    System.currentTimeMillis());
            user.nickname = item.optString("nickname");
            user.sex = item.optInt("sex");
            user.headImage = item.optString("head_image");
            users.put(user.phone, user);
        }
    }
    // ---- rants and Q&A (TalkApi) ----

    /** People shown as authors of seeded rants and questions, by id: {id, nickname, head_image}. */
    public final Map<Integer, JSONObject> talkUsers = new ConcurrentHashMap<Integer, JSONObject>();
    /** The current debate theme: {id, theme_name, positive, negative, positive_num, negative_num, name, head_image}. */
    public JSONObject debate;
    /** Each user's debate vote (0 negative, 1 positive) by user id. */
    public final Map<Integer, Integer> debateVotes = new ConcurrentHashMap<Integer, Integer>();
    /** Rant topics, hottest first: {id, type, theme_name, theme_image, created_at}. */
    public final List<JSONObject> themes = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Rants: {id, theme_id, user_id, content: {text, images[{url}]}, created_at, like_num, dislike_num}. */
    public final List<JSONObject> complaints = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Each user's vote on a rant (1 up, -1 down) by rant id, then user id. */
    public final Map<String, Map<Integer, Integer>> complaintVotes = new ConcurrentHashMap<String, Map<Integer, Integer>>();
    /**
     * Questions: {id, user_id, theme_id, title, content: {text, images[{url}]}, labels: [label ids],
     * status (0 waiting, 1 answered, 2 sent back for editing), created_at, view_num, like_num,
     * reply: {created_at, text} once answered}.
     */
    public final List<JSONObject> topics = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Ids of the users who like each question, by question id. */
    public final Map<String, Set<Integer>> topicLikes = new ConcurrentHashMap<String, Set<Integer>>();
    /** Question labels: {id, name}. */
    public final List<JSONObject> labels = Collections.synchronizedList(new ArrayList<JSONObject>());
    int nextTalkId = 1000;

    private void seedTalk(JSONObject seed) throws IOException, JSONException {
        JSONObject images = seed.getJSONObject("talk_images");
        for (Iterator<String> it = images.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONObject image = images.getJSONObject(name);
            files.put(name, png(image.getInt("width"), image.getInt("height"), image.getString("color")));
        }
        JSONArray people = seed.getJSONArray("talk_users");
        for (int i = 0; i < people.length(); i++) {
            talkUsers.put(people.getJSONObject(i).getInt("id"), people.getJSONObject(i));
        }
        debate = seed.getJSONObject("debate");
        String[] lists = {"themes", "complaints", "topics", "labels"};
        List<List<JSONObject>> into = new ArrayList<List<JSONObject>>();
        Collections.addAll(into, themes, complaints, topics, labels);
        for (int k = 0; k < lists.length; k++) {
            JSONArray array = seed.getJSONArray(lists[k]);
            for (int i = 0; i < array.length(); i++) {
                into.get(k).add(array.getJSONObject(i));
            }
        }
    }

    /** {id, nickname, head_image} of a registered user or a seeded author; null when unknown. */
    JSONObject person(int id) throws JSONException {
        for (User user : users.values()) {
            if (user.id == id) {
                return new JSONObject().put("id", id).put("nickname", user.nickname).put("head_image", user.headImage);
            }
        }
        return talkUsers.get(id);
    }
    /** Video hosts as seeded: {id, nickname, head_image, description}. */
    public final List<JSONObject> videoModerators = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Videos, seeded and uploaded: {id, user_id, category_id, title, url, icon_url, video_length, original,
     * view_size, like_size, created_at, recommend, labels (names), status (1 approved, 0 in review)}.
     */
    public final List<JSONObject> videos = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Ids of the users who like each video, by video id. */
    public final Map<String, Set<Integer>> videoLikes = new ConcurrentHashMap<String, Set<Integer>>();
    /** Comments on videos, oldest first: {id, video_id, user_id, floor, created_at, content}. */
    public final List<JSONObject> videoReplies = Collections.synchronizedList(new ArrayList<JSONObject>());
    int nextVideoId = 1;
    int nextReplyId = 1;

    /** Video hosts (their head images made as files) and videos from the seed. */
    /** Video hosts (their head images made as files) and videos from the seed; labels come in with seedTalk. */
    private void seedVideos(JSONObject seed) throws IOException, JSONException {
        JSONObject seededVideos = seed.getJSONObject("videos");
        JSONObject images = seededVideos.getJSONObject("images");
        for (Iterator<String> it = images.keys(); it.hasNext(); ) {
            String name = it.next();
            files.put(name, png(160, 90, images.getString(name)));
        }
        JSONArray moderators = seededVideos.getJSONArray("moderators");
        for (int i = 0; i < moderators.length(); i++) {
            videoModerators.add(moderators.getJSONObject(i));
        }
        JSONArray items = seededVideos.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject video = items.getJSONObject(i);
            video.put("status", 1);
            videos.add(video);
            nextVideoId = Math.max(nextVideoId, video.getInt("id") + 1);
        }
    }
    /** Seeded task, store and admin-config data: {tasks, activity_tasks, daily_tasks, store_items, admin_config}. */
    JSONObject other;
    /** Points (美分) by user id; absent = 0. */
    public final Map<Integer, Integer> points = new ConcurrentHashMap<Integer, Integer>();
    /** Each user's point records in order: {created_at (yyyy-MM-dd HH:mm), description, delta}. */
    public final Map<Integer, List<JSONObject>> pointLogs = new ConcurrentHashMap<Integer, List<JSONObject>>();
    /** Task progress by user id + ":" + task id: {times, last_doing (ms)}. */
    public final Map<String, JSONObject> taskRecords = new ConcurrentHashMap<String, JSONObject>();
    /** Store items as seeded; surplus and receive_count change as they are exchanged. */
    public final List<JSONObject> storeItems = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Each user's store exchanges, oldest first: {item, created_at (ms), name, phone, city, address}. */
    public final Map<Integer, List<JSONObject>> storeOrders = new ConcurrentHashMap<Integer, List<JSONObject>>();
    /** How often each article was shared, by article id. */
    public final Map<String, Integer> articleShares = new ConcurrentHashMap<String, Integer>();

    // ---- area P: trials, skin test, rankings, sign-in prize, gold-coin shop, feedback, update file ----

    /** Trial products as seeded: {id, product_name, product_pic, url, questions[]}. */
    public final List<JSONObject> trialProducts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Trial applications in order: {id, user_id, product_id, name, phone, age, skin, occupation,
     * reason, problem, address, created_at, status (0 waiting, 1 not chosen, 2 chosen, 3 report
     * written)[, report: {url, title, score, content, content_image}]}.
     */
    public final List<JSONObject> applications = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Skin-test result texts by group id: {low: {result, conclusion}, high: {result, conclusion}}. */
    JSONObject skinResults;
    /** Saved skin-test results by user id, then group id: {group_id, result, conclusion}. */
    public final Map<Integer, Map<Integer, JSONObject>> skinTestResults = new ConcurrentHashMap<Integer, Map<Integer, JSONObject>>();
    /** Ranking lists as seeded: {id, group_id, name, theme_pic, created_at, description, page}. */
    public final List<JSONObject> rankProducts = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The sign-in prize: {id, name, surplus}; surplus goes down with each claim. */
    public JSONObject signinPrize;
    /** Sign-in prize claims in order: user_id, prize_id, name, phone, city, address. */
    public final List<Map<String, String>> signinClaims = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Gold coins by user id; absent = 0. */
    public final Map<Integer, Integer> goldCoins = new ConcurrentHashMap<Integer, Integer>();
    /** Gold-coin shop items: {id, name, pic, points, surplus, description, receive_count}. */
    public final List<JSONObject> videoStoreItems = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Shop orders in order: user_id, prize_id, points, name, phone, city, address, created_at (ms). */
    public final List<Map<String, String>> videoStoreOrders = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Feedback in order: {id, user_id, content (JSON string {text}), created_at, reply, reply_at}. */
    public final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
    int nextApplicationId = 1;
    int nextFeedbackId = 1;

    /**
     * Reads the seed's "product" object; its pages are stored as files (static/... pages are
     * served under any path's /static/), each ranking list's page as static/rank/index.html?id=,
     * and the release's update file is made here.
     */
    private void initProduct(JSONObject product) throws IOException, JSONException {
        JSONArray products = product.getJSONArray("trial_products");
        for (int i = 0; i < products.length(); i++) {
            trialProducts.add(products.getJSONObject(i));
        }
        skinResults = product.getJSONObject("skin_results");
        JSONArray ranks = product.getJSONArray("rank_products");
        for (int i = 0; i < ranks.length(); i++) {
            JSONObject rank = ranks.getJSONObject(i);
            rankProducts.add(rank);
            files.put("static/rank/index.html?id=" + rank.getInt("id"), rank.getString("page").getBytes(StandardCharsets.UTF_8));
        }
        signinPrize = product.getJSONObject("signin_prize");
        JSONArray items = product.getJSONArray("store_items");
        for (int i = 0; i < items.length(); i++) {
            videoStoreItems.add(items.getJSONObject(i).put("receive_count", 0));
        }
        JSONObject pages = product.getJSONObject("pages");
        for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
            String name = it.next();
            files.put(name, pages.getString(name).getBytes(StandardCharsets.UTF_8));
        }
        String apkUrl = release.getString("url");
        String apkName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(apk);
        zip.putNextEntry(new ZipEntry("release.txt"));
        zip.write((release.getString("version") + "\n" + release.getString("description")).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        files.put(apkName, apk.toByteArray());
    }

    JSONObject trialProduct(String id) {
        synchronized (trialProducts) {
            for (JSONObject product : trialProducts) {
                if (product.optString("id").equals(id)) {
                    return product;
                }
            }
        }
        throw new StubServer.Refusal("8", "试用产品不存在");
    }
}
