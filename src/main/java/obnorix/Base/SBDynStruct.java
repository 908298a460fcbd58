/*
 * Small helpers around JNI.Pointer: wrap a byte array as a pointer, get a null pointer, or free
 * one held in a one-element slot.
 */
package obnorix.Base;

public final class SBDynStruct {
	public static final void freePointer(JNI.Pointer[] p) {
		if (p[0] != null) {
			p[0].free();
			// Clearing the slot means a repeat call sees null and skips freeing the same pointer
			// twice.
			p[0] = null;
		}
	}

	public static final JNI.Pointer getArrayPtr(byte[] t) {
		JNI.Pointer result;
		result = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(t));
		return result;
	}

	public static final JNI.Pointer nullPtr() {
		JNI.Pointer result;
		result = JNI.Pointer.getNull();
		return result;
	}

}
