/*
 * Reads typed values from a Fragment's arguments Bundle: hasParam returns false when arguments are
 * null, and getParams returns def when the bundle or the key is absent.
 */
package org.quavetor.lib.utils.extends_

import android.os.Parcelable
import android.support.v4.app.Fragment

fun Fragment.hasParam(key: String) = this.arguments?.containsKey(key) ?: false

private inline fun <reified T> Fragment.getParams(key: String, def: T? = null): T? =
    arguments?.let { bundle ->
        if (bundle.containsKey(key)) {
            // T picks the Bundle getter; when def is null, the fallbacks are 0L, an empty string,
            // 0, false or 0f, and a T outside these types and Parcelable throws.
            val value: Any = when (T::class) {
                Long::class -> bundle.getLong(key, def as? Long ?: 0L)
                String::class -> bundle.getString(key, def as? String ?: "")
                Int::class -> bundle.getInt(key, def as? Int ?: 0)
                Boolean::class -> bundle.getBoolean(key, def as? Boolean ?: false)
                Float::class -> bundle.getFloat(key, def as? Float ?: 0f)
                else -> {
                    if (Parcelable::class.java.isAssignableFrom(T::class.java)) bundle.getParcelable<Parcelable>(
                        key
                    ) else throw IllegalArgumentException("argument error")
                }
            }
            value as T
        } else def
    } ?: def
