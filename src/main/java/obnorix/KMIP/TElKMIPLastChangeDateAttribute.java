/*
 * Read-only date-time attribute named "Last Change Date"; the Date constructor runs the default
 * one first, then stores the value.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPLastChangeDateAttribute extends TElKMIPDateTimeAttribute
{
    public TElKMIPLastChangeDateAttribute()
    {
        super();

        this.FName = "Last Change Date";
        this.FReadOnly = true;

    }

    public TElKMIPLastChangeDateAttribute(Date AValue)
    {
        this();
        this.setValue(AValue);

    }
}
