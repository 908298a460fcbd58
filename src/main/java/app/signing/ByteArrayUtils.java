/*
 * Makes new byte arrays from a source array: either a full copy or a sub-range whose start and
 * count are clamped into the source bounds. A null or empty source always gives a new zero-length
 * array, so neither method returns null.
 */
package app.signing;

public abstract class ByteArrayUtils {

	public static byte[] copyBytes(byte[] source) {
		byte[] result = null;

		if (source == null || (source).length == 0) {
			result = new byte[0];
		} else {
			result = new byte[source != null ? (source).length : 0];
			System.arraycopy(source, 0, result, 0, source != null ? (source).length : 0);			
		}
		return result;
	}

	public static byte[] copyRange(byte[] source, int index, int count) {
		byte[] result = null;

		if (source == null || (source).length == 0) {
			result = new byte[0];
		} else {
			if (index < 0) {
				index = 0;
			} else {
				if (index > (source != null ? (source).length : 0)) {
					index = source != null ? (source).length : 0;
				}
			}

			if (count < 0) {
				count = 0;
			} else {
				// Clamps the count to the bytes left after index. For example, a source of length
				// 10 with index 8 and count 5 gives count 2, so bytes 8 and 9 are copied.
				if (index + count > (source != null ? (source).length : 0)) {
					count = (source != null ? (source).length : 0) - index;
				}
			}
			result = new byte[count];
			System.arraycopy(source, index, result, 0, count);
		}
		return result;
	}
}
