/*
 * Carries the operation ID, hash algorithm, pars and data, plus a signedData field that starts
 * null.
 */
package obnorix;

public class CAdESSignerExternalSignEvent extends java.util.EventObject {
public String operationId = null;
public String hashAlgorithm = null;
public String pars = null;
public String data = null;
public String signedData = null;
public CAdESSignerExternalSignEvent(Object src) {super(src);}
}
