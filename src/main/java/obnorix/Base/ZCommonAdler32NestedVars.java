/*
 * Copyable record of public fields: a byte buffer, an index, s1 and s2, plus hidden counterparts
 * of the last three.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class ZCommonAdler32NestedVars extends Copyable
{
	public byte [] buf;
	public int bufIndex;
	public int s1;
	public int s2;
	public int hiddenBufIndex;
	public int hiddenS1;
	public int hiddenS2;
	
	public ZCommonAdler32NestedVars(){}
}
