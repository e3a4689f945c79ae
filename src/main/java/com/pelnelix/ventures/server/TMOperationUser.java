/*
 * Field names match the snake_case keys of user_info. Only token, user_pic and point have setters,
 * so user_id and user_name can be filled only when the object is built from that data.
 */
package com.pelnelix.ventures.server;

/**
 * The shop ("operation") server's user, from loginV2's result.user_info, with the shop token, the
 * member's picture and points added by the app.
 */
public class TMOperationUser {

	private String user_id;
	private String user_name;
	private String token;
	private String user_pic;
	private String point;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUser_pic() {
		return user_pic;
	}

	public void setUser_pic(String user_pic) {
		this.user_pic = user_pic;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
