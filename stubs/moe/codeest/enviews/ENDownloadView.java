/* Stand-in for ENViews' ENDownloadView (moe.codeest.enviews, not served): a loading view with a state. */
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing, unlike ENViews, which animates a download arrow.
 */
public class ENDownloadView extends View {

    private int mCurrentState;

    public ENDownloadView(Context context) {
        super(context);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void start() {
        mCurrentState = 1;
        invalidate();
    }

    public void reset() {
        mCurrentState = 0;
        invalidate();
    }
}
