/*
 * Checks SPEditor round trips through SharedPreferences. Values put in one transaction are read
 * back with the same types by a new editor on the same file name. The default file and missing
 * keys read as an empty string and zero.
 */
package me.bravanex.android.devkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPEditorTest {

    // B4
    @Test
    public void typedValuesSurviveANewEditor() {
        Context context = RuntimeEnvironment.getApplication();
        new SPEditor(context, "user").beginTransaction()
                .put("name", "小明").put("age", 30).put("height", 1.75f).put("login", true).put("time", 1234567890123L)
                .commit();
        SPEditor editor = new SPEditor(context, "user");
        assertEquals("小明", editor.getString("name"));
        assertEquals(30, editor.getInt("age"));
        assertEquals(1.75f, editor.getFloat("height"), 0f);
        assertTrue(editor.getBoolean("login"));
        assertEquals(1234567890123L, editor.getLong("time"));
        assertEquals(5, editor.getAll().size());
        // another file, and missing keys
        assertEquals("", new SPEditor(context).getString("name"));
        assertEquals(0, new SPEditor(context).getInt("age"));
    }

    // B4: a transaction writes nothing before commit/apply and nothing after it is spent
    @Test
    public void transactionRules() {
        SPEditor editor = new SPEditor(RuntimeEnvironment.getApplication());
        // Puts wait in the transaction until apply or commit, so a read before that still gives
        // the empty default.
        SPEditor.Transaction transaction = editor.beginTransaction().put("a", "1").put("b", "2");
        assertEquals("", editor.getString("a"));
        transaction.apply();
        assertEquals("1", editor.getString("a"));
        // apply has already spent this transaction, so this put and commit change nothing.
        transaction.put("a", "3").commit();
        assertEquals("1", editor.getString("a"));
        // clear, put and remove take effect together on commit: a goes with the clear, b is
        // removed and c is written.
        editor.beginTransaction().clear().put("c", true).remove("b").commit();
        assertEquals("", editor.getString("a"));
        assertFalse(editor.getAll().containsKey("b"));
        assertTrue(editor.getBoolean("c"));
    }
}
