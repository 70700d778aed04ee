/*
 * Page event helper subclass that adds no behavior of its own.
 */
package com.meldanix.pdfbuilder.pageEvent;

import com.lowagie.text.pdf.PdfPageEventHelper;

public class PageNumberEvent extends PdfPageEventHelper {
}
