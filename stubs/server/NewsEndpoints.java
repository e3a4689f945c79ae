/*
 * Part of the stand-in for the app's backend (see AppServer): the news module's side (tm_qing_news).
 * Channels, their plates and news come from data/news_*.json; the server pages plate items by the
 * request, checks plate authorize codes, keeps footprints, follows, stars, live clicks and the
 * start statistics (decrypted with the module's AES key) that the app sends.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NewsEndpoints {

    /** The module's statistics key (tm_qing_news.config.ServerConfig.AES_PASSWORD). */
    static final String AES_KEY = "AES_KEY_16_CHARS";

    static void register(AppServer s) {
        JsonObject config = Store.data("news_config.json").getAsJsonObject();
        JsonArray channels = Store.data("news_channels.json").getAsJsonArray();
        JsonObject plates = Store.data("news_plates.json").getAsJsonObject();

        // the app's config document: the kit's part (if it serves one) with the news part
        AppServer.Handler kit = s.handler("fcinformation/AppConfig/getConf");
        s.route("fcinformation/AppConfig/getConf", r -> {
            JsonObject json = absolute(s, config).getAsJsonObject();
            if (kit != null) {
                for (Map.Entry<String, JsonElement> e : KitEndpoints.configJson(kit.handle(r)).entrySet()) {
                    if (!json.has(e.getKey())) json.add(e.getKey(), e.getValue());
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("config_id", r.intParam("config_id", 1));
            data.add("config_json", json);
            return ok(data);
        });
        s.route("fcinformation/Plate/v2plateList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : channels) {
                JsonObject channel = c.getAsJsonObject().deepCopy();
                channel.remove("authorize_code");
                out.add(channel);
            }
            return ok(out);
        });
        // the plates of a channel, each with the first page of its items (template_conf.limit)
        s.route("fcinformation/Api/getIndexList", r -> {
            String plateId = r.param("plate_id", "");
            int member = r.intParam("member_id", 0);
            JsonArray out = new JsonArray();
            JsonElement list = plates.get(plateId);
            if (list != null) {
                for (JsonElement p : list.getAsJsonArray()) {
                    JsonObject plate = absolute(s, p).getAsJsonObject();
                    JsonArray items = plate.getAsJsonArray("information_list");
                    int limit = limit(plate);
                    JsonArray first = new JsonArray();
                    for (int i = 0; i < items.size() && i < limit; i++) first.add(items.get(i));
                    plate.add("information_list", first);
                    if (plate.has("recommend_matrix_list")) {
                        for (JsonElement m : plate.getAsJsonArray("recommend_matrix_list")) {
                            JsonObject matrix = m.getAsJsonObject();
                            matrix.addProperty("follow", follows(s, matrix.get("matrix_id").getAsString(), member) ? 1 : 0);
                        }
                    }
                    out.add(plate);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.addProperty("message", "");
            reply.add("data", out);
            return reply;
        });
        // a page of one plate's items (plate_id), or of every item whose title has the key
        s.route("fcinformation/Information/informationListFront", r -> {
            String plateId = r.param("plate_id", "");
            String key = r.param("key", "");
            List<JsonElement> all = new ArrayList<>();
            for (Map.Entry<String, JsonElement> channel : plates.entrySet()) {
                for (JsonElement p : channel.getValue().getAsJsonArray()) {
                    JsonObject plate = p.getAsJsonObject();
                    if (!plateId.isEmpty() && !plateId.equals(plate.get("plate_id").getAsString())) continue;
                    for (JsonElement item : plate.getAsJsonArray("information_list")) {
                        String title = item.getAsJsonObject().has("information_title") ? item.getAsJsonObject().get("information_title").getAsString() : "";
                        if (key.isEmpty() || title.contains(key)) all.add(absolute(s, item));
                    }
                }
            }
            int size = Math.max(1, r.intParam("page_size", 10));
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.page(all, r.intParam("index", 1), size)) list.add(e);
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("totalPage", (all.size() + size - 1) / size);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("page", page);
            return reply;
        });
        // 201: the plate needs no code; 200: the right code; a wrong code is refused (HTTP 500)
        s.route("fcinformation/Api/checkAuthorizeCode", r -> {
            String plateId = r.param("plate_id", "");
            String code = null;
            for (Map.Entry<String, JsonElement> channel : plates.entrySet()) {
                for (JsonElement p : channel.getValue().getAsJsonArray()) {
                    JsonObject plate = p.getAsJsonObject();
                    if (plateId.equals(plate.get("plate_id").getAsString()) && plate.has("authorize_code")) {
                        code = plate.get("authorize_code").getAsString();
                    }
                }
            }
            for (JsonElement c : channels) {
                JsonObject channel = c.getAsJsonObject();
                if (plateId.equals(channel.get("plate_id").getAsString()) && channel.has("authorize_code")) {
                    code = channel.get("authorize_code").getAsString();
                }
            }
            if (code == null) return result(201, "无需授权");
            if (code.equals(r.param("authorize_code"))) return result(200, "授权成功");
            return new AppServer.Reply(500, "application/json; charset=utf-8",
                    AppServer.GSON.toJson(result(500, "授权码错误")).getBytes(StandardCharsets.UTF_8));
        });
        s.route("fcinformation/Information/informationInfoFront", r -> {
            JsonObject item = findItem(s, plates, r.param("information_id", ""));
            if (item == null) return result(404, "资讯不存在");
            JsonObject details = item.deepCopy();
            JsonArray photos = new JsonArray();
            if (item.has("thumbnail")) {
                for (String url : item.get("thumbnail").getAsString().split(",")) {
                    JsonObject photo = new JsonObject();
                    photo.addProperty("url", url);
                    photo.addProperty("desc", item.get("information_title").getAsString());
                    photos.add(photo);
                }
            }
            details.add("img_arr", photos);
            details.addProperty("comment_count", comments(s, "0", "information_id", r.param("information_id")).size());
            return ok(details);
        });
        // an article page of the app's own (the items' h5url)
        s.route("web/news/detail", r -> {
            JsonObject item = findItem(s, plates, r.param("id", ""));
            String title = item == null ? "" : item.get("information_title").getAsString();
            return new AppServer.Reply(200, "text/html; charset=utf-8",
                    ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        // an advert's page (its external_url, N15)
        s.route("web/fsad/h5.html", r -> {
            for (JsonObject item : items(plates)) {
                if (!item.has("data")) continue;
                for (JsonElement ad : item.getAsJsonArray("data")) {
                    JsonObject a = ad.getAsJsonObject();
                    if (a.get("id").getAsString().equals(r.param("id", ""))) {
                        return UserEndpoints.page(a.get("title").getAsString(), a.get("brand_name").getAsString());
                    }
                }
            }
            return AppServer.Reply.status(404, "no advert " + r.param("id", ""));
        });
        s.route("fcpublic/Memberfootprint/addfootprint", r -> {
            s.store.insert("news_footprints", new LinkedHashMap<>(r.params));
            return result(200, "添加成功");
        });
        s.route("fcinformation/Informationstar/addStar", r -> {
            s.store.insert("news_stars", new LinkedHashMap<>(r.params));
            return result(200, "收藏成功");
        });
        s.route("fcinformation/Informationstar/deleteStar", r -> {
            remove(s, "news_stars", r, "information_id", "member_id");
            return result(200, "取消收藏");
        });
        s.route("fcmatrix/api/followMatrix", r -> {
            if (r.intParam("member_id", 0) == 0) return result(401, "请先登录");
            if (!follows(s, r.param("matrix_id"), r.intParam("member_id", 0))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("matrix_id", r.param("matrix_id"));
                row.put("member_id", r.param("member_id"));
                s.store.insert("news_follows", row);
            }
            return result(200, "关注成功");
        });
        s.route("fcmatrix/api/cancelFollowMatrix", r -> {
            remove(s, "news_follows", r, "matrix_id", "member_id");
            return result(200, "取消关注成功");
        });
        s.route("fcmatrix/client/getPublishMenu", r -> {
            JsonObject reply = result(200, "");
            if (r.intParam("member_id", 0) != 0) reply.add("menuResp", config.get("publish_menu"));
            return reply;
        });
        s.route("fcmatrix/appmatrix/getSetting", r -> ok(config.get("matrix_setting")));
        s.route("saas/api/getweather", r -> {
            JsonObject now = new JsonObject();
            JsonElement area = config.getAsJsonObject("weather").get(r.param("area", ""));
            now.addProperty("weather", area == null ? "晴" : area.getAsJsonObject().get("weather").getAsString());
            now.addProperty("temperature", area == null ? "20" : area.getAsJsonObject().get("temperature").getAsString());
            JsonObject weather = new JsonObject();
            weather.add("nowWeather", now);
            JsonObject dataBean = new JsonObject();
            dataBean.add("weather", weather);
            JsonObject reply = new JsonObject();
            reply.add("dataBean", dataBean);
            return reply;
        });
        // the start statistics, kept decrypted
        s.route("system/Login/Loginn", r -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[]{"a", "b", "c", "d", "e"}) row.put(k, decrypt(r.param(k, ""), AES_KEY));
            s.store.insert("news_stats", row);
            return result(200, "ok");
        });
        // the play counter of each slow live (SAAS live/api/index/addClick/{live id})
        for (JsonObject item : items(plates)) {
            JsonObject info = item.getAsJsonObject("module_info");
            if (info == null) continue;
            String liveId = info.get("id").getAsString();
            s.route("live/api/index/addClick/" + liveId, r -> {
                CoreEndpoints.open(r); // the kit's client may encrypt it
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("live_id", liveId);
                row.put("device_id", r.param("device_id"));
                s.store.insert("news_live_clicks", row);
                return result(200, "ok");
            });
        }
        more(s, config, plates);
    }

    /**
     * The recommendation feed (its outside host reaches this server through the JVM's
     * proxy), areas and their news, theme (political) pages, service info, and comments with their
     * replies and likes (stored, counted on later calls).
     */
    static void more(AppServer s, JsonObject config, JsonObject plates) {
        JsonArray recommend = Store.data("news_recommend.json").getAsJsonArray();
        JsonObject areas = Store.data("news_areas.json").getAsJsonObject();
        JsonObject themes = Store.data("news_themes.json").getAsJsonObject();
        JsonObject services = Store.data("news_services.json").getAsJsonObject();
        for (JsonElement c : Store.data("news_comments.json").getAsJsonArray()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) row.put(e.getKey(), e.getValue().getAsString());
            row.put("theme", "0");
            s.store.insert("news_comments", row);
        }

        s.route("api/Recommend/recommendList", r -> {
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : recommend) all.add(absolute(s, e));
            JsonObject data = new JsonObject();
            data.add("infos", AppServer.GSON.toJsonTree(Store.page(all, r.intParam("index", 1), 3)));
            data.addProperty("totalPage", (all.size() + 2) / 3);
            return ok(data);
        });
        // the children of an area (pid, 0: the provinces), or the areas whose name has the text
        s.route("fcinformation/area/index", r -> {
            JsonArray out = new JsonArray();
            String name = r.param("name", "");
            for (JsonElement e : areas.getAsJsonArray("areas")) {
                String pids = e.getAsJsonObject().get("pids").getAsString();
                String parent = pids.isEmpty() ? "0" : pids.substring(pids.lastIndexOf(',') + 1);
                boolean match = r.params.containsKey("name") ? !name.isEmpty() && e.getAsJsonObject().get("name").getAsString().contains(name)
                        : parent.equals(r.param("pid", "0"));
                if (match) out.add(e);
            }
            return ok(out);
        });
        s.route("fcinformation/area/informationList", r -> {
            JsonElement news = areas.getAsJsonObject("news").get(r.param("code", ""));
            List<JsonElement> all = new ArrayList<>();
            if (news != null) for (JsonElement e : news.getAsJsonArray()) all.add(absolute(s, e));
            JsonObject data = new JsonObject();
            data.addProperty("totalPage", (all.size() + 9) / 10);
            data.add("informations", AppServer.GSON.toJsonTree(Store.page(all, r.intParam("index", 1), 10)));
            return ok(data);
        });
        s.route("fcinformation/Themeinformation/informationList", r -> {
            JsonElement theme = themes.get(r.param("theme_id", ""));
            List<JsonElement> all = new ArrayList<>();
            if (theme != null) for (JsonElement e : theme.getAsJsonObject().getAsJsonArray("list")) all.add(absolute(s, e));
            int size = Math.max(1, r.intParam("page_size", 10));
            JsonObject data = new JsonObject();
            data.add("info", theme == null ? new JsonArray() : absolute(s, theme.getAsJsonObject().get("info")));
            data.addProperty("totalPage", (all.size() + size - 1) / size);
            data.add("list", AppServer.GSON.toJsonTree(Store.page(all, r.intParam("index", 1), size)));
            return ok(data);
        });
        s.route("fcfind/Service/serviceInfo", r -> {
            JsonElement service = services.get(r.param("service_id", ""));
            return service == null ? result(404, "服务不存在") : ok(absolute(s, service));
        });
        s.route("fcmatrix/appmatrix/getIdentityMatrix", r -> {
            JsonElement matrix = config.getAsJsonObject("identity_matrix").get(r.param("member_id", ""));
            JsonObject resp = new JsonObject();
            resp.addProperty("matrix_id", matrix == null ? 0 : matrix.getAsInt());
            JsonObject reply = result(200, "");
            reply.add("dataResp", resp);
            return reply;
        });
        for (String kind : new String[]{"Comment", "Themecomment"}) {
            String theme = kind.equals("Comment") ? "0" : "1";
            s.route("fcinformation/" + kind + "/commentList", r -> commentPage(s, r, comments(s, theme, "information_id", r.param("information_id"))));
            s.route("fcinformation/" + kind + "/commentDetail", r -> commentPage(s, r, comments(s, theme, "pid", r.param("comment_id"))));
            s.route("fcinformation/" + kind + "/addComment", r -> {
                int member = r.intParam("member_id", 0);
                String content = r.param("comment_content", "");
                if (member == 0) return result(401, "请先登录");
                if (content.isEmpty()) return result(400, "评论内容不能为空");
                List<Map<String, Object>> found = s.store.find("members", "member_id", member);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("commentId", String.valueOf(s.store.nextId()));
                row.put("information_id", r.param("information_id"));
                row.put("pid", r.param("pid", "0"));
                row.put("memberId", String.valueOf(member));
                row.put("nickname", found.isEmpty() ? "用户" + member : String.valueOf(found.get(0).get("member_nickname")));
                row.put("headPic", found.isEmpty() ? "" : String.valueOf(found.get(0).get("head_pic")));
                row.put("content", content);
                row.put("commentTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
                row.put("theme", theme);
                s.store.insert("news_comments", row);
                return result(200, "评论成功");
            });
            s.route("fcinformation/" + kind + "/addLike", r -> {
                if (r.intParam("member_id", 0) == 0) return result(401, "请先登录");
                if (likeId(s, r.param("comment_id"), r.param("member_id")) == 0) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("comment_id", r.param("comment_id"));
                    row.put("member_id", r.param("member_id"));
                    s.store.insert("news_comment_likes", row);
                }
                return result(200, "点赞成功");
            });
            s.route("fcinformation/" + kind + "/deleteLike", r -> {
                remove(s, "news_comment_likes", r, "comment_id", "member_id");
                return result(200, "取消点赞");
            });
        }
        s.route("fcmatrix/appinfo/deleteComment", r -> {
            List<Map<String, Object>> t = s.store.table("news_comments");
            synchronized (t) {
                t.removeIf(row -> String.valueOf(row.get("commentId")).equals(r.param("comment_id")) || String.valueOf(row.get("pid")).equals(r.param("comment_id")));
            }
            return result(200, "删除成功");
        });
        s.route("fcpublic/report/save", r -> {
            s.store.insert("news_reports", new LinkedHashMap<>(r.params));
            return result(200, "举报成功");
        });
    }

    /** The comments of one kind (0 news, 1 theme) whose key has the value, oldest first. */
    static List<Map<String, Object>> comments(AppServer s, String theme, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : s.store.find("news_comments", key, value)) {
            if (theme.equals(row.get("theme")) && ("pid".equals(key) || "0".equals(row.get("pid")))) out.add(row);
        }
        return out;
    }

    /** A page of comments, each with its like count, the viewer's like (login_member_id) and its number of replies. */
    static JsonObject commentPage(AppServer s, Request r, List<Map<String, Object>> all) {
        int size = Math.max(1, r.intParam("page_size", 10));
        JsonArray list = new JsonArray();
        for (Map<String, Object> row : Store.page(all, r.intParam("index", 1), size)) {
            JsonObject c = new JsonObject();
            for (String k : new String[]{"commentId", "memberId"}) c.addProperty(k, Integer.parseInt(String.valueOf(row.get(k))));
            for (String k : new String[]{"content", "nickname", "headPic", "commentTime"}) c.addProperty(k, String.valueOf(row.get(k)));
            String id = String.valueOf(row.get("commentId"));
            c.addProperty("likeCount", s.store.find("news_comment_likes", "comment_id", id).size());
            c.addProperty("likeId", likeId(s, id, r.param("login_member_id", "0")));
            c.addProperty("childCount", s.store.find("news_comments", "pid", id).size());
            list.add(c);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("totalPage", (all.size() + size - 1) / size);
        JsonObject reply = result(200, "");
        reply.add("page", page);
        return reply;
    }

    static int likeId(AppServer s, String commentId, String member) {
        for (Map<String, Object> row : s.store.find("news_comment_likes", "comment_id", commentId)) {
            if (String.valueOf(row.get("member_id")).equals(member)) return (Integer) row.get("id");
        }
        return 0;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject reply = result(200, "");
        reply.add("data", data);
        return reply;
    }

    static JsonObject result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** Removes the rows of a table whose values under the keys are the request's parameters of the same names. */
    static void remove(AppServer s, String table, Request r, String... keys) {
        List<Map<String, Object>> t = s.store.table(table);
        synchronized (t) {
            t.removeIf(row -> {
                for (String k : keys) if (!String.valueOf(row.get(k)).equals(r.param(k))) return false;
                return true;
            });
        }
    }

    static int limit(JsonObject plate) {
        try {
            return Integer.parseInt(plate.getAsJsonObject("template_conf").get("limit").getAsString());
        } catch (RuntimeException e) {
            return 10;
        }
    }

    static boolean follows(AppServer s, String matrixId, int member) {
        for (Map<String, Object> row : s.store.find("news_follows", "matrix_id", matrixId)) {
            if (String.valueOf(member).equals(String.valueOf(row.get("member_id")))) return true;
        }
        return false;
    }

    static JsonObject findItem(AppServer s, JsonObject plates, String id) {
        for (JsonObject o : items(plates)) {
            if (o.has("information_id") && o.get("information_id").getAsString().equals(id)) {
                return absolute(s, o).getAsJsonObject();
            }
        }
        return null;
    }

    /** Every item of every plate of every channel, in data order. */
    private static List<JsonObject> items(JsonObject plates) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> channel : plates.entrySet()) {
            for (JsonElement p : channel.getValue().getAsJsonArray()) {
                for (JsonElement item : p.getAsJsonObject().getAsJsonArray("information_list")) out.add(item.getAsJsonObject());
            }
        }
        return out;
    }

    /** A copy whose text values that start with "/" (addresses on this server) get the server's url ("/": the url itself). */
    static JsonElement absolute(AppServer s, JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) out.add(m.getKey(), absolute(s, m.getValue()));
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(absolute(s, x));
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().equals("/")) {
            return new com.google.gson.JsonPrimitive(s.url());
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            String[] parts = e.getAsString().split(",");
            StringBuilder b = new StringBuilder();
            for (String part : parts) b.append(b.length() == 0 ? "" : ",").append(part.startsWith("/") ? s.url() + part : part);
            return new com.google.gson.JsonPrimitive(b.toString());
        }
        return e;
    }

    /** The AES/ECB text of a hex string under key, or null. */
    static String decrypt(String hex, String key) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
