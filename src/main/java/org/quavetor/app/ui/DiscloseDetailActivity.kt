/*
 * Opens a detail screen for one news id: start puts the id into the intent extra "paramStr", and
 * initViews reads it back, wraps it in a Disclose and hands it as the "disclose" argument to a
 * DiscloseDetailFragment placed in fl_content.
 */
package org.quavetor.app.ui

import android.content.Context
import android.os.Bundle

import org.quavetor.app.R
import org.quavetor.app.model.Disclose
import org.quavetor.lib.ui.BaseActivity
import org.jetbrains.anko.startActivity

class DiscloseDetailActivity : BaseActivity(R.layout.activity_disclose_detail) {
    override fun initViews() {
        super.initViews()
        var param = ""
        if (intent != null) {
            if (intent.hasExtra("paramStr")) {
                // A missing intent, a missing extra or a null value all leave param empty, so the
                // fragment is still created.
                param = intent.getStringExtra("paramStr") ?: ""
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, DiscloseDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable("disclose", Disclose().apply { this.news_id = param })
            }
        }).commit()
    }

    companion object {
        fun start(context: Context, newsId: String?) {
            context.startActivity<DiscloseDetailActivity>("paramStr" to newsId)
        }
    }
}
