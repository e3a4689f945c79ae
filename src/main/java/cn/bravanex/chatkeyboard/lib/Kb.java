/*
 * Places an EmoticonsPanel, hidden at first, inside the container given to the Builder, and
 * switches between it and the system soft keyboard for an EditText. The Builder gathers the
 * fragment, page sets, listener and container. build must come after with, because the constructor
 * adds the panel to that container. The fragment must be attached, since requireContext is used.
 * mKbState records which of the two was shown last.
 */
package cn.bravanex.chatkeyboard.lib;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;

/**
 * 聊天输入的表情键盘：表情面板放进 {@link Builder#with(ViewGroup)} 给出的容器，与软键盘互相切换
 */
public class Kb {

    /** 表情面板与软键盘都未显示 */
    public static final int KB_STATE_NONE = 100;
    /** 显示表情面板 */
    public static final int KB_STATE_EMOTICON = 101;
    /** 显示软键盘 */
    public static final int KB_STATE_SOFT = 102;

    private final ViewGroup mContainer;
    private final View mPanel;
    private final InputMethodManager mInputMethodManager;
    /**
     * Only showKb and openSoftKeyboard change this; none of these methods sets it back to
     * KB_STATE_NONE.
     */
    private int mKbState = KB_STATE_NONE;

    private Kb(Builder builder) {
        Context context = builder.mFragment.requireContext();
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mContainer = builder.mContainer;
        mPanel = new EmoticonsPanel(context, builder.mPageSets, builder.mOnEmoticonClickListener);
        // Stays hidden until showKb is called.
        mPanel.setVisibility(View.GONE);
        mContainer.addView(mPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * @return {@link #KB_STATE_NONE}、{@link #KB_STATE_EMOTICON} 或 {@link #KB_STATE_SOFT}
     */
    public int getKbState() {
        return mKbState;
    }

    /**
     * 显示表情面板
     */
    public void showKb() {
        // The container is made visible too, in case the caller hid it; openSoftKeyboard leaves
        // the container visible and hides only the panel.
        mContainer.setVisibility(View.VISIBLE);
        mPanel.setVisibility(View.VISIBLE);
        mKbState = KB_STATE_EMOTICON;
    }

    /**
     * 收起表情面板，为输入框打开软键盘
     */
    public void openSoftKeyboard(EditText editText) {
        mPanel.setVisibility(View.GONE);
        // Focus comes first because showSoftInput acts on the view that has focus.
        editText.requestFocus();
        mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        mKbState = KB_STATE_SOFT;
    }

    /**
     * 收起软键盘，换成表情面板
     */
    public void closeSoftKeyboard() {
        // Any view in the window supplies the token, so the container's is used; the panel is then
        // shown in the keyboard's place.
        mInputMethodManager.hideSoftInputFromWindow(mContainer.getWindowToken(), 0);
        showKb();
    }

    public static class Builder {

        private final Fragment mFragment;
        /**
         * The order of adding is the tab order and the pageSetIndex passed back to the listener.
         */
        private final List<PageSet> mPageSets = new ArrayList<>();
        /**
         * May stay null; the panel checks for null before each callback.
         */
        private OnEmoticonClickListener mOnEmoticonClickListener;
        private ViewGroup mContainer;

        /**
         * @param fragment 输入框所在的页面，须已创建视图
         */
        public Builder(Fragment fragment) {
            mFragment = fragment;
        }

        /**
         * 面板底部的切换栏按添加顺序排列
         */
        public Builder addPageSet(PageSet pageSet) {
            mPageSets.add(pageSet);
            return this;
        }

        public Builder setOnEmoticonClickListener(OnEmoticonClickListener listener) {
            mOnEmoticonClickListener = listener;
            return this;
        }

        /**
         * @param container 放表情面板的容器
         */
        public Builder with(ViewGroup container) {
            mContainer = container;
            return this;
        }

        public Kb build() {
            return new Kb(this);
        }
    }
}
