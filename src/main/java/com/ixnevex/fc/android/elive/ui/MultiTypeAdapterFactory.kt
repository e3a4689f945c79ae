/*
 * Zero-argument function that builds a MultiTypeAdapter backed by a new empty Items list.
 */
package com.ixnevex.fc.android.elive.ui

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

internal object MultiTypeAdapterFactory : Function0<MultiTypeAdapter> {
    override fun invoke(): MultiTypeAdapter = MultiTypeAdapter(Items())
}
