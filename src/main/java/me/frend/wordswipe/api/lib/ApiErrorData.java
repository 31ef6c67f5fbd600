/*
 * Envelope carrying the stored fbId and clientId but no key or iv; failures raise a
 * SessionException holding the trace under exception_trace.
 */
package me.frend.wordswipe.api.lib;

import me.frend.wordswipe.PreferenceModel;
import me.frend.wordswipe.api.lib.exceptions.SessionException;

public class ApiErrorData extends ApiData {

	public ApiErrorData() {
		this.fbId = PreferenceModel.fbId;
		this.deviceId = PreferenceModel.clientId;
	}

	@Override
	public void throwException(String msg) throws SessionException {
		SessionException se = new SessionException();
		se.addExceptionMsg("exception_trace", msg);
		throw se;
	}
}
