/*
 * A read-only date-time attribute named "Initial Date"; the second constructor runs the defaults
 * first, then sets the value.
 */
package obnorix.KMIPCommon;

public class TElKMIPInitialDateAttribute extends TElKMIPDateTimeAttribute
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPInitialDateAttribute()
	{
		super();
		FName = "Initial Date";
		FReadOnly = true;
	}
	
	public TElKMIPInitialDateAttribute(java.util.Date AValue)
	{
		this();
		setValue(AValue);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
