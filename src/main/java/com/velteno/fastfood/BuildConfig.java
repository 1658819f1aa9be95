package com.velteno.fastfood;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
