/*
 * Brackets double-byte text with FS & before it and FS . after it, sent through PrinterHelper only
 * while the shared static switch is on; otherwise both calls do nothing.
 */
package print;

import com.zalvolia.PrinterHelper;

/**
 * 双字节文本（UnicodeBigUnmarked）的打印模式切换
 */
public class Print {

	private static boolean khmerSwitch = false;

	public static void setKhmerSwitch(boolean enable) {
		khmerSwitch = enable;
	}

	/**
	 * 开关打开时进入双字节字符模式（FS &）
	 */
	public static void setKhemrOrder() throws Exception {
		if (khmerSwitch) {
			PrinterHelper.WriteData(new byte[] { 0x1C, 0x26 });
		}
	}

	/**
	 * 开关打开时退出双字节字符模式（FS .）
	 */
	public static void setKhemrEnd() throws Exception {
		if (khmerSwitch) {
			PrinterHelper.WriteData(new byte[] { 0x1C, 0x2E });
		}
	}
}
