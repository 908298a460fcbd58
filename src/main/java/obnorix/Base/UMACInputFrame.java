/*
 * Holds a TElUMAC reference together with an input byte array and a start index into it.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class UMACInputFrame extends Copyable {
	public byte[] In_Buf;
	public int StartIndex;
	public TElUMAC umac;

	public UMACInputFrame() {}
}
