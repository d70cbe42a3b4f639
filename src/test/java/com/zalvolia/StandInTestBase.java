package com.zalvolia;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printer.PrinterStandIn;

/**
 * Opens PrinterHelper on WiFi to a printer stand-in of its own for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

	protected PrinterStandIn printer;

	@Before
	public void openPrinter() throws Exception {
		printer = new PrinterStandIn(0, null);
		new PrinterHelper(RuntimeEnvironment.getApplication(), "");
		assertEquals(0, PrinterHelper.PortOpen("WiFi,127.0.0.1," + printer.port()));
	}

	@After
	public void closePrinter() throws Exception {
		PrinterHelper.PortClose();
		printer.close();
	}

	/** What the stand-in received, once at least as many bytes as expected have come. */
	protected byte[] sent(byte[] expected) throws InterruptedException {
		return printer.received(expected.length);
	}

	protected static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// Only the low 8 bits are kept, so values from 0x80 up need no casts.
			result[i] = (byte) values[i];
		}
		return result;
	}
}
