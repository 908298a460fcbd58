/*
 * Holds two raw EnumSet fields, OpenPackages and TrialPackages, with no logic of its own.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class UtilsPackagesFrameB extends Copyable {
	public java.util.EnumSet OpenPackages;
	public java.util.EnumSet TrialPackages;

	public UtilsPackagesFrameB() {}
}
