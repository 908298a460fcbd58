/*
 * Read-only Unique Identifier string attribute that counts as set only when the inherited check
 * passes and the value is non-empty.
 */
package obnorix.KMIPCommon;

public class TElKMIPUniqueIdentifierAttribute extends TElKMIPStringAttribute
{
	public TElKMIPUniqueIdentifierAttribute()
	{
		super();
	}

	public TElKMIPUniqueIdentifierAttribute(String value)
	{
		super();
		FValue = value;
		FName = "Unique Identifier";
		FReadOnly = true;
	}

	@Override
	public boolean isSet()
	{
		return super.isSet() && ((FValue == null ? 0 : FValue.length()) != 0);
	}

}
