/*
 * Reports a signature's validation result with its index, label, issuer RDN, serial number and
 * subject key ID; cancel starts false.
 */
package obnorix;

public class CAdESVerifierSignatureValidatedEvent extends java.util.EventObject {
public int index = 0;
public String entityLabel = null;
public String issuerRDN = null;
public byte[] serialNumber = null;
public byte[] subjectKeyID = null;
public int validationResult = 0;
public boolean cancel = false;
public CAdESVerifierSignatureValidatedEvent(Object src) {super(src);}
}
