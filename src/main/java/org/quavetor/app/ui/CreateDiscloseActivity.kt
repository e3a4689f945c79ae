/*
 * Single-fragment host: places a CreateDiscloseFragment into fl_content and passes it the two
 * intent extras.
 */
package org.quavetor.app.ui

import android.content.Context
import com.example.componentslib.R
import org.quavetor.lib.ui.BaseActivity
import org.jetbrains.anko.startActivity

/**
 * 发布或编辑报料的页面：extra "newsId"（编辑时）与 "specID"（专题）交给 CreateDiscloseFragment
 */
class CreateDiscloseActivity : BaseActivity(R.layout.activity_single_fragment) {
    override fun initViews() {
        super.initViews()
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, CreateDiscloseFragment().apply {
            // Missing extras become empty strings, so the fragment always receives non-null
            // values.
            arguments = CreateDiscloseFragment.getBundle(intent.getStringExtra("newsId") ?: "", intent.getStringExtra("specID") ?: "")
        }).commit()
    }

    companion object {
        fun start(context: Context, newsId: String?) {
            // Only newsId is set here, so specID reaches the fragment as an empty string.
            context.startActivity<CreateDiscloseActivity>("newsId" to newsId)
        }
    }
}
