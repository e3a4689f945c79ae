/*
 * The H5 pages the app's WebViews load (tenant apps on BASE_URL, the customer
 * portals named in code, the any-URL pages) with the bridge script they share, and the "discover
 * new" module list. Pages are data files (data/h5_pages.json maps each path to its file and title);
 * their scripts call the app's JS bridges and show the answers on the page.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

final class H5Endpoints {

    private H5Endpoints() {
    }

    static void register(AppServer s) {
        for (Map.Entry<String, JsonElement> e : Store.data("h5_pages.json").getAsJsonObject().entrySet()) {
            final JsonObject page = e.getValue().getAsJsonObject();
            s.route(e.getKey(), req -> page(page));
        }
        // the discover-new tabs: every type with its model groups, or the one type asked for
        s.route("fcfind/Model/getModelList", req -> {
            JsonArray out = new JsonArray();
            String type = req.param("type_name");
            for (JsonElement t : Store.data("h5_find_models.json").getAsJsonArray()) {
                if (type == null || type.equals(t.getAsJsonObject().get("type_name").getAsString())) {
                    out.add(t);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", 200);
            reply.put("msg", "ok");
            reply.put("data", out);
            return reply;
        });
    }

    private static AppServer.Reply page(JsonObject page) throws Exception {
        String file = page.get("file").getAsString();
        String text = new String(Files.readAllBytes(Store.DATA.resolve(file)), StandardCharsets.UTF_8);
        if (page.has("title")) {
            text = text.replace("{{title}}", page.get("title").getAsString());
        }
        String type = file.endsWith(".js") ? "application/javascript" : "text/html";
        return new AppServer.Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
