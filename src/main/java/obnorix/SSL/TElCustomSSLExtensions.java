package obnorix.SSL;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;
import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

/**
* Holds the set of known and custom SSL extensions.
*/
public class TElCustomSSLExtensions extends DestructibleObject {

	/**
	 * Each known extension is created once in the constructor and owned by this object. Destroy
	 * frees them all, and assign copies into them in place instead of replacing them.
	 */
	TElAppLayerProtocolNegotiationSSLExtension FAppLayerProtocolNegotiation;
	TElCertificateStatusSSLExtension FCertificateStatus;
	TElCertHashTypesSSLExtension FCertHashTypes;
	TElClientCertURLsSSLExtension FClientCertURLs;
	TElCookieSSLExtension FCookie;
	TElECCurvesSSLExtension FECCurves;
	TElECPointsSSLExtension FECPoints;
	boolean FEarlyData;
	TElExtendedMasterSecretSSLExtension FExtendedMasterSecret;
	TElHeartbeatHelloSSLExtension FHeartbeat;
	TElMaxFragmentLengthSSLExtension FMaxFragmentLength;
	TElOIDFiltersSSLExtension FOIDFilters;
	/**
	 * Holds TElCustomSSLExtension items owned by this list. setOtherCount creates and frees them.
	 */
	ArrayList FOtherExtensions;
	TElRenegotiationInfoSSLExtension FRenegotiationInfo;
	TElSignatureAlgorithmsSSLExtension FSignatureAlgorithms;
	TElSRPSSLExtension FSRP;
	TElServerNameSSLExtension FServerName;
	boolean FStatelessTLS;
	TElSupportedVersionsSSLExtension FSupportedVersions;
	TElTruncatedHMACSSLExtension FTruncatedHMAC;
	TElTrustedCAsSSLExtension FTrustedCAs;
	TElUseSRTPSSLExtension FUseSRTP;
	TElUserNameSSLExtension FUserName;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Shrinking removes and frees items from the end. Growing appends new items. Passing 0 frees
	 * all custom extensions.
	 */
	public final void setOtherCount(int AValue)
	{
		TElCustomSSLExtension extension = null;
		if (FOtherExtensions.getCount() > AValue)
		{
			while (FOtherExtensions.getCount() > AValue)
			{
				{
					// Taking items from the end keeps the indices of the remaining items
					// unchanged.
					extension = (TElCustomSSLExtension) ListEndAccessor.getItemFromEnd(FOtherExtensions, 1);
					ListEndRemover.removeFromEnd(FOtherExtensions, 1);
					Object[] holder = { extension };
					// The item is removed from the list before it is freed, so the list never
					// holds a freed object.
					SBUtils.freeAndNil(holder); extension = (TElCustomSSLExtension) holder[0];
				}
			}
		}
		else if (FOtherExtensions.getCount() < AValue)
		{
			while (FOtherExtensions.getCount() < AValue)
			{
				// New custom items start enabled, while the TElCustomSSLExtension constructor
				// leaves FEnabled false.
				extension = new TElCustomSSLExtension();
				extension.setEnabled(true);
				FOtherExtensions.add_2(extension);
			}
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * FEarlyData and FStatelessTLS are not set here and start false.
	 */
	public TElCustomSSLExtensions()
	{
		FServerName = new TElServerNameSSLExtension();
		FMaxFragmentLength = new TElMaxFragmentLengthSSLExtension();
		FTrustedCAs = new TElTrustedCAsSSLExtension();
		FTruncatedHMAC = new TElTruncatedHMACSSLExtension();
		FClientCertURLs = new TElClientCertURLsSSLExtension();
		FCertificateStatus = new TElCertificateStatusSSLExtension();
		FUserName = new TElUserNameSSLExtension();
		FECCurves = new TElECCurvesSSLExtension();
		FECPoints = new TElECPointsSSLExtension();
		FOtherExtensions = new ArrayList();
		FCertHashTypes = new TElCertHashTypesSSLExtension();
		FRenegotiationInfo = new TElRenegotiationInfoSSLExtension();
		FHeartbeat = new TElHeartbeatHelloSSLExtension();
		FSignatureAlgorithms = new TElSignatureAlgorithmsSSLExtension();
		FSRP = new TElSRPSSLExtension();
		FExtendedMasterSecret = new TElExtendedMasterSecretSSLExtension();
		FSupportedVersions = new TElSupportedVersionsSSLExtension();
		FCookie = new TElCookieSSLExtension();
		FAppLayerProtocolNegotiation = new TElAppLayerProtocolNegotiationSSLExtension();
		FOIDFilters = new TElOIDFiltersSSLExtension();
		FUseSRTP = new TElUseSRTPSSLExtension();

	}
	
	@Override
	public void Destroy()
	{
		// The custom items are freed before the list that holds them. Once the list is freed they
		// can no longer be reached.
		setOtherCount(0);
		Object[] otherExtensionsRef = {FOtherExtensions};
		SBUtils.freeAndNil( otherExtensionsRef); FOtherExtensions = (ArrayList) otherExtensionsRef[0];
		Object[] serverNameRef = {FServerName};
		SBUtils.freeAndNil( serverNameRef); FServerName = (TElServerNameSSLExtension) serverNameRef[0];
		Object[] maxFragmentLengthRef = {FMaxFragmentLength};
		SBUtils.freeAndNil( maxFragmentLengthRef); FMaxFragmentLength = (TElMaxFragmentLengthSSLExtension) maxFragmentLengthRef[0];
		Object[] trustedCAsRef = {FTrustedCAs};
		SBUtils.freeAndNil( trustedCAsRef); FTrustedCAs = (TElTrustedCAsSSLExtension) trustedCAsRef[0];
		Object[] truncatedHMACRef = {FTruncatedHMAC};
		SBUtils.freeAndNil( truncatedHMACRef); FTruncatedHMAC = (TElTruncatedHMACSSLExtension) truncatedHMACRef[0];
		Object[] clientCertURLsRef = {FClientCertURLs};
		SBUtils.freeAndNil( clientCertURLsRef); FClientCertURLs = (TElClientCertURLsSSLExtension) clientCertURLsRef[0];
		Object[] certificateStatusRef = {FCertificateStatus};
		SBUtils.freeAndNil( certificateStatusRef); FCertificateStatus = (TElCertificateStatusSSLExtension) certificateStatusRef[0];
		Object[] userNameRef = {FUserName};
		SBUtils.freeAndNil( userNameRef); FUserName = (TElUserNameSSLExtension) userNameRef[0];
		Object[] ecCurvesRef = {FECCurves};
		SBUtils.freeAndNil( ecCurvesRef); FECCurves = (TElECCurvesSSLExtension) ecCurvesRef[0];
		Object[] ecPointsRef = {FECPoints};
		SBUtils.freeAndNil( ecPointsRef); FECPoints = (TElECPointsSSLExtension) ecPointsRef[0];
		Object[] certHashTypesRef = {FCertHashTypes};
		SBUtils.freeAndNil( certHashTypesRef); FCertHashTypes = (TElCertHashTypesSSLExtension) certHashTypesRef[0];
		Object[] renegotiationInfoRef = {FRenegotiationInfo};
		SBUtils.freeAndNil( renegotiationInfoRef); FRenegotiationInfo = (TElRenegotiationInfoSSLExtension) renegotiationInfoRef[0];
		Object[] heartbeatRef = {FHeartbeat};
		SBUtils.freeAndNil( heartbeatRef); FHeartbeat = (TElHeartbeatHelloSSLExtension) heartbeatRef[0];
		Object[] signatureAlgorithmsRef = {FSignatureAlgorithms};
		SBUtils.freeAndNil( signatureAlgorithmsRef); FSignatureAlgorithms = (TElSignatureAlgorithmsSSLExtension) signatureAlgorithmsRef[0];
		Object[] srpRef = {FSRP};
		SBUtils.freeAndNil( srpRef); FSRP = (TElSRPSSLExtension) srpRef[0];
		Object[] extendedMasterSecretRef = {FExtendedMasterSecret};
		SBUtils.freeAndNil( extendedMasterSecretRef); FExtendedMasterSecret = (TElExtendedMasterSecretSSLExtension) extendedMasterSecretRef[0];
		Object[] supportedVersionsRef = {FSupportedVersions};
		SBUtils.freeAndNil( supportedVersionsRef); FSupportedVersions = (TElSupportedVersionsSSLExtension) supportedVersionsRef[0];
		Object[] cookieRef = {FCookie};
		SBUtils.freeAndNil( cookieRef); FCookie = (TElCookieSSLExtension) cookieRef[0];
		Object[] appLayerProtocolNegotiationRef = {FAppLayerProtocolNegotiation};
		SBUtils.freeAndNil( appLayerProtocolNegotiationRef); FAppLayerProtocolNegotiation = (TElAppLayerProtocolNegotiationSSLExtension) appLayerProtocolNegotiationRef[0];
		Object[] oidFiltersRef = {FOIDFilters};
		SBUtils.freeAndNil( oidFiltersRef); FOIDFilters = (TElOIDFiltersSSLExtension) oidFiltersRef[0];
		Object[] useSRTPRef = {FUseSRTP};
		SBUtils.freeAndNil( useSRTPRef); FUseSRTP = (TElUseSRTPSSLExtension) useSRTPRef[0];
		super.Destroy();
	}
	
	/**
	 * clear runs first and empties the custom list. Each known extension is then copied into the
	 * object this collection already owns.
	 */
	public void assign(TElCustomSSLExtensions source) throws EConvertError
	{
		clear();
		FServerName.assign(source.FServerName);
		FMaxFragmentLength.assign(source.FMaxFragmentLength);
		FTrustedCAs.assign(source.FTrustedCAs);
		FTruncatedHMAC.assign(source.FTruncatedHMAC);
		FClientCertURLs.assign(source.FClientCertURLs);
		FCertificateStatus.assign(source.FCertificateStatus);
		FUserName.assign(source.FUserName);
		FECCurves.assign(source.FECCurves);
		FECPoints.assign(source.FECPoints);
		FCertHashTypes.assign(source.FCertHashTypes);
		FRenegotiationInfo.assign(source.FRenegotiationInfo);
		FHeartbeat.assign(source.FHeartbeat);
		FSignatureAlgorithms.assign(source.FSignatureAlgorithms);
		FSRP.assign(source.FSRP);
		FExtendedMasterSecret.assign(source.FExtendedMasterSecret);
		FSupportedVersions.assign(source.FSupportedVersions);
		FCookie.assign(source.FCookie);
		FAppLayerProtocolNegotiation.assign(source.FAppLayerProtocolNegotiation);
		FOIDFilters.assign(source.FOIDFilters);
		FUseSRTP.assign(source.FUseSRTP);
		// The list is resized to match the source before the copy. Fresh items are created here
		// and then each is filled from the source item at the same index.
		setOtherCount(source.getOtherCount());
		// With no custom extensions the range is 0 to -1, so the loop body never runs.
		for (int index = 0, _ref = getOtherCount() - 1; index <= _ref; index++)
		{
			getOtherExtension(index).assign(source.getOtherExtension(index));
		}
	}

	/**
	 * This resets extension contents and the two boolean flags. The known extension objects and
	 * their enabled flags stay, but custom extensions are freed.
	 */
	public void clear()
	{
		FServerName.clear();
		FMaxFragmentLength.clear();
		FTrustedCAs.clear();
		FTruncatedHMAC.clear();
		FClientCertURLs.clear();
		FCertificateStatus.clear();
		FUserName.clear();
		FECCurves.clear();
		FECPoints.clear();
		FCertHashTypes.clear();
		FStatelessTLS = false;
		FRenegotiationInfo.clear();
		FHeartbeat.clear();
		FSignatureAlgorithms.clear();
		FSRP.clear();
		FExtendedMasterSecret.clear();
		FEarlyData = false;
		FSupportedVersions.clear();
		FCookie.clear();
		FAppLayerProtocolNegotiation.clear();
		FOIDFilters.clear();
		FUseSRTP.clear();
		setOtherCount(0);
	}

	/**
	 * Unlike clear, this keeps all extension data and keeps the custom extensions in the list.
	 * Only the enabled flags are switched off, and FStatelessTLS and FEarlyData become false.
	 */
	public void disableAll()
	{
		FServerName.setEnabled(false);
		FMaxFragmentLength.setEnabled(false);
		FTrustedCAs.setEnabled(false);
		FTruncatedHMAC.setEnabled(false);
		FClientCertURLs.setEnabled(false);
		FCertificateStatus.setEnabled(false);
		FUserName.setEnabled(false);
		FCertHashTypes.setEnabled(false);
		FStatelessTLS = false;
		FRenegotiationInfo.setEnabled(false);
		FHeartbeat.setEnabled(false);
		FSignatureAlgorithms.setEnabled(false);
		FSRP.setEnabled(false);
		FExtendedMasterSecret.setEnabled(false);
		FSupportedVersions.setEnabled(false);
		FCookie.setEnabled(false);
		FEarlyData = false;
		FAppLayerProtocolNegotiation.setEnabled(false);
		FOIDFilters.setEnabled(false);
		FUseSRTP.setEnabled(false);
		for (int index = 0, _ref = getOtherCount() - 1; index <= _ref; index++)
		{
			getOtherExtension(index).setEnabled(false);
		}
	}

	/**
	* Indicates whether application-layer protocol negotiation is among the extensions, and its current state.
	*/
	public TElAppLayerProtocolNegotiationSSLExtension getAppLayerProtocolNegotiation()
	{
		// The returned object stays owned by this collection. Configure it in place, and do not
		// free it.
		return FAppLayerProtocolNegotiation;
		
	}


	/**
	* Indicates whether certificate hash types are among the extensions, and their current state.
	*/
	public TElCertHashTypesSSLExtension getCertHashTypes()
	{
		return FCertHashTypes;
		
	}


	/**
	* Indicates whether certificate status request is among the extensions, and its current state.
	*/
	public TElCertificateStatusSSLExtension getCertificateStatus()
	{
		return FCertificateStatus;
		
	}


	/**
	* Indicates whether client cert URLs is among the extensions, and its current state.
	*/
	public TElClientCertURLsSSLExtension getClientCertURLs()
	{
		return FClientCertURLs;
		
	}


	/**
	* Indicates whether the cookie extension is among the extensions, and its current state.
	*/
	public TElCookieSSLExtension getCookie()
	{
		return FCookie;
		
	}

	/**
	* Indicates whether supported elliptic curves are among the extensions, and their current state.
	*/
	public TElECCurvesSSLExtension getECCurves()
	{
		return FECCurves;
		
	}

	/**
	* Indicates whether supported elliptic curve point formats are among the extensions, and their current state.
	*/
	public TElECPointsSSLExtension getECPoints()
	{
		return FECPoints;
		
	}

	/**
	* Whether the early data indication is enabled.
	*/
	public boolean getEarlyData()
	{
		return FEarlyData;
		
	}

	/**
	* Indicates whether ExtendedMasterSecret is among the extensions, and its current state.
	*/
	public TElExtendedMasterSecretSSLExtension getExtendedMasterSecret()
	{
		return FExtendedMasterSecret;
		
	}

	public TElHeartbeatHelloSSLExtension getHeartbeat()
	{
		return FHeartbeat;
		
	}


	/**
	* Indicates whether maximum fragment length is among the extensions, and its current state.
	*/
	public TElMaxFragmentLengthSSLExtension getMaxFragmentLength()
	{
		return FMaxFragmentLength;
		
	}

	/**
	* Indicates whether OID filters are among the extensions, and their current state.
	*/
	public TElOIDFiltersSSLExtension getOIDFilters()
	{
		return FOIDFilters;
		
	}

	/**
	* Returns the number of custom extensions.
	*/
	public final int getOtherCount()
	{
		return FOtherExtensions.getCount();
	}

	/**
	* Provides access to the custom extensions.
	*/
	public final TElCustomSSLExtension getOtherExtension(int index)
	{
		TElCustomSSLExtension result;
		result = (TElCustomSSLExtension) FOtherExtensions.getItem(index);
		return result;
		
	}

	/**
	* Indicates whether secure RENEGOTIATION_INFO is among the extensions, and its current state.
	*/
	public TElRenegotiationInfoSSLExtension getRenegotiationInfo()
	{
		return FRenegotiationInfo;
		
	}

	/**
	* Indicates whether SRP is among the extensions, and its current state.
	*/
	public TElSRPSSLExtension getSRP()
	{
		return FSRP;
		
	}

	/**
	* Indicates whether server name indication (SNI) is among the extensions, and its current state.
	*/
	public TElServerNameSSLExtension getServerName()
	{
		return FServerName;
		
	}

	/**
	* Indicates whether supported signature algorithms are among the extensions, and their current state.
	*/
	public TElSignatureAlgorithmsSSLExtension getSignatureAlgorithms()
	{
		return FSignatureAlgorithms;
		
	}

	/**
	* Whether stateless TLS is enabled.
	*/
	public boolean getStatelessTLS()
	{
		return FStatelessTLS;
		
	}

	public TElSupportedVersionsSSLExtension getSupportedVersions()
	{
		return FSupportedVersions;
		
	}


	/**
	* Indicates whether truncated HMAC usage is among the extensions, and its current state.
	*/
	public TElTruncatedHMACSSLExtension getTruncatedHMAC()
	{
		return FTruncatedHMAC;
		
	}

	/**
	* Indicates whether trusted CA list is among the extensions, and its current state.
	*/
	public TElTrustedCAsSSLExtension getTrustedCAs()
	{
		return FTrustedCAs;
		
	}

	/**
	* Indicates whether use_srtp is among the extensions, and its current state.
	*/
	public TElUseSRTPSSLExtension getUseSRTP()
	{
		return FUseSRTP;
		
	}


	/**
	* Indicates whether user_name extension is among the extensions, and its current state.
	*/
	public TElUserNameSSLExtension getUserName()
	{
		return FUserName;
		
	}

	public void setEarlyData(boolean AValue)
	{
		FEarlyData = AValue;
	}

	public void setRenegotiationInfo(TElRenegotiationInfoSSLExtension AValue)
	{
		// The given object is taken over as the owned instance. Destroy frees it, and assign
		// copies into it.
		FRenegotiationInfo = AValue;
		
	}

	public void setStatelessTLS(boolean AValue)
	{
		FStatelessTLS = AValue;
	}

}
