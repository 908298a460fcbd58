/*
 * Date-time attribute named "Activation Date" and marked read-only; the second constructor also
 * stores an initial Date through setValue.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPActivationDateAttribute extends TElKMIPDateTimeAttribute{
        public TElKMIPActivationDateAttribute()
    {
    	super();
        FName="Activation Date";
        FReadOnly = true;
    }

    public TElKMIPActivationDateAttribute(Date value)
    {
    	this();
        setValue(value);
    }

     static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
