/*
 * Downloads one file over HTTP and stores it on disk, reporting progress to a DownloadCallBack.
 * One shared OkHttpClient and one main-thread Handler live in the Companion singleton. Each
 * download call builds the target path from FileUtils, the type and the last URL segment, then
 * enqueues an async request. The response is streamed to the file on OkHttp's thread, and the two
 * callback hooks are posted to the main thread around that copy.
 */
package com.pelnelix.ventures.usercenter.utils.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file of a start (splash) config into FileUtils' folder of its start id, named
 * "<adv_type>_<name in the URL>"; the callback runs on the main thread. A failed download is not
 * reported, so its set never finishes. Called as DownloadApi.Companion.download(...).
 */
public class DownloadApi {

    /**
     * The only instance; its private constructor prevents any other.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * One client is shared by every download, so its connection pool and threads are reused.
         */
        private final OkHttpClient client = new OkHttpClient();
        private final Handler main = new Handler(Looper.getMainLooper());

        private Companion() {
        }

        public void download(Context context, String url, String packageName, int id, int type, final DownloadCallBack callBack) {
            final File dir = FileUtils.getFilePath(context, packageName, id);
            // The stored name keeps only the last path segment, without its query. For example, a
            // URL ending in "/b.png?v=2" gives "b.png", and type 3 then stores it as "3_b.png".
            String name = url.substring(url.lastIndexOf('/') + 1);
            if (name.contains("?")) {
                name = name.substring(0, name.indexOf('?'));
            }
            final File file = new File(dir, type + "_" + name);
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body closes the response and returns without
                    // posting either callback hook.
                    if (!response.isSuccessful() || body == null) {
                        response.close();
                        return;
                    }
                    // onLoad is posted before any bytes are written, so it marks the start of the
                    // copy, not its end.
                    main.post(callBack::onLoad);
                    // The mkdirs result is ignored; if the folders already exist, the
                    // FileOutputStream still opens.
                    dir.mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at end of stream; a zero count cannot occur here because
                        // the buffer is never empty.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // The response is closed whether or not the copy threw.
                        response.close();
                    }
                    // This is reached only when the whole copy completed; an IOException while
                    // copying leaves onResponse before onFinish is posted.
                    main.post(callBack::onFinish);
                }
            });
        }
    }
}
