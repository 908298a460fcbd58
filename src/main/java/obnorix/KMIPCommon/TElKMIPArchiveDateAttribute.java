/*
 * Archive-date attribute: a date-time attribute with a fixed name, marked read-only at
 * construction and optionally given a date through the inherited setter.
 */
package obnorix.KMIPCommon;

import java.util.Date;

/**
 * The TElKMIPArchiveDateAttribute class represents the 'Archive Date' cryptographic object attribute.
 */
public class TElKMIPArchiveDateAttribute extends TElKMIPDateTimeAttribute {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPArchiveDateAttribute() {
        super();

        FName = "Archive Date";
        FReadOnly = true;
    }

    public TElKMIPArchiveDateAttribute(Date value) {
        this();

        setValue(value);
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
