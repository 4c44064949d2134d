/*
 * Holder for one tag's label and subtitle, both null until set, which the adapter shows as a row's
 * two lines.
 */
package com.garvinor.taxicrab;

public class Tag {
	private String label;
	private String subtitle;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
