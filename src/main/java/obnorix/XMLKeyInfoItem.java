/*
 * Exposes issuer and subject RDNs, serial number and subject key ID, stored in the title, comment,
 * payload and extra fields of the wrapped data. Getters return stored arrays without copying,
 * while the byte setters clone their argument first. Unlike the one-argument constructor, clone
 * gives the copy its own data object, so changes to the copy don't reach the original.
 */
package obnorix;

import app.signing.ByteArrayUtils;
import app.signing.OperationException;
import app.signing.XMLKeyInfoItemData;

/**
 * Wraps a XMLKeyInfoItemData. The one-argument constructor shares the given snapshot rather than
 * copying it, so setters change that shared object.
 */
public class XMLKeyInfoItem implements Cloneable {
private XMLKeyInfoItemData keyInfo = null;

public XMLKeyInfoItem(XMLKeyInfoItemData keyInfo) {
super();
this.keyInfo = keyInfo;
}

public XMLKeyInfoItem() {
super();
keyInfo = new XMLKeyInfoItemData();
}

public XMLKeyInfoItemData getKeyInfo() {
return keyInfo;
}

@Override
public Object clone() {
// newInstance followed by copyFrom gives a separate data object of the same kind, which the new
// item then wraps.
XMLKeyInfoItemData copy = (XMLKeyInfoItemData) keyInfo.newInstance();
copy.copyFrom(keyInfo);
return new XMLKeyInfoItem(copy);
}

public String getIssuerRDN() {
return keyInfo.title;
}

public byte [] getSerialNumber() {
return keyInfo.payload;
}

public byte [] getSubjectKeyID() {
return keyInfo.extra;
}

public String getSubjectRDN() {
return keyInfo.comment;
}

public void setIssuerRDN(String value) throws ObnoRixException {
 try {
keyInfo.title = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void setSerialNumber(byte [] value) throws ObnoRixException {
 try {
keyInfo.payload = ByteArrayUtils.copyBytes((value != null) ? value.clone() : null);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void setSubjectKeyID(byte [] value) throws ObnoRixException {
 try {
keyInfo.extra = ByteArrayUtils.copyBytes((value != null) ? value.clone() : null);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void setSubjectRDN(String value) throws ObnoRixException {
 try {
keyInfo.comment = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

}
