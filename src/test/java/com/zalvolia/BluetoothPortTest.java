/*
 * Exercises the Bluetooth port through PrinterHelper under Robolectric: a classic socket carrying
 * text and a real-time status reply, BLE writes split into 20-byte packets, and each OpenPort
 * error code. The shadow socket's sink and feeder let a test read what was sent and supply what
 * the printer answers. The GATT connection interceptor lets the BLE test offer a service and read
 * back the last packet written.
 */
package com.zalvolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPortTest {

	private static final String MAC = "00:11:22:33:AA:BB";

	private BluetoothDevice device;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		// PrinterHelper gets the application context before any PortOpen call.
		new PrinterHelper(context, "");
		BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
		device = adapter.getRemoteDevice(MAC);
	}

	@After
	public void tearDown() throws Exception {
		PrinterHelper.PortClose();
		// BLE mode is set through a PrinterHelper instance yet affects the next static PortOpen,
		// so it is reset to classic after each test.
		new PrinterHelper().IsBLEType(false);
	}

	@Test
	public void classicSocketCarriesTextAndStatus() throws Exception {
		// The test reads the port's traffic through this shadow, so it relies on Robolectric
		// giving the port the same socket for this device.
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		assertEquals(0, PrinterHelper.PortOpen("Bluetooth," + MAC));
		assertEquals("Bluetooth", PrinterHelper.PortType());
		PrinterHelper.PrintText("Hello\n");
		InputStream sink = socket.getOutputStreamSink();
		byte[] line = new byte[6];
		// PrintText sends plain ASCII unchanged: six bytes for Hello and the newline.
		assertEquals(6, sink.read(line));
		assertArrayEquals("Hello\n".getBytes("US-ASCII"), line);

		// Plays the printer: it waits for the whole 3-byte query, since read may return fewer
		// bytes, and answers DLE EOT 1 (real-time status) with 0x12.
		Thread printer = new Thread(() -> {
			try (OutputStream feeder = socket.getInputStreamFeeder()) {
				byte[] query = new byte[3];
				for (int n = 0; n < 3; ) {
					n += sink.read(query, n, 3 - n);
				}
				if (Arrays.equals(new byte[] { 0x10, 0x04, 0x01 }, query)) {
					feeder.write(0x12);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		printer.start();
		// GetRealTimeStatus sends the query and reads the reply, which the thread started above
		// supplies.
		assertArrayEquals(new byte[] { 0x12 }, PrinterHelper.GetRealTimeStatus((byte) 1));
	}

	@Test
	public void bleWritesInPiecesOfTwentyBytes() throws Exception {
		BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGatt[] connected = new BluetoothGatt[1];
		// Runs when the port calls connectGatt: it records the GATT, offers the service and
		// reports the connection, which starts discovery and lets the latch in openGatt release.
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			connected[0] = gatt;
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).notifyConnection(MAC);
		});
		new PrinterHelper().IsBLEType(true);
		assertEquals(0, PrinterHelper.PortOpen("Bluetooth," + MAC));
		// The text is 45 bytes, sent as 20, 20 and 5, so the last packet written is tail.
		String text = "0123456789abcdefghijABCDEFGHIJ0123456789tail.";
		assertTrue(PrinterHelper.PrintText(text) > 0);
		assertArrayEquals("tail.".getBytes("US-ASCII"), shadowOf(connected[0]).getLatestWrittenBytes());
	}

	@Test
	public void errorCodes() throws Exception {
		// -5 is not one of BTOperator's codes; the address with a third field is refused by
		// PrinterHelper.
		assertEquals(-5, PrinterHelper.PortOpen("Bluetooth," + MAC + ",1"));
		assertEquals(BTOperator.ERROR_BAD_ADDRESS, PrinterHelper.PortOpen("Bluetooth,00:11:22:33:AA"));
		// Closing the shared shadow socket first makes the port's connect fail.
		device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		assertEquals(BTOperator.ERROR_CONNECT_FAILED, PrinterHelper.PortOpen("Bluetooth," + MAC));
		// Without Bluetooth support the adapter is null; this case goes last because the earlier
		// cases need an adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals(BTOperator.ERROR_NO_ADAPTER, PrinterHelper.PortOpen("Bluetooth," + MAC));
	}
}
