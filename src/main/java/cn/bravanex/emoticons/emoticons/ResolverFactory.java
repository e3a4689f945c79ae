/*
 * Maps each emoticon text of one set to its drawable id, so XEmoticon can ask each set in turn.
 */
package cn.bravanex.emoticons.emoticons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一套表情的解析：表情文字对应的图片。交给 {@link XEmoticon.Builder#addResolverFactory(ResolverFactory)}
 */
public class ResolverFactory {

    private final Map<String, Integer> mResIds = new HashMap<>();

    protected ResolverFactory(List<Emoticon> emoticons) {
        for (Emoticon emoticon : emoticons) {
            // If a text is repeated, the id added last is kept.
            mResIds.put(emoticon.getText(), emoticon.getResId());
        }
    }

    /**
     * @param text 表情文字，如 "[微笑]"
     * @return 图片资源id，不属于这套表情时为 0
     */
    public int resolve(String text) {
        Integer resId = mResIds.get(text);
        // 0 means the text is not in this set; XEmoticon then asks the next factory.
        return resId == null ? 0 : resId;
    }
}
