/*
 * Part of the stand-in for the app's backend (see AppServer): the publishing SDK's report server.
 * DataSendScheduler posts its period and push-event reports to /api/v1/sdk/report (HttpClientFactory
 * sends them here when the setting publishsdk.report.server names this server). A report whose token is
 * not the MD5 of the hour "yyyy-MM-dd:HH" (this one or the last) is refused; the others are stored in
 * table "sdk_report" with their query (token, type) and JSON body fields.
 * The RTMP side of the SDK is RtmpIngest.
 */
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class HuaweiEndpoints {

    static void register(AppServer s) {
        s.route("api/v1/sdk/report", r -> {
            if (!"POST".equals(r.method)) return AppServer.Reply.status(405, "POST only");
            String token = r.param("token", "");
            long now = System.currentTimeMillis();
            if (!token.equals(hourDigest(now)) && !token.equals(hourDigest(now - 3600 * 1000))) {
                return AppServer.Reply.status(403, "bad token");
            }
            Map<String, Object> row = new LinkedHashMap<>(r.params);
            return s.store.insert("sdk_report", row);
        });
    }

    private static String hourDigest(long time) throws Exception {
        String hour = new SimpleDateFormat("yyyy-MM-dd:HH").format(new Date(time));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(hour.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
