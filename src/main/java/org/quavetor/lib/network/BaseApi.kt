/*
 * Base for API classes. The mService initializer reads the subclass's generic argument by
 * reflection and asks the shared CustomClient for a Retrofit implementation of that interface.
 */
package org.quavetor.lib.network

import java.lang.reflect.ParameterizedType

/**
 * 采用泛型使每个api与自己的httpService绑定起来
 * 泛型不具备继承性
 */
open class BaseApi<T> {

    protected var mService: T = CustomClient.getInstance().loadService(httpServiceClass!!)

    private val httpServiceClass: Class<T>?
        get() {
            // This works only when the direct superclass is BaseApi with a concrete class
            // argument, e.g. class UserApi : BaseApi<UserService>(). Otherwise it returns null and
            // the mService initializer throws.
            val type = javaClass.genericSuperclass
            var clazz: Class<T>? = null
            if (type is ParameterizedType) {
                val types = type.actualTypeArguments
                if (types != null && types.isNotEmpty()) {
                    if (types[0] is Class<*>) {
                        clazz = types[0] as Class<T>
                    }
                }
            }
            return clazz
        }
}
