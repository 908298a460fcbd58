/*
 * Holds one certificate type as a single cached byte and keeps it in step with the base
 * extension's payload. setCertType encodes the type's ordinal into a one-byte array and routes it
 * through setExtensionData. That method passes the array to the base class and caches its first
 * byte in FCertType. getCertType goes the other way, rebuilding a one-byte payload from the cached
 * byte and mapping it back through TElSSLCertificateType.fpcValueOf.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElCertificateTypeResponse extends TElCustomSSLExtension
{     

byte FCertType;
static {
	fpc_init_typed_consts_helper();
}
 @Override
public EnumSet getTLS13SupportedDispositions() { EnumSet result = EnumSet.noneOf(obnorix.SSL.TSBSSLExtensionDisposition.class);{
EnumSet allowed = EnumSet.of(TSBSSLExtensionDisposition.tedCertificate); int marker = ArrayHelper.marker; EnumSet replacement = allowed; result.clear(); result.addAll(replacement);}return result; }
@Override
public void  Destroy()
{
	clear ();
	super.Destroy();
}

@Override
public void  assign(obnorix.SSL.TElCustomSSLExtension source) throws EConvertError
{
	if (! (source instanceof TElCertificateTypeResponse))
		throw new EConvertError ("Invalid object type");

	super.assign (source);
	// Copies through the getter and setter, so both the cached byte and the base payload follow
	// the source.
	setCertType(((TElCertificateTypeResponse)source).getCertType());
}

public final obnorix.SSL.TElSSLCertificateType  getCertType()
{
	TElSSLCertificateType result = null;
	byte[] FCertTypes = null;
	// getExtensionData here always returns exactly one byte, so index 0 exists.
	FCertTypes = getExtensionData ();
	result = obnorix.SSL.TElSSLCertificateType.fpcValueOf(( int)(FCertTypes [0] & 0xFF));
	byte[][] ref = new byte[1][];
	ArrayHelper.initElement(ref, 0);
	ref[0] = FCertTypes;
	// The temporary payload array goes back through releaseArray once its byte has been read.
	SBUtils.releaseArray(ref);
	return result;
}

@Override
public byte[] getExtensionData() { byte[] result = null; 
	// Built from the cached byte. It reflects the last setCertType or non-empty setExtensionData,
	// and is zero if neither has run.
	result = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[1], false, true);
	result [0] = (byte)((FCertType & 0xFF));
return result; }
@Override
public int getExtensionType() { int result = 0;
	result = super.getExtensionType();
	if ((result != 0x13) && (result != 0x14) && (result != 0x09)) result = 0x09;
	return result; }
@Override
public boolean getSupportedByTLS10() { boolean result = false;
	result = true;
	return result; }
@Override
public boolean getSupportedByTLS13() { boolean result = false;
	result = true;
	return result; }
@Override
public boolean getTLS13AllowedInHelloRetryRequest() { boolean result = false;
	result = false;
	return result; }
@Override
public obnorix.SSL.TSBSSLExtensionDisposition getTLS13Disposition() { TSBSSLExtensionDisposition result = null;
	// Uses tedCertificate, where the request class uses tedClientHello.
	result = TSBSSLExtensionDisposition.tedCertificate;
	return result; }

public final void  setCertType(obnorix.SSL.TElSSLCertificateType value)
{
	byte[] FCertTypes = null;
	FCertTypes = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[1], false, true);
	FCertTypes [0] = (byte)(value .fpcOrdinal() & 0xFF);
	// Going through setExtensionData updates the base payload and FCertType in one step.
	setExtensionData (FCertTypes);
	byte[][] ref = new byte[1][];
	ArrayHelper.initElement(ref, 0);
	ref[0] = FCertTypes;
	SBUtils.releaseArray(ref);
}
@Override
public void  setExtensionData(byte[] value)
{
	super.setExtensionData (value);
	// A null or empty payload still reaches the base class but leaves the cached type unchanged.
	if ((value == null) || (value .length < 1)) return;    
	FCertType = (byte)(value [0] & 0xFF);
}

public static void  fpc_init_typed_consts_helper()
{
    // Do nothing
}    

}
