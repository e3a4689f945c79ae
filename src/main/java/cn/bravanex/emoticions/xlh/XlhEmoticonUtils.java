/*
 * Supplies the lxh emoticon set as text-to-image pairs, used both to fill the panel's pages and,
 * through XlhResolverFactory, to turn saved text back into images.
 */
package cn.bravanex.emoticions.xlh;

import java.util.ArrayList;

import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * lxh 表情：文字写法 "[lxh笑哈哈]"
 */
public class XlhEmoticonUtils {

    /**
     * Used only through static methods; no instances are made.
     */
    private XlhEmoticonUtils() {
    }

    /**
     * 这套表情的全部表情，每次返回新的列表
     */
    public static ArrayList<Emoticon> getEmoticonList() {
        // A new list is built on every call and nothing is cached, so a caller may change its copy
        // without affecting other callers.
        ArrayList<Emoticon> list = new ArrayList<>();
        // The order here is the order on the panel and the position reported on click; the 40
        // entries fill two pages of 20 at the default 7 columns. Each text is the key
        // ResolverFactory looks up, so texts must stay distinct within the set. Renaming one also
        // makes content already saved with the old text stop showing its image.
        list.add(new Emoticon("[lxh悲催]", R.mipmap.lxh_beicui));
        list.add(new Emoticon("[lxh被电]", R.mipmap.lxh_beidian));
        list.add(new Emoticon("[lxh崩溃]", R.mipmap.lxh_bengkui));
        list.add(new Emoticon("[lxh别烦我]", R.mipmap.lxh_biefanwo));
        list.add(new Emoticon("[lxh不好意思]", R.mipmap.lxh_buhaoyisi));
        list.add(new Emoticon("[lxh不想上班]", R.mipmap.lxh_buxiangshangban));
        list.add(new Emoticon("[lxh得意地笑]", R.mipmap.lxh_deyidexiao));
        list.add(new Emoticon("[lxh给劲]", R.mipmap.lxh_geijin));
        list.add(new Emoticon("[lxh好爱哦]", R.mipmap.lxh_haoaio));
        list.add(new Emoticon("[lxh好棒]", R.mipmap.lxh_haobang));
        list.add(new Emoticon("[lxh好囧]", R.mipmap.lxh_haojiong));
        list.add(new Emoticon("[lxh好喜欢]", R.mipmap.lxh_haoxihuan));
        list.add(new Emoticon("[lxhhold住]", R.mipmap.lxh_holdzhu));
        list.add(new Emoticon("[lxh杰克逊]", R.mipmap.lxh_jiekexun));
        list.add(new Emoticon("[lxh纠结]", R.mipmap.lxh_jiujie));
        list.add(new Emoticon("[lxh巨汗]", R.mipmap.lxh_juhan));
        list.add(new Emoticon("[lxh抠鼻屎]", R.mipmap.lxh_koubishi));
        list.add(new Emoticon("[lxh困死了]", R.mipmap.lxh_kunsile));
        list.add(new Emoticon("[lxh雷锋]", R.mipmap.lxh_leifeng));
        list.add(new Emoticon("[lxh泪流满面]", R.mipmap.lxh_leiliumanmian));
        list.add(new Emoticon("[lxh玫瑰]", R.mipmap.lxh_meigui));
        list.add(new Emoticon("[lxh噢耶]", R.mipmap.lxh_oye));
        list.add(new Emoticon("[lxh霹雳]", R.mipmap.lxh_pili));
        list.add(new Emoticon("[lxh悄悄]", R.mipmap.lxh_qiaoqiao));
        list.add(new Emoticon("[lxh丘比特]", R.mipmap.lxh_qiubite));
        list.add(new Emoticon("[lxh求关注]", R.mipmap.lxh_qiuguanzhu));
        list.add(new Emoticon("[lxh群体围观]", R.mipmap.lxh_quntiweiguan));
        list.add(new Emoticon("[lxh甩甩手]", R.mipmap.lxh_shuaishuaishou));
        list.add(new Emoticon("[lxh偷乐]", R.mipmap.lxh_toule));
        list.add(new Emoticon("[lxh推荐]", R.mipmap.lxh_tuijian));
        list.add(new Emoticon("[lxh相互膜拜]", R.mipmap.lxh_xianghumobai));
        list.add(new Emoticon("[lxh想一想]", R.mipmap.lxh_xiangyixiang));
        list.add(new Emoticon("[lxh笑哈哈]", R.mipmap.lxh_xiaohaha));
        list.add(new Emoticon("[lxh羞嗒嗒]", R.mipmap.lxh_xiudada));
        list.add(new Emoticon("[lxh许愿]", R.mipmap.lxh_xuyuan));
        list.add(new Emoticon("[lxh有鸭梨]", R.mipmap.lxh_youyali));
        list.add(new Emoticon("[lxh赞啊]", R.mipmap.lxh_zana));
        list.add(new Emoticon("[lxh躁狂症]", R.mipmap.lxh_zaokuangzheng));
        list.add(new Emoticon("[lxh震惊]", R.mipmap.lxh_zhenjing));
        list.add(new Emoticon("[lxh转发]", R.mipmap.lxh_zhuanfa));
        return list;
    }
}
