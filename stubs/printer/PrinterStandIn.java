/*
 * Stand-in for an ESC/POS receipt printer on WiFi (a device, so a plain stand-in, not a rebuild).
 * A TCP server on loopback that keeps every byte it gets, prints them readably (text as text,
 * commands in hex) and answers the queries PrinterHelper makes from what it was sent: real-time
 * and transmit status, the printer version, and the NV graphics capacity, remaining space and
 * key-code list of the images defined in it.
 *
 * Run: java stubs/printer/PrinterStandIn.java [port]   (default 9100; 0 picks a free port)
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PrinterStandIn implements Closeable {

	/** 0x12: online, paper present */
	static final int STATUS = 0x12;
	static final int VERSION = 0x01;
	static final int NV_CAPACITY = 256 * 1024;

	private final ServerSocket server;
	private final PrintStream log;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/** NV images by key code (kc1 kc2), with the bytes each takes */
	private final Map<String, Integer> images = new LinkedHashMap<>();

	public PrinterStandIn(int port, PrintStream log) throws IOException {
		this.log = log;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "printer-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		PrinterStandIn printer = new PrinterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9100, System.out);
		System.out.println("printer stand-in listening on 127.0.0.1:" + printer.port());
		Thread.currentThread().join();
	}

	public int port() {
		return server.getLocalPort();
	}

	/**
	 * Every byte received so far, waiting up to five seconds for at least atLeast of them.
	 */
	public synchronized byte[] received(int atLeast) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (received.size() < atLeast && System.currentTimeMillis() < deadline) {
			wait(50);
		}
		return received.toByteArray();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				Thread connection = new Thread(() -> serve(client), "printer-stand-in-client");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		byte[] pending = new byte[0];
		try (Socket socket = client; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				synchronized (this) {
					received.write(buffer, 0, n);
					notifyAll();
				}
				pending = Arrays.copyOf(pending, pending.length + n);
				System.arraycopy(buffer, 0, pending, pending.length - n, n);
				StringBuilder text = new StringBuilder();
				int at = 0;
				for (int used; at < pending.length && (used = step(pending, at, out, text)) > 0; ) {
					at += used;
				}
				pending = Arrays.copyOfRange(pending, at, pending.length);
				if (log != null && text.length() > 0) {
					log.println(text);
				}
			}
		} catch (IOException e) {
			// the connection closed
		}
	}

	/**
	 * Takes one command or byte at b[i], answers it if it is a query, and says how many bytes it took;
	 * 0 when the command isn't whole yet.
	 */
	private int step(byte[] b, int i, OutputStream out, StringBuilder text) throws IOException {
		int left = b.length - i;
		int c = b[i] & 0xff;
		if ((c == 0x10 || c == 0x1D || c == 0x1F) && left < 3) {
			return 0;
		}
		int next = c == 0x10 || c == 0x1D || c == 0x1F ? b[i + 1] & 0xff : -1;
		int used = 1;
		if (c == 0x10 && next == 0x04 || c == 0x1D && next == 0x72) {
			used = 3;
			// Every status query gets 0x12, whatever n is; a real ESC/POS printer answers from its
			// state and from n.
			out.write(STATUS);
		} else if (c == 0x1D && next == 0x49) {
			used = 3;
			out.write(VERSION);
		} else if (c == 0x1D && next == 0x76) {
			if (left < 8) {
				return 0;
			}
			used = 8 + word(b, i + 4) * word(b, i + 6);
		} else if (c == 0x1D && (next == 0x28 || next == 0x38)) {
			int head = next == 0x28 ? 5 : 7;
			if (left < head) {
				return 0;
			}
			used = head + word(b, i + 3) + (next == 0x38 ? word(b, i + 5) << 16 : 0);
			if (left >= used && (b[i + 2] & 0xff) == 0x4C) {
				graphics(Arrays.copyOfRange(b, i + head, i + used), out);
			}
		} else if (c == 0x1D && next == 0x6B && (b[i + 2] & 0xff) >= 65) {
			used = left < 4 ? 0 : 4 + (b[i + 3] & 0xff);
		} else if (c == 0x1F && next == 0x7A) {
			used = left < 8 ? 0 : 8 + word(b, i + 6);
		} else if (c >= 0x20 && c < 0x7F || c == '\r' || c == '\n') {
			text.append((char) c);
			return 1;
		} else if (c == 0x1B || c == 0x1C || c == 0x1D) {
			// Other ESC, FS and GS commands count as two bytes here, so their parameters are
			// logged as single bytes; a real printer reads the parameters each command takes.
			used = 2;
		}
		if (used == 0 || left < used) {
			return 0;
		}
		text.append('[');
		for (int k = i; k < i + Math.min(used, 16); k++) {
			text.append(String.format(k == i ? "%02X" : " %02X", b[k]));
		}
		text.append(used > 16 ? " ... " + used + " bytes]" : "]");
		out.flush();
		return used;
	}

	private static int word(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
	}

	/**
	 * GS ( L and GS 8 L: NV graphics functions, p = m fn ...
	 */
	private synchronized void graphics(byte[] p, OutputStream out) throws IOException {
		if (p.length < 2 || p[0] != 0x30) {
			return;
		}
		int fn = p[1];
		if (fn == 0x30 || fn == 0x33) {
			int stored = images.values().stream().mapToInt(Integer::intValue).sum();
			String digits = String.valueOf(fn == 0x30 ? NV_CAPACITY : NV_CAPACITY - stored);
			reply(out, new byte[] { 0x37, (byte) fn }, digits.getBytes(StandardCharsets.US_ASCII));
		} else if (fn == 0x40) {
			ByteArrayOutputStream codes = new ByteArrayOutputStream();
			for (String key : images.keySet()) {
				codes.write(key.charAt(0));
				codes.write(key.charAt(1));
			}
			reply(out, new byte[] { 0x37, 0x72, 0x40 }, codes.toByteArray());
		} else if (fn == 0x41) {
			images.clear();
		} else if (fn == 0x42 && p.length >= 4) {
			images.remove("" + (char) (p[2] & 0xff) + (char) (p[3] & 0xff));
		} else if (fn == 0x43 && p.length >= 5) {
			images.put("" + (char) (p[3] & 0xff) + (char) (p[4] & 0xff), p.length);
		}
	}

	private static void reply(OutputStream out, byte[] head, byte[] body) throws IOException {
		byte[] answer = Arrays.copyOf(head, head.length + body.length + 1);
		System.arraycopy(body, 0, answer, head.length, body.length);
		out.write(answer);
		out.flush();
	}
}
