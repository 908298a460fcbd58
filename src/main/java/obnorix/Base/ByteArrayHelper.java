/*
 * Deep-copies src into dest, then returns what TByteArrayConst.assign builds from strArray's
 * bytes, not dest.
 */
package obnorix.Base;

public abstract class ByteArrayHelper {

	public static TByteArrayConst deepCopyAndAssign(TByteArrayConst dest, TByteArrayConst src, String strArray) {
		dest.fpcDeepCopy(src);
		return TByteArrayConst.assign(SBUtils.bytesOfString(strArray));
	}
}
