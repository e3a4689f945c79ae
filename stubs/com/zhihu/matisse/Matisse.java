/*
 * Stand-in for the Matisse media picker (com.zhihu.matisse, not served at the version the app uses):
 * only what the app calls. The picker answers with the chosen files' paths in its result Intent.
 */
package com.zhihu.matisse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class Matisse {

    /** Result extra: the picked files' paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private Matisse() {
    }

    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths == null ? new ArrayList<String>() : paths;
    }
}
