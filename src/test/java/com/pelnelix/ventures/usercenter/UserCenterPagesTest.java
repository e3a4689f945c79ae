/*
 * Covers the user-center screens that work without a signed-in member, each run through
 * Robolectric against a local HTTP server started and stopped around every test. The tests drive
 * the views directly and use Uc.waitFor to wait for server replies. They check the results in
 * toasts, dialogs, started intents, loaded URLs and the server's store and request log.
 * RecyclerViews are measured and laid out by hand before their child views are searched. The
 * consent-decline and server-address tests catch the resulting process exit with Uc.exitStatus
 * instead of letting the JVM stop.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.navigation.UserProtocolActivity;
import com.pelnelix.ventures.nmgwywevxac.app.GetConfigService;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountGoodsActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.normal.DiscountNormalFragment;
import com.pelnelix.ventures.usercenter.discount_coupon.search.DiscountSearchActivity;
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

import java.io.File;

import server.AppServer;
import server.KitTests;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The user center's pages that need no signed-in user: company search, about, about us, articles, server address. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterPagesTest {

    /**
     * Fresh for each test, so the store and request log hold only that test's traffic.
     */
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
        // The server's full unit list has three entries.
        Uc.waitFor(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) search.findViewById(R.id.et_key)).setText("中学");
        Uc.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without a manual measure and layout, the RecyclerView creates no child views, and
        // withText would find nothing to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ((android.view.View) KitTests.withText(list, "市第一中学").getParent()).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The picked unit is returned as its code, 8002, in the result extra.
        assertEquals("8002", shadowOf(search).getResultIntent().getStringExtra("result"));
    }

    // U9: the config the app fetched at start (written to the config file) names the privacy page the agreement screen shows
    @Test
    public void u9_privacyAgreementFromTheConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only create is run. The launcher's onCreate starts GetConfigService, whose intent is
        // taken from the started-service queue below.
        UserProtocolActivity launcher = Robolectric.buildActivity(UserProtocolActivity.class).create().get();
        // Runs the service by hand with that intent, because Robolectric does not start it on its
        // own.
        Robolectric.buildService(GetConfigService.class, shadowOf(launcher).getNextStartedService()).create().startCommand(0, 1);
        // The service writes the fetched config to config.json in the app's files directory, so
        // that file appearing marks the end of the fetch.
        File config = new File(app.getFilesDir(), "config.json");
        Uc.waitFor(config::exists);
        PrivacyAgreementActivity page = Robolectric.buildActivity(PrivacyAgreementActivity.class).setup().get();
        assertEquals("隐私协议", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The privacy page URL comes from the saved config, which makes it an address on the local
        // server.
        assertEquals(server.url() + "/Member/Article/privacy.html", shadowOf((WebView) page.findViewById(R.id.main_webview)).getLastLoadedUrl());
    }

    // U10: the about page shows the version; the update check offers the newer version and opens its download
    @Test
    public void u10_aboutChecksForUpdate() throws Exception {
        // showAndroid is set to true on the about page, and the update-check row is used below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PcAboutActivity.class).putExtra("showAndroid", true);
        PcAboutActivity about = Robolectric.buildActivity(PcAboutActivity.class, intent).setup().get();
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.banben_xinxi_text)).getText().toString());
        about.findViewById(R.id.banben_xinxi_update).performClick();
        // The update check is asynchronous. The dialog offers version 1.2.0 with its release
        // notes.
        Uc.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增优惠券专区"));
        // Confirming the dialog starts an ACTION_VIEW for the download URL, and idling runs the
        // click's work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "/download/app-1.2.0.apk", open.getDataString());
        // The request sends the installed version and the client type as query parameters.
        assertTrue(server.log().contains("GET /api/system/checkUpdateClient?version=1.0.0&client_type=Android"));

        // the feedback row: an empty opinion is refused, a written one is kept
        about.findViewById(R.id.yijianfankui).performClick();
        Activity feedback = Robolectric.buildActivity(com.pelnelix.ventures.usercenter.view.PcFeedInfoActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // An empty opinion is refused on the device, so the toast can be checked without waiting.
        feedback.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入反馈内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feed_content_et)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.submit_btn).performClick();
        Uc.waitFor(feedback::isFinishing);
        // The server keeps the submitted text as the first row of opinions.
        assertEquals("希望增加夜间模式", server.store.table("opinions").get(0).get("content"));

        // its rows open the articles: the user agreement
        about.findViewById(R.id.mianzhe).performClick();
        Intent article = shadowOf(about).getNextStartedActivity();
        // The mianzhe row opens the article page with type b, and that page then loads the user
        // agreement.
        assertEquals("b", article.getStringExtra("type"));
        PcMianzheshenminActivity page = Robolectric.buildActivity(PcMianzheshenminActivity.class, article).setup().get();
        TextView title = page.findViewById(R.id.title_tv);
        // The title arrives with the article from the server, so the test waits for it.
        Uc.waitFor(() -> "用户协议".contentEquals(title.getText()));
        assertTrue(((TextView) page.findViewById(R.id.about_us_content_tv)).getText().toString().contains("欢迎使用本应用"));
    }

    // U13: coupon goods of a category in price order; a card opens its goods page; search by suggestion, kept in the history
    @Test
    public void u13_discountCoupons() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        // fragment_id picks the category whose goods the fragment loads.
        args.putInt("fragment_id", 1);
        Fragment goods = Fragment.instantiate(host, DiscountNormalFragment.class.getName(), args);
        // commitNow attaches the fragment at once, so getView is available on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, goods).commitNow();
        RecyclerView list = goods.getView().findViewById(R.id.discount_normal_rv);
        // The adapter can still be null until the first load, which is why that is checked first.
        Uc.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        goods.getView().findViewById(R.id.order_price_ll).performClick();
        // The price order is tapped twice. Only after the second tap is 红茶礼盒 expected first.
        goods.getView().findViewById(R.id.order_price_ll).performClick();
        // Layout is redone inside the wait, because each reload replaces the items and the
        // children have to be created again.
        Uc.waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return "红茶礼盒".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.discount_title_tv)).getText());
        });
        View first = list.getChildAt(0);
        assertEquals("98.00", ((TextView) first.findViewById(R.id.discount_price)).getText().toString());
        first.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // The card passes a path relative to the server as url.
        assertEquals("/goods/102.html", open.getStringExtra("url"));
        DiscountGoodsActivity page = Robolectric.buildActivity(DiscountGoodsActivity.class, open).setup().get();
        // The goods page joins that path to the server address before handing it to its web
        // fragment as load_url.
        assertEquals(server.url() + "/goods/102.html", page.getSupportFragmentManager().findFragmentById(R.id.fragment_web).getArguments().getString("load_url"));
        assertTrue(KitTests.fetch(server.url() + "/goods/102.html").contains("<h3>红茶礼盒</h3>"));

        DiscountSearchActivity search = Robolectric.buildActivity(DiscountSearchActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.discount_search_hot_flow_layout);
        // The server supplies three hot search words, and the screen adds each as a child of the
        // flow layout.
        Uc.waitFor(() -> hot.getChildCount() == 3);
        ((EditText) search.findViewById(R.id.discount_search_et)).setText("茶");
        RecyclerView index = search.findViewById(R.id.discount_search_index_rv);
        // Typing 茶 brings up two suggestions from the server.
        Uc.waitFor(() -> index.getAdapter().getItemCount() == 2);
        index.measure(0, 0);
        index.layout(0, 0, 1000, 1000);
        // Tapping a suggestion runs the search, which shows the result list with one item.
        KitTests.withText(index, "红茶礼盒").performClick();
        RecyclerView result = search.findViewById(R.id.discount_search_result_rv);
        Uc.waitFor(() -> result.getVisibility() == View.VISIBLE && result.getAdapter().getItemCount() == 1);
        // The delete icon brings back the history view, and the history now holds the term just
        // searched.
        search.findViewById(R.id.discount_search_delete_iv).performClick();
        ViewGroup history = search.findViewById(R.id.discount_search_history_flow_layout);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_rl).getVisibility());
        assertEquals("红茶礼盒", ((TextView) history.getChildAt(0)).getText().toString());
    }

    // U11: the about-us page asks the server for its text; its back area closes it
    @Test
    public void u11_aboutUsText() throws Exception {
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView text = aboutUs.findViewById(R.id.about_us_content_tv);
        // The text is fetched from the server after the screen opens, so the test waits for it.
        Uc.waitFor(() -> text.getText().toString().contains("本地新闻与生活服务平台"));
        assertEquals("关于我们", ((TextView) aboutUs.findViewById(R.id.title_tv)).getText().toString());
        // the header's back area (wired by the layout) closes the page
        aboutUs.findViewById(R.id.back_rl).performClick();
        assertTrue(aboutUs.isFinishing());
    }

    // U14: the first-run consent dialog opens the agreement it names; declining ends the app
    @Test
    public void u14_consentDialogLinksAndDecline() throws Exception {
        UserProtocolActivity gate = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        // The consent dialog is posted to the main looper, so idling is needed before
        // getLatestDialog returns it.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.user_protocol_tv);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The text's second clickable span opens the privacy policy page.
        links[1].onClick(text);
        Intent privacy = shadowOf(gate).getNextStartedActivity();
        assertEquals(PcMianzheshenminActivity.class.getName(), privacy.getComponent().getClassName());
        PcMianzheshenminActivity page = Robolectric.buildActivity(PcMianzheshenminActivity.class, privacy).setup().get();
        TextView title = page.findViewById(R.id.title_tv);
        Uc.waitFor(() -> "隐私政策".contentEquals(title.getText()));

        // Declining ends the app with exit status 0, which exitStatus catches instead of letting
        // the JVM stop.
        assertEquals(0, Uc.exitStatus(() -> dialog.findViewById(R.id.readed_tv_disagree).performClick()));
        // Declining leaves open_times at 0 in that preference file.
        assertEquals(0, gate.getSharedPreferences("open_times", Context.MODE_PRIVATE).getInt("open_times", 0));
    }

    // U15: an address that is no http URL changes nothing; an http one is stored and the app restarts
    @Test
    public void u15_switchServerAddress() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown over a bare Activity, so nothing else on screen takes part.
        DialogDomain dialog = new DialogDomain(host);
        dialog.show();
        String before = host.getSharedPreferences("domain", Context.MODE_PRIVATE).getString("domain", null);
        ((EditText) dialog.findViewById(R.id.et_domain)).setText("ftp://10.0.0.2");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(before, host.getSharedPreferences("domain", Context.MODE_PRIVATE).getString("domain", null));

        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_domain)).setText("http://10.0.0.2:8080");
        // An http address ends the process with status 0, which is caught here.
        assertEquals(0, Uc.exitStatus(() -> dialog.findViewById(R.id.ok_btn).performClick()));
        // The new address is stored as JSON with hasUsed set to false.
        assertEquals("{\"url\":\"http://10.0.0.2:8080\",\"hasUsed\":false}",
                host.getSharedPreferences("domain", Context.MODE_PRIVATE).getString("domain", null));
        // One alarm is scheduled before the exit, and that is how the app restarts.
        assertEquals(1, shadowOf((android.app.AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
