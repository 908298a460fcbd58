package obnorix.LDAP;

/**
 * An LDAP search filter string that cannot be parsed.
 */
public class EElLDAPSFilterError extends EElLDAPSClientError
{
	public EElLDAPSFilterError(String message)
	{
		super(message);
	}
}
