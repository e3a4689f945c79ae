package org.quavetor.lib.network.env

/**
 * @description 枚举环境 "dev"(测试)，"prod"(正式) 枚举判断和解析时，设置统一为小写
 *
 */
enum class Environment(val envPath: String) {
    /**
     * The envPath value names the asset folder that holds this environment's conf.properties.
     */
    DEV("dev"), PROD("prod")
}
