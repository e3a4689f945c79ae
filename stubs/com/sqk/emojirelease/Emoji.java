/* Stand-in for the sqk emoji library's Emoji (com.sqk.emojirelease, not served): one emoji, its code "[name]" as typed and the character it shows as. */
package com.sqk.emojirelease;

public class Emoji {

    private final String content;
    private final String character;

    public Emoji(String content, String character) {
        this.content = content;
        this.character = character;
    }

    public String getContent() {
        return content;
    }

    public String getCharacter() {
        return character;
    }
}
