// Replacement for the outside library class com.framework.http.AbstractRequestPackage, which no
// registry serves: a small working version with the members this project calls.
package com.framework.http;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * A request with no query, no body and no extra headers; subclasses override what they send.
 */
public abstract class AbstractRequestPackage implements RequestPackage {

	public String getGetRequestParams() {
		return "";
	}

	public HttpEntity getPostRequestEntity() {
		return null;
	}

	public Hashtable<String, String> getRequestHeaders() {
		return null;
	}

	public Hashtable<String, Object> getSettings() {
		return null;
	}
}
