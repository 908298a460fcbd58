package obnorix.Base;
import app.crypto.support.Copyable;

/**
 * Frame of TElDNSNextSecureRecord.saveRData shared with its nested saveBlockData.
 */
final class $SBDNSSECTypes$$_fpc_nestedvars$578 extends Copyable {
	public int $hiddenI;
	public int $hiddenFirst;
	public int $hiddenLast;
	public TElDNSNextSecureRecord $self;
	public int[] Index;
	public byte[][] Buffer;
	public int First;
	public int Last;
	public int I;

	public $SBDNSSECTypes$$_fpc_nestedvars$578() { }
}
