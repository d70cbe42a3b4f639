package com.zalvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoDecompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;
import org.junit.After;
import org.junit.Test;

public class PrinterDataCoreTest extends StandInTestBase {

	/**
	 * The binary threshold is static state in PrinterHelper, so putting 128 back after each test
	 * keeps a changed threshold from reaching the next one.
	 */
	@After
	public void restoreThreshold() {
		PrinterHelper.setBinaryThreshold(128);
	}

	private static File png(Bitmap bitmap) throws Exception {
		File file = File.createTempFile("image", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void bitmapAndImageFileBecomeRasterCommands() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(9, 0, Color.BLACK);
		bitmap.setPixel(1, 1, Color.BLACK);
		// 10 pixels take 2 bytes a row and the 2 rows go out as 8, the last 6 all zero; pixel 0 is
		// 0x80, pixel 9 is bit 6 of the second byte (0x40), and pixel 1 of row 1 is 0x40.
		byte[] command = Arrays.copyOf(bytes(0x1B, 0x61, 1, 0x1D, 0x76, 0x30, 0, 2, 0, 8, 0, 0x80, 0x40, 0x40, 0), 3 + 8 + 16);
		PrinterHelper.PrintBitmap(bitmap, (byte) 0, (byte) 0, 1);
		assertArrayEquals(command, sent(command));

		// The PNG of the same bitmap must give the same command; sent returns everything received
		// so far, so the expectation is the command twice.
		PrinterHelper.PrintImage(png(bitmap).getPath(), (byte) 0, (byte) 0, 1);
		byte[] twice = new byte[command.length * 2];
		System.arraycopy(command, 0, twice, 0, command.length);
		System.arraycopy(command, 0, twice, command.length, command.length);
		assertArrayEquals(twice, sent(twice));
	}

	@Test
	public void textBitmapHasBlackDots() throws Exception {
		PrinterHelper.Printtextbitmap(0, "HI", 24, 10);
		// For "HI" at size 24 the header asks for 6 bytes (48 dots) by 32 rows; the count of more
		// than 20 black dots only shows that glyphs were drawn, not their shapes.
		byte[] header = bytes(0x1D, 0x76, 0x30, 0, 6, 0, 32, 0);
		byte[] received = sent(new byte[header.length + 6 * 32]);
		assertArrayEquals(header, Arrays.copyOf(received, header.length));
		int black = 0;
		for (int i = header.length; i < received.length; i++) {
			black += Integer.bitCount(received[i] & 0xff);
		}
		assertTrue("black dots: " + black, black > 20);
	}

	@Test
	public void lzoBandsDecompressToTheRows() throws Exception {
		// 576 dots make 72 bytes a row, and (x / 8 + y) % 3 makes each byte all black or all
		// white, so the expected rows can be filled byte by byte beside the pixels.
		int width = 576, height = 1000, lineBytes = 72;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		byte[] rows = new byte[lineBytes * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean black = (x / 8 + y) % 3 == 0;
				bitmap.setPixel(x, y, black ? Color.BLACK : Color.WHITE);
				rows[y * lineBytes + x / 8] = (byte) (black ? 0xFF : 0);
			}
		}
		assertEquals(1, PrinterHelper.PrintBitmapLZO(bitmap, 0, 200));

		LzoDecompressor decompressor = LzoLibrary.getInstance().newDecompressor(LzoAlgorithm.LZO1X, null);
		ByteArrayOutputStream unpacked = new ByteArrayOutputStream();
		byte[] received = printer.received(8);
		int bands = 0;
		// Each band starts with 1F 7A, the row width in bytes and 0, then little-endian words for
		// its row count and compressed length; the loop walks band by band until all 72000 row
		// bytes are unpacked.
		for (int at = 0; unpacked.size() < rows.length; bands++) {
			received = printer.received(at + 8);
			assertArrayEquals(bytes(0x1F, 0x7A, lineBytes, 0), Arrays.copyOfRange(received, at, at + 4));
			int count = (received[at + 4] & 0xff) | (received[at + 5] & 0xff) << 8;
			int length = (received[at + 6] & 0xff) | (received[at + 7] & 0xff) << 8;
			received = printer.received(at + 8 + length);
			byte[] band = new byte[count * lineBytes];
			lzo_uintp bandLength = new lzo_uintp(band.length);
			assertEquals(0, decompressor.decompress(received, at + 8, length, band, 0, bandLength));
			// A band holds at most 32 KiB of rows, 455 rows of 72 bytes, so 1000 rows need the 3
			// bands asserted below.
			assertTrue(count * lineBytes <= 32 * 1024);
			unpacked.write(band, 0, bandLength.value);
			at += 8 + length;
		}
		assertEquals(3, bands);
		assertArrayEquals(rows, unpacked.toByteArray());
	}

	@Test
	public void nvImagesGetKeyCodesThePrinterLists() throws Exception {
		Bitmap square = Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888);
		square.eraseColor(Color.BLACK);
		String[] files = { png(square).getPath(), png(square).getPath() };
		List<int[]> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				messages.add(new int[] { message.what, message.arg1 });
			}
		};
		assertEquals(1, PrinterHelper.DefineNVImage(files, handler));
		assertEquals(1, PrinterHelper.DownLoadNVImage(square));
		// The handler's messages are posted to the main looper, so it must be idled before they
		// can be counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, messages.get(0)[0]);
		assertEquals(3, messages.size());

		List<byte[]> images = new ArrayList<>();
		assertEquals(1, PrinterHelper.RefreshImageList(images));
		assertEquals(3, images.size());
		assertArrayEquals("01".getBytes(), images.get(0));
		assertArrayEquals("02".getBytes(), images.get(1));
		assertArrayEquals("03".getBytes(), images.get(2));
	}

	/** 100 pixels, grey level = x, in 8 rows. */
	private static byte[] rampRows(byte halftone) {
		Bitmap ramp = Bitmap.createBitmap(100, 8, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 100; x++) {
				// The grey level is 2x, running from 0 to 198 across the row.
				ramp.setPixel(x, y, Color.rgb(x * 2, x * 2, x * 2));
			}
		}
		PrinterDataCore core = new PrinterDataCore();
		core.HalftoneMode = halftone;
		core.CompressMode = 2;
		return core.PrintDataFormat(ramp, 200);
	}

	/**
	 * Counts set bits in byte columns fromByte to toByte - 1 of every row, taking each row as 13
	 * bytes (100 dots rounded up to whole bytes) with nothing between rows.
	 */
	private static int blackIn(byte[] rows, int fromByte, int toByte) {
		int black = 0;
		for (int i = 0; i < rows.length; i++) {
			if (i % 13 >= fromByte && i % 13 < toByte) {
				black += Integer.bitCount(rows[i] & 0xff);
			}
		}
		return black;
	}

	@Test
	public void thresholdDitheringAndAutoThreshold() {
		byte[] threshold = rampRows((byte) 0);
		// With threshold 128, pixels 0 to 63 (grey below 128) are black: 64 a row times 8 rows =
		// 512, all inside bytes 0 to 7.
		assertEquals(64 * 8, blackIn(threshold, 0, 13));
		assertEquals(8 * 8 * 8, blackIn(threshold, 0, 8));

		byte[] dithered = rampRows((byte) 1);
		// Dithering puts some black into bytes 9 to 12 (pixels 72 to 99, grey 144 to 198) and
		// leaves some white in bytes 0 to 4.
		assertTrue(blackIn(dithered, 9, 13) > 0);
		assertTrue(blackIn(dithered, 0, 5) < 5 * 8 * 8);

		PrinterHelper.setAutoCalcThreshold();
		// After setAutoCalcThreshold pixels 0 to 49 (grey up to 98) come out black and none from
		// pixel 50 (grey 100) on.
		assertEquals(50 * 8, blackIn(rampRows((byte) 0), 0, 13));

		// Thresholds take byte values, so 256 is rejected.
		assertThrows(IllegalArgumentException.class, () -> PrinterHelper.setBinaryThreshold(256));
	}
}
