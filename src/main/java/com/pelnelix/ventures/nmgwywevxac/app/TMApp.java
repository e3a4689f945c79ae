/*
 * Application class that loads the bundled base config in onPreCreate and delays the parent's
 * after-create work. onPreCreate sets the package name, turns debug logging off and runs
 * initBaseConfig. initBaseConfig saves the raw config for GetConfigService, sets the base address
 * and may swap in a default font. onCreate starts the stats, trade and crash-report SDKs, an
 * optional module found by reflection, and the WebView pool. onAfterCreate runs the parent's
 * version three seconds later.
 */
package com.pelnelix.ventures.nmgwywevxac.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.app.TMShareApp;
import com.pelnelix.ventures.tm_qing_news.viewbinder.Constant;
import com.quavovik.tm_new_time.util.WebViewPool;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class TMApp extends TMShareApp {

	@Override
	protected void onPreCreate() {
		super.onPreCreate();

		Constant.appPackageName = getPackageName();
		TMLog.setDebug(false);
		initBaseConfig();

	}

	@Override
	protected void onAfterCreate() {

		//过了3秒以后，在执行app初始化
		new Handler().postDelayed(this::toInitApp,3000);

	}

	private void toInitApp(){
		super.onAfterCreate();

	}

	private void initBaseConfig() {
		try {
			InputStream inputStream = getAssets().open("TMBaseConfig.geojson");
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();
			String baseConfig = new String(buffer, "utf-8");
			TMBaseConfig tmBaseConfig = new Gson().fromJson(baseConfig, TMBaseConfig.class);
			// The raw JSON string is saved rather than the parsed object. GetConfigService reads
			// it back through TMSharedPUtil.getTMBaseConfig.
			TMSharedPUtil.saveTMBaseConfig(this, baseConfig);

			TMServerConfig.BASE_URL = tmBaseConfig.getDomain();

			final Context context = getApplicationContext();
			SharedPreferences sharedPreferences = context.getSharedPreferences("Typeface", Context.MODE_PRIVATE);
			// Only typeface "2" replaces the MONOSPACE default with a bold face from Songti.ttc.
			// Any other value, null included, stores 0, so the stored int records which choice was
			// made.
			if ("2".equals(tmBaseConfig.getTypeface())) {
				FontsUtils.setDefaultFont(this, "MONOSPACE", "Songti.ttc");
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("Typeface", 2);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("Typeface", 0);
				editor.commit();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();

		StatService.autoTrace(this);

		initTaobaoSDK();

		CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

		//Linhai模块
		try {
			// The module is optional: if its class or its init(Context) method is absent, the
			// exception is printed and start-up continues. The Class object is passed as the
			// receiver, which Method.invoke ignores for a static method.
			Class<?> clz = Class.forName("com.ya02wmsj_cecoe.linhaimodule.App");
			Method mLinhaiInitApp = clz.getDeclaredMethod("init",Context.class);
			mLinhaiInitApp.setAccessible(true);
			mLinhaiInitApp.invoke(clz,this);
			
		}catch (Exception e){
			e.printStackTrace();
		}
		WebViewPool.getInstance();
		WebViewPool.init(this);

	}

	private void initTaobaoSDK() {
		AlibcTradeSDK.asyncInit(this, new AlibcTradeInitCallback() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

}
