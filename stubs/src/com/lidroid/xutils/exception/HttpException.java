/*
 * Stand-in for xUtils' HttpException (com.lidroid.xutils, served by no registry): a failed
 * request, with the HTTP status code when there was one (0 otherwise).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
