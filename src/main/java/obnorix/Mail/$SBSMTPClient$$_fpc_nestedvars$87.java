package obnorix.Mail;

import app.crypto.support.NestedVariables;

/**
 * Holds a single TElSMTPClient reference and has no logic.
 */
final class $SBSMTPClient$$_fpc_nestedvars$87 extends NestedVariables
{
	public TElSMTPClient $self;

	public $SBSMTPClient$$_fpc_nestedvars$87()
	{
	}
}
