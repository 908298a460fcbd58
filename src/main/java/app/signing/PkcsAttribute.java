/*
 * One attribute entry: an OID string and value bytes, defaulting to an empty string and an empty
 * array. copyFrom accepts only another PkcsAttribute and copies its value through
 * ByteArrayUtils.copyBytes.
 */
package app.signing;

public final class PkcsAttribute extends CloneableState
{
	public String oid;
	public byte[] value;

	@Override
	public final CloneableState newInstance()
	{
		return new PkcsAttribute();
	}

	@Override
	public final void copyFrom(CloneableState x)
	{
		PkcsAttribute a = x instanceof PkcsAttribute? (PkcsAttribute)x : null;
		if (a == null)
		{
			ValueUtils.throwInvalidObjectType();
		}
		oid = (a != null? a : null).oid;
		value = ByteArrayUtils.copyBytes((a != null? a : null).value);
	}

	public PkcsAttribute()
	{
		oid = "";
		value = ValueUtils.emptyBytes();
	}
}
