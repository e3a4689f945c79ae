package cn.bravanex.chatkeyboard.lib.callback;

import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * 表情面板的点击
 */
public interface OnEmoticonClickListener {

    /**
     * @param emoticon     被点击的表情
     * @param position     表情在所属 PageSet 中的位置
     * @param pageSetIndex 所属 PageSet 的序号（添加顺序）
     */
    void onEmoticonClick(Emoticon emoticon, int position, int pageSetIndex);

    /**
     * @param operation 面板上的操作键，删除键为 "DELETE_OPERATION"
     */
    void onOperation(String operation);
}
