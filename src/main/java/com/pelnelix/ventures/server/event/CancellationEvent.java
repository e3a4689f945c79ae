/*
 * Holds the precondition flags as a Gson LinkedTreeMap with Double values, which is how Gson turns
 * JSON numbers into a generic map, so a flag of 1 arrives as 1.0.
 */
package com.pelnelix.ventures.server.event;

import com.google.gson.internal.LinkedTreeMap;

/**
 * The shop's cancellation preconditions: account_delete and order_delete, 1 met, 0 not met, 2 not
 * known (the check failed).
 */
public class CancellationEvent {

	private LinkedTreeMap<String, Double> map;

	public LinkedTreeMap<String, Double> getMap() {
		return map;
	}

	public void setMap(LinkedTreeMap<String, Double> map) {
		this.map = map;
	}
}
