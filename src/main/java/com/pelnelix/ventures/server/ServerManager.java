/*
 * Keeps the app's server session in step with the local TM login. On creation and on every local
 * login event it signs a login request with an MD5 of the member fields and the current time. It
 * stores the returned token and user in ServerMessage and notifies registered CommonLoginListener
 * objects. Account cancellation reuses this path: without a token it first logs in with the
 * cancellation flag set, then calls the cancellation endpoint. It then posts a CancellationEvent
 * on EventBus carrying account_delete and order_delete values.
 */
package com.pelnelix.ventures.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.server.common.ServerMessage;
import com.pelnelix.ventures.server.event.CancellationEvent;
import com.pelnelix.ventures.server.server.CommonServerModelImpl;
import com.pelnelix.ventures.tools.TMLoginManager;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServerManager {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile ServerManager serverManager;
	/**
	 * Overwritten on every getInstance call; the one-argument overload resets it to 0.
	 */
	private static int mType;

	private Context mContext;

	private SystemLoginListener loginListener;

	/**
	 * Listeners told of server login and logout; filled by registerLoginChangeListener, which
	 * never stores the same listener twice.
	 */
	private List<CommonLoginListener> mCommonLoginChangeListenerList;

	Gson gson = new Gson();

	private static final int YOUZAN = 1398226;

	private ServerManager(Context applicationContext) {
		// Only the application context is kept, so the singleton holds no Activity reference.
		mContext = applicationContext.getApplicationContext();

		loginListener = new SystemLoginListener();

		mCommonLoginChangeListenerList = new LinkedList<>();

		TMLoginManager.registerLoginChangeListener(loginListener);

		Log.i("登录", "检查登录 ");
		// Runs at first construction, so the first getInstance call may start a network login;
		// false means no cancellation follows it.
		checkLogin(false);
	}

	public static ServerManager getInstance(Context applicationContext) {
		Log.i("登录", "获取serverManager");
		if (serverManager == null) {
			Log.i("登录", "serverManager 为空");
			synchronized (ServerManager.class) {
				if (serverManager == null) {
					serverManager = new ServerManager(applicationContext);
				}
			}
		}
		mType = 0;
		return serverManager;

	}

	/**
	 * 获取实例并记录 type
	 *
	 * @param applicationContext
	 * @param type
	 * @return
	 */
	public static ServerManager getInstance(Context applicationContext, int type) {
		Log.i("登录", "获取serverManager");
		if (serverManager == null) {
			Log.i("登录", "serverManager 为空");
			synchronized (ServerManager.class) {
				if (serverManager == null) {
					serverManager = new ServerManager(applicationContext);
				}
			}
		}
		mType = type;
		return serverManager;

	}

	/**
	 * 检查是否需要登录
	 *
	 * @param boo 登录成功后是否继续注销流程
	 */
	private void checkLogin(boolean boo) {
		TMUser tmUser = TMSharedPUtil.getTMUser(mContext);
		// No local member means no server session, so any stale token is dropped. A member with an
		// app name but no token triggers goLogin. A member without an app name, or with a token,
		// needs nothing.
		if (tmUser == null || TextUtils.isEmpty(tmUser.getMember_code())) {
			ServerMessage.clearShopToken();
		} else {
			if (TextUtils.isEmpty(tmUser.getAppName()) || !TextUtils.isEmpty(ServerMessage.getServerToken())) {
				//没有来源应用或已有 token，无需登录
			} else {
				//有来源应用但没有 token，需要登录

				Log.i("登录", "需要登录");
				goLogin(boo);

			}
		}
		TMLoginManager.registerLoginChangeListener(loginListener);
	}

	/**
	 * Bridges TMLoginManager events: a local login starts a server login, and a local logout
	 * clears the token before telling listeners, so they see it empty.
	 */
	class SystemLoginListener implements TMLoginManager.OnLoginListener {

		@Override
		public void onLogin() {
			goLogin(false);
		}

		@Override
		public void onLogout() {
			ServerMessage.clearShopToken();
			sendLogoutMessage();
		}
	}

	public void goLogin() {
		goLogin(false);
	}

	/**
	 * Cancellation true means the account-cancellation flow waits on this login: success continues
	 * into cancellation(), and any failure, error or cancel posts otherError's event instead.
	 */
	public void goLogin(boolean Cancellation) {
		TMUser tmUser = TMSharedPUtil.getTMUser(mContext);
		// Seconds, not milliseconds; the same value goes into the request and into the signature,
		// so both must come from this one reading.
		long loginTime = System.currentTimeMillis() / 1000;
		CommonServerModelImpl.getInstance(mContext).loginV2(tmUser, loginTime, getLoginSign(tmUser, loginTime), new RxStringCallback() {
			@Override
			public void onNext(Object tag, String response) {
				Log.i("登录V2V2", "onResume: 333");
				JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
				Log.i("登录V2结果", String.valueOf(jsonObject));
				String error_message = "";
				if (jsonObject != null && jsonObject.has("error_message")) {
					error_message = jsonObject.get("error_message").getAsString();
				}

				// A null or code-less response leaves error_code at 0 and so falls into the
				// failure branch, since only 22000 is handled as success.
				int error_code = 0;
				if (jsonObject != null && jsonObject.has("error_code")) {
					error_code = jsonObject.get("error_code").getAsInt();
				}
				if (error_code != 22000) {
					ServerMessage.setLoginMessage(error_message);
					if (Cancellation) {
						otherError();
					}
				} else {
					Log.i("登录V2结果1", jsonObject.toString());
					if (jsonObject.has("result")) {
						JsonObject result = jsonObject.getAsJsonObject("result");
						Log.i("登录V2QQQQQ", result.toString());
						TMOperationUser user = gson.fromJson(result.get("user_info"), TMOperationUser.class);
						Log.i("登录V2QQQQQ", "onNext: 123456789");

						if (result != null && result.has("token") && !TextUtils.isEmpty(result.get("token").getAsString())) {
							String token = result.get("token").getAsString();
							Log.i("登录V2解析token", "token received");

							// The token is stored before listeners are notified, so their onLogin
							// sees a non-empty getServerToken().
							ServerMessage.saveShopToken(token);
							sendLoginMessage();
							user.setToken(token);
						}
						// The avatar path comes from the locally stored TMUser, prefixed with
						// TMServerConfig.BASE_URL.
						user.setUser_pic(TMServerConfig.BASE_URL + TMSharedPUtil.getTMUser(mContext).getHead_pic());
						ServerMessage.setTmOperationUser(user);
						if (Cancellation) {
							// Runs after the token is saved, so cancellation() takes its
							// server-call branch instead of logging in again.
							cancellation();
						}
					}
				}

			}

			@Override
			public void onError(Object tag, Throwable e) {
				if (Cancellation) {
					otherError();
				}
			}

			@Override
			public void onCancel(Object tag, Throwable cancel) {
				if (Cancellation) {
					otherError();
				}
			}
		});
	}


	/**
	 * Posts a CancellationEvent whose two entries are both 2.0; the cancellation flow uses it for
	 * every failed login and for a cancellation response without a result.
	 */
	private void otherError() {
		LinkedTreeMap<String, Double> point = new LinkedTreeMap<>();
		point.put("account_delete", 2.0);
		point.put("order_delete", 2.0);
		CancellationEvent cance = new CancellationEvent();
		cance.setMap(point);
		EventBus.getDefault().post(cance);

	}

	/**
	 * Signs the fields in a fixed order. For member_id 5, app name x, nickname n and time 1000, it
	 * hashes member_id=5&member_from=x&user_name=n&login_time=1000 to 32 lowercase hex digits.
	 */
	private String getLoginSign(TMUser bean, long loginTime) {
		//member_id={member_id}&member_from={member_from}&user_name={user_name}&login_time={login_time}
		String signStr = "member_id=" + bean.getMember_id() +
				"&member_from=" + bean.getAppName() +
				"&user_name=" + bean.getMember_nickname() +
				"&login_time=" + loginTime;
		return MD5(signStr);
	}


	/**
	 * Needs a server token: with one it calls the cancellation endpoint, without one it logs in
	 * first via checkLogin(true), whose success calls back here.
	 */
	public void cancellation() {

		// The error and cancel callbacks post these 0.0 defaults; a successful result overwrites
		// them with the server's values.
		LinkedTreeMap<String, Double> point = new LinkedTreeMap<>();
		point.put("account_delete", 0.0);
		point.put("order_delete", 0.0);
		CancellationEvent cance = new CancellationEvent();

		if (!TextUtils.isEmpty(ServerMessage.getServerToken())) {
			CommonServerModelImpl.getInstance(mContext).cancellation(ServerMessage.getServerToken(), new RxStringCallback() {
				@Override
				public void onNext(Object tag, String response) {
					Log.i(TAG, "onNext: " + response);
					JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
					if (jsonObject != null && jsonObject.has("error_code") && jsonObject.get("error_code").getAsInt() == 22001) {
						otherError();

					}
					// A response without a result object posts otherError's 2.0 event instead of
					// the defaults.
					if (jsonObject != null && jsonObject.has("result") && jsonObject.get("result")!= null) {
						JsonObject jsonObject1 = jsonObject.get("result").getAsJsonObject();
						point.put("account_delete", jsonObject1.get("account_delete").getAsDouble());
						point.put("order_delete", jsonObject1.get("order_delete").getAsDouble());
						cance.setMap(point);
						EventBus.getDefault().post(cance);
					}else {
						otherError();
					}

				}

				@Override
				public void onError(Object tag, Throwable e) {

					cance.setMap(point);
					EventBus.getDefault().post(cance);
				}

				@Override
				public void onCancel(Object tag, Throwable cancel) {

					cance.setMap(point);
					EventBus.getDefault().post(cance);
				}
			});
		} else {

			checkLogin(true);

		}
	}

	/**
	 * Calls the listener at once with the current state, chosen by whether a token is held, then
	 * keeps it for later events. Registering twice calls it twice but stores it once.
	 */
	public void registerLoginChangeListener(CommonLoginListener listener) {
		if (TextUtils.isEmpty(ServerMessage.getServerToken())) {
			listener.onLogout();
		} else {
			listener.onLogin();
		}

		if (!mCommonLoginChangeListenerList.contains(listener)) {
			mCommonLoginChangeListenerList.add(listener);
		}
	}

	public void unregisterLoginChangeListener(CommonLoginListener listener) {
		if (mCommonLoginChangeListenerList.contains(listener)) {
			mCommonLoginChangeListenerList.remove(listener);
		}
	}

	private void sendLoginMessage() {
		if (mCommonLoginChangeListenerList == null || mCommonLoginChangeListenerList.size() <= 0) {
			return;
		}

		for (CommonLoginListener listener : mCommonLoginChangeListenerList) {
			listener.onLogin();
		}
	}

	private void sendLogoutMessage() {
		if (mCommonLoginChangeListenerList == null || mCommonLoginChangeListenerList.size() <= 0) {
			return;
		}

		for (CommonLoginListener listener : mCommonLoginChangeListenerList) {
			listener.onLogout();
		}
	}

	/**
	 * Wraps any failure, such as an unsupported algorithm or charset, in a RuntimeException, so
	 * callers never handle a checked exception.
	 */
	String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes("utf-8"));
			return toHex(bytes);
		} catch (Exception e) {

			throw new RuntimeException(e);
		}
	}


	/**
	 * Each byte gives two lowercase hex digits, high nibble first. Byte -89 (0xA7) shifts to -6,
	 * and masking gives 10, so a; the low nibble 7 gives 7, so a7. The mask undoes sign extension.
	 */
	private static String toHex(byte[] bytes) {

		final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
			ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return ret.toString();
	}
}
