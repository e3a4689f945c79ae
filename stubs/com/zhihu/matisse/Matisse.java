/*
 * Stand-in for the Matisse media picker (com.zhihu.matisse, not served at the version the app uses):
 * only what the app calls. The picker answers with the chosen files' paths in its result Intent.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {

    /** Result extra: the picked files' paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(java.util.Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * Null data or a missing extra gives an empty list here, unlike Matisse, which reads the extra
     * directly and so gives null or throws.
     */
    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        if (paths == null && data != null && data.getData() != null && "file".equals(data.getData().getScheme())) {
            // the system picker's answer (SelectionCreator.forResult)
            paths = new ArrayList<>();
            paths.add(data.getData().getPath());
        }
        return paths == null ? new ArrayList<String>() : paths;
    }
}
