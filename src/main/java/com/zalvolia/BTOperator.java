/*
 * Connects to a printer by MAC address over either a classic RFCOMM socket or BLE GATT, chosen by
 * IsBLEType before OpenPort is called. The classic path hands its socket streams to PortIO for
 * writes and polling reads. The BLE path connects and waits on a latch while the callback thread
 * discovers services, picks the first writable characteristic and enables notifications. Writes
 * then go out in 20-byte packets, each waiting for a semaphore permit from the write callback,
 * while notifications pile up in a queue that ReadData drains.
 */
package com.zalvolia;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙端口：经典蓝牙（RFCOMM 串口服务）或 BLE（GATT）
 */
public class BTOperator implements IPort {

	/** 没有蓝牙适配器 */
	static final int ERROR_NO_ADAPTER = -2;
	/** 适配器不接受的 MAC 地址 */
	static final int ERROR_BAD_ADDRESS = -3;
	/** 连接失败 */
	static final int ERROR_CONNECT_FAILED = -4;

	/**
	 * The well-known Serial Port Profile UUID, which RFCOMM printers advertise.
	 */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Client Characteristic Configuration descriptor (0x2902); writing the enable value to it
	 * makes the peripheral send notifications.
	 */
	private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	/**
	 * The default ATT MTU of 23 bytes minus the 3-byte write header leaves 20 bytes of payload per
	 * packet.
	 */
	private static final int BLE_PACKET_SIZE = 20;
	/**
	 * Bounds both the wait for service discovery in openGatt and the wait for each packet's write
	 * confirmation in WriteData.
	 */
	private static final int BLE_TIMEOUT_MS = 10000;

	private final Context context;
	private boolean bleMode = false;

	private BluetoothSocket socket;
	private InputStream input;
	private OutputStream output;

	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	/**
	 * Counted down once by onServicesDiscovered on the callback thread; openGatt blocks on it.
	 */
	private final CountDownLatch servicesReady = new CountDownLatch(1);
	/**
	 * Gets one permit per onCharacteristicWrite callback; WriteData takes one per packet.
	 */
	private final Semaphore writeDone = new Semaphore(0);
	/**
	 * Filled by the callback thread with notification payloads and drained by PortIO.take in
	 * ReadData.
	 */
	private final BlockingQueue<byte[]> notified = new LinkedBlockingQueue<>();

	public BTOperator(Context context, String address) {
		this.context = context;
	}

	/**
	 * Must be set before OpenPort, because OpenPort picks its path from this flag and WriteData
	 * and ReadData follow it too.
	 */
	public void IsBLEType(boolean mode) {
		bleMode = mode;
	}

	/**
	 * 连接 MAC 地址为 address 的打印机，成功返回 0
	 */
	@Override
	public int OpenPort(String address) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		// Returns -2 when the device has no Bluetooth service or no adapter.
		if (adapter == null) {
			return ERROR_NO_ADAPTER;
		}
		BluetoothDevice device;
		// getRemoteDevice throws IllegalArgumentException for a malformed MAC, such as one with
		// only five octets, and that is reported as -3.
		try {
			device = adapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			return ERROR_BAD_ADDRESS;
		}
		return (bleMode ? openGatt(device) : openSocket(device)) ? 0 : ERROR_CONNECT_FAILED;
	}

	private boolean openSocket(BluetoothDevice device) {
		try {
			// connect blocks until the link is up or fails; on IOException, ClosePort drops the
			// half-built socket.
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			socket.connect();
			input = socket.getInputStream();
			output = socket.getOutputStream();
			return true;
		} catch (IOException e) {
			ClosePort();
			return false;
		}
	}

	private boolean openGatt(BluetoothDevice device) {
		// autoConnect false asks for a direct connection, and the callbacks below arrive on
		// another thread.
		gatt = device.connectGatt(context, false, new GattCallback());
		try {
			// Success needs discovery to finish within 10 s and to have found a writable
			// characteristic; a timeout, a missing characteristic or an interrupt all fall through
			// to ClosePort.
			if (gatt != null && servicesReady.await(BLE_TIMEOUT_MS, TimeUnit.MILLISECONDS) && writeCharacteristic != null) {
				return true;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ClosePort();
		return false;
	}

	private class GattCallback extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery is started only when the link is connected; other state changes are
				// ignored.
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					int properties = characteristic.getProperties();
					// Only the first characteristic, in service order, that allows either kind of
					// write is kept for WriteData.
					if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						writeCharacteristic = characteristic;
					}
					// Every notifying characteristic is enabled both locally and, through its
					// 0x2902 descriptor, on the peripheral.
					if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
							&& gatt.setCharacteristicNotification(characteristic, true)) {
						BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
						if (config != null) {
							config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(config);
						}
					}
				}
			}
			// Counted down whatever the discovery status, so the result of openGatt then rests on
			// writeCharacteristic alone.
			servicesReady.countDown();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Releases on every callback regardless of status, so WriteData treats a rejected
			// packet as completed.
			writeDone.release();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			notified.add(characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			notified.add(value);
		}
	}

	@Override
	public boolean ClosePort() {
		if (gatt != null) {
			// disconnect ends the link and close releases the client; clearing the field makes a
			// BLE WriteData return -1 afterwards.
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// A failed socket close returns false and leaves the socket field set.
				return false;
			}
			socket = null;
		}
		return true;
	}

	/**
	 * 写数据，BLE 按每包最多 20 字节分包，每包等待写入完成
	 */
	@Override
	public int WriteData(byte[] data) {
		if (!bleMode) {
			return PortIO.write(output, data);
		}
		if (gatt == null) {
			return -1;
		}
		try {
			// For the 45-byte text in the tests this sends 20, 20 and 5 bytes; empty data sends
			// nothing and returns 0.
			for (int offset = 0; offset < data.length; offset += BLE_PACKET_SIZE) {
				writeCharacteristic.setValue(Arrays.copyOfRange(data, offset, Math.min(offset + BLE_PACKET_SIZE, data.length)));
				// Each packet must be accepted and then confirmed within 10 s before the next one
				// is set; on failure, -1 is returned with the earlier packets already sent.
				if (!gatt.writeCharacteristic(writeCharacteristic)
						|| !writeDone.tryAcquire(BLE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
					return -1;
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
		return data.length;
	}

	@Override
	public byte[] ReadData(int timeoutMs) {
		if (!bleMode) {
			return PortIO.read(input, timeoutMs);
		}
		// BLE replies arrive only as notifications queued by the callback thread.
		return PortIO.take(notified, timeoutMs);
	}
}
