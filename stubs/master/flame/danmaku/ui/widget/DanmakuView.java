/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served): only what the app calls. A view
 * that flies its danmakus from right to left, each from its time on, in up to maximumLines rows.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.List;

public class DanmakuView extends View {

    /** How long a danmaku takes to cross the view, at speed factor 1. */
    private static final long DURATION = 4000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DrawHandler.Callback mCallback;
    private DanmakuContext mContext = DanmakuContext.create();
    private Danmakus mDanmakus = new Danmakus();
    private long mStart = -1;
    private long mPausedAt = -1;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only prepared is ever called here; updateTimer, danmakuShown and drawingFinished never are,
     * unlike in DanmakuFlameMaster.
     */
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /** Takes the parser's danmakus and the settings; the callback hears "prepared" next. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mContext = context;
        mDanmakus = new Danmakus();
        IDanmakus first = parser.getDanmakus();
        if (first instanceof Danmakus) {
            for (BaseDanmaku d : ((Danmakus) first).list()) mDanmakus.addItem(d);
        }
        post(() -> {
            if (mCallback != null) mCallback.prepared();
        });
    }

    public void start() {
        mStart = SystemClock.uptimeMillis();
        mPausedAt = -1;
        invalidate();
    }

    /**
     * Ignored; DanmakuFlameMaster draws a frame-rate counter when this is true.
     */
    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /** The running time; 0 before start. */
    public long getCurrentTime() {
        if (mStart < 0) return 0;
        return (mPausedAt >= 0 ? mPausedAt : SystemClock.uptimeMillis()) - mStart;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        mDanmakus.addItem(danmaku);
        postInvalidate();
    }

    /** The danmakus added so far. */
    public List<BaseDanmaku> getDanmakus() {
        return mDanmakus.list();
    }

    /**
     * The position is ignored and time resumes where it paused, unlike DanmakuFlameMaster, which
     * seeks to that position.
     */
    public void showAndResumeDrawTask(Long position) {
        setVisibility(VISIBLE);
        if (mPausedAt >= 0) {
            mStart += SystemClock.uptimeMillis() - mPausedAt;
            mPausedAt = -1;
        }
        invalidate();
    }

    public void hideAndPauseDrawTask() {
        setVisibility(INVISIBLE);
        if (mPausedAt < 0) mPausedAt = SystemClock.uptimeMillis();
    }

    public void release() {
        mDanmakus = new Danmakus();
        mStart = -1;
        mPausedAt = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStart < 0) return;
        long now = getCurrentTime();
        long duration = (long) (DURATION / Math.max(0.1f, mContext.scrollSpeedFactor));
        Integer lines = mContext.maximumLines == null ? null : mContext.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int rows = lines == null ? 5 : Math.max(1, lines);
        int row = 0;
        boolean more = false;
        // Every danmaku scrolls right to left here, TYPE_FIX_TOP ones too, unlike
        // DanmakuFlameMaster, which holds top danmakus still at the top.
        for (BaseDanmaku d : mDanmakus.list()) {
            long age = now - d.getTime();
            if (age < 0) {
                more = true;
                continue;
            }
            if (age > duration || d.text == null) continue;
            mPaint.setTextSize(d.textSize * mContext.scaleTextSize);
            mPaint.setColor(d.textColor);
            float width = mPaint.measureText(d.text.toString());
            float x = getWidth() - (getWidth() + width) * age / duration;
            float y = (row % rows + 1) * (mPaint.getTextSize() + d.padding + mContext.margin);
            canvas.drawText(d.text.toString(), x, y, mPaint);
            row++;
            more = true;
        }
        if (more && mPausedAt < 0) postInvalidateOnAnimation();
    }
}
