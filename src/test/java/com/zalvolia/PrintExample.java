package com.zalvolia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does: open the printer named by -Dprinter (default WiFi,127.0.0.1,9100),
 * print a short receipt, ask its status, cut and close. Run: mvn -q test -Dtest=PrintExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

	@Test
	public void printReceipt() throws Exception {
		new PrinterHelper(RuntimeEnvironment.getApplication(), "");
		// The default address is PrinterStandIn run on its own, which listens on 9100 unless given
		// a port; PortOpen gives 0 once the port is open.
		assertEquals(0, PrinterHelper.PortOpen(System.getProperty("printer", "WiFi,127.0.0.1,9100")));
		PrinterHelper.Initialize();
		PrinterHelper.PrintText("Receipt 0001: 2 x coffee 7.00\n");
		PrinterHelper.PrintBarCode(PrinterHelper.BC_CODE128, "0001", 2, 80, 2, 1);
		PrinterHelper.PrintQRCode("receipt:0001", 6, 0x31, 1);
		Bitmap logo = Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888);
		logo.eraseColor(Color.BLACK);
		PrinterHelper.PrintBitmap(logo, (byte) 0, (byte) 0, 1);
		System.out.println("printer status: " + PrinterHelper.byteToHex(PrinterHelper.GetRealTimeStatus((byte) 1)));
		PrinterHelper.CutPaper(1, 16);
		PrinterHelper.PortClose();
	}
}
