// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk25.coroutines): onClick runs its
// handler as a coroutine on the main thread (kotlinx.coroutines 1.x, served) when the view is clicked.
// The app never passes a coroutine context, so the handler is the only parameter.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v ->
        GlobalScope.launch(Dispatchers.Main, CoroutineStart.UNDISPATCHED) { handler(v) }
    }
}
