/*
 * Resolver for the default set's texts, built from a fresh list on each create call.
 */
package cn.bravanex.emoticons.def;

import cn.bravanex.emoticons.emoticons.ResolverFactory;

/**
 * 解析 {@link DefEmoticonUtils} 的默认表情
 */
public class DefResolverFactory extends ResolverFactory {

    private DefResolverFactory() {
        super(DefEmoticonUtils.getEmoticonList());
    }

    public static DefResolverFactory create() {
        return new DefResolverFactory();
    }
}
