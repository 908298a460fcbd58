/*
 * Manages a list of TElSSLCertURL entries plus a certificate chain type, and owns every entry. add
 * creates an entry, and remove, clear and Destroy free entries before dropping them from the list.
 * The extension type is fixed at 0x02 because setExtensionType ignores its argument.
 * getExtensionData always returns an empty array, so neither the entries nor the chain type reach
 * the payload here. For TLS 1.3 the extension reports no allowed dispositions and tedUnknown.
 */
package obnorix.SSL;

import app.crypto.support.ArrayHelper;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElClientCertURLsSSLExtension extends TElCustomSSLExtension
{     

ArrayList FURLs = new ArrayList();
TSBCertChainType FChainType = TSBCertChainType.cctIndividualCerts;
static {
	fpc_init_typed_consts_helper();
}
 @Override
public EnumSet getTLS13SupportedDispositions() { EnumSet result = EnumSet.noneOf(obnorix.SSL.TSBSSLExtensionDisposition.class);{
EnumSet allowed = EnumSet.noneOf(obnorix.SSL.TSBSSLExtensionDisposition.class); int marker = ArrayHelper.marker; EnumSet replacement = allowed; result.clear(); result.addAll(replacement);}return result; }
public final int  add()
{
	int result = 0; 
	// Appends a fresh, empty entry and returns its index; callers fill it in through getURL.
	result = FURLs .add_2(new TElSSLCertURL()); 
return result; }

@Override
public void  assign(obnorix.SSL.TElCustomSSLExtension source) throws EConvertError
{
	if (! (source instanceof TElClientCertURLsSSLExtension))
		throw new EConvertError ("Invalid object type");

	super.assign (source);
	TElClientCertURLsSSLExtension src = (obnorix.SSL.TElClientCertURLsSSLExtension) source;
	FChainType = src .FChainType;
	int i = 0;
	int stop = src .getCount() - 1;
	// super.assign calls clear, which frees the entries already present, so the list holds only
	// the copied entries.
	for (i = 0; i <= stop; i++)
	{
		int index = add();
		// FURL and FPrivateKey are plain field assignments, so both extensions then refer to the
		// same objects; the hash goes through setHash.
		getURL(index).FURL = src .getURL(i) .FURL;
		getURL(index).setHash(src .getURL(i) .getHash());
		getURL(index).FPrivateKey = src .getURL(i) .FPrivateKey;
	}
}

@Override
public void  clear()
{
	super.clear ();
	  int i = 0;
	// Every entry is freed in this loop, and the list is emptied only after it.
	for (i = 0; i <= FURLs .getCount() - 1; i++)
	{
		((TElSSLCertURL)(FURLs .getItem(i))).Free ();
	}

	FURLs .clear ();
}
@Override
public void  Destroy()
{
	clear ();
	// freeAndNil works on a one-element holder, and the field takes back whatever the holder holds
	// afterwards.
	Object[] ref = {FURLs};
	SBUtils.freeAndNil(ref);
	FURLs = (ArrayList) ref[0];
	super.Destroy();
}

public obnorix.SSL.TSBCertChainType  getChainType()
{
	TSBCertChainType result = TSBCertChainType.cctIndividualCerts;
	result = FChainType;
	return result;
}

public final int  getCount()
{
	int result = 0; 
	result = FURLs .getCount(); 
return result; }
@Override
public byte[] getExtensionData() { byte[] result = null; 
	// The payload is always empty, whatever entries the list holds.
	result = SBUtils.emptyArray();
return result; }
@Override
public int getExtensionType() { int result = 0;
	// Fixed regardless of the base class or any setExtensionType call.
	result = 0x02;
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
	result = TSBSSLExtensionDisposition.tedUnknown;
	return result; }

public final obnorix.SSL.TElSSLCertURL  getURL(int Index)
{
	TElSSLCertURL result = null; 
	result = (TElSSLCertURL)(FURLs .getItem(Index)); 
return result; }

public final void  remove(int Index)
{
	((TElSSLCertURL)(FURLs .getItem(Index))).Free ();
	// The entry is freed first and its slot removed after, so later indices shift down by one.
	FURLs .removeAt(Index);
}

public void  setChainType(TSBCertChainType value)
{
	FChainType = value;
}
@Override
public void  setExtensionData(byte[] value)
{
	super.setExtensionData (value);
}
@Override
public void  setExtensionType(int value)
{
	// Ignores the value, which keeps getExtensionType at 0x02.
	;
}

public static void  fpc_init_typed_consts_helper()
{
    // Do nothing
}    

}
