package com.meldanix.pdfbuilder.filetype;

/**
 * A converter entry of the converter grid. Icon is an asset file name.
 */
public class Converter {
	private String title;
	private String description;
	private String icon;
	private Class<?> target;

	public Converter(String title, String description, String icon, Class<?> target) {
		this.title = title;
		this.description = description;
		this.icon = icon;
		this.target = target;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public Class<?> getConverterClass() {
		return target;
	}
}
