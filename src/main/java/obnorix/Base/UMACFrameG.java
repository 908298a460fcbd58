/*
 * Holds public byte arrays Buf and NH_Key and the ints D, Dx, K and Kx, each int paired with a
 * saved field.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class UMACFrameG extends Copyable {
	public byte[] Buf;
	public int D;
	public int Dx;
	public int K;
	public int Kx;
	public int savedD;
	public int savedDx;
	public int savedK;
	public int savedKx;
	public byte[] NH_Key;

	public UMACFrameG() {}
}
