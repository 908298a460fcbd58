/*
 * Carries a signing request for a connection: an operation ID, hash algorithm name, pars and data,
 * plus a signedData field that starts null.
 */
package obnorix;

public class FTPServerExternalSignEvent extends java.util.EventObject {
    public FTPServerExternalSignEvent(Object source) { super(source); }
    public long connectionID = 0;
    public String operationId = null;
    public String hashAlgorithm = null;
    public String pars = null;
    public String data = null;
    public String signedData = null;
}
