/*
 * Carries a signing request with operation ID, hash algorithm name, pars and data, plus signedData
 * starting null; unlike the FTP variant it has no connection ID.
 */
package obnorix;

public class HTTPClientExternalSignEvent extends java.util.EventObject {
    public HTTPClientExternalSignEvent(Object source) { super(source); }
    public String operationId = null;
    public String hashAlgorithm = null;
    public String pars = null;
    public String data = null;
    public String signedData = null;
}
