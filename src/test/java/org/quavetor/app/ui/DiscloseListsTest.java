/*
 * Seeds the server's store with reports and dynamics of member 7, then drives the video player,
 * search with its history, a column's hot list, the member's own reports with delete, and the
 * dynamics list with re-editing a refused report. Each test either hosts a fragment with host or
 * builds an activity. It then waits with waitFor until the server's answers are on screen and
 * reads rows back from server.store. setUp signs member 7 in, and report builds rows as that
 * member, so the member's own lists show them.
 */
package org.quavetor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.quavetor.app.context.SearchHistoryManager;
import org.quavetor.app.model.Dynamic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.quavetor.app.DiscloseTestSupport.host;
import static org.quavetor.app.DiscloseTestSupport.list;
import static org.quavetor.app.DiscloseTestSupport.signIn;
import static org.quavetor.app.DiscloseTestSupport.startServer;
import static org.quavetor.app.DiscloseTestSupport.texts;
import static org.quavetor.app.DiscloseTestSupport.waitFor;
import static org.quavetor.app.DiscloseTestSupport.withText;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DiscloseListsTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signIn(7, "小明");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A report of the member 7 as the server keeps one. */
    private Map<String, Object> report(String id, String text, int type) {
        // LinkedHashMap keeps the keys in insertion order; the row gets one attachment whose
        // att_id is "9" plus the id, so "401" gives "9401".
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("news_id", id);
        b.put("uid", "7");
        b.put("nickname", "小明");
        b.put("special_column_id", "1");
        b.put("category_id", "2");
        b.put("status", 1);
        b.put("type", type);
        b.put("burst_content", text);
        b.put("created_at", "2026-12-10 09:00:00");
        Map<String, Object> att = new LinkedHashMap<>();
        att.put("att_id", "9" + id);
        att.put("type", type);
        // Type 2 rows get a video path and any other type gets a photo path, both relative to the
        // server.
        att.put("url", type == 2 ? "/bursta01/files/clip.mp4" : "/bursta01/files/disclose_photo.png");
        b.put("attchment", new ArrayList<>(asList(att)));
        // Returns what the store's insert returns.
        return server.store.insert("disclose_bursts", b);
    }

    // Q7: a video report's cover on its detail page plays its video, over and over
    @Test
    public void q7_videoPlayer() {
        // Type 2 makes this a video report whose attachment path is the clip.
        report("401", "地铁站口的积水视频", 2);
        DiscloseDetailActivity detail = Robolectric.buildActivity(DiscloseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscloseDetailActivity.class).putExtra("paramStr", "401")).setup().get();
        View cover = detail.getWindow().getDecorView().findViewById(R.id.rl_video);
        // the cover shows before the report arrives; its click plays once the report is bound
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("地铁站口的积水视频"));
        // The cover is already visible before the click; the click only plays once the report text
        // is bound.
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        // The cover's click starts the player screen, which is built here from the captured
        // intent.
        Intent play = shadowOf(detail).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.video_view2);
        ShadowVideoView shadow = shadowOf(video);
        // The player's URI joins the server's base URL with the stored relative path, so a base
        // URL u gives u + "/bursta01/files/clip.mp4".
        assertEquals(server.url() + "/bursta01/files/clip.mp4", shadow.getVideoURIString());
        // Nothing really loads under Robolectric, so onPrepared is called by hand; state START
        // then shows that playback was begun.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    // Q8: a search shows the reports that say the words and keeps the words; the history searches again
    @Test
    public void q8_searchWithHistory() {
        Fragment search = host(SearchDiscloseFragment.class, new android.os.Bundle());
        EditText words = search.getView().findViewById(R.id.et_search);
        words.setText("红绿灯");
        // Only a key-up Enter event is sent, and it must start the search.
        words.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        View results = search.getView().findViewById(R.id.fl_content);
        waitFor(() -> texts(results).contains("解放路口的红绿灯坏了两天，早高峰堵成一片"));
        // A report without the words must not be among the results.
        assertFalse(texts(results).contains("河滨公园的垃圾桶满了没人清理"));
        // The search words must be kept as the only history entry.
        assertEquals(asList("红绿灯"), SearchHistoryManager.INSTANCE.getKeys());

        // Emptying the input brings the history view back.
        words.setText("");
        View history = search.getView().findViewById(R.id.rbl_history);
        assertTrue(texts(history).contains("红绿灯"));
        ((View) withText(history, "红绿灯")).performClick();
        // Clicking a history entry must search again and show the results view.
        assertEquals(View.VISIBLE, results.getVisibility());
        words.setText("");
        // Clearing the history must leave the history view with no texts.
        withText(search.getView(), "清除历史").performClick();
        assertTrue(texts(history).isEmpty());
    }

    // Q9: the column's hot list, most voted first; nothing is loaded twice when scrolling on
    @Test
    public void q9_hotList() {
        // Adds 24 reports, ids 500 to 523, more than one page holds.
        for (int i = 0; i < 24; i++) report(String.valueOf(500 + i), "第" + i + "条", 1);
        Fragment hot = host(DiscloseListFragment.class, DiscloseListFragment.Companion.getBundle(1001, "1"));
        // The first page holds 20 rows.
        waitFor(() -> list(hot).getAdapter().getItemCount() == 20);
        // The first row is a report not added here, ahead of all 24 new ones.
        assertTrue(texts(list(hot).getChildAt(0)).contains("解放路口的红绿灯坏了两天，早高峰堵成一片"));
        ((SmartRefreshLayout) hot.getView().findViewById(R.id.refresh_layout)).autoLoadMore();
        waitFor(() -> true);
        // Loading more adds nothing, and the server log must show exactly one hot list request.
        assertEquals(20, list(hot).getAdapter().getItemCount());
        assertEquals(1, server.log().stream().filter(l -> l.contains("hotPanel")).count());
    }

    // Q10: my own reports, each deletable after a confirmation
    @Test
    public void q10_myReportsWithDelete() {
        report("601", "小区门口的井盖丢了", 1);
        report("602", "路边的树倒了", 1);
        Fragment mine = host(MyDiscloseFragment.class, new android.os.Bundle());
        waitFor(() -> texts(list(mine)).containsAll(asList("小区门口的井盖丢了", "路边的树倒了")));
        // The top view stays hidden on the member's own list.
        assertEquals(View.GONE, mine.getView().findViewById(R.id.ll_top_view).getVisibility());

        // Row order is not assumed: this picks whichever of the first two rows shows "路边的树倒了".
        int row = texts(list(mine).getChildAt(0)).contains("路边的树倒了") ? 0 : 1;
        list(mine).getChildAt(row).findViewById(R.id.iv_delete).performClick();
        // Deleting asks first; the confirm button's id comes from the components library.
        ShadowDialog.getLatestDialog().findViewById(com.example.componentslib.R.id.btn_confirm).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list(mine).getAdapter().getItemCount() == 1);
        assertTrue(texts(list(mine)).contains("小区门口的井盖丢了"));
        // The deleted report stays in the store, flagged with deleted true.
        assertEquals(true, server.store.find("disclose_bursts", "news_id", "602").get(0).get("deleted"));
    }

    // Q11: my dynamics: a like and a dislike of my report, and a failed review whose report I edit and send again
    @Test
    public void q11_myDynamicsAndEdit() {
        report("701", "楼道里堆满了杂物", 1);
        // Type 3 is the like; the refused and disliked dynamics below are copies of it with some
        // fields changed.
        Map<String, Object> liked = new LinkedHashMap<>();
        liked.put("dynamic_id", "801");
        liked.put("uid", "7");
        liked.put("news_id", "701");
        liked.put("type", 3);
        liked.put("f_nickname", "老王");
        liked.put("created_at", "2026-12-11 10:00:00");
        server.store.insert("disclose_dynamics", liked);
        // Copying from liked keeps uid and news_id and then sets type 2 with status 2 for the
        // refused review.
        Map<String, Object> refused = new LinkedHashMap<>(liked);
        refused.put("dynamic_id", "802");
        refused.put("type", 2);
        refused.put("status", 2);
        refused.put("created_at", "2026-12-12 10:00:00");
        server.store.insert("disclose_dynamics", refused);
        Map<String, Object> disliked = new LinkedHashMap<>(liked);
        disliked.put("dynamic_id", "803");
        disliked.put("type", 4);
        server.store.insert("disclose_dynamics", disliked);
        // The notice set on report 701 is the failure reason the list must show.
        server.store.find("disclose_bursts", "news_id", "701").get(0).put("notice", "图片不清晰");

        Fragment dynamics = host(DiscloseDynamicFragment.class, new android.os.Bundle());
        waitFor(() -> list(dynamics).getAdapter().getItemCount() == 3);
        List<String> shown = texts(list(dynamics));
        // The message passed to assertTrue is the shown list, so a failure prints every text on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(asList("赞了我", "反对我", "审核失败: ", "图片不清晰", "重新编辑", "我: 楼道里堆满了杂物")));

        // rows is the adapter's own data list, kept by reference so that later replacement of its
        // items can be seen.
        List<Dynamic> rows = ((BaseQuickAdapter<Dynamic, ?>) list(dynamics).getAdapter()).getData();
        Dynamic first = rows.get(0);
        withText(list(dynamics), "重新编辑").performClick();
        Intent edit = shadowOf(dynamics.getActivity()).getNextStartedActivity();
        // The edit screen is built from the intent the "重新编辑" click started.
        CreateDiscloseActivity create = Robolectric.buildActivity(CreateDiscloseActivity.class, edit).setup().get();
        EditText text = create.findViewById(R.id.et_content);
        // the report's text and its column arrive in two answers
        waitFor(() -> "楼道里堆满了杂物".equals(text.getText().toString())
                && "城市".equals(((TextView) create.findViewById(R.id.tv_special_columns)).getText().toString()));
        text.setText("楼道里堆满了杂物，已拍清楚");
        create.findViewById(R.id.toolbarRightTextView).performClick();
        // Sending an edit shows its own toast and must overwrite the stored content.
        waitFor(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("楼道里堆满了杂物，已拍清楚", server.store.find("disclose_bursts", "news_id", "701").get(0).get("burst_content"));

        // the edit loads the list again; its rows are then bound to other dynamics, all likes now: each shows the like's label
        waitFor(() -> rows.get(0) != first);
        // With every item set to type 3 and the list rebound, the like label must appear exactly
        // rows.size() times, so no row keeps a label from its earlier binding.
        for (Dynamic d : rows) d.setType(3);
        list(dynamics).getAdapter().notifyDataSetChanged();
        waitFor(() -> Collections.frequency(texts(list(dynamics)), "赞了我") == rows.size());
    }
}
