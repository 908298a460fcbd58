/*
 * Defines a read-only date-time attribute named Protect Stop Date, optionally given a value
 * through setValue, that isSupportedObject accepts only for object types 2 and 5.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPProtectStopDateAttribute extends TElKMIPDateTimeAttribute
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElKMIPProtectStopDateAttribute()
    {
        super();

        FName = "Protect Stop Date";
        FReadOnly = true;
    }

    public TElKMIPProtectStopDateAttribute(Date AValue)
    {
		super();
        FName = "Protect Stop Date";
        FReadOnly = true;
        setValue(AValue);
    }

	@Override
	public boolean isSupportedObject(int AObjectType)
    {
      return ((AObjectType == 2) || (AObjectType == 5));
    }

}
