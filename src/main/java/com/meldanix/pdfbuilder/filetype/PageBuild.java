package com.meldanix.pdfbuilder.filetype;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages printed together on one PDF page, with the preview and full images made of them.
 */
public class PageBuild {
	private List<Page> pages = new ArrayList<Page>();
	private boolean showImage;
	private File pathPreview;
	private File pathFull;

	public PageBuild() {
	}

	public List<Page> getPages() {
		return pages;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public File getPathPreview() {
		return pathPreview;
	}

	public void setPathPreview(File pathPreview) {
		this.pathPreview = pathPreview;
	}

	public File getPathFull() {
		return pathFull;
	}

	public void setPathFull(File pathFull) {
		this.pathFull = pathFull;
	}
}
