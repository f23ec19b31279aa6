// Stand-in for the app's API server, written for the tests and the start command: product trials
// (apply, follow, report), the skin self-test, rankings, the sign-in prize, the gold-coin shop,
// password change and feedback. The operator's side (choosing applicants, answering feedback,
// recording sign-in days) is the static calls at the end, used by tests.
package com.valrara.beautiful.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductApi {
    private static final Pattern IMG_SRC = Pattern.compile("<img\\s+src='([^']*)'\\s*/>");
    /** The four text sections of ApplyReportActivity's report, each with the name that screen gives it. */
    private static final String[][] SECTIONS = {{"summary", "使用感受"}, {"feel", "产品功效"}, {"experience", "产品质地"},
            {"details", "推荐理由"}};

    private final StubState state;

    ProductApi(StubState state) {
        this.state = state;
    }

    void addTo(Map<String, StubServer.Endpoint> routes) {
        routes.put("product/query_apply_state", this::queryApplyState);
        routes.put("product/query_state", this::queryState);
        routes.put("product/create_apply", this::createApply);
        routes.put("product/list_apply", this::listApply);
        routes.put("product/list_question_detail", this::listQuestionDetail);
        routes.put("product/create_report", this::createReport);
        routes.put("questionnaire/set_answer", this::setAnswer);
        routes.put("questionnaire/user_question_info", this::userQuestionInfo);
        routes.put("product_recommend/list_product", this::listRankProducts);
        routes.put("signin/query_signin_prize", this::querySigninPrize);
        routes.put("signin/receive_prize", this::receiveSigninPrize);
        routes.put("video/query_gold_count", this::queryGoldCount);
        routes.put("video/list_store_item", this::listStoreItems);
        routes.put("video/receive_item", this::receiveStoreItem);
        routes.put("user/modify_password", this::modifyPassword);
        routes.put("feedback/create_feedback", this::createFeedback);
        routes.put("feedback/list_feedback", this::listFeedback);
    }

    // ---- trials ----

    /**
     * token, product_id → {status (-1 not applied, 0 waiting, 1 not chosen, 2 chosen, 3 report
     * written), id, report_url, trial_product: {id, url, product_name, product_pic}, report: {url,
     * title, content_image} ({} before it is written)} for the user's application to that product.
     */
    private Object queryApplyState(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject product = state.trialProduct(call.required("product_id"));
        JSONObject data = new JSONObject().put("trial_product", productRow(product));
        JSONObject application = applicationFor(user, product.optString("id"));
        if (application == null) {
            return data.put("status", -1);
        }
        data.put("status", application.getInt("status")).put("id", application.getInt("id"));
        JSONObject report = application.optJSONObject("report");
        if (report != null) {
            data.put("report_url", report.getString("url"));
            data.put("report", new JSONObject().put("url", report.getString("url")).put("title", report.getString("title"))
                    .put("content_image", report.getString("content_image")));
        } else {
            data.put("report", new JSONObject());
        }
        return data;
    }

    /**
     * token → {state, product_id, apply_state}: state 0 when the user may apply; otherwise the
     * open application's product and its status (0 waiting, 2 chosen without a report).
     */
    private Object queryState(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject open = openApplication(user);
        if (open == null) {
            return new JSONObject().put("state", 0).put("product_id", "").put("apply_state", -1);
        }
        return new JSONObject().put("state", 1).put("product_id", open.getString("product_id"))
                .put("apply_state", open.getInt("status"));
    }

    /**
     * token, product_id, name, phone (11 digits), age, skin (1-based option indexes), occupation,
     * reason, problem, address → the application, waiting for the operator's choice.
     */
    private Object createApply(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject product = state.trialProduct(call.required("product_id"));
        String phone = call.required("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.Refusal("1", "手机号格式不正确");
        }
        int age = call.number("age", 0);
        int skin = call.number("skin", 0);
        if (age < 1 || skin < 1) {
            throw new StubServer.Refusal("1", "请选择年龄和肤质");
        }
        if (applicationFor(user, product.optString("id")) != null) {
            throw new StubServer.Refusal("9", "您已经申请过这个产品");
        }
        if (openApplication(user) != null) {
            throw new StubServer.Refusal("9", "您上一次申请还没有结束");
        }
        JSONObject application = new JSONObject()
                .put("id", state.nextApplicationId++)
                .put("user_id", user.id)
                .put("product_id", product.optString("id"))
                .put("phone", phone)
                .put("age", age)
                .put("skin", skin)
                .put("status", 0)
                .put("created_at", System.currentTimeMillis());
        for (String field : new String[]{"name", "occupation", "reason", "problem", "address"}) {
            application.put(field, call.required(field));
        }
        state.applications.add(application);
        return new JSONObject();
    }

    /** token, page, size → {rows: [{id, created_at, status, trial_product}]}, newest first. */
    private Object listApply(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        synchronized (state.applications) {
            for (JSONObject application : state.applications) {
                if (application.getInt("user_id") == user.id) {
                    mine.add(0, application);
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject application : page(call, mine)) {
            rows.put(new JSONObject()
                    .put("id", application.getInt("id"))
                    .put("created_at", application.getLong("created_at"))
                    .put("status", application.getInt("status"))
                    .put("trial_product", productRow(state.trialProduct(application.getString("product_id")))));
        }
        return new JSONObject().put("rows", rows);
    }

    /** page, size, group_id (the product id) → {rows: the product's report questions}. */
    private Object listQuestionDetail(StubServer.Call call) throws JSONException {
        JSONObject product = state.trialProduct(call.required("group_id"));
        JSONArray questions = product.getJSONArray("questions");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = 0; i < questions.length(); i++) {
            all.add(questions.getJSONObject(i));
        }
        JSONArray rows = new JSONArray();
        for (JSONObject question : page(call, all)) {
            rows.put(question);
        }
        return new JSONObject().put("rows", rows);
    }

    /**
     * token, score (1-5), apply_id, group_id?, content = [{question: {id, type}, answer: [{id,
     * value}] or text}] or {summary, feel, experience, details} (four texts) → {url} of the report
     * page; only a chosen applicant writes one, once, and every required question or section needs
     * an answer.
     */
    private Object createReport(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject application = null;
        synchronized (state.applications) {
            for (JSONObject a : state.applications) {
                if (a.optString("id").equals(call.required("apply_id"))) {
                    application = a;
                }
            }
        }
        if (application == null || application.getInt("user_id") != user.id) {
            throw new StubServer.Refusal("8", "没有这个试用申请");
        }
        JSONObject product = state.trialProduct(application.getString("product_id"));
        String groupId = call.optional("group_id");
        if (groupId != null && !product.optString("id").equals(groupId)) {
            throw new StubServer.Refusal("1", "试用产品不符");
        }
        if (application.getInt("status") == 3) {
            throw new StubServer.Refusal("9", "试用报告已经提交过了");
        }
        if (application.getInt("status") != 2) {
            throw new StubServer.Refusal("9", "您没有被选中试用这个产品");
        }
        int score = call.number("score", 0);
        if (score < 1 || score > 5) {
            throw new StubServer.Refusal("1", "请打分");
        }
        String sent = call.required("content");
        JSONObject sections;
        JSONArray content;
        try {
            sections = sent.trim().startsWith("{") ? new JSONObject(sent) : null;
            content = sections != null ? new JSONArray() : new JSONArray(sent);
        } catch (JSONException e) {
            throw new StubServer.Refusal("1", "报告内容格式错误");
        }
        Map<String, String> answers = new LinkedHashMap<String, String>();
        for (int i = 0; i < content.length(); i++) {
            JSONObject item = content.getJSONObject(i);
            String questionId = item.getJSONObject("question").optString("id");
            JSONObject question = findById(product.getJSONArray("questions"), questionId);
            if (question == null) {
                throw new StubServer.Refusal("1", "问题不存在：" + questionId);
            }
            Object answer = item.opt("answer");
            if (answer instanceof JSONArray) {
                JSONObject choice = ((JSONArray) answer).optJSONObject(0);
                JSONObject option = choice == null ? null : findById(question.getJSONArray("answer_list"), choice.optString("id"));
                if (option == null) {
                    throw new StubServer.Refusal("1", "答案无效：" + question.getString("title"));
                }
                answers.put(questionId, option.getString("content"));
            } else if (answer instanceof String && !((String) answer).trim().isEmpty()) {
                answers.put(questionId, (String) answer);
            }
        }
        JSONArray questions = sections != null ? new JSONArray() : product.getJSONArray("questions");
        for (int i = 0; sections != null && i < SECTIONS.length; i++) {
            questions.put(new JSONObject().put("id", SECTIONS[i][0]).put("title", SECTIONS[i][1]).put("required", 1));
            if (!sections.optString(SECTIONS[i][0]).trim().isEmpty()) {
                answers.put(SECTIONS[i][0], sections.getString(SECTIONS[i][0]));
            }
        }
        StringBuilder body = new StringBuilder();
        JSONArray images = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            String answer = answers.get(question.optString("id"));
            if (answer == null) {
                if (question.optInt("required") == 1) {
                    throw new StubServer.Refusal("1", "请先完成所有问题");
                }
                continue;
            }
            Matcher img = IMG_SRC.matcher(answer);
            while (img.find()) {
                images.put(new JSONObject().put("url", img.group(1)));
            }
            body.append("<h3>").append(question.getString("title")).append("</h3><div>")
                    .append(IMG_SRC.matcher(answer).replaceAll("<img src=\"$1\"/>")).append("</div>");
        }
        String title = product.getString("product_name") + "试用报告";
        String name = "report-" + application.getInt("id") + ".html";
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><div>评分：" + score
                + "分</div>" + body + "</body></html>";
        state.files.put(name, page.getBytes(StandardCharsets.UTF_8));
        String url = state.baseUrl + "/files/" + name;
        application.put("report", new JSONObject().put("url", url).put("title", title).put("score", score)
                .put("content", sent)
                .put("content_image", new JSONObject().put("images", images).toString()));
        application.put("status", 3);
        return new JSONObject().put("url", url);
    }

    // ---- skin self-test ----

    /**
     * data = [{question: {id}, answer: [{id, value}]}], is_save (0 work out, 1 also keep), group_id,
     * token → {rows: {result, conclusion}}. Each answer scores its place in the question's list
     * (first 0, last 1); an average of one half or more gives the group's "high" result.
     */
    private Object setAnswer(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String groupId = call.required("group_id");
        JSONObject group = state.questionnaires.optJSONObject(groupId);
        JSONObject texts = state.skinResults.optJSONObject(groupId);
        if (group == null || texts == null) {
            throw new StubServer.Refusal("8", "没有这组问题：" + groupId);
        }
        JSONArray data;
        try {
            data = new JSONArray(call.required("data"));
        } catch (JSONException e) {
            throw new StubServer.Refusal("1", "答案格式错误");
        }
        JSONArray questions = group.getJSONArray("question");
        Map<String, Double> scores = new TreeMap<String, Double>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            String questionId = item.getJSONObject("question").optString("id");
            JSONObject question = findById(questions, questionId);
            JSONObject choice = item.getJSONArray("answer").optJSONObject(0);
            if (question == null || choice == null) {
                throw new StubServer.Refusal("1", "答案无效");
            }
            JSONArray options = question.getJSONArray("answer_list");
            int index = -1;
            for (int j = 0; j < options.length(); j++) {
                if (options.getJSONObject(j).optString("id").equals(choice.optString("id"))) {
                    index = j;
                }
            }
            if (index < 0) {
                throw new StubServer.Refusal("1", "答案无效：" + question.getString("title"));
            }
            scores.put(questionId, options.length() > 1 ? index / (double) (options.length() - 1) : 0);
        }
        if (scores.size() != questions.length()) {
            throw new StubServer.Refusal("1", "请回答所有问题");
        }
        double sum = 0;
        for (double score : scores.values()) {
            sum += score;
        }
        JSONObject text = texts.getJSONObject(sum / scores.size() >= 0.5 ? "high" : "low");
        JSONObject result = new JSONObject()
                .put("group_id", Integer.parseInt(groupId))
                .put("result", text.getString("result"))
                .put("conclusion", text.getString("conclusion"));
        if ("1".equals(call.required("is_save"))) {
            Map<Integer, JSONObject> saved = state.skinTestResults.get(user.id);
            if (saved == null) {
                saved = new ConcurrentHashMap<Integer, JSONObject>();
                state.skinTestResults.put(user.id, saved);
            }
            saved.put(Integer.parseInt(groupId), result);
        }
        return new JSONObject().put("rows", new JSONObject().put("result", result.getString("result"))
                .put("conclusion", result.getString("conclusion")));
    }

    /** token → {rows: [{group_id, result, conclusion}]}, the saved results by group. */
    private Object userQuestionInfo(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONArray rows = new JSONArray();
        Map<Integer, JSONObject> saved = state.skinTestResults.get(user.id);
        if (saved != null) {
            for (JSONObject result : new TreeMap<Integer, JSONObject>(saved).values()) {
                rows.put(result);
            }
        }
        return new JSONObject().put("rows", rows);
    }

    // ---- rankings ----

    /** page, size → {rows: [{id, group_id, name, theme_pic, created_at, description}]}. */
    private Object listRankProducts(StubServer.Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject rank : page(call, new ArrayList<JSONObject>(state.rankProducts))) {
            JSONObject row = new JSONObject();
            for (String field : new String[]{"id", "group_id", "name", "theme_pic", "created_at", "description"}) {
                row.put(field, rank.get(field));
            }
            rows.put(row);
        }
        return new JSONObject().put("rows", rows);
    }

    // ---- sign-in prize ----

    /** prize_id → data as a JSON string {Prize: JSON string {id, name, surplus}}. */
    private Object querySigninPrize(StubServer.Call call) throws JSONException {
        JSONObject prize = signinPrize(call.required("prize_id"));
        return new JSONObject().put("Prize", prize.toString()).toString();
    }

    /**
     * token, prize_id, city, name, address, phone: a user who signed in 10 days in a row claims the
     * prize once, while any are left.
     */
    private Object receiveSigninPrize(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject prize = signinPrize(call.required("prize_id"));
        Map<String, String> address = address(call);
        Integer status = state.signinPrizes.get(user.id);
        if (status != null && status == 2) {
            throw new StubServer.Refusal("9", "您已领取本次活动的奖品");
        }
        if (status == null || status != 1) {
            throw new StubServer.Refusal("9", "您还未连续签到10天");
        }
        if (prize.getInt("surplus") <= 0) {
            throw new StubServer.Refusal("9", "奖品已经领完了");
        }
        prize.put("surplus", prize.getInt("surplus") - 1);
        state.signinPrizes.put(user.id, 2);
        address.put("user_id", String.valueOf(user.id));
        address.put("prize_id", prize.optString("id"));
        state.signinClaims.add(address);
        return new JSONObject();
    }

    // ---- gold-coin shop ----

    /** token → data as a JSON string {gold_count, video_count}. */
    private Object queryGoldCount(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        return new JSONObject().put("gold_count", coins(user)).put("video_count", videoCount(user)).toString();
    }

    /** page, size → {rows: [{id, name, pic, points, surplus, description, receive_count}]}. */
    private Object listStoreItems(StubServer.Call call) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject item : page(call, new ArrayList<JSONObject>(state.videoStoreItems))) {
            rows.put(item);
        }
        return new JSONObject().put("rows", rows);
    }

    /**
     * token, prize_id (a shop item), city, name, address, phone: the item's points come off the
     * user's coins, while any are left.
     */
    private Object receiveStoreItem(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        JSONObject item = findById(new JSONArray(state.videoStoreItems), call.required("prize_id"));
        if (item == null) {
            throw new StubServer.Refusal("8", "没有这个奖品");
        }
        Map<String, String> address = address(call);
        if (item.getInt("surplus") <= 0) {
            throw new StubServer.Refusal("9", "奖品已经兑完了");
        }
        int points = item.getInt("points");
        if (coins(user) < points) {
            throw new StubServer.Refusal("9", "金币数不够");
        }
        state.goldCoins.put(user.id, coins(user) - points);
        item.put("surplus", item.getInt("surplus") - 1).put("receive_count", item.getInt("receive_count") + 1);
        address.put("user_id", String.valueOf(user.id));
        address.put("prize_id", item.optString("id"));
        address.put("points", String.valueOf(points));
        address.put("created_at", String.valueOf(System.currentTimeMillis()));
        state.videoStoreOrders.add(address);
        return new JSONObject();
    }

    // ---- profile ----

    /** token, old_password, new_password (md5 hex): the old one must be the current one. */
    private Object modifyPassword(StubServer.Call call) {
        StubState.User user = state.requireUser(call);
        String oldPassword = call.required("old_password");
        String newPassword = call.required("new_password");
        if (!oldPassword.equalsIgnoreCase(user.password)) {
            throw new StubServer.Refusal("5", "原密码错误");
        }
        user.password = newPassword;
        return new JSONObject();
    }

    // ---- feedback ----

    /** token, content = JSON string {text} with 5-200 characters. */
    private Object createFeedback(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        String text;
        try {
            text = new JSONObject(call.required("content")).optString("text").trim();
        } catch (JSONException e) {
            throw new StubServer.Refusal("1", "反馈内容格式错误");
        }
        if (text.length() < 5 || text.length() > 200) {
            throw new StubServer.Refusal("1", "反馈内容需要5-200个字");
        }
        state.feedbacks.add(new JSONObject()
                .put("id", state.nextFeedbackId++)
                .put("user_id", user.id)
                .put("content", new JSONObject().put("text", text).toString())
                .put("created_at", System.currentTimeMillis())
                .put("reply", "")
                .put("reply_at", 0));
        return new JSONObject();
    }

    /** token, page, size → {rows: [{id, user_id, content, created_at, reply, reply_at}]}, newest first. */
    private Object listFeedback(StubServer.Call call) throws JSONException {
        StubState.User user = state.requireUser(call);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        synchronized (state.feedbacks) {
            for (JSONObject feedback : state.feedbacks) {
                if (feedback.getInt("user_id") == user.id) {
                    mine.add(0, feedback);
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject feedback : page(call, mine)) {
            rows.put(feedback);
        }
        return new JSONObject().put("rows", rows);
    }

    // ---- the operator's calls (not the app's) ----

    /** The operator chooses (status 2) or turns down (status 1) a waiting trial application. */
    public static void chooseApplicant(StubState state, int applyId, boolean chosen) {
        synchronized (state) {
            synchronized (state.applications) {
                for (JSONObject application : state.applications) {
                    if (application.optInt("id") == applyId) {
                        if (application.optInt("status") != 0) {
                            throw new IllegalStateException("application " + applyId + " is no longer waiting");
                        }
                        try {
                            application.put("status", chosen ? 2 : 1);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no application " + applyId);
    }

    /** The operator answers a feedback; the reply shows in the user's feedback history. */
    public static void replyFeedback(StubState state, int feedbackId, String reply) {
        synchronized (state) {
            synchronized (state.feedbacks) {
                for (JSONObject feedback : state.feedbacks) {
                    if (feedback.optInt("id") == feedbackId) {
                        try {
                            feedback.put("reply", reply).put("reply_at", System.currentTimeMillis());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no feedback " + feedbackId);
    }

    /**
     * Sign-in days in a row, as the sign-in page records them: 10 or more make the user's prize
     * claimable (unless it was claimed already).
     */
    public static void recordSigninDays(StubState state, int userId, int days) {
        synchronized (state) {
            Integer status = state.signinPrizes.get(userId);
            if (status == null || status != 2) {
                state.signinPrizes.put(userId, days >= 10 ? 1 : 0);
            }
        }
    }

    // ---- helpers ----

    private JSONObject applicationFor(StubState.User user, String productId) {
        synchronized (state.applications) {
            for (JSONObject application : state.applications) {
                if (application.optInt("user_id") == user.id && application.optString("product_id").equals(productId)) {
                    return application;
                }
            }
        }
        return null;
    }

    /** The user's application still under way: waiting (0) or chosen without a report (2). */
    private JSONObject openApplication(StubState.User user) {
        synchronized (state.applications) {
            for (JSONObject application : state.applications) {
                int status = application.optInt("status");
                if (application.optInt("user_id") == user.id && (status == 0 || status == 2)) {
                    return application;
                }
            }
        }
        return null;
    }

    private static JSONObject productRow(JSONObject product) throws JSONException {
        return new JSONObject()
                .put("id", product.get("id"))
                .put("product_name", product.getString("product_name"))
                .put("product_pic", product.getString("product_pic"))
                .put("url", product.getString("url"));
    }

    private JSONObject signinPrize(String prizeId) {
        if (!state.signinPrize.optString("id").equals(prizeId)) {
            throw new StubServer.Refusal("8", "没有这个奖品");
        }
        return state.signinPrize;
    }

    /** The user's uploaded videos. */
    private int videoCount(StubState.User user) {
        int count = 0;
        synchronized (state.videos) {
            for (JSONObject video : state.videos) {
                if (video.optInt("user_id") == user.id) {
                    count++;
                }
            }
        }
        return count;
    }

    private int coins(StubState.User user) {
        Integer coins = state.goldCoins.get(user.id);
        return coins == null ? 0 : coins;
    }

    /** name (2+ characters), phone (11 digits), city, address, as the address form checks them. */
    private static Map<String, String> address(StubServer.Call call) {
        Map<String, String> address = new LinkedHashMap<String, String>();
        for (String field : new String[]{"name", "phone", "city", "address"}) {
            address.put(field, call.required(field).trim());
        }
        if (address.get("name").length() < 2) {
            throw new StubServer.Refusal("1", "姓名最少两个字");
        }
        if (!address.get("phone").matches("1\\d{10}")) {
            throw new StubServer.Refusal("1", "手机号码不正确");
        }
        return address;
    }

    private static JSONObject findById(JSONArray array, String id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** page (from 1) and size of the list. */
    private static List<JSONObject> page(StubServer.Call call, List<JSONObject> all) {
        int page = call.number("page", 1);
        int size = call.number("size", 20);
        if (page < 1 || size < 1 || size > 100) {
            throw new StubServer.Refusal("1", "分页参数错误");
        }
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
