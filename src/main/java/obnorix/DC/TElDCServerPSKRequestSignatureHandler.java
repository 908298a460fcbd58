/*
 * Verifies a request signature made with a pre-shared secret. validateSignature reads the key ID
 * and hex salt from the request parameters. It gets the secret from the configured KeyID and
 * KeySecret pair, or else through the key-secret-needed event. It then recomputes an iterated HMAC
 * over the signed data and compares it with the supplied signature. Any failure throws
 * EElDCServerError.
 */
package obnorix.DC;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public class TElDCServerPSKRequestSignatureHandler extends TElDCServerRequestSignatureHandler
{
	static
{
fpc_init_typed_consts_helper();
}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	protected String FKeyID;
	protected String FKeySecret;
	/**
	 * These event holders are never replaced: the getters copy out of them and the setters copy
	 * into them, so changing a returned event has no effect until it is passed back through a
	 * setter.
	 */
	protected TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent FOnKeySecretNeeded = new TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent();
	protected TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent FOnKeySecretFound = new TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent();

	public String getKeyID()
	{
		return FKeyID;
	}
	
	public String getKeySecret()
	{
		return FKeySecret;
	}
	
	@Override
	public String getName()
	{
		return "psk";
	}
	
	public TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent getOnKeySecretFound()
	{
		TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent Result = new TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent();
		FOnKeySecretFound.fpcDeepCopy(Result);
		return Result;
	}
	
	public TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent getOnKeySecretNeeded()
	{
		TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent Result = new TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent();
		FOnKeySecretNeeded.fpcDeepCopy(Result);
		return Result;
	}
	
	public void setKeyID(String value)
	{
		FKeyID = value;
	}
	
	public void setKeySecret(String value)
	{
		FKeySecret = value;
	}
	
	public void setOnKeySecretFound(TSBDCServerPSKRequestSignatureHandlerKeySecretFoundEvent Value)
	{
		Value.fpcDeepCopy(FOnKeySecretFound);
	}
	
	public void setOnKeySecretNeeded(TSBDCServerPSKRequestSignatureHandlerKeySecretNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnKeySecretNeeded);
	}
	
	@Override
	public void validateSignature(byte[] Signature, byte[] DataToBeSigned, int HashAlgorithm, TElStringList Parameters)
	{
		String KeyID = "";
		TSBString KeySecret = new TSBString();
		TSBString.assign("").fpcDeepCopy(KeySecret);
		byte[] Salt = SBUtils.emptyArray();
		byte[] EffSignature = null;
		TElHMACKeyMaterial HMACKeyMaterial = null;
		TElHashFunction HF = null;
		int i = 0;
		
		int FPCForLimit = Parameters.getCount()  - 1;
		i = 0;
		if (i <= FPCForLimit)
		{
			do
			{
				// Only the first key ID and the first non-empty decoded salt are kept, because
				// each branch requires its variable to still be empty; later duplicates are
				// ignored.
				if (SBStrUtils.stringEquals(Parameters.name(i), SBDC.SB_DC_SIGPARAM_KEYID) && ((KeyID == null) || (KeyID.length() == 0)))
				{
					KeyID = Parameters.value(i);
				}
				else
				if (SBStrUtils.stringEquals(Parameters.name(i), SBDC.SB_DC_SIGPARAM_SALT) && ((Salt == null) || (Salt.length == 0)))
				{
					Salt = SBEncoding.base16DecodeString(Parameters.value(i));
				}
				i++;
			}
			while (!(i > FPCForLimit));
		}
		
		// The configured secret is used only when a non-empty FKeyID equals the request's key ID
		// exactly. Every other case falls to the needed event, including a request with no key ID.
		// That handler may fill KeySecret, and the key-secret-found event fires only on the
		// configured-pair path.
		if ((FKeyID == null) || (FKeyID.length() <= 0) || !(SBStrUtils.stringEquals(FKeyID, KeyID)))
		{
			if (FOnKeySecretNeeded.method.method != null)
			{
				FOnKeySecretNeeded.invoke(this, KeyID, KeySecret);
			}
			else
			{
				throw new EElDCServerError("Unknown KeyID");
			}
		}
		else
		{
			TSBString.assign(FKeySecret).fpcDeepCopy(KeySecret);
			if (FOnKeySecretFound.method.method != null)
			{
				FOnKeySecretFound.invoke(this, FKeyID);
			}
		}
		
		// This check runs after the key lookup, so an unknown key ID is reported before a missing
		// or short salt. A salt under 8 decoded bytes is rejected.
		if ((Salt == null) || (Salt.length < 8))
		{
			throw new EElDCServerError("Salt is too short");
		}
		
		// The needed-event handler can leave KeySecret empty, and that case ends here.
		if ((KeySecret.value == null) || (KeySecret.value.length() == 0))
		{
			throw new EElDCServerError("Unknown key secret");
		}
		
		HMACKeyMaterial = new TElHMACKeyMaterial(null);
		try
		{
			HMACKeyMaterial.setKey(SBUtils.bytesOfString(TSBString.assign(KeySecret)));
			
			int HMACAlgorithm = SBConstants.getHMACAlgorithmByHashAlgorithm(HashAlgorithm);
			// Each round hashes the salt followed by the previous output. With data D and salt S,
			// round 1 gives HMAC of S then D, round 2 gives HMAC of S then round 1's result, and
			// the 1024th result is compared with Signature. Cloning leaves DataToBeSigned
			// unchanged.
			EffSignature = SBBufferUtils.cloneArray(DataToBeSigned);
			// the HMAC over salt and previous result is iterated 1024 times
			int FPCForLimit2 = 1024;
			i = 1;
			if (i <= FPCForLimit2)
			{
				do
				{
					// A fresh hash function is built for each round, and the finally block frees
					// it even if hashing throws.
					HF = new TElHashFunction(HMACAlgorithm, HMACKeyMaterial);
					try
					{
						HF.update(Salt, 0, (Salt != null) ? Salt.length : 0);
						HF.update(EffSignature, 0, (EffSignature != null) ? EffSignature.length : 0);
						EffSignature = HF.finish();
					}
					finally
					{
						{
							Object[] tempVar = {HF};
							SBUtils.freeAndNil(tempVar);
							HF = (TElHashFunction)tempVar[0];
						}
					}
					i++;
				}
				while (!(i > FPCForLimit2));
			}
			
			if (!(SBBufferUtils.compareContent(EffSignature, Signature)))
			{
				throw new EElDCServerError("Invalid originator's signature");
			}
		}
		finally
		{
			{
				Object[] tempVar2 = {HMACKeyMaterial};
				SBUtils.freeAndNil(tempVar2);
				HMACKeyMaterial = (TElHMACKeyMaterial)tempVar2[0];
			}
		}
	}
	
	public TElDCServerPSKRequestSignatureHandler()
	{
		super();
	}
}
