/*
 * Checks the exact ESC/POS bytes PrinterHelper sends for text, QR and PDF417 codes, page mode, raw
 * files, paper cutting and cash drawers. It also checks that PrinterHelper parses the answers to
 * status and NV image queries. Each case builds the expected stream with join and bytes and
 * compares it with sent; out-of-range arguments must send nothing at all.
 */
package com.zalvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EscPosCommandsTest extends StandInTestBase {

	/**
	 * Concatenates the parts in order.
	 */
	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	@Test
	public void textCommands() throws Exception {
		PrinterHelper.Initialize();
		PrinterHelper.SetBoldMode(true);
		PrinterHelper.SetUnderlineMode(false);
		PrinterHelper.PrintText(1, true, false, true, 2, "Hi");
		PrinterHelper.PrintAndLineFeed();
		// ESC @ initialises, ESC E 1 turns bold on and ESC - 0 turns underline off. PrintText then
		// sends alignment (ESC a 1), print-mode, double-strike, font and size commands ahead of
		// its text, to which it adds CR LF, and PrintAndLineFeed sends LF.
		byte[] expected = join(bytes(0x1B, 0x40, 0x1B, 0x45, 1, 0x1B, 0x2D, 0),
				bytes(0x1B, 0x61, 1, 0x1B, 0x21, 0x08, 0x1B, 0x47, 1),
				bytes(0x1B, 0x4D, 0, 0x1C, 0x28, 0x41, 2, 0, 0x30, 0, 0x1D, 0x21, 0),
				"Hi\r\n".getBytes("GBK"), bytes(0x0A));
		assertArrayEquals(expected, sent(expected));
	}

	@Test
	public void qrCodeAndPdf417() throws Exception {
		PrinterHelper.PrintQRCode("abc", 6, 0x31, 1);
		PrinterHelper.PrintPDF417("PDF", (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) '0', (byte) 5, (byte) 1);
		// PDF417 uses GS ( k function 0x30: columns, rows, module width and row height, then error
		// correction mode '0' with 5, options, store and print.
		byte[] pdfSetup = bytes(0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x41, 2, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x42, 1,
				0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x43, 4, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x44, 3);
		// GS ( k with function 0x31 drives the QR code: module size 6, error correction 0x31,
		// store data, then print; the store command's pL is 3 plus the data length, so 6 for abc.
		byte[] expected = join(bytes(0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31),
				bytes(0x1D, 0x28, 0x6B, 6, 0, 0x31, 0x50, 0x30, 'a', 'b', 'c', 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30),
				pdfSetup, bytes(0x1D, 0x28, 0x6B, 4, 0, 0x30, 0x45, '0', 5, 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x46, 1),
				bytes(0x1D, 0x28, 0x6B, 6, 0, 0x30, 0x50, 0x30, 'P', 'D', 'F', 0x1D, 0x28, 0x6B, 3, 0, 0x30, 0x51, 0x30));
		assertArrayEquals(expected, sent(expected));

		// An error correction mode of x is refused with -1 only after the four setup commands have
		// gone out, so the stream grows by pdfSetup alone.
		assertEquals(-1, PrinterHelper.PrintPDF417("PDF", (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 'x', (byte) 5, (byte) 1));
		expected = join(expected, pdfSetup);
		assertArrayEquals(expected, sent(expected));
	}

	@Test
	public void pageMode() throws Exception {
		PrinterHelper.SelectPageMode();
		PrinterHelper.SetPageModePrintArea(0, 0, 384, 200);
		PrinterHelper.PrintPageRectangle(10, 20, 100, 50, 2);
		Bitmap topRowBlack = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		topRowBlack.eraseColor(Color.WHITE);
		for (int x = 0; x < 8; x++) {
			topRowBlack.setPixel(x, 0, Color.BLACK);
		}
		assertTrue(PrinterHelper.FillBitmapToBufferOfPageMode(topRowBlack, (byte) 8, (byte) 200));
		PrinterHelper.PrintDataInPageMode();
		// ESC L enters page mode, and ESC W sets the area 0, 0, 384 (0x80 1) by 200. 1E 70 62
		// carries the rectangle values as 16-bit little-endian fields, and ESC $ and GS $ place
		// the image at x 8, y 200. GS v 0 sends the 8 x 8 image as 1 byte by 8 rows with the top
		// row 0xFF, and ESC FF prints the page.
		byte[] expected = join(bytes(0x1B, 0x4C, 0x1B, 0x57, 0, 0, 0, 0, 0x80, 1, 200, 0,
				0x1E, 0x70, 0x62, 2, 10, 0, 20, 0, 100, 0, 50, 0, 0x1B, 0x24, 8, 0, 0x1D, 0x24, 200, 0),
				bytes(0x1D, 0x76, 0x30, 0, 1, 0, 8, 0, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0x1B, 0x0C));
		assertArrayEquals(expected, sent(expected));

		PrinterHelper.PortClose();
		// With the port closed, the bitmap can't be sent and false is returned.
		assertFalse(PrinterHelper.FillBitmapToBufferOfPageMode(topRowBlack, (byte) 0, (byte) 0));
	}

	@Test
	public void binaryFileIsSentAsItIs() throws Exception {
		File file = File.createTempFile("receipt", ".bin");
		file.deleteOnExit();
		byte[] content = bytes(0x1B, 0x40, 'O', 'K', 0x0A);
		Files.write(file.toPath(), content);
		// The file's bytes go out unchanged; a missing file returns false.
		assertTrue(PrinterHelper.PrintBinaryFile(file.getPath()));
		assertArrayEquals(content, sent(content));
		assertFalse(PrinterHelper.PrintBinaryFile(file.getPath() + ".missing"));
	}

	@Test
	public void queriesReadThePrintersAnswers() throws Exception {
		// The printer behind the base class answers each query: version 1, and 256 for both NV
		// capacity queries.
		assertArrayEquals(bytes(0x12), PrinterHelper.GetRealTimeStatus((byte) 1));
		assertArrayEquals(bytes(0x12), PrinterHelper.GetTransmitStatus(1));
		int[] value = new int[1];
		assertEquals(1, PrinterHelper.GetPrinterVersion(value));
		assertEquals(1, value[0]);
		assertEquals(1, PrinterHelper.QueryNVStoreCapacity(value));
		assertEquals(256, value[0]);

		assertEquals(1, PrinterHelper.DownLoadNVImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		List<byte[]> images = new ArrayList<>();
		assertEquals(1, PrinterHelper.RefreshImageList(images));
		assertEquals(1, images.size());
		// Deleting all images empties the list and leaves the full 256 remaining.
		assertTrue(PrinterHelper.DeleteAllNVImage() > 0);
		images.clear();
		assertEquals(1, PrinterHelper.RefreshImageList(images));
		assertEquals(0, images.size());
		assertEquals(1, PrinterHelper.QueryNVStoreRemainingCapacity(value));
		assertEquals(256, value[0]);

		// A full 576 x 912 image is also accepted and listed.
		assertEquals(1, PrinterHelper.DownLoadNVImage(Bitmap.createBitmap(576, 912, Bitmap.Config.ARGB_8888)));
		assertEquals(1, PrinterHelper.RefreshImageList(images));
		assertEquals(1, images.size());
	}

	@Test
	public void cutPaperAndCashDrawers() throws Exception {
		PrinterHelper.CutPaper(1, 16);
		assertEquals(5, PrinterHelper.OpenCashdrawer(2));
		// GS V 66 16 feeds and cuts; ESC p pulses drawer pin 0 and then pin 1, each on for 25 x 2
		// ms and off for 250 x 2 ms.
		byte[] expected = bytes(0x1D, 0x56, 0x42, 16, 0x1B, 0x70, 0, 0x19, 0xFA, 0x1B, 0x70, 1, 0x19, 0xFA);
		assertArrayEquals(expected, sent(expected));
	}

	@Test
	public void outOfRangeArgumentsSendNothing() throws Exception {
		assertEquals(-2, PrinterHelper.setPrintResolution(256, 0));
		assertEquals(-1, PrinterHelper.PrintHLines(8, new int[16]));
		// Both calls reject their arguments with a negative code, and the printer must have
		// received no bytes at all.
		assertEquals(0, printer.received(0).length);
	}
}
