/*
 * Shows any Fragment, named by class in the launching Intent, as the whole content of a plain host
 * Activity, so one screen class can be reused for every fragment. The companion start helpers
 * write the fragment's class name and an arguments Bundle into the Intent. initViews reads them
 * back, builds the fragment by reflection and puts it into R.id.fl_content. Results from the
 * hosted fragment reach the caller through the normal activity result path.
 */
package org.quavetor.lib.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.example.componentslib.R
import org.quavetor.lib.constant.CommConstants
import org.quavetor.lib.utils.extends_.hasParam

//使用 Activity 展示 fragment,fragment 完全获取 activity 的一切方法,真正实现 fragment 复用
class SingleFmActivity : BaseActivity(R.layout.activity_single_fragment) {

    /**
     * The override does not call super, so nothing is written to outState here. On recreation the
     * fragment is built again from the Intent in initViews instead of being restored.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun initViews() {
        super.initViews()
        //repalce Fragment
        if(hasParam(CommConstants.PARAM_NAME)) {
            var fragment:Fragment?=null
            // Fragment.instantiate loads the class by name, creates it through its public
            // no-argument constructor and attaches the PARAM_OBJ bundle as its arguments. A name
            // that cannot be resolved or constructed is caught and logged; the activity then stays
            // open with an empty container.
            try {
                fragment= Fragment.instantiate(
                    this,
                    intent.getStringExtra(CommConstants.PARAM_NAME),
                    intent.getBundleExtra(CommConstants.PARAM_OBJ)
                )
            }catch (e:Exception){
                e.printStackTrace()
            }
            if (fragment != null) {
                // replace rather than add, so any fragment already in fl_content is swapped out.
                supportFragmentManager.beginTransaction().replace(
                    R.id.fl_content,
                    fragment
                ).commit()
            }
        }else{
            finish()
        }
    }


    /**
     * Every helper stores the class name under PARAM_NAME and the arguments under PARAM_OBJ, which
     * is the pair initViews expects. A null fragmentClass is stored as an empty name.
     */
    companion object {
        //不需要接收返回数据
        @JvmOverloads
        fun start(context: Context, fragmentClass: Class<*>?, bundle: Bundle = Bundle()) {
            val intent = Intent(context, SingleFmActivity::class.java)
            intent.putExtra(CommConstants.PARAM_NAME, fragmentClass?.name ?: "")
            intent.putExtra(CommConstants.PARAM_OBJ, bundle)
            context.startActivity(intent)
        }

        @JvmOverloads
        fun startActivityForResult(requestCode: Int, context: Activity, fragmentClass: Class<*>?, bundle: Bundle = Bundle()) {
            val intent = Intent(context, SingleFmActivity::class.java)
            intent.putExtra(CommConstants.PARAM_NAME, fragmentClass?.name ?: "")
            intent.putExtra(CommConstants.PARAM_OBJ, bundle)
            // The result comes back to this Activity's onActivityResult with the given
            // requestCode.
            context.startActivityForResult(intent, requestCode)
        }
        @JvmOverloads
        fun startActivityForResult(requestCode: Int, context: Fragment, fragmentClass: Class<*>?, bundle: Bundle = Bundle()) {
            val intent = Intent(context.activity, SingleFmActivity::class.java)
            intent.putExtra(CommConstants.PARAM_NAME, fragmentClass?.name ?: "")
            intent.putExtra(CommConstants.PARAM_OBJ, bundle)
            // Starting through the Fragment routes the result to that fragment's own
            // onActivityResult. Its host activity only serves as the Intent's package context.
            context.startActivityForResult(intent, requestCode)
        }
    }
}
