package obnorix;

import java.util.EventObject;

/**
 * Carries an operation id, a string id and an object from the core's intercept callback to the
 * listener.
 */
public class PDFEncryptorSupercoreInterceptEvent extends EventObject {

    public int opId;
    public String id;
    public Object obj;

    public PDFEncryptorSupercoreInterceptEvent(Object source) {
        super(source);
    }
}
