package com.meldanix.pdfbuilder.filetype;

import java.io.File;

/**
 * A PDF file with the password that opens it ("" without one).
 */
public class PDFFile {
	private File file;
	private String password;

	public PDFFile(File file) {
		this(file, "");
	}

	public PDFFile(File file, String password) {
		this.file = file;
		this.password = password == null ? "" : password;
	}

	public File getFile() {
		return file;
	}

	public String getPassword() {
		return password;
	}
}
