/*
 * Holds byte, byte-array and int state in public fields; B, Data and Start each have an
 * outer-prefixed twin, while Buffer and Index do not.
 */
package obnorix.Base;
import app.crypto.support.Copyable;

final class DNSSECUtilsWriteDomainNameNestedVars extends Copyable {

	public byte outerB;
	public byte[] outerData;
	public int outerStart;
	public byte B;
	public byte[][] Buffer;
	public byte[] Data;
	public int[] Index;
	public int Start;

	public DNSSECUtilsWriteDomainNameNestedVars() { }
}
