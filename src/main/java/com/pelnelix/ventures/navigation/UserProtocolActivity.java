package com.pelnelix.ventures.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.nmgwywevxac.app.GetConfigService;
import com.pelnelix.ventures.usercenter.widget.UserProtocolFragment;

/**
 * Entry screen that shows the user protocol dialog while the stored open count is zero, otherwise
 * forwards straight to the navigation screen.
 */
public class UserProtocolActivity extends TMActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		// each start refreshes the cached config file (the shells' tabs) and the start config
		startService(new Intent(this, GetConfigService.class));
		//是否顶部导航
		final boolean isTop = getIntent().getBooleanExtra("isTop",false);
		SharedPreferences sp = getSharedPreferences("open_times", 0);
		int open_times = sp.getInt("open_times", 0);
		// Nothing here writes open_times, so this screen alone never moves past zero.
		if(open_times == 0){
			UserProtocolFragment fragment = new UserProtocolFragment();
			fragment.setOnUserProtocolListener(new UserProtocolFragment.OnUserProtocolListener() {
				@Override
				public void agree() {
					jumpToMain(isTop);
				}
				@Override
				public void disAgree() {

				}
			});
			fragment.show(getFragmentManager(),"user");
		}else{
			jumpToMain(isTop);
		}

	}

	private void jumpToMain(boolean isTop) {
		// The isTop extra defaults to false, so bottom navigation is used when it is absent. The
		// gate closes behind the shell, so back does not return to it.
		Intent intent = isTop ? new Intent(this, TopNavigationActivity.class) : new Intent(this, BottomNavigationActivity.class);
		startActivity(intent);
		finish();
	}

}
