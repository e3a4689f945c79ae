/*
 * Stand-in for Fragmentation's SupportActivityDelegate (me.yokeyword.fragmentation): keeps the
 * activity's fragment animator, posts to the main thread, and on back pops the fragment back stack
 * or closes the activity.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {

    private final ISupportActivity support;
    private final FragmentActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) {
            throw new RuntimeException("Must extends FragmentActivity/AppCompatActivity");
        }
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        fragmentAnimator = support.onCreateFragmentAnimator();
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction(activity.getSupportFragmentManager());
    }

    public FragmentAnimator getFragmentAnimator() {
        return fragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }

    /**
     * Gives no animations, unlike Fragmentation's default vertical animator.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Fragments are never asked to handle back first, unlike Fragmentation, which lets the top
     * fragment's onBackPressedSupport take it.
     */
    public void onBackPressedSupport() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(activity);
        }
    }
}
