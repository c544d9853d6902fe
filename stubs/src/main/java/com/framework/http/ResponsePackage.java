// Replacement for the outside library interface com.framework.http.ResponsePackage, which no
// registry serves: a small working version with the members this project calls.
package com.framework.http;

/**
 * Receives the body of a response (setContext) and fills a result object from it.
 */
public interface ResponsePackage<T> {
	void setContext(byte[] data);

	void getResponseData(T t);
}
