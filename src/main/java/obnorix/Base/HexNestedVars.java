package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of SBPEM.hexBufferToBuffer, handed to hexBytesToSym; it reads nothing from it.
 */
final class HexNestedVars extends Copyable {

	public HexNestedVars() { }
}
