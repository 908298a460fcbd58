/*
 * Holds a StringBuilder SB and a ServerParams string list, plus separate savedSB and
 * savedServerParams fields.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class SASLFrame extends Copyable {
	public StringBuilder SB;
	public TElStringList ServerParams;
	public StringBuilder savedSB;
	public TElStringList savedServerParams;

	public SASLFrame() {}
}
