/*
 * Unchecked exception that carries a numeric error code alongside its message.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	private static final long serialVersionUID = -4656673116019167471L;
	/**
	 * Default code used by the constructors that take no code.
	 */
	protected int errorCode = 5000;
	private String message = "";

	public SocializeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.message = message;
	}

	public SocializeException(String message) {
		super(message);
		this.message = message;
	}

	public SocializeException(String message, Throwable cause) {
		super(message, cause);
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the stored field, which holds the same message given to super.
	 */
	public String getMessage() {
		return message;
	}
}
