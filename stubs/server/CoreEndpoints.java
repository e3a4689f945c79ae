/*
 * Part of the stand-in for the app's backend (see AppServer): the base kit's side. Requests the
 * kit encrypts (headers tmencrypt/tmtimestamp/tmrandomnum/tmencryptkey, parameter tm_encrypt_data)
 * are read with the app's own tools.encrypt.Encrypt, and answered encrypted the way the kit's
 * EncryptInterceptor reads them.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.tools.encrypt.Encrypt;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class CoreEndpoints {

    static void register(AppServer s) {
        // SMS code (TMModelManager.getValidateCode, encrypted): issues a code, stores and logs it
        s.route("member/member/sendMsg", r -> {
            boolean encrypted = open(r);
            String mobile = r.param("mobile", "");
            if (!mobile.matches("1[3-9]\\d{9}")) {
                return answer(r, encrypted, 400, "手机号格式不正确", null);
            }
            issueCode(s, mobile, r.param("state", "1"));
            JsonObject data = new JsonObject();
            data.addProperty("mobile", mobile);
            return answer(r, encrypted, 200, "发送成功", data);
        });
    }

    /**
     * When the request is encrypted: checks its key and puts the decrypted parameters into
     * r.params. Returns whether it was encrypted.
     */
    /** Issues, stores and logs a new SMS code for mobile. */
    static void issueCode(AppServer s, String mobile, String state) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("mobile", mobile);
        row.put("state", state);
        row.put("code", String.format("%06d", new Random().nextInt(1000000)));
        row.put("time", System.currentTimeMillis());
        s.store.insert("sms_codes", row);
        System.out.println("[server] SMS code for " + mobile + ": " + row.get("code"));
    }

    public static boolean open(Request r) throws Exception {
        if (!"1".equals(r.header("tmencrypt"))) {
            return false;
        }
        String ts = r.header("tmtimestamp");
        String rnd = r.header("tmrandomnum");
        String key = Encrypt.MD5(Encrypt.encryptBASE64(Encrypt.MD5(ts) + rnd) + rnd);
        if (!key.equals(r.header("tmencryptkey"))) {
            throw new IllegalArgumentException("bad tmencryptkey");
        }
        String cipher = r.param("tm_encrypt_data");
        if (cipher != null) {
            String plain = (String) aes("AESDecrypt").invoke(null, cipher,
                    Encrypt.MD5(Encrypt.encryptBASE64(ts) + Encrypt.MD5(rnd)).substring(0, 16),
                    Encrypt.MD5(Encrypt.encryptBASE64(rnd) + Encrypt.MD5(ts)).substring(0, 16));
            r.params.remove("tm_encrypt_data");
            r.putJson(plain);
        }
        return true;
    }

    /** {code, msg, data}; data encrypted (with "tmencrypt":"1") when the request was. */
    public static Object answer(Request r, boolean encrypted, int code, String msg, JsonElement data) throws Exception {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        if (data == null) {
            return out;
        }
        if (!encrypted) {
            out.add("data", data);
            return out;
        }
        String ts = r.header("tmtimestamp");
        String rnd = r.header("tmrandomnum");
        out.addProperty("tmencrypt", "1");
        out.addProperty("data", (String) aes("AESEncrypt").invoke(null, data.toString(),
                Encrypt.MD5(Encrypt.encryptBASE64(ts) + Encrypt.MD5(ts)).substring(0, 16),
                Encrypt.MD5(rnd).substring(0, 16)));
        return out;
    }

    /** Encrypt's AES step (package-private in the app: the server calls it as the app does). */
    private static Method aes(String name) throws NoSuchMethodException {
        Method m = Encrypt.class.getDeclaredMethod(name, String.class, String.class, String.class);
        m.setAccessible(true);
        return m;
    }
}
