/*
 * Holds the process Application and runs the library's one-time setup. init stores the
 * application, then sets up toasts, the default pull-to-refresh header and footer, the
 * empty/loading/error page layouts and the app status tracker. init must run before anything reads
 * instance, because it is lateinit and reading it earlier throws.
 */
package org.quavetor.lib.context

import android.app.Application
import android.content.Context
import com.example.componentslib.R
import com.hss01248.pagestate.PageManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import org.quavetor.lib.utils.AppStatusTracker
import org.quavetor.lib.utils.ToastUtil

object BaseApplication {

    lateinit var instance: Application

    /**
     * 工具库通用的初始化
     */
    fun init(application: Application) {

        // Assigned first because later code reads it, such as the cookie persistor that
        // CustomClient builds from this instance.
        instance = application
        ToastUtil.init(application)

        initRefreshStyle()

        // 页面状态管理，目前引用第三方实现
        PageManager.initInApp(application,
                R.layout.layout_empty,
                R.layout.layout_loading,
                R.layout.layout_error)

        AppStatusTracker.init(application)
    }

    private fun initRefreshStyle() {
        // 全局设置（优先级最低）
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            //全局设置主题颜色
            layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white)
            // The last expression is the lambda's return value, so this header is what each layout
            // gets; the colour call above runs on every layout the creator is asked for.
            ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate)
            //指定为经典Header
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator {context: Context, _: RefreshLayout ->
            ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate) //指定为经典Footer
        }
    }
}
