/*
 * The callbacks carry no data; a listener learns only that the login state has changed.
 */
package com.pelnelix.ventures.server;

/**
 * Told when the shop login of ServerManager gets or loses its token.
 */
public interface CommonLoginListener {

	void onLogin();

	void onLogout();
}
