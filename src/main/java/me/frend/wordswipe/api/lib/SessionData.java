/*
 * Envelope keyed with the stored session credentials, where getSessionCreds must return the key at
 * index 0 and the iv at index 1, alongside the stored fbId and clientId; failures raise
 * SessionException with the trace under exception_trace.
 */
package me.frend.wordswipe.api.lib;

import me.frend.wordswipe.PreferenceModel;
import me.frend.wordswipe.api.lib.exceptions.SessionException;

public class SessionData extends ApiData {

    public SessionData() {
        String[] creds = PreferenceModel.getSessionCreds();
        this.key = creds[0];
        this.iv = creds[1];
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
