/*
 * Part of the stand-in for the app's backend (see AppServer): the user center's paths.
 * Register, password change and mobile binding check the SMS code the server issued (table sms_codes);
 * members (table members, signed in by the "token" header) gain passwords, third-party bindings, invite
 * codes, feedback; cancellation removes the member. Config switches, invite settings, units, campaign
 * popups, versions, messages, articles and the coupon goods come from data/usercenter_content.json.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.KitEndpoints.result;

public class UserEndpoints {

    private final AppServer s;
    private final JsonObject data = Store.data("usercenter_content.json").getAsJsonObject();

    private UserEndpoints(AppServer s) {
        this.s = s;
        for (JsonElement e : data.getAsJsonArray("configs")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("key", e.getAsJsonObject().get("key").getAsString());
            row.put("value", e.getAsJsonObject().get("value").getAsString());
            s.store.insert("configs", row);
        }
    }

    static void register(AppServer s) {
        UserEndpoints u = new UserEndpoints(s);
        // account
        s.route("member/login/register", u::register);
        s.route("member/Member/updatePass", u::updatePass);
        s.route("member/member/bindMobile", u::bindMobile);
        s.route("Member/login/anotherLogin", u::anotherLogin);
        s.route("Member/login/anotherLoginV2", u::anotherLoginV2);
        s.route("member/login/memberLogout", u::logout);
        s.route("member/login/memberCancel", u::cancel);
        // invite
        s.route("api/Invite/getConfigs", r -> result(200, "", wrap(u.data.get("invite"))));
        s.route("api/Invite/getMyinviteInfo", u::myInvite);
        s.route("api/Invite/getUnitInviteCode", u::units);
        s.route("api/Invite/addInvite", u::addInvite);
        // campaign popups
        s.route("Api/Popup/getPopupList", u::popups);
        // about, messages, articles, feedback
        s.route("api/system/checkUpdateClient", u::checkUpdate);
        s.route("member/membermessagepush/messageList", u::messages);
        s.route("Member/Article/getReliefArticle.html", r -> result(200, "", u.data.getAsJsonObject("articles").get("relief")));
        s.route("Member/Article/getPrivacyArticle.html", r -> result(200, "", u.data.getAsJsonObject("articles").get("privacy")));
        s.route("Member/Article/getAboutUsArticle.html", r -> result(200, "", u.data.getAsJsonObject("articles").get("about")));
        s.route("Member/Article/privacy.html", r -> u.page(u.data.getAsJsonObject("articles").getAsJsonObject("privacy")));
        // the pages the messages and the coupon goods link to
        for (JsonElement e : u.data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("url").getAsString().isEmpty()) s.route(m.get("url").getAsString(), r -> u.page(m));
        }
        for (JsonElement e : u.data.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            s.route(g.get("goodsUrl").getAsString(), r -> page(g.get("goodsName").getAsString(), g.get("shopName").getAsString()));
        }
        s.route("Member/Memberopinion/addOpinionInfo.html", u::opinion);
        // discount coupons
        s.route("api/Discount/getGoodsList", u::goods);
        s.route("api/Discount/searchGoods", u::searchGoods);
        s.route("api/Discount/searchIndex", u::searchIndex);
        s.route("api/Discount/getHotWords", r -> result(200, "", list(u.data.get("hot_words"))));
    }

    // ---------------------------------------------------------------- account

    /** A new member with a password, once the mobile's last SMS code (and the image captcha, when sent) match. */
    private Object register(Request r) throws Exception {
        CoreEndpoints.open(r);
        String mobile = r.param("mobile", "");
        if (r.param("round_verify") != null && !captchaMatches(s, r)) {
            return result(400, "图形验证码错误", null);
        }
        if (!codeMatches(s, mobile, r.param("code"))) {
            return result(400, "验证码错误", null);
        }
        if (r.param("password", "").length() < 6) {
            return result(400, "密码至少6位", null);
        }
        if (!s.store.find("passwords", "mobile", mobile).isEmpty()) {
            return result(400, "该手机号已注册", null);
        }
        if (s.store.find("members", "mobile", mobile).isEmpty()) {
            newMember(s, mobile, r.param("site_code", ""));
        }
        setPassword(mobile, r.param("password"));
        return result(200, "注册成功", null);
    }

    /** The member of mobile gets a new password, proven by the mobile's last SMS code. */
    private Object updatePass(Request r) throws Exception {
        CoreEndpoints.open(r);
        String mobile = r.param("mobile", "");
        if (!codeMatches(s, mobile, r.param("code"))) {
            return result(400, "验证码错误", null);
        }
        if (s.store.find("members", "mobile", mobile).isEmpty()) {
            return result(400, "该手机号未注册", null);
        }
        if (r.param("password", "").length() < 6) {
            return result(400, "密码至少6位", null);
        }
        setPassword(mobile, r.param("password"));
        return result(200, "密码修改成功", null);
    }

    /** The signed-in member (member_code) binds a mobile no other member has. */
    private Object bindMobile(Request r) throws Exception {
        CoreEndpoints.open(r);
        Map<String, Object> me = member(s, r);
        if (me == null || !String.valueOf(me.get("member_code")).equals(r.param("member_code"))) {
            return result(501, "登录已过期", null);
        }
        String mobile = r.param("mobile", "");
        if (!codeMatches(s, mobile, r.param("code"))) {
            return result(400, "验证码错误", null);
        }
        for (Map<String, Object> other : s.store.find("members", "mobile", mobile)) {
            if (other != me) {
                return result(400, "该手机号已被其他账号绑定", null);
            }
        }
        me.put("mobile", mobile);
        return signedIn(me, "绑定成功");
    }

    /** A bound third-party account signs its member in; an unbound one needs a mobile first (510). */
    private Object anotherLogin(Request r) throws Exception {
        CoreEndpoints.open(r);
        Map<String, Object> me = boundMember(r.param("type"), r.param("uid"));
        return me == null ? result(510, "请绑定手机号", null) : signedIn(me, "登录成功");
    }

    /**
     * Binds the third-party account to the member of mobile (new when the mobile is new), proven by
     * the mobile's last SMS code; 511 when that member already has an account of this type.
     */
    private Object anotherLoginV2(Request r) throws Exception {
        CoreEndpoints.open(r);
        String mobile = r.param("mobile", "");
        if (!codeMatches(s, mobile, r.param("code"))) {
            return result(400, "验证码错误", null);
        }
        List<Map<String, Object>> found = s.store.find("members", "mobile", mobile);
        Map<String, Object> me = found.isEmpty() ? newMember(s, mobile, r.param("site_code", "")) : found.get(0);
        for (Map<String, Object> bind : s.store.find("third_binds", "member_id", me.get("member_id"))) {
            if (String.valueOf(bind.get("type")).equals(r.param("type"))) {
                return result(511, "该手机号已绑定其他账号", null);
            }
        }
        Map<String, Object> bind = new LinkedHashMap<>();
        bind.put("type", r.param("type"));
        bind.put("uid", r.param("uid"));
        bind.put("member_id", me.get("member_id"));
        s.store.insert("third_binds", bind);
        if (me.get("member_nickname") == null || String.valueOf(me.get("member_nickname")).isEmpty()) {
            me.put("member_nickname", r.param("member_nickname", ""));
        }
        return signedIn(me, "登录成功");
    }

    private Object logout(Request r) {
        Map<String, Object> me = member(s, r);
        if (me == null) {
            return result(501, "登录已过期", null);
        }
        me.remove("token");
        return result(200, "已退出", null);
    }

    /**
     * Removes the signed-in member when nothing holds it: no third-party binding (bind_delete) and no
     * open report (issue_delete); otherwise answers which condition failed.
     */
    private Object cancel(Request r) {
        Map<String, Object> me = member(s, r);
        if (me == null) {
            return result(501, "登录已过期", null);
        }
        Map<String, Object> checks = new LinkedHashMap<>();
        checks.put("bind_delete", s.store.find("third_binds", "member_id", me.get("member_id")).isEmpty() ? 1 : 0);
        checks.put("issue_delete", s.store.find("disclose_bursts", "uid", me.get("member_id")).isEmpty() ? 1 : 0);
        if (checks.containsValue(0)) {
            return result(400, "不符合注销条件", checks);
        }
        List<Map<String, Object>> members = s.store.table("members");
        synchronized (members) {
            members.remove(me);
        }
        List<Map<String, Object>> passwords = s.store.table("passwords");
        synchronized (passwords) {
            passwords.removeAll(s.store.find("passwords", "mobile", me.get("mobile")));
        }
        return result(200, "注销成功", null);
    }

    // ---------------------------------------------------------------- invite

    private Object myInvite(Request r) {
        Map<String, Object> me = member(s, r);
        if (me == null) {
            return result(501, "登录已过期", null);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("member_id", me.get("member_id"));
        out.put("invitep_code", me.containsKey("invitep_code") ? me.get("invitep_code") : 0);
        out.put("invitec_code", me.containsKey("invitec_code") ? me.get("invitec_code") : 0);
        out.put("invite_num", s.store.find("members", "invitep_code", me.get("member_id")).size());
        return result(200, "", out);
    }

    /** The units whose name contains unit_name (all when it is empty). */
    private Object units(Request r) throws Exception {
        CoreEndpoints.open(r);
        String name = r.param("unit_name", "");
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement unit : data.getAsJsonArray("units")) {
            if (unit.getAsJsonObject().get("unit_name").getAsString().contains(name)) {
                out.add(unit);
            }
        }
        return result(200, "", list(out));
    }

    /** The campaign popups of the unit the request names (unit_id), their addresses on this server. */
    private Object popups(Request r) throws Exception {
        CoreEndpoints.open(r);
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement popup : data.getAsJsonArray("popups")) {
            if (popup.getAsJsonObject().get("unit_id").getAsString().equals(r.param("unit_id", ""))) {
                out.add(VideoEndpoints.absolute(r, popup));
            }
        }
        return result(200, "", list(out));
    }

    /** Sets the inviter (another member's id) and the unit code, each once. */
    private Object addInvite(Request r) throws Exception {
        CoreEndpoints.open(r);
        Map<String, Object> me = member(s, r);
        if (me == null) {
            return result(501, "登录已过期", null);
        }
        String person = r.param("invitep_code");
        String unit = r.param("invitec_code");
        if (person != null) {
            if (me.containsKey("invitep_code")) {
                return result(400, "已填写过邀请码", null);
            }
            if (person.equals(String.valueOf(me.get("member_id"))) || s.store.find("members", "member_id", person).isEmpty()) {
                return result(400, "邀请码不存在", null);
            }
        }
        if (unit != null) {
            boolean known = false;
            for (JsonElement u : data.getAsJsonArray("units")) {
                known |= u.getAsJsonObject().get("invitec_code").getAsString().equals(unit);
            }
            if (!known || me.containsKey("invitec_code")) {
                return result(400, "单位邀请码无效", null);
            }
        }
        if (person != null) {
            me.put("invitep_code", Integer.parseInt(person));
        }
        if (unit != null) {
            me.put("invitec_code", Integer.parseInt(unit));
        }
        return result(200, "提交成功", null);
    }

    // ---------------------------------------------------------------- about, messages, feedback

    /** The latest version of client_type when it is newer than version, else no data. */
    private Object checkUpdate(Request r) {
        JsonObject latest = data.getAsJsonObject("versions").getAsJsonObject(r.param("client_type", ""));
        if (latest == null || compareVersions(latest.get("version").getAsString(), r.param("version", "0")) <= 0) {
            return result(200, "已是最新版本", null);
        }
        JsonObject out = latest.deepCopy();
        if (out.get("update_url").getAsString().startsWith("/")) {
            out.addProperty("update_url", s.url() + out.get("update_url").getAsString());
        }
        return result(200, "发现新版本", out);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The messages pushed to members, newest first, paged; 501 when the token is not a member's. */
    private Object messages(Request r) {
        if (member(s, r) == null) {
            return result(501, "登录已过期", null);
        }
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement m : data.getAsJsonArray("messages")) {
            all.add(m);
        }
        int size = Math.max(1, r.intParam("page_size", 20));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total_page", (all.size() + size - 1) / size);
        out.put("list", Store.page(all, r.intParam("page", 1), size));
        return result(200, "", out);
    }

    /** An article as a web page (the config's PrivacyAgreementLinkAndroid, a message's link). */
    private Object page(JsonObject article) {
        return page(article.get("title").getAsString(), article.get("content").getAsString());
    }

    /** A plain web page of a title and its text (also the news part's advert page). */
    static Object page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + text + "</body></html>";
        return new AppServer.Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private Object opinion(Request r) throws Exception {
        CoreEndpoints.open(r);
        if (r.param("content", "").trim().isEmpty()) {
            return result(400, "请输入反馈内容", null);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        Map<String, Object> me = member(s, r);
        row.put("member_id", me == null ? null : me.get("member_id"));
        row.put("content", r.param("content"));
        s.store.insert("opinions", row);
        return result(200, "提交成功", null);
    }

    // ---------------------------------------------------------------- discount coupons

    /** Goods of category fragment_id (all for 0), in order_type order (1 as listed, 2 / 3 by price after coupon up / down), paged. */
    private Object goods(Request r) {
        int category = r.intParam("fragment_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("goods")) {
            if (category == 0 || g.getAsJsonObject().get("category").getAsInt() == category) {
                rows.add(g.getAsJsonObject());
            }
        }
        int order = r.intParam("order_type", 1);
        if (order == 2 || order == 3) {
            rows.sort((a, b) -> Float.compare(price(a), price(b)) * (order == 2 ? 1 : -1));
        }
        int size = Math.max(1, r.intParam("page_size", 10));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total_page", (rows.size() + size - 1) / size);
        out.put("list", Store.page(rows, r.intParam("page", 1), size));
        return result(200, "", out);
    }

    private static float price(JsonObject goods) {
        return Float.parseFloat(goods.get("normalPrice").getAsString()) - Float.parseFloat(goods.get("couponPrice").getAsString());
    }

    private Object searchGoods(Request r) {
        String keyword = r.param("keyword", "");
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("goods")) {
            if (!keyword.isEmpty() && g.getAsJsonObject().get("goodsName").getAsString().contains(keyword)) {
                out.add(g);
            }
        }
        return result(200, "", list(out));
    }

    /** Names of goods containing keyword, as search suggestions (at most 10). */
    private Object searchIndex(Request r) {
        String keyword = r.param("keyword", "");
        List<String> out = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("goods")) {
            String name = g.getAsJsonObject().get("goodsName").getAsString();
            if (!keyword.isEmpty() && name.contains(keyword) && out.size() < 10) {
                out.add(name);
            }
        }
        return result(200, "", list(out));
    }

    // ---------------------------------------------------------------- helpers

    /** The member whose token the request carries, or null. */
    static Map<String, Object> member(AppServer s, Request r) {
        String token = r.header("token");
        List<Map<String, Object>> found = token == null || token.isEmpty() ? new ArrayList<Map<String, Object>>() : s.store.find("members", "token", token);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether code is the last SMS code the server issued to mobile. */
    static boolean codeMatches(AppServer s, String mobile, String code) {
        List<Map<String, Object>> codes = s.store.find("sms_codes", "mobile", mobile);
        return !codes.isEmpty() && codes.get(codes.size() - 1).get("code").equals(code);
    }

    /** Whether verify is the last image captcha the server drew for round_verify. */
    static boolean captchaMatches(AppServer s, Request r) {
        List<Map<String, Object>> captchas = s.store.find("captchas", "round_verify", r.param("round_verify", ""));
        return !captchas.isEmpty() && captchas.get(captchas.size() - 1).get("verify").equals(r.param("verify", ""));
    }

    private Map<String, Object> boundMember(String type, String uid) {
        for (Map<String, Object> bind : s.store.find("third_binds", "uid", uid)) {
            if (String.valueOf(bind.get("type")).equals(type)) {
                List<Map<String, Object>> found = s.store.find("members", "member_id", bind.get("member_id"));
                return found.isEmpty() ? null : found.get(0);
            }
        }
        return null;
    }

    /**
     * A member of mobile with the defaults of data "new_member" (source app, point settings, no edits
     * yet); KitEndpoints' login makes its new members here too.
     */
    static Map<String, Object> newMember(AppServer s, String mobile, String siteCode) {
        Map<String, Object> member = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : Store.data("usercenter_content.json").getAsJsonObject().getAsJsonObject("new_member").entrySet()) {
            member.put(e.getKey(), e.getValue());
        }
        int id = s.store.nextId();
        member.put("member_id", id);
        member.put("member_code", "M" + id);
        member.put("mobile", mobile);
        member.put("member_name", mobile);
        member.put("member_nickname", mobile.length() > 7 ? "用户" + mobile.substring(7) : "");
        member.put("head_pic", "");
        member.put("site_code", siteCode);
        return s.store.insert("members", member);
    }

    /** Whether password is the one mobile registered (or last changed to). */
    static boolean passwordMatches(AppServer s, String mobile, String password) {
        List<Map<String, Object>> rows = s.store.find("passwords", "mobile", mobile);
        return !rows.isEmpty() && rows.get(0).get("password").equals(password);
    }

    private void setPassword(String mobile, String password) {
        List<Map<String, Object>> rows = s.store.find("passwords", "mobile", mobile);
        if (rows.isEmpty()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("mobile", mobile);
            row.put("password", password);
            s.store.insert("passwords", row);
        } else {
            rows.get(0).put("password", password);
        }
    }

    /** {member_info, token}: a fresh token for the member. */
    private Object signedIn(Map<String, Object> me, String msg) {
        me.put("token", UUID.randomUUID().toString().replace("-", ""));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("member_info", me);
        out.put("token", me.get("token"));
        return result(200, msg, out);
    }

    private static Map<String, Object> wrap(Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        return out;
    }

    private static Map<String, Object> list(Object list) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        return out;
    }
}
