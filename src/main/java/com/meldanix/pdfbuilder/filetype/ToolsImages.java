package com.meldanix.pdfbuilder.filetype;

/**
 * An entry of the add-images list: a page of the PDF, or an image (with its path) to insert.
 */
public class ToolsImages {
	private String name;
	private boolean image;
	private String path;

	public ToolsImages(String name, boolean image, String path) {
		this.name = name;
		this.image = image;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public boolean isImage() {
		return image;
	}

	public String getPath() {
		return path;
	}
}
