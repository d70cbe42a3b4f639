package com.zalvolia;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

public class PrintPackageTest extends StandInTestBase {

	/**
	 * LanguageEncode is static, so a test that changes it would otherwise leave its encoding to
	 * the tests that run after it.
	 */
	@After
	public void restoreEncoding() {
		PrinterHelper.LanguageEncode = "GBK";
	}

	@Test
	public void barcodeJoinsItsSetupCommands() throws Exception {
		PrinterHelper.PrintBarCode(PrinterHelper.BC_CODE128, "12345", 2, 80, 2, 1);
		// Alignment, HRI position, width and height are sent first; BC_CODE128 then goes out as GS
		// k 73, the length byte 5 and the digits.
		byte[] expected = bytes(0x1B, 0x61, 1, 0x1D, 0x48, 2, 0x1D, 0x77, 2, 0x1D, 0x68, 80,
				0x1D, 0x6B, 73, 5, '1', '2', '3', '4', '5');
		assertArrayEquals(expected, sent(expected));
	}

	@Test
	public void twoByteTextIsWrappedInFsAmpersandAndFsDot() throws Exception {
		byte[] setup = bytes(0x1B, 0x61, 0, 0x1B, 0x21, 0, 0x1D, 0x21, 0, 0x1D, 0x42, 0);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		PrinterHelper.LanguageEncode = "UnicodeBigUnmarked";
		PrinterHelper.PrintText("Hi", 0, 0, 0);
		expected.write(setup);
		// With a two-byte encoding the text, including the added CR LF, is two bytes a character,
		// high byte first, between FS & and FS dot.
		expected.write(bytes(0x1C, 0x26, 0, 'H', 0, 'i', 0, '\r', 0, '\n', 0x1C, 0x2E));
		PrinterHelper.LanguageEncode = "GBK";
		PrinterHelper.PrintText("Hi", 0, 0, 0);
		expected.write(setup);
		expected.write("Hi\r\n".getBytes("GBK"));
		assertArrayEquals(expected.toByteArray(), sent(expected.toByteArray()));
	}
}
