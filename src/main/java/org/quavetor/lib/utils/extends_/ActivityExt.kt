/*
 * Reads typed extras from an Activity's intent: hasParam tests for a key, and getParams returns
 * def when the intent or the key is absent.
 */
package org.quavetor.lib.utils.extends_

import android.app.Activity
import android.os.Parcelable

fun Activity.hasParam(key: String) = intent != null && intent.hasExtra(key)


private inline fun <reified T> Activity.getParams(key: String, def: T? = null): T? =
    intent?.let {
        // The reified T picks the intent getter, and def or a zero value is the fallback; for a
        // present key, a T other than Long, String, Int, Boolean, Float or a Parcelable type
        // throws IllegalArgumentException.
        if (it.hasExtra(key)) when (T::class) {
            Long::class -> it.getLongExtra(key, def as? Long ?: 0L)
            String::class -> it.getStringExtra(key) ?: def as String
            Int::class -> it.getIntExtra(key, def as? Int ?: 0)
            Boolean::class -> it.getBooleanExtra(key, def as? Boolean ?: false)
            Float::class -> it.getFloatExtra(key, def as? Float ?: 0f)
            else -> {
                if (Parcelable::class.java.isAssignableFrom(T::class.java)) {
                    val parcelable: Parcelable = it.getParcelableExtra(key)
                    parcelable
                } else throw IllegalArgumentException("argument error")
            }
        } as T else def
    } ?: def
