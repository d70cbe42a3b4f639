/*
 * Provides a TCP connection to a networked printer. OpenPort connects with a 5 s timeout, or
 * setSocket adopts an existing socket; either way, the socket's streams feed PortIO's write and
 * polling read.
 */
package com.zalvolia;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * WiFi（TCP）端口
 */
public class WiFiOperator implements IPort {

	private static final int CONNECT_TIMEOUT_MS = 5000;

	private Socket socket;
	private InputStream input;
	private OutputStream output;

	public WiFiOperator(Context context, String address) {
	}

	/**
	 * 连接打印机，host 为地址，port 为端口号
	 */
	@Override
	public boolean OpenPort(String host, String port) {
		Socket connection = new Socket();
		try {
			// A non-numeric port throws NumberFormatException and an out-of-range one throws
			// IllegalArgumentException; both are caught along with connect failures.
			connection.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), CONNECT_TIMEOUT_MS);
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
		setSocket(connection);
		// setSocket leaves output null when the streams cannot be obtained, and that reports
		// failure here.
		return output != null;
	}

	public Socket getSocket() {
		return socket;
	}

	/**
	 * 使用给定的 Socket 及其输入输出流
	 */
	public void setSocket(Socket socket) {
		this.socket = socket;
		try {
			input = socket.getInputStream();
			output = socket.getOutputStream();
		} catch (IOException e) {
			input = null;
			output = null;
		}
	}

	@Override
	public boolean ClosePort() {
		if (socket == null) {
			// Closing a port that was never opened counts as success.
			return true;
		}
		try {
			socket.close();
		} catch (IOException e) {
			// If close throws, false is returned and the fields stay as they were.
			return false;
		}
		socket = null;
		input = null;
		output = null;
		return true;
	}

	@Override
	public int WriteData(byte[] data) {
		return PortIO.write(output, data);
	}

	@Override
	public byte[] ReadData(int timeoutMs) {
		return PortIO.read(input, timeoutMs);
	}
}
