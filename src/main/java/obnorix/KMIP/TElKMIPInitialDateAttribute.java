/*
 * Defines a read-only attribute named "Initial Date" on the date-time attribute base; the Date
 * constructor runs the first constructor, then stores the value with setValue.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPInitialDateAttribute extends TElKMIPDateTimeAttribute{
    public TElKMIPInitialDateAttribute(){
        super();

        FName = "Initial Date";
        FReadOnly = true;
    }
    public TElKMIPInitialDateAttribute(Date avalue){
        this();
        setValue(avalue);
    }
    static {
        fpc_init_typed_consts_helper();
    };

    public static void fpc_init_typed_consts_helper(){

    }
}
