/*
 * Every field is public and starts at zero or null, since the empty constructor assigns nothing.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElDNSNextSecure3Record.saveRData shared with its nested storeBlockInfo.
 */
final class NextSecureSaveState extends Copyable {
	public int hiddenPosition;
	public int hiddenBlockNumber;
	public int hiddenBlockSize;
	public TElDNSNextSecure3Record owner;
	/**
	 * Index and Buffer are separate array references, and nothing here ties their lengths
	 * together.
	 */
	public int[] Index;
	public byte[][] Buffer;
	public int BN;
	public int BlockSize;
	public int I;

	public NextSecureSaveState() { }
}
