/*
 * Renders a two-page PDF built with PDFBox through PrinterHelper.pdfToBitmap and checks page size,
 * page order and range handling by sampling pixels. PDF coordinates start at the bottom left, so
 * the box at y 50 on page 1 sits in the top half of the page. The box at x 100, y 0 on page 2 sits
 * in the bottom right.
 */
package com.zalvolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfToBitmapTest {

	private static File pdf;

	/** Two 200 x 100 pt pages: a black box at the top left of page 1, at the bottom right of page 2. */
	@BeforeClass
	public static void writePdf() throws Exception {
		pdf = File.createTempFile("pages", ".pdf");
		pdf.deleteOnExit();
		try (PDDocument document = new PDDocument()) {
			for (float[] box : new float[][] { { 0, 50 }, { 100, 0 } }) {
				PDPage page = new PDPage(new PDRectangle(200, 100));
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.addRect(box[0], box[1], 100, 50);
					content.fill();
				}
			}
			document.save(pdf);
		}
	}

	private static List<Bitmap> pages(File file, String range) {
		// A width of 384 scales a 200 pt page by 1.92, so its 100 pt height becomes 192.
		return PrinterHelper.pdfToBitmap(RuntimeEnvironment.getApplication(), file, range, 384);
	}

	private static boolean black(Bitmap bitmap, int x, int y) {
		// The red channel alone separates the black fill from the white background.
		return Color.red(bitmap.getPixel(x, y)) < 64;
	}

	@Test
	public void pagesRenderAtTheGivenWidth() {
		List<Bitmap> bitmaps = pages(pdf, "1-2");
		assertEquals(2, bitmaps.size());
		for (Bitmap bitmap : bitmaps) {
			assertEquals(384, bitmap.getWidth());
			assertEquals(192, bitmap.getHeight());
		}
		// The point (40, 40) lies in the top-left quarter (x 0 to 192, y 0 to 96), and (340, 150)
		// lies in the bottom-right quarter.
		assertTrue(black(bitmaps.get(0), 40, 40) && !black(bitmaps.get(0), 340, 150));
		assertTrue(!black(bitmaps.get(1), 40, 40) && black(bitmaps.get(1), 340, 150));
	}

	@Test
	public void rangesAreTakenOnceAndWithinTheDocument() {
		// Page 2 comes first as listed, the repeated pages are dropped, and page 7 lies beyond the
		// two-page document.
		List<Bitmap> bitmaps = pages(pdf, "2,1-2,7");
		assertEquals(2, bitmaps.size());
		assertTrue(black(bitmaps.get(0), 340, 150) && !black(bitmaps.get(0), 40, 40));
		assertTrue(black(bitmaps.get(1), 40, 40) && !black(bitmaps.get(1), 340, 150));
		// A missing file gives an empty list rather than an exception.
		assertEquals(0, pages(new File(pdf.getParent(), "missing.pdf"), "1").size());
	}
}
