/*
 * Holds the fields of one API envelope and converts between it and JSON: toJSONString builds an
 * outgoing request with the payload in emsg, fromHTTPJSON reads a reply's status and emsg, and
 * errorToJSONString reports an ApiException in place of a payload. Key and iv come from the
 * subclass constructor and feed EncodeDecodeAES in both directions. throwException is the subclass
 * hook that turns failures into that subclass's own ApiException type.
 */
package me.frend.wordswipe.api.lib;

import android.util.Log;

import me.frend.wordswipe.Constants;
import me.frend.wordswipe.EncodeDecodeAES;
import me.frend.wordswipe.api.lib.exceptions.ApiException;

import org.json.JSONObject;

public abstract class ApiData {
    public static final String API = "api";
    public static final String STATUS = "status";
    public static final String VERSION = "version";
    public static final String FB_ID = "fb_id";
    public static final String DEVICE_ID = "device_id";
    public static final String SK = "sk";
    public static final String IV = "iv";
    public static final String MSG = "msg";
    public static final String EMSG = "emsg";
    /**
     * Shared by all instances and sent as api.version in every outgoing envelope.
     */
    static int version = 1;
    
    protected String fbId;
    protected String deviceId;
    protected String key;
    protected String iv;
    protected String msg;
    protected String emsg;
    /**
     * Defaults to API_OK, so outgoing requests report OK unless setStatus is called first.
     */
    protected int status = Constants.API_OK;
    protected JSONObject data;
    
    public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setEmsg(String emsg) {
		this.emsg = emsg;
	}

	public String getMsg() {
		return msg;
	}

	public String getEmsg() {
		return emsg;
	}
	
	public void setStatus(int status) {
        this.status = status;
    }
	
	ApiData() {
        
    }

    /**
     * Returns true only when api.status equals API_OK; any other status sets msg and emsg to "{}"
     * and returns false. A missing api object or a failure inside EncodeDecodeAES also resets both
     * to "{}" and then calls throwException, which throws in SessionData, SyncData and
     * ApiErrorData, so the final return is not reached.
     */
    public boolean fromHTTPJSON(JSONObject resp) throws ApiException{
    	boolean ok = false;
    	
        try{ 
            status = resp.getJSONObject(API).getInt(STATUS);
            if(status == Constants.API_OK){
            	// A reply without an emsg field is treated as "{}".
            	EncodeDecodeAES crypt = new EncodeDecodeAES(key, null, resp.optString(EMSG, "{}"), iv);
            	msg = crypt.get_msg();
            	emsg = crypt.get_emsg();
            	
            	ok = true;
        	}else{
                msg = "{}";
                emsg = "{}";
        	}
        } catch (Exception e) {
            msg = "{}";
            emsg = "{}";
            throwException(Log.getStackTraceString(e));
        }
    	
    	return ok;
    }
    
    /**
     * Builds an envelope like {"fb_id":…, "device_id":…, "iv":…, "api":{"version":1,"status":…},
     * "msg":"{}", "emsg":…}, leaving out each of the first three fields when it is null. The plain
     * msg field is always "{}"; the payload travels only in emsg, produced by EncodeDecodeAES from
     * emsg, key and iv.
     */
    public String toJSONString() throws ApiException {
    	String resp = "";
        
        try {
        	EncodeDecodeAES crypt = new EncodeDecodeAES(key, emsg, null, iv);
        	
        	JSONObject apiJSON = new JSONObject();
        	apiJSON.put(VERSION, version);
        	apiJSON.put(STATUS, status);
        	
            JSONObject msgObject = new JSONObject();
            if(fbId != null)
                msgObject.put(FB_ID, fbId);
            if(deviceId != null)
                msgObject.put(DEVICE_ID, deviceId);
            if(iv != null)
            	msgObject.put(IV, iv);

            msgObject.put(API, apiJSON);
            
            msgObject.put(MSG, "{}");
            msgObject.put(EMSG, crypt.get_emsg());
            
            resp = msgObject.toString();
        } catch (Exception e) {
             throwException(e.getStackTrace().toString());
        }
        
        return resp;
    }
    
    /**
     * In the error envelope, api.status carries the exception type and an "exception" field
     * carries its message; there is no msg, emsg or iv. If building it fails, the result is "".
     */
    public String errorToJSONString(ApiException ae){
    	String resp = "";
    	
    	try{
        	JSONObject apiJSON = new JSONObject();
        	apiJSON.put(VERSION, version);
        	apiJSON.put(STATUS, ae.getExceptionType());
        	
            JSONObject msgObject = new JSONObject();
            if(fbId != null)
                msgObject.put(FB_ID, fbId);
            if(deviceId != null)
                msgObject.put(DEVICE_ID, deviceId);
            
            msgObject.put("exception", ae.getExceptionMsg());

            msgObject.put(API, apiJSON);
            
            resp = msgObject.toString();
    	}catch(Exception e){
    		resp = "";
    	}
    	
    	return resp;
    }

    /**
     * Receives a description of the failure; each subclass throws its own ApiException subtype
     * from here.
     */
    abstract protected void throwException(String msg) throws ApiException;
}
