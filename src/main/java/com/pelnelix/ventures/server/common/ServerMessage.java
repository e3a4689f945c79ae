/*
 * Holds the server session for the whole process in static fields: the token, the last login error
 * message, the operation user and the point value. The login flow sets them and any code reads
 * them, with nothing written to storage.
 */
package com.pelnelix.ventures.server.common;

import android.util.Log;

import com.google.gson.Gson;
import com.pelnelix.ventures.server.TMOperationUser;

public class ServerMessage {

	private static String loginMessage = "";

	private static String serverToken = "";

	private static String userJson = "";

	private static TMOperationUser tmOperationUser;

	private static String point;

	public static TMOperationUser getTmOperationUser() {
		return tmOperationUser;
	}

	public static void setTmOperationUser(TMOperationUser tmOperationUser) {
		ServerMessage.tmOperationUser = tmOperationUser;
	}

	public static String getLoginMessage() {
		return loginMessage;
	}

	public static void setLoginMessage(String loginMessage) {
		ServerMessage.loginMessage = loginMessage;
	}

	public static String getServerToken() {
		// Turns percent-encoded equals signs back into =, so a stored abc%3D%3D is returned as
		// abc==; the raw field keeps what was saved.
		return serverToken.replace("%3D", "=");
	}

	public static void saveShopToken(String token) {
		Log.i("saveToken", "saveShopToken: 保存了");
		serverToken = token;
	}

	public static void clearShopToken() {
		serverToken = "";
	}


	public static String getUserJson() {
		Gson gson = new Gson();
		// Creates an empty user when none is held, so the result is always an object's JSON and
		// never null, and later setPoint calls reach that user.
		if (tmOperationUser == null) {
			tmOperationUser = new TMOperationUser();
		}
		userJson = gson.toJson(tmOperationUser);
		return userJson;
	}

	public static void setUserJson(String userJson) {
		ServerMessage.userJson = userJson;
	}

	public static String getPoint() {
		return point;
	}

	public static void setPoint(String pointq) {
		Log.i("QWER", "setPoint: "+pointq);
		point = pointq;
		// Point is also copied into the current user so getUserJson includes it; with no user it
		// is only kept here.
		if (tmOperationUser != null) {
			tmOperationUser.setPoint(point);
		}
	}
}
