/*
 * Zero-argument function that builds a new default Gson on every call.
 */
package com.ixnevex.fc.android.elive.ui

import com.google.gson.Gson

internal object GsonFactory : Function0<Gson> {
    override fun invoke(): Gson = Gson()
}
