/*
 * Public string fields for an external signing request, including signedData, which starts null
 * and can be filled in by the handler.
 */
package obnorix;

import java.util.EventObject;

public class OfficeSignerExternalSignEvent extends EventObject {

    public String operationId = null;
    public String hashAlgorithm = null;
    public String pars = null;
    public String data = null;
    public String signedData = null;

    public OfficeSignerExternalSignEvent(Object source) {
        super(source);
    }
}
