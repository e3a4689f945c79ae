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
                JsonObject kitReply = AppServer.GSON.toJsonTree(kit.handle(r)).getAsJsonObject();
                JsonElement kitData = kitReply.get("data");
                if (kitData != null && kitData.isJsonObject() && kitData.getAsJsonObject().has("config_json")) {
                    for (Map.Entry<String, JsonElement> e : kitData.getAsJsonObject().getAsJsonObject("config_json").entrySet()) {
                        if (!json.has(e.getKey())) json.add(e.getKey(), e.getValue());
                    }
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
            return ok(details);
        });
        // an article page of the app's own (the items' h5url)
        s.route("web/news/detail", r -> {
            JsonObject item = findItem(s, plates, r.param("id", ""));
            String title = item == null ? "" : item.get("information_title").getAsString();
            return new AppServer.Reply(200, "text/html; charset=utf-8",
                    ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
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
            List<Map<String, Object>> t = s.store.table("news_stars");
            synchronized (t) {
                t.removeIf(row -> String.valueOf(row.get("information_id")).equals(r.param("information_id"))
                        && String.valueOf(row.get("member_id")).equals(r.param("member_id")));
            }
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
            List<Map<String, Object>> t = s.store.table("news_follows");
            synchronized (t) {
                t.removeIf(row -> String.valueOf(row.get("matrix_id")).equals(r.param("matrix_id"))
                        && String.valueOf(row.get("member_id")).equals(r.param("member_id")));
            }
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
            for (String k : new String[]{"a", "b", "c", "d", "e"}) row.put(k, decrypt(r.param(k, "")));
            s.store.insert("news_stats", row);
            return result(200, "ok");
        });
        // the play counter of each slow live (SAAS live/api/index/addClick/{live id})
        for (Map.Entry<String, JsonElement> channel : plates.entrySet()) {
            for (JsonElement p : channel.getValue().getAsJsonArray()) {
                for (JsonElement item : p.getAsJsonObject().getAsJsonArray("information_list")) {
                    JsonObject info = item.getAsJsonObject().getAsJsonObject("module_info");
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
            }
        }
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
        for (Map.Entry<String, JsonElement> channel : plates.entrySet()) {
            for (JsonElement p : channel.getValue().getAsJsonArray()) {
                for (JsonElement item : p.getAsJsonObject().getAsJsonArray("information_list")) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.has("information_id") && o.get("information_id").getAsString().equals(id)) {
                        return absolute(s, o).getAsJsonObject();
                    }
                }
            }
        }
        return null;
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

    static String decrypt(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
