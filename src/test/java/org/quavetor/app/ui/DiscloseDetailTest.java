/*
 * Opens the detail screen of report 101 under Robolectric against a local server and checks
 * voting, collecting, commenting with an emoji, replying in a dialog and liking a reply, plus a
 * vote refused while logged out. Unlike the other test classes, setUp signs no one in. The two
 * tests that need a member call signIn themselves, so refusedRequestShowsTheServersMessage runs
 * logged out. openDetail returns only once the report text and a comment are both on screen.
 * Assertions then read back the rows the requests wrote into the server's store.
 */
package org.quavetor.app.ui;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.AppServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.quavetor.app.DiscloseTestSupport.signIn;
import static org.quavetor.app.DiscloseTestSupport.startServer;
import static org.quavetor.app.DiscloseTestSupport.texts;
import static org.quavetor.app.DiscloseTestSupport.waitFor;
import static org.quavetor.app.DiscloseTestSupport.withText;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DiscloseDetailTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The detail of report 101, opened as a list row opens it, once its comments show. */
    private DiscloseDetailActivity openDetail() {
        // "paramStr" carries the report id as a String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscloseDetailActivity.class).putExtra("paramStr", "101");
        DiscloseDetailActivity detail = Robolectric.buildActivity(DiscloseDetailActivity.class, intent).setup().get();
        // the report and its comments come in two answers
        waitFor(() -> shown(detail).containsAll(asList("解放路口的红绿灯坏了两天，早高峰堵成一片", "我也遇到了\uD83D\uDE20")));
        return detail;
    }

    private static List<String> shown(DiscloseDetailActivity detail) {
        // Collects every text in the window, so callers can check content regardless of which view
        // holds it.
        return texts(detail.getWindow().getDecorView());
    }

    private static View view(DiscloseDetailActivity detail, int id) {
        return detail.getWindow().getDecorView().findViewById(id);
    }

    // Q2: the report with its handling and comments; like, collect, and a comment typed with an emoji
    @Test
    public void q2_detailVotesCollectsAndComments() {
        signIn(7, "小明");
        DiscloseDetailActivity detail = openDetail();
        assertTrue(shown(detail).containsAll(asList("解放路口的红绿灯坏了两天，早高峰堵成一片", "处理意见：已通知交警部门修复", "全部评价（1）", "1回复")));

        view(detail, R.id.tv_like).performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the like, the screen must show 13 somewhere, the vote count it displays.
        assertTrue(shown(detail).contains("13"));
        // A like is stored as a vote row of type 1 for member 7.
        assertEquals(1, server.store.find("disclose_votes", "uid", "7").get(0).get("type"));

        ((Toolbar) view(detail, R.id.toolbar)).getMenu().performIdentifierAction(R.id.ab_collect, 0);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("101", server.store.find("disclose_collections", "uid", "7").get(0).get("news_id"));

        // The emoji icon opens the emoji panel; the glyph clicked there goes into the input before
        // the words are appended.
        view(detail, R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, view(detail, R.id.rl_emoji).getVisibility());
        withText(view(detail, R.id.fl_emoji), "\uD83D\uDE0A").performClick();
        EditText input = (EditText) view(detail, R.id.et_content);
        input.append("说得对");
        view(detail, R.id.tv_send).performClick();
        // The screen shows the emoji glyph, yet the stored content below reads "[微笑]" in its
        // place, so the text is stored in one form and shown in another.
        waitFor(() -> shown(detail).contains("\uD83D\uDE0A说得对"));
        Map<String, Object> comment = server.store.find("disclose_comments", "uid", "7").get(0);
        assertEquals(asList("[微笑]说得对", "小明", "101"), asList(comment.get("content"), comment.get("nickname"), comment.get("news_id")));
        // Two points rows for member 7 are expected in insertion order, the first worth 1 and the
        // second worth 2.
        assertEquals(asList(1, 2), asList(server.store.find("disclose_points", "uid", "7").get(0).get("point"),
                server.store.find("disclose_points", "uid", "7").get(1).get("point")));
    }

    // Q3: "1回复" opens the replies of a comment; a reply is stored under it and counted on the detail
    @Test
    public void q3_replyDialog() {
        signIn(7, "小明");
        DiscloseDetailActivity detail = openDetail();
        // The reply dialog opens inside the detail fragment's child fragment manager under the tag
        // "replyDialog".
        withText(detail.getWindow().getDecorView(), "1回复").performClick();
        // The fragment sits in the container whose id comes from the components library's R class.
        DiscloseDetailFragment page = (DiscloseDetailFragment) detail.getSupportFragmentManager().findFragmentById(com.example.componentslib.R.id.fl_content);
        waitFor(() -> page.getChildFragmentManager().findFragmentByTag("replyDialog") != null);
        DialogFragment replies = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("replyDialog");
        View dialog = replies.getDialog().getWindow().getDecorView();
        // Waits for the existing reply to load before typing a new one.
        waitFor(() -> texts(dialog).contains("今天已经修好了"));

        ((EditText) dialog.findViewById(R.id.et_content)).setText("谢谢");
        dialog.findViewById(R.id.tv_send).performClick();
        waitFor(() -> texts(dialog.findViewById(R.id.rv_reply)).contains("谢谢"));
        Map<String, Object> reply = server.store.find("disclose_comments", "uid", "7").get(0);
        // The reply is stored under comment 701 as parent, with to_nickname "小李".
        assertEquals(asList("701", "小明", "小李"), asList(reply.get("parent_id"), reply.get("nickname"), reply.get("to_nickname")));
        // The detail's reply label must now count two.
        assertTrue(shown(detail).contains("2回复"));

        RecyclerView list = dialog.findViewById(R.id.rv_reply);
        TextView like = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_like_comment);
        // The expected label is the shown count plus one, so "4" becomes "5"; parseInt throws if
        // the label is not a number.
        String liked = String.valueOf(Integer.parseInt(like.getText().toString()) + 1);
        like.performClick();
        waitFor(() -> !server.store.find("disclose_comment_likes", "uid", "7").isEmpty());
        // The liked comment is 702, the reply at position 0 of the list.
        assertEquals("702", server.store.find("disclose_comment_likes", "uid", "7").get(0).get("comment_id"));
        // the liked reply, bound again, keeps its new count
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // Rebinding row 0 after the toast shows whether the new count is kept in the adapter's
        // data and not only on the view.
        list.getAdapter().notifyItemChanged(0);
        waitFor(() -> !list.hasPendingAdapterUpdates());
        assertEquals(liked, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_like_comment)).getText().toString());
    }

    // A request the server refuses shows the server's message (here: voting while logged out)
    @Test
    public void refusedRequestShowsTheServersMessage() {
        // No signIn here, so the vote request goes out logged out.
        DiscloseDetailActivity detail = openDetail();
        view(detail, R.id.tv_like).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused vote must leave no vote row behind.
        assertTrue(server.store.table("disclose_votes").isEmpty());
    }
}
