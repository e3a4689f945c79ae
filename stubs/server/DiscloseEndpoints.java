/*
 * Part of the stand-in for the app's backend (see AppServer): the disclose (citizen report) API,
 * bursta01/api/... and the points call member/Memberpoint/editPoint. Columns, categories, settings
 * and the first reports come from data/disclose_content.json; what users post (reports, comments,
 * votes, collections, points, attachments) is kept in the Store and shapes every later answer. A
 * report is approved when it arrives (no moderator here), which its author sees as a dynamic.
 * Answers are {code, message, data} with code "200" on success.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscloseEndpoints {

    private final AppServer s;
    private final JsonObject content = Store.data("disclose_content.json").getAsJsonObject();
    private final List<Map<String, Object>> bursts;
    private final List<Map<String, Object>> votes;
    private final List<Map<String, Object>> collections;

    private DiscloseEndpoints(AppServer s) {
        this.s = s;
        bursts = s.store.table("disclose_bursts");
        votes = s.store.table("disclose_votes");
        collections = s.store.table("disclose_collections");
        List<Map<String, Object>> seed = AppServer.GSON.fromJson(content.get("bursts"), new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        for (Map<String, Object> b : seed) {
            s.store.insert("disclose_bursts", b);
        }
        List<Map<String, Object>> seedComments = AppServer.GSON.fromJson(content.get("comments"), new TypeToken<List<Map<String, Object>>>() {
        }.getType());
        for (Map<String, Object> c : seedComments) {
            s.store.insert("disclose_comments", c);
        }
    }

    static void register(AppServer s) {
        DiscloseEndpoints d = new DiscloseEndpoints(s);
        s.route("bursta01/api/specialColumns", r -> ok(r, d.content.get("columns")));
        s.route("bursta01/api/getCategory", r -> ok(r, d.content.get("categories")));
        s.route("bursta01/api/getConfig", r -> ok(r, d.content.get("config")));
        s.route("bursta01/api/burstList", r -> d.page(r, d.listed(r, b -> column(b, r) && approved(b))));
        s.route("bursta01/api/hotPanel", r -> d.hot(r));
        s.route("bursta01/api/MyBurstList", r -> d.page(r, d.listed(r, b -> uid(r).equals(str(b.get("uid"))))));
        s.route("bursta01/api/search", r -> d.page(r, d.listed(r, b -> approved(b) && str(b.get("burst_content")).contains(r.param("search_words", "\u0000")))));
        s.route("bursta01/api/burstDetail", r -> d.detail(r, true));
        s.route("bursta01/api/getEditBurstInfo", r -> d.detail(r, false));
        s.route("bursta01/api/getComment", r -> d.comments(r));
        s.route("bursta01/api/addComment", r -> d.addComment(r));
        s.route("bursta01/api/addFabulous", r -> d.vote(r));
        s.route("bursta01/api/addFabulousComment", r -> d.likeComment(r));
        s.route("bursta01/api/addCollection", r -> d.collect(r, true));
        s.route("bursta01/api/delCollection", r -> d.collect(r, false));
        s.route("bursta01/api/uploadAtt", r -> d.uploadAtt(r));
        s.route("bursta01/api/addBurst", r -> d.saveBurst(r, null));
        s.route("bursta01/api/editBurst", r -> d.saveBurst(r, r.param("news_id")));
        s.route("bursta01/api/delBurst", r -> d.delete(r));
        s.route("bursta01/api/getDynamicList", r -> d.page(r, d.dynamicsOf(r)));
        s.route("bursta01/api/getOneDynamic", r -> {
            List<Object> list = d.dynamicsOf(r);
            return ok(r, list.isEmpty() ? null : list.get(0));
        });
        s.route("member/Memberpoint/editPoint", r -> d.editPoint(r));
        // AMap's place search (restapi.amap.com, reached through HttpsFront), in its own answer shape
        s.route("v3/place/text", r -> d.places(r));
        // and its reverse geocode (the map picker's street): the address of the place nearest to the location
        s.route("v3/geocode/regeo", r -> d.regeo(r));
        s.route("bursta01/files/*", r -> d.file(r));
        s.route("bursta01/files/disclose_photo.png", r -> new AppServer.Reply(200, "image/png", Files.readAllBytes(Store.DATA.resolve("disclose_photo.png"))));
    }

    // ---- answers

    static Map<String, Object> answer(String code, String message, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        out.put("data", data);
        return out;
    }

    static Object ok(Request r, Object data) throws Exception {
        CoreEndpoints.open(r);
        return answer("200", "成功", data);
    }

    /** The request's user (form "uid", or the header the points call sends); "0" when logged out. */
    static String uid(Request r) {
        String uid = r.param("uid");
        if (uid == null) uid = r.header("uid");
        return uid == null || uid.isEmpty() ? "0" : uid;
    }

    static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        String v = str(o);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean approved(Map<String, Object> b) {
        return num(b.get("status")) == 1;
    }

    static boolean column(Map<String, Object> b, Request r) {
        String column = r.param("special_column_id");
        return column == null || column.isEmpty() || column.equals(str(b.get("special_column_id")));
    }

    /** A page of a list, newest first: {total, per_page, current_page, last_page, data}. */
    Object page(Request r, List<Object> all) throws Exception {
        CoreEndpoints.open(r);
        int page = r.intParam("page", 1);
        int size = Math.max(1, r.intParam("listRow", 20));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total", all.size());
        out.put("per_page", size);
        out.put("current_page", page);
        out.put("last_page", Math.max(1, (all.size() + size - 1) / size));
        out.put("data", Store.page(all, page, size));
        return answer("200", "成功", out);
    }

    interface Filter {
        boolean test(Map<String, Object> burst);
    }

    /** The reports (not deleted) a filter keeps, newest first, as the requesting user sees them. */
    List<Object> listed(Request r, Filter filter) {
        List<Map<String, Object>> kept = new ArrayList<>();
        synchronized (bursts) {
            for (Map<String, Object> b : bursts) {
                if (!Boolean.TRUE.equals(b.get("deleted")) && filter.test(b)) kept.add(b);
            }
        }
        kept.sort((a, b) -> str(b.get("created_at")).compareTo(str(a.get("created_at"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : kept) out.add(view(b, uid(r)));
        return out;
    }

    /** The column's reports with the most votes and views first. */
    private Object hot(Request r) throws Exception {
        List<Object> shown = listed(r, b -> column(b, r) && approved(b));
        shown.sort((a, b) -> num(((Map<?, ?>) b).get("agree")) + num(((Map<?, ?>) b).get("view_count"))
                - num(((Map<?, ?>) a).get("agree")) - num(((Map<?, ?>) a).get("view_count")));
        return page(withoutPaging(r), shown);
    }

    /** hotPanel is not paged: it always answers its first page. */
    private static Request withoutPaging(Request r) {
        r.params.remove("page");
        return r;
    }

    private Map<String, Object> burst(String newsId) {
        for (Map<String, Object> b : s.store.find("disclose_bursts", "news_id", newsId)) {
            if (!Boolean.TRUE.equals(b.get("deleted"))) return b;
        }
        return null;
    }

    /** A report as a viewer sees it: vote and comment counts, the viewer's vote and collection. */
    Map<String, Object> view(Map<String, Object> b, String viewer) {
        Map<String, Object> out = new LinkedHashMap<>(b);
        out.remove("deleted");
        String id = str(b.get("news_id"));
        int agree = num(b.get("agree")), oppose = num(b.get("oppose"));
        Integer mine = null;
        for (Map<String, Object> v : s.store.find("disclose_votes", "news_id", id)) {
            if (num(v.get("type")) == 1) agree++;
            else oppose++;
            if (viewer.equals(str(v.get("uid")))) mine = num(v.get("type"));
        }
        out.put("agree", agree);
        out.put("oppose", oppose);
        out.put("FabulousStatus", mine == null ? 0 : 1);
        out.put("FabulousStatusType", mine == null ? 0 : mine);
        out.put("CollectionStatus", collected(id, viewer) == null ? 0 : 1);
        int count = 0;
        for (Map<String, Object> c : s.store.find("disclose_comments", "news_id", id)) {
            if (str(c.get("parent_id")).isEmpty()) count++;
        }
        out.put("commentCount", count);
        out.put("share_url", s.url() + "/bursta01/share/" + id);
        out.put("photo", url(b.get("photo")));
        out.put("cover_map", url(b.get("cover_map")));
        List<Object> atts = new ArrayList<>();
        if (b.get("attchment") instanceof List) {
            for (Object a : (List<?>) b.get("attchment")) {
                Map<String, Object> att = new LinkedHashMap<>((Map<String, Object>) a);
                att.put("url", url(att.get("url")));
                att.put("thumb", url(att.get("thumb")));
                atts.add(att);
            }
        }
        out.put("attchment", atts);
        for (JsonElement c : content.getAsJsonArray("columns")) {
            if (str(b.get("special_column_id")).equals(c.getAsJsonObject().get("id").getAsString())) {
                out.put("special_column_title", c.getAsJsonObject().get("title").getAsString());
            }
        }
        for (JsonElement c : content.getAsJsonArray("categories")) {
            if (str(b.get("category_id")).equals(c.getAsJsonObject().get("id").getAsString())) {
                out.put("categoryName", c.getAsJsonObject().get("name").getAsString());
            }
        }
        return out;
    }

    /** Paths of this server's files become its full URLs. */
    private String url(Object path) {
        String p = str(path);
        return p.startsWith("/") ? s.url() + p : p;
    }

    private Object detail(Request r, boolean viewed) throws Exception {
        CoreEndpoints.open(r);
        Map<String, Object> b = burst(r.param("news_id", ""));
        if (b == null) return answer("404", "报料不存在", null);
        if (viewed) {
            synchronized (bursts) {
                b.put("view_count", num(b.get("view_count")) + 1);
            }
        }
        return answer("200", "成功", view(b, uid(r)));
    }

    // ---- comments, votes, collections

    private Map<String, Object> comment(Map<String, Object> c, String viewer, boolean withReplies) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        String id = str(c.get("comment_id"));
        List<Map<String, Object>> likes = s.store.find("disclose_comment_likes", "comment_id", id);
        out.put("praise_num", likes.size());
        boolean liked = false;
        for (Map<String, Object> l : likes) liked |= viewer.equals(str(l.get("uid")));
        out.put("FabulousStatus", liked ? 1 : 0);
        List<Object> replies = new ArrayList<>();
        for (Map<String, Object> reply : s.store.find("disclose_comments", "parent_id", id)) {
            replies.add(comment(reply, viewer, false));
        }
        out.put("reply_count", replies.size());
        out.put("reply", withReplies ? replies : new ArrayList<>());
        return out;
    }

    private Object comments(Request r) throws Exception {
        String parent = r.param("parent_id", "");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : s.store.find("disclose_comments", "news_id", r.param("news_id", ""))) {
            if (parent.equals(str(c.get("parent_id")))) list.add(0, comment(c, uid(r), parent.isEmpty()));
        }
        if (!parent.isEmpty()) java.util.Collections.reverse(list);
        return page(r, list);
    }

    private Object needLogin(Request r) throws Exception {
        CoreEndpoints.open(r);
        return "0".equals(uid(r)) ? answer("401", "请先登录", null) : null;
    }

    private Object addComment(Request r) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        String text = r.param("content", "").trim();
        Map<String, Object> b = burst(r.param("news_id", ""));
        if (b == null) return answer("404", "报料不存在", null);
        if (text.isEmpty()) return answer("400", "评论内容不能为空", null);
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("comment_id", String.valueOf(s.store.nextId()));
        c.put("channel_id", r.param("channel_id", ""));
        c.put("news_id", str(b.get("news_id")));
        c.put("uid", uid(r));
        c.put("photo", r.param("photo", ""));
        c.put("nickname", r.param("nickname", ""));
        c.put("content", text);
        c.put("to_uid", r.param("to_uid", ""));
        c.put("to_nickname", r.param("to_nickname", ""));
        c.put("parent_id", r.param("parent_id", "").equals("0") ? "" : r.param("parent_id", ""));
        c.put("created_at", now());
        s.store.insert("disclose_comments", c);
        boolean reply = !str(c.get("parent_id")).isEmpty();
        String to = reply ? r.param("to_uid", "") : str(b.get("uid"));
        dynamic(to, b, reply ? 7 : 5, r, text);
        return answer("200", "评论成功", comment(c, uid(r), false));
    }

    private Object vote(Request r) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        Map<String, Object> b = burst(r.param("news_id", ""));
        if (b == null) return answer("404", "报料不存在", null);
        int type = r.intParam("type", 1) == 2 ? 2 : 1;
        synchronized (votes) {
            for (Map<String, Object> v : votes) {
                if (str(b.get("news_id")).equals(str(v.get("news_id"))) && uid(r).equals(str(v.get("uid")))) {
                    if (num(v.get("type")) == type) return answer("400", "你已参与过，不能再次投票", null);
                    v.put("type", type);
                    type = -type;
                }
            }
        }
        if (type > 0) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("news_id", str(b.get("news_id")));
            v.put("uid", uid(r));
            v.put("type", type);
            s.store.insert("disclose_votes", v);
        }
        dynamic(str(b.get("uid")), b, Math.abs(type) == 1 ? 3 : 4, r, "");
        return answer("200", Math.abs(type) == 1 ? "点赞成功" : "反对成功", null);
    }

    private Object likeComment(Request r) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        String id = r.param("comment_id", "");
        if (s.store.find("disclose_comments", "comment_id", id).isEmpty()) return answer("404", "评论不存在", null);
        for (Map<String, Object> l : s.store.find("disclose_comment_likes", "comment_id", id)) {
            if (uid(r).equals(str(l.get("uid")))) return answer("400", "已经点过赞了", null);
        }
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("comment_id", id);
        like.put("uid", uid(r));
        s.store.insert("disclose_comment_likes", like);
        return answer("200", "点赞成功", null);
    }

    private Map<String, Object> collected(String newsId, String uid) {
        for (Map<String, Object> c : s.store.find("disclose_collections", "news_id", newsId)) {
            if (uid.equals(str(c.get("uid")))) return c;
        }
        return null;
    }

    private Object collect(Request r, boolean add) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        String id = r.param("news_id", "");
        if (burst(id) == null) return answer("404", "报料不存在", null);
        Map<String, Object> row = collected(id, uid(r));
        if (add && row == null) {
            row = new LinkedHashMap<>();
            row.put("news_id", id);
            row.put("uid", uid(r));
            s.store.insert("disclose_collections", row);
        } else if (!add && row != null) {
            synchronized (collections) {
                collections.remove(row);
            }
        }
        return answer("200", add ? "收藏成功" : "取消成功", null);
    }

    // ---- reports, attachments, dynamics

    private Object uploadAtt(Request r) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        String url = r.param("url", "");
        Request.Part file = r.parts.get("file");
        if (file != null) {
            String name = s.store.nextId() + "_" + file.fileName.replaceAll("[^A-Za-z0-9._]", "");
            url = "/bursta01/files/" + name;
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("path", url);
            stored.put("bytes", file.bytes);
            s.store.insert("disclose_files", stored);
        }
        if (url.isEmpty()) return answer("400", "没有附件", null);
        Map<String, Object> att = new LinkedHashMap<>();
        att.put("att_id", String.valueOf(s.store.nextId()));
        att.put("type", r.intParam("type", 1));
        att.put("url", url);
        att.put("thumb", url);
        att.put("uid", uid(r));
        s.store.insert("disclose_attachments", att);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("att_id", att.get("att_id"));
        out.put("path", url(url));
        return answer("200", "上传成功", out);
    }

    /** A file uploaded with an attachment. */
    private Object file(Request r) {
        List<Map<String, Object>> found = s.store.find("disclose_files", "path", r.uri.getPath());
        return found.isEmpty() ? AppServer.Reply.status(404, "no file") : found.get(0).get("bytes");
    }

    private Object saveBurst(Request r, String newsId) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        String text = r.param("burst_content", "").trim();
        if (text.isEmpty()) return answer("400", "请输入报料内容", null);
        Map<String, Object> b;
        if (newsId == null) {
            b = new LinkedHashMap<>();
            b.put("news_id", String.valueOf(s.store.nextId()));
            b.put("uid", uid(r));
            b.put("created_at", now());
            b.put("view_count", 0);
        } else {
            b = burst(newsId);
            if (b == null) return answer("404", "报料不存在", null);
            if (!uid(r).equals(str(b.get("uid")))) return answer("403", "只能编辑自己的报料", null);
        }
        synchronized (bursts) {
            for (String k : new String[]{"channel_id", "photo", "nickname", "category_id", "address", "cover_map"}) {
                b.put(k, r.param(k, ""));
            }
            b.put("longitude", r.param("longitude"));
            b.put("latitude", r.param("latitude"));
            b.put("burst_content", text);
            b.put("type", r.intParam("type", 1));
            b.put("anonymous", r.intParam("anonymous", 0));
            if (newsId == null) b.put("special_column_id", r.param("special_column_id", ""));
            List<Object> atts = new ArrayList<>();
            for (String id : r.param("attId", "").split(",")) {
                for (Map<String, Object> a : s.store.find("disclose_attachments", "att_id", id)) {
                    Map<String, Object> att = new LinkedHashMap<>(a);
                    att.remove("uid");
                    atts.add(att);
                }
            }
            b.put("attchment", atts);
            b.put("status", 1);
            b.put("handel_status", 0);
            b.put("notice", "审核通过");
        }
        if (newsId == null) s.store.insert("disclose_bursts", b);
        dynamic(str(b.get("uid")), b, 1, r, "");
        return answer("200", newsId == null ? "发布成功" : "编辑成功", null);
    }

    private Object delete(Request r) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        Map<String, Object> b = burst(r.param("news_id", ""));
        if (b == null) return answer("404", "报料不存在", null);
        if (!uid(r).equals(str(b.get("uid")))) return answer("403", "只能删除自己的报料", null);
        synchronized (bursts) {
            b.put("deleted", true);
        }
        return answer("200", "删除成功", null);
    }

    /** Something happened to a user's report or comment: kept for that user's dynamics. */
    private void dynamic(String owner, Map<String, Object> b, int type, Request r, String text) {
        if (owner.isEmpty() || owner.equals("0") || (type != 1 && owner.equals(uid(r)))) return;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("dynamic_id", String.valueOf(s.store.nextId()));
        d.put("uid", owner);
        d.put("news_id", str(b.get("news_id")));
        d.put("type", type);
        d.put("status", 1);
        d.put("created_at", now());
        d.put("f_nickname", type == 1 ? "" : r.param("nickname", ""));
        d.put("f_photo", type == 1 ? "" : r.param("photo", ""));
        d.put("comment_content", text);
        s.store.insert("disclose_dynamics", d);
    }

    List<Object> dynamicsOf(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : s.store.find("disclose_dynamics", "uid", uid(r))) {
            Map<String, Object> b = burst(str(d.get("news_id")));
            if (b == null) continue;
            Map<String, Object> shown = new LinkedHashMap<>(d);
            Map<String, Object> report = view(b, uid(r));
            for (String k : new String[]{"nickname", "photo", "burst_content", "cover_map", "notice", "channel_id"}) {
                shown.put(k, report.get(k));
            }
            shown.put("is_new", 1);
            List<Object> replies = new ArrayList<>();
            for (Map<String, Object> c : s.store.find("disclose_comments", "news_id", str(d.get("news_id")))) {
                replies.add(comment(c, uid(r), false));
            }
            shown.put("comment", replies);
            out.add(0, shown);
        }
        return out;
    }

    // ---- places

    private Object places(Request r) {
        String key = r.param("keywords", "");
        JsonArray found = new JsonArray();
        for (JsonElement p : content.getAsJsonArray("pois")) {
            JsonObject poi = p.getAsJsonObject();
            if (!key.isEmpty() && (poi.get("name").getAsString().contains(key) || poi.get("address").getAsString().contains(key))) {
                found.add(poi);
            }
        }
        JsonObject out = amap("pois", found);
        out.addProperty("count", String.valueOf(found.size()));
        return out;
    }

    private Object regeo(Request r) {
        String[] at = r.param("location", "0,0").split(",");
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement p : content.getAsJsonArray("pois")) {
            String[] l = p.getAsJsonObject().get("location").getAsString().split(",");
            double d = Math.hypot(Double.parseDouble(l[0]) - Double.parseDouble(at[0]), Double.parseDouble(l[1]) - Double.parseDouble(at[1]));
            if (d < best) {
                best = d;
                nearest = p.getAsJsonObject();
            }
        }
        JsonObject regeocode = new JsonObject();
        regeocode.addProperty("formatted_address", nearest.get("pname").getAsString() + nearest.get("adname").getAsString() + nearest.get("address").getAsString());
        return amap("regeocode", regeocode);
    }

    /** An AMap web service answer: its status fields and the result under its name. */
    private static JsonObject amap(String name, JsonElement result) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        out.addProperty("info", "OK");
        out.addProperty("infocode", "10000");
        out.add(name, result);
        return out;
    }

    // ---- points

    private Object editPoint(Request r) throws Exception {
        Object refused = needLogin(r);
        if (refused != null) return refused;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid(r));
        row.put("from_component", r.param("from_component", ""));
        row.put("extend", r.param("extend", ""));
        row.put("remarks", r.param("remarks", ""));
        row.put("point", r.intParam("point", 0));
        s.store.insert("disclose_points", row);
        int total = 0;
        for (Map<String, Object> p : s.store.find("disclose_points", "uid", uid(r))) total += num(p.get("point"));
        JsonObject out = new JsonObject();
        out.addProperty("uid", uid(r));
        out.addProperty("total", total);
        return answer("200", "成功", out);
    }
}
