/*
 * Zero-argument function creating a UserAdapter bound to the elive_item_line_user layout on each
 * call.
 */
package com.ixnevex.fc.android.elive.ui

import com.ixnevex.fc.android.elive.R
import com.ixnevex.fc.android.elive.adapter.UserAdapter

internal object UserAdapterFactory : Function0<UserAdapter> {
    override fun invoke(): UserAdapter = UserAdapter(R.layout.elive_item_line_user)
}
