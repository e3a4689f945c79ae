/*
 * A singleton with two POST calls to the shop endpoints. Each call builds a JsonObject body, sends
 * its text through a manager created for that call, and tags the RxSubscriber with the endpoint
 * path. loginV2 sends the member fields together with the caller's login time and signature, so
 * the signature must be computed over exactly these values. cancellation sends only a token.
 */
package com.pelnelix.ventures.server.server;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The shop ("operation") server's member calls, on the app's server: loginV2 signs the member in
 * by its signed member data and answers {error_code:22000, result:{token, user_info}};
 * cancellation answers the shop's preconditions {error_code, result:{account_delete,
 * order_delete}}.
 */
public class CommonServerModelImpl {

	/**
	 * The leading slashes make both paths resolve from the host of BASE_URL, and the paths double
	 * as the tags callers match on.
	 */
	public static final String LOGIN_V2 = "/operation/member/loginV2";
	public static final String CANCELLATION = "/operation/member/cancellation";

	interface OperationService {
		@POST(LOGIN_V2)
		Observable<ResponseBody> loginV2(@Body RequestBody body);

		@POST(CANCELLATION)
		Observable<ResponseBody> cancellation(@Body RequestBody body);
	}

	private static CommonServerModelImpl instance;
	private final Context mContext;

	private CommonServerModelImpl(Context context) {
		mContext = context;
	}

	public static CommonServerModelImpl getInstance(Context context) {
		if (instance == null) {
			instance = new CommonServerModelImpl(context.getApplicationContext());
		}
		return instance;
	}

	private TMApiManager manager() {
		return new TMApiManager.Builder(mContext)
				.baseUrl(TMServerConfig.BASE_URL)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addInterceptor(new LogInterceptor())
				.build();
	}

	/** sign: md5 of "member_id=…&member_from=…&user_name=…&login_time=…". */
	public void loginV2(TMUser user, long loginTime, String sign, RxStringCallback callback) {
		// The keys and values must equal those that went into sign: member_from is the user's app
		// name and user_name is the member's nickname.
		JsonObject body = new JsonObject();
		body.addProperty("member_id", user.getMember_id());
		body.addProperty("member_from", user.getAppName());
		body.addProperty("user_name", user.getMember_nickname());
		// Sent as a JSON number; for example 12345 appears as "login_time":12345 in the body and
		// as login_time=12345 in the signed text.
		body.addProperty("login_time", loginTime);
		body.addProperty("sign", sign);
		TMApiManager manager = manager();
		manager.call(manager.create(OperationService.class).loginV2(Utils.createJson(body.toString())), new RxSubscriber<String>(LOGIN_V2, callback));
	}

	public void cancellation(String token, RxStringCallback callback) {
		JsonObject body = new JsonObject();
		// The token goes in the JSON body rather than in a header, unlike the member info request.
		body.addProperty("token", token);
		TMApiManager manager = manager();
		manager.call(manager.create(OperationService.class).cancellation(Utils.createJson(body.toString())), new RxSubscriber<String>(CANCELLATION, callback));
	}
}
