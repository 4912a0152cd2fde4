/*
 * Process-wide on/off switches; each constant holds a volatile flag, so a value set on one thread
 * is seen by readers on other threads.
 */
package com.welvolin.continuity.core.net.shared;

public enum SharedSwitches {
	SERVER_BLOCKED, COUNTERS;

	private volatile boolean on;

	public boolean isOn() {
		return on;
	}

	public void set(final boolean on) {
		this.on = on;
	}
}
