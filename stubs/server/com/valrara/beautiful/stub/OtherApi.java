// Stand-in for the app's API server, written for the tests and the start command: the points (美分)
// tasks and store, article sharing, the video-shop prize list and the admin config that the other
// versions of the app's screens call.
package com.valrara.beautiful.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class OtherApi {
    private final StubState state;
    /** All routes, so searches can read the lists that the article, video and question endpoints give. */
    private Map<String, StubServer.Endpoint> routes;

    OtherApi(StubState state) {
        this.state = state;
        try {
            JSONArray items = state.other.getJSONArray("store_items");
            for (int i = 0; i < items.length(); i++) {
                state.storeItems.add(new JSONObject(items.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed other.store_items: " + e, e);
        }
    }

    void addTo(Map<String, StubServer.Endpoint> routes) {
        this.routes = routes;
        routes.put("task/execute_task", this::executeTask);
        routes.put("task/query_task", this::queryTask);
        routes.put("task/query_point", this::queryPoint);
        routes.put("task/list_point_log", this::listPointLog);
        routes.put("task/list_activity_task", this::listActivityTasks);
        routes.put("task/list_daily_task", this::listDailyTasks);
        routes.put("store/list_item", this::listStoreItems);
        routes.put("store/query_item", this::queryStoreItem);
        routes.put("store/receive_item", this::receiveStoreItem);
        routes.put("store/my_list_order", this::myStoreOrders);
        routes.put("video/my_list_order", this::myVideoOrders);
        routes.put("article/share_article", this::shareArticle);
        routes.put("admin/query_global_config", this::adminConfig);
        routes.put("search/search_all", this::searchAll);
        routes.put("topic/list_liked_topic", this::likedTopics);
    }

    /**
     * page, size, keyword, type (1 article, 2 case, 3 question, 4 video) → the same shape as the
     * list of that kind ({rows} for articles, {rows, users} for videos, {topics, users} for
     * questions), holding the items whose title contains the keyword.
     */
    private Object searchAll(StubServer.Call call) throws JSONException {
        final String keyword = call.required("keyword").trim();
        String type = call.required("type");
        String route;
        String listKey;
        StubServer.Call all = new StubServer.Call();
        if (type.equals("1") || type.equals("2")) {
            route = "article/list_recommended_article";
            listKey = "rows";
            all.params.put("category_id", type);
        } else if (type.equals("3")) {
            route = "topic/list_topic";
            listKey = "topics";
            all.params.put("type", "1");
        } else if (type.equals("4")) {
            route = "video/list_video";
            listKey = "rows";
        } else {
            throw new StubServer.Refusal("1", "参数错误：type");
        }
        return filtered(call, route, all, listKey, new Filter() {
            @Override
            public boolean keep(JSONObject item) {
                return item.optString("title").contains(keyword);
            }
        });
    }

    /** token, page, size → {topics, users} as topic/list_topic, only the questions the user likes. */
    private Object likedTopics(StubServer.Call call) throws JSONException {
        final StubState.User user = state.requireUser(call);
        StubServer.Call all = new StubServer.Call();
        all.params.put("type", "1");
        return filtered(call, "topic/list_topic", all, "topics", new Filter() {
            @Override
            public boolean keep(JSONObject topic) {
                Set<Integer> likers = state.topicLikes.get(topic.optString("id"));
                return likers != null && likers.contains(user.id);
            }
        });
    }

    private interface Filter {
        boolean keep(JSONObject item);
    }

    /** Everything the route lists (all pages), the items that pass, then the call's page of them. */
    private JSONObject filtered(StubServer.Call call, String route, StubServer.Call all, String listKey, Filter filter)
            throws JSONException {
        JSONArray kept = new JSONArray();
        JSONObject data = null;
        for (int page = 1; ; page++) {
            all.params.put("page", String.valueOf(page));
            all.params.put("size", "100");
            JSONObject answer = (JSONObject) routes.get(route).answer(all);
            if (data == null) {
                data = answer;
            } else if (answer.has("users")) {
                JSONObject users = answer.getJSONObject("users");
                for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                    String id = it.next();
                    data.getJSONObject("users").put(id, users.get(id));
                }
            }
            JSONArray items = answer.getJSONArray(listKey);
            for (int i = 0; i < items.length(); i++) {
                if (filter.keep(items.getJSONObject(i))) {
                    kept.put(items.getJSONObject(i));
                }
            }
            if (items.length() < 100) {
                break;
            }
        }
        return data.put(listKey, page(call, kept));
    }

    /**
     * token, id (30 sign-in, 15 share). Each task counts once a day and earns its points; for the
     * sign-in, times counts the days in a row (back to 1 after a missed day or after 7).
     */
    private Object executeTask(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String id = call.required("id");
        JSONObject task = state.other.getJSONObject("tasks").optJSONObject(id);
        if (task == null) {
            throw new StubServer.Refusal("1", "任务不存在");
        }
        String key = user.id + ":" + id;
        JSONObject record = state.taskRecords.get(key);
        long now = System.currentTimeMillis();
        long last = record == null ? 0 : record.getLong("last_doing");
        if (last != 0 && daysBetween(last, now) == 0) {
            throw new StubServer.Refusal("10", "今天已经完成过了");
        }
        int times = record == null ? 0 : record.getInt("times");
        times = last != 0 && daysBetween(last, now) == 1 && times < 7 ? times + 1 : 1;
        state.taskRecords.put(key, new JSONObject().put("times", times).put("last_doing", now));
        addPoints(user, task.getInt("points"), task.getString("name"));
        return new JSONObject();
    }

    /** token, id → {times, last_doing (ms, 0 = never)}. */
    private Object queryTask(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject record = state.taskRecords.get(user.id + ":" + call.required("id"));
        return new JSONObject()
                .put("times", record == null ? 0 : record.getInt("times"))
                .put("last_doing", record == null ? 0 : record.getLong("last_doing"));
    }

    /** token → {points}. */
    private Object queryPoint(StubServer.Call call) throws JSONException {
        return new JSONObject().put("points", points(state.requireUser(call)));
    }

    /**
     * token, page, size (groups per page) → {points, rows: a JSON string {"1": [...], "2": [...]}},
     * one group per day, newest day first, each [{created_at, description, delta}] in order.
     */
    private Object listPointLog(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        int page = call.number("page", 1);
        int size = call.number("size", 20);
        checkPage(page, size);
        Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
        List<JSONObject> log = state.pointLogs.get(user.id);
        if (log != null) {
            synchronized (log) {
                for (int i = log.size() - 1; i >= 0; i--) {
                    JSONObject entry = log.get(i);
                    String day = entry.getString("created_at").substring(0, 10);
                    JSONArray group = days.get(day);
                    if (group == null) {
                        group = new JSONArray();
                        days.put(day, group);
                    }
                    group.put(entry);
                }
            }
        }
        List<JSONArray> groups = new ArrayList<JSONArray>(days.values());
        JSONObject rows = new JSONObject();
        int n = 1;
        for (int i = (page - 1) * size; i < Math.min(groups.size(), page * size); i++) {
            JSONArray newestFirst = groups.get(i);
            JSONArray inOrder = new JSONArray();
            for (int j = newestFirst.length() - 1; j >= 0; j--) {
                inOrder.put(newestFirst.get(j));
            }
            rows.put(String.valueOf(n++), inOrder);
        }
        return new JSONObject().put("points", points(user)).put("rows", rows.length() == 0 ? "" : rows.toString());
    }

    /** page, size → {activity_tasks: [{id, name, pic, type, created_at, description}]}. */
    private Object listActivityTasks(StubServer.Call call) throws JSONException {
        JSONArray tasks = state.other.getJSONArray("activity_tasks");
        return new JSONObject().put("activity_tasks", page(call, tasks));
    }

    /** page, size → data is the array itself: ["name,xx美分", ...]. */
    private Object listDailyTasks(StubServer.Call call) throws JSONException {
        return page(call, state.other.getJSONArray("daily_tasks"));
    }

    /** page, size → {rows: [{id, name, pic, points, surplus, description, receive_count}]}. */
    private Object listStoreItems(StubServer.Call call) throws JSONException {
        JSONArray items = new JSONArray();
        synchronized (state.storeItems) {
            for (JSONObject item : state.storeItems) {
                items.put(item);
            }
        }
        return new JSONObject().put("rows", page(call, items));
    }

    /** id → {id, name, description, pic, surplus, points, receive_count}. */
    private Object queryStoreItem(StubServer.Call call) {
        return storeItem(call.required("id"));
    }

    /**
     * token, item_id, name, phone, city, address. The item must be in stock and the user must have
     * its points; the points are spent, the stock goes down and the order is kept.
     */
    private Object receiveStoreItem(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject item = storeItem(call.required("item_id"));
        String name = call.required("name");
        String phone = call.required("phone");
        String address = call.required("address");
        String city = call.optional("city");
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.Refusal("1", "手机号格式不正确");
        }
        if (item.getInt("surplus") <= 0) {
            throw new StubServer.Refusal("11", "库存不足");
        }
        int cost = item.getInt("points");
        if (points(user) < cost) {
            throw new StubServer.Refusal("12", "美分不足");
        }
        item.put("surplus", item.getInt("surplus") - 1);
        item.put("receive_count", item.getInt("receive_count") + 1);
        addPoints(user, -cost, "兑换" + item.getString("name"));
        JSONObject order = new JSONObject()
                .put("item", orderItem(item))
                .put("created_at", System.currentTimeMillis())
                .put("name", name)
                .put("phone", phone)
                .put("city", city == null ? "" : city)
                .put("address", address);
        listOf(state.storeOrders, user.id).add(order);
        return new JSONObject();
    }

    /** token, page, size → {rows: [{item: {id, name, pic, points, surplus}, created_at (ms)}]}, newest first. */
    private Object myStoreOrders(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        return new JSONObject().put("rows", page(call, newestFirst(state.storeOrders.get(user.id))));
    }

    /**
     * token, page, size → {rows: [{item: {id, name, pic, points, surplus}, created_at (ms)}]}: the
     * prizes the user took from the gold-coin shop (video/receive_item), newest first.
     */
    private Object myVideoOrders(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        synchronized (state.videoStoreOrders) {
            for (Map<String, String> order : state.videoStoreOrders) {
                if (order.get("user_id").equals(String.valueOf(user.id))) {
                    JSONObject item = null;
                    synchronized (state.videoStoreItems) {
                        for (JSONObject prize : state.videoStoreItems) {
                            if (prize.optString("id").equals(order.get("prize_id"))) {
                                item = orderItem(prize);
                            }
                        }
                    }
                    String time = order.get("created_at");
                    mine.add(new JSONObject().put("item", item).put("created_at", time == null ? 0 : Long.parseLong(time)));
                }
            }
        }
        return new JSONObject().put("rows", page(call, newestFirst(mine)));
    }

    /** id (article id), key=view → {share_size}: one more share of the article. */
    private Object shareArticle(StubServer.Call call) throws JSONException {
        JSONObject article = state.article(call.required("id"));
        String id = article.optString("id");
        Integer shares = state.articleShares.get(id);
        int count = shares == null ? 1 : shares + 1;
        state.articleShares.put(id, count);
        return new JSONObject().put("share_size", count);
    }

    /** key, platform → {value}. */
    private Object adminConfig(StubServer.Call call) throws JSONException {
        String key = call.required("key");
        JSONObject config = state.other.getJSONObject("admin_config");
        if (!config.has(key)) {
            throw new StubServer.Refusal("8", "没有这个配置：" + key);
        }
        return new JSONObject().put("value", config.getString(key));
    }

    private int points(StubState.User user) {
        Integer points = state.points.get(user.id);
        return points == null ? 0 : points;
    }

    private void addPoints(StubState.User user, int delta, String description) throws JSONException {
        state.points.put(user.id, points(user) + delta);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        listOf(state.pointLogs, user.id).add(new JSONObject()
                .put("created_at", time)
                .put("description", description)
                .put("delta", (delta > 0 ? "+" : "") + delta));
    }

    private JSONObject storeItem(String id) {
        synchronized (state.storeItems) {
            for (JSONObject item : state.storeItems) {
                if (item.optString("id").equals(id)) {
                    return item;
                }
            }
        }
        throw new StubServer.Refusal("7", "商品不存在");
    }

    private static JSONObject orderItem(JSONObject item) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String field : new String[]{"id", "name", "pic", "points", "surplus"}) {
            copy.put(field, item.get(field));
        }
        return copy;
    }

    private static List<JSONObject> listOf(Map<Integer, List<JSONObject>> lists, int userId) {
        List<JSONObject> list = lists.get(userId);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<JSONObject>());
            lists.put(userId, list);
        }
        return list;
    }

    private static JSONArray newestFirst(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    array.put(list.get(i));
                }
            }
        }
        return array;
    }

    /** The page (from 1) of size entries of all. */
    private static JSONArray page(StubServer.Call call, JSONArray all) throws JSONException {
        int page = call.number("page", 1);
        int size = call.number("size", 20);
        checkPage(page, size);
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            rows.put(all.get(i));
        }
        return rows;
    }

    private static void checkPage(int page, int size) {
        if (page < 1 || size < 1 || size > 300) {
            throw new StubServer.Refusal("1", "分页参数错误");
        }
    }

    /** Whole calendar days from the day of a to the day of b. */
    private static int daysBetween(long a, long b) {
        return (int) ((dayStart(b) - dayStart(a) + 12 * 3600 * 1000L) / (24 * 3600 * 1000L));
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
