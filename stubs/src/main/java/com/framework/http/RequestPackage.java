// Replacement for the outside library interface com.framework.http.RequestPackage, which no
// registry serves: a small working version with the members this project calls.
package com.framework.http;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * What KGHttpClient sends: the URL, the type (1 GET, 2 POST), the query of a GET, the body of a
 * POST and extra headers.
 */
public interface RequestPackage {
	String getUrl();

	int getRequestType();

	String getGetRequestParams();

	HttpEntity getPostRequestEntity();

	Hashtable<String, String> getRequestHeaders();

	Hashtable<String, Object> getSettings();
}
