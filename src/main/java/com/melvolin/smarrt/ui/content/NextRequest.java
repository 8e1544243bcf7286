/*
 * Holds the timing and target of a follow-up request read from JSON: a delay in played seconds, a
 * start and an expiry time, and the type, URL, method and session flag of the request itself.
 * parse fills each absent field with a default rather than failing.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

public class NextRequest {

	private int afterPlaySeconds;
	private long startUtc;
	private long expiryUtc;
	private String type;
	private String url;
	private String method;
	private boolean useSession;
	
	public NextRequest(int afterPlaySeconds, long startUtc, long expiryUtc, String type, String url, String method, boolean useSession) {
		this.afterPlaySeconds = afterPlaySeconds;
		this.startUtc = startUtc;
		this.expiryUtc = expiryUtc;
		this.type = type;
		this.method = method;
		this.url = url;
		this.useSession = useSession;
		
	}
	
	/**
	 * Returns a new instance or throws; for example {"after_play_seconds":30} yields 30 seconds,
	 * start and expiry 0, null type, URL and method, and useSession false.
	 */
	public static NextRequest parse(JSONObject json) throws JSONException {
		if ( json == null ) {
			throw new JSONException("null object");
		}
		NextRequest nextRequest = null;
		if ( json != null ) {
			int afterPlaySeconds = 0;
			if ( json.has("after_play_seconds") ) {
				afterPlaySeconds = json.getInt("after_play_seconds");
			}
			long startUtc = 0;
			if ( json.has("start_utc") ) {
				startUtc = json.getLong("start_utc");
			}
			long expiryUtc = 0;
			if ( json.has("expiry_utc") ) {
				expiryUtc = json.getLong("expiry_utc");
			}
			JSONObject nextRequestJson = null;
			// The instanceof check means a JSON null or a non-object value here is treated like an
			// absent key.
			if ( json.has("next_request") && ( json.get("next_request") instanceof JSONObject ) ) {
				nextRequestJson = json.getJSONObject("next_request");
			}
			String type = null;
			String method = null;
			String url = null;
			boolean useSession = false;
			if ( nextRequestJson != null ) {
				if ( nextRequestJson.has("type_item") ) {
					type = nextRequestJson.getString("type_item");
				}
				if ( nextRequestJson.has("url") ) {
					url = nextRequestJson.getString("url");
				}
				if ( nextRequestJson.has("method") ) {
					method = nextRequestJson.getString("method");
				}
				// Unlike the other fields of next_request, use_session is required once that
				// object exists; without it getBoolean throws JSONException.
				useSession = nextRequestJson.getBoolean("use_session");
			}
			
			nextRequest = new NextRequest(afterPlaySeconds, startUtc, expiryUtc, type, url, method, useSession);
		}
		return nextRequest;
	}

	public int getAfterPlaySeconds() {
		return afterPlaySeconds;
	}

	public long getStartUtc() {
		return startUtc;
	}

	public long getExpiryUtc() {
		return expiryUtc;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public boolean isUseSession() {
		return useSession;
	}
}
