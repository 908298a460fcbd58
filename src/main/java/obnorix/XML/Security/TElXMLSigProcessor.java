/*
 * Holds the settings and key state shared by XML signing and verification, and turns key info into
 * usable key material. updateKeyMaterial drops any previous key material and signer certificate,
 * picks a key-info entry (the base class FKeyData, or for verification one found in the
 * signature's KeyInfo), extracts key material from it, and for RSA-PSS methods sets the PSS
 * settings on that material. Each of the references, key material and signature method parameters
 * has an ownership flag, and Destroy, clearSignatureMethodParameters and the setters use it to
 * decide whether to free the object or just drop it. calculateHMAC and handleReferenceProcessData
 * are standalone helpers that use the same crypto provider manager and resolve event.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TElPGPPublicSubkey;
import obnorix.PGP.TElPGPSecretKey;
import obnorix.PGP.TElPGPSecretSubkey;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;

public class TElXMLSigProcessor extends TElXMLProcessor
{
	/**
	 * Handler called for references whose URI is not yet resolved; kept as a private copy, because
	 * the getter and setter copy the handler in and out rather than sharing the event object.
	 */
	protected TSBXMLResolveReferenceEvent FOnResolveReference;
	protected short FCanonicalizationMethod;
	protected String FInclNSPrefixList;
	protected short FSignatureCompliance;
	protected short FMACMethod;
	protected short FSignatureMethod;
	protected short FSignatureMethodType;
	protected TElXMLReferenceList FReferences;
	/**
	 * When true, Destroy frees FReferences; when false it only drops the reference.
	 */
	protected boolean FOwnReferences;
	protected TElXMLSignature FSignature;
	protected byte[] FSignedInfo;
	protected TElPublicKeyMaterial FKeyMaterial;
	/**
	 * Ownership flag for FKeyMaterial: only the PGP branch of updateKeyMaterial sets it to true,
	 * because that branch exports new key material; the other branches point at material held by
	 * key info or a certificate.
	 */
	protected boolean FOwnKeyMaterial;
	protected TElXMLAlgorithmParameters FSignatureMethodParameters;
	/**
	 * Set to true only when updateKeyMaterial creates the PSS parameters itself;
	 * setSignatureMethodParameters always stores caller objects as not owned.
	 */
	protected boolean FOwnSignatureMethodParameters;
	/**
	 * Clone of the chosen X509 certificate, always freed in Destroy and at the start of
	 * updateKeyMaterial.
	 */
	protected TElX509Certificate FSignerCertificate;
	/**
	 * Key-info entry the key material was taken from; never freed here, only cleared.
	 */
	protected TElXMLKeyInfoData FSignerKeyData;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElXMLSigProcessor()
	{
		this((DestructibleObject)null);
	}

	/**
	 * Always returns false; its only effect is to fire the resolve event when a handler is
	 * assigned and the sender is a reference whose URI has not been resolved yet.
	 */
	public final boolean handleReferenceProcessData(DestructibleObject sender, TElHashFunction function, short step)
	{
		if (((FOnResolveReference.method.method != null) && (sender instanceof TElXMLReference))) {
			if (!((TElXMLReference)sender).isURIResolved()) {
				FOnResolveReference.invoke(this, ((TElXMLReference)sender).getURI(), ((TElXMLReference)sender));
			}
		}
		return false;
	}

	public TElXMLSigProcessor(DestructibleObject aOwner)
	{
		super(aOwner);
		FOnResolveReference = new TSBXMLResolveReferenceEvent();
		FCanonicalizationMethod = 1;
		FInclNSPrefixList = SBXMLDefs.EmptyXMLString;
		FSignatureCompliance = 0;
		FMACMethod = 1;
		FSignatureMethod = 2;
		FSignatureMethodType = 0;
		FReferences = null;
		FOwnReferences = false;
		FSignature = null;
		// An empty array rather than null, so the release in Destroy always has an array to work
		// on.
		FSignedInfo = new byte[0];
		FKeyMaterial = null;
		FOwnKeyMaterial = false;
		FSignatureMethodParameters = null;
		FOwnSignatureMethodParameters = false;
		FSignerCertificate = null;
		FSignerKeyData = null;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Each one-element array below serves as a by-reference slot, so freeAndNil can free the
		// object and store null back, which is then copied into the field.
		if (!FOwnReferences) FReferences = null; else {
			Object[] references = {FReferences};
			SBUtils.freeAndNil(references);
			FReferences = (TElXMLReferenceList)references[0];
		}
		if (!FOwnKeyMaterial) FKeyMaterial = null; else {
			Object[] keyMaterial = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterial);
			FKeyMaterial = (TElPublicKeyMaterial)keyMaterial[0];
		}
		// Parameters are freed only if owned, the same rule as for references and key material
		// above.
		clearSignatureMethodParameters();
		// The signature is freed whether it was created lazily by getSignature or set elsewhere.
		Object[] signature = {FSignature};
		SBUtils.freeAndNil(signature);
		FSignature = (TElXMLSignature)signature[0];
		byte[][] signedInfo = new byte[1][];
		ArrayHelper.holdRef(signedInfo, 0);
		signedInfo[0] = FSignedInfo;
		SBUtils.releaseArray(signedInfo);
		FSignedInfo = signedInfo[0];
		String[] inclNSPrefixList = new String[1];
		ArrayHelper.holdString(inclNSPrefixList, 0);
		inclNSPrefixList[0] = FInclNSPrefixList;
		SBUtils.releaseString(inclNSPrefixList);
		FInclNSPrefixList = inclNSPrefixList[0];
		Object[] signerCertificate = {FSignerCertificate};
		SBUtils.freeAndNil(signerCertificate);
		FSignerCertificate = (TElX509Certificate)signerCertificate[0];
		// Signer key data belongs to the key info, so it is only dropped and not freed.
		FSignerKeyData = null;
		super.Destroy();
	}

	public final byte[] calculateHMAC(byte[] data, TElHMACKeyMaterial algorithm, short method)
	{
		byte[] result;
		int dataLen;
		int hmacAlgorithm;
		TElHashFunction hmac;

		// A null data array is treated as zero length, so update is called with a length of 0.
		dataLen = (data != null ? data.length : 0);
		// map the XML HMAC method to the hash function algorithm id
		switch (method)
		{
			case 0 :
				hmacAlgorithm = 29446;
				break;
			case 1 :
				hmacAlgorithm = 29441;
				break;
			case 2 :
				hmacAlgorithm = 29442;
				break;
			case 3 :
				hmacAlgorithm = 29443;
				break;
			case 4 :
				hmacAlgorithm = 29444;
				break;
			case 5 :
				hmacAlgorithm = 29445;
				break;
			case 6 :
				hmacAlgorithm = 29447;
				break;
			default:
				// Any method outside 0 to 6 stops here, before a hash function object is created.
				throw new EElXMLSecurityError(725778, "HMAC method not supported.");
		}
		// The key material passed in as algorithm supplies the HMAC key to the hash function.
		hmac = new TElHashFunction(hmacAlgorithm, algorithm, FCryptoProviderManager, null);
		try {
			hmac.update(data, 0, dataLen);
			result = hmac.finish();
			return result;
		} finally {
			Object[] hmacRef = {hmac};
			SBUtils.freeAndNil(hmacRef);
			hmac = (TElHashFunction)hmacRef[0];
		}
	}

	public final void clearSignatureMethodParameters()
	{
		TElXMLAlgorithmParameters parameters;

		// Either way the field ends up null; for example, an owned object is freed and the slot
		// comes back null, while a borrowed one is simply forgotten.
		if (!FOwnSignatureMethodParameters) parameters = null; else {
			Object[] parametersRef = {FSignatureMethodParameters};
			SBUtils.freeAndNil(parametersRef);
			parameters = (TElXMLAlgorithmParameters)parametersRef[0];
		}
		FSignatureMethodParameters = parameters;
		FOwnSignatureMethodParameters = false;
	}

	public TElXMLKeyInfoData getKeyData()
	{
		return FKeyData;
	}

	public TSBXMLResolveReferenceEvent getOnResolveReference()
	{
		// A fresh copy is returned, so changing it does not alter the handler stored here.
		TSBXMLResolveReferenceEvent event = new TSBXMLResolveReferenceEvent();
		FOnResolveReference.fpcDeepCopy(event);
		return event;
	}

	public final TElXMLSignature getSignature()
	{
		// Created on first use and given the processor's crypto provider manager;
		// updateKeyMaterial relies on this, because it reads the signature even when none was set.
		if (FSignature == null) {
			FSignature = new TElXMLSignature();
			FSignature.setCryptoProviderManager(FCryptoProviderManager);
		}
		return FSignature;
	}

	public TElXMLAlgorithmParameters getSignatureMethodParameters()
	{
		return FSignatureMethodParameters;
	}

	public void setKeyData(TElXMLKeyInfoData keyData)
	{
		FKeyData = keyData;
	}

	public void setOnResolveReference(TSBXMLResolveReferenceEvent event)
	{
		event.fpcDeepCopy(FOnResolveReference);
	}

	public final void setSignatureMethodParameters(TElXMLAlgorithmParameters parameters)
	{
		TElXMLAlgorithmParameters oldParameters = FSignatureMethodParameters;
		// Passing the object already held does nothing, which keeps an owned object from being
		// freed and then kept.
		if (oldParameters != parameters) {
			if (FOwnSignatureMethodParameters) {
				Object[] parametersRef = {oldParameters};
				SBUtils.freeAndNil(parametersRef);
				FSignatureMethodParameters = (TElXMLAlgorithmParameters)parametersRef[0];
			}
			FSignatureMethodParameters = parameters;
			// The new object belongs to the caller, so later clears or Destroy will not free it.
			FOwnSignatureMethodParameters = false;
		}
	}

	public final void updateKeyMaterial(boolean isServer, TElRemoteSigningParams remoteParams)
	{
		TElXMLKeyInfoData keyData;
		TElXMLKeyInfoPGPData pgpKeyData;
		TElPGPCustomSecretKey pgpSecret;
		TElX509Certificate cert;
		int i;
		TElPublicKeyMaterial newKeyMaterial;
		TElPGPCustomPublicKey pgpPub;

		// Earlier key material and signer certificate are discarded first, so a call that finds no
		// usable key leaves FKeyMaterial null instead of stale.
		if (!FOwnKeyMaterial) FKeyMaterial = null; else {
			Object[] keyMaterial = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterial);
			FKeyMaterial = (TElPublicKeyMaterial)keyMaterial[0];
		}
		FOwnKeyMaterial = false;
		Object[] signerCertificate = {FSignerCertificate};
		SBUtils.freeAndNil(signerCertificate);
		FSignerCertificate = (TElX509Certificate)signerCertificate[0];
		FSignerKeyData = null;
		keyData = FKeyData;
		// Without explicit key data, signing (isServer) stops here with no key material; only
		// verification searches the signature's KeyInfo.
		if (keyData == null)
		{
			// no KeyData provided
			if (isServer)
				return;

			// The first pass takes the first X509 entry that holds a certificate or storage, or
			// the first PGP entry that holds a public or secret key, whichever comes first in
			// KeyInfo order.
			if (getSignature().FKeyInfo != null)
			{
				// ok, find any key info inside signature.keyinfo
				for (i = 0; i <= getSignature().getKeyInfo().getCount() - 1; ++i)
				{
					// try to grab X509 based key material first
					if (getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoX509Data)
						if ((((TElXMLKeyInfoX509Data)getSignature().getKeyInfo().getItem(i)).getCertificate() != null) || (((TElXMLKeyInfoX509Data)getSignature().getKeyInfo().getItem(i)).getCertStorage() != null))
						{
							keyData = (TElXMLKeyInfoData)getSignature().getKeyInfo().getItem(i);
							break;
						}
					// then check PGP keys
					if (getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoPGPData)
						if ((((TElXMLKeyInfoPGPData)getSignature().getKeyInfo().getItem(i)).getPublicKey() != null) || (((TElXMLKeyInfoPGPData)getSignature().getKeyInfo().getItem(i)).getSecretKey() != null))
						{
							keyData = (TElXMLKeyInfoData)getSignature().getKeyInfo().getItem(i);
							break;
						}
				}
				// Runs only if the first pass found nothing; takes the first RSA, GOST 2001, EC or
				// DSA entry whose key material reports a public key.
				if (keyData == null)
				{
					// try to grab other key material types such as RSA
					for (i = 0; i <= getSignature().getKeyInfo().getCount() - 1; ++i)
						// check if we have some key here
						if (((getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoRSAData) && (((TElXMLKeyInfoRSAData)getSignature().getKeyInfo().getItem(i)).getRSAKeyMaterial().getPublicKey())) || ((getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoGOST2001Data) && (((TElXMLKeyInfoGOST2001Data)getSignature().getKeyInfo().getItem(i)).getGOST2001KeyMaterial().getPublicKey())) || ((getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoECData) && (((TElXMLKeyInfoECData)getSignature().getKeyInfo().getItem(i)).getECKeyMaterial().getPublicKey())) || ((getSignature().getKeyInfo().getItem(i) instanceof TElXMLKeyInfoDSAData) && (((TElXMLKeyInfoDSAData)getSignature().getKeyInfo().getItem(i)).getDSAKeyMaterial().getPublicKey())))
						{
							keyData = (TElXMLKeyInfoData)getSignature().getKeyInfo().getItem(i);
							break;
						}
				}
			}
			// keyData still could be nil if we haven't found any applicable key info
			if (keyData == null)
				return;
		}
		// Recorded before extraction, so it is set even if the branches below yield no key
		// material.
		FSignerKeyData = keyData;
		// we should extract our key material from non-null keydata here
		if (keyData instanceof TElXMLKeyInfoRSAData)
		{
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoRSAData)keyData).getRSAKeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoDSAData)
		{
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoDSAData)keyData).getDSAKeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoGOST2001Data)
		{
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoGOST2001Data)keyData).getGOST2001KeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoECData)
		{
			FOwnKeyMaterial = false;
			FKeyMaterial = ((TElXMLKeyInfoECData)keyData).getECKeyMaterial();
		}
		else if (keyData instanceof TElXMLKeyInfoX509Data)
		{
			cert = null;
			if (((TElXMLKeyInfoX509Data)keyData).getCertificate() == null)
			{
				// no single certificate used to store -> try to use CertificateStorage contents
				if ((((TElXMLKeyInfoX509Data)keyData).getCertStorage() != null) && (((TElXMLKeyInfoX509Data)keyData).getCertStorage().getCount() > 0))
				{
					// Picks the certificate: a positive remote certificate index wins; otherwise
					// the first certificate of chain 0 if the storage has chains, else the
					// certificate at index 0. For example, with no remote params and a chain count
					// of 0, getCertificate(0) is used.
					cert = (remoteParams == null || remoteParams.getCertificateIndex() <= 0) ? (((TElXMLKeyInfoX509Data)keyData).getCertStorage().getChainCount() <= 0 ? ((TElXMLKeyInfoX509Data)keyData).getCertStorage().getCertificate(0) : ((TElXMLKeyInfoX509Data)keyData).getCertStorage().getCertificate(((TElXMLKeyInfoX509Data)keyData).getCertStorage().getChain(0))) : ((TElXMLKeyInfoX509Data)keyData).getCertStorage().getCertificate(remoteParams.getCertificateIndex());
					// if we do sign, pick ANY certificate with a private key; if we don't, single cert is fine
					if ((cert != null) && isServer && !cert.getPrivateKeyExists())
						for (i = 0; i <= ((TElXMLKeyInfoX509Data)keyData).getCertStorage().getCount() - 1; ++i)
							if (((TElXMLKeyInfoX509Data)keyData).getCertStorage().getCertificate(i).getPrivateKeyExists())
							{
								cert = ((TElXMLKeyInfoX509Data)keyData).getCertStorage().getCertificate(i);
								break;
							}
				}
			}
			else
				cert = ((TElXMLKeyInfoX509Data)keyData).getCertificate();
			// The certificate is used only if it has a private key when signing and its public key
			// algorithm is one of the nine ids listed; otherwise FKeyMaterial stays null.
			if (cert != null)
				if ((!isServer || cert.getPrivateKeyExists()) && ((cert.getPublicKeyAlgorithm() == 0) || (cert.getPublicKeyAlgorithm() == 12) || (cert.getPublicKeyAlgorithm() == 11) || (cert.getPublicKeyAlgorithm() == 4) || (cert.getPublicKeyAlgorithm() == 23) || (cert.getPublicKeyAlgorithm() == 25) || (cert.getPublicKeyAlgorithm() == 24) || (cert.getPublicKeyAlgorithm() == 26) || (cert.getPublicKeyAlgorithm() == 21)))
				{
					FOwnKeyMaterial = false;
					// Key material comes from the chosen certificate itself, while
					// FSignerCertificate receives a separate clone that this object frees later.
					FKeyMaterial = cert.getKeyMaterial();
					cert.clone(FSignerCertificate = new TElX509Certificate(null), true);
				}
		}
		else if (keyData instanceof TElXMLKeyInfoPGPData)
		{
			// Set before export because any material exported below is a new object this processor
			// must free.
			FOwnKeyMaterial = true;
			newKeyMaterial = null;
			pgpSecret = null;
			pgpPub = null;
			// obtain PGP public key, if it present
			if (!isServer)
			{
				pgpKeyData = (TElXMLKeyInfoPGPData)keyData;
				// choose any public key
				if (pgpKeyData.getPublicKey() != null)
					pgpPub = pgpKeyData.getPublicKey();
				else if (pgpKeyData.getSecretKey() != null)
					if (pgpKeyData.getSecretKey() instanceof TElPGPSecretKey)
						pgpPub = ((TElPGPSecretKey)pgpKeyData.getSecretKey()).getPublicKey();
					else if (pgpKeyData.getSecretKey() instanceof TElPGPSecretSubkey)
						pgpPub = ((TElPGPSecretSubkey)pgpKeyData.getSecretKey()).getPublicKey();
				// try to export key material from pgp public key we might found
				if (pgpPub != null)
					newKeyMaterial = pgpPub.exportKeyMaterial();
			}
			// if pgp public key could not be extracted or we're about to sign, and we do have private key material -> export it
			if (newKeyMaterial == null)
			{
				pgpKeyData = (TElXMLKeyInfoPGPData)keyData;
				// choose any secret key
				if (pgpKeyData.getSecretKey() != null)
					pgpSecret = pgpKeyData.getSecretKey();
				else if (pgpKeyData.getPublicKey() != null)
					if (pgpKeyData.getPublicKey() instanceof TElPGPPublicKey)
						pgpSecret = ((TElPGPPublicKey)pgpKeyData.getPublicKey()).getSecretKey();
					else if (pgpKeyData.getPublicKey() instanceof TElPGPPublicSubkey)
						pgpSecret = ((TElPGPPublicSubkey)pgpKeyData.getPublicKey()).getSecretKey();
				// try to export key material from pgp private key we might found
				if (pgpSecret != null)
					newKeyMaterial = ((TElPGPCustomSecretKey)pgpSecret).exportKeyMaterial(false);
			}
			// only RSA and DSA key material coming from PGP is accepted
			if ((newKeyMaterial instanceof TElRSAKeyMaterial) || (newKeyMaterial instanceof TElDSAKeyMaterial))
				FKeyMaterial = newKeyMaterial;
			else
			{
				Object[] newKeyMaterialRef = {newKeyMaterial};
				SBUtils.freeAndNil(newKeyMaterialRef);
				newKeyMaterial = (TElPublicKeyMaterial)newKeyMaterialRef[0];
			}
		}
		// PSS settings are applied only to RSA key material and only for a signature method that
		// isRSAPSSSignatureMethod accepts.
		if ((FKeyMaterial instanceof TElRSAKeyMaterial) && SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod))
		{
			switch (FSignatureMethod)
			{
				// Method 19 takes its settings from the signature method parameters when present;
				// without them it uses fixed defaults of a salt size of 32 and trailer field 1.
				case 19 : 
					{
						if (FSignatureMethodParameters != null)
            	{
							// Parameters of any other class are an error here.
							if (!(FSignatureMethodParameters instanceof TElXMLRSAPSSParameters))
                	throw new EElXMLSecurityError(725786, "RSA-PSS parameters expected");
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getMaskGenerationFunction());
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getDigestMethod()));
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getSaltLength());
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(((TElXMLRSAPSSParameters)FSignatureMethodParameters).getTrailerField());
            	}
						else
            	{
 						((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
						((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28932);
                ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(32);
						((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
            if (isServer && ((((TElRSAKeyMaterial)FKeyMaterial).getHashAlgorithm() != 28932) || (((TElRSAKeyMaterial)FKeyMaterial).getMGFAlgorithm() != 513) || (((TElRSAKeyMaterial)FKeyMaterial).getSaltSize() != 32) || (((TElRSAKeyMaterial)FKeyMaterial).getTrailerField() != 1)))
            	{
								// The new parameters are created and owned here, so
								// clearSignatureMethodParameters or Destroy will free them.
								FSignatureMethodParameters = new TElXMLRSAPSSParameters();
								FOwnSignatureMethodParameters = true;
            		((TElXMLRSAPSSParameters)FSignatureMethodParameters).setMaskGenerationFunction(((TElRSAKeyMaterial)FKeyMaterial).getMGFAlgorithm());
             		((TElXMLRSAPSSParameters)FSignatureMethodParameters).setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(((TElRSAKeyMaterial)FKeyMaterial).getHashAlgorithm()));
             		((TElXMLRSAPSSParameters)FSignatureMethodParameters).setSaltLength(((TElRSAKeyMaterial)FKeyMaterial).getSaltSize());
             		((TElXMLRSAPSSParameters)FSignatureMethodParameters).setTrailerField(((TElRSAKeyMaterial)FKeyMaterial).getTrailerField());
                }
						}            
				} break;
				// Each of methods 20 to 27 drops the method parameters and applies a fixed set of
				// settings, with salt sizes of 16, 20, 28, 32, 48, 64, 20 and 64 in that order,
				// all with trailer field 1.
				case 20 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28930);
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(16);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
				case 21 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28929);
            ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(20);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
				case 22 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28935);
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(28);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
				case 23 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28932);
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(32);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
				case 24 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28933);
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(48);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
				case 25 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28934);
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(64);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
				case 26 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28937);
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(20);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
				case 27 : 
					{
					clearSignatureMethodParameters();
				    ((TElRSAKeyMaterial)FKeyMaterial).setMGFAlgorithm(513);
				    ((TElRSAKeyMaterial)FKeyMaterial).setHashAlgorithm(28941);
				    ((TElRSAKeyMaterial)FKeyMaterial).setSaltSize(64);
				    ((TElRSAKeyMaterial)FKeyMaterial).setTrailerField(1);
				} break;
			}
		}
	}

}
