package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElExtendedKeyUsageExtension.getTotalUsageCount, handed to countUsage; it reads
 * nothing from it.
 */
final class UsageVars extends Copyable {

	public UsageVars() { }
}
