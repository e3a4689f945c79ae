/*
 * Robolectric tests that host an emoticon keyboard in a fragment holding an EditText and an
 * initially hidden emojiContent layout, then drive it by clicking views found through their text
 * or content description. The first test builds two seven-column page sets whose click listener
 * inserts through XEmoticon.insert2View and deletes through XEmoticon.deleteEvent, then switches
 * between the panel and the soft keyboard. The second test turns bracketed emoticon names in plain
 * text into ImageSpans.
 */
package cn.bravanex.chatkeyboard.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;

/**
 * The emoticon keyboard wired as SubCommentsDialog wires it: a click on an emoticon inserts it
 * into the input, the delete key takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
public class KbTest {

    /**
     * Builds its views in code, so no layout resources are needed; the test reads input and
     * emojiContent only after commitNow has created the view.
     */
    public static class InputFragment extends Fragment {
        EditText input;
        LinearLayout emojiContent;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            input = new EditText(getContext());
            emojiContent = new LinearLayout(getContext());
            emojiContent.setVisibility(View.GONE);
            root.addView(input);
            root.addView(emojiContent);
            return root;
        }
    }

    /**
     * Both resolver factories are registered on one instance, and the assertions below expect
     * names from both page sets to become images.
     */
    private final XEmoticon xEmoticon = new XEmoticon.Builder()
            .addResolverFactory(XlhResolverFactory.create())
            .addResolverFactory(DefResolverFactory.create())
            .build();

    /**
     * Returns the first view whose content description or text contains the string, or null if
     * none does; the null case is how the test checks that an emoticon is not on screen yet.
     */
    private static View find(View root, String contentDescription) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    // B5
    @Test
    public void emoticonPagesInsertAndDelete() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final InputFragment fragment = new InputFragment();
        // commitNow runs the transaction at once, so onCreateView has already set fragment.input
        // on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final EditText input = fragment.input;

        Kb kb = new Kb.Builder(fragment)
                .addPageSet(new PageSet.Builder().setColumn(7).setEmoticons(DefEmoticonUtils.getEmoticonList())
                        .setIcon(cn.bravanex.emoticons.R.mipmap.d_weixiao).build())
                .addPageSet(new PageSet.Builder().setColumn(7).setEmoticons(XlhEmoticonUtils.getEmoticonList())
                        .setIcon(cn.bravanex.emoticions.xlh.R.mipmap.lxh_xiaohaha).build())
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override public void onEmoticonClick(Emoticon emoticon, int position, int pageSetIndex) {
                        xEmoticon.insert2View(input, emoticon);
                    }

                    @Override public void onOperation(String s) {
                        if ("DELETE_OPERATION".equals(s)) {
                            XEmoticon.deleteEvent(input);
                        }
                    }
                }).with(fragment.emojiContent)
                .build();
        // The state values are only compared with what getKbState returns, each checked together
        // with the visibility of emojiContent or of its first child.
        assertEquals(100, kb.getKbState());
        kb.showKb();
        // Runs the pending main-looper tasks so that anything showKb queued has taken effect
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(101, kb.getKbState());
        assertEquals(View.VISIBLE, fragment.emojiContent.getVisibility());

        View panel = fragment.emojiContent;
        find(panel, "[微笑]").performClick();
        // Plain text between the two emoticons lets the deletes below tell whole emoticons from
        // single characters.
        input.getText().append("好");
        // the lxh set is on later pages: its tab, the second, turns to its first page
        assertEquals(null, find(panel, "[lxh悲催]"));
        // The tab is reached by child position; the assertions that [lxh悲催] is absent before the
        // click and present after it show the right page was turned to.
        LinearLayout panelView = (LinearLayout) fragment.emojiContent.getChildAt(0);
        ((ViewGroup) panelView.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(panel, "[lxh悲催]").performClick();
        assertEquals("[微笑]好[lxh悲催]", input.getText().toString());
        // Two ImageSpans for two emoticons show that the inserted names are rendered as images,
        // not only as bracketed text.
        assertEquals(2, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        find(panel, "删除").performClick();
        assertEquals("[微笑]好", input.getText().toString());
        // From "[微笑]好" the next delete removes the single character 好 and the last one removes the
        // whole [微笑], leaving the text empty.
        find(panel, "删除").performClick();
        find(panel, "删除").performClick();
        assertEquals("", input.getText().toString());

        // openSoftKeyboard is expected to hide the panel's first child and closeSoftKeyboard to
        // show it again, each with its own state value.
        kb.openSoftKeyboard(input);
        assertEquals(102, kb.getKbState());
        assertEquals(View.GONE, panelView.getVisibility());
        kb.closeSoftKeyboard();
        assertEquals(101, kb.getKbState());
        assertEquals(View.VISIBLE, panelView.getVisibility());
    }

    // B5: emoticon text to image spans, as comments and danmaku show it
    @Test
    public void emoticonTextBecomesImages() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // [没有这个] matches no emoticon, so it stays plain text and only two spans are made; the 40
        // passed here comes back as the second drawable's height.
        Spanned text = (Spanned) xEmoticon.parserContent(activity, "你好[微笑][lxh悲催][没有这个]", 40);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // 你好 takes indices 0 and 1, so the first span starts at 2, on [微笑].
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals("[lxh悲催]", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        assertEquals(40, spans[1].getDrawable().getBounds().height());

        TextView comment = new TextView(activity);
        xEmoticon.displayEmoticon(comment, "[赞][赞]");
        assertEquals("[赞][赞]", comment.getText().toString());
        // [赞][赞] is six characters long, so the range 0 to 6 covers both repeated emoticons.
        assertTrue(((Spanned) comment.getText()).getSpans(0, 6, ImageSpan.class).length == 2);
    }
}
