/*
 * Provides stream and queue helpers shared by the operators: write sends a whole array and flushes
 * it, read polls a stream until bytes arrive or time runs out, and take drains a queue filled by a
 * receiving thread.
 */
package com.zalvolia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 各端口共用的读写
 */
final class PortIO {

	private PortIO() {
	}

	/**
	 * 写入并刷新，返回写入的字节数，失败返回 -1
	 */
	static int write(OutputStream output, byte[] data) {
		// A null stream means the port is not open, and that is reported as -1 like a write
		// failure.
		if (output == null) {
			return -1;
		}
		try {
			output.write(data);
			output.flush();
			return data.length;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * 等待最多 timeoutMs 毫秒，返回已到达的数据，没有数据时返回空数组
	 */
	static byte[] read(InputStream input, int timeoutMs) {
		if (input == null) {
			return new byte[0];
		}
		try {
			long deadline = System.currentTimeMillis() + timeoutMs;
			// Polls every 10 ms; with a timeout of 0 or less, the first check is also the last.
			while (input.available() <= 0) {
				if (System.currentTimeMillis() >= deadline) {
					return new byte[0];
				}
				Thread.sleep(10);
			}
			// Reads only what is available at that moment, so a reply may arrive split across
			// calls; a read of -1 at end of stream becomes an empty array.
			byte[] buffer = new byte[input.available()];
			int count = input.read(buffer);
			return Arrays.copyOf(buffer, Math.max(count, 0));
		} catch (IOException e) {
			return new byte[0];
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new byte[0];
		}
	}

	/**
	 * 等待最多 timeoutMs 毫秒取出第一段数据，再取出其后已到达的数据
	 */
	static byte[] take(BlockingQueue<byte[]> received, int timeoutMs) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			// Only the first poll waits; later polls return at once, so chunks already queued are
			// joined in arrival order, and an interrupt keeps what was gathered.
			for (byte[] part = received.poll(timeoutMs, TimeUnit.MILLISECONDS); part != null; part = received.poll()) {
				data.write(part, 0, part.length);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return data.toByteArray();
	}
}
