package print;

import java.util.Arrays;

/**
 * 公用函数
 */
public class PublicFunction {

	/**
	 * 把 src 从 srcPos 起的 length 个字节复制到 dest 的 destPos 处，
	 * 返回 dest 的副本（null 视为空），长度不足时加长
	 */
	public byte[] ArrayCopy(byte[] dest, int destPos, byte[] src, int srcPos, int length) {
		byte[] base = dest == null ? new byte[0] : dest;
		// Example: dest of length 4, destPos 2 and length 5 give a result of length 7. Ranges
		// outside src throw.
		byte[] result = Arrays.copyOf(base, Math.max(base.length, destPos + length));
		System.arraycopy(src, srcPos, result, destPos, length);
		return result;
	}
}
