/*
 * Describes a found timestamp by index, entity label, issuer RDN, serial number and subject key
 * ID; certFound, validateTimestamp and validateChain are public flags that start false.
 */
package obnorix;

public class CAdESSignerTimestampFoundEvent extends java.util.EventObject {
public int index = 0;
public String entityLabel = null;
public String issuerRDN = null;
public byte[] serialNumber = null;
public byte[] subjectKeyID = null;
public boolean certFound = false;
public boolean validateTimestamp = false;
public boolean validateChain = false;
public CAdESSignerTimestampFoundEvent(Object src) {super(src);}
}
