package obnorix.PDF;

/**
 * Raised when an object of the wrong PDF type is handed to the file.
 */
public class EElPDFTypeError extends EElPDFError {

    public EElPDFTypeError(int code, String detail) {
        super(code, detail);
    }
}
