/*
 * Groups the extension objects of a TLS server handshake into one container: certificate type
 * responses for both sides, key share, pre-shared key, client-auth status request and certificate
 * authorities, plus an owned list of acceptable CA names, a PSK identity hint, a
 * strict-certificate-request flag and a chosen PSK identity index. Each extension object is
 * created with the container and kept for its lifetime. assign, clear and disableAll call the base
 * class and then act on each of them in turn, and Destroy frees each one. The acceptable-CA list
 * is handled apart: assign, clear and disableAll leave it alone, and only clearAcceptableCAs and
 * Destroy empty it.
 */
package obnorix.SSL;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;

/**
 * The class used to contain extensions in a TLS server handshake.
 */
public class TElServerSSLExtensions extends TElCustomSSLExtensions
{
    /**
     * Each extension field is created with the container and replaced only by Destroy, so the
     * getters hand out the same object throughout and changes made to it are changes to this
     * container.
     */
    TElCertificateTypeResponse FCertTypeServer = new TElCertificateTypeResponse();
    TElCertificateTypeResponse FCertTypeClient = new TElCertificateTypeResponse();
    TElServerKeyShareSSLExtension FKeyShare = new TElServerKeyShareSSLExtension();
    TElPreSharedKeySSLExtension FPreSharedKey = new TElPreSharedKeySSLExtension();
    TElCertificateStatusSSLExtension FClientAuthStatusRequest = new TElCertificateStatusSSLExtension();
    /**
     * Owns the TElRelativeDistinguishedName items added through addAcceptableCAs;
     * clearAcceptableCAs frees them.
     */
    ArrayList FAcceptableCAs = new ArrayList();
    TElCertificateAuthoritiesSSLExtension FCertificateAuthorities = new TElCertificateAuthoritiesSSLExtension();
    String FPSKIdentityHint;
    boolean FStrictCertRequest;
    /**
     * Set to -1 by the constructor, clear and disableAll; assign copies it from the source.
     */
    int FPSKIdentityIndex;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElServerSSLExtensions()
	{
		super();
		FPSKIdentityIndex = -1;
	}
	
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	@Override
	public void Destroy() 
	{
		// The hint is reset before the owned objects are freed. freeAndNil receives each field in
		// a one-slot holder, and the field takes back what the holder holds afterwards.
		FPSKIdentityHint = "";
		
		Object[] tempVarFCertTypeServer = new Object[] {
			FCertTypeServer};
		SBUtils.freeAndNil(tempVarFCertTypeServer);
		FCertTypeServer = (TElCertificateTypeResponse)tempVarFCertTypeServer[0];
		
		Object[] tempVarFCertTypeClient = new Object[] {
			FCertTypeClient};
		SBUtils.freeAndNil(tempVarFCertTypeClient);
		FCertTypeClient = (TElCertificateTypeResponse)tempVarFCertTypeClient[0];
		
		Object[] tempVarFKeyShare = new Object[] {
			FKeyShare};
		SBUtils.freeAndNil(tempVarFKeyShare);
		FKeyShare = (TElServerKeyShareSSLExtension)tempVarFKeyShare[0];
		
		Object[] tempVarFPreSharedKey = new Object[] {
			FPreSharedKey};
		SBUtils.freeAndNil(tempVarFPreSharedKey);
		FPreSharedKey = (TElPreSharedKeySSLExtension)tempVarFPreSharedKey[0];
		
		Object[] tempVarFClientAuthStatusRequest = new Object[] {
			FClientAuthStatusRequest};
		SBUtils.freeAndNil(tempVarFClientAuthStatusRequest);
		FClientAuthStatusRequest = (TElCertificateStatusSSLExtension)tempVarFClientAuthStatusRequest[0];
		
		Object[] tempVarFCertificateAuthorities = new Object[] {
			FCertificateAuthorities};
		SBUtils.freeAndNil(tempVarFCertificateAuthorities);
		FCertificateAuthorities = (TElCertificateAuthoritiesSSLExtension)tempVarFCertificateAuthorities[0];
		
		// Items are freed through clearAcceptableCAs while the list still exists, and only then is
		// the list itself passed to freeAndNil.
		clearAcceptableCAs();
		Object[] tempVarFAcceptableCAs = new Object[] {
			FAcceptableCAs};
		SBUtils.freeAndNil(tempVarFAcceptableCAs);
		FAcceptableCAs = (ArrayList)tempVarFAcceptableCAs[0];
		super.Destroy();
	}
	
	/**
	 * The list takes ownership: clearAcceptableCAs and Destroy free the added object, so the
	 * caller must not free it as well.
	 */
	public final void addAcceptableCAs(TElRelativeDistinguishedName ACAs) 
	{
		FAcceptableCAs.add_2(ACAs);
	}
	
	
	@Override
	public void assign(TElCustomSSLExtensions extensions) throws EConvertError
	{
		// Only another TElServerSSLExtensions is accepted, and the check runs before the base
		// copy, so a wrong type changes nothing.
		if (!(extensions instanceof TElServerSSLExtensions))
		{
			throw new EConvertError("Invalid object type");
		}
		
		super.assign(extensions);
		TElServerSSLExtensions exts = (TElServerSSLExtensions)extensions;
		
		// Plain values are copied directly, and each extension object copies its content into this
		// container's own instance through its assign; the acceptable-CA list is left as it is.
		FStrictCertRequest = exts.FStrictCertRequest;
		FPSKIdentityHint = exts.FPSKIdentityHint;
		FCertTypeClient.assign(exts.FCertTypeClient);
		FCertTypeServer.assign(exts.FCertTypeServer);
		FKeyShare.assign(exts.FKeyShare);
		FPreSharedKey.assign(exts.FPreSharedKey);
		FPSKIdentityIndex = exts.FPSKIdentityIndex;
		FClientAuthStatusRequest.assign(exts.FClientAuthStatusRequest);
		FCertificateAuthorities.assign(exts.FCertificateAuthorities);
	}
	
	
	@Override
	public void clear() 
	{
		super.clear();
		FCertTypeClient.clear();
		FCertTypeServer.clear();
		FKeyShare.clear();
		FPreSharedKey.clear();
		FClientAuthStatusRequest.clear();
		FCertificateAuthorities.clear();
		// Back to the same -1 the constructor sets.
		FPSKIdentityIndex = -1;
	}
	
	public final void clearAcceptableCAs() 
	{
		int tempVar = 0;
		int i = -1;
		// Frees each item by index from 0 up to count - 1, then empties the list so no freed item
		// stays reachable.
		tempVar = FAcceptableCAs.getCount() - 1;
		while (tempVar > i)
		{
			i++;
			((TElRelativeDistinguishedName)FAcceptableCAs.getItem(i)).Free();
		}
		
		FAcceptableCAs.clear();
	}
	
	
	@Override
	public void disableAll() 
	{
		super.disableAll();
		// Each owned extension is switched off through setEnabled(false), and the PSK identity
		// index is reset as in clear.
		FCertTypeClient.setEnabled(false);
		FCertTypeServer.setEnabled(false);
		FKeyShare.setEnabled(false);
		FPreSharedKey.setEnabled(false);
		FClientAuthStatusRequest.setEnabled(false);
		FCertificateAuthorities.setEnabled(false);
		FPSKIdentityIndex = -1;
	}
	
	public final TElRelativeDistinguishedName getAcceptableCA(int Index) 
	{
		// Valid indexes run from 0 to getAcceptableCACount() - 1; with two items, Index 2 or -1
		// raises EObnoRixError.
		if ((Index < 0) || (FAcceptableCAs.getCount() <= Index))
		{
			throw new EObnoRixError("Index out of bounds");
		}
		
		return (TElRelativeDistinguishedName)FAcceptableCAs.getItem(Index);
	}
	
	public final int getAcceptableCACount()  {
		return FAcceptableCAs.getCount();
	}
	
	/**
	 * Contains the certificate authorities extension.
	 */
	public TElCertificateAuthoritiesSSLExtension getCertificateAuthorities()  {
		return FCertificateAuthorities;
	}
	
	
	/**
	 * Contains a certificate status extension sent by the
	 * client to signal that it can serve a status request.
	 */
	public TElCertificateStatusSSLExtension getClientAuthStatusRequest()  {
		return FClientAuthStatusRequest;
	}
	
	
	/**
	 * Contains the certificate type(s) acceptable to the client during client authentication.
	 */
	public TElCertificateTypeResponse getClientCertificateType()  {
		return FCertTypeClient;
	}
	
	/**
	 * Contains the server's key share extension, negotiated during the TLS handshake.
	 */
	public TElServerKeyShareSSLExtension getKeyShare()  {
		return FKeyShare;
	}
	
	
	/**
	 * Contains PSK identity hint.
	 */
	public String getPSKIdentityHint()  {
		return FPSKIdentityHint;
	}
	
	/**
	 * Stored as given; assign copies it to another container, and Destroy sets it to the empty
	 * string.
	 */
	public void setPSKIdentityHint(String value) 
	{
		FPSKIdentityHint = value;
	}
	
	
	/**
	 * Contains PSK identity chosen by the server and sent back to the client.
	 */
	public int getPSKIdentityIndex()  {
		return FPSKIdentityIndex;
	}
	
	/**
	 * Contains the PSK extension as sent by the server.
	 */
	public TElPreSharedKeySSLExtension getPreSharedKey()  {
		return FPreSharedKey;
	}
	
	
	/**
	 * Contains the server certificate type response.
	 */
	public TElCertificateTypeResponse getServerCertificateType()  {
		return FCertTypeServer;
	}
	
	public boolean getStrictCertRequest()  {
		return FStrictCertRequest;
	}
	
	/**
	 * Only stored here and copied by assign; clear and disableAll leave it unchanged.
	 */
	public void setStrictCertRequest(boolean value) 
	{
		FStrictCertRequest = value;
	}
	
}
