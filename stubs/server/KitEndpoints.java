/*
 * Part of the stand-in for the app's backend (see AppServer): the base kit's paths.
 * Start-up config and start (splash) config with their files, the app log, the SMS code with its image
 * captcha, login and member info, history, collections, comments, push messages, file upload (local and
 * OSS: STS token and object PUT), the live config, and the shop ("operation") login and cancellation
 * checks. Requests the app encrypts (header tmencrypt: 1) are decrypted with the app's own
 * tools.encrypt classes. Content comes from data/kit_appconf.json; what the app sends is kept in Store.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.tools.encrypt.Encrypt;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class KitEndpoints {

    private static final Random RANDOM = new Random();

    private final AppServer s;
    private final JsonObject data = Store.data("kit_appconf.json").getAsJsonObject();

    private KitEndpoints(AppServer s) {
        this.s = s;
        for (JsonElement e : data.getAsJsonArray("configs")) {
            s.store.insert("configs", row(e.getAsJsonObject()));
        }
        for (JsonElement e : data.getAsJsonArray("pushes")) {
            s.store.insert("pushes", row(e.getAsJsonObject()));
        }
        for (JsonElement e : data.getAsJsonArray("shop_orders")) {
            s.store.insert("shop_orders", row(e.getAsJsonObject()));
        }
        s.store.insert("upload_config", row(data.getAsJsonObject("upload")));
    }

    public static void register(AppServer s) {
        KitEndpoints k = new KitEndpoints(s);
        // start-up (GetConfigService)
        s.route("api/Appconf/getConfig", k::getConfig);
        s.route("api/Appconf/getStartConfigNew", k::getStartConfig);
        s.route("api/Appconf/getStartConfig", k::getStartConfig);
        s.route("static/start/*", k::startFile);
        s.route("api/Monitor/addMonitorApplog", r -> ok(s.store.insert("applog", new LinkedHashMap<String, Object>(r.params))));
        // SMS code and login
        s.route("api/Configs/getConfigs", k::getConfigs);
        s.route("member/member/getVerify", k::getVerify);
        s.route("member/login/getVerify", k::getVerify); // the register screen's captcha
        s.route("member/member/sendMsgV2", k::sendMsgV2);
        s.route("member/login/memberLogin", k::login);
        s.route("member/Member/getMemberInfo", k::memberInfo);
        // the member's lists
        for (String t : new String[]{"history", "star", "comment"}) {
            String path = t.equals("history") ? "member/Memberhistory/%sHistory%s" : t.equals("star") ? "member/Memberstar/%sStar%s" : "member/Membercomment/%sComment%s";
            s.route(String.format(path, "get", "List"), r -> k.list(r, t));
            s.route(String.format(path, "add", ""), r -> k.add(r, t));
            s.route(String.format(path, "delete", ""), r -> k.delete(r, t));
        }
        s.route("api/Jpush/getPushList", k::pushList);
        s.route("api/Jpush/readPush", r -> k.pushMark(r, "read"));
        s.route("api/Jpush/deletePush", r -> k.pushMark(r, "deleted"));
        // uploads
        s.route("api/Upload/getUploadConfig", k::uploadConfig);
        s.route("api/Upload/fileUpload", k::fileUpload);
        s.route("uploads/*", k::file);
        s.route("fcpublic/aliyun/getAppToken", k::stsToken);
        s.route("fcinformation/AppConfig/getConf", k::liveConfig);
        // OSS objects: the bucket's host on the OSS endpoint reaches this server as a proxy, so /key
        s.route("*", k::ossObject);
        // shop ("operation") server
        s.route("operation/member/loginV2", k::shopLogin);
        s.route("operation/member/cancellation", k::shopCancellation);
    }

    // ---------------------------------------------------------------- start-up

    private Object getConfig(Request r) {
        JsonElement doc = data.getAsJsonObject("config_files").get(r.param("file_name", ""));
        // an unknown file gives the empty list the app retries on; its links are on this server
        return doc == null ? new JsonArray() : NewsEndpoints.absolute(s, doc);
    }

    /** The newest start config after start_id, its files as URLs on this server. */
    private Object getStartConfig(Request r) {
        JsonArray configs = data.getAsJsonArray("start_configs");
        JsonObject newest = configs.size() == 0 ? null : configs.get(configs.size() - 1).getAsJsonObject();
        if (newest == null || newest.get("id").getAsInt() <= r.intParam("start_id", 0)) {
            return result(404, "没有启动配置", null);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", newest.get("id").getAsInt());
        out.put("adv_type", newest.get("adv_type").getAsInt());
        List<String> urls = new ArrayList<>();
        for (JsonElement f : newest.getAsJsonArray("files")) {
            urls.add(s.url() + "/static/start/" + f.getAsJsonObject().get("name").getAsString());
        }
        out.put("file_arr", urls);
        return result(200, "", out);
    }

    private Object startFile(Request r) {
        String name = r.uri.getPath().substring(r.uri.getPath().lastIndexOf('/') + 1);
        for (JsonElement c : data.getAsJsonArray("start_configs")) {
            for (JsonElement f : c.getAsJsonObject().getAsJsonArray("files")) {
                if (f.getAsJsonObject().get("name").getAsString().equals(name)) {
                    return Base64.getDecoder().decode(f.getAsJsonObject().get("base64").getAsString());
                }
            }
        }
        return AppServer.Reply.status(404, "no file " + name);
    }

    // ---------------------------------------------------------------- SMS code, login, member

    private Object getConfigs(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", s.store.table("configs"));
        return result(200, "", out);
    }

    /** The image captcha of round_verify: four digits, kept for sendMsgV2. */
    private Object getVerify(Request r) throws Exception {
        String round = r.param("round_verify", "");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("round_verify", round);
        row.put("verify", code);
        s.store.insert("captchas", row);
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code, 18, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new AppServer.Reply(200, "image/png", png.toByteArray());
    }

    /** After the image captcha of round_verify, issues, stores and logs an SMS code as sendMsg does. */
    private Object sendMsgV2(Request r) throws Exception {
        decrypt(r);
        String mobile = r.param("mobile", "");
        if (!mobile.matches("1[3-9]\\d{9}")) {
            return result(400, "手机号格式不正确", null);
        }
        if (!UserEndpoints.captchaMatches(s, r)) {
            return result(400, "图形验证码错误", null);
        }
        CoreEndpoints.issueCode(s, mobile, r.param("state", "1"));
        return result(200, "发送成功", null);
    }

    /**
     * Login by the last SMS code sent to mobile; a new mobile becomes a new member.
     * state 2 also needs the password, state 3 the password alone (UserEndpoints keeps passwords).
     */
    private Object login(Request r) throws Exception {
        decrypt(r);
        String mobile = r.param("mobile", "");
        String state = r.param("state", "1");
        if (!"3".equals(state) && !UserEndpoints.codeMatches(s, mobile, r.param("code"))) {
            return result(400, "验证码错误", null);
        }
        if (!"1".equals(state) && !UserEndpoints.passwordMatches(s, mobile, r.param("password"))) {
            return result(400, "手机号或密码错误", null);
        }
        List<Map<String, Object>> found = s.store.find("members", "mobile", mobile);
        Map<String, Object> member;
        if (found.isEmpty()) {
            member = UserEndpoints.newMember(s, mobile, r.param("site_code", ""));
            member.put("is_first_login", true);
        } else {
            member = found.get(0);
            member.put("is_first_login", false);
        }
        member.put("token", UUID.randomUUID().toString().replace("-", ""));
        return result(200, "登录成功", member);
    }

    private Object memberInfo(Request r) {
        Map<String, Object> me = UserEndpoints.member(s, r);
        if (me == null || !String.valueOf(me.get("member_code")).equals(r.param("member_code"))) {
            return result(501, "登录已过期", null);
        }
        return result(200, "", me);
    }

    // ---------------------------------------------------------------- history, collections, comments

    /** The member's rows of table, newest first, paged by page and limit. */
    private Object list(Request r, String table) throws Exception {
        decrypt(r);
        Map<String, Object> me = UserEndpoints.member(s, r);
        if (me == null) {
            return result(501, "请先登录", null);
        }
        List<Map<String, Object>> rows = s.store.find(table, "member_id", me.get("member_id"));
        rows.removeIf(row -> Boolean.TRUE.equals(row.get("deleted")));
        Collections.reverse(rows);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total", rows.size());
        out.put("list", Store.page(rows, r.intParam("page", 1), r.intParam("limit", 10)));
        return result(200, "", out);
    }

    private Object add(Request r, String table) throws Exception {
        decrypt(r);
        Map<String, Object> me = UserEndpoints.member(s, r);
        if (me == null) {
            return result(501, "请先登录", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>(r.params);
        row.remove("id");
        row.put("member_id", me.get("member_id"));
        row.put("create_time", System.currentTimeMillis() / 1000);
        return result(200, "添加成功", s.store.insert(table, row));
    }

    /** Deletes the member's row of id (or of ids, comma-separated). */
    private Object delete(Request r, String table) throws Exception {
        decrypt(r);
        Map<String, Object> me = UserEndpoints.member(s, r);
        if (me == null) {
            return result(501, "请先登录", null);
        }
        int n = 0;
        for (String id : r.param("ids", r.param("id", "")).split(",")) {
            for (Map<String, Object> row : s.store.find(table, "id", id.trim())) {
                if (String.valueOf(row.get("member_id")).equals(String.valueOf(me.get("member_id")))) {
                    row.put("deleted", true);
                    n++;
                }
            }
        }
        return n == 0 ? result(404, "没有这条记录", null) : result(200, "删除成功", null);
    }

    // ---------------------------------------------------------------- push messages

    private Object pushList(Request r) {
        Map<String, Object> me = UserEndpoints.member(s, r);
        if (me == null) {
            return result(501, "请先登录", null);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> push : s.store.table("pushes")) {
            String mark = mark(me, push);
            if (!"deleted".equals(mark)) {
                Map<String, Object> row = new LinkedHashMap<>(push);
                row.put("is_read", "read".equals(mark) ? 1 : 0);
                rows.add(row);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total", rows.size());
        out.put("list", Store.page(rows, r.intParam("page", 1), r.intParam("limit", 10)));
        return result(200, "", out);
    }

    private String mark(Map<String, Object> me, Map<String, Object> push) {
        String state = null;
        for (Map<String, Object> m : s.store.find("push_marks", "push_id", push.get("id"))) {
            if (String.valueOf(m.get("member_id")).equals(String.valueOf(me.get("member_id")))) {
                state = "deleted".equals(state) ? state : (String) m.get("state");
            }
        }
        return state;
    }

    private Object pushMark(Request r, String state) throws Exception {
        decrypt(r);
        Map<String, Object> me = UserEndpoints.member(s, r);
        if (me == null) {
            return result(501, "请先登录", null);
        }
        if (s.store.find("pushes", "id", r.param("id", "")).isEmpty()) {
            return result(404, "没有这条消息", null);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("push_id", r.param("id"));
        m.put("member_id", me.get("member_id"));
        m.put("state", state);
        s.store.insert("push_marks", m);
        return result(200, "", null);
    }

    // ---------------------------------------------------------------- uploads

    private String bucket() {
        return data.getAsJsonObject("upload").get("bucket").getAsString();
    }

    /** The OSS host the app names (TmDevkit's default endpoint); it reaches this server through the JVM's HTTP proxy. */
    static final String OSS_HOST = "oss-cn-beijing.aliyuncs.com";

    private String ossEndpoint() {
        return "http://" + OSS_HOST;
    }

    /** Where the app puts its files: this server ("local") or its OSS replacement, with an STS key. */
    private Object uploadConfig(Request r) throws Exception {
        decrypt(r);
        Map<String, Object> config = new LinkedHashMap<>(s.store.table("upload_config").get(0));
        config.put("endpoint", ossEndpoint());
        config.put("sts_info", newSts(r.param("client_name", "")));
        return result(200, "", config);
    }

    private Map<String, Object> newSts(String client) {
        Map<String, Object> sts = new LinkedHashMap<>();
        sts.put("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        sts.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        sts.put("SecurityToken", UUID.randomUUID().toString());
        sts.put("client", client);
        s.store.insert("sts", sts);
        return sts;
    }

    /** Multipart upload_type + file: stores the bytes and answers their URL. */
    private Object fileUpload(Request r) throws Exception {
        Request.Part file = r.parts.get("file");
        if (file == null || file.bytes.length == 0) {
            return result(400, "没有文件", null);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        String name = s.store.nextId() + "_" + (file.fileName == null ? "file" : file.fileName);
        row.put("name", name);
        row.put("upload_type", r.param("upload_type", ""));
        row.put("bytes", file.bytes);
        row.put("url", s.url() + "/uploads/" + name);
        s.store.insert("uploads", row);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("url", row.get("url"));
        return result(200, "上传成功", out);
    }

    private Object file(Request r) {
        List<Map<String, Object>> found = s.store.find("uploads", "url", s.url() + r.uri.getPath());
        return found.isEmpty() ? AppServer.Reply.status(404, "no file") : found.get(0).get("bytes");
    }

    /** The OSS SDK's STS credentials (OSSAuthCredentialsProvider's format). */
    private Object stsToken(Request r) {
        Map<String, Object> sts = newSts(r.param("domain", ""));
        Map<String, Object> out = new LinkedHashMap<>(sts);
        out.remove("client");
        out.put("StatusCode", 200);
        // The keys are random and carry no policy, and nothing ever checks this expiry: the PUT
        // check below takes any key issued so far, expired or not, while OSS rejects a request
        // signed with expired STS credentials.
        out.put("Expiration", java.time.Instant.now().plusSeconds(3600).toString().replaceAll("\\.\\d+Z$", "Z"));
        return out;
    }

    /** The devkit's live config: OSS on this server. */
    private Object liveConfig(Request r) {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("bucket", bucket());
        config.put("customDomain", "");
        config.put("endpoint", ossEndpoint());
        config.put("webview_userAgent", data.getAsJsonObject("upload").get("webview_userAgent").getAsString());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("config_json", config);
        return result(200, "", out);
    }

    /** OSS object PUT (signed with an issued STS key) and GET at /key. */
    private Object ossObject(Request r) {
        String key = r.uri.getPath().substring(1);
        if ("PUT".equals(r.method)) {
            String auth = r.header("Authorization");
            boolean issued = false;
            for (Map<String, Object> sts : s.store.table("sts")) {
                // Only the AccessKeyId at the start of the Authorization header is matched against
                // the issued keys; the signature after the colon and the security token go
                // unchecked, unlike OSS, which rejects a request whose signature does not match
                // the key's secret.
                issued |= auth != null && auth.startsWith("OSS " + sts.get("AccessKeyId") + ":");
            }
            if (!issued) {
                return new AppServer.Reply(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes());
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("key", key);
            row.put("bytes", r.body);
            s.store.insert("oss_objects", row);
            AppServer.Reply reply = new AppServer.Reply(200, "text/plain", new byte[0]);
            // OSS gives a simple PUT's ETag as the MD5 of the object's bytes; here it is the MD5
            // of the key joined with the body's length, so it will not equal an MD5 the client
            // works out over what it sent.
            reply.headers.put("ETag", "\"" + Encrypt.MD5(key + r.body.length).toUpperCase() + "\"");
            reply.headers.put("x-oss-request-id", String.valueOf(row.get("id")));
            return reply;
        }
        List<Map<String, Object>> found = s.store.find("oss_objects", "key", key);
        // Methods other than GET and PUT always get 404 here, even for a stored key, where OSS
        // also serves HEAD and DELETE; a GET of a key put more than once gives the last PUT's
        // bytes.
        return found.isEmpty() || !"GET".equals(r.method) ? AppServer.Reply.status(404, "no handler for " + r.uri.getPath()) : found.get(found.size() - 1).get("bytes");
    }

    // ---------------------------------------------------------------- shop ("operation") server

    /** Signs a member in by its signed data (md5 of member_id, member_from, user_name, login_time). */
    private Object shopLogin(Request r) {
        String sign = Encrypt.MD5("member_id=" + r.param("member_id") + "&member_from=" + r.param("member_from")
                + "&user_name=" + r.param("user_name") + "&login_time=" + r.param("login_time"));
        if (!sign.equals(r.param("sign"))) {
            return shop(22002, "签名错误", null);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user_id", r.param("member_id"));
        user.put("user_name", r.param("user_name"));
        user.put("member_from", r.param("member_from"));
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        s.store.insert("shop_users", user);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token", user.get("token"));
        Map<String, Object> info = new LinkedHashMap<>(user);
        info.remove("token");
        result.put("user_info", info);
        return shop(22000, "", result);
    }

    /** The shop's preconditions: no money left in the account, no unfinished order. */
    private Object shopCancellation(Request r) {
        List<Map<String, Object>> users = s.store.find("shop_users", "token", r.param("token", ""));
        if (users.isEmpty()) {
            return shop(22001, "请先登录", null);
        }
        Object memberId = users.get(0).get("user_id");
        int balance = 0;
        boolean openOrder = false;
        for (Map<String, Object> order : s.store.find("shop_orders", "member_id", memberId)) {
            balance += ((Number) order.get("balance")).intValue();
            openOrder |= !"finished".equals(order.get("status"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("account_delete", balance == 0 ? 1 : 0);
        result.put("order_delete", openOrder ? 0 : 1);
        return shop(22000, "", result);
    }

    // ---------------------------------------------------------------- helpers

    /** An encrypted request's parameters, decrypted as CoreEndpoints reads them. */
    private static void decrypt(Request r) throws Exception {
        CoreEndpoints.open(r);
    }

    /** The config_json of an AppConfig/getConf answer, or an empty object. */
    static JsonObject configJson(Object reply) {
        JsonElement tree = AppServer.GSON.toJsonTree(reply);
        JsonElement data = tree.isJsonObject() ? tree.getAsJsonObject().get("data") : null;
        return data != null && data.isJsonObject() && data.getAsJsonObject().get("config_json") instanceof JsonObject
                ? data.getAsJsonObject().getAsJsonObject("config_json") : new JsonObject();
    }

    static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        out.put("data", data);
        return out;
    }

    private static Object ok(Object data) {
        return result(200, "", data);
    }

    private static Map<String, Object> shop(int code, String msg, Object result) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error_code", code);
        out.put("error_message", msg);
        if (result != null) {
            out.put("result", result);
        }
        return out;
    }

    private static Map<String, Object> row(JsonObject o) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            row.put(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsInt()
                    : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return row;
    }
}
