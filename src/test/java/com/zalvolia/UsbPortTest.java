/*
 * Drives PrinterHelper's USB path on Robolectric's UsbManager shadow: a printer-class device is
 * registered with or without permission, text is printed and read off the connection's outgoing
 * stream, and a status query is answered by a second thread writing one incoming byte.
 * PrinterHelper's port is static, so tearDown closes it after each test.
 */
package com.zalvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UsbPortTest {

	private UsbManager manager;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		new PrinterHelper(context, "");
		manager = context.getSystemService(UsbManager.class);
	}

	@After
	public void tearDown() throws Exception {
		PrinterHelper.PortClose();
	}

	/** A printer-class device: bulk OUT 0x01, bulk IN 0x81 with 1-byte packets (Robolectric fills a request's whole buffer). */
	private UsbDevice printer(String name, boolean permission) {
		// Interface class 7, subclass 1, protocol 2 is the USB printer class in its bidirectional
		// form.
		UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
		usbInterface.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 50);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		UsbDevice device = new UsbDevice.Builder(name, 0x0483, 0x5720, 0, 0, 0, "maker", "printer", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// The permission flag given here decides whether PortOpen can get through; the second test
		// registers a device without it and expects -1.
		shadowOf(manager).addOrUpdateUsbDevice(device, permission);
		return device;
	}

	@Test
	public void printsAndReadsStatusOverUsb() throws Exception {
		assertEquals(0, PrinterHelper.PortOpen(printer("/dev/bus/usb/001/002", true)));
		assertEquals("USB", PrinterHelper.PortType());
		PrinterHelper.PrintText("USB line\n");
		// The connection is read by reflection from PrinterHelper's static port field, because its
		// shadow is where the bytes written to the bulk OUT endpoint can be read.
		UsbDeviceConnection connection = ReflectionHelpers.getField(
				ReflectionHelpers.getStaticField(PrinterHelper.class, "port"), "connection");
		InputStream outgoing = shadowOf(connection).getOutgoingDataStream();
		byte[] line = new byte[9];
		// "USB line\n" is 9 ASCII bytes.
		assertEquals(9, outgoing.read(line));
		assertArrayEquals("USB line\n".getBytes("US-ASCII"), line);

		// The status byte 0x12 is written only after the 3-byte query has come out, from its own
		// thread because GetRealTimeStatus runs on the test thread.
		Thread printer = new Thread(() -> {
			try {
				byte[] query = new byte[3];
				// A read may return fewer bytes than asked, so it loops until all 3 query bytes
				// are in.
				for (int n = 0; n < 3; ) {
					n += outgoing.read(query, n, 3 - n);
				}
				shadowOf(connection).writeIncomingData(new byte[] { 0x12 });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		printer.start();
		assertArrayEquals(new byte[] { 0x12 }, PrinterHelper.GetRealTimeStatus((byte) 1));
	}

	@Test
	public void missingDeviceOrPermissionFails() throws Exception {
		// A null device and a device without permission both give -1.
		assertEquals(-1, PrinterHelper.PortOpen((UsbDevice) null));
		assertEquals(-1, PrinterHelper.PortOpen(printer("/dev/bus/usb/001/003", false)));
	}
}
