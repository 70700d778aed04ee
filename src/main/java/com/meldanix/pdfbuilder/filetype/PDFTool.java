package com.meldanix.pdfbuilder.filetype;

/**
 * A tool entry of the tools grid (not the tools base class). Icon is an asset file name.
 */
public class PDFTool {
	private String title;
	private String description;
	private String icon;
	private Class<?> target;

	public PDFTool(String title, String description, String icon, Class<?> target) {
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

	public Class<?> getToolClass() {
		return target;
	}
}
