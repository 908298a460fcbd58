/*
 * Serves PGP keys as TLS certificates from a keyring and checks keys sent by the peer. FKeyIndex
 * is the shared cursor. setKeyring and fSetKeyIndex set it, and getDataForRemote scans it forward
 * to a key of the wanted algorithm. getKeyMaterial, getPublicKeyAlgorithm and getPublicKeySize
 * read the key it points at, so a key must be selected before those reads. Remote data arrives
 * either as a serialized key, parsed into a temporary object, or as a fingerprint looked up in the
 * keyring, with two handler events to supply missing keys and decide validity.
 */
package obnorix.PGP.TLS;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBSeekOrigin;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TSBPGPSignatureValidity;
import obnorix.SSL.TElOpenPGPCertDescriptorType;
import obnorix.SSL.TElSSLCertificateType;
import obnorix.SSL.TElSSLCertificateTypeHandler;
import obnorix.SSL.TSBKeyExchangeAlgorithm;

public class TElSSLPGPCertificateTypeHandler extends TElSSLCertificateTypeHandler	 
{
	
	/**
	 * Source both for local keys sent to the peer and for fingerprint lookups of remote keys; most
	 * methods expect it to be set.
	 */
	protected TElPGPKeyring FKeyring;
	/**
	 * Handlers are kept as owned objects: the setters and getters copy method records instead of
	 * sharing the event object.
	 */
	protected TElPGPSSLKeyFindEvent FOnKeyFind = new TElPGPSSLKeyFindEvent();
	protected TElPGPSSLKeyValidateEvent FOnKeyValidate = new TElPGPSSLKeyValidateEvent();
	
	/**
	 * Out-of-range values are ignored. With three public keys, 0 to 2 are accepted, while 3 or -1
	 * leave the index unchanged.
	 */
	public final void fSetKeyIndex(int Value)
	{
		if ((FKeyring.getPublicCount() > Value) && (Value >= 0))
			FKeyIndex = Value;
	}
	
	//public property methods
	
	public TElSSLCertificateType getCertificateType()
	{
		return TElSSLCertificateType.ctPGP;
	}
	
	/**
	 * Returns the chosen key index. It returns -1, with CertData[0] left empty, when there is no
	 * keyring or no key suits the exchange algorithm.
	 */
	public int getDataForRemote(int KeyIndex, TSBKeyExchangeAlgorithm Algorithm, byte[][] CertData, int DescriptorType)
	{
		TElMemoryStream KeyStream;
		int Result;
		
		SBUtils.emptyArray();
		CertData[0] = new byte[0];
		
		if (FKeyring == null)
		{
			Result = -1;
			return Result;
		}
		
		// The scan restarts from the first key on every call, whatever was selected before.
		FKeyIndex = 0;
		int wantedAlgorithm;
		// Exchange ordinals 1, 2 and 3 map to this handler's codes 0, 6 and 4. For example,
		// ordinal 3 wants 4, which getPublicKeyAlgorithm gives for PGP algorithm 17.
		// getPublicKeyAlgorithm never returns the 65535 default, so then no key matches.
		switch (Algorithm.fpcOrdinal())
		{
			case 1:
			{
				wantedAlgorithm = 0;
			} break;
			case 2:
			{
				wantedAlgorithm = 6;
			} break;
			case 3:
			{
				wantedAlgorithm = 4;
			} break;
			default:
			{
				wantedAlgorithm = 65535;
			} break;
		
		}

		// getPublicKeyAlgorithm reads FKeyIndex, so advancing the index is what moves the check on
		// to the next key.
		while((FKeyring.getPublicCount() > FKeyIndex) &&
			  (getPublicKeyAlgorithm() != wantedAlgorithm))
			FKeyIndex++;

		// An index equal to the count means the scan passed the last key without a match.
		if (FKeyring.getPublicCount() == FKeyIndex)
		{
			FKeyIndex = -1;
			Result = -1;
			return Result;
		}		

		KeyStream = new TElMemoryStream();
		try {
			// A nonzero descriptor sends only the selected key's fingerprint; zero sends the whole
			// public key serialized.
			if (DescriptorType != 0)
			{
				byte[] fp = FKeyring.getPublicKeys(FKeyIndex).keyFP();
				int Size = (fp != null) ? fp.length : 0;
				CertData[0] = (byte[]) ArrayHelper.setLength(CertData[0], new byte[Size], false, true);
				SBBufferUtils.sbMove(fp, 0, CertData[0], 0, Size);
			}
			else
			{
				FKeyring.getPublicKeys(FKeyIndex).saveToStream(KeyStream, false);
				int Size = (int) SBStreams.streamSize(KeyStream);
				// Rewind after writing so the read starts at the first saved byte.
				KeyStream.seek(0L, TSBSeekOrigin.soFromBeginning);
				CertData[0] = (byte[]) ArrayHelper.setLength(CertData[0], new byte[Size], false, true);
				KeyStream.read(CertData[0], 0, Size);
			}

		} finally {
			// The stream is freed in finally, so it is released even when saving or reading
			// throws.
			Object[] os = {KeyStream};
			SBUtils.freeAndNil(os);
			KeyStream = (TElMemoryStream) os[0];
		}

		// FKeyIndex stays on the sent key, so a later getKeyMaterial exports the secret key at the
		// same index.
		Result = FKeyIndex;
		return Result;
	}
	
	public int getKeyCount()
	{
		// Requires a keyring to be set.
		return FKeyring.getPublicCount();
	}
	
	/**
	 * Returns null without a keyring, or when FKeyIndex is negative or not below the secret count.
	 */
	public TElKeyMaterial getKeyMaterial()
	{
		TElKeyMaterial Result;
		
		Result = null;
		
		if ((FKeyring != null) && (FKeyIndex >= 0) && (FKeyring.getSecretCount() > FKeyIndex))
		{
			Result = FKeyring.getSecretKeys(FKeyIndex).exportKeyMaterial(false);
		}

		return Result;
	}
	
	public TElPGPKeyring getKeyring()
	{
		return FKeyring;
	}
	
	public TElPGPSSLKeyFindEvent getOnKeyFind()
	{
		// Returns a copy, so changing the result does not alter the stored handler; setOnKeyFind
		// replaces it.
		TElPGPSSLKeyFindEvent Result = new TElPGPSSLKeyFindEvent();
		FOnKeyFind.fpcDeepCopy(Result);
		return Result;
	}
	
	public TElPGPSSLKeyValidateEvent getOnKeyValidate()
	{
		TElPGPSSLKeyValidateEvent Result = new TElPGPSSLKeyValidateEvent();
		FOnKeyValidate.fpcDeepCopy(Result);
		return Result;
	}
	
	/**
	 * Maps the selected key's PGP algorithm id: 1–3 give 0, 17 gives 4, anything else gives 6. It
	 * returns 0 when FKeyIndex is negative or not below the public count.
	 */
	public int getPublicKeyAlgorithm()
	{
		int Result = 0;
		
		if ((FKeyIndex >= 0) && (FKeyring.getPublicCount() > FKeyIndex))
		{
			switch (FKeyring.getPublicKeys(FKeyIndex).getPublicKeyAlgorithm())
			{
				case 1:
				case 2:
				case 3:
				{
					Result = 0;
				} break;
				case 17:
				{
					Result = 4;
				} break;
				default:
				{
					Result = 6;
				} break;
			
			}

		}

		return Result;
	}
	
	public int getPublicKeySize()
	{
		int				Result = 0;
		
		if ( (FKeyring != null) && (FKeyIndex >= 0) && 
	     	(FKeyring.getPublicCount() > FKeyIndex) )
		{
			// An unsigned shift turns bits into whole bytes: 2048 bits gives 256, and 1023 gives
			// 127.
			Result = FKeyring.getPublicKeys(FKeyIndex).getBitsInKey() >>> 3;
		}
		
		return Result;		
	}
	
	public TElSSLPGPCertificateTypeHandler()
	{
		super();
		// -1 marks that no key is selected, so the key getters give empty results until a keyring
		// or an index is set.
		FKeyIndex = -1;
	}
	
	public void getRemoteKeyMaterial(byte[] CertData, int DescriptorType, int[] KeyAlgorithm, int[] BitsInKey, TElKeyMaterial[] KeyMaterial)
	{
		TElMemoryStream KeyStream;
		TElPGPPublicKey pub;
		
		// Results go out through one-element arrays. A parse failure or an unknown fingerprint
		// leaves -1 and null here, and KeyAlgorithm is written only for known algorithms.
		BitsInKey[0] = -1;
		KeyMaterial[0] = null;
		
		// A nonzero descriptor ordinal means CertData holds a serialized key to parse; ordinal
		// zero means it holds a fingerprint.
		if (TElOpenPGPCertDescriptorType.fpcValueOf(DescriptorType).fpcOrdinal() != 0)
		{
			KeyStream = new TElMemoryStream();
			try {
				pub = new TElPGPPublicKey();
				try {
					try {
						KeyStream.write(CertData, 0, (CertData != null) ? CertData.length : 0);
						KeyStream.seek(0L, TSBSeekOrigin.soFromBeginning);
						pub.loadFromStream(KeyStream);
					}
					catch (java.lang.Exception E) {
						// The default handler decides whether to rethrow. Otherwise the method
						// returns with the defaults set above, and the finally blocks still free
						// the key and the stream.
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
							throw E;
						return;
					}

					BitsInKey[0] = pub.getBitsInKey();
					KeyMaterial[0] = pub.exportKeyMaterial();

					// PGP algorithm 17 maps to 29698, and 1 to 3 map to 29697. Any other algorithm
					// leaves KeyAlgorithm[0] as the caller set it.
					switch (pub.getPublicKeyAlgorithm())
					{
						case 17:
						{
							KeyAlgorithm[0] = 29698;
						} break;
						case 1:
						case 2:
						case 3:
						{
							KeyAlgorithm[0] = 29697;
						} break;
					
					}

				} finally {
					Object[] os = {pub};
					SBUtils.freeAndNil(os);
					pub = (TElPGPPublicKey) os[0];
				}

			} finally {
				Object[] os = {KeyStream};
				SBUtils.freeAndNil(os);
				KeyStream = (TElMemoryStream) os[0];
			}
		}
		else
		{
			byte[] fp = new byte[0];
			// The fingerprint is copied into a new array of the same length; null CertData gives
			// an empty one.
			fp = (byte[]) ArrayHelper.setLength(fp, new byte[(CertData != null) ? CertData.length : 0], false, true);
			SBBufferUtils.sbMove(CertData, 0, fp, 0, (CertData != null) ? CertData.length : 0);
			// Only keys already in the keyring are found; this path does not call the key-find
			// handler.
			pub = (TElPGPPublicKey) FKeyring.findPublicKeyByFP(fp);
			if (pub != null)
			{
				BitsInKey[0] = pub.getBitsInKey();
				KeyMaterial[0] = pub.exportKeyMaterial();

				switch (pub.getPublicKeyAlgorithm())
				{
					case 17:
					{
						KeyAlgorithm[0] = 29698;
					} break;
					case 1:
					case 2:
					case 3:
					{
						KeyAlgorithm[0] = 29697;
					} break;
				
				}

			}
		}

	}
	
	/**
	 * Replacing the keyring selects index 0 only when the new ring has public keys; otherwise the
	 * old index is kept.
	 */
	public final void setKeyring(TElPGPKeyring Value)
	{
		if (FKeyring != Value)
		{
			FKeyring = Value;
			if (Value.getPublicCount() != 0)
				FKeyIndex = 0;
		}
	}
	
	public void setOnKeyFind(TElPGPSSLKeyFindEvent Value)
	{
		// Value's method record is copied into the owned field; the Value reference itself is not
		// stored.
		Value.fpcDeepCopy(FOnKeyFind);
	}
	
	public void setOnKeyValidate(TElPGPSSLKeyValidateEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyValidate);
	}
	
	public boolean validateRemoteCert(byte[] CertData, int DescriptorType)
	{
		boolean				Result = false;
		TElMemoryStream		KeyStream;
		TElPGPPublicKey 	key;
		TSBObject			PubKey;
		byte[]				FingerPrint;
		TSBPGPSignatureValidity Validity;
		
		PubKey = new TSBObject();
		FingerPrint = new byte[0];
		KeyStream = new TElMemoryStream();
		try {
			// svNoKey stays the verdict when no key is obtained or no validate handler is set.
			Validity = TSBPGPSignatureValidity.svNoKey;
			if (TElOpenPGPCertDescriptorType.fpcValueOf(DescriptorType).fpcOrdinal() != 0)
			{
				KeyStream.write(CertData, 0, (CertData != null) ? CertData.length : 0);
				key = new TElPGPPublicKey();
				try {
					KeyStream.seek(0L, TSBSeekOrigin.soFromBeginning);
					try {
						key.loadFromStream(KeyStream);
						// Validation runs only when a handler is attached.
						if (FOnKeyValidate.method.method != null)
							Validity = FOnKeyValidate.invoke(this, key, Validity);
					}
					catch (java.lang.Exception E) {
						// When the handler does not rethrow, a parse failure leaves the verdict at
						// svNoKey.
						if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
							throw E;
					}

				} finally {
					Object[] os = {key};
					SBUtils.freeAndNil(os);
					key = (TElPGPPublicKey) os[0];
				}

			}
			else 
			{
				FingerPrint = (byte[]) ArrayHelper.setLength(FingerPrint, new byte[(CertData != null) ? CertData.length : 0], false, true);
				SBBufferUtils.sbMove(CertData, 0, FingerPrint, 0, (CertData != null) ? CertData.length : 0);
				key = (TElPGPPublicKey) FKeyring.findPublicKeyByFP(FingerPrint);
				// For an unknown fingerprint, the key-find handler may supply a key by setting
				// PubKey.value. If it sets none, key stays null and validation is skipped.
				if ((key == null) && (FOnKeyFind.method.method != null))
				{
					FOnKeyFind.invoke(this, FingerPrint, PubKey);
					key = (TElPGPPublicKey) PubKey.value;
				}
				if ((key != null) && (FOnKeyValidate.method.method != null))
					Validity = FOnKeyValidate.invoke(this, key, Validity);

			}

		} finally {
			Object[] os = {KeyStream};
			SBUtils.freeAndNil(os);
			KeyStream = (TElMemoryStream) os[0];
		}

		// Accepts only when the final validity has ordinal 0.
		Result = (Validity.fpcOrdinal() == 0);
		return Result;	
	}
	
	
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
