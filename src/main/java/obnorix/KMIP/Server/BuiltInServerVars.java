package obnorix.KMIP.Server;

import app.crypto.support.NestedVars;

/**
 * Holds state for nested code; owner is public and is not set by the constructor.
 */
final class BuiltInServerVars extends NestedVars
{
	public TElKMIPBuiltInServer owner;
	
	public BuiltInServerVars() {}
}
