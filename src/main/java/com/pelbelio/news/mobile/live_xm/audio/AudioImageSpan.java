/*
 * The drawable is passed to ImageSpan with ALIGN_BASELINE, so its bottom rests on the text's
 * baseline.
 */
package com.pelbelio.news.mobile.live_xm.audio;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A small picture (the audio or video mark) inside a title, centred on the text line.
 */
public class AudioImageSpan extends ImageSpan {

    public AudioImageSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BASELINE);
    }
}
