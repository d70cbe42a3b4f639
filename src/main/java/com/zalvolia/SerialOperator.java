/*
 * Opens a serial device node as a pair of file streams after setting its line speed with the stty
 * command, and passes reads and writes to PortIO. Writes return -1 until OpenPort succeeds;
 * ClosePort closes both streams and clears them.
 */
package com.zalvolia;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口：用 stty 设置波特率，再以 java.io 读写设备节点
 */
public class SerialOperator implements IPort {

	private InputStream input;
	private OutputStream output;

	public SerialOperator(Context context, String node) {
	}

	/**
	 * 打开串口，node 为设备节点，baudRate 为波特率
	 */
	@Override
	public boolean OpenPort(String node, String baudRate) {
		int baud;
		try {
			// A non-numeric rate fails before the node is touched.
			baud = Integer.parseInt(baudRate.trim());
		} catch (NumberFormatException e) {
			return false;
		}
		File file = new File(node);
		if (!file.exists()) {
			return false;
		}
		// stty runs only for non-regular files such as device nodes; a plain file is opened as it
		// is.
		if (!file.isFile()) {
			setLine(node, baud);
		}
		try {
			output = new FileOutputStream(file);
			input = new FileInputStream(file);
		} catch (IOException e) {
			ClosePort();
			return false;
		}
		return true;
	}

	/**
	 * 终端设备：设置波特率及原始模式
	 */
	private static void setLine(String node, int baud) {
		try {
			// Sets the rate, raw mode and no echo on the node, then waits for stty to exit; its
			// output is discarded and its exit status is not checked.
			new ProcessBuilder("stty", "-F", node, String.valueOf(baud), "raw", "-echo")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		} catch (IOException e) {
			// 没有 stty 时保持当前设置
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean ClosePort() {
		boolean closed = true;
		// Both streams are tried even if the first close fails; false reports any failure, and the
		// fields are cleared either way.
		for (Closeable stream : new Closeable[] { input, output }) {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				closed = false;
			}
		}
		input = null;
		output = null;
		return closed;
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
