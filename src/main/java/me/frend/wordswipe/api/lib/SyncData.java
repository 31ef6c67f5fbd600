/*
 * Envelope keyed with the fixed Constants.API_KEY and API_IV and used by SyncApi requests;
 * failures raise SyncException with the trace under exception_trace.
 */
package me.frend.wordswipe.api.lib;

import me.frend.wordswipe.Constants;
import me.frend.wordswipe.api.lib.exceptions.SyncException;

public class SyncData extends ApiData {
    
    public SyncData() {
        this.key = Constants.API_KEY;
        this.iv = Constants.API_IV;
    }

    @Override
    public void throwException(String msg) throws SyncException {
        SyncException se = new SyncException();
        se.addExceptionMsg("exception_trace", msg);
        throw se;
    }
}
