package obnorix.LDAP;

import obnorix.Base.EObnoRixError;

/**
 * Error of the LDAP client. Server errors (SB_LDAP_ERROR_SERVER_ERROR) carry the server's LDAP
 * result code as the supplementary code, and getErrorCode reports that result code, which
 * callers test (32 is noSuchObject). Every other error reports its own code.
 */
public class EElLDAPSClientError extends EObnoRixError
{
	public EElLDAPSClientError(String message)
	{
		super(message);
	}

	public EElLDAPSClientError(int code, String message)
	{
		super(code, message);
	}

	public EElLDAPSClientError(int code, String message, String tag1)
	{
		super(code, message, tag1);
	}

	public EElLDAPSClientError(int code, int subcode, String message)
	{
		super(code, subcode, message);
	}

	public EElLDAPSClientError(int code, int subcode, String message, int tag1)
	{
		super(code, subcode, message, tag1);
	}

	@Override
	public int getErrorCode()
	{
		return FErrorCode == SBLDAPSCore.SB_LDAP_ERROR_SERVER_ERROR ? FSupplErrorCode : FErrorCode;
	}
}
