// Stand-in for the app's API server, written for the tests and the start command: accounts (SMS
// codes, register, login, profile, password reset), usage statistics and file upload.
package com.valrara.beautiful.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

class AccountApi {
    private final StubState state;

    AccountApi(StubState state) {
        this.state = state;
    }

    void addTo(Map<String, StubServer.Endpoint> routes) {
        routes.put("user/is_registered", this::isRegistered);
        routes.put("verification_code/send", this::sendCode);
        routes.put("verification_code/check", this::checkCode);
        routes.put("user/register", this::register);
        routes.put("user/login", this::login);
        routes.put("user/query_user_info", this::queryUserInfo);
        routes.put("user/is_nickname_registered", this::isNicknameRegistered);
        routes.put("user/set_user_info", this::setUserInfo);
        routes.put("user/find_password", this::findPassword);
        routes.put("statistics/submit", this::submitStatistics);
        routes.put("file/upload", this::upload);
    }

    /** phone → {isRegister: boolean}. */
    private Object isRegistered(StubServer.Call call) throws JSONException {
        return new JSONObject().put("isRegister", state.users.containsKey(call.required("phone")));
    }

    /** phone, type (1 register: phone must be free; 2 reset: phone must be registered). */
    private Object sendCode(StubServer.Call call) {
        String phone = call.required("phone");
        String type = call.required("type");
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.Refusal("1", "手机号格式不正确");
        }
        if ("1".equals(type)) {
            if (state.users.containsKey(phone)) {
                throw new StubServer.Refusal("4", "该手机号已注册");
            }
        } else if ("2".equals(type)) {
            if (!state.users.containsKey(phone)) {
                throw new StubServer.Refusal("6", "该手机号未注册");
            }
        } else {
            throw new StubServer.Refusal("1", "验证码类型错误");
        }
        String code = String.format("%04d", state.random.nextInt(10000));
        state.smsCodes.put(phone + ":" + type, code);
        state.lastSmsCodes.put(phone, code);
        StubServer.log("SMS to " + phone + " (type " + type + "): 验证码 " + code);
        return new JSONObject();
    }

    /** phone, type, code: the code must be the one last sent for that phone and type. */
    private Object checkCode(StubServer.Call call) {
        expectCode(call.required("phone"), call.required("type"), call.required("code"));
        return new JSONObject();
    }

    /** phone, code (type 1), password (md5 hex), device, platform → as login. */
    private Object register(StubServer.Call call) throws JSONException {
        String phone = call.required("phone");
        String code = call.required("code");
        String password = call.required("password");
        if (state.users.containsKey(phone)) {
            throw new StubServer.Refusal("4", "该手机号已注册");
        }
        expectCode(phone, "1", code);
        state.smsCodes.remove(phone + ":1");
        StubState.User user = new StubState.User(state.nextUserId++, phone, password, System.currentTimeMillis());
        state.users.put(phone, user);
        return openSession(user);
    }

    /**
     * phone, password = md5(md5(pw) + secure_str), secure_str, device → {token, im_token, user}
     * with user a JSON string. A wrong password is code "5".
     */
    private Object login(StubServer.Call call) throws JSONException {
        String phone = call.required("phone");
        String password = call.required("password");
        String secure = call.required("secure_str");
        StubState.User user = state.users.get(phone);
        if (user == null) {
            throw new StubServer.Refusal("6", "该手机号未注册");
        }
        if (!md5(user.password + secure).equalsIgnoreCase(password)) {
            throw new StubServer.Refusal("5", "密码错误");
        }
        return openSession(user);
    }

    /** token → {id, phone, created_at, nickname, sex, birthday, head_image}. */
    private Object queryUserInfo(StubServer.Call call) throws JSONException {
        return userJson(state.requireUser(call));
    }

    /** nickname: code "0" when free, "4" when someone has it. */
    private Object isNicknameRegistered(StubServer.Call call) {
        if (nicknameOwner(call.required("nickname")) != null) {
            throw new StubServer.Refusal("4", "这个昵称已被使用");
        }
        return new JSONObject();
    }

    /** token; any of nickname, head_image, sex (1/2), age or birthday (millis). */
    private Object setUserInfo(StubServer.Call call) {
        StubState.User user = state.requireUser(call);
        String nickname = call.optional("nickname");
        if (nickname != null) {
            StubState.User owner = nicknameOwner(nickname);
            if (owner != null && owner != user) {
                throw new StubServer.Refusal("4", "这个昵称已被使用");
            }
        }
        String sex = call.optional("sex");
        if (sex != null && !sex.equals("1") && !sex.equals("2")) {
            throw new StubServer.Refusal("1", "性别参数错误");
        }
        String birthday = call.optional("birthday") != null ? call.optional("birthday") : call.optional("age");
        long birthdayMillis = 0;
        if (birthday != null) {
            try {
                birthdayMillis = Long.parseLong(birthday);
            } catch (NumberFormatException e) {
                throw new StubServer.Refusal("1", "生日参数错误");
            }
        }
        if (nickname != null) {
            user.nickname = nickname;
        }
        if (call.optional("head_image") != null) {
            user.headImage = call.optional("head_image");
        }
        if (sex != null) {
            user.sex = Integer.parseInt(sex);
        }
        if (birthday != null) {
            user.birthday = birthdayMillis;
        }
        return new JSONObject();
    }

    /** phone, code (type 2), new_password (md5 hex). */
    private Object findPassword(StubServer.Call call) {
        String phone = call.required("phone");
        String code = call.required("code");
        String newPassword = call.required("new_password");
        StubState.User user = state.users.get(phone);
        if (user == null) {
            throw new StubServer.Refusal("6", "该手机号未注册");
        }
        expectCode(phone, "2", code);
        state.smsCodes.remove(phone + ":2");
        user.password = newPassword;
        return new JSONObject();
    }

    /** data (a JSON string), token? : stored as sent, plus user_id when the token names a user. */
    private Object submitStatistics(StubServer.Call call) {
        String data = call.required("data");
        try {
            new JSONObject(data);
        } catch (JSONException e) {
            throw new StubServer.Refusal("1", "统计数据格式错误");
        }
        StubState.User user = state.optionalUser(call);
        Map<String, String> stored = new LinkedHashMap<String, String>(call.params);
        if (user != null) {
            stored.put("user_id", String.valueOf(user.id));
        }
        state.statistics.add(stored);
        return new JSONObject();
    }

    /**
     * Multipart part img; file_category (1 image, 21 video), token, platform in the query string →
     * {urls: {origin: baseUrl/files/name}}.
     */
    private Object upload(StubServer.Call call) throws JSONException {
        state.requireUser(call);
        String category = call.required("file_category");
        if (!category.equals("1") && !category.equals("21")) {
            throw new StubServer.Refusal("1", "文件类型错误");
        }
        StubServer.FilePart part = call.files.get("img");
        if (part == null || part.bytes.length == 0) {
            throw new StubServer.Refusal("1", "没有收到文件");
        }
        int dot = part.fileName.lastIndexOf('.');
        String extension = dot >= 0 && part.fileName.length() - dot <= 5
                ? part.fileName.substring(dot).toLowerCase() : category.equals("1") ? ".jpg" : ".mp4";
        String name = "upload-" + state.nextFileId++ + extension;
        state.files.put(name, part.bytes);
        String url = state.baseUrl + "/files/" + name;
        return new JSONObject().put("urls", new JSONObject().put("origin", url));
    }

    private void expectCode(String phone, String type, String code) {
        String sent = state.smsCodes.get(phone + ":" + type);
        if (sent == null || !sent.equals(code.trim())) {
            throw new StubServer.Refusal("3", "验证码错误");
        }
    }

    private StubState.User nicknameOwner(String nickname) {
        for (StubState.User user : state.users.values()) {
            if (user.nickname.equals(nickname)) {
                return user;
            }
        }
        return null;
    }

    /** A fresh token and IM token; the user's previous token stops working. */
    private JSONObject openSession(StubState.User user) throws JSONException {
        if (user.token != null) {
            state.sessions.remove(user.token);
        }
        user.token = state.randomHex(16);
        user.imToken = state.randomHex(16);
        state.sessions.put(user.token, user);
        return new JSONObject()
                .put("token", user.token)
                .put("im_token", user.imToken)
                .put("user", userJson(user).toString());
    }

    private static JSONObject userJson(StubState.User user) throws JSONException {
        return new JSONObject()
                .put("id", user.id)
                .put("phone", user.phone)
                .put("created_at", user.createdAt)
                .put("nickname", user.nickname)
                .put("sex", user.sex)
                .put("birthday", user.birthday)
                .put("head_image", user.headImage);
    }

    /** Upper-case hex, as the app's CommonUtils.md5 writes it. */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
