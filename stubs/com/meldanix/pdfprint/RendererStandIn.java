// Stands in for the maker's companion app (PDF Print, com.meldanix.printpdf), which renders
// document pages to images and counts pages for this app and cannot be had here. Not a rebuild:
// it answers the two intents as the callers send and read them.
// GENIMAGE: data = file Uri (application/pdf, application/vnd.ms-xpsdocument, application/x-cbz),
// int[] "pages" (1-based, empty = all), float "resolution" (dpi), String "destination" (folder
// ending in "/"), String "password"; writes page<K>.png per page K, RESULT_OK.
// COUNT: data = file Uri; RESULT_OK with int "pageCount".
// Unreadable file: RESULT_CANCELED. PDF pages are rendered by pdfbox; CBZ pages are the zip's
// image entries in name order; XPS has no renderer here: one plain white page per FixedPage part.
package com.meldanix.pdfprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

public class RendererStandIn extends Activity {
	public static final String GENIMAGE = "com.meldanix.pdfprint.action.GENIMAGE";
	public static final String COUNT = "com.meldanix.pdfprint.action.COUNT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		File file = new File(intent.getData().getPath());
		try {
			if (COUNT.equals(intent.getAction())) {
				setResult(RESULT_OK, new Intent().putExtra("pageCount", pageCount(file)));
			} else {
				render(file, intent.getStringExtra("password"), intent.getIntArrayExtra("pages"),
						intent.getFloatExtra("resolution", 100f), intent.getStringExtra("destination"));
				setResult(RESULT_OK);
			}
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String kind(File file) {
		String name = file.getName().toLowerCase();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private int pageCount(File file) throws Exception {
		if (kind(file).equals("pdf")) {
			PDDocument document = Loader.loadPDF(file);
			try {
				return document.getNumberOfPages();
			} finally {
				document.close();
			}
		}
		return parts(file).size();
	}

	private void render(File file, String password, int[] pages, float dpi, String destination)
			throws Exception {
		if (kind(file).equals("pdf")) {
			PDDocument document = password == null || password.length() == 0 ? Loader.loadPDF(file)
					: Loader.loadPDF(file, password);
			try {
				PDFRenderer renderer = new PDFRenderer(document);
				for (int page : chosen(pages, document.getNumberOfPages()))
					write(renderer.renderImageWithDPI(page - 1, dpi), destination, page);
			} finally {
				document.close();
			}
			return;
		}
		ZipFile zip = new ZipFile(file);
		try {
			List<ZipEntry> parts = parts(file);
			for (int page : chosen(pages, parts.size())) {
				InputStream in = zip.getInputStream(parts.get(page - 1));
				try {
					write(kind(file).equals("cbz") ? ImageIO.read(in) : whitePage(in, dpi), destination, page);
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/** CBZ: the image entries, XPS: the FixedPage parts; in name order. */
	private List<ZipEntry> parts(File file) throws Exception {
		boolean cbz = kind(file).equals("cbz");
		List<ZipEntry> parts = new ArrayList<ZipEntry>();
		List<String> names = new ArrayList<String>();
		ZipFile zip = new ZipFile(file);
		try {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				String name = entry.getName().toLowerCase();
				if (!entry.isDirectory() && (cbz ? name.matches(".*\\.(png|jpe?g|gif|bmp)") : name.endsWith(".fpage")))
					names.add(entry.getName());
			}
			Collections.sort(names);
			for (String name : names)
				parts.add(zip.getEntry(name));
		} finally {
			zip.close();
		}
		return parts;
	}

	private static List<Integer> chosen(int[] pages, int count) {
		List<Integer> chosen = new ArrayList<Integer>();
		if (pages == null || pages.length == 0)
			for (int page = 1; page <= count; page++)
				chosen.add(page);
		else
			for (int page : pages)
				if (page >= 1 && page <= count)
					chosen.add(page);
		return chosen;
	}

	/** A white page of the FixedPage's Width and Height (1/96 inch), Letter when they are absent. */
	private static BufferedImage whitePage(InputStream part, float dpi) {
		String xml = new Scanner(part, "UTF-8").useDelimiter("\\A").next();
		float width = size(xml, "Width", 816), height = size(xml, "Height", 1056);
		BufferedImage image = new BufferedImage(Math.round(width * dpi / 96), Math.round(height * dpi / 96),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		graphics.dispose();
		return image;
	}

	private static float size(String xml, String attribute, float otherwise) {
		Matcher matcher = Pattern.compile("<FixedPage[^>]*\\s" + attribute + "=\"([0-9.]+)\"").matcher(xml);
		return matcher.find() ? Float.parseFloat(matcher.group(1)) : otherwise;
	}

	private static void write(BufferedImage image, String destination, int page) throws Exception {
		if (image == null)
			throw new IllegalArgumentException("not an image");
		new File(destination).mkdirs();
		ImageIO.write(image, "png", new File(destination, "page" + page + ".png"));
	}
}
