/*
 * Holds a preference key name shared by the ad code.
 */
package com.belrerel.yanwenzi.common.config;

public class CommonConfig {

	/* 设置键：表情点击页的广告，0 为不显示 */
	public static final String WORD_ADRESPONSE_TAG = "wordadresponse";
}
