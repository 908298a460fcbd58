package obnorix;

import java.io.InputStream;

import app.signing.CloneableState;
import app.signing.ValueUtils;
import app.signing.OperationException;

/** 
 * Represents a Certificate Revocation List.
**/
public class CRL implements Cloneable{
/** 
 * CRL origin is unknown.
**/
final static public int pksUnknown = 0;
/** 
 * CRL comes from a signature.
**/
final static public int pksSignature = 1;
/** 
 * CRL comes from the signed document.
**/
final static public int pksDocument = 2;
/** 
 * CRL was set by a user.
**/
final static public int pksUser = 3;
/** 
 * CRL comes from a local cache or storage.
**/
final static public int pksLocal = 4;
/** 
 * CRL was downloaded from an online source.
**/
final static public int pksOnline = 5;
/**
 * State is copied into a fresh holder instance, so the clone and this object never share a holder.
 */
public Object clone(){CloneableState st = holder.newInstance(); st.copyFrom(holder); return new CRL((app.signing.CrlHolder)st);}
private app.signing.CrlHolder holder = null;
/**
 * Returns the live holder itself; changes made through it affect this CRL.
 */
public app.signing.CrlHolder getHolder(){ return holder; }
/** 
 * Returns the data of the CRL.
**/
public byte[] getBytes(){
	byte[] res = holder.crl.saveToBuffer();
	return res;
}
/**
 * Returns the authority key identifier only when the CRL includes that extension.
 */
public byte[] getCAKeyID(){
	// bit 1 of the included extensions marks the authority key identifier
	if ((holder.crl.getExtensions().getIncluded() & 1) == 1){
		return holder.crl.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier();
	}
	return ValueUtils.byteArray(0, (byte[]) null);
}
/** 
 * Returns the number of entries in the CRL.
**/
public int getEntryCount(){
	int res = holder.crl.getCount();
	return res;
}
/** 
 * Returns the name of the CRL issuer.
**/
public String getIssuer(){
	String res = new String();
	res = app.signing.CryptoMappings.rdnDisplayName(holder.crl.getIssuer());
	return res;
}
/** 
 * Returns the distinguished name of the CRL issuer.
**/
public String getIssuerRDN(){
	String res = new String();
	res = holder.crl.getIssuer().saveToDNString();
	return res;
}
/** 
 * The location where the CRL was downloaded from, if known.
**/
public String getLocation(){
	String res = new String();
	res = holder.location;
	return res;
}
/** 
 * Returns the date and time until when the CRL is considered valid.
**/
public String getNextUpdate(){
	String res = new String();
	res = ValueUtils.formatDateTime(holder.crl.getNextUpdate());
	return res;
}
/** 
 * Returns the algorithm that was used to sign the CRL.
**/
public String getSigAlgorithm(){
	String res = new String();
	// A non-empty stored name overrides the one derived from the CRL, and null counts as empty.
	// With "" stored, the name comes from the signature algorithm id.
	res  = (holder.comment == null ? "" : holder.comment).length() > 0 ? holder.comment :app.signing.CryptoMappings.algorithmNameFromId(holder.crl.getSignatureAlgorithm());
	return res;
}
/** 
 * Gets the origin of the CRL.
**/
public int getSource(){
	int res = 0;
	// Yields 0, which is pksUnknown, when no CRL is loaded.
	res = holder.crl != null ? app.signing.CryptoMappings.encodingCode(holder.crl.getSource()) : 0;
	return res;
}
/** 
 * The part of the CRL that is actually signed.
**/
public byte[] getTBS(){
	byte[] res = holder.crl.getTBS();
	return res;
}
/** 
 * Returns the date and time from when the CRL is considered valid.
**/
public String getThisUpdate(){
	String res = new String();
	res = ValueUtils.formatDateTime(holder.crl.getThisUpdate());
	return res;
}
/** 
 * Sets the date and time until when the CRL is considered valid.
**/
public void setNextUpdate(String newNextUpdate) throws ObnoRixException{
	try{
		// Text is parsed by ValueUtils.parseDateTime; an OperationException is rethrown as
		// ObnoRixException.
		holder.crl.setNextUpdate(ValueUtils.parseDateTime(newNextUpdate));
	}
	catch(app.signing.OperationException e){
		throw new ObnoRixException(e);
	}
}
/** 
 * Sets the algorithm used for the CRL signature.
**/
public void setSigAlgorithm(String newSigAlgorithm) throws ObnoRixException{
	// Only stores the name in the holder; getSigAlgorithm then returns it in place of the
	// algorithm read from the CRL.
	try{
		holder.comment = newSigAlgorithm;
	}
	catch(app.signing.OperationException e){
		throw new ObnoRixException(e);
	}
}
/** 
 * Sets the date and time from when the CRL is considered valid.
**/
public void setThisUpdate(String newThisUpdate) throws ObnoRixException{
	try{
		holder.crl.setThisUpdate(ValueUtils.parseDateTime(newThisUpdate));
	}
	catch(app.signing.OperationException e){
		throw new ObnoRixException(e);
	}
}
/** 
 * internal constructor
**/
public CRL(app.signing.CrlHolder h) {holder = h;}
/** 
 * Initializes the CRL by extracting the contents from the specified array of bytes.
**/
public CRL(byte[] bt, int btLength,  int source) throws ObnoRixException{
	try{
		// The input array is cloned, so later edits by the caller do not reach the CRL; null stays
		// null.
		holder = new app.signing.CrlHolder(bt != null ? (byte[]) bt.clone() : null, btLength, source);
	}
	catch(OperationException e){
		throw new ObnoRixException(e);
	}
}
/** 
 * Loads the CRL from a stream.
**/
public CRL(InputStream si) throws ObnoRixException{
	try{
		holder = new app.signing.CrlHolder(si);
	}
	catch(OperationException e){
		throw new ObnoRixException(e);
	}
}
public CRL(String url) throws ObnoRixException{
	try{
		holder = new app.signing.CrlHolder(url);
	}
	catch(OperationException e){
		throw new ObnoRixException(e);
	}
}
public CRL(){
	holder = new app.signing.CrlHolder();
}
public void setCAKeyID(byte[] newCAKeyID) throws ObnoRixException{
	try{
		// The key id is cloned before storing, so the caller's array can change afterwards; null
		// is passed through.
		holder.setAuthorityKeyId(newCAKeyID != null ? (byte[]) newCAKeyID.clone() : null);
	}
	catch(app.signing.OperationException e){
		throw new ObnoRixException(e);
	}
}
}
