package obnorix.LDAP;

import app.crypto.support.DestructibleObject;

/**
 * One value of an LDAP attribute, kept as its raw bytes.
 */
public class TElLDAPAttributeValue extends DestructibleObject
{
	byte[] FValue;

	public TElLDAPAttributeValue(byte[] AValue)
	{
		super();
		FValue = AValue;
	}

	public final byte[] getValue()
	{
		return FValue;
	}

	/**
	 * The value's bytes as text; callers read single-valued attributes this way.
	 */
	@Override
	public String toString()
	{
		return obnorix.Base.SBUtils.stringOfBytes(FValue);
	}
}
