/*
 * Stand-in for xUtils' ResponseInfo (com.lidroid.xutils, served by no registry): the result of a
 * finished request (for a download, the file) and its HTTP status code.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
