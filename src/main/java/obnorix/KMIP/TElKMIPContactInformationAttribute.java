package obnorix.KMIP;

public class TElKMIPContactInformationAttribute extends TElKMIPStringAttribute {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates an instance of TElKMIPContactInformationAttribute.
     *
     * @param value string value for the attribute.
     */
    public TElKMIPContactInformationAttribute(String value) {
        // The value is assigned directly to FValue, not through a setter, and the name is set
        // here.
        super();
        FValue = value;
        FName = "Contact Information";
    }

    public TElKMIPContactInformationAttribute() {
        FName = "Contact Information";
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Checks if the current attribute is set (contains a valid value) or not.
     *
     * @return True if the value is set, False otherwise
     */
    @Override
    public boolean isSet() {
        // Adds no check of its own; the result is the base class's.
        return super.isSet();
    }

}
