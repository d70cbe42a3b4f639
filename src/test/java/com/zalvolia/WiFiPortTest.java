package com.zalvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class WiFiPortTest extends StandInTestBase {

	@Test
	public void printsALineOverWiFi() throws Exception {
		assertTrue(PrinterHelper.IsOpened());
		assertEquals("WiFi", PrinterHelper.PortType());
		PrinterHelper.PrintText("Hello 9100\n");
		byte[] expected = "Hello 9100\n".getBytes("US-ASCII");
		assertArrayEquals(expected, sent(expected));
		Socket socket = new PrinterHelper().getWifiSocket();
		assertTrue(socket.isConnected());
		assertEquals(printer.port(), socket.getPort());
		assertTrue(PrinterHelper.PortClose());
		assertFalse(PrinterHelper.IsOpened());
		assertTrue(socket.isClosed());
	}

	@Test
	public void badPortStringsAndUnreachablePortsFail() throws Exception {
		assertEquals(-5, PrinterHelper.PortOpen("WiFi,127.0.0.1"));
		assertEquals(-1, PrinterHelper.PortOpen("Parallel,LPT1,0"));
		// Binding a ServerSocket to port 0 and closing it again yields a port nobody listens on,
		// so connecting to it fails.
		int unused;
		try (ServerSocket probe = new ServerSocket(0)) {
			unused = probe.getLocalPort();
		}
		assertEquals(-1, PrinterHelper.PortOpen("WiFi,127.0.0.1," + unused));
		assertFalse(PrinterHelper.IsOpened());
	}
}
