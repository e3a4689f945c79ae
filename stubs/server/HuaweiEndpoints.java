/*
 * Part of the stand-in for the app's backend (see AppServer): the publishing SDK's report server.
 * DataSendScheduler posts its period and push-event reports to /api/v1/sdk/report (HttpClientFactory
 * sends them here when the setting publishsdk.report.server names this server). Reports are stored in
 * table "sdk_report" with their query (token, type) and JSON body fields.
 * rtmp(server) is the server's RTMP ingest (RtmpIngest), started on first use: push URLs handed to the
 * app point at it.
 */
package server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class HuaweiEndpoints {

    private static final Map<AppServer, RtmpIngest> INGESTS = new WeakHashMap<>();

    static void register(AppServer s) {
        s.route("api/v1/sdk/report", r -> {
            if (!"POST".equals(r.method)) return AppServer.Reply.status(405, "POST only");
            Map<String, Object> row = new LinkedHashMap<>(r.params);
            return s.store.insert("sdk_report", row);
        });
    }

    /** The server's RTMP ingest, on the port of -Dserver.rtmp.port (else a free one); its url() + "/app/stream" is a push URL. */
    public static synchronized RtmpIngest rtmp(AppServer s) throws IOException {
        RtmpIngest ingest = INGESTS.get(s);
        if (ingest == null) {
            ingest = RtmpIngest.start(s.store, Integer.getInteger("server.rtmp.port", 0));
            INGESTS.put(s, ingest);
        }
        return ingest;
    }
}
