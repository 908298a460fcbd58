/*
 * Exception type for the LDAP certificate storage, built from a message alone.
 */
package obnorix.LDAP;

import obnorix.Base.EObnoRixError;

public class EElLDAPCertStorageError extends EObnoRixError
{
	public EElLDAPCertStorageError(String message)
	{
		super(message);
	}
}
