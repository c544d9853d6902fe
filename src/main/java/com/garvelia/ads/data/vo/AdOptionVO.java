/*
 * Holds one parsed option. type and networkCode are public and read directly by the adapters,
 * while params can only be read through getParamValue.
 */
package com.garvelia.ads.data.vo;

import java.util.Map;

/**
 * One ad option of a screen: its type (banner, intro or exit), the code of the network that
 * serves it and the network's params.
 */
public class AdOptionVO {

	public String type;
	public String networkCode;
	private Map<String, String> params;

	public AdOptionVO(String type, String networkCode, Map<String, String> params) {
		this.type = type;
		this.networkCode = networkCode;
		this.params = params;
	}

	/**
	 * The param's value, or null when the option has no such param.
	 */
	public String getParamValue(String name) {
		// The map is stored as given, so an option constructed with a null map throws
		// NullPointerException here; AdNetworkManager always passes a map.
		return params.get(name);
	}
}
