/*
 * Defines a read-only date-time attribute named Process Start Date, with an optional initial value
 * passed to setValue, that accepts only object types 2 and 5 through isSupportedObject.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPProcessStartDateAttribute extends TElKMIPDateTimeAttribute
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElKMIPProcessStartDateAttribute()
    {
      super();

		FName                = "Process Start Date";
		FReadOnly            = true;
    }

	public TElKMIPProcessStartDateAttribute(Date AValue)
	{
		super();
		FName                = "Process Start Date";
		FReadOnly            = true;
		setValue(AValue);
	}

	@Override
	public boolean isSupportedObject(int AObjectType)
    {
      return ((AObjectType == 2) || (AObjectType == 5));
    }

}
