/*
 * Names a date-time attribute Deactivation Date and marks it read-only; loading, saving and the
 * set flag all come from the date-time base.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPDeactivationDateAttribute extends TElKMIPDateTimeAttribute {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * <p>Class constructor.</p>
     */
    public TElKMIPDeactivationDateAttribute() {
        FName = "Deactivation Date";
        FReadOnly = true;
    }
    /**
     * <p>Class constructor.</p>
     * @param AValue Value itself.
     */
    public TElKMIPDeactivationDateAttribute(Date AValue) {
        // this() runs first, so the name and read-only flag are set before the value.
        this();
        setValue(AValue);
    }
	public static void fpc_init_typed_consts_helper() {}
}
