/*
 * Date-time attribute with the fixed name "Compromise Date", marked read-only; the Date
 * constructor runs the no-argument one first, so the name and flag are set before setValue stores
 * the date.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPCompromiseDateAttribute extends TElKMIPDateTimeAttribute {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * @param AValue date and time for the attribute value
     */
    public TElKMIPCompromiseDateAttribute(Date AValue) {
        this();
        this.setValue(AValue);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElKMIPCompromiseDateAttribute() {
        super();
        FName = "Compromise Date";
        FReadOnly = true;
    }

}
