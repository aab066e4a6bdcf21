/*
 * Keeps one lazily created shared instance that stores a sandbox-mode flag, which is false until
 * setSandboxMode is called.
 */
package com.evvivan.u3d.plugins.smartiap;

public class SmartIapManager {
	private static SmartIapManager instance;
	private boolean sandboxMode = false;

	public static synchronized SmartIapManager getInstance() {
		if(instance == null)
			instance = new SmartIapManager();
		return instance;
	}

	public void setSandboxMode(boolean sandboxMode) {
		this.sandboxMode = sandboxMode;
	}
}
