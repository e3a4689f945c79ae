/*
 * Part of the stand-in for the app's backend (see AppServer): the discover part. Discover
 * boards (plates with their services, by plate id) and service info come from data/discover_plates.json;
 * the weather service (city weather, the shape of the JiSu weather API the weather screen reads), the
 * parcel lookup and the traffic-violation lookup answer from data/discover_*.json by the request's
 * city, company and number, plate and engine number. Violation queries the app sends are kept.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoverEndpoints {

    static void register(AppServer s) {
        JsonObject boards = Store.data("discover_plates.json").getAsJsonObject();
        JsonObject weather = Store.data("discover_weather.json").getAsJsonObject();
        JsonObject express = Store.data("discover_express.json").getAsJsonObject();
        JsonObject violation = Store.data("discover_violation.json").getAsJsonObject();

        // the plates of one discover board
        s.route("fcfind/Api/getIndexList", r -> {
            JsonElement plates = boards.get(r.param("plate_id", ""));
            JsonObject out = new JsonObject();
            out.addProperty("code", 200);
            out.addProperty("message", "ok");
            out.add("data", plates == null ? new JsonArray() : absolute(s, plates));
            return out;
        });
        // one service by id, as TMNewsNavigateActivity opens it: a board's service, else one of the news part's
        AppServer.Handler newsServices = s.handler("fcfind/Service/serviceInfo");
        s.route("fcfind/Service/serviceInfo", r -> {
            JsonObject service = findService(boards, r.intParam("service_id", 0));
            if (service == null && newsServices != null) {
                return newsServices.handle(r);
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", service == null ? 404 : 200);
            out.addProperty("message", service == null ? "服务不存在" : "ok");
            if (service != null) {
                service = absolute(s, service).getAsJsonObject();
                JsonObject info = new JsonObject();
                info.add("serviceName", service.get("service_name"));
                info.add("url", service.get("url"));
                info.add("serviceType", service.get("service_type"));
                info.add("androidSrc", service.get("android_src"));
                info.add("androidConf", service.get("android_conf"));
                info.add("ak", service.get("ak"));
                out.add("data", info);
            }
            return out;
        });
        // the web services' pages
        for (Map.Entry<String, JsonElement> board : boards.entrySet()) {
            for (JsonElement plate : board.getValue().getAsJsonArray()) {
                for (JsonElement e : plate.getAsJsonObject().getAsJsonArray("service_list")) {
                    JsonObject service = e.getAsJsonObject();
                    String url = service.get("url").getAsString();
                    if (url.startsWith("/discover/page/")) {
                        String html = "<html><head><title>" + service.get("service_name").getAsString() + "</title></head><body><h1>"
                                + service.get("service_name").getAsString() + "</h1></body></html>";
                        s.route(url, r -> new AppServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)));
                    }
                }
            }
        }

        s.route("weather/query", r -> {
            JsonElement result = weather.get(r.param("city", ""));
            return jisu(result == null ? 202 : 0, result == null ? "城市不存在" : "ok", result);
        });

        s.route("express/type", r -> jisu(0, "ok", express.get("companies")));
        s.route("express/query", r -> {
            for (JsonElement e : express.getAsJsonArray("parcels")) {
                JsonObject parcel = e.getAsJsonObject();
                if (parcel.get("type").getAsString().equalsIgnoreCase(r.param("type", ""))
                        && parcel.get("number").getAsString().equalsIgnoreCase(r.param("number", "").trim())) {
                    return jisu(0, "ok", parcel);
                }
            }
            return jisu(205, "没有信息", null);
        });

        s.route("violation/cities", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.add("data", violation.get("cities"));
            return out;
        });
        // a car's violations in the asked city: untreated ones count to the fine and the points
        s.route("violation/query", r -> {
            s.store.insert("violation_queries", new LinkedHashMap<String, Object>(r.params));
            String plate = r.param("plateNumber", "");
            JsonObject out = new JsonObject();
            JsonObject car = null;
            for (JsonElement e : violation.getAsJsonArray("cars")) {
                if (e.getAsJsonObject().get("plateNumber").getAsString().equalsIgnoreCase(plate)) {
                    car = e.getAsJsonObject();
                }
            }
            if (car != null && !car.get("engineNo").getAsString().equalsIgnoreCase(r.param("engineNo", ""))) {
                out.addProperty("success", false);
                out.addProperty("message", "车辆信息与发动机号不符");
                return out;
            }
            JsonArray found = new JsonArray();
            int untreated = 0, fine = 0, points = 0;
            if (car != null) {
                for (JsonElement e : car.getAsJsonArray("violations")) {
                    JsonObject v = e.getAsJsonObject();
                    if (!v.get("city").getAsString().equals(r.param("city", ""))) continue;
                    found.add(v);
                    if (!v.get("handled").getAsBoolean()) {
                        untreated++;
                        fine += v.get("fine").getAsInt();
                        points += v.get("points").getAsInt();
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("amount", String.valueOf(found.size()));
            data.addProperty("untreated", String.valueOf(untreated));
            data.addProperty("totalFine", String.valueOf(fine));
            data.addProperty("totalPoints", String.valueOf(points));
            data.add("violations", found);
            out.addProperty("success", true);
            out.addProperty("message", "ok");
            out.add("data", data);
            return out;
        });
    }

    private static JsonObject jisu(int status, String msg, JsonElement result) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("msg", msg);
        out.add("result", result == null ? new JsonObject() : result);
        return out;
    }

    private static JsonObject findService(JsonObject boards, int id) {
        for (Map.Entry<String, JsonElement> board : boards.entrySet()) {
            for (JsonElement plate : board.getValue().getAsJsonArray()) {
                for (JsonElement e : plate.getAsJsonObject().getAsJsonArray("service_list")) {
                    if (e.getAsJsonObject().get("service_id").getAsInt() == id) return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A copy with the server's own paths ("/...") in url, img and thumbnail made absolute. */
    private static JsonElement absolute(AppServer s, JsonElement e) {
        JsonElement copy = e.deepCopy();
        visit(s, copy);
        return copy;
    }

    private static void visit(AppServer s, JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) visit(s, c);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (v.isJsonPrimitive() && (m.getKey().equals("url") || m.getKey().equals("img") || m.getKey().equals("thumbnail"))
                        && v.getAsString().startsWith("/")) {
                    m.setValue(new com.google.gson.JsonPrimitive(s.url() + v.getAsString()));
                } else {
                    visit(s, v);
                }
            }
        }
    }
}
