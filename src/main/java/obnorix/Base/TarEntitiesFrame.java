/*
 * Declares a Copyable subclass whose only state is a public TElTarProcessor reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class TarEntitiesFrame extends Copyable {
	public TElTarProcessor processor;

	public TarEntitiesFrame() {}
}
