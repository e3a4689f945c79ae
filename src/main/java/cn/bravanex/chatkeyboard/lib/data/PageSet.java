/*
 * Immutable holder of one emoticon set for the panel: its column count, its emoticon list and its
 * tab icon, all set through the Builder.
 */
package cn.bravanex.chatkeyboard.lib.data;

import android.support.annotation.DrawableRes;

import java.util.ArrayList;

import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * 表情面板的一组表情：按列数分页显示，图标显示在面板底部的切换栏
 */
public class PageSet {

    private final int mColumn;
    private final ArrayList<Emoticon> mEmoticons;
    private final int mIcon;

    private PageSet(Builder builder) {
        mColumn = builder.mColumn;
        // The list is kept by reference, not copied, so getEmoticons returns the very list that
        // was given to setEmoticons.
        mEmoticons = builder.mEmoticons;
        mIcon = builder.mIcon;
    }

    public int getColumn() {
        return mColumn;
    }

    public ArrayList<Emoticon> getEmoticons() {
        return mEmoticons;
    }

    @DrawableRes
    public int getIcon() {
        return mIcon;
    }

    public static class Builder {

        /**
         * Seven columns by default; with the panel's three rows that gives 20 emoticons per page.
         */
        private int mColumn = 7;
        private ArrayList<Emoticon> mEmoticons = new ArrayList<>();
        private int mIcon;

        public Builder setColumn(int column) {
            mColumn = column;
            return this;
        }

        public Builder setEmoticons(ArrayList<Emoticon> emoticons) {
            mEmoticons = emoticons;
            return this;
        }

        public Builder setIcon(@DrawableRes int icon) {
            mIcon = icon;
            return this;
        }

        public PageSet build() {
            return new PageSet(this);
        }
    }
}
