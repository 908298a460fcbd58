/*
 * Reports a timestamp's time, validation result, and chain validation result and details, with its
 * index, label, issuer RDN, serial number and subject key ID; cancel starts false.
 */
package obnorix;

public class CAdESVerifierTimestampValidatedEvent extends java.util.EventObject {
public int index = 0;
public String entityLabel = null;
public String issuerRDN = null;
public byte[] serialNumber = null;
public byte[] subjectKeyID = null;
public String time = null;
public int validationResult = 0;
public int chainValidationResult = 0;
public int chainValidationDetails = 0;
public boolean cancel = false;
public CAdESVerifierTimestampValidatedEvent(Object src) {super(src);}
}
