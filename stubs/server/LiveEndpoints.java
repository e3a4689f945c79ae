/*
 * Part of the stand-in for the app's backend (see AppServer): the live side of the video module
 * (live_xm), on both services the app knows: the first one (videoa01/...) and the SaaS one
 * (live/api/..., the "V2" of the app config). Lives, their plates, categories and first image-text
 * entries come from data/video_live.json, the H5 live page from data/video_live_h5.html. The server
 * keeps what the app sends: created lives (their covers), live state changes, image-text entries
 * (posted, changed, deleted), comments, likes, stars, reservations with the SMS codes it issues;
 * a member's lives carry their push address on the server's RTMP ingest.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class LiveEndpoints {

    private final AppServer s;
    private final JsonObject data = Store.data("video_live.json").getAsJsonObject();

    private LiveEndpoints(AppServer s) {
        this.s = s;
        for (JsonElement live : data.getAsJsonArray("lives")) s.store.insert("lives", map(live));
        for (JsonElement it : data.getAsJsonArray("image_texts")) s.store.insert("live_imgtxt", map(it));
    }

    static void register(AppServer s) {
        LiveEndpoints l = new LiveEndpoints(s);
        s.route("live/h5/*", l::h5Page);
        for (String v : new String[]{"videoa01/api/", "live/api/UserLive/"}) {
            s.route(v + "getlivepermit", l::permit);
            s.route(v + (v.startsWith("live") ? "myList" : "selflive"), l::myLives);
            s.route(v + "liveonoff", l::onOff);
            s.route(v + (v.startsWith("live") ? "addLive" : "createQiniuLive"), l::create);
            s.route(v + "sendImageText", l::sendImageText);
        }
        s.route("videoa01/api/livecategory", l::types);
        s.route("live/api/index/livecategory", l::types);
        s.route("videoa01/api/livenews", l::lists);
        s.route("live/api/index/lists", l::lists);
        s.route("live/api/index/plateIndex", l::plateIndex);
        s.route("live/api/index/plateLive", l::plateLive);
        s.route("videoa01/Api/livenewsdetail", l::detail);
        s.route("videoa01/api/getLiveImageTextList", l::picLives);
        s.route("videoa01/Api/getLiveFeatureList", l::features);
        s.route("videoa01/Api/getAllLiveComments", l::comments);
        s.route("videoa01/Api/addLiveComment", l::addComment);
        s.route("videoa01/Newslike/newsLike", r -> l.mark(r, "live_likes", "点赞成功"));
        s.route("videoa01/Newsstar/newsStar", r -> l.mark(r, "live_stars", "收藏成功"));
        s.route("videoa01/Api/quitLiveNews", r -> l.mark(r, "live_quits", ""));
        s.route("videoa01/api/imageTextList", r -> l.imageTexts(r, r.intParam("it_id", 0)));
        s.route("live/api/userLive/imgtxt", r -> l.imageTexts(r, r.intParam("live_id", 0)));
        s.route("videoa01/api/updateImageText", l::updateImageText);
        s.route("live/api/userLive/updateimgtxt", l::updateImageText);
        s.route("videoa01/api/delImageText", l::deleteImageText);
        s.route("live/api/userLive/deleteimgtxt", l::deleteImageText);
        s.route("videoa01/Subscribe/subscribeCode", l::subscribeCode);
        s.route("live/api/subscribe/subscribeCode", l::subscribeCode);
        s.route("videoa01/Subscribe/subscribeLive", l::subscribe);
        s.route("live/api/subscribe/subscribeLive", l::subscribe);
        s.route("saas/api/getConfig", l::uploadConfig);
    }

    // ---------------------------------------------------------------- lives

    /** A live as the app reads it, on either service: addresses on this server, its state both ways. */
    private JsonObject live(Request r, Map<String, Object> row) {
        JsonObject o = VideoEndpoints.absolute(r, AppServer.GSON.toJsonTree(row)).getAsJsonObject();
        int state = num(row, "live_status");
        o.addProperty("name", String.valueOf(row.get("title")));
        o.addProperty("subtitle", String.valueOf(row.get("summary")));
        o.addProperty("status", state + 1);
        JsonArray covers = o.getAsJsonArray("attchments");
        if (covers != null && covers.size() > 0) o.addProperty("live_cover", covers.get(0).getAsJsonObject().get("url").getAsString());
        int member = r.intParam("login_member_id", r.intParam("user_id", 0));
        o.addProperty("like_id", id(likes("live_likes", row, member)));
        o.addProperty("star_id", id(likes("live_stars", row, member)));
        return o;
    }

    private List<Map<String, Object>> likes(String table, Map<String, Object> live, int member) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : s.store.find(table, "news_id", live.get("id"))) {
            if (member != 0 && num(l, "member_id") == member) out.add(l);
        }
        return out;
    }

    private Object permit(Request r) {
        JsonObject out = new JsonObject();
        boolean ret = false;
        for (JsonElement m : data.getAsJsonArray("permit")) ret |= m.getAsInt() == r.intParam("user_id", 0);
        out.addProperty("ret", ret);
        return out;
    }

    /** The member's own lives, page by page (10), with their push address. */
    private Object myLives(Request r) throws Exception {
        List<Map<String, Object>> mine = s.store.find("lives", "user_id", r.intParam("user_id", -1));
        JsonArray list = new JsonArray();
        String ingest = HuaweiEndpoints.rtmp(s).url();
        for (Map<String, Object> row : Store.page(mine, r.intParam("page", 1), 10)) {
            JsonObject o = live(r, row);
            o.addProperty("status", num(row, "live_status") == 2 ? 2 : num(row, "on_status"));
            o.addProperty("push_url", ingest + "/live/" + row.get("id"));
            JsonObject cover = new JsonObject();
            cover.addProperty("url", o.has("live_cover") ? o.get("live_cover").getAsString() : "");
            o.add("attachment", cover);
            list.add(o);
        }
        JsonObject page = new JsonObject();
        page.add("data", list);
        page.addProperty("total", mine.size());
        return VideoEndpoints.result(200, "", page);
    }

    /** The push screen's state of a live: 1 live, 2 finished, 3 interrupted. */
    private Object onOff(Request r) {
        List<Map<String, Object>> found = s.store.find("lives", "id", r.intParam("live_id", 0));
        if (found.isEmpty() || num(found.get(0), "user_id") != r.intParam("user_id", -1)) return VideoEndpoints.result(403, "不能操作该直播", null);
        int status = r.intParam("status", 0);
        found.get(0).put("on_status", status);
        if (status == 1) found.get(0).put("live_status", 1);
        if (status == 2) found.get(0).put("live_status", 2);
        return VideoEndpoints.result(200, "", null);
    }

    /** A new live of the member (multipart: its fields and the cover). */
    private Object create(Request r) {
        if (r.param("title", "").isEmpty() || r.intParam("user_id", 0) == 0) return VideoEndpoints.result(400, "参数错误", null);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("plate_id", 31);
        row.put("platelive_id", 311);
        for (String k : new String[]{"title", "start_time", "end_time", "channel_id", "address", "lat", "lng"}) row.put(k, r.param(k, ""));
        row.put("user_id", r.intParam("user_id", 0));
        row.put("category_id", r.intParam("category_id", 0));
        row.put("summary", "");
        row.put("live_status", 0);
        row.put("show_type", 1);
        List<Map<String, Object>> covers = new ArrayList<>();
        Request.Part cover = r.parts.get("cover");
        if (cover != null) {
            String path = "/uploads/live_cover_" + s.store.nextId() + ".jpg";
            s.store.insert("live_covers", VideoEndpoints.row("path", path, "size", cover.bytes.length));
            covers.add(VideoEndpoints.row("url", path));
        }
        row.put("attchments", covers);
        Map<String, Object> live = s.store.insert("lives", row);
        Map<String, Object> out = VideoEndpoints.result(200, "创建成功", null);
        out.put("id", live.get("id"));
        return out;
    }

    private Object types(Request r) {
        JsonObject out = new JsonObject();
        out.add("data", data.getAsJsonArray("types"));
        return out;
    }

    /** The lives of the site, 10 a page; total is their number. */
    private Object lists(Request r) {
        List<Map<String, Object>> all = new ArrayList<>(s.store.table("lives"));
        if (r.intParam("plate_id", 0) != 0) all = s.store.find("lives", "plate_id", r.intParam("plate_id", 0));
        JsonArray list = new JsonArray();
        for (Map<String, Object> row : Store.page(all, r.intParam("page", 1), 10)) list.add(live(r, row));
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.add("data", list);
        out.addProperty("total", all.size());
        return out;
    }

    /** A live plate's blocks with their first lives (a bare list). */
    private Object plateIndex(Request r) {
        JsonArray out = new JsonArray();
        JsonElement templates = data.getAsJsonObject("plates").get(String.valueOf(r.intParam("plate_id", 0)));
        if (templates == null) return out;
        for (JsonElement t : templates.getAsJsonArray()) {
            JsonObject template = t.getAsJsonObject();
            int limit = Integer.parseInt(template.getAsJsonObject("templateConf").get("limit").getAsString());
            JsonArray details = new JsonArray();
            for (Map<String, Object> row : Store.page(s.store.find("lives", "platelive_id", template.get("id").getAsInt()), 1, limit)) details.add(live(r, row));
            JsonObject block = new JsonObject();
            block.add("template", template);
            block.add("details", details);
            out.add(block);
        }
        return out;
    }

    /** A live block's lives, limit a page; total is the number of pages. */
    private Object plateLive(Request r) {
        List<Map<String, Object>> all = s.store.find("lives", "platelive_id", r.intParam("plate_id", 0));
        int limit = Math.max(1, r.intParam("limit", 10));
        JsonArray list = new JsonArray();
        for (Map<String, Object> row : Store.page(all, r.intParam("page", 1), limit)) list.add(live(r, row));
        JsonObject out = new JsonObject();
        out.add("data", list);
        out.addProperty("total", (all.size() + limit - 1) / limit);
        return out;
    }

    private Object detail(Request r) {
        List<Map<String, Object>> found = s.store.find("lives", "id", r.intParam("news_id", 0));
        return found.isEmpty() ? VideoEndpoints.result(404, "直播不存在", null) : live(r, found.get(0));
    }

    /** The live's image-text entries as the first service lists them (PicLive). */
    private Object picLives(Request r) {
        List<Map<String, Object>> all = s.store.find("live_imgtxt", "live_id", r.intParam("news_id", 0));
        JsonArray list = new JsonArray();
        for (Map<String, Object> it : Store.page(all, r.intParam("page", 1), Math.max(1, r.intParam("page_size", 20)))) {
            JsonObject p = new JsonObject();
            p.addProperty("time", String.valueOf(it.get("add_time")));
            p.addProperty("compere", String.valueOf(it.get("username")));
            p.addProperty("newsType", 1);
            for (JsonElement c : VideoEndpoints.absolute(r, AppServer.GSON.toJsonTree(it.get("content"))).getAsJsonArray()) {
                JsonObject content = c.getAsJsonObject();
                String first = content.getAsJsonArray("content").size() == 0 ? "" : content.getAsJsonArray("content").get(0).getAsString();
                int type = content.get("type").getAsInt();
                if (type == 1) {
                    p.addProperty("content", first);
                } else {
                    p.addProperty("newsType", type == 4 ? 3 : 2);
                    p.addProperty(type == 4 ? "url" : "img", first);
                }
            }
            list.add(p);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", all.size());
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.add("data", page);
        return out;
    }

    /** The other lives, recommended. */
    private Object features(Request r) {
        JsonArray list = new JsonArray();
        for (Map<String, Object> row : s.store.table("lives")) {
            if (num(row, "id") == r.intParam("news_id", 0)) continue;
            JsonObject f = new JsonObject();
            f.addProperty("title", String.valueOf(row.get("title")));
            f.addProperty("liveId", num(row, "id"));
            JsonArray pics = new JsonArray();
            JsonObject pic = new JsonObject();
            JsonObject live = live(r, row);
            pic.addProperty("picUrl", live.has("live_cover") ? live.get("live_cover").getAsString() : "");
            pics.add(pic);
            f.add("attchment", pics);
            list.add(f);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("total", list.size());
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.add("data", page);
        return out;
    }

    private Object comments(Request r) {
        List<Map<String, Object>> all = new ArrayList<>(s.store.find("live_news_comments", "news_id", r.intParam("news_id", 0)));
        java.util.Collections.reverse(all);
        Map<String, Object> out = VideoEndpoints.result(200, "", Store.page(all, r.intParam("page", 1), r.intParam("page_size", 20)));
        return out;
    }

    private Object addComment(Request r) {
        if (r.intParam("member_id", 0) == 0) return VideoEndpoints.result(401, "请先登录", null);
        if (r.param("content", "").trim().isEmpty()) return VideoEndpoints.result(400, "评论内容不能为空", null);
        s.store.insert("live_news_comments", VideoEndpoints.row("news_id", r.intParam("news_id", 0), "member_id", r.intParam("member_id", 0),
                "username", r.param("username", ""), "avatar", r.param("avatar", ""), "content", r.param("content"), "add_time", now()));
        return VideoEndpoints.result(200, "评论成功", null);
    }

    /** A like, star or leaving of a live by a member (news_id, member_id). */
    private Object mark(Request r, String table, String msg) {
        s.store.insert(table, new LinkedHashMap<String, Object>(r.params));
        return VideoEndpoints.result(200, msg, null);
    }

    // ---------------------------------------------------------------- image-text entries

    /** The entries of a live, newest first, 10 a page. */
    private Object imageTexts(Request r, int liveId) {
        List<Map<String, Object>> all = new ArrayList<>(s.store.find("live_imgtxt", "live_id", liveId));
        java.util.Collections.reverse(all);
        JsonArray infos = new JsonArray();
        for (Map<String, Object> it : Store.page(all, r.intParam("page", 1), 10)) {
            JsonObject o = VideoEndpoints.absolute(r, AppServer.GSON.toJsonTree(it)).getAsJsonObject();
            o.addProperty("user_name", String.valueOf(it.get("username")));
            o.addProperty("create_time", String.valueOf(it.get("add_time")));
            infos.add(o);
        }
        JsonObject resp = new JsonObject();
        resp.add("graphicInfos", infos);
        return VideoEndpoints.result(200, "", resp);
    }

    private Object sendImageText(Request r) {
        JsonObject body = new JsonParser().parse(r.bodyText()).getAsJsonObject();
        if (!body.has("liveId") || body.get("memberId").getAsInt() == 0) return VideoEndpoints.result(400, "参数错误", null);
        JsonArray content = new JsonArray();
        for (JsonElement c : body.getAsJsonArray("contentList")) {
            JsonObject bean = new JsonObject();
            bean.add("type", c.getAsJsonObject().get("type"));
            bean.add("content", c.getAsJsonObject().get("contentStr"));
            content.add(bean);
        }
        s.store.insert("live_imgtxt", VideoEndpoints.row("live_id", body.get("liveId").getAsInt(), "member_id", body.get("memberId").getAsInt(),
                "username", body.has("userName") ? body.get("userName").getAsString() : "", "content", value(content), "add_time", now()));
        return VideoEndpoints.result(200, "发送成功", null);
    }

    /** New contents of an entry: V2's {liveId, imgtxtId, content}, or the first service's {content, id}. */
    private Object updateImageText(Request r) {
        JsonObject body = new JsonParser().parse(r.bodyText()).getAsJsonObject();
        int id = body.has("imgtxtId") ? body.get("imgtxtId").getAsInt() : body.get("id").getAsInt();
        List<Map<String, Object>> found = s.store.find("live_imgtxt", "id", id);
        if (found.isEmpty()) return VideoEndpoints.result(404, "内容不存在", null);
        found.get(0).put("content", body.get("content").isJsonNull() ? new ArrayList<>() : value(body.get("content")));
        found.get(0).put("update_time", now());
        return VideoEndpoints.result(200, "修改成功", null);
    }

    private Object deleteImageText(Request r) {
        int id = r.intParam("imgtxtId", r.intParam("id", 0));
        List<Map<String, Object>> t = s.store.table("live_imgtxt");
        boolean removed;
        synchronized (t) {
            removed = t.removeIf(it -> num(it, "id") == id);
        }
        return removed ? VideoEndpoints.result(200, "删除成功", null) : VideoEndpoints.result(404, "内容不存在", null);
    }

    // ---------------------------------------------------------------- reservations

    /** Issues an SMS code for a phone and a live, kept and logged. */
    private Object subscribeCode(Request r) {
        String phone = r.param("phone", "");
        if (!phone.matches("1[3-9]\\d{9}")) return VideoEndpoints.result(400, "手机号格式不正确", null);
        String code = String.format("%06d", new Random().nextInt(1000000));
        s.store.insert("live_sms_codes", VideoEndpoints.row("phone", phone, "liveId", r.intParam("liveId", 0), "code", code));
        System.out.println("[server] live reservation code for " + phone + ": " + code);
        return VideoEndpoints.result(200, "验证码已发送", null);
    }

    /** Reserves a live for a phone with the last code issued to it. */
    private Object subscribe(Request r) {
        String phone = r.param("phone", "");
        List<Map<String, Object>> codes = s.store.find("live_sms_codes", "phone", phone);
        if (codes.isEmpty() || !String.valueOf(codes.get(codes.size() - 1).get("code")).equals(r.param("code"))) {
            return VideoEndpoints.result(400, "验证码错误", null);
        }
        s.store.insert("live_subscribes", VideoEndpoints.row("phone", phone, "liveId", r.intParam("liveId", 0)));
        return VideoEndpoints.result(200, "预约成功", null);
    }

    /** Where the live service uploads: the kit's OSS replacement on this server and its STS key server. */
    private Object uploadConfig(Request r) throws Exception {
        JsonObject kit = KitEndpoints.configJson(s.handler("fcinformation/AppConfig/getConf").handle(r));
        JsonObject upload = new JsonObject();
        upload.addProperty("app_authentication_api", VideoEndpoints.base(r) + "/fcpublic/aliyun/getAppToken");
        upload.addProperty("endpoint", KitEndpoints.OSS_HOST); // the app puts the scheme before it
        upload.add("bucket", kit.get("bucket"));
        JsonObject configJson = new JsonObject();
        configJson.add("uploadConfig", upload);
        JsonObject tenant = new JsonObject();
        tenant.add("configJson", configJson);
        JsonObject d = new JsonObject();
        d.add("tenantInfo", tenant);
        return VideoEndpoints.result(200, "", d);
    }

    /** The H5 page of a live: /live/h5/<id>.html. */
    private Object h5Page(Request r) throws Exception {
        String name = r.uri.getPath().substring(r.uri.getPath().lastIndexOf('/') + 1);
        List<Map<String, Object>> found = s.store.find("lives", "id", name.replace(".html", ""));
        if (found.isEmpty()) return AppServer.Reply.status(404, "no live " + name);
        String page = new String(Files.readAllBytes(Store.DATA.resolve("video_live_h5.html")), StandardCharsets.UTF_8)
                .replace("LIVE_TITLE", String.valueOf(found.get(0).get("title"))).replace("LIVE_INTRO", String.valueOf(found.get(0).get("summary")))
                .replace("LIVE_ID", String.valueOf(found.get(0).get("id")));
        return new AppServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    /** A data file's object as a row: whole numbers as ints (rows are found by their text). */
    private static Map<String, Object> map(JsonElement e) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) row.put(x.getKey(), value(x.getValue()));
        return row;
    }

    private static Object value(JsonElement e) {
        if (e.isJsonObject()) return map(e);
        if (e.isJsonArray()) {
            List<Object> out = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) out.add(value(x));
            return out;
        }
        if (e.isJsonNull()) return null;
        if (e.getAsJsonPrimitive().isNumber()) return e.getAsInt();
        return e.getAsJsonPrimitive().isBoolean() ? (Object) e.getAsBoolean() : e.getAsString();
    }

    private static int id(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? 0 : num(rows.get(0), "id");
    }

    private static int num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return (int) Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
