/*
 * Stand-in for the maker's Matisse picker fork (com.ixnevex.matisse, not served): only what the app
 * calls. The choice goes to the system's content picker for the chosen kind; the screen to turn to
 * afterwards and its key values ride along as extras of the request.
 */
package com.ixnevex.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ixnevex.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Matisse {

    public static final String EXTRA_TURN_TO_CLASS = "extra_turn_to_class";
    public static final String EXTRA_KEY_VALUES = "extra_key_values";

    private final Fragment mFragment;
    private final Activity mActivity;

    private Matisse(Fragment fragment, Activity activity) {
        mFragment = fragment;
        mActivity = activity;
    }

    /** Result extra: the picked files' paths. */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    /** The picked files' paths: the result extra, else the file Uris the system picker answered. */
    public static List<String> obtainPathResult(Intent data) {
        // Falls back to the file-scheme Uris of the answer, while Matisse returns the extra alone,
        // which can be null.
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        if (paths == null && data != null) {
            paths = new ArrayList<>();
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                addFile(paths, clip.getItemAt(i).getUri());
            }
            addFile(paths, data.getData());
        }
        return paths == null ? new ArrayList<String>() : paths;
    }

    private static void addFile(List<String> paths, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) paths.add(uri.getPath());
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment, null);
    }

    /** From an activity (live_xm). */
    public static Matisse from(Activity activity) {
        return new Matisse(null, activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mimeTypes);
    }

    /** The picker's options, then forResult. */
    public final class SelectionCreator {
        private final Set<MimeType> mMimeTypes;
        private String mTurnToClass;
        private Map<String, String> mKeyValues = new HashMap<>();
        private int mMaxSelectable = 1;

        SelectionCreator(Set<MimeType> mimeTypes) {
            mMimeTypes = mimeTypes;
        }

        /**
         * The theme, single media type, countable and image engine options are ignored here;
         * Matisse applies them to its own album screen.
         */
        public SelectionCreator theme(int theme) {
            return this;
        }

        public SelectionCreator showSingleMediaType(boolean single) {
            return this;
        }

        public SelectionCreator countable(boolean countable) {
            return this;
        }

        public SelectionCreator maxSelectable(int max) {
            mMaxSelectable = max;
            return this;
        }

        public SelectionCreator imageEngine(ImageEngine engine) {
            return this;
        }

        /** The app's own engine (live_xm). */
        public SelectionCreator imageEngine(com.zhihu.matisse.engine.ImageEngine engine) {
            return this;
        }

        public SelectionCreator setTurnToClass(String turnToClass) {
            mTurnToClass = turnToClass;
            return this;
        }

        public SelectionCreator setKeyValues(Map<String, String> keyValues) {
            mKeyValues = keyValues;
            return this;
        }

        public void forResult(int requestCode) {
            // Opens the system content picker for the first MIME type only, where Matisse opens
            // its own album screen. maxSelectable only switches multiple picking on, with no cap,
            // while Matisse stops at the count.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(mMimeTypes.iterator().next().mime)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSelectable > 1)
                    .putExtra(EXTRA_TURN_TO_CLASS, mTurnToClass)
                    .putExtra(EXTRA_KEY_VALUES, new HashMap<>(mKeyValues));
            if (mFragment != null) mFragment.startActivityForResult(intent, requestCode);
            else mActivity.startActivityForResult(intent, requestCode);
        }
    }
}
