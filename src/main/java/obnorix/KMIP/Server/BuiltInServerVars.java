package obnorix.KMIP.Server;

import app.crypto.support.NestedVars;

/**
 * Holds state for nested code; self is public and is not set by the constructor.
 */
final class BuiltInServerVars extends NestedVars
{
	public TElKMIPBuiltInServer self;
	
	public BuiltInServerVars() {}
}
