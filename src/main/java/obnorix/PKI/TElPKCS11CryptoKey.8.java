package obnorix.PKI;

import support.ArrayHelper;
import obnorix.Base.EElCryptoKeyError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;

class TElPKCS11CryptoKey extends TElCustomCryptoKey
{
	/**
	 * DER tag of an OBJECT IDENTIFIER, used by normalizeCurveOID to wrap raw curve OID contents.
	 */
	static byte OID_TAG = 6;

	protected int FAlgorithm;
	protected long FHandle;
	protected long FPubHandle;

	protected byte[] FPublicKeyBlob;
	protected byte[] FRSAM; // RSA params
	protected byte[] FRSAE;
	protected byte[] FECQ; // EC params
	protected byte[] FCurveOID;
	protected boolean FRawPublicKey;
	protected byte[] FDSAP; // DSA params
	protected byte[] FDSAQ;
	protected byte[] FDSAG;
	protected byte[] FDSAY;

	public final boolean isGenericSecret() {
		boolean result;
		TElPKCS11Object Obj;
		// The object is always released in the finally block, even if the type check throws.
		Obj = getSession().acquireObject(FHandle);
		try  
		{  	
			// 16 is CKK_GENERIC_SECRET
			if (Obj instanceof TElPKCS11SecretKeyObject)  
				result = ((TElPKCS11SecretKeyObject)(Obj)).getPKCS11KeyType() == 16L;  
			else  
				result = false; 
		}   	
		finally  
		{  	
			getSession().releaseObject(new TElPKCS11Object[]{Obj});  
		}   	
		return result;
	}
	@Override
	public boolean matches(TElCustomCryptoKey key, TElCPParameters parameters)
	{
		boolean result;
		byte[] curveOID1, curveOID2, Q1, Q2;
		byte[] values0;
		SBUtils.emptyArray();

		result = false;
		if (key.getAlgorithm() == getAlgorithm())
			switch(getAlgorithm())
			{
			case 29697:
				result = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) == getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null) && 
					key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null) == getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null);
				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				if (result)
				{
					// Lengths are compared first so compareMem only runs over equal-sized buffers.
					// A null parameter counts as length 0.
					result = (values0 != null? values0.length : 0) == (FRSAM != null? FRSAM.length : 0) && SBBufferUtils.compareMem(FRSAM, 0, values0, 0, FRSAM != null? FRSAM.length : 0);
				}

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FRSAE != null? FRSAE.length : 0) && SBBufferUtils.compareMem(FRSAE, 0, values0, 0, FRSAE != null? FRSAE.length : 0);
				}
				break;
			case 29698:
				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null);
				result = (values0 != null? values0.length : 0) == (FDSAP != null? FDSAP.length : 0) && SBBufferUtils.compareMem(FDSAP, 0, values0, 0, FDSAP != null? FDSAP.length : 0);

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FDSAQ != null? FDSAQ.length : 0) && SBBufferUtils.compareMem(FDSAQ, 0, values0, 0, FDSAQ != null? FDSAQ.length : 0);
				}

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FDSAG != null? FDSAG.length : 0) && SBBufferUtils.compareMem(FDSAG, 0, values0, 0, FDSAG != null? FDSAG.length : 0);
				}

				values0 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
				if (result)
				{
					result = (values0 != null? values0.length : 0) == (FDSAY != null? FDSAY.length : 0) && SBBufferUtils.compareMem(FDSAY, 0, values0, 0, FDSAY != null? FDSAY.length : 0);
				}
				break;
			default:
				// EC keys match on the curve alone when either side has no Q. Q is compared only
				// when both keys carry a non-empty one.
				if (FAlgorithm == 29701 || FAlgorithm == 29702)
				{
					curveOID1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
					curveOID2 = FCurveOID;
					result = SBBufferUtils.compareContent(curveOID2, curveOID1);
					if (result)
					{
						Q1 = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q), null);
						if (Q1 != null && Q1.length > 0)
						{
							Q2 = FECQ;
							if (Q2 != null && Q2.length > 0)
								result = SBBufferUtils.compareContent(Q1, Q2);
						}
					}
				}
				break;
			}
		return result;
	}

	/**
	 * Returns the curve OID as a full DER element (tag, one length byte, contents) whichever form
	 * it arrives in.
	 */
	public final byte[] normalizeCurveOID(byte[] keyCurveOID)
	{
		byte[] result;
		result = new byte[0];

		int length1stash = 0;

		// The input counts as already encoded only if it has tag 6 and a length byte equal to the
		// bytes that follow it. For example, [6, 5, x1..x5] is cloned unchanged.
		if ((keyCurveOID != null && keyCurveOID.length >= 2) && ((OID_TAG & 0xff) == (keyCurveOID[0] & 0xff) && (((keyCurveOID[1] & 0xff)) == ((keyCurveOID != null? keyCurveOID.length : 0) - 2))))
			result = SBBufferUtils.cloneArray(keyCurveOID);
		else
		{
			// Raw contents get a two-byte header. For example, 5 content bytes become 7 bytes
			// starting 6, 5. An empty input yields just [6, 0].
			length1stash = keyCurveOID != null? keyCurveOID.length : 0;
			result = (byte[])(ArrayHelper.resize(result, new byte[length1stash + 2], false, true)); 
			result[0] =(byte)(OID_TAG & 0xff);
			result[1] =(byte)(length1stash & 0xff);

			SBBufferUtils.sbMove(keyCurveOID, 0, result, 2, keyCurveOID != null? keyCurveOID.length : 0);
		}

		return result;
	}
	@Override
	public void persistentiate(TElCPParameters parameters)
	{
		TElPKCS11SessionInfo ses;
		TElPKCS11Object Obj, PObj;

		TElPKCS11Object[] dupObj;
		TElPKCS11Object[] dupPObj;
		dupObj = new TElPKCS11Object[]{null};
		dupPObj = new TElPKCS11Object[]{null};

		ses = getSession();
		if (FHandle == 0)
			throw new EElPKCS11CryptoProviderError(88097 , "Key material has not been initialized");

		Obj = ses.acquireObject(FHandle);
		try  
		{  	
			// Only session objects can be made persistent. A token object is rejected.
			if (Obj.getToken())
				throw new EElPKCS11CryptoProviderError(88109 , "Object is already persistent");

			((TElPKCS11CryptoProvider)(FCryptoProvider)).enterCS();
			try  
			{  	
				// The private object is copied to the token first. FHandle then points at the
				// persistent copy, while the copy's wrapper is still released in the outer
				// finally.
				ses.copyObject(Obj, true, true, true, null, dupObj);

				FHandle = dupObj[0].getHandle();

				// in the event it turned to be impossible to duplicate public blob, we just
				// stick to copy private value
				if (FPubHandle != 0)
				{
					PObj = ses.acquireObject(FPubHandle);
					try  
					{  	
						// A public object already on the token is not copied, so dupPObj[0] stays
						// null.
						if (!PObj.getToken())
							ses.copyObject(PObj, true, true, true, null, dupPObj);

						// Without a public copy, the public handle falls back to the new private
						// object's handle.
						FPubHandle = dupPObj[0] == null ? dupObj[0].getHandle() : dupPObj[0].getHandle();
					}   	
					finally  
					{  	
						ses.releaseObject(new TElPKCS11Object[]{PObj});  
						ses.releaseObject(new TElPKCS11Object[]{dupPObj[0]});  
					}   	
				}
				// In the case we're failed to create persistent public object, we
				// 'clone' private key as public.

			}   	
			finally  
			{  	
				((TElPKCS11CryptoProvider)(FCryptoProvider)).leaveCS();
			}   	

		}   	
		finally  
		{  	
			ses.releaseObject(new TElPKCS11Object[]{Obj});  
			ses.releaseObject(new TElPKCS11Object[]{dupObj[0]});  
		}   	
	}
	@Override
	public void prepareForEncryption(boolean usePadding)
	{
		// PKCS#11 keys never support this preparation step. The call always throws.
		throw new EElPKCS11CryptoProviderError(88066,  "Unsupported feature");
	}
	@Override
	public void prepareForSigning(boolean isPSS)
	{
		throw new EElPKCS11CryptoProviderError(88066,  "Unsupported feature");
	}
	/**
	 * Only RSA keys are re-encoded. For other algorithms FPublicKeyBlob is left as it is.
	 */
	public final void recalculatePublicKeyBlob(boolean includeParams)
	{
		int[] keyBlobLen;
		byte[][] keyBlob = new byte[1][];

		if (FAlgorithm == 29697)
		{
			keyBlobLen = new int[]{0};
			ArrayHelper.initElements(keyBlob, 0);
			keyBlob[0] = FPublicKeyBlob;

			// The first pass only reports the required blob size.
			SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION), keyBlob, keyBlobLen, false);
			// The buffer is grown to the reported size before the second, real encoding pass.
			FPublicKeyBlob = keyBlob[0];
			FPublicKeyBlob = (byte[])(ArrayHelper.resize(FPublicKeyBlob, new byte[keyBlobLen[0]], false, true));

			ArrayHelper.initElements(keyBlob, 0);
			keyBlob[0] = FPublicKeyBlob;
			boolean encodePublicKeyLocal3 = SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION),keyBlob, keyBlobLen, includeParams);
			FPublicKeyBlob = keyBlob[0];
			if (!encodePublicKeyLocal3)
				throw new EElCryptoKeyError(88094, "Primitive operation failed");

			// The final length may be smaller than the size reported in the first pass, so the
			// blob is trimmed to the bytes actually written.
			FPublicKeyBlob = (byte[])(ArrayHelper.resize(FPublicKeyBlob, new byte[keyBlobLen[0]], false, true));
		}
	}

	/**
	 * Does nothing if the blob is empty or the key is not RSA.
	 */
	public final void refreshPublicKeyValues()
	{
		int[] ESize = new int[]{0};
		int[] MSize = new int[]{0};
		byte[] QX;
		byte[][] bM = new byte[1][];
		byte[][] bE = new byte[1][];
		byte[][] bQ = new byte[1][];

		byte[] empty1 = new byte[0];
		byte[] empty3 = new byte[0];

		if (FPublicKeyBlob != null && FPublicKeyBlob.length > 0)
		{
			switch(getAlgorithm())
			{
			case 29697:
				// The first pass only reports the sizes of the modulus and the exponent.
				ArrayHelper.initElements(bM, 0);
				bM[0] = empty1;
				ArrayHelper.initElements(bE, 0);
				bE[0] = empty1;
				ArrayHelper.initElements(bQ, 0);
				bQ[0] = empty3; 
				SBRSA.decodePublicKey(FPublicKeyBlob, bM, MSize, bE, ESize, bQ, this.FRawPublicKey);
				QX = bQ[0];

				// A zero modulus or exponent size means the blob does not decode as an RSA public
				// key. Both values are cleared.
				if (MSize[0] <= 0 || ESize[0] <= 0)
				{
					// Incompatible type
					FRSAM = new byte[0];
					FRSAE = new byte[0];
					return;
				}
				FRSAM = (byte[])(ArrayHelper.resize(FRSAM, new byte[MSize[0]], false, true));
				FRSAE = (byte[])(ArrayHelper.resize(FRSAE, new byte[ESize[0]], false, true));

				ArrayHelper.initElements(bM, 0);
				bM[0] = FRSAM;
				ArrayHelper.initElements(bE, 0);
				bE[0] = FRSAE;
				ArrayHelper.initElements(bQ, 0);
				bQ[0] = QX;

				if (!SBRSA.decodePublicKey(FPublicKeyBlob, bM, MSize, bE, ESize, bQ, FRawPublicKey))
				{
					FRSAM = new byte[0];
					FRSAE = new byte[0];
				}
				else
				{
					// The values are trimmed to the sizes reported by the second decode before
					// trimParams runs.
					FRSAM = (byte[])(ArrayHelper.resize(bM[0], new byte[MSize[0]], false, true));
					FRSAE = (byte[])(ArrayHelper.resize(bE[0], new byte[ESize[0]], false, true));

					trimParams();
				}
				break;
			}
		}
	}
}
