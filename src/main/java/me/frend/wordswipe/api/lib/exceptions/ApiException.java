/*
 * Base for checked API errors that carry a JSON payload: every constructor stores the subclass's
 * type code under EXCEPTION_TYPE, and callers may add string entries with addExceptionMsg before
 * reading the object back through getExceptionMsg. Because the type code comes from an abstract
 * method called during construction, a subclass's getExceptionType must not rely on its own
 * fields, which Java has not yet initialized at that point.
 */
package me.frend.wordswipe.api.lib.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiException extends Exception {

	private static final long serialVersionUID = -2125856743480650707L;

	protected JSONObject exceptionMsg = new JSONObject();

	public static final String EXCEPTION = "exception";
	public static final String EXCEPTION_TYPE = "exception_type";
	public static final String EXCEPTION_TRACE = "exception_trace";
	
	public ApiException() {
		try {
			exceptionMsg.put(EXCEPTION_TYPE, getExceptionType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public ApiException(String message) {
		super(message);
		try {
			exceptionMsg.put(EXCEPTION_TYPE, getExceptionType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public ApiException(Throwable cause) {
		super(cause);
		try {
			exceptionMsg.put(EXCEPTION_TYPE, getExceptionType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public ApiException(String message, Throwable cause) {
		super(message, cause);
		try {
			exceptionMsg.put(EXCEPTION_TYPE, getExceptionType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getExceptionMsg() {
		return exceptionMsg;
	}
	/**
	 * Replaces any existing value under the same key, including EXCEPTION_TYPE; a JSONException is
	 * printed and swallowed so the exception stays usable.
	 */
	public void addExceptionMsg(String key, String value) {
		try {
			exceptionMsg.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public abstract int getExceptionType();

}
