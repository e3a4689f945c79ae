/*
 * Immutable pairing of an emoticon's bracketed text with its drawable; the text is what
 * ResolverFactory keys on and what insert2View writes.
 */
package cn.bravanex.emoticons.emoticons;

import android.support.annotation.DrawableRes;

/**
 * 一个表情：文字写法（如 "[微笑]"）与图片
 */
public class Emoticon {

    private final String mText;
    private final int mResId;

    public Emoticon(String text, @DrawableRes int resId) {
        mText = text;
        mResId = resId;
    }

    /**
     * 表情的文字写法，评论内容中以此保存
     */
    public String getText() {
        return mText;
    }

    @DrawableRes
    public int getResId() {
        return mResId;
    }
}
