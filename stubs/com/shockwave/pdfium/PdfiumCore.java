/*
 * Stand-in for com.shockwave.pdfium.PdfiumCore (pdfium-android), whose native libraries
 * can't load on this host. Only the calls PrinterHelper.pdfToBitmap makes, handed on to
 * Apache PDFBox, which reads and renders the pages in pure Java.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

	/**
	 * The context is ignored here; the pdfium-android constructor reads the screen density from
	 * it.
	 */
	public PdfiumCore(Context context) {
	}

	public PdfDocument newDocument(ParcelFileDescriptor descriptor) throws IOException {
		try (FileInputStream input = new FileInputStream(descriptor.getFileDescriptor())) {
			return new PdfDocument(Loader.loadPDF(input.readAllBytes()));
		}
	}

	public int getPageCount(PdfDocument document) {
		return document.document.getNumberOfPages();
	}

	/**
	 * Returns the page index itself, not a native page handle as pdfium-android does; the size and
	 * render calls read the page straight from PDFBox.
	 */
	public long openPage(PdfDocument document, int pageIndex) {
		return pageIndex;
	}

	public int getPageWidthPoint(PdfDocument document, int pageIndex) {
		return (int) box(document, pageIndex).getWidth();
	}

	public int getPageHeightPoint(PdfDocument document, int pageIndex) {
		return (int) box(document, pageIndex).getHeight();
	}

	private static PDRectangle box(PdfDocument document, int pageIndex) {
		return document.document.getPage(pageIndex).getCropBox();
	}

	/**
	 * 把页面按 drawSizeX x drawSizeY 渲染到位图的 (startX, startY) 处，底色为白色
	 */
	public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) throws IOException {
		PDRectangle box = box(document, pageIndex);
		BufferedImage page = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = page.createGraphics();
		graphics.setBackground(Color.WHITE);
		new PDFRenderer(document.document).renderPageToGraphics(pageIndex, graphics, drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
		graphics.dispose();
		int width = Math.min(drawSizeX, bitmap.getWidth() - startX);
		int height = Math.min(drawSizeY, bitmap.getHeight() - startY);
		int[] pixels = page.getRGB(0, 0, width, height, null, 0, width);
		bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
	}

	public void closeDocument(PdfDocument document) {
		try {
			document.document.close();
		} catch (IOException e) {
			// 文档已读入内存，关闭失败不影响结果
		}
	}
}
