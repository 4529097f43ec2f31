/*
 * Stand-in for xUtils' HttpException (com.lidroid.xutils, served by no registry): a failed
 * request.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
