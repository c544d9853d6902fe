/*
 * Wraps a screen's option list. getOptions returns the list itself, so changes a caller makes show
 * up in later reads.
 */
package com.garvelia.ads.data.vo;

import java.util.List;

/**
 * One screen's ad options, in the order the ad config lists them.
 */
public class AppScreenVO {

	private List<AdOptionVO> options;

	public AppScreenVO(List<AdOptionVO> options) {
		this.options = options;
	}

	public List<AdOptionVO> getOptions() {
		return options;
	}

	/**
	 * The first option of the given type, or null when the screen has none.
	 */
	public AdOptionVO getFirstOption(String type) {
		for (AdOptionVO option : options) {
			// type is the receiver of equals, so a null argument throws, while options whose own
			// type is null are simply passed over.
			if (type.equals(option.type)) {
				return option;
			}
		}
		return null;
	}
}
