/*
 * Drives a USB printer through bulk endpoints. OpenPort needs permission already granted; it picks
 * the first interface that has a bulk OUT endpoint, then opens and claims it. When that interface
 * also has a bulk IN endpoint, OpenPort starts a daemon thread that keeps an IN request queued and
 * pushes each non-empty reply onto a queue. WriteData sends chunks over the OUT endpoint and
 * ReadData drains the queue. ClosePort stops the reader by clearing inRequest before it closes the
 * request and releases the connection.
 */
package com.zalvolia;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * USB 端口：批量传输（bulk）端点写入，批量输入端点读取
 */
public class USBOperator implements IPort {

	/**
	 * The largest chunk passed to each bulkTransfer call in WriteData.
	 */
	private static final int MAX_BULK_TRANSFER = 16384;
	private static final int WRITE_TIMEOUT_MS = 3000;

	private final Context context;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint outEndpoint;
	private UsbEndpoint inEndpoint;
	/**
	 * Declared volatile because the reader thread loops only while this field still refers to its
	 * own request.
	 */
	private volatile UsbRequest inRequest;
	private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

	public USBOperator(Context context, String address) {
		this.context = context;
	}

	/**
	 * 打开 USB 设备：需已获得权限，且有批量输出端点的接口
	 */
	@Override
	public boolean OpenPort(UsbDevice device) {
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (manager == null || device == null || !manager.hasPermission(device)) {
			return false;
		}
		// The loop stops at the first interface with a bulk OUT endpoint; within an interface, the
		// last bulk endpoint of each direction wins.
		for (int i = 0; i < device.getInterfaceCount() && outEndpoint == null; i++) {
			UsbInterface candidate = device.getInterface(i);
			UsbEndpoint out = null;
			UsbEndpoint in = null;
			for (int j = 0; j < candidate.getEndpointCount(); j++) {
				UsbEndpoint endpoint = candidate.getEndpoint(j);
				// Control, interrupt and isochronous endpoints are skipped.
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					continue;
				}
				if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
					out = endpoint;
				} else {
					in = endpoint;
				}
			}
			if (out != null) {
				usbInterface = candidate;
				outEndpoint = out;
				inEndpoint = in;
			}
		}
		if (outEndpoint == null) {
			return false;
		}
		connection = manager.openDevice(device);
		// Passing true as the force flag lets the claim detach a kernel driver bound to the
		// interface.
		if (connection == null || !connection.claimInterface(usbInterface, true)) {
			ClosePort();
			return false;
		}
		if (inEndpoint != null) {
			startReading();
		}
		return true;
	}

	/**
	 * 在后台线程中不断排队批量输入请求，收到的数据放入队列供 ReadData 取用
	 */
	private void startReading() {
		UsbRequest request = new UsbRequest();
		if (!request.initialize(connection, inEndpoint)) {
			return;
		}
		inRequest = request;
		// Captured in a local so the thread keeps waiting on this connection even after ClosePort
		// clears the field.
		UsbDeviceConnection readConnection = connection;
		Thread reader = new Thread(() -> {
			// Each pass queues one packet-sized buffer and waits; a failed queue, or a wait that
			// returns some other request, ends the thread.
			while (inRequest == request) {
				ByteBuffer buffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize());
				if (!request.queue(buffer) || readConnection.requestWait() != request) {
					return;
				}
				// The buffer position marks how many bytes the request filled; empty completions
				// are dropped.
				if (buffer.position() > 0) {
					byte[] data = new byte[buffer.position()];
					buffer.flip();
					buffer.get(data);
					received.add(data);
				}
			}
		}, "usb-printer-reader");
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public boolean ClosePort() {
		if (inRequest != null) {
			UsbRequest request = inRequest;
			// Cleared before close so the identity check in the reader loop fails on its next
			// pass.
			inRequest = null;
			request.close();
		}
		if (connection != null) {
			connection.releaseInterface(usbInterface);
			connection.close();
			connection = null;
		}
		return true;
	}

	/**
	 * 按批量传输允许的大小分包写入，返回写入的字节数，失败返回 -1
	 */
	@Override
	public int WriteData(byte[] data) {
		if (connection == null) {
			return -1;
		}
		for (int offset = 0; offset < data.length; offset += MAX_BULK_TRANSFER) {
			// For example, 40000 bytes go out as 16384, 16384 and 7232; any negative result
			// returns -1 after the earlier chunks were sent.
			int length = Math.min(MAX_BULK_TRANSFER, data.length - offset);
			if (connection.bulkTransfer(outEndpoint, data, offset, length, WRITE_TIMEOUT_MS) < 0) {
				return -1;
			}
		}
		return data.length;
	}

	@Override
	public byte[] ReadData(int timeoutMs) {
		return PortIO.take(received, timeoutMs);
	}
}
