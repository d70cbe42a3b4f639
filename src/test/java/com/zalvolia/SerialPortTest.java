/*
 * Opens PrinterHelper on a serial port whose device node is a plain temporary file, so the printed
 * bytes can be read back from disk after PortClose.
 */
package com.zalvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

	@After
	public void tearDown() throws Exception {
		PrinterHelper.PortClose();
	}

	@Test
	public void printsIntoTheDeviceNode() throws Exception {
		File node = File.createTempFile("ttyS", "");
		node.deleteOnExit();
		new PrinterHelper(RuntimeEnvironment.getApplication(), "");
		assertEquals(0, PrinterHelper.PortOpen("Serial," + node + ",9600"));
		assertEquals("Serial", PrinterHelper.PortType());
		PrinterHelper.PrintText("Serial line\n");
		PrinterHelper.PortClose();
		assertArrayEquals("Serial line\n".getBytes("US-ASCII"), Files.readAllBytes(node.toPath()));
	}

	@Test
	public void missingBaudRateOrNodeFails() throws Exception {
		new PrinterHelper(RuntimeEnvironment.getApplication(), "");
		// A port string without a baud rate gives -5; a node that cannot be opened gives -1.
		assertEquals(-5, PrinterHelper.PortOpen("Serial,/dev/ttyS0"));
		assertEquals(-1, PrinterHelper.PortOpen("Serial,/no/such/node,9600"));
	}
}
