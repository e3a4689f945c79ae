/*
 * Wraps one named SharedPreferences file, opened in private mode, with typed getters and a chained
 * editor. Writes go through a Transaction from beginTransaction, which holds one Editor. put,
 * remove and clear queue changes, and commit or apply writes them. After that the Transaction
 * drops its editor, and further calls on it do nothing.
 */
package me.bravanex.android.devkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPEditor {

    private SharedPreferences mSharedPreferences;

    public SPEditor(Context context) {
        this(context, "DefaultSP");
    }

    public SPEditor(Context context, String spName) {
        // Every SPEditor built with the same name shares one file; the one-argument constructor
        // uses "DefaultSP".
        mSharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens a separate Editor, whose changes stay invisible to the getters until commit
     * or apply.
     */
    public Transaction beginTransaction() {
        return new Transaction(mSharedPreferences);
    }

    public String getString(String key) {
        if (mSharedPreferences != null) {
            // A missing key yields "", as the other getters yield 0 or false, so a stored default
            // cannot be told from an absent key.
            return mSharedPreferences.getString(key, "");
        }
        return "";
    }

    public int getInt(String key) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getInt(key, 0);
        }
        return 0;
    }

    public float getFloat(String key) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getFloat(key, 0);
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getBoolean(key, false);
        }
        return false;
    }

    public long getLong(String key) {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    public Map<String, ?> getAll() {
        if (mSharedPreferences != null) {
            return mSharedPreferences.getAll();
        }
        return null;
    }

    public class Transaction {
        private SharedPreferences.Editor mEditor;

        private Transaction(final SharedPreferences sharedPreferences) {
            mEditor = sharedPreferences.edit();
        }

        public Transaction put(String key, String value) {
            if (mEditor != null) {
                mEditor.putString(key, value);
            }
            return this;
        }

        public Transaction put(String key, float value) {
            if (mEditor != null) {
                mEditor.putFloat(key, value);
            }
            return this;
        }

        public Transaction put(String key, long value) {
            if (mEditor != null) {
                mEditor.putLong(key, value);
            }
            return this;
        }

        public Transaction put(String key, boolean value) {
            if (mEditor != null) {
                mEditor.putBoolean(key, value);
            }
            return this;
        }

        /**
         * The overload is picked by the argument's static type, so put(key, 5) stores an int, and
         * reading it with getLong throws ClassCastException.
         */
        public Transaction put(String key, int value) {
            if (mEditor != null) {
                mEditor.putInt(key, value);
            }
            return this;
        }

        public Transaction remove(String key) {
            if (mEditor != null) {
                mEditor.remove(key);
            }
            return this;
        }

        /**
         * Writes synchronously and discards the success flag.
         */
        public void commit() {
            if (mEditor != null) {
                mEditor.commit();
            }
            mEditor = null;
        }

        /**
         * The Editor applies clear before the queued puts, whatever order they were called in.
         */
        public Transaction clear() {
            if (mEditor != null) {
                mEditor.clear();
            }
            return this;
        }

        /**
         * Updates memory at once and writes to disk in the background, with no result reported.
         */
        public void apply() {
            if (mEditor != null) {
                mEditor.apply();
            }
            mEditor = null;
        }
    }
}
