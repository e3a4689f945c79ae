/*
 * Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: the served 2.x footer.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }
}
