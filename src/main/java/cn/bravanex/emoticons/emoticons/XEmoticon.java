/*
 * Turns bracketed emoticon text into inline images and edits them as single units. parserContent
 * scans with EMOTICON, asks the factories in their added order through resolve, and lays an
 * ImageSpan sized to the view's line height over each match it can resolve. insert2View puts an
 * already spanned emoticon into an EditText, and deleteEvent removes a spanned emoticon in one
 * step. The span covers the original characters, so the underlying text still holds the bracketed
 * form.
 */
package cn.bravanex.emoticons.emoticons;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具：把文字中的表情（"[微笑]" 这样方括号括起的写法）显示为图片
 */
public class XEmoticon {

    /**
     * One '[', then one or more characters that are neither bracket, then ']'. In [a[微笑] the first
     * attempt fails at the second '[', and the match found is [微笑].
     */
    private static final Pattern EMOTICON = Pattern.compile("\\[[^\\[\\]]+]");

    /**
     * Copied by Builder.build, so factories added to the builder later leave this instance
     * unchanged.
     */
    private final List<ResolverFactory> mFactories;

    private XEmoticon(List<ResolverFactory> factories) {
        mFactories = factories;
    }

    /**
     * 在 TextView 中显示内容，表情图片与文字同高
     */
    public void displayEmoticon(TextView textView, String content) {
        textView.setText(parserContent(textView.getContext(), content, lineHeight(textView)));
    }

    /**
     * @param height 表情图片的边长，px
     * @return 表情处带图片的内容；无法解析的方括号文字原样保留
     */
    public CharSequence parserContent(Context context, String content, int height) {
        if (content == null) {
            // Null content is shown as empty text.
            return "";
        }
        SpannableString spannable = new SpannableString(content);
        Matcher matcher = EMOTICON.matcher(content);
        while (matcher.find()) {
            int resId = resolve(matcher.group());
            // Matches no factory can resolve stay as plain text.
            if (resId != 0) {
                spannable.setSpan(imageSpan(context, resId, height), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 在输入框光标处插入表情（替换选中的文字）
     */
    public void insert2View(EditText editText, Emoticon emoticon) {
        SpannableString spannable = new SpannableString(emoticon.getText());
        spannable.setSpan(imageSpan(editText.getContext(), emoticon.getResId(), lineHeight(editText)), 0,
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Selection indexes are -1 when the view has none; clamping to 0 then inserts at the
        // start. min and max also handle a selection made backwards.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), spannable);
    }

    /**
     * 输入框的退格：删除选中的文字，或光标前的一个表情（整体）或一个字符
     */
    public static void deleteEvent(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (end <= 0) {
            return;
        }
        // getSpans at a point returns the spans touching it. Only a span ending exactly at the
        // cursor is the emoticon just before it, and its whole range is removed.
        for (ImageSpan span : text.getSpans(end, end, ImageSpan.class)) {
            if (text.getSpanEnd(span) == end) {
                text.delete(text.getSpanStart(span), end);
                return;
            }
        }
        // Otherwise one code point is removed; for a character outside the Basic Multilingual
        // Plane charCount is 2, so both surrogate halves go together.
        text.delete(end - Character.charCount(Character.codePointBefore(text, end)), end);
    }

    private int resolve(String text) {
        for (ResolverFactory factory : mFactories) {
            int resId = factory.resolve(text);
            // The first factory giving a nonzero id wins, so earlier factories take precedence for
            // a text that several sets share.
            if (resId != 0) {
                return resId;
            }
        }
        return 0;
    }

    private static ImageSpan imageSpan(Context context, int resId, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Square bounds of height × height px.
        drawable.setBounds(0, 0, height, height);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    private static int lineHeight(TextView textView) {
        Paint.FontMetricsInt metrics = textView.getPaint().getFontMetricsInt();
        // Full extent from top to bottom; for example, top -30 and bottom 8 give 38 px.
        return metrics.bottom - metrics.top;
    }

    public static class Builder {

        private final List<ResolverFactory> mFactories = new ArrayList<>();

        /**
         * 解析时按添加顺序询问，先解析出图片的那套表情生效
         */
        public Builder addResolverFactory(ResolverFactory factory) {
            mFactories.add(factory);
            return this;
        }

        public XEmoticon build() {
            return new XEmoticon(new ArrayList<>(mFactories));
        }
    }
}
