/*
 * Bundles three int pairs (BN, BlockSize and I, each with an outer-prefixed twin), an owner
 * record, a two-level byte buffer and an index array as public fields that start at zero or null.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class DNSSECTypesNextSecure3SaveRDataNestedVars extends Copyable {

	public int outerBN;
	public int outerBlockSize;
	public int outerI;
	public TElDNSNextSecure3Record owner;
	public int BN;
	public int BlockSize;
	public byte[][] Buffer;
	public int I;
	public int[] Index;

	public DNSSECTypesNextSecure3SaveRDataNestedVars() { }
}
