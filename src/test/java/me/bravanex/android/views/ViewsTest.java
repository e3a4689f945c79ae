/*
 * Drives the library's widgets under Robolectric and checks what a user would see: digits typed on
 * the number keyboard into the code view, sizes, texts and pixels that views take from XML
 * attributes, where the popup puts its arrow, how on-screen messages replace each other and time
 * out, and the toast and notification helpers. Each test builds its views on its own activity and
 * attaches them where layout or windows matter. It calls idle() before checking anything that is
 * posted rather than done at once.
 */
package me.bravanex.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import me.bravanex.android.views.input.CodeView;
import me.bravanex.android.views.input.NumberKeyboard;
import me.bravanex.android.views.item.ItemView;
import me.bravanex.android.views.msg.XMessage;
import me.bravanex.android.views.notification.NotificationHelper;
import me.bravanex.android.views.pop.Popup;
import me.bravanex.android.views.pop.Popups;
import me.bravanex.android.views.pop.ShadowRadiusFrameLayout;
import me.bravanex.android.views.toast.XToast;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own activity, already taken
     * through create, start and resume by setup().
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs every task already due on the main looper; posted work such as layout passes and
     * message animations does not happen until the test drains it this way.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // B3: a code typed on the number keyboard
    @Test
    public void codeEntryWithNumberKeyboard() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // The attribute values are given as strings and parsed as the view parses them from layout
        // XML: 4 digits, shown as a password.
        CodeView codeView = new CodeView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.code_view_length, "4").addAttribute(R.attr.code_view_show_type, "password").build());
        NumberKeyboard keyboard = new NumberKeyboard(activity);
        root.addView(codeView, new LinearLayout.LayoutParams(400, 80));
        root.addView(keyboard);
        activity.setContentView(root);
        keyboard.bind(codeView);
        final List<String> events = new ArrayList<>();
        codeView.setOnInputListener(new CodeView.OnInputListener() {
            @Override public void onComplete(String content) {
                events.add("complete " + content);
            }

            @Override public void onValueChanged(String content) {
                events.add(content);
            }
        });
        // Traced: 1, 2 and 3 give 1, 12 and 123; delete drops the last digit, back to 12; 0 gives
        // 120; 9 fills the fourth place, which is reported only through onComplete, not
        // onValueChanged; the last 8 finds no room, so the code stays 1209 and no event follows.
        int[] keys = {R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_delete, R.id.keyboard_0,
                R.id.keyboard_9, R.id.keyboard_8};
        for (int key : keys) {
            keyboard.findViewById(key).performClick();
        }
        assertEquals("1209", codeView.getCode());
        assertEquals(Arrays.asList("1", "12", "123", "12", "120", "complete 1209"), events);
        assertEquals("删除", ((TextView) keyboard.findViewById(R.id.keyboard_delete)).getText().toString());

        // Hide sets the keyboard to GONE rather than INVISIBLE; tapping the bound code view brings
        // it back.
        keyboard.findViewById(R.id.keyboard_hide).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        codeView.performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
    }

    // B3: ratio image, item and progress circle from their XML attributes
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewsFromXmlAttributes() {
        // The ratio is width over height: with an exact width of 300 and no limit on height, 300 /
        // 1.5 gives the expected 200.
        RatioImageView image = new RatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.riv_ratio, "1.5").build());
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, image.getMeasuredHeight());

        ItemView item = new ItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.item_view_left_txt, "手机号")
                .addAttribute(R.attr.item_view_right_hint, "未绑定")
                .addAttribute(R.attr.item_view_right_text_style, "bold").build());
        assertEquals("手机号", item.getLeftTextView().getText().toString());
        assertEquals("未绑定", item.getRightTextView().getHint().toString());
        assertTrue(item.getRightTextView().getTypeface().isBold());
        // The left typeface may be null when no style was set, so this only checks that it is not
        // bold.
        assertFalse(item.getLeftTextView().getTypeface() != null && item.getLeftTextView().getTypeface().isBold());

        // a quarter circle clockwise from twelve o'clock, in the ring's own colours
        CircleProgress progress = new CircleProgress(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circle_progress_progress, "0.25")
                .addAttribute(R.attr.circle_progress_color, "#FF0000FF")
                .addAttribute(R.attr.circle_progress_second_color, "#FF00FF00")
                .addAttribute(R.attr.circle_progress_stroke_width, "20px").build());
        // The view is laid out directly at 100 by 100 with no parent and painted into a bitmap of
        // the same size; NATIVE graphics mode makes the canvas really write pixels.
        progress.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        progress.draw(new Canvas(bitmap));
        // Each ring sample lies about 38 px from the centre (50, 50). This one, up and to the
        // right, falls in the first quarter and has the progress colour. The points below and to
        // the left fall in the rest of the ring, drawn in the second colour.
        assertEquals(Color.BLUE, bitmap.getPixel(77, 23));
        assertEquals(Color.GREEN, bitmap.getPixel(50, 88));
        assertEquals(Color.GREEN, bitmap.getPixel(12, 50));
        // This point is only 17 px from the centre, inside the ring, and reads white.
        assertEquals(Color.WHITE, bitmap.getPixel(50, 33));
    }

    // B3: the report popup: a rounded box with an arrow at its anchor, above it when there is room
    @Test
    public void popupPointsAtItsAnchor() {
        FrameLayout root = new FrameLayout(activity);
        TextView top = new TextView(activity);
        TextView bottom = new TextView(activity);
        // Both anchors sit at the right edge, one at the top of the root and one at the bottom, so
        // one has room above it and the other has none.
        root.addView(top, new FrameLayout.LayoutParams(100, 50, Gravity.TOP | Gravity.END));
        root.addView(bottom, new FrameLayout.LayoutParams(100, 50, Gravity.BOTTOM | Gravity.END));
        activity.setContentView(root);
        // Lets the layout pass run so the anchors have positions before the popup places itself
        // against them.
        idle();

        TextView content = new TextView(activity);
        content.setText("不想看到此评论");
        // Dims the screen by 0.6 and shifts the popup 180 px to the left. It is a white box with
        // radius 10 and a 20 by 20 arrow, and direction 0 puts it above the anchor when there is
        // space.
        Popup popup = Popups.popup(activity).view(content).dimAmount(0.6f).offsetX(-180).bgColor(Color.WHITE)
                .preferredDirection(0).arrow(true).radius(10).arrowSize(20, 20).show(bottom);
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // With room above the anchor the box is child 0 and the arrow child 1, so the arrow lies
        // between box and anchor.
        LinearLayout shown = (LinearLayout) window.getContentView();
        ShadowRadiusFrameLayout box = (ShadowRadiusFrameLayout) shown.getChildAt(0);
        assertEquals(content, box.getChildAt(0));
        assertTrue(box.getClipToOutline());
        assertEquals(2, shown.getChildCount());
        // The window parameters sit on the root of the popup's view tree; the dim flag and amount
        // there darken the screen behind it.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) shown.getRootView().getLayoutParams();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(0.6f, params.dimAmount, 0.001f);
        popup.dismiss();
        assertFalse(window.isShowing());

        // no room above the top view: below it, the arrow first
        Popups.popup(activity).view(content).preferredDirection(0).arrow(true).show(top);
        LinearLayout below = (LinearLayout) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Below an anchor the order flips: the arrow is child 0, next to the anchor, and the box
        // is child 1.
        assertTrue(below.getChildAt(1) instanceof ShadowRadiusFrameLayout);
    }

    // B3: messages slide in one at a time; the newest replaces the one on screen; each times out
    @Test
    public void messagesQueueAndTimeOut() {
        TextView first = new TextView(activity);
        TextView second = new TextView(activity);
        // Showing a message attaches its view inside the activity, so a non-null parent means it
        // is on screen.
        XMessage.make(activity, first, 3000).show();
        idle();
        assertNotNull(first.getParent());
        XMessage again = XMessage.make(activity, second, 3000);
        again.show();
        idle();
        // Only one message shows at a time: showing the second detaches the first.
        assertNull(first.getParent());
        assertNotNull(second.getParent());
        // showing it again only restarts its time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        again.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Timeline: the restart came at 2000 ms, so at 4000 ms the first 3000 ms would be over but
        // the restarted time has 1000 ms left; at 5500 ms, 3500 ms after the restart, the view is
        // gone.
        assertNotNull(second.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(second.getParent());
    }

    // B3: toasts and a notification
    @Test
    public void toastAndNotification() {
        XToast.error(activity, "获取权限失败");
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("获取权限失败", toast.getText().toString());
        XToast.info(null, "主播忙线");
        // With a null context the info toast still shows, and its view is the very TextView used
        // before, since View keeps Object's identity equals.
        assertEquals(toast, ShadowToast.getLatestToast().getView());

        // Different request codes and actions keep the two PendingIntents from matching each
        // other; recent API levels require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent open = PendingIntent.getActivity(activity, 1, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent call = PendingIntent.getActivity(activity, 2, new Intent("call"), PendingIntent.FLAG_IMMUTABLE);
        // The channel's id and visible name come first. The setters return the helper, so
        // importance, texts, icon and both intents are set in one chain before show.
        NotificationHelper helper = new NotificationHelper(activity, "live", "直播提醒")
                .setImportance(NotificationHelper.IMPORTANCE_HIGH).setTitle("开播了").setContent("你关注的主播开始直播")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentPendingIntent(open).setFullPendingIntent(call);
        helper.show(7);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager keeps posted notifications by id: 7 finds the one just shown, and
        // after cancel(7) finds nothing.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("开播了", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(open, notification.contentIntent);
        assertEquals(call, notification.fullScreenIntent);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("live").getImportance());
        assertTrue(helper.isOpen());
        helper.cancel(7);
        assertNull(shadowOf(manager).getNotification(7));
    }
}
