/*
 * Turns an Android bitmap into ESC/POS raster image data and can compress raster rows with LZO.
 * PrintDataFormat converts pixels to grey, flattening transparency onto white, then either
 * thresholds them or diffuses the error Floyd-Steinberg style. It packs one bit per pixel, high
 * bit first, and returns either the bare rows or the rows wrapped in ESC a and GS v 0.
 * SubcontractingLzo takes such rows and emits compressed bands, each with its own header.
 */
package com.zalvolia;

import android.graphics.Bitmap;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoCompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;

import java.io.ByteArrayOutputStream;

/**
 * 位图转打印数据：二值化（阈值或误差扩散）、光栅行打包、LZO 分段压缩
 */
public class PrinterDataCore {

	/** 二值化阈值，-1 时按图像平均灰度自动计算 */
	public static int binaryThreshold = 128;

	/** 0：按阈值二值化；其他：Floyd-Steinberg 误差扩散 */
	public byte HalftoneMode;
	/** GS v 0 的 m：0 正常，1 倍宽，2 倍高，3 倍宽倍高 */
	public byte ScaleMode;
	/** 2：只返回光栅行数据；其他：返回完整的打印命令 */
	public int CompressMode;

	private static final int LZO_BAND_BYTES = 32 * 1024;

	/**
	 * 位图转光栅数据，每行 (宽 + 7) / 8 字节，高度以白行补足为 8 的倍数
	 */
	public byte[] PrintDataFormat(Bitmap bitmap, int nAlignment) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For example, a 10 x 13 bitmap gives 2 bytes per row and 16 rows; rows 13 to 15 stay zero
		// and print as white.
		int lineBytes = (width + 7) / 8;
		int rows = (height + 7) / 8 * 8;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] grey = new int[pixels.length];
		long sum = 0;
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			int alpha = c >>> 24;
			// Uses integer luma weights of 299, 587 and 114; pure red gives 255*299/1000 = 76.
			int level = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
			// Blends with white by alpha, so a fully transparent pixel becomes 255 and never
			// prints.
			grey[i] = (level * alpha + 255 * (255 - alpha)) / 255;
			sum += grey[i];
		}
		// Any negative threshold switches to the mean grey; Math.max guards against an empty
		// bitmap.
		int threshold = binaryThreshold >= 0 ? binaryThreshold : (int) (sum / Math.max(1, grey.length));
		byte[] raster = new byte[lineBytes * rows];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				int level = grey[i];
				boolean black = level < threshold;
				if (HalftoneMode != 0) {
					// For example, grey 100 under threshold 128 prints black with an error of 100,
					// which pushes 43, 18, 31 and 6 onto the neighbours; integer division drops
					// the other 2.
					int error = level - (black ? 0 : 255);
					spread(grey, width, height, x + 1, y, error * 7 / 16);
					spread(grey, width, height, x - 1, y + 1, error * 3 / 16);
					spread(grey, width, height, x, y + 1, error * 5 / 16);
					spread(grey, width, height, x + 1, y + 1, error / 16);
				}
				if (black) {
					// Pixel x sets bit 7 - x % 8 of byte x / 8, so x = 0 is the high bit.
					raster[y * lineBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		if (CompressMode == 2) {
			return raster;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An alignment outside 0 to 2 sends no ESC a command.
		if (nAlignment >= 0 && nAlignment <= 2) {
			out.write(new byte[] { 0x1B, 0x61, (byte) nAlignment }, 0, 3);
		}
		// The GS v 0 header holds the width in bytes and the height in dots, each little-endian;
		// 384 dots gives 48, 0.
		byte[] header = { 0x1D, 0x76, 0x30, ScaleMode, (byte) lineBytes, (byte) (lineBytes >> 8), (byte) rows, (byte) (rows >> 8) };
		out.write(header, 0, header.length);
		out.write(raster, 0, raster.length);
		return out.toByteArray();
	}

	private static void spread(int[] grey, int width, int height, int x, int y, int error) {
		if (x >= 0 && x < width && y < height) {
			grey[y * width + x] += error;
		}
	}

	/**
	 * 光栅行按整行分段（每段最多 32 KiB），每段单独以 LZO1X 压缩，
	 * 每段前加 1F 7A xL xH yL yH nL nH（每行字节数、段内行数、压缩后长度）
	 */
	public byte[] SubcontractingLzo(byte[] rows, int lineBytes, int lineCount) {
		LzoCompressor compressor = LzoLibrary.getInstance().newCompressor(LzoAlgorithm.LZO1X, null);
		// Each band holds whole rows: 48-byte rows give 682 rows (32736 bytes), and rows over 32
		// KiB still get one row per band, so the loop always advances.
		int bandRows = Math.max(1, LZO_BAND_BYTES / lineBytes);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int row = 0; row < lineCount; row += bandRows) {
			int count = Math.min(bandRows, lineCount - row);
			int length = count * lineBytes;
			// The output buffer is sized to the worst case the compressor reports;
			// compressedLength starts at that capacity and is read back as the compressed size.
			byte[] compressed = new byte[length + compressor.getCompressionOverhead(length)];
			lzo_uintp compressedLength = new lzo_uintp(compressed.length);
			compressor.compress(rows, row * lineBytes, length, compressed, 0, compressedLength);
			int n = compressedLength.value;
			// Header fields are 16-bit little-endian; a 1000-row image with 48-byte rows yields
			// bands of 682 and 318 rows.
			byte[] header = { 0x1F, 0x7A, (byte) lineBytes, (byte) (lineBytes >> 8), (byte) count, (byte) (count >> 8), (byte) n, (byte) (n >> 8) };
			out.write(header, 0, header.length);
			out.write(compressed, 0, n);
		}
		return out.toByteArray();
	}
}
