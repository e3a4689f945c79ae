package com.pelnelix.ventures;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 的生成入口: 注解处理器据此生成 GlideApp
 */
@GlideModule
public final class TMAppGlideModule extends AppGlideModule {
}
