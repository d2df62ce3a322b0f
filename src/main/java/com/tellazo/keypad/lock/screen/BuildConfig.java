package com.tellazo.keypad.lock.screen;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
