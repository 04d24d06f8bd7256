package com.lormevel.sdk.utils;

/**
 * 回调
 *
 */
public interface VCallback {

	/** 回调 **/
	void callback();
}
