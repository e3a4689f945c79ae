/*
 * Supplies the default emoticon set as text-to-image pairs for the panel and for
 * DefResolverFactory.
 */
package cn.bravanex.emoticons.def;

import java.util.ArrayList;

import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.R;

/**
 * 默认表情：文字写法 "[微笑]"
 */
public class DefEmoticonUtils {

    /**
     * Used only through static methods.
     */
    private DefEmoticonUtils() {
    }

    /**
     * 这套表情的全部表情，每次返回新的列表
     */
    public static ArrayList<Emoticon> getEmoticonList() {
        // Built anew on every call, so callers never share a list.
        ArrayList<Emoticon> list = new ArrayList<>();
        // Entries appear on the panel in this order. The 21 entries at the default 7 columns give
        // a full first page of 20 and a single emoticon on the second. The texts are the stored
        // form, so renaming one leaves older content showing the bare text.
        list.add(new Emoticon("[微笑]", R.mipmap.d_weixiao));
        list.add(new Emoticon("[哈哈]", R.mipmap.d_haha));
        list.add(new Emoticon("[嘻嘻]", R.mipmap.d_xixi));
        list.add(new Emoticon("[可爱]", R.mipmap.d_keai));
        list.add(new Emoticon("[哭]", R.mipmap.d_ku));
        list.add(new Emoticon("[怒]", R.mipmap.d_nu));
        list.add(new Emoticon("[晕]", R.mipmap.d_yun));
        list.add(new Emoticon("[汗]", R.mipmap.d_han));
        list.add(new Emoticon("[赞]", R.mipmap.d_zan));
        list.add(new Emoticon("[爱你]", R.mipmap.d_aini));
        list.add(new Emoticon("[太开心]", R.mipmap.d_taikaixin));
        list.add(new Emoticon("[吃惊]", R.mipmap.d_chijing));
        list.add(new Emoticon("[思考]", R.mipmap.d_sikao));
        list.add(new Emoticon("[闭嘴]", R.mipmap.d_bizui));
        list.add(new Emoticon("[睡觉]", R.mipmap.d_shuijiao));
        list.add(new Emoticon("[偷笑]", R.mipmap.d_touxiao));
        list.add(new Emoticon("[鼓掌]", R.mipmap.d_guzhang));
        list.add(new Emoticon("[拜拜]", R.mipmap.d_baibai));
        list.add(new Emoticon("[嘘]", R.mipmap.d_xu));
        list.add(new Emoticon("[花心]", R.mipmap.d_huaxin));
        list.add(new Emoticon("[生病]", R.mipmap.d_shengbing));
        return list;
    }
}
