/*
 * Resolver for the lxh texts; each create call builds its lookup from a fresh list.
 */
package cn.bravanex.emoticions.xlh;

import cn.bravanex.emoticons.emoticons.ResolverFactory;

/**
 * 解析 {@link XlhEmoticonUtils} 的 lxh 表情
 */
public class XlhResolverFactory extends ResolverFactory {

    private XlhResolverFactory() {
        super(XlhEmoticonUtils.getEmoticonList());
    }

    public static XlhResolverFactory create() {
        return new XlhResolverFactory();
    }
}
