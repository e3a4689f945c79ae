/*
 * Cross-checks every field of five library R classes against the app's generated R class and the
 * resource table. For each nested type, the same-named field in
 * com.pelnelix.ventures.nmgwywevxac.R must hold the same value. Each value that is not styleable
 * must also resolve back to the same type and entry name. The final count pins the set of fields,
 * so an added or dropped field fails the test.
 */
package me.bravanex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first commit's hand-written R classes keep their numbers: each must name its resource in the
 * linked table (pinned in res/values/public.xml and src/main/stable-ids.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class HandWrittenRTest {

    private static final Class<?>[] HAND_WRITTEN = {
            me.bravanex.android.rvhelper.R.class, me.bravanex.android.devkit.R.class,
            cn.bravanex.emoticions.xlh.R.class, com.quavovik.mobile.rollingtextviewtm.R.class,
            com.pelnelix.ventures.livelibcore.R.class,
    };

    // B1, B5: the list's status rows and the lxh emoticons come through these ids
    @Test
    public void everyIdNamesItsResource() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : HAND_WRITTEN) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    String name = r.getName() + "." + type.getSimpleName() + "." + field.getName();
                    // Class.forName or getField throws when the generated class lacks the type or
                    // field, and the thrown exception fails the test.
                    Field generated = Class.forName("com.pelnelix.ventures.nmgwywevxac.R$" + type.getSimpleName())
                            .getField(field.getName());
                    // Styleable arrays are compared element by element and get no name lookup,
                    // since an array is not a single resource id.
                    if (field.getType() == int[].class) {
                        assertArrayEquals(name, (int[]) generated.get(null), (int[]) field.get(null));
                        continue;
                    }
                    assertEquals(name, generated.getInt(null), field.getInt(null));
                    // Styleable int fields are attribute indexes, not resource ids, so they are
                    // not looked up in the table.
                    if (!type.getSimpleName().equals("styleable")) {
                        int id = field.getInt(null);
                        assertEquals(name, type.getSimpleName() + "/" + field.getName(),
                                resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
                    }
                    checked++;
                }
            }
        }
        // 66 is the number of fields checked across all five classes.
        assertEquals(66, checked);
    }
}
