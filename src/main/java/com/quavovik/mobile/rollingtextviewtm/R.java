package com.quavovik.mobile.rollingtextviewtm;

public final class R {
    public static final class attr {
        public static final int durationRolling = 0x7f040145;
    }
    public static final class styleable {
        /** Attributes that can be used with a RollingTextView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #RollingTextView_android_gravity com.quavovik.mobile:android_gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_shadowColor com.quavovik.mobile:android_shadowColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_shadowDx com.quavovik.mobile:android_shadowDx}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_shadowDy com.quavovik.mobile:android_shadowDy}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_shadowRadius com.quavovik.mobile:android_shadowRadius}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_text com.quavovik.mobile:android_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_textAppearance com.quavovik.mobile:android_textAppearance}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_textColor com.quavovik.mobile:android_textColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_textSize com.quavovik.mobile:android_textSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_android_textStyle com.quavovik.mobile:android_textStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #RollingTextView_durationRolling com.quavovik.mobile:durationRolling}</code></td><td></td></tr>
         * </table>
         * @see #RollingTextView_android_gravity
         * @see #RollingTextView_android_shadowColor
         * @see #RollingTextView_android_shadowDx
         * @see #RollingTextView_android_shadowDy
         * @see #RollingTextView_android_shadowRadius
         * @see #RollingTextView_android_text
         * @see #RollingTextView_android_textAppearance
         * @see #RollingTextView_android_textColor
         * @see #RollingTextView_android_textSize
         * @see #RollingTextView_android_textStyle
         * @see #RollingTextView_durationRolling
         */
        public static final int[] RollingTextView = {
            0x01010034, 0x01010095, 0x01010097, 0x01010098,
            0x010100af, 0x0101014f, 0x01010161, 0x01010162,
            0x01010163, 0x01010164, 0x7f040145
        };
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#gravity}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:gravity
          */
        public static final int RollingTextView_android_gravity = 4;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#shadowColor}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:shadowColor
          */
        public static final int RollingTextView_android_shadowColor = 6;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#shadowDx}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:shadowDx
          */
        public static final int RollingTextView_android_shadowDx = 7;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#shadowDy}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:shadowDy
          */
        public static final int RollingTextView_android_shadowDy = 8;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#shadowRadius}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:shadowRadius
          */
        public static final int RollingTextView_android_shadowRadius = 9;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#text}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:text
          */
        public static final int RollingTextView_android_text = 5;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#textAppearance}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:textAppearance
          */
        public static final int RollingTextView_android_textAppearance = 0;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#textColor}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:textColor
          */
        public static final int RollingTextView_android_textColor = 3;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#textSize}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:textSize
          */
        public static final int RollingTextView_android_textSize = 1;
        /**
          * <p>This symbol is the offset where the {@link android.R.attr#textStyle}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name android:textStyle
          */
        public static final int RollingTextView_android_textStyle = 2;
        /**
          * <p>This symbol is the offset where the {@link R.attr#durationRolling}
          * attribute's value can be found in the {@link #RollingTextView} array.
          * @attr name com.quavovik.mobile:durationRolling
          */
        public static final int RollingTextView_durationRolling = 10;
    };
}
