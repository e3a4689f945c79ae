/*
 * Reuses the whole bottom shell and changes only the layout, so the top layout must carry the same
 * tab and content ids.
 */
package com.pelnelix.ventures.navigation;

/**
 * The main shell with its tabs along the top (UserProtocolActivity's extra isTop); otherwise as
 * BottomNavigationActivity.
 */
public class TopNavigationActivity extends BottomNavigationActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_top_navigation;
	}
}
