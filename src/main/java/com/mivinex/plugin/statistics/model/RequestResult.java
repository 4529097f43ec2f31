/*
 * Mutable outcome of HttpUtils.post: a success flag plus a message, readable through the public
 * fields or isSuccess.
 */
package com.mivinex.plugin.statistics.model;

/**
 * 服务器请求返回结果
 */
public class RequestResult {
	public boolean success;
	public String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
