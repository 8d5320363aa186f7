/*
 * Encodes bytes as lowercase hex, two characters per byte.
 */
package cn.com.prinofen.connect.util;

public final class HexUtil {

	/**
	 * 每个字节转为两位小写十六进制字符。
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xF after the shift drops sign extension, so byte -1 becomes "ff".
			builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return builder.toString();
	}
}
