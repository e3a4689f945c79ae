/*
 * Part of the stand-in for the app's backend (see AppServer): the video and audio module's side
 * (com.pelbelio.news.mobile.live_xm). Plates, their blocks, videos, audios, albums and the app
 * config come from data/video_data.json (paths starting with "/" are answered as addresses on this
 * server); the server pages lists by the request and keeps what the app sends: likes, stars,
 * comments and their likes, play and share counts, points and the start statistics (follows of
 * matrix accounts, a member's matrix account, reports and footprints are the news side's,
 * NewsEndpoints).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoEndpoints {

    /** The video module's statistics key (live_xm.common.CountUtils). */
    static final String STATS_KEY = "AES_KEY_16_BYTES";

    private final AppServer s;
    private final JsonObject data = Store.data("video_data.json").getAsJsonObject();
    private final List<JsonObject> videos = new ArrayList<>();

    private VideoEndpoints(AppServer s) {
        this.s = s;
        for (JsonElement v : data.getAsJsonArray("videos")) videos.add(v.getAsJsonObject());
    }

    static void register(AppServer s) {
        VideoEndpoints v = new VideoEndpoints(s);
        AppServer.Handler before = s.handler("fcinformation/AppConfig/getConf");
        s.route("fcinformation/AppConfig/getConf", r -> v.appConfig(r, before));
        s.route("fcvideo/Plate/plateList", v::plateList);
        s.route("fcvideo/Api/getIndexList", v::indexList);
        s.route("fcvideo/Video/videoList", v::videoList);
        s.route("fcvideo/video/videoInfoFront", v::videoInfo);
        s.route("fcvideo/Video/incNum", v::incNum);
        s.route("fcvideo/Videolike/addLike", r -> v.like(r, true));
        s.route("fcvideo/Videolike/deleteLike", r -> v.like(r, false));
        s.route("fcvideo/Videostar/addStar", r -> v.star(r, true));
        s.route("fcvideo/Videostar/deleteStar", r -> v.star(r, false));
        s.route("fcvideo/Comment/commentList", r -> v.comments(r, 0));
        s.route("fcvideo/Comment/commentDetail", r -> v.comments(r, r.intParam("comment_id", -1)));
        s.route("fcvideo/Comment/addComment", r -> v.addComment(r, r.param("comment_content"), r.intParam("pid", 0)));
        s.route("fcvideo/Comment/addLike", r -> v.commentLike(r, true));
        s.route("fcvideo/Comment/deleteLike", r -> v.commentLike(r, false));
        s.route("fcvideo/Theme/themeInfoFront", v::themeInfo);
        s.route("fcvideo/Theme_video/listsFront", v::themeList);
        s.route("fcmatrix/client/getShortVideoItems", v::shortVideos);
        s.route("fcmatrix/client/getVideoComments", v::shortComments);
        s.route("fcmatrix/client/commentVideo", r -> v.addComment(r, r.param("content"), r.intParam("pid", 0)));
        s.route("fcmatrix/client/likeVideo", v::shortLike);
        s.route("fcmatrix/appvideo/scanShortVideo", r -> v.count(r.intParam("video_id", 0), "scan_num", 1));
        s.route("fcmatrix/appvideo/deleteComment", v::deleteComment);
        s.route("fcpublic/Memberpoint/addPoint", r -> v.keep(r, "points", "积分已添加"));
        AppServer.Handler stats = s.handler("system/Login/Loginn");
        s.route("system/Login/Loginn", r -> v.stats(r, stats));
    }

    // ---------------------------------------------------------------- config and lists

    /** The app config: the parts served before this one, with the video module's keys. */
    private Object appConfig(Request r, AppServer.Handler before) throws Exception {
        JsonObject json = before == null ? new JsonObject() : KitEndpoints.configJson(before.handle(r));
        for (Map.Entry<String, JsonElement> e : absolute(r, data.getAsJsonObject("config")).getAsJsonObject().entrySet()) {
            json.add(e.getKey(), e.getValue());
        }
        json.addProperty("saas_domain", base(r));
        JsonObject out = new JsonObject();
        out.addProperty("config_id", r.intParam("config_id", 1));
        out.add("config_json", json);
        return result(200, "", out);
    }

    private Object plateList(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("plates")) {
            JsonObject plate = p.getAsJsonObject().deepCopy();
            plate.remove("blocks");
            out.add(plate);
        }
        return result(200, "", out);
    }

    /** A plate's blocks, each with its first page (templateConf.limit items). */
    private Object indexList(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("plates")) {
            if (p.getAsJsonObject().get("plate_id").getAsInt() != r.intParam("plate_id", -1)) continue;
            for (JsonElement b : p.getAsJsonObject().getAsJsonArray("blocks")) {
                JsonObject block = b.getAsJsonObject().deepCopy();
                int limit = Integer.parseInt(block.getAsJsonObject("templateConf").get("limit").getAsString());
                block.add("videoItemList", items(r, Store.page(inPlate(block.get("plateId").getAsInt()), 1, limit)));
                out.add(block);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("videoPlateList", out);
        return reply;
    }

    private Object videoList(Request r) {
        List<JsonObject> all = inPlate(r.intParam("plate_id", -1));
        int size = Math.max(1, r.intParam("page_size", 10));
        JsonObject page = new JsonObject();
        page.add("list", items(r, Store.page(all, r.intParam("index", 1), size)));
        page.addProperty("totalPage", (all.size() + size - 1) / size);
        JsonObject reply = new JsonObject();
        reply.add("page", page);
        return reply;
    }

    private Object videoInfo(Request r) {
        JsonObject video = video(r.intParam("video_id", 0));
        JsonObject reply = new JsonObject();
        if (video != null) reply.add("videoItem", item(r, video));
        return reply;
    }

    private Object themeInfo(Request r) {
        JsonObject reply = new JsonObject();
        for (JsonElement t : data.getAsJsonArray("themes")) {
            JsonObject theme = t.getAsJsonObject();
            if (theme.get("theme_id").getAsInt() == r.intParam("theme_id", 0)) {
                JsonObject head = absolute(r, theme).getAsJsonObject();
                head.addProperty("share_url", base(r) + "/share/album/" + theme.get("theme_id").getAsInt());
                reply.add("headData", head);
            }
        }
        return reply;
    }

    /** The videos and audios of an album ("limt" a page). */
    private Object themeList(Request r) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : videos) {
            if (v.has("theme_id") && v.get("theme_id").getAsInt() == r.intParam("theme_id", 0) && v.get("type").getAsInt() != 3) all.add(v);
        }
        JsonObject baseRep = new JsonObject();
        baseRep.add("data", items(r, Store.page(all, r.intParam("page", 1), Math.max(1, r.intParam("limt", 10)))));
        baseRep.addProperty("total", all.size());
        JsonObject reply = new JsonObject();
        reply.add("baseRep", baseRep);
        return reply;
    }

    /** A matrix account's short videos ("id"; 0: all), "video_id" first on page 1. */
    private Object shortVideos(Request r) {
        int matrix = r.intParam("id", 0);
        int first = r.intParam("video_id", 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : videos) {
            int m = v.has("matrix_id") ? v.get("matrix_id").getAsInt() : 0;
            if (m > 0 && (matrix == 0 || m == matrix)) {
                if (v.get("video_id").getAsInt() == first) all.add(0, v);
                else all.add(v);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("videoItemList", items(r, Store.page(all, r.intParam("page", 1), Math.max(1, r.intParam("per_page", 10)))));
        return reply;
    }

    // ---------------------------------------------------------------- what the app sends

    /** words: scan_num or forward_num, one more. */
    private Object incNum(Request r) {
        String words = r.param("words", "");
        if (!words.equals("scan_num") && !words.equals("forward_num")) return result(400, "参数错误", null);
        return count(r.intParam("video_id", 0), words, 1);
    }

    private synchronized Object count(int videoId, String field, int by) {
        JsonObject v = video(videoId);
        if (v == null) return result(404, "视频不存在", null);
        v.addProperty(field, (v.has(field) ? v.get(field).getAsInt() : 0) + by);
        return result(200, "", null);
    }

    private Object like(Request r, boolean add) {
        int videoId = r.intParam("video_id", 0);
        int member = r.intParam("member_id", 0);
        if (video(videoId) == null) return result(404, "视频不存在", null);
        if (add) {
            List<Map<String, Object>> old = mine("video_likes", videoId, member);
            Map<String, Object> row = old.isEmpty() ? s.store.insert("video_likes", row("video_id", videoId, "member_id", member)) : old.get(0);
            if (old.isEmpty()) count(videoId, "thumbs_up_num", 1);
            JsonObject d = new JsonObject();
            d.addProperty("like_id", ((Number) row.get("id")).intValue());
            return result(200, "点赞成功", d);
        }
        List<Map<String, Object>> t = s.store.table("video_likes");
        boolean removed;
        synchronized (t) {
            removed = t.removeIf(l -> String.valueOf(l.get("id")).equals(r.param("like_id")) || (num(l, "video_id") == videoId && num(l, "member_id") == member && member != 0));
        }
        if (removed) count(videoId, "thumbs_up_num", -1);
        return result(200, "取消点赞", new JsonArray());
    }

    private Object shortLike(Request r) {
        int videoId = r.intParam("id", 0);
        int member = r.intParam("member_id", 0);
        if (member == 0) return result(401, "请先登录", null);
        if (!mine("video_likes", videoId, member).isEmpty()) return result(200, "已点赞", null);
        s.store.insert("video_likes", row("video_id", videoId, "member_id", member));
        count(videoId, "thumbs_up_num", 1);
        return result(200, "点赞成功", null);
    }

    private Object star(Request r, boolean add) {
        int videoId = r.intParam("video_id", 0);
        int member = r.intParam("member_id", 0);
        if (member == 0) return result(401, "请先登录", null);
        List<Map<String, Object>> old = mine("video_stars", videoId, member);
        if (add) {
            Map<String, Object> row = old.isEmpty() ? s.store.insert("video_stars", row("video_id", videoId, "member_id", member,
                    "src", r.param("src"), "paramStr", r.param("paramStr"))) : old.get(0);
            JsonObject d = new JsonObject();
            d.addProperty("starId", String.valueOf(row.get("id")));
            return result(200, "收藏成功", d);
        }
        List<Map<String, Object>> t = s.store.table("video_stars");
        synchronized (t) {
            t.removeAll(old);
        }
        return result(200, "取消收藏成功", null);
    }

    /** A comment (pid 0) or a reply, by a signed-in member. */
    private Object addComment(Request r, String content, int pid) {
        int videoId = r.intParam("video_id", r.intParam("id", 0));
        int member = r.intParam("member_id", 0);
        if (member == 0) return result(401, "请先登录", null);
        if (content == null || content.trim().isEmpty()) return result(400, "评论内容不能为空", null);
        if (video(videoId) == null) return result(404, "视频不存在", null);
        List<Map<String, Object>> members = s.store.find("members", "member_id", member);
        Map<String, Object> who = members.isEmpty() ? null : members.get(0);
        s.store.insert("video_comments", row("video_id", videoId, "member_id", member, "pid", pid,
                "member_nickname", who == null ? "用户" + member : who.get("member_nickname"),
                "head_pic", who == null ? "" : who.get("head_pic"), "comment_content", content,
                "comment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()), "like_count", 0));
        count(videoId, "comment_num", 1);
        return result(200, "评论成功", null);
    }

    private Object deleteComment(Request r) {
        int id = r.intParam("comment_id", 0);
        List<Map<String, Object>> t = s.store.table("video_comments");
        List<Map<String, Object>> gone = new ArrayList<>();
        synchronized (t) {
            for (Map<String, Object> c : t) {
                if (num(c, "id") == id || num(c, "pid") == id) gone.add(c);
            }
            t.removeAll(gone);
        }
        if (gone.isEmpty()) return result(404, "评论不存在", null);
        count(num(gone.get(0), "video_id"), "comment_num", -gone.size());
        return result(200, "删除成功", null);
    }

    private Object commentLike(Request r, boolean add) {
        int comment = r.intParam("comment_id", 0);
        int member = r.intParam("member_id", 0);
        if (member == 0) return result(401, "请先登录", null);
        List<Map<String, Object>> t = s.store.table("comment_likes");
        if (add) {
            Map<String, Object> like = s.store.insert("comment_likes", row("comment_id", comment, "member_id", member));
            JsonObject d = new JsonObject();
            d.addProperty("like_id", num(like, "id"));
            return result(200, "点赞成功", d);
        }
        synchronized (t) {
            t.removeIf(l -> num(l, "comment_id") == comment && num(l, "member_id") == member);
        }
        return result(200, "取消点赞", new JsonArray());
    }

    private Object comments(Request r, int pid) {
        JsonObject d = new JsonObject();
        d.add("list", commentPage(r, pid, r.intParam("index", 1), r.intParam("page_size", 10), r.intParam("login_member_id", 0)));
        return result(200, "", d);
    }

    private Object shortComments(Request r) {
        JsonObject reply = new JsonObject();
        reply.add("listBeanList", commentPage(r, r.intParam("pid", 0), r.intParam("page", 1), r.intParam("per_page", 10), r.intParam("member_id", 0)));
        return reply;
    }

    /** A page of a video's comments under pid (0: the comments themselves), newest first. */
    private JsonArray commentPage(Request r, int pid, int page, int size, int member) {
        int videoId = r.intParam("video_id", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        List<Map<String, Object>> t = s.store.table("video_comments");
        synchronized (t) {
            for (Map<String, Object> c : t) {
                if (num(c, "video_id") == videoId && num(c, "pid") == pid) all.add(0, c);
            }
        }
        JsonArray out = new JsonArray();
        for (Map<String, Object> c : Store.page(all, page, Math.max(1, size))) {
            JsonObject o = AppServer.GSON.toJsonTree(c).getAsJsonObject();
            o.addProperty("comment_id", num(c, "id"));
            o.addProperty("child_count", s.store.find("video_comments", "pid", c.get("id")).size());
            List<Map<String, Object>> likes = s.store.find("comment_likes", "comment_id", c.get("id"));
            o.addProperty("like_count", likes.size());
            int likeId = 0;
            for (Map<String, Object> l : likes) {
                if (num(l, "member_id") == member && member != 0) likeId = num(l, "id");
            }
            o.addProperty("like_id", likeId);
            out.add(o);
        }
        return out;
    }

    private Object keep(Request r, String table, String msg) {
        s.store.insert(table, new LinkedHashMap<String, Object>(r.params));
        return result(200, msg, null);
    }

    /** The start statistics of this module (its key opens them), kept decrypted; others go on. */
    private Object stats(Request r, AppServer.Handler before) throws Exception {
        String module = NewsEndpoints.decrypt(r.param("d", ""), STATS_KEY);
        if (!"视频".equals(module)) {
            return before == null ? result(400, "无法解密", null) : before.handle(r);
        }
        s.store.insert("video_stats", row("app_name", NewsEndpoints.decrypt(r.param("a", ""), STATS_KEY),
                "package", NewsEndpoints.decrypt(r.param("b", ""), STATS_KEY), "server", NewsEndpoints.decrypt(r.param("c", ""), STATS_KEY),
                "module", module, "day", NewsEndpoints.decrypt(r.param("e", ""), STATS_KEY)));
        return result(200, "", null);
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> inPlate(int plateId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos) {
            if (v.get("plate_id").getAsInt() == plateId) out.add(v);
        }
        return out;
    }

    private JsonObject video(int id) {
        for (JsonObject v : videos) {
            if (v.get("video_id").getAsInt() == id) return v;
        }
        return null;
    }

    private JsonArray items(Request r, List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject v : list) out.add(item(r, v));
        return out;
    }

    /** A video as the app reads it: addresses on this server, the asking member's like, star and follow. */
    private JsonObject item(Request r, JsonObject v) {
        JsonObject o = absolute(r, v).getAsJsonObject();
        int member = r.intParam("member_id", r.intParam("login_member_id", 0));
        int id = v.get("video_id").getAsInt();
        List<Map<String, Object>> likes = member == 0 ? new ArrayList<>() : mine("video_likes", id, member);
        List<Map<String, Object>> stars = member == 0 ? new ArrayList<>() : mine("video_stars", id, member);
        o.addProperty("like_id", likes.isEmpty() ? 0 : num(likes.get(0), "id"));
        o.addProperty("star_id", stars.isEmpty() ? 0 : num(stars.get(0), "id"));
        int matrix = v.has("matrix_id") ? v.get("matrix_id").getAsInt() : 0;
        // follows of matrix accounts: the news side serves and keeps them (NewsEndpoints)
        boolean follows = member != 0 && NewsEndpoints.follows(s, String.valueOf(matrix), member);
        o.addProperty("is_follow", follows ? 1 : 0);
        o.addProperty("share_url", base(r) + "/share/video/" + id);
        // the counts shown: the default (starting) count and the real one
        for (String count : new String[]{"thumbs_up_num", "scan_num", "forward_num"}) {
            o.addProperty(count + "_front", (v.has("default_" + count) ? v.get("default_" + count).getAsInt() : 0) + (v.has(count) ? v.get(count).getAsInt() : 0));
        }
        return o;
    }

    private List<Map<String, Object>> mine(String table, int videoId, int member) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : s.store.find(table, "video_id", videoId)) {
            if (num(row, "member_id") == member) out.add(row);
        }
        return out;
    }

    private static int num(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** This server's address, as the app reached it. */
    static String base(Request r) {
        String host = r.header("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }

    /** A copy with every "/path" string as an address on this server. */
    static JsonElement absolute(Request r, JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base(r) + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(absolute(r, x));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) out.add(x.getKey(), absolute(r, x.getValue()));
            return out;
        }
        return e;
    }

    static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        out.put("status", code);
        if (data != null) out.put("data", data);
        return out;
    }
}
