/*
 * Hosts one fragment per configured tab in navigation_content and keeps them in the fragments
 * array, indexed like tabs. Switching hides the current fragment and then shows the chosen one, or
 * creates and adds it the first time. Fragments are tagged navigation_tab_<i>, so after a
 * recreation onCreate finds the ones the FragmentManager restored and reuses them instead of
 * adding duplicates. Between onCreate and onDestroy the shell listens on the default EventBus, and
 * the visible fragment gets the first chance to consume a back press.
 */
package com.pelnelix.ventures.navigation;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.activity.popup.ActivityPopupLoader;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.event.ShellEvent;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.change_activity.BackPressListener;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main shell: the app's top-level pages as tabs along the bottom. The tabs come from the
 * "navigation" list of the config file GetConfigService caches (CONFIG_CACHE, under the app's
 * version name, in its "config"), else of the bundled base config; each item is
 * {"name", "android_src": fragment class, "json_parameter"}. A page's fragment is made on first
 * selection, like TMNewsNavigateActivity makes one; one that can't be made shows "跳转失败".
 * Pages hide and show the tab bar through TablayoutChange or a TablayoutEvent. On start the shell
 * fetches the campaign popups of its unit (the base config's siteCode) and shows one.
 */
public class BottomNavigationActivity extends TMActivity implements TablayoutChange {

	/**
	 * The SharedPreferences file name; its entries are config JSON texts keyed by the app's
	 * version name.
	 */
	private static final String CONFIG_CACHE = "CONFIG_CACHE";

	private TabLayout tabLayout;
	/**
	 * Filled once in onCreate; its order fixes the tab positions, the fragments slots and the tag
	 * suffixes.
	 */
	private final List<JsonObject> tabs = new ArrayList<>();
	private Fragment[] fragments;
	/**
	 * Is -1 until the first selection, so showTab then has nothing to hide and onBackPressed asks
	 * no page.
	 */
	private int current = -1;

	/**
	 * onCreate looks up navigation_tabs and showTab adds to navigation_content, so any layout
	 * returned by an override needs both ids.
	 */
	protected int getLayoutId() {
		return R.layout.activity_bottom_navigation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		tabLayout = findViewById(R.id.navigation_tabs);
		tabs.addAll(readTabs());
		fragments = new Fragment[tabs.size()];
		// Restored fragments are put back in their slots and hidden, so only the tab selected
		// below becomes visible, and showTab shows them instead of adding a second copy under the
		// same tag.
		FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = getSupportFragmentManager().findFragmentByTag("navigation_tab_" + i);
			if (fragments[i] != null) {
				restored.hide(fragments[i]);
			}
		}
		// commitAllowingStateLoss lets the transaction go through even after state has been saved;
		// showTab commits the same way.
		restored.commitAllowingStateLoss();
		for (JsonObject tab : tabs) {
			// Tabs are added unselected so nothing is chosen before the listener exists; the
			// explicit select of tab 0 below then reaches showTab through the listener.
			tabLayout.addTab(tabLayout.newTab().setText(string(tab, "name")), false);
		}
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showTab(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// With an empty navigation list nothing is selected and no page is shown.
		if (!tabs.isEmpty()) {
			tabLayout.getTabAt(0).select();
		}
		// Registered here and unregistered in onDestroy, so the bus keeps no reference to a
		// destroyed shell.
		EventBus.getDefault().register(this);
		// Only onNext is handled here; on a reply the popup list is saved first, then show is
		// called on it.
		TMUserAjaxModelImpl.getInstance(this).getPopupList(TMSharedPUtil.getTMBaseConfig(this).getSiteCode(), new RxStringCallback() {
			@Override
			public void onNext(Object tag, String response) {
				ActivityPopupLoader.getInstance().savePopupList(BottomNavigationActivity.this, response);
				ActivityPopupLoader.getInstance().show(BottomNavigationActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Example with tabs A and B while A is shown: selecting B hides A, sets current to 1, and,
	 * because fragments[1] is null, instantiates B's android_src class with json_parameter as an
	 * argument and adds it tagged navigation_tab_1. Selecting A again only hides B and shows A.
	 */
	private void showTab(int position) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0 && fragments[current] != null) {
			transaction.hide(fragments[current]);
		}
		current = position;
		if (fragments[position] == null) {
			JsonObject tab = tabs.get(position);
			try {
				Fragment fragment = Fragment.instantiate(this, string(tab, "android_src"));
				Bundle bundle = new Bundle();
				// string() turns a JSON object into its JSON text, so this argument is always a
				// String or null.
				bundle.putString("json_parameter", string(tab, "json_parameter"));
				fragment.setArguments(bundle);
				fragments[position] = fragment;
				transaction.add(R.id.navigation_content, fragment, "navigation_tab_" + position);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "跳转失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			transaction.show(fragments[position]);
		}
		// A single commit covers both the hide and the show or add, so the switch happens in one
		// step.
		transaction.commitAllowingStateLoss();
	}

	/** The tab list: the cached config file's, else the bundled base config's. */
	private List<JsonObject> readTabs() {
		List<JsonObject> list = new ArrayList<>();
		JsonArray array = null;
		try {
			// Because the cache key is the version name, a config cached under another version
			// name is not read.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			SharedPreferences cache = getSharedPreferences(CONFIG_CACHE, MODE_PRIVATE);
			JsonObject cached = parse(cache.getString(version, null));
			// The cached entry must be an object with an object member named config; anything
			// else, including unparsable text, falls through to the base config.
			if (cached != null && cached.has("config") && cached.get("config").isJsonObject()) {
				array = navigation(cached.getAsJsonObject("config"));
			}
		} catch (PackageManager.NameNotFoundException ignored) {
			// no version: the base config
		}
		// This is also reached when the cached config exists but has no navigation array, not only
		// when nothing is cached.
		if (array == null) {
			array = navigation(parse(TMSharedPUtil.getTMBaseConfigString(this)));
		}
		if (array != null) {
			// Entries that are not objects are dropped, so a tab position need not equal the
			// entry's index in the JSON array.
			for (JsonElement e : array) {
				if (e.isJsonObject()) {
					list.add(e.getAsJsonObject());
				}
			}
		}
		return list;
	}

	/**
	 * Returns null for a null config, or when the navigation member is missing or not an array;
	 * readTabs treats all of these as absent.
	 */
	private static JsonArray navigation(JsonObject config) {
		return config != null && config.has("navigation") && config.get("navigation").isJsonArray()
				? config.getAsJsonArray("navigation") : null;
	}

	/**
	 * Null, empty and malformed text all give null, as does valid JSON that is not an object,
	 * because that cast failure is also a RuntimeException.
	 */
	private static JsonObject parse(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, JsonObject.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A member as text: strings as they are, objects as their JSON. */
	private static String string(JsonObject o, String key) {
		JsonElement e = o.get(key);
		// Example: {"name":"Home"} gives Home, a number 1 gives "1", {"json_parameter":{"id":1}}
		// gives {"id":1}, and a missing key or a JSON null gives null.
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	@Override
	public void hideTablayout() {
		tabLayout.setVisibility(View.GONE);
	}

	@Override
	public void showTablayout() {
		tabLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Delivered on the main thread, so a page may post from any thread before the tab bar's
	 * visibility is changed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTablayoutEvent(TablayoutEvent event) {
		if (event.isHide()) {
			hideTablayout();
		} else {
			showTablayout();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShellEvent(ShellEvent event) {
		// Only type 1 closes the shell; every other type, including the default 0, is ignored.
		if (event.getType() == 1) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Before any selection current is -1, and there is no page to ask.
		Fragment fragment = current >= 0 ? fragments[current] : null;
		// The page gets the first chance: if it returns true, the back press is consumed and the
		// shell stays open.
		if (fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPress()) {
			return;
		}
		super.onBackPressed();
	}
}
