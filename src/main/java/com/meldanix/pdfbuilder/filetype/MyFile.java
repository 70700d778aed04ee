package com.meldanix.pdfbuilder.filetype;

import java.io.File;

/**
 * A file with a selection flag for the file manager.
 */
public class MyFile extends File {
	private boolean selected;

	public MyFile(String path) {
		super(path);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
