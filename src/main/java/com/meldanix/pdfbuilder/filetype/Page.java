package com.meldanix.pdfbuilder.filetype;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A page of the PDF to build: an image, a paragraph or an empty page.
 */
public class Page {

	public enum PageKind {
		image, paragraph, empty
	}

	private PageKind pageKind;
	private String imagePath;
	private String paragraph;
	private String bookmark = "";
	private int rotation;
	private int pageNumber;
	private boolean showImage;

	public Page(PageKind pageKind) {
		this.pageKind = pageKind;
	}

	public PageKind getPageKind() {
		return pageKind;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getParagraph() {
		return paragraph;
	}

	public void setParagraph(String paragraph) {
		this.paragraph = paragraph;
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark == null ? "" : bookmark;
	}

	/** Clockwise rotation in degrees: 0, 90, 180 or 270. */
	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public boolean isShowImage() {
		return showImage;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	public static Bitmap rotate90(Bitmap bitmap) {
		return rotate(bitmap, 90);
	}

	public static Bitmap rotate180(Bitmap bitmap) {
		return rotate(bitmap, 180);
	}

	public static Bitmap rotate270(Bitmap bitmap) {
		return rotate(bitmap, 270);
	}

	/** Turns the bitmap clockwise; the result is mutable. */
	private static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		if (!rotated.isMutable()) {
			rotated = rotated.copy(Bitmap.Config.ARGB_8888, true);
		}
		return rotated;
	}

	public static Bitmap toGrayscale(Bitmap bitmap) {
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}
}
