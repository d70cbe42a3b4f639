/*
 * Static facade that turns printer operations into ESC/POS-style byte commands and sends them
 * through one IPort held in a static field. PortOpen, or its USB overload, builds a Bluetooth,
 * WiFi, serial or USB operator and records portType and opened; every later call writes through
 * that same object. Constructing an instance first supplies the static context and address those
 * operators receive. Most command methods use port with no null check, so a port must be opened
 * first, while WriteData and ReadData return -1 or null when none exists. Bitmaps are encoded by
 * PrinterDataCore before sending, and NV image download, listing and number allocation work
 * together through RefreshImageList and CreateNewImageNo.
 */
package com.zalvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import print.Print;
import print.PublicFunction;

public class PrinterHelper implements Serializable {

	/**
	 * Used only by the six-argument PrintBarCode to join its three setup commands into one buffer.
	 */
	private static PublicFunction publicFunction = new PublicFunction();
	/**
	 * Shared by every static and instance method. Each PortOpen call replaces it even when opening
	 * fails, so a non-null port does not mean the link is open; opened records that.
	 */
	private static IPort port;
	/**
	 * Empty until the first PortOpen call. It is assigned before the open result is checked, so it
	 * names the last type tried, not necessarily one that opened.
	 */
	private static String portType = "";
	/**
	 * Set by the two-argument constructor and passed to the Bluetooth, WiFi and USB operator
	 * constructors; the serial operator receives the port name from the open string instead.
	 */
	private static String address;
	/**
	 * Written by IsBLEType and read only when PortOpen builds a Bluetooth operator, so it must be
	 * set before that call.
	 */
	private static boolean bleMode = false;
	/**
	 * Mirrors the result of the last open or close; IsOpened just returns it.
	 */
	private static boolean opened = false;
	/**
	 * When true, logcat prints its message to standard output; otherwise messages are dropped.
	 */
	public static boolean isLog = false;
	public static boolean isWriteLog = false;
	public static boolean isHex = false;
	public static boolean isTime = false;
	public static boolean isReadLog = false;
	private static int state;
	/**
	 * Static, so the most recently constructed instance decides which context every later PortOpen
	 * passes on.
	 */
	private static Context context;
	/**
	 * Charset name used with String.getBytes for text, one barcode overload, PDF417 and curve
	 * text. A name the runtime does not support makes getBytes throw UnsupportedEncodingException.
	 * The value "UnicodeBigUnmarked" also turns on the Print Khmer switch around the write in the
	 * four-argument PrintText.
	 */
	public static String LanguageEncode = "GBK";
	public static int BetweenWriteAndReadDelay = 1500;

	public PrinterHelper() {

	}

	/**
	 * Both values go into static fields shared by all instances, so creating a second helper
	 * redirects the port opened next, not the one already open.
	 */
	public PrinterHelper(Context context, String portAddress) {

		PrinterHelper.context = context;
		PrinterHelper.address = portAddress;
		init();
	}

	private void init() {
		address = normalizeAddress(address);
		state = 33554945;
	}

	private String normalizeAddress(String address) {
		if ("".contains(address)) {
			return "";
		}
		if ("".contains(address)) {
			return "";
		}
		return address;
	}

	/**
	 * 获取打印机版本
	 */
	public static int GetPrinterVersion(int[] pVersion) throws Exception {
		// Only the first reply byte is used, masked with 0xff so a byte such as -2 is stored as
		// 254. There is no retry: an empty reply or a failed write returns -1 and leaves pVersion
		// untouched.
		byte[] data = new byte[] { 0x1D, 0x49, 0x03 };
		if (port.WriteData(data) > 0) {
			byte[] sData = port.ReadData(1000);
			if (sData.length > 0) {
				pVersion[0] = sData[0] & 0xff;
				return 1;
			}
		}
		return -1;
	}

	/**
	 * 打印并换行
	 */
	public static int PrintAndLineFeed() throws Exception {

		byte[] data = new byte[] { 0x0A };
		return port.WriteData(data);
	}

	/**
	 * 打印并返回标准模式（在页模式下）
	 */
	public static int PrintAndReturnStandardMode() throws Exception {

		byte[] data = new byte[] { 0x0C };
		return port.WriteData(data);
	}

	/**
	 * 打印并回车
	 */
	public static int PrintAndCarriageReturn() throws Exception {

		byte[] data = new byte[] { 0x0D };
		return port.WriteData(data);
	}

	/**
	 * 在页模式下打印
	 */
	public static int PrintDataInPageMode() throws Exception {

		byte[] data = new byte[] { 0x1B, 0x0C };
		return port.WriteData(data);
	}

	/**
	 * 打印并走纸
	 */
	public static int PrintAndFeed(int nLineCount) throws Exception {

		// A zero count returns 0 without sending anything.
		if (nLineCount == 0) {

			return 0;
		}

		// Ceiling division by 255, the most one command can carry: 600 gives (600 + 254) / 255 = 3
		// commands.
		int nCount = (nLineCount + 255 - 1) / 255;

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x4A;
		int nResult = 0;
		for (int i = 0; i < nCount; i++) {
			// Each pass sends what is left, capped at 255: for 600 the bytes are 255, 255 and 90.
			data[2] = (byte) Math.min(nLineCount - i * 255, 255);
			// Only the last write's result is returned; an earlier failed chunk is not reported.
			nResult = port.WriteData(data);
		}
		return nResult;

	}

	/**
	 * 打印并反向走纸
	 */
	public static int PrintAndReverseFeed(int nLineCount) throws Exception {

		// No zero guard is needed here: 0 gives (0 + 254) / 255 = 0 passes, so nothing is sent and
		// 0 is returned.
		int nCount = (nLineCount + 255 - 1) / 255;

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x4B;
		int nResult = 0;
		for (int i = 0; i < nCount; i++) {
			data[2] = (byte) Math.min(nLineCount - i * 255, 255);
			nResult = port.WriteData(data);
		}
		return nResult;
	}

	/**
	 * 打印并走纸 n 行
	 */
	public static int PrintAndFeedNLine(byte bLineCount) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x64;
		data[2] = bLineCount;

		return port.WriteData(data);
	}

	/**
	 * 打印并反向走纸 n 行
	 */
	public static int PrintAndReverseFeedNLine(int nLineCount) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x65;
		// The cast keeps the low 8 bits, so 300 is sent as 44.
		data[2] = (byte) nLineCount;

		return port.WriteData(data);
	}

	/**
	 * 设置默认行间距
	 */
	public static int SetDefaultTextLineSpace() throws Exception {

		byte[] data = new byte[] { 0x1B, 0x32 };

		return port.WriteData(data);
	}

	/**
	 * 设置行间距
	 */
	public static int SetTextLineSpace(byte LineSpacing) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x33;
		data[2] = LineSpacing;

		return port.WriteData(data);

	}

	/**
	 * 设置右侧字符间距
	 */
	public static int SetRightSideCharacterSpacing(byte Hspace) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x20;
		data[2] = Hspace;

		return port.WriteData(data);

	}

	/**
	 * 设置打印模式
	 */
	public static int SetPrintMode(byte nPrintMode) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x21;
		data[2] = nPrintMode;

		return port.WriteData(data);

	}

	/**
	 * 设置下划线
	 */
	public static int SetUnderlineMode(boolean enable) throws Exception {

		// The boolean becomes the parameter byte 1 or 0. SetBoldMode, SetDoubleStrikeMode,
		// SetUpsideDownPrintMode, SetOppositeColor and SetSmoothingMode build their commands the
		// same way.
		byte[] data = new byte[] { 0x1B, 0x2D, (byte) (enable ? 1 : 0) };
		return port.WriteData(data);

	}

	/**
	 * 设置文本加粗
	 */
	public static int SetBoldMode(boolean enable) throws Exception {

		byte[] data = new byte[] { 0x1B, 0x45, (byte) (enable ? 1 : 0) };
		return port.WriteData(data);

	}

	/**
	 * 设置重复印刷
	 */
	public static int SetDoubleStrikeMode(boolean enable) throws Exception {

		byte[] data = new byte[] { 0x1B, 0x47, (byte) (enable ? 1 : 0) };
		return port.WriteData(data);

	}

	/**
	 * 90度旋转打印
	 */
	public static int SetTurn90ClockwiseRotationMode(byte value) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x56;
		data[2] = value;

		return port.WriteData(data);

	}

	/**
	 * 倒置打印
	 */
	public static int SetUpsideDownPrintMode(boolean enable) throws Exception {

		byte[] data = new byte[] { 0x1B, 0x7B, (byte) (enable ? 1 : 0) };
		return port.WriteData(data);

	}

	/**
	 * 黑白反显
	 */
	public static int SetOppositeColor(boolean enable) throws Exception {

		byte[] data = new byte[] { 0x1D, 0x42, (byte) (enable ? 1 : 0) };
		return port.WriteData(data);

	}

	/**
	 * 平滑模式
	 */
	public static int SetSmoothingMode(boolean enable) throws Exception {

		byte[] data = new byte[] { 0x1D, 0x62, (byte) (enable ? 1 : 0) };
		return port.WriteData(data);

	}

	/**
	 * 选择字符打印字体
	 */
	public static int SelectCharacterFont(byte font) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x4D;
		data[2] = font;

		return port.WriteData(data);

	}

	/**
	 * 选择国际字符集
	 */
	public static int SelectInternationalCharacterSet(byte nSet) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x52;
		data[2] = nSet;
		return port.WriteData(data);

	}

	/**
	 * 选择字符代码页
	 */
	public static int SetCharacterSet(byte nSet) throws Exception {
		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x74;
		data[2] = nSet;
		return port.WriteData(data);

	}

	/**
	 * 设置字符大小
	 */
	public static int SetCharacterSize(byte nFontSize) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1D;
		data[1] = 0x21;
		data[2] = nFontSize;

		return port.WriteData(data);

	}

	/**
	 * 将文本按每行 lineLength 个字符绘制成位图后打印
	 */
	public static void Printtextbitmap(int left, String text, int textSize, int lineLength) throws Exception {
		// Fixed capacity: the split yields floor(length / lineLength) + 1 lines, and anything past
		// 1024 throws ArrayIndexOutOfBoundsException.
		String[] lines = new String[1024];
		int lineCount = 0;
		if (text.length() > lineLength) {
			int start;
			int end;
			// Takes full slices while a whole lineLength still fits: 25 characters with lineLength
			// 10 give slices 0-10 and 10-20, then stop because 30 > 25.
			for (start = 0; (end = start + lineLength) <= text.length(); start = end) {
				lines[lineCount] = text.substring(start, end);
				lineCount++;
			}
			// The remainder becomes the last line, 20-25 in the example. When the length is an
			// exact multiple, this line is empty and still adds a row to the bitmap height.
			lines[lineCount] = text.substring(start, text.length());
			lineCount++;
		} else {
			lineCount = 1;
			lines[0] = text;
		}
		// Short text narrows the bitmap to its own length, so a 4-character text with lineLength
		// 10 is sized for 4 characters.
		if (text.length() <= lineLength) {
			lineLength = text.length();
		}
		// Width is characters × textSize plus the left offset, and each row is textSize plus a
		// tenth of it: textSize 24 with 3 lines gives rows of 26 and a height of 78.
		Bitmap bitmap = Bitmap.createBitmap(lineLength * textSize + left, (textSize + textSize / 10) * lineCount, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		for (int line = 0; line < lineCount; line++) {
			// The y value is the text baseline, so line n sits at textSize × (n + 1) and glyph
			// descenders fall into the extra tenth below it.
			canvas.drawText(lines[line], left, textSize * (line + 1), paint);
		}
		canvas.save();
		canvas.restore();
		// Pixels the canvas left untouched are transparent (ARGB 0) and are turned into opaque
		// white (-1) before printing; the drawn text keeps its own colour.
		PrintBitmap(replaceBitmapColor(bitmap, 0, -1), (byte) 0, (byte) 0, 200);
	}

	/**
	 * 将位图中颜色为 oldColor 的像素替换为 newColor，返回新位图
	 */
	public static Bitmap replaceBitmapColor(Bitmap bitmap, int oldColor, int newColor) {
		// Works on a mutable copy, so the caller's bitmap is unchanged. Matching is exact ARGB
		// equality, so a semi-transparent or anti-aliased pixel is left as it is.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int width = result.getWidth();
		int height = result.getHeight();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (result.getPixel(x, y) == oldColor) {
					result.setPixel(x, y, newColor);
				}
			}
		}
		return result;
	}

	/**
	 * 设置对齐方式
	 */
	public static int SetJustification(int nAlignment) throws Exception {
		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x61;
		// Only the low byte of nAlignment is sent.
		data[2] = (byte) nAlignment;
		return port.WriteData(data);
	}

	/**
	 * 设置左边界
	 */
	public static int SetLeftMargin(int nLeft) throws Exception {

		byte[] data = new byte[4];
		data[0] = 0x1D;
		data[1] = 0x4C;
		data[2] = (byte) (nLeft & 0xff);
		// Low byte first: 300 is sent as 0x2C, 0x01, and values above 65535 lose their upper bits.
		data[3] = (byte) ((nLeft >> 8) & 0xff);

		return port.WriteData(data);

	}

	/**
	 * 设置页模式打印区域
	 */
	public static int SetPageModePrintArea(int x, int y, int dx, int dy) throws Exception {

		byte[] data = new byte[10];
		data[0] = 0x1B;
		data[1] = 0x57;
		// x, y, dx and dy are each sent as two bytes, low byte first, in that order.
		data[2] = (byte) (x & 0xff);
		data[3] = (byte) ((x >> 8) & 0xff);
		data[4] = (byte) (y & 0xff);
		data[5] = (byte) ((y >> 8) & 0xff);
		data[6] = (byte) (dx & 0xff);
		data[7] = (byte) ((dx >> 8) & 0xff);
		data[8] = (byte) (dy & 0xff);
		data[9] = (byte) ((dy >> 8) & 0xff);

		return port.WriteData(data);

	}

	/**
	 * 清除页模式打印区域数据
	 */
	public static int ClearPageModePrintAreaData() throws Exception {

		byte[] data = new byte[] { 0x18 };
		return port.WriteData(data);

	}

	/**
	 * 设置页模式打印方向
	 */
	public static int SetPageModePrintDirection(int printDirection) throws Exception {


		byte[] data = new byte[3];
		data[0] = 0x1B;
		data[1] = 0x54;
		data[2] = (byte) printDirection;

		return port.WriteData(data);

	}

	/**
	 * 设置页模式绝对位置
	 */
	public static int SetPageModeAbsolutePosition(int dx, int dy) throws Exception {


		byte[] data = new byte[4];
		data[0] = 0x1B;
		data[1] = 0x24;
		data[2] = (byte) (dx & 0xff);
		data[3] = (byte) ((dx >> 8) & 0xff);
		// The result of this first write (horizontal, dx) is ignored; only the vertical write's
		// result is returned. A position of 300 becomes 0x2C, 0x01.
		port.WriteData(data);

		data = new byte[4];
		data[0] = 0x1D;
		data[1] = 0x24;
		data[2] = (byte) (dy & 0xff);
		data[3] = (byte) ((dy >> 8) & 0xff);

		return port.WriteData(data);

	}

	/**
	 * 查询NV存储容量（KB）
	 */
	public static int QueryNVStoreCapacity(int[] pNum) throws Exception {

		// Preset so that every failure return leaves -1 in pNum.
		pNum[0] = -1;
		byte[] data = new byte[] { 0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x30 };
		if (port.WriteData(data) > 0) {
			byte[] sData = port.ReadData(1000);
			// An empty reply triggers one resend and one more read before giving up with -1.
			if (sData.length == 0) {
				port.WriteData(data);
				sData = port.ReadData(1000);
				if (sData.length == 0) {
					return -1;
				}
			}
			logcat("QueryNVStoreCapacity:" + byteToHex(sData));
			// The reply's first two bytes and its last byte are dropped, and the middle is parsed
			// as decimal text. A reply shorter than three bytes gives a negative array size and
			// throws, and non-digit content makes Integer.valueOf throw NumberFormatException.
			byte[] buff = new byte[sData.length - 3];
			for (int i = 0; i < buff.length; i++) {
				buff[i] = sData[i + 2];
			}
			// Bytes are converted to KB by integer division: a middle of "65536" stores 64.
			pNum[0] = Integer.valueOf(new String(buff)) / 1024;
			return 1;
		}
		return -1;
	}

	/**
	 * 查询NV剩余容量（KB）
	 */
	public static int QueryNVStoreRemainingCapacity(int[] pNum) throws Exception {
		byte[] data = new byte[7];
		data[0] = 0x1D;
		data[1] = 0x28;
		data[2] = 0x4C;
		data[3] = 0x02;
		data[4] = 0X00;
		data[5] = 0X30;
		data[6] = 0X33;

		// Same exchange and reply layout as QueryNVStoreCapacity, differing only in the last
		// request byte and in not logging the reply.
		pNum[0] = -1;
		if (port.WriteData(data) > 0) {
			byte[] sData = port.ReadData(1000);
			if (sData.length == 0) {
				port.WriteData(data);
				sData = port.ReadData(1000);
				if (sData.length == 0) {
					return -1;
				}
			}
			byte[] buff = new byte[sData.length - 3];
			for (int i = 0; i < buff.length; i++) {
				buff[i] = sData[i + 2];
			}
			pNum[0] = Integer.valueOf(new String(buff)) / 1024;
			return 1;
		}
		return -1;
	}


	/**
	 * 枚举获取NV图像列表，每项为2字节图像号
	 */
	public static int RefreshImageList(List<byte[]> byteImage) throws Exception {

		// Reads until a 500 ms read returns nothing, so leftover bytes from earlier commands are
		// not taken as this reply.
		while (port.ReadData(500).length > 0) {
		}
		byte[] data = new byte[] { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43 };
		// A write result of 0 or below ends the call before any read.
		if (port.WriteData(data) <= 0) {

			return -1;
		}
		byte[] sData = port.ReadData(1000);
		if (sData.length == 0) {
			port.WriteData(data);
			sData = port.ReadData(1000);
			if (sData.length == 0) {
				return -1;
			}
		}
		logcat("RefreshImageList:" + bytetoString(sData));

		// A four-byte reply is taken as an empty image list: success with nothing added.
		if (sData.length == 4) {
			return 1;
		}
		if (sData.length < 5) {
			return -1;
		}

		// Codes are read as byte pairs from index 3 until the next pair would start at or past the
		// last byte. For an 8-byte reply the pairs are 3-4 and 5-6, and byte 7 is ignored. Entries
		// are appended, so the caller should pass an empty list.
		int nOffset = 3;
		int i = 0;

		while (true) {
			byte[] bytes = new byte[2];
			bytes[0] = sData[i++ + nOffset];
			bytes[1] = sData[i++ + nOffset];
			byteImage.add(bytes);
			if ((i + nOffset) >= (sData.length - 1)) {
				break;
			}

		}

		return 1;
	}


	/**
	 * 删除全部NV图像
	 */
	public static int DeleteAllNVImage() throws Exception {
		byte[] data = new byte[] { 0x1D, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41, 0x43, 0x4C, 0x52 };
		return port.WriteData(data);

	}

	/**
	 * 删除指定NV图像
	 */
	public static int DeleteSpecifiedNVImage(String pCode) throws Exception {
		// Only the first two bytes of the code are sent; a code shorter than two bytes throws
		// ArrayIndexOutOfBoundsException.
		byte[] pBuf = pCode.getBytes();
		byte[] data = new byte[9];
		data[0] = 0x1D;
		data[1] = 0x28;
		data[2] = 0x4C;
		data[3] = 0x04;
		data[4] = 0;
		data[5] = 0x30;
		data[6] = 0x42;
		data[7] = pBuf[0];
		data[8] = pBuf[1];

		return port.WriteData(data);

	}

	/**
	 * 下载多个NV图像，先通过 handler 发送总包数（what），再逐包发送进度（arg1）
	 */
	public static int DefineNVImage(String[] pImageFiles, Handler handler) throws Exception {
		// Image data is sent in chunks of at most 1024 bytes.
		int nMaxSize = 1024;
		int nTotalPack = 0;
		if (pImageFiles.length == 0) {
			return -1;
		}
		// First pass: decodes every file to compute a total packet count for the progress message.
		// BitmapFactory.decodeFile returns null for a file it cannot decode, and the getWidth call
		// then throws.
		for (int i = 0; i < pImageFiles.length; i++) {
			Bitmap bit = BitmapFactory.decodeFile(pImageFiles[i]);
			int widthBytes = (bit.getWidth() + 7) / 8;
			int heightBytes = (bit.getHeight() + 7) / 8;
			int nLen = widthBytes * heightBytes * 8;
			// Estimates from the raw 1-bit size rounded up to whole blocks: 384 × 200 gives 48 ×
			// 25 × 8 = 9600 bytes, or 10 packets. The packets actually sent are counted from
			// PrinterDataCore's output.
			nTotalPack += (nLen + nMaxSize - 1) / nMaxSize;
		}
		// The handler gets the total in what first, then one message per chunk with arg1 counting
		// up from 1. A null handler throws here.
		Message m = new Message();
		m.what = nTotalPack;
		handler.sendMessage(m);
		byte[] byteImage;
		int nSentPack = 0;
		for (int i = 0; i < pImageFiles.length; i++) {
			Bitmap bit = BitmapFactory.decodeFile(pImageFiles[i]);
			int width = bit.getWidth();
			int widthBytes = (width + 7) / 8;
			int height = bit.getHeight();
			int heightBytes = (height + 7) / 8;
			// Length field for the define command: 384 × 200 gives 25 × 8 × 48 + 11 = 9611, sent
			// as 0x8B, 0x25.
			int nLen = heightBytes * 8 * widthBytes + 11;
			int headerLength = 16;
			// Lengths above 0xffff need the 18-byte header, which carries a four-byte length;
			// otherwise the 16-byte header with a two-byte length is used.
			if (nLen > 0xffff) {
				headerLength = 18;
			}
			byteImage = new byte[headerLength];
			// The starting code is the 1-based file index as two ASCII digits ("01", "02", ...).
			// CreateNewImageNo then moves it past codes already on the printer, and it exchanges
			// data on the port itself, so it must finish before this header is sent.
			String sNo = String.format("%02d", i + 1);
			byte[] imageNo = sNo.getBytes();
			CreateNewImageNo(imageNo);
			if (nLen > 0xffff) {
				byteImage[0] = 0x1D;
				byteImage[1] = 0x38;
				byteImage[2] = 0x4C;
				byteImage[3] = (byte) (nLen & 0xff);
				byteImage[4] = (byte) ((nLen >> 8) & 0xff);
				byteImage[5] = (byte) ((nLen >> 16) & 0xff);
				byteImage[6] = (byte) ((nLen >> 24) & 0xff);
				byteImage[7] = 0x30;
				byteImage[8] = 0x43;
				byteImage[9] = 0x30;
				byteImage[10] = imageNo[0];
				byteImage[11] = imageNo[1];
				byteImage[12] = 0x01;
				byteImage[13] = (byte) (width & 0xff);
				byteImage[14] = (byte) ((width >> 8) & 0xff);
				byteImage[15] = (byte) (height & 0xff);
				byteImage[16] = (byte) ((height >> 8) & 0xff);
				byteImage[17] = 0x31;
			} else {
				byteImage[0] = 0x1D;
				byteImage[1] = 0x28;
				byteImage[2] = 0x4C;
				byteImage[3] = (byte) (nLen & 0xff);
				byteImage[4] = (byte) ((nLen >> 8) & 0xff);
				byteImage[5] = 0x30;
				byteImage[6] = 0x43;
				byteImage[7] = 0x30;
				byteImage[8] = imageNo[0];
				byteImage[9] = imageNo[1];
				byteImage[10] = 0x01;
				byteImage[11] = (byte) (width & 0xff);
				byteImage[12] = (byte) ((width >> 8) & 0xff);
				byteImage[13] = (byte) (height & 0xff);
				byteImage[14] = (byte) ((height >> 8) & 0xff);
				byteImage[15] = 0x31;
			}
			// Only the chunk writes below can end the method with -1; this header write's result
			// is not tested.
			port.WriteData(byteImage);
			// CompressMode 2 here, while printBitmapData uses 1 for direct printing.
			PrinterDataCore core = new PrinterDataCore();
			core.HalftoneMode = 0;
			core.ScaleMode = 0;
			core.CompressMode = 2;
			byte[] printdata = core.PrintDataFormat(bit, 200);
			int DataSize = printdata.length;
			int nCount = 0;
			// Ceiling division: 2500 bytes give 3 chunks of 1024, 1024 and 452.
			if (DataSize % nMaxSize == 0) {
				nCount = DataSize / nMaxSize;
			} else {
				nCount = (DataSize / nMaxSize) + 1;
			}
			int nPackSize = nMaxSize;
			int counter = 0;
			for (int j = 0; j < nCount; j++) {
				// Only the last chunk can be shorter; nPackSize is not reset, but no chunk follows
				// it within this image.
				if (counter + nMaxSize > DataSize) {
					nPackSize = DataSize - counter;
				}
				int startPosition = counter;
				counter = counter + nPackSize;
				byte[] buff = Arrays.copyOfRange(printdata, startPosition, counter);
				if (port.WriteData(buff) <= 0) {
					return -1;
				}
				// Progress keeps counting across images instead of restarting for each file.
				Message n = new Message();
				n.arg1 = ++nSentPack;
				handler.sendMessage(n);
			}
		}
		return 1;
	}

	/**
	 * 下载单个NV图像
	 */
	public static int DownLoadNVImage(Bitmap bit) throws Exception {
		int nMaxSize = 1024;
		// A null bitmap returns -1 before anything is sent.
		if (bit == null) {
			return -1;
		}
		int width = bit.getWidth();
		int widthBytes = (width + 7) / 8;
		int height = bit.getHeight();
		int heightBytes = (height + 7) / 8;
		int length = heightBytes * 8 * widthBytes + 11;
		int headerLength = 16;
		if (length > 0xffff) {
			headerLength = 18;
		}
		byte[] imageNo;
		byte[] byteImage;
		byteImage = new byte[headerLength];
		// Always starts from "01"; CreateNewImageNo moves it to the first free code.
		String sNo = String.format("%02d", 1);
		imageNo = sNo.getBytes();
		CreateNewImageNo(imageNo);
		if (length > 0xffff) {
			byteImage[0] = 0x1D;
			byteImage[1] = 0x38;
			byteImage[2] = 0x4C;
			byteImage[3] = (byte) (length & 0xff);
			byteImage[4] = (byte) ((length >> 8) & 0xff);
			byteImage[5] = (byte) ((length >> 16) & 0xff);
			byteImage[6] = (byte) ((length >> 24) & 0xff);
			byteImage[7] = 0x30;
			byteImage[8] = 0x43;
			byteImage[9] = 0x30;
			byteImage[10] = imageNo[0];
			byteImage[11] = imageNo[1];
			byteImage[12] = 0x01;
			byteImage[13] = (byte) (width & 0xff);
			byteImage[14] = (byte) ((width >> 8) & 0xff);
			byteImage[15] = (byte) (height & 0xff);
			byteImage[16] = (byte) ((height >> 8) & 0xff);
			byteImage[17] = 0x31;
		} else {
			byteImage[0] = 0x1D;
			byteImage[1] = 0x28;
			byteImage[2] = 0x4C;
			byteImage[3] = (byte) (length & 0xff);
			byteImage[4] = (byte) ((length >> 8) & 0xff);
			byteImage[5] = 0x30;
			byteImage[6] = 0x43;
			byteImage[7] = 0x30;
			byteImage[8] = imageNo[0];
			byteImage[9] = imageNo[1];
			byteImage[10] = 0x01;
			byteImage[11] = (byte) (width & 0xff);
			byteImage[12] = (byte) ((width >> 8) & 0xff);
			byteImage[13] = (byte) (height & 0xff);
			byteImage[14] = (byte) ((height >> 8) & 0xff);
			byteImage[15] = 0x31;
		}
		port.WriteData(byteImage);
		PrinterDataCore core = new PrinterDataCore();
		core.HalftoneMode = 0;
		core.ScaleMode = 0;
		core.CompressMode = 2;
		byte[] printdata = core.PrintDataFormat(bit, 200);
		int DataSize = printdata.length;
		int nCount = 0;
		if (DataSize % nMaxSize == 0) {
			nCount = DataSize / nMaxSize;
		} else {
			nCount = (DataSize / nMaxSize) + 1;
		}
		int counter = 0;
		for (int i = 0; i < nCount; i++) {
			// Shrinking nMaxSize itself is harmless because only the final chunk can reach this
			// branch.
			if (counter + nMaxSize > DataSize) {
				nMaxSize = DataSize - counter;
			}
			int startPosition = counter;
			counter = counter + nMaxSize;
			byte[] buff = Arrays.copyOfRange(printdata, startPosition, counter);
			if (port.WriteData(buff) <= 0) {
				return -1;
			}
		}
		return 1;
	}

	/**
	 * 打印NV图像
	 */
	public static int PrintNVImage(String pCode, int nOpt) throws Exception {

		byte[] pBuf = pCode.getBytes();
		// nOpt selects doubling: 0 prints 1×1, 1 doubles width, 2 doubles height, 3 doubles both;
		// any other value prints 1×1.
		byte widthScale = ((nOpt == 1) | (nOpt == 3) ? (byte) 2 : (byte) 1);
		byte heightScale = (nOpt == 2 | nOpt == 3) ? (byte) 2 : (byte) 1;
		byte[] data = new byte[11];
		data[0] = 0x1D;
		data[1] = 0x28;
		data[2] = 0x4C;
		data[3] = 0x06;
		data[4] = 0x0;
		data[5] = 0x30;
		data[6] = 0x45;
		data[7] = pBuf[0];
		data[8] = pBuf[1];
		data[9] = widthScale;
		data[10] = heightScale;

		return port.WriteData(data);

	}

	/**
	 * 获取发送状态
	 */
	public static byte[] GetTransmitStatus(int n) throws Exception {

		// Returned as is when the write fails, so callers get an empty array, not null, when no
		// status arrives.
		byte[] bTransmitStatusReturn = new byte[0];
		while (port.ReadData(500).length > 0) {
		}

		byte[] data = new byte[] { 0x1D, 0x72, 0x01, (byte) n };
		// Only -1 counts as a write failure here; the reply is read for any other result.
		if (port.WriteData(data) == -1) {
			return bTransmitStatusReturn;
		}
		bTransmitStatusReturn = port.ReadData(1000);
		if (bTransmitStatusReturn.length == 0) {
			port.WriteData(data);
			bTransmitStatusReturn = port.ReadData(1000);
			if (bTransmitStatusReturn.length == 0) {

				return bTransmitStatusReturn;
			}
		}

		return bTransmitStatusReturn;
	}

	/**
	 * 获取实时状态
	 */
	public static byte[] GetRealTimeStatus(byte n) throws Exception {

		byte[] bRealTimeStatusReturn = new byte[0];
		while (port.ReadData(500).length > 0) {
		}
		// The request is the bytes 16, 4 followed by n; drain, single retry and empty-array result
		// work as in GetTransmitStatus.
		byte[] data = new byte[] { 16, 4, n };
		if (port.WriteData(data) == -1) {
			return bRealTimeStatusReturn;
		}
		bRealTimeStatusReturn = port.ReadData(1000);
		if (bRealTimeStatusReturn.length == 0) {
			port.WriteData(data);
			bRealTimeStatusReturn = port.ReadData(1000);
			if (bRealTimeStatusReturn.length == 0) {

				return bRealTimeStatusReturn;
			}
		}

		return bRealTimeStatusReturn;
	}


	/**
	 * 获取当前打开的端口类型
	 */
	public static String PortType() {
		return portType;
	}

	/**
	 * 查询端口是否打开
	 */
	public static boolean IsOpened() {
		return opened;
	}

	/**
	 * 打开端口，portName 为以逗号分隔的端口类型及参数
	 */
	public static int PortOpen(String portName) throws Exception {

		// portName is comma-separated: "Bluetooth,<arg>", or "WiFi,<arg>,<arg>" and
		// "Serial,<arg>,<arg>". A trimmed length of 4 or less, or an unknown type, returns -1, and
		// a wrong part count returns -5. Close any open port first, because this only overwrites
		// the shared port reference.
		if (portName.trim().length() > 4) {
			String[] portInformation = portName.split(",");
			if (portInformation[0].equals("Bluetooth")) {
				if (portInformation.length != 2) {
					return -5;
				}

				// The Bluetooth operator returns an int code, which is passed back unchanged when
				// it is not 0.
				port = new BTOperator(context, address);
				((BTOperator) port).IsBLEType(bleMode);
				int openCode = port.OpenPort(portInformation[1]);
				// portType is recorded before the result check, so it stays "Bluetooth" even when
				// opening fails.
				portType = "Bluetooth";
				if (openCode != 0) {
					opened = false;
					return openCode;
				}
				opened = true;

			} else if (portInformation[0].equals("WiFi")) {

				if (portInformation.length != 3) {
					return -5;
				}

				// The WiFi and serial operators return a boolean, mapped here to 0 or -1.
				port = new WiFiOperator(context, address);
				opened = port.OpenPort(portInformation[1], portInformation[2]);
				portType = "WiFi";
				if (!opened) {
					return -1;
				}
			} else if (portInformation[0].equals("Serial")) {
				if (portInformation.length != 3) {
					return -5;
				}

				// The serial operator receives the port name from the open string instead of the
				// shared address.
				port = new SerialOperator(context, portInformation[1]);
				opened = port.OpenPort(portInformation[1], portInformation[2]);
				portType = "Serial";
				if (!opened) {
					return -1;
				}
			} else {
				return -1;
			}
			return 0;
		}
		return -1;
	}

	/**
	 * 打开USB端口
	 */
	public static int PortOpen(UsbDevice UsbDevice) throws Exception {

		// A null device returns -1 and leaves port, portType and opened as they were.
		if (UsbDevice == null) {
			return -1;
		}
		port = new USBOperator(context, address);
		opened = port.OpenPort(UsbDevice);
		portType = "USB";
		if (!opened) {
			return -1;
		}
		return 0;
	}

	/**
	 * 关闭端口
	 */
	public static boolean PortClose() throws Exception {
		// With no port ever created there is nothing to close, so this counts as success.
		boolean bClosePort = true;
		if (port != null) {
			bClosePort = port.ClosePort();
		}

		// opened becomes false only when ClosePort reports success.
		opened = !bClosePort;

		return bClosePort;
	}

	/**
	 * 初始化打印机
	 */
	public static int Initialize() throws Exception {

		byte[] data = new byte[] { 0x1B, 0x40 };
		return port.WriteData(data);

	}

	/**
	 * 设置打印密度
	 */
	public static int SetPrintDensity(byte density) throws Exception {

		byte[] data = new byte[] { 0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31, density };
		return port.WriteData(data);

	}

	/**
	 * 设置打印速度
	 */
	public static int SetPrintSpeed(byte nVTime) throws Exception {

		byte[] data = new byte[] { 0x1D, 0x28, 0x4B, 0x02, 0x00, 0x32, nVTime };
		return port.WriteData(data);

	}

	/**
	 * 走纸切刀，CutMode 0 全切 1 半切，nAdvanceDistance 切纸前走纸的距离
	 */
	public static int CutPaper(int CutMode, int nAdvanceDistance) throws Exception {
		byte[] data = new byte[4];
		data[0] = 0x1D;
		data[1] = 0x56;
		// Starts as the full-cut-with-feed mode; only CutMode 1 switches to the partial variant,
		// and any other value stays full.
		data[2] = print_FULL_CUT_FEED;
		// The feed distance keeps only its low 8 bits.
		data[3] = (byte) nAdvanceDistance;

		if (CutMode == 1) {
			data[2] = print_PARTIAL_CUT_FEED;
		}
		return port.WriteData(data);

	}

	/**
	 * 切纸
	 */
	public static int CutPaper(int CutMode) throws Exception {

		byte[] data = new byte[3];
		data[0] = 0x1D;
		data[1] = 0x56;
		// The mode goes out as a raw byte, unlike the two-argument overload, which maps it to a
		// constant.
		data[2] = (byte) CutMode;
		return port.WriteData(data);

	}

	/**
	 * 开钱箱，nDrawerID 为钱箱口号(0,1,2)
	 */
	public static int OpenCashdrawer(int nDrawerID) throws Exception {
		// 0 and 1 each send one pulse command; 2 sends both, 0 then 1, and returns the second
		// result. Any other ID sends nothing and returns -1.
		int nResult = -1;
		if (nDrawerID == 0) {
			byte[] pin2 = new byte[] { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA };
			nResult = port.WriteData(pin2);
		}
		if (nDrawerID == 1) {
			byte[] pin5 = new byte[] { 0x1B, 0x70, 0x01, 0x19, (byte) 0xFA };
			nResult = port.WriteData(pin5);
		}
		if (nDrawerID == 2) {
			byte[] pin2 = new byte[] { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA };
			port.WriteData(pin2);
			byte[] pin5 = new byte[] { 0x1B, 0x70, 0x01, 0x19, (byte) 0xFA };
			nResult = port.WriteData(pin5);
		}
		return nResult;
	}

	/**
	 * 蜂鸣器
	 */
	public static int BeepBuzzer(byte nLoops, byte nDurations, byte nEndDurations) throws Exception {
		// A fixed six-byte prefix followed by the three caller bytes unchanged.
		byte[] data = new byte[10];
		data[0] = 0x1B;
		data[1] = 0x28;
		data[2] = 0x41;
		data[3] = 0x05;
		data[4] = 0x00;
		data[5] = 0x61;
		data[6] = 0x64;
		data[7] = nLoops;
		data[8] = nDurations;
		data[9] = nEndDurations;
		return port.WriteData(data);
	}

	/**
	 * 打印文本
	 */
	public static int PrintText(String sdata, int align, int textStyle, int characterSize) throws Exception {
		String txtcontent = sdata;
		// CRLF is appended so the text is printed and the line advanced.
		txtcontent += "\r\n";
		byte[] bytedata = new byte[3];
		bytedata[0] = 0x1B;
		bytedata[1] = 0x61;
		bytedata[2] = (byte) (align);
		port.WriteData(bytedata);
		byte printmode = 0x0;
		// textStyle bits map to print-mode bits: 0x01→bit 0, 0x02→bit 3, 0x04→bit 7, 0x10→bit 4,
		// 0x20→bit 5. For example 0x13 gives 1 | 8 | 16 = 0x19.
		if ((textStyle & 1) == 1) {
			printmode = (byte) (printmode | 1);
		}
		if ((textStyle & 0x02) == 2) {
			printmode = (byte) (printmode | (1 << 3));
		}
		if ((textStyle & 0x04) == 4) {
			printmode = (byte) (printmode | (1 << 7));
		}
		if ((textStyle & 0x10) == 16) {
			printmode = (byte) (printmode | (1 << 4));
		}
		if ((textStyle & 0x20) == 32) {
			printmode = (byte) (printmode | (1 << 5));
		}

		bytedata = new byte[3];
		bytedata[0] = 0x1B;
		bytedata[1] = 0x21;
		bytedata[2] = printmode;
		port.WriteData(bytedata);
		bytedata = new byte[3];
		bytedata[0] = 0x1D;
		bytedata[1] = 0x21;
		// characterSize goes to the same 0x1D 0x21 command that SetCharacterSize sends.
		bytedata[2] = (byte) characterSize;
		port.WriteData(bytedata);
		byte underline = 0x0;
		// Bit 0x08 of textStyle sets the parameter of the same 0x1D 0x42 command that
		// SetOppositeColor sends.
		if ((textStyle & 0x8) == 8) {
			underline = 1;
		}
		bytedata = new byte[3];
		bytedata[0] = 0x1D;
		bytedata[1] = 0x42;
		bytedata[2] = underline;
		port.WriteData(bytedata);
		// With this encoding the Print Khmer switch is turned on before the write and off after
		// it; the two calls must stay paired around the text write.
		if ("UnicodeBigUnmarked".equals(LanguageEncode)) {
			Print.setKhmerSwitch(true);
			Print.setKhemrOrder();
		}
		bytedata = txtcontent.getBytes(LanguageEncode);
		Log.d("TAG", "LanguageEncode: " + LanguageEncode);
		// Only this text write's result is returned; the four setup writes above are not checked.
		int nResult = port.WriteData(bytedata, bytedata.length);

		if ("UnicodeBigUnmarked".equals(LanguageEncode)) {
			Print.setKhemrEnd();
			Print.setKhmerSwitch(false);
		}

		return nResult;
	}

	public static int PrintText(int align, boolean bold, boolean doubleHeight, boolean isEmphasized, int fontSet, String text) throws Exception {
		int printmode;
		// Alignment is sent first, then the print-mode byte built from bold (bit 3) and
		// doubleHeight (bit 7).
		SetJustification(align);
		printmode = 0;
		if (bold) {
			printmode = printmode | 1 << 3;
		}
		if (doubleHeight) {
			printmode = printmode | 1 << 7;
		}
		byte[] bytedata = new byte[3];
		bytedata[0] = 0x1B;
		bytedata[1] = 0x21;
		bytedata[2] = (byte) printmode;
		port.WriteData(bytedata);
		// Emphasis uses the same 0x1B 0x47 command as SetDoubleStrikeMode and is sent in both
		// cases, so it is always reset when off.
		if (isEmphasized) {
			port.WriteData(new byte[] { 0x1B, 0x47, 0x01 });
		} else {
			port.WriteData(new byte[] { 0x1B, 0x47, 0x00 });
		}
		// fontSet 1-8 choose a font and size: odd values select font 1 and even values font 0,
		// each with its CN counterpart. Sizes are 0 for 1-2, 0x11 for 3-4, 0x33 and 0x22 for 5-6,
		// and 0x44 and 0x33 for 7-8.
		switch (fontSet) {
			case 1: {
				SelectCharacterFont((byte) 1);
				SelectCNCharacterFont(1);
				SetCharacterSize((byte) 0);
				break;
			}
			case 2: {
				SelectCharacterFont((byte) 0);
				SelectCNCharacterFont(0);
				SetCharacterSize((byte) 0);
				break;
			}
			case 3: {
				SelectCharacterFont((byte) 1);
				SelectCNCharacterFont(1);
				SetCharacterSize((byte) 0x11);
				break;
			}
			case 4: {
				SelectCharacterFont((byte) 0);
				SelectCNCharacterFont(0);
				SetCharacterSize((byte) 0x11);
				break;
			}
			case 5: {
				SelectCharacterFont((byte) 1);
				SelectCNCharacterFont(1);
				SetCharacterSize((byte) 0x33);
				break;
			}
			case 6: {
				SelectCharacterFont((byte) 0);
				SelectCNCharacterFont(0);
				SetCharacterSize((byte) 0x22);
				break;
			}
			case 7: {
				SelectCharacterFont((byte) 1);
				SelectCNCharacterFont(1);
				SetCharacterSize((byte) 0x44);
				break;
			}
			case 8: {
				SelectCharacterFont((byte) 0);
				SelectCNCharacterFont(0);
				SetCharacterSize((byte) 0x33);
				break;
			}
			// Other values leave the printer's current font and size unchanged.
			default: {
				break;
			}
		}
		text += "\r\n";
		bytedata = text.getBytes(LanguageEncode);
		int nResult = port.WriteData(bytedata);

		return nResult;
	}

	/**
	 * 选择中文字体
	 */
	public static int SelectCNCharacterFont(int font) throws Exception {
		byte[] data = new byte[] { 0x1C, 0x28, 0x41, 0x02, 0x00, 0x30, (byte) font };
		return port.WriteData(data);
	}

	/**
	 * 打印文本
	 */
	public static int PrintText(String txtcontent) throws Exception {
		// Unlike the other PrintText overloads, this sends no CRLF and no formatting commands.
		byte[] bytedata = txtcontent.getBytes(LanguageEncode);
		Log.d("TAG", "LanguageEncode: " + LanguageEncode);
		return port.WriteData(bytedata, bytedata.length);
	}

	/**
	 * 打印数据
	 */
	public static int PrintData(byte[] data) throws Exception {

		return port.WriteData(data, data.length);
	}

	/**
	 * 打印条码
	 */
	public static int PrintBarCode(int barcodetype, String barcodecontent, int width, int height, int bTextPos, int align) throws Exception {
		// Content is encoded as ASCII here, while the two-argument overload uses LanguageEncode.
		byte[] content = barcodecontent.getBytes("ASCII");

		SetJustification(align);
		byte[] data = new byte[3];
		data[0] = 0x1d;
		data[1] = 0x48;
		data[2] = (byte) bTextPos;
		// data is overwritten after each ArrayCopy call, so each call must stay directly after the
		// three assignments it copies; offsets 0, 3 and 6 place the text-position, width and
		// height commands in turn.
		byte[] barcodeSetup = publicFunction.ArrayCopy(null, 0, data, 0, 3);
		data[0] = 0x1D;
		data[1] = 0x77;
		data[2] = (byte) width;
		barcodeSetup = publicFunction.ArrayCopy(barcodeSetup, 3, data, 0, 3);
		data[0] = 0x1d;
		data[1] = 0x68;
		data[2] = (byte) height;
		barcodeSetup = publicFunction.ArrayCopy(barcodeSetup, 6, data, 0, 3);
		port.WriteData(barcodeSetup);
		data = new byte[4];
		data[0] = 0x1d;
		data[1] = 0x6b;
		data[2] = (byte) barcodetype;
		// The length goes in one byte, so content longer than 255 bytes wraps: 300 is sent as 44.
		data[3] = (byte) content.length;
		port.WriteData(data);
		// Returns the content write's result; the setup and header writes are not checked.
		return port.WriteData(content);
	}

	/**
	 * 打印一维条码
	 */
	public static int PrintBarCode(int barcodetype, String data) throws Exception {

		byte[] pDat = data.getBytes(LanguageEncode);
		byte[] barcodeHead = new byte[4];
		barcodeHead[0] = 0x1D;
		barcodeHead[1] = 0x6B;
		barcodeHead[2] = (byte) barcodetype;
		barcodeHead[3] = (byte) pDat.length;
		port.WriteData(barcodeHead);
		return port.WriteData(pDat);
	}

	/**
	 * 打印二维码
	 */
	public static int PrintQRCode(String urldata, int size, int ec, int align) throws Exception {
		// Always UTF-8, regardless of LanguageEncode.
		byte[] pDat = urldata.getBytes("UTF-8");

		SetJustification(align);

		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) size });
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) ec });
		// The store-data length counts the payload plus 3 bytes, low byte first: a 20-byte payload
		// gives 23, sent as 0x17, 0x00.
		byte[] qrHead = new byte[] { 0x1D, 0x28, 0x6B, (byte) ((pDat.length + 3) & 0xFF), (byte) ((pDat.length + 3) >> 8 & 0xFF), '1', 'P', '0' };
		port.WriteData(qrHead);
		int nRst = port.WriteData(pDat);
		// The print command follows the stored data; the method returns the data write's result,
		// not this one.
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 });


		return nRst;
	}

	/**
	 * 打印QR码
	 */
	public static int PrintQRCode(String data) throws Exception {

		// Sends no size, error-correction or alignment commands, so whatever settings the printer
		// already holds apply.
		byte[] pDat = data.getBytes("UTF-8");
		byte[] qrHead = new byte[] { 0x1D, 0x28, 0x6B, (byte) ((pDat.length + 3) & 0xFF), (byte) ((pDat.length + 3) >> 8 & 0xFF), '1', 'P', '0' };
		port.WriteData(qrHead);
		int nRst = port.WriteData(pDat);
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 });
		return nRst;
	}

	/**
	 * 打印PDF417，pointmodel 只能为 '0' 或 '1'
	 */
	public static int PrintPDF417(String data, byte bLimitValue, byte bColumnNumber, byte bHeight, byte Width, byte pointmodel, byte nECC, byte lComp) throws Exception {
		byte[] pDat = data.getBytes(LanguageEncode);

		// These four setting commands are sent before pointmodel is checked, so an invalid
		// pointmodel returns -1 after they have already reached the printer.
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, bColumnNumber });
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, bLimitValue });
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, Width });
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, bHeight });

		// pointmodel must be the character '0' or '1' (0x30 or 0x31), not the numbers 0 or 1.
		if (pointmodel != '0' & pointmodel != '1') {
			return -1;
		}
		byte[] pCmd = new byte[9];
		pCmd[0] = 0x1D;
		pCmd[1] = '(';
		pCmd[2] = 'k';
		pCmd[3] = '\004';
		pCmd[4] = '\000';
		pCmd[5] = '0';
		pCmd[6] = 'E';
		pCmd[7] = pointmodel;
		pCmd[8] = nECC;
		port.WriteData(pCmd);

		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x46, lComp });
		pCmd = new byte[8];
		pCmd[0] = 0x1D;
		pCmd[1] = '(';
		pCmd[2] = 'k';
		// Same length rule as the QR data: payload plus 3, low byte first.
		pCmd[3] = (byte) ((pDat.length + 3) & 0xFF);
		pCmd[4] = (byte) (((pDat.length + 3) >> 8) & 0xFF);
		pCmd[5] = '0';
		pCmd[6] = 'P';
		pCmd[7] = '0';
		port.WriteData(pCmd);
		int nResult = port.WriteData(pDat);
		port.WriteData(new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30 });
		return nResult;
	}

	/**
	 * 创建新的NV图像号，跳过打印机中已存在的图像号
	 */
	public static void CreateNewImageNo(byte[] pCode) throws Exception {
		// pCode is both input and output: two ASCII digits that are replaced by the first code not
		// found on the printer.
		byte byte1 = pCode[0];
		byte byte2 = pCode[1];
		boolean bNew = false;
		List<byte[]> namelist = new ArrayList<byte[]>();
		// If the refresh fails, the list stays empty and the starting code is returned unchanged.
		RefreshImageList(namelist);
		do {
			// Increments the two digits with carry: "09" becomes "10", and "99" wraps to "00".
			if (bNew) {
				byte2 = (byte) (byte2 + 1);
				if (byte2 > '9') {
					byte2 = '0';
					byte1 = (byte) (byte1 + 1);
					if (byte1 > '9') {
						byte1 = '0';
					}
				}
				bNew = false;
			}
			// Any match sets bNew, so the do-while tries the next code and rescans the whole list.
			for (int j = 0; j < namelist.size(); j++) {
				byte[] buf = namelist.get(j);
				{
					if (buf[0] == byte1 && buf[1] == byte2) {
						bNew = true;
						break;
					}
				}
			}
		} while (bNew);
		pCode[0] = byte1;
		pCode[1] = byte2;
	}

	/**
	 * 选择页模式
	 */
	public static int SelectPageMode() throws Exception {
		byte[] data = new byte[] { 0x1B, 0x4C };
		return port.WriteData(data);

	}

	/**
	 * 写数据，端口未打开时返回 -1
	 */
	public static int WriteData(byte[] pData) throws Exception {
		// Unlike most methods here, this one returns -1 instead of throwing when no port exists.
		if (port == null) {
			return -1;
		}
		return port.WriteData(pData);
	}

	/**
	 * 读数据，timeout 为等待时间（ms），端口未打开时返回 null
	 */
	public static byte[] ReadData(int timeout) throws Exception {
		// Returns null, not an empty array, when no port exists; callers must check for both.
		if (port == null) {
			return null;
		}
		return port.ReadData(timeout);
	}

	/**
	 * 跳到下一标签
	 */
	public static int GotoNextLabel() throws Exception {
		byte[] data = new byte[] { 0x1D, 0x0C };
		return port.WriteData(data);
	}

	/**
	 * 填图到页模式缓冲区
	 */
	public static boolean FillBitmapToBufferOfPageMode(Bitmap bitmap, byte nLeft, byte nTop) throws Exception {

		// Masking turns the signed byte into 0-255: (byte) 200 arrives as -56 and is sent as 200.
		SetPageModeAbsolutePosition(nLeft & 0xff, nTop & 0xff);
		// True only when the bitmap write returns a positive count; the position write's result is
		// not checked.
		return printBitmapData(bitmap, (byte) 0, (byte) 0, 200) > 0;
	}

	/**
	 * 设置将位图二值化时的黑白界限值, [0-255]
	 */
	public static void setBinaryThreshold(int threshold) {
		// Values outside 0-255 throw IllegalArgumentException and leave the stored threshold
		// unchanged.
		if (threshold >= 0 && threshold <= 255) {
			PrinterDataCore.binaryThreshold = threshold;
		} else {
			throw new IllegalArgumentException("threshold must in [0,255]");
		}
	}

	/**
	 * 自动计算适合的阈值
	 */
	public static void setAutoCalcThreshold() {

		// Sets the shared PrinterDataCore.binaryThreshold to -1 instead of a fixed level; the
		// value applies to every later conversion.
		PrinterDataCore.binaryThreshold = -1;
	}

	/**
	 * 打印位图
	 */
	public static int PrintBitmap(Bitmap bitmap, byte nMode, byte nGrayHighLevel, int nAlignment) throws Exception {
		return printBitmapData(bitmap, nMode, nGrayHighLevel, nAlignment);
	}

	/**
	 * 打印图像文件
	 */
	public static int PrintImage(String image, byte nMode, byte nGrayHighLevel, int nAlignment) throws Exception {
		// BitmapFactory.decodeFile returns null for an unreadable file, and that null is passed on
		// to PrintBitmap.
		Bitmap img = BitmapFactory.decodeFile(image);
		return PrintBitmap(img, nMode, nGrayHighLevel, nAlignment);
	}

	/**
	 * 将位图转换为打印数据并发送到打印机
	 */
	private static int printBitmapData(Bitmap bitmap, byte nMode, byte nGrayHighLevel, int nAlignment) {
		byte[] printdata;
		// nMode and nGrayHighLevel go straight into the converter's halftone and scale settings,
		// with compression mode 1.
		PrinterDataCore core = new PrinterDataCore();
		core.HalftoneMode = nMode;
		core.ScaleMode = nGrayHighLevel;
		core.CompressMode = 1;
		printdata = core.PrintDataFormat(bitmap, nAlignment);
		return port.WriteData(printdata);

	}

	public static int PrintBitmapLZO(Bitmap bitmap, int sMode, int widthPrintMax) throws Exception {
		byte[] printdata;

		int lineCount;
		int lineBytes;

		// Bytes per row rounded up: a width of 385 gives 49.
		if (bitmap.getWidth() % 8 == 0) {
			lineBytes = bitmap.getWidth() / 8;
		} else {
			lineBytes = (bitmap.getWidth() / 8) + 1;
		}
		lineCount = bitmap.getHeight();
		PrinterDataCore core = new PrinterDataCore();
		core.HalftoneMode = (byte) sMode;
		core.ScaleMode = 0;
		core.CompressMode = 2;
		printdata = core.PrintDataFormat(bitmap, widthPrintMax);
		// SubcontractingLzo gets the row geometry of the original bitmap together with the
		// formatted data.
		byte[] imgData = core.SubcontractingLzo(printdata, lineBytes, lineCount);

		// Goes through the guarded WriteData, so a missing port returns -1 instead of throwing;
		// any other result returns 1.
		if (WriteData(imgData) == -1) {
			return -1;
		}
		return 1;
	}

	/**
	 * 打印二进制文件
	 */
	public static boolean PrintBinaryFile(String filePath) throws Exception {
		// A null result means the file was missing, not a regular file, unreadable, or failed
		// while reading; nothing is sent then.
		byte[] filebuff = readFileBytes(filePath);
		if (filebuff == null) {
			return false;
		}
		return port.WriteData(filebuff) > 0;
	}

	/**
	 * 读文件内容，文件不可读时返回 null
	 */
	private static byte[] readFileBytes(String filePath) {
		byte[] result = null;
		File file = null;
		try {
			file = new File(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Checks existence, type and read permission before opening, so these cases return null
		// without an exception.
		if (!file.exists() || !file.isFile() || !file.canRead()) {
			return null;
		}

		int curlen = 0;
		try {
			FileInputStream fs = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buff = new byte[1024];

			// Copies the file in 1 KB reads until read returns -1 or 0.
			while ((curlen = fs.read(buff)) > 0) {
				bos.write(buff, 0, curlen);
			}

			// result is assigned only after the whole file is read, so an exception during reading
			// leaves it null.
			result = bos.toByteArray();

			fs.close();
			bos.flush();
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 打印水平线，lineCount 水平线数量（0-7），linePositions 每条线的起止坐标
	 */
	public static int PrintHLines(int lineCount, int[] linePositions) throws Exception {

		// lineCount must be 0-7; 0 is allowed and sends just the 3-byte header.
		if (lineCount < 0 || lineCount >= 8)
			return -1;

		// Each line takes two positions of two bytes each: 3 lines need 3 + 12 = 15 bytes and six
		// entries in linePositions.
		byte[] PrintTableBuff = new byte[lineCount * 4 + 3];
		PrintTableBuff[0] = 29;
		PrintTableBuff[1] = 39;
		PrintTableBuff[2] = (byte) lineCount;

		int nPreindex = 3;
		for (int i = 0; i < lineCount * 2; i++) {
			// Each position is split into low and high bytes: 500 becomes 244, 1.
			PrintTableBuff[nPreindex++] = (byte) (linePositions[i] % 256);
			PrintTableBuff[nPreindex++] = (byte) (linePositions[i] / 256);
		}
		return port.WriteData(PrintTableBuff, PrintTableBuff.length);
	}

	/**
	 * 打印曲线文本
	 */
	public static int PrintCurveText(int internalCode, int zp, String printText) throws Exception {
		byte[] bufData = printText.getBytes(LanguageEncode);

		// The extra byte holds a zero terminator after the encoded text.
		byte[] PrintTableBuff = new byte[bufData.length + 5 + 1];
		PrintTableBuff[0] = 29;
		PrintTableBuff[1] = 34;
		PrintTableBuff[2] = (byte) internalCode;
		// zp is split into low and high bytes the same way as the line positions.
		PrintTableBuff[3] = (byte) (zp % 256);
		PrintTableBuff[4] = (byte) (zp / 256);

		int nPreindex = 5;
		for (int i = 0; i < bufData.length; i++) {
			PrintTableBuff[nPreindex++] = bufData[i];
		}
		PrintTableBuff[PrintTableBuff.length - 1] = 0;

		return port.WriteData(PrintTableBuff, PrintTableBuff.length);

	}

	/**
	 * 设置1轨磁道读写器工作状态
	 */
	public static int Set1TrackCardReaderMode() throws Exception {
		byte[] data = new byte[] { };
		return port.WriteData(data);
	}

	/**
	 * 设置2轨磁道读写器工作状态
	 */
	public static int Set2TrackCardReaderMode() throws Exception {
		byte[] data = new byte[] { };
		return port.WriteData(data);
	}

	/**
	 * 设置12轨道读卡器工作状态
	 */
	public static int Set12TrackCardReaderMode() throws Exception {
		byte[] data = new byte[] { };
		return port.WriteData(data);
	}

	/**
	 * 设置123磁道工作状态
	 */
	public static int Set123TrackCardReaderMode() throws Exception {
		byte[] data = new byte[] { };
		return port.WriteData(data);
	}

	/**
	 * 设置3磁道工作状态
	 */
	public static int Set3TrackCardReaderMode() throws Exception {
		byte[] data = new byte[] { };
		return port.WriteData(data);
	}

	/**
	 * 取消磁道工作状态
	 */
	public static int CancelTrackCardReaderMode() throws Exception {
		byte[] data = new byte[] { };
		return port.WriteData(data);
	}

	/**
	 * 读IP
	 */
	public static boolean ReadIP(byte[] ip) throws Exception {
		boolean bResult = false;

		byte[] pQueryIPCmd = new byte[] { };

		if (port.WriteData(pQueryIPCmd) > 0) {
			byte[] bytedata = port.ReadData(1000);
			// An empty first reply triggers one resend; if that write fails or the second reply is
			// empty too, the result is false.
			if (bytedata.length == 0) {
				if (port.WriteData(pQueryIPCmd) > 0) {
					bytedata = port.ReadData(1000);
					if (bytedata.length == 0) {
						return bResult;
					}
				} else {
					return bResult;
				}
			}
			// Copies only as many bytes as both arrays hold, so a longer reply is cut off and a
			// shorter one leaves the rest of ip unchanged.
			System.arraycopy(bytedata, 0, ip, 0, Math.min(bytedata.length, ip.length));
			bResult = true;
		}
		return bResult;
	}


	/**
	 * 设置IP，ip 须为13字节
	 */
	public static boolean setIP(byte[] ip) throws Exception {
		boolean bResult = false;


		// The current IP is read only as a check that the printer answers; the buffer is then
		// discarded.
		byte[] currentIP = new byte[23];
		if (ReadIP(currentIP)) {
			byte[] pSetIPCmd = new byte[] { };

			if (port.WriteData(pSetIPCmd) > 0) {

				// The length check comes after the set command has already been written, so a
				// wrong-length ip still sends that command but returns false.
				if (ip.length == 13) {
					if (port.WriteData(ip) > 0) {
						bResult = true;
					}
				}

			}
		}

		return bResult;
	}

	public int CharacterSet() {
		return 0;
	}

	/**
	 * Bytes are written as signed decimals, each followed by a space: {0x1D, -1} gives "29 -1 ". A
	 * null array gives an empty string.
	 */
	public static String bytetoString(byte[] data) {
		String hex = "";
		if (data != null) {
			for (byte s : data) {
				hex = hex + s + " ";
			}
		}
		return hex;
	}

	/**
	 * 打印矩形框，lineWidth 为线宽
	 */
	public static int PrintPageRectangle(int posX, int posY, int width, int height, int lineWidth) throws Exception {
		// Coordinates, size and line width go into a 12-byte buffer; each value is split as value
		// % 256 then value / 256, so 300 becomes 44, 1.
		byte[] RectangleBuff = new byte[12];
		RectangleBuff[0] = 0x1E;
		RectangleBuff[1] = 0x70;
		RectangleBuff[2] = 0x62;
		RectangleBuff[3] = (byte) lineWidth;
		RectangleBuff[4] = (byte) (posX % 256);
		RectangleBuff[5] = (byte) (posX / 256);
		RectangleBuff[6] = (byte) (posY % 256);
		RectangleBuff[7] = (byte) (posY / 256);
		RectangleBuff[8] = (byte) (width % 256);
		RectangleBuff[9] = (byte) (width / 256);
		RectangleBuff[10] = (byte) (height % 256);
		RectangleBuff[11] = (byte) (height / 256);

		// Uses the guarded WriteData, so without a port this returns -1.
		return WriteData(RectangleBuff);

	}

	/**
	 * Same layout as PrintPageRectangle; only the third command byte differs.
	 */
	public static int PrintPageLine(int posX, int posY, int width, int height, int lineWidth) throws Exception {
		byte[] LineBuff = new byte[12];
		LineBuff[0] = 0x1E;
		LineBuff[1] = 0x70;
		LineBuff[2] = 0x6C;
		LineBuff[3] = (byte) lineWidth;
		LineBuff[4] = (byte) (posX % 256);
		LineBuff[5] = (byte) (posX / 256);
		LineBuff[6] = (byte) (posY % 256);
		LineBuff[7] = (byte) (posY / 256);
		LineBuff[8] = (byte) (width % 256);
		LineBuff[9] = (byte) (width / 256);
		LineBuff[10] = (byte) (height % 256);
		LineBuff[11] = (byte) (height / 256);

		return WriteData(LineBuff);

	}

	/**
	 * 将PDF中指定的页（如 "1,3-5"）按给定宽度渲染为位图
	 */
	public static List<Bitmap> pdfToBitmap(Context context, File file, String pages, int width) {
		ArrayList<Bitmap> bitmaps = new ArrayList<>();
		try {
			// Page numbers are kept as strings so contains removes duplicates: "1,3-5,4" yields 1,
			// 3, 4, 5.
			ArrayList<String> pageList = new ArrayList<>();
			ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			PdfiumCore core = new PdfiumCore(context);
			PdfDocument document = core.newDocument(descriptor);
			int pageCount = core.getPageCount(document);
			String[] ranges = pages.split(",");
			for (int i = 0; i < ranges.length; i++) {
				// A part with a dash is an inclusive range. A reversed range such as "5-3" gives a
				// negative count and adds nothing, and a non-numeric part throws into the catch
				// below.
				String[] range = ranges[i].split("-");
				if (range.length == 2) {
					Integer end = Integer.valueOf(range[1]);
					Integer start = Integer.valueOf(range[0]);
					int count = end.intValue() - start.intValue();
					for (int j = 0; j < count + 1; j++) {
						if (!pageList.contains("" + (start.intValue() + j))) {
							pageList.add("" + (start.intValue() + j));
						}
					}
				} else if (!pageList.contains(range[0])) {
					pageList.add(range[0]);
				}
			}
			if (pageList.size() == 0) {
				return bitmaps;
			}
			for (int i = 0; i < pageList.size(); i++) {
				int page = Integer.valueOf(pageList.get(i));
				// Pages outside 1..pageCount are skipped silently; Pdfium page indexes start at 0.
				if (page > 0 && page <= pageCount) {
					int pageIndex = page - 1;
					core.openPage(document, pageIndex);
					int pageWidthPoint = core.getPageWidthPoint(document, pageIndex);
					// Height keeps the page's aspect ratio at the requested width: a 612 × 792
					// point page at width 384 gives 792 × 384 / 612 = 496 after truncation.
					int height = (int) (core.getPageHeightPoint(document, pageIndex) * ((double) width / pageWidthPoint));
					Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					core.renderPageBitmap(document, bitmap, pageIndex, 0, 0, width, height);
					bitmaps.add(bitmap);
				}
			}
			core.closeDocument(document);
			return bitmaps;
		} catch (Exception e) {
			return bitmaps;
		}
	}

	/**
	 * Two uppercase hex digits per byte, with no separator; negative bytes are shown unsigned, so
	 * -1 gives "FF".
	 */
	public static String byteToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/**
	 * 日志打印信息
	 */
	public static void logcat(String str) {
		if (isLog) {
			System.out.println(str);
		}
	}

	/**
	 * 设置代码页
	 */
	public static int setCodePage(int codePage) throws Exception {
		// Stays 0 for unknown code pages, which send nothing.
		int nResult = 0;
		// Both command templates are rebuilt on every call, so the byte changes a case makes never
		// carry over to the next call.
		byte[] setvalCmd = new byte[38];
		setvalCmd[0] = 18;
		setvalCmd[1] = 39;
		setvalCmd[2] = 119;
		setvalCmd[3] = -32;
		setvalCmd[4] = 0;
		setvalCmd[5] = 27;
		setvalCmd[6] = 28;
		setvalCmd[7] = 38;
		setvalCmd[8] = 32;
		setvalCmd[9] = 86;
		setvalCmd[10] = 49;
		setvalCmd[11] = 32;
		setvalCmd[12] = 115;
		setvalCmd[13] = 101;
		setvalCmd[14] = 116;
		setvalCmd[15] = 118;
		setvalCmd[16] = 97;
		setvalCmd[17] = 108;
		setvalCmd[18] = 32;
		setvalCmd[19] = 34;
		setvalCmd[20] = 99;
		setvalCmd[21] = 111;
		setvalCmd[22] = 100;
		setvalCmd[23] = 101;
		setvalCmd[24] = 95;
		setvalCmd[25] = 112;
		setvalCmd[26] = 97;
		setvalCmd[27] = 103;
		setvalCmd[28] = 101;
		setvalCmd[29] = 34;
		setvalCmd[30] = 32;
		setvalCmd[31] = 34;
		setvalCmd[32] = 57;
		setvalCmd[33] = 51;
		setvalCmd[34] = 54;
		setvalCmd[35] = 34;
		setvalCmd[36] = 13;
		setvalCmd[37] = 10;
		byte[] escCmd = new byte[31];
		escCmd[0] = 18;
		escCmd[1] = 39;
		escCmd[2] = 119;
		escCmd[3] = -32;
		escCmd[4] = 1;
		escCmd[5] = 29;
		escCmd[6] = 40;
		escCmd[7] = 69;
		escCmd[8] = 3;
		escCmd[9] = 0;
		escCmd[10] = 1;
		escCmd[11] = 73;
		escCmd[12] = 78;
		escCmd[13] = 29;
		escCmd[14] = 40;
		escCmd[15] = 69;
		escCmd[16] = 4;
		escCmd[17] = 0;
		escCmd[18] = 5;
		escCmd[19] = 9;
		escCmd[20] = 0;
		escCmd[21] = 0;
		escCmd[22] = 29;
		escCmd[23] = 40;
		escCmd[24] = 69;
		escCmd[25] = 4;
		escCmd[26] = 0;
		escCmd[27] = 2;
		escCmd[28] = 79;
		escCmd[29] = 85;
		escCmd[30] = 84;
		// Cases 1-3 and 26 send setvalCmd with bytes 33-34 adjusted; cases 0 and 4-25 send escCmd
		// with bytes 19-20 adjusted.
		switch (codePage) {
			case 0:
				nResult = WriteData(escCmd);
				break;
			case 1:
				nResult = WriteData(setvalCmd);
				break;
			case 2:
				setvalCmd[33] = 53;
				setvalCmd[34] = 48;
				nResult = WriteData(setvalCmd);
				break;
			case 3:
				setvalCmd[34] = 50;
				nResult = WriteData(setvalCmd);
				break;
			case 4:
				escCmd[20] = 1;
				nResult = WriteData(escCmd);
				break;
			case 5:
				escCmd[19] = 8;
				escCmd[20] = 1;
				nResult = WriteData(escCmd);
				break;
			case 6:
				escCmd[19] = 8;
				escCmd[20] = 2;
				nResult = WriteData(escCmd);
				break;
			case 7:
				escCmd[19] = 8;
				escCmd[20] = 3;
				nResult = WriteData(escCmd);
				break;
			case 8:
				escCmd[19] = 8;
				escCmd[20] = 4;
				nResult = WriteData(escCmd);
				break;
			case 9:
				escCmd[19] = 8;
				escCmd[20] = 5;
				nResult = WriteData(escCmd);
				break;
			case 10:
				escCmd[19] = 8;
				escCmd[20] = 13;
				nResult = WriteData(escCmd);
				break;
			case 11:
				escCmd[19] = 8;
				escCmd[20] = 14;
				nResult = WriteData(escCmd);
				break;
			case 12:
				escCmd[19] = 8;
				escCmd[20] = 16;
				nResult = WriteData(escCmd);
				break;
			case 13:
				escCmd[19] = 8;
				escCmd[20] = 17;
				nResult = WriteData(escCmd);
				break;
			case 14:
				escCmd[19] = 8;
				escCmd[20] = 18;
				nResult = WriteData(escCmd);
				break;
			case 15:
				escCmd[19] = 8;
				escCmd[20] = 19;
				nResult = WriteData(escCmd);
				break;
			case 16:
				escCmd[19] = 8;
				escCmd[20] = 33;
				nResult = WriteData(escCmd);
				break;
			case 17:
				escCmd[19] = 8;
				escCmd[20] = 34;
				nResult = WriteData(escCmd);
				break;
			case 18:
				escCmd[19] = 8;
				escCmd[20] = 36;
				nResult = WriteData(escCmd);
				break;
			case 19:
				escCmd[19] = 8;
				escCmd[20] = 37;
				nResult = WriteData(escCmd);
				break;
			case 20:
				escCmd[19] = 8;
				escCmd[20] = 46;
				nResult = WriteData(escCmd);
				break;
			case 21:
				escCmd[19] = 8;
				escCmd[20] = 47;
				nResult = WriteData(escCmd);
				break;
			case 22:
				escCmd[19] = 8;
				escCmd[20] = 48;
				nResult = WriteData(escCmd);
				break;
			case 23:
				escCmd[19] = 8;
				escCmd[20] = 49;
				nResult = WriteData(escCmd);
				break;
			case 24:
				escCmd[19] = 8;
				escCmd[20] = 50;
				nResult = WriteData(escCmd);
				break;
			case 25:
				escCmd[19] = 8;
				escCmd[20] = 51;
				nResult = WriteData(escCmd);
				break;
			case 26:
				setvalCmd[33] = 52;
				setvalCmd[34] = 57;
				nResult = WriteData(setvalCmd);
				break;
			// Values outside 0-26 return 0 without writing.
			default:
				return nResult;
		}
		return nResult;
	}

	/**
	 * 设置打印分辨率，参数范围 [0,255]，超出范围返回 -2
	 */
	public static int setPrintResolution(int x, int y) throws Exception {
		// Both values must lie in 0-255; otherwise nothing is sent and -2 is returned.
		if (x <= 255 && x >= 0 && y >= 0 && y <= 255) {
			byte[] data = new byte[4];
			data[0] = 29;
			data[1] = 80;
			data[2] = (byte) x;
			data[3] = (byte) y;
			return WriteData(data);
		}
		return -2;
	}

	/**
	 * An instance method that sets the shared static flag, so it affects the next Bluetooth
	 * PortOpen no matter which instance calls it.
	 */
	public void IsBLEType(boolean mode) {
		bleMode = mode;
	}

	/**
	 * 获取 WiFi 连接的 Socket
	 */
	public Socket getWifiSocket() {
		// Returns null when no port exists or the port is not a WiFi operator.
		if (port == null) {
			return null;
		}
		WiFiOperator wifiPort = port instanceof WiFiOperator ? (WiFiOperator) port : null;
		if (wifiPort == null) {
			return null;
		}
		return wifiPort.getSocket();
	}

	/**
	 * 设置 WiFi 连接的 Socket
	 */
	public void setWifiSocket(Socket socket) {
		// Does nothing unless the current port is a WiFi operator.
		if (port == null) {
			return;
		}
		WiFiOperator wifiPort = port instanceof WiFiOperator ? (WiFiOperator) port : null;
		if (wifiPort == null) {
			return;
		}
		wifiPort.setSocket(socket);
	}


	public static final int print_MODEL_MAX = 31;
	/**无效打印机*/
	public static final int print_MODEL_INVALID = -1;
	public static final int print_MODEL_UNKNOWN = -1;

	public static final int print_MODEL_PROPERTY_KEY_ID = 1;
	public static final int print_MODEL_PROPERTY_KEY_NAME = 2;
	public static final int print_MODEL_PROPERTY_PRINTER_CLASS = 3;
	public static final int print_MODEL_PROPERTY_CONNECT_TYPE = 4;

	public static final int print_MODEL_PROPERTY_KEY_MANUFACTURE = 33;
	public static final int print_MODEL_PROPERTY_KEY_IDENTITY = 34;
	public static final int print_MODEL_PROPERTY_KEY_DESCRIPTION = 35;
	public static final int print_MODEL_PROPERTY_KEY_WIDTH = 36;
	public static final int print_MODEL_PROPERTY_KEY_VID = 37;
	public static final int print_MODEL_PROPERTY_KEY_PID = 38;

	public static final int print_MODEL_PROPERTY_KEY_FONTS = 49;
	public static final int print_MODEL_PROPERTY_KEY_BOLD = 50;
	public static final int print_MODEL_PROPERTY_KEY_UNDERLINE = 51;
	public static final int print_MODEL_PROPERTY_KEY_MAX_FONT_SCALE_SIZE = 52;

	public static final int print_MODEL_PROPERTY_KEY_DPI = 65;
	public static final int print_MODEL_PROPERTY_KEY_MOTION_V = 66;
	public static final int print_MODEL_PROPERTY_KEY_MOTION_H = 67;

	public static final int print_MODEL_PROPERTY_KEY_COMPRESS_MODE = 113;

	public static final int print_MODEL_PROPERTY_KEY_PAGEMODE = 129;
	public static final int print_MODEL_PROPERTY_KEY_PAGEMODE_AREA = 130;
	public static final int print_MODEL_PROPERTY_KEY_PRINT_RECEIPT = 130;

	public static final int print_MODEL_PROPERTY_KEY_DRAWER = 145;
	public static final int print_MODEL_PROPERTY_KEY_BEEP = 146;
	public static final int print_MODEL_PROPERTY_KEY_CUT = 147;
	public static final int print_MODEL_PROPERTY_KEY_CUT_SPACING = 148;
	public static final int print_MODEL_PROPERTY_KEY_TEAR_SPACING = 149;
	public static final int print_MODEL_PROPERTY_KEY_BARCODE = 150;
	public static final int print_MODEL_PROPERTY_KEY_BITMAPMODE = 151;
	public static final int print_MODEL_PROPERTY_KEY_GET_REMAINING_POWER = 152;
	public static final int print_MODEL_PROPERTY_KEY_STATUS_MODEL = 153;


	public static final int print_MODEL_PROPERTY_TYPE_BOOL = 1;
	public static final int print_MODEL_PROPERTY_TYPE_STRING = 2;
	public static final int print_MODEL_PROPERTY_TYPE_INT = 3;
	public static final int print_MODEL_PROPERTY_TYPE_BYTE = 4;


	public static final int print_MODEL_TP801 = 0x01001;
	public static final int print_MODEL_TP805 = 0x01002;
	public static final int print_MODEL_TP806 = 0x01003;
	public static final int print_MODEL_DT210 = 0x01006;

	public static final int print_MODEL_PPT2_A = 0x01011;
	public static final int print_MODEL_PPT2_UR = 0x01012;

	public static final int print_MODEL_PPTD3 = 0x01021;

	public static final int print_MODEL_MPT2 = 0x01101;
	public static final int print_MODEL_MPT3 = 0x01102;
	public static final int print_MODEL_MLP2 = 0x01103;
	public static final int print_MODEL_MPS3 = 0x01104;

	public static final int print_MODEL_MPD2 = 0x01131;

	public static final int print_MODEL_MPT_E2 = 0x01151;

	public static final int print_MODEL_MPT8 = 0x01191;

	public static final int print_MODEL_PT541 = 0x01541;

	public static final int print_MODEL_PT562 = 0x01562;

	public static final int print_MODEL_PT721 = 0x01721;

	public static final int print_MODEL_LP106B = 0x09101;

	public static final int print_MODEL_LPQ58 = 0x09601;
	public static final int print_MODEL_LPQ80 = 0x09602;


	/**
	 * The two FEED values are the ones CutPaper(int, int) puts in its mode byte; the others are
	 * not used in this class.
	 */
	public static final byte print_FULL_CUT = 0x00;
	public static final byte print_FULL_CUT_FEED = 0x41;
	public static final byte print_PARTIAL_CUT = 0x01;
	public static final byte print_PARTIAL_CUT_FEED = 0x42;

	/*图片*/
	public static final int ACTIVITY_IMAGE_FILE = 1;
	/*打印文件*/
	public static final int ACTIVITY_PRNFILE = 2;
	/*蓝牙设备*/
	public static final int ACTIVITY_CONNECT_BT = 3;
	public static final int ACTIVITY_CONNECT_WIFI = 4;

	/*条码类型*/
	public static final int BC_UPCA = 65;
	public static final int BC_UPCE = 66;
	public static final int BC_EAN13 = 67;
	public static final int BC_EAN8 = 68;
	public static final int BC_CODE39 = 69;
	public static final int BC_ITF = 70;
	public static final int BC_CODEBAR = 71;
	public static final int BC_CODE93 = 72;
	public static final int BC_CODE128 = 73;


	/**打印机实时状态项目：打印机状态*/
	public static final int PRINTER_REAL_TIME_STATUS_ITEM_PRINTER = 0x01;
	/**打印机实时状态项目：脱机状态*/
	public static final int PRINTER_REAL_TIME_STATUS_ITEM_ONOFFLINE = 0x02;
	/**打印机实时状态项目：错误状态*/
	public static final int PRINTER_REAL_TIME_STATUS_ITEM_ERROR = 0x03;
	/**打印机实时状态项目：纸传感器状态*/
	public static final int PRINTER_REAL_TIME_STATUS_ITEM_PAPER = 0x04;

	/* 图片宽度 */
	public int BitmapWidth = 0;
	/* 图片高度 */
	public int PrintDataHeight = 0;

}
