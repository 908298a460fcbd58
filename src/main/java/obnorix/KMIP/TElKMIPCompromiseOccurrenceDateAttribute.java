/*
 * Date-time attribute with the fixed name "Compromise Occurrence Date", marked read-only; the Date
 * constructor runs the no-argument one first, so the name and flag are set before setValue stores
 * the date.
 */
package obnorix.KMIP;

import java.util.Date;

public class TElKMIPCompromiseOccurrenceDateAttribute extends TElKMIPDateTimeAttribute {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * @param value date and time for the attribute value
     */
    public TElKMIPCompromiseOccurrenceDateAttribute(Date value) {
        this();
        this.setValue(value);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElKMIPCompromiseOccurrenceDateAttribute() {
        super();
        FName = "Compromise Occurrence Date";
        FReadOnly = true;
    }

}
