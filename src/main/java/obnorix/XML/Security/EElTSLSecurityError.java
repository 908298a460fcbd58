package obnorix.XML.Security;

/**
 * Raised when a trusted list's signature cannot be made or checked.
 */
public class EElTSLSecurityError extends EElTSLError
{
	public EElTSLSecurityError(int errorClass, String errorText)
	{
		super(errorClass, errorText);
	}
}
