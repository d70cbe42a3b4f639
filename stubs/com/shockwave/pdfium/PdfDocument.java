/*
 * Stand-in for com.shockwave.pdfium.PdfDocument (pdfium-android), whose native libraries
 * can't load on this host. It holds the document that PDFBox loaded.
 */
package com.shockwave.pdfium;

public class PdfDocument {

	final org.apache.pdfbox.pdmodel.PDDocument document;

	PdfDocument(org.apache.pdfbox.pdmodel.PDDocument document) {
		this.document = document;
	}
}
