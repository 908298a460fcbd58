package obnorix.PDF;

// A PDF Null object
public class TElPDFNull extends TElPDFObject {

    static {
        fpc_init_typed_consts_helper();
    }

    // Initialize an object, assigning its file
    public TElPDFNull(TElPDFFile file) {
        super(file);
    }

    public TElPDFNull() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Creates a copy of the PDF object
    @Override
    public TElPDFObject createCopy() {
        TElPDFNull result;

        // A null object has no value of its own, so only the base properties are carried over.
        result = new TElPDFNull(FFile);
        copyBaseProps(result);

        return result;
    }
}
