/*
 * Checks the Application object that Robolectric creates from the manifest, right after start-up.
 * It verifies the object's type, the package-name constant, the server base URL taken from the
 * bundled base config, and the font setting that start-up stores.
 */
package com.pelnelix.ventures.nmgwywevxac.app;

import android.content.Context;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TMAppTest {

    // K1: the manifest's TMApp reads the bundled base config, sets the server address and the font
    @Test
    public void k1_appStart() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TMApp);
        assertEquals(app.getPackageName(), Constant.appPackageName);
        assertEquals("http://127.0.0.1:18080", TMServerConfig.BASE_URL);
        // BASE_URL is a static field filled while the app reads the bundled base config, and the
        // domain saved in preferences must equal it.
        assertEquals(TMServerConfig.BASE_URL, TMSharedPUtil.getTMBaseConfig(app).getDomain());
        // The default of 0 comes back only if nothing was stored, so reading 2 shows that app
        // start-up wrote the font choice.
        assertEquals(2, app.getSharedPreferences("Typeface", Context.MODE_PRIVATE).getInt("Typeface", 0));
    }
}
