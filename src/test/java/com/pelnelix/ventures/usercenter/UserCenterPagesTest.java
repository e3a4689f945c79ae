package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.navigation.UserProtocolActivity;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;
import com.pelnelix.ventures.usercenter.view.PcMianzheshenminActivity;
import com.pelnelix.ventures.usercenter.view.setting.AboutUsActivity;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogDomain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The user center's pages that need no signed-in user: company search, about, about us, articles, server address. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPagesTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // U8: the unit list filters by the typed name; a tapped unit goes back as the result
    @Test
    public void u8_searchUnitAndPickIt() throws Exception {
        SearchInviteCompanyActivity search = Robolectric.buildActivity(SearchInviteCompanyActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.companyList);
        Uc.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) search.findViewById(R.id.et_key)).setText("中学");
        Uc.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ((android.view.View) Uc.withText(list, "市第一中学").getParent()).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("8002", shadowOf(search).getResultIntent().getStringExtra("result"));
    }

    // U10: the about page shows the version; the update check offers the newer version and opens its download
    @Test
    public void u10_aboutChecksForUpdate() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PcAboutActivity.class).putExtra("showAndroid", true);
        PcAboutActivity about = Robolectric.buildActivity(PcAboutActivity.class, intent).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.banben_xinxi_text)).getText().toString());
        about.findViewById(R.id.banben_xinxi_update).performClick();
        Uc.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增优惠券专区"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "/download/app-1.2.0.apk", open.getDataString());
        assertTrue(server.log().contains("GET /api/system/checkUpdateClient?version=1.0.0&client_type=Android"));

        // its rows open the articles: the user agreement
        about.findViewById(R.id.mianzhe).performClick();
        Intent article = shadowOf(about).getNextStartedActivity();
        assertEquals("b", article.getStringExtra("type"));
        PcMianzheshenminActivity page = Robolectric.buildActivity(PcMianzheshenminActivity.class, article).setup().get();
        TextView title = page.findViewById(R.id.title_tv);
        Uc.waitFor(() -> "用户协议".contentEquals(title.getText()));
        assertTrue(((TextView) page.findViewById(R.id.about_us_content_tv)).getText().toString().contains("欢迎使用本应用"));
    }

    // U11: the about-us page asks the server for its text
    @Test
    public void u11_aboutUsText() throws Exception {
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView text = aboutUs.findViewById(R.id.about_us_content_tv);
        Uc.waitFor(() -> text.getText().toString().contains("本地新闻与生活服务平台"));
        assertEquals("关于我们", ((TextView) aboutUs.findViewById(R.id.title_tv)).getText().toString());
    }

    // U14: the first-run consent dialog opens the agreement it names; declining ends the app
    @Test
    public void u14_consentDialogLinksAndDecline() throws Exception {
        UserProtocolActivity gate = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.user_protocol_tv);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        links[1].onClick(text);
        Intent privacy = shadowOf(gate).getNextStartedActivity();
        assertEquals(PcMianzheshenminActivity.class.getName(), privacy.getComponent().getClassName());
        PcMianzheshenminActivity page = Robolectric.buildActivity(PcMianzheshenminActivity.class, privacy).setup().get();
        TextView title = page.findViewById(R.id.title_tv);
        Uc.waitFor(() -> "隐私政策".contentEquals(title.getText()));

        assertEquals(0, Uc.exitStatus(() -> dialog.findViewById(R.id.readed_tv_disagree).performClick()));
        assertEquals(0, gate.getSharedPreferences("open_times", Context.MODE_PRIVATE).getInt("open_times", 0));
    }

    // U15: an address that is no http URL changes nothing; an http one is stored and the app restarts
    @Test
    public void u15_switchServerAddress() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogDomain dialog = new DialogDomain(host);
        dialog.show();
        String before = host.getSharedPreferences("domain", Context.MODE_PRIVATE).getString("domain", null);
        ((EditText) dialog.findViewById(R.id.et_domain)).setText("ftp://10.0.0.2");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before, host.getSharedPreferences("domain", Context.MODE_PRIVATE).getString("domain", null));

        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_domain)).setText("http://10.0.0.2:8080");
        assertEquals(0, Uc.exitStatus(() -> dialog.findViewById(R.id.ok_btn).performClick()));
        assertEquals("{\"url\":\"http://10.0.0.2:8080\",\"hasUsed\":false}",
                host.getSharedPreferences("domain", Context.MODE_PRIVATE).getString("domain", null));
        assertEquals(1, shadowOf((android.app.AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
