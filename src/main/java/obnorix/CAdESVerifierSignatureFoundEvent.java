/*
 * Describes a signature found during verification by index, entity label, issuer RDN, serial
 * number and subject key ID; certFound, validateSignature and validateChain are public flags that
 * start false.
 */
package obnorix;

public class CAdESVerifierSignatureFoundEvent extends java.util.EventObject {
public int index = 0;
public String entityLabel = null;
public String issuerRDN = null;
public byte[] serialNumber = null;
public byte[] subjectKeyID = null;
public boolean certFound = false;
public boolean validateSignature = false;
public boolean validateChain = false;
public CAdESVerifierSignatureFoundEvent(Object src) {super(src);}
}
