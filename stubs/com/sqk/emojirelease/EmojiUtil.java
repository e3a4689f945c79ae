/*
 * Stand-in for the sqk emoji library's EmojiUtil (see Emoji): the emoji set, and a text's "[name]"
 * codes shown as their emoji characters (codes not in the set stay as typed).
 */
package com.sqk.emojirelease;

import android.content.Context;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class EmojiUtil {

    static final List<Emoji> EMOJIS = Arrays.asList(
            new Emoji("[微笑]", "\uD83D\uDE0A"), new Emoji("[大笑]", "\uD83D\uDE04"),
            new Emoji("[流泪]", "\uD83D\uDE22"), new Emoji("[生气]", "\uD83D\uDE20"),
            new Emoji("[惊讶]", "\uD83D\uDE2E"), new Emoji("[赞]", "\uD83D\uDC4D"),
            new Emoji("[爱心]", "\u2764"), new Emoji("[再见]", "\uD83D\uDC4B"));

    private EmojiUtil() {
    }

    public static String decode(String text) {
        if (text == null) return "";
        for (Emoji emoji : EMOJIS) {
            text = text.replace(emoji.getContent(), emoji.getCharacter());
        }
        return text;
    }

    public static void handlerEmojiText(TextView view, String content, Context context) throws IOException {
        view.setText(decode(content));
    }
}
