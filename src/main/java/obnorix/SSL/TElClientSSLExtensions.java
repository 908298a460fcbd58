/*
 * Groups the client's extension objects and keeps them alive as long as the container:
 * certificate-type requests for the client and for the server, key share, pre-shared key, PSK
 * exchange modes and certificate authorities. It also holds a list of acceptable CA names and a
 * fallback flag. assign, clear, disableAll and Destroy each run the base class first and then
 * apply the same step to those six objects. The getters return the container's own objects, so
 * callers configure an extension by changing it directly.
 */
package obnorix.SSL;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;

public class TElClientSSLExtensions extends TElCustomSSLExtensions
{     

TElCertificateTypeRequest FCertTypeServer = new TElCertificateTypeRequest();
TElCertificateTypeRequest FCertTypeClient = new TElCertificateTypeRequest();
ArrayList FAcceptableCAs = new ArrayList(); // <TElRelativeDistinguishedName> 
TElClientKeyShareSSLExtension FKeyShare = new TElClientKeyShareSSLExtension();
TElPreSharedKeySSLExtension FPreSharedKey = new TElPreSharedKeySSLExtension();
TElPSKExchangeModesSSLExtension FPSKExchangeModes = new TElPSKExchangeModesSSLExtension();
TElCertificateAuthoritiesSSLExtension FCertificateAuthorities = new TElCertificateAuthoritiesSSLExtension();
boolean FFallbackConnection = false;

static {
	fpc_init_typed_consts_helper();
}
public final void  addAcceptableCAs(obnorix.Base.TElRelativeDistinguishedName entry)
{
	// The entry is stored as given and later freed by clearAcceptableCAs, so the list owns it from
	// here on.
	FAcceptableCAs .add_2(entry);
}

@Override
public void  assign(obnorix.SSL.TElCustomSSLExtensions source) throws EConvertError
{
	if (! (source instanceof TElClientSSLExtensions))
		throw new EConvertError ("Invalid object type");

	super.assign (source);
	// Each sub-extension assigns from the matching field of the source, so this container keeps
	// its own objects rather than sharing the source's.
	FCertTypeClient .assign (((TElClientSSLExtensions)(source)).FCertTypeClient);
	FCertTypeServer .assign (((TElClientSSLExtensions)(source)).FCertTypeServer);
	FKeyShare .assign (((TElClientSSLExtensions)(source)).FKeyShare);
	FPreSharedKey .assign (((TElClientSSLExtensions)(source)).FPreSharedKey);
	FPSKExchangeModes .assign (((TElClientSSLExtensions)(source)).FPSKExchangeModes);
	FCertificateAuthorities .assign (((TElClientSSLExtensions)(source)).FCertificateAuthorities);
}

@Override
public void  clear()
{
	// The base class is cleared first, then each sub-extension, then the CA list, whose entries
	// are freed.
	super.clear ();
	FCertTypeClient .clear ();
	FCertTypeServer .clear ();
	FKeyShare .clear ();
	FPreSharedKey .clear ();
	FPSKExchangeModes .clear ();
	FCertificateAuthorities .clear ();
	clearAcceptableCAs ();
}

public final void  clearAcceptableCAs()
{
	  int i = 0;
	for (i = 0; i <= FAcceptableCAs .getCount() - 1; i++)
	{
		((TElRelativeDistinguishedName)(FAcceptableCAs .getItem(i))).Free ();
	}

	FAcceptableCAs .clear ();
}
@Override
public void  Destroy()
{
	// CA entries are freed before the list object itself, and every sub-extension is released
	// before the base class's Destroy runs.
	clearAcceptableCAs ();
	Object[] ref = {FAcceptableCAs};
	SBUtils.freeAndNil(ref);
	FAcceptableCAs = (ArrayList) ref[0];
	Object[] ref1 = {FCertTypeServer};
	SBUtils.freeAndNil(ref1);
	FCertTypeServer = (obnorix.SSL.TElCertificateTypeRequest) ref1[0];
	Object[] ref2 = {FCertTypeClient};
	SBUtils.freeAndNil(ref2);
	FCertTypeClient = (obnorix.SSL.TElCertificateTypeRequest) ref2[0];
	Object[] ref3 = {FKeyShare};
	SBUtils.freeAndNil(ref3);
	FKeyShare = (obnorix.SSL.TElClientKeyShareSSLExtension) ref3[0];
	Object[] ref4 = {FPreSharedKey};
	SBUtils.freeAndNil(ref4);
	FPreSharedKey = (obnorix.SSL.TElPreSharedKeySSLExtension) ref4[0];
	Object[] ref5 = {FPSKExchangeModes};
	SBUtils.freeAndNil(ref5);
	FPSKExchangeModes = (obnorix.SSL.TElPSKExchangeModesSSLExtension) ref5[0];
	Object[] ref6 = {FCertificateAuthorities};
	SBUtils.freeAndNil(ref6);
	FCertificateAuthorities = (obnorix.SSL.TElCertificateAuthoritiesSSLExtension) ref6[0];
	super.Destroy();
}
@Override
public void  disableAll()
{
	super.disableAll ();
	// Each sub-extension is switched off individually; a disabled type request then makes
	// getBaseCertType fall back to ctX509.
	FCertTypeClient .setEnabled(false);
	FCertTypeServer .setEnabled(false);
	FKeyShare .setEnabled(false);
	FPreSharedKey .setEnabled(false);
	FPSKExchangeModes .setEnabled(false);
	FCertificateAuthorities .setEnabled(false);
}

public final obnorix.Base.TElRelativeDistinguishedName  getAcceptableCA(int Index)
{
	// Both bounds are checked, so a negative index throws EObnoRixError as well.
	if ((Index < 0) || (FAcceptableCAs .getCount() <= Index)) throw new EObnoRixError ("Index out of bounds");    
	return (TElRelativeDistinguishedName)FAcceptableCAs.getItem(Index);
}

public final int  getAcceptableCACount()
{
	return FAcceptableCAs.getCount();
}

public obnorix.SSL.TElCertificateAuthoritiesSSLExtension  getCertificateAuthorities()
{
	return FCertificateAuthorities;
}

public obnorix.SSL.TElCertificateTypeRequest  getClientCertificateType()
{
	return FCertTypeClient;
}

public boolean  getFallbackConnection()
{
	return FFallbackConnection;
}

public obnorix.SSL.TElClientKeyShareSSLExtension  getKeyShare()
{
	return FKeyShare;
}

public obnorix.SSL.TElPSKExchangeModesSSLExtension  getPSKExchangeModes()
{
	return FPSKExchangeModes;
}

public obnorix.SSL.TElPreSharedKeySSLExtension  getPreSharedKey()
{
	return FPreSharedKey;
}

public obnorix.SSL.TElCertificateTypeRequest  getServerCertificateType()
{
	return FCertTypeServer;
}

public void  setFallbackConnection(boolean value)
{
	FFallbackConnection = value;
}

public static void  fpc_init_typed_consts_helper()
{
    // Do nothing
}    

}
