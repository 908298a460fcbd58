package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.EElCertificateError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EElX509Error;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBPKIAsync;
import obnorix.Base.SBPunycode;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDHAlgorithmIdentifier;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDSAAlgorithmIdentifier;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAAlgorithmIdentifier;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST3411WithGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPublicKeyComputationToken;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAOAEPAlgorithmIdentifier;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;

public class TElX509CertificateEx extends TElX509Certificate {
	
	protected boolean FGenerate;

	protected TSBCertRemoteSignEvent FOnRemoteSign = new TSBCertRemoteSignEvent();

	protected boolean FGeneratingFromRequest = false;

	protected boolean FPreserveKeyMaterial = false;

	protected TElAlgorithmIdentifier FGenSigningKeyAlgorithm = null;
	
	protected TElAlgorithmIdentifier FGenSignatureAlgorithm = null;
	
	protected TElAlgorithmIdentifier FGenPublicKeyAlgorithm = null;
	
	protected TElPublicKeyMaterial FGenKeyMaterial = null;

	protected TElPublicKeyComputationToken FGenerationToken = null;
	
	protected byte[] FAltKeyID = SBUtils.emptyArray();

	protected int FPreferredHashAlg = 32767;

	protected boolean FSaveDefaultASN1Tags = false;
	
	protected TElRemoteSigningParams FRemoteSigningParams;

	static {
		initTypedConstsHelper();
	}
	
	public TElX509CertificateEx(){
		this(null);
	}

	public final void beginGenerate(int SigAlg, int KeyBits)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		{
			int LM = 0;
			LM = TElPublicKeyMaterial.getMaxPublicKeySize(TElPublicKeyMaterial.class, FCryptoProvider);
			if ((LM > 0) && (LM < (KeyBits << 5)))
			{
				throw new EElX509Error("Public key is too long");
			}
		}
		setupAlgorithmIdentifiers(SigAlg);
		switch (SBConstants.normalizeAlgorithmConstant(FGenPublicKeyAlgorithm.getAlgorithm()))
		{
			case 29697:
                FGenerationToken = SBPKIAsync.getGlobalAsyncCalculator().beginRSAGeneration(KeyBits << 5);
                break;
			case 29698:
                FGenerationToken = SBPKIAsync.getGlobalAsyncCalculator().beginDSAGeneration(KeyBits << 5);
                break;
			default:
				throw new EElX509Error("Invalid public key algorithm");
		}
		FGenerate = true;
	}

	public final void generate(int SigAlg, int KeyBits) 
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		FGenerate = true;
		try{
			if (FPreserveKeyMaterial)
			{
				if (FKeyMaterial == null)
				{
					throw new EElX509Error("Private key not found");
				}
				if (!FKeyMaterial.getSecretKey() && !(FCAAvailable) && (FRemoteSigningParams.getCertificateIndex() < 0))
				{
					throw new EElX509Error("Private key not found");
				}
			}
			setupAlgorithmIdentifiers(SigAlg);
			if (!algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm))
			{
				throw new EElX509Error("Signature algorithm mismatch");
			}
			if (!FPreserveKeyMaterial)
			{
				generateKeyMaterial(KeyBits << 5);
			}
			else
			{
				FGenKeyMaterial = FKeyMaterial;
		        FKeyMaterial = null;
			}
		    finishGeneration();
		}
		finally{
				FGenerate = false;
		}
	}
	
	public final byte[] handleRemoteSign(DestructibleObject sender, byte[] Buffer)
	{
		byte[] Result = new byte[0];
		if (FOnRemoteSign.method.method != null)
		{
			Result = FOnRemoteSign.invoke(sender, Buffer);
		}
		return Result;
	}

	
	public final void setCACertificate(TElX509Certificate X509Cert)
	{
		if (FCACert == null)
		{
			FCACert = new TElX509Certificate(null);
		}
		X509Cert.clone(FCACert, true);
		adjustCACertificateProperties();
	}
	
	public final void setupAlgorithmIdentifiers(int SigAlg)
	{
		int PKAlg = 0;
		int SigAlg2 = 0;
		{
			int[] __refPKAlg = new int[]{
				0
			};
			int[] __refSigAlg2 = new int[]{
				0
			};
			getKeyAndSignatureAlgorithm(SigAlg, FPreferredHashAlg, __refPKAlg, __refSigAlg2);
			PKAlg = __refPKAlg[0];
			SigAlg2 = __refSigAlg2[0];
		}
		if (FPreserveKeyMaterial && !(FGeneratingFromRequest) && (SBConstants.normalizeAlgorithmConstant(getPublicKeyAlgorithm()) != SBConstants.normalizeAlgorithmConstant(PKAlg)))
		{
			PKAlg = getPublicKeyAlgorithm();
			SigAlg2 = getSignatureAlgorithm();
		}
		if (FCAAvailable)
		{
			int HashAlg = 0;
			if (FPreferredHashAlg == 32767)
			{
				HashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SigAlg);
			}
			else
			{
				HashAlg = FPreferredHashAlg;
			}
			{
				int PKAlg2 = 0;
				PKAlg2 = FCACert.getPublicKeyAlgorithm();
				int[] __refPKAlg2 = new int[]{
					0
				};
				int[] __refSigAlg2 = new int[]{
					SigAlg2
				};
				getKeyAndSignatureAlgorithm(PKAlg2, HashAlg, __refPKAlg2, __refSigAlg2);
				SigAlg2 = __refSigAlg2[0];
			}
		}
		if ((PKAlg == 32767) || (SigAlg2 == 32767))
		{
			throw new EElX509Error("Unknown algorithm");
		}
		if (FGenPublicKeyAlgorithm != null)
		{
			Object[] __freePreFGenPublicKeyAlgorithm = new Object[]{ FGenPublicKeyAlgorithm };
			SBUtils.freeAndNil(__freePreFGenPublicKeyAlgorithm);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) __freePreFGenPublicKeyAlgorithm[0];
		}
		if (FGenSignatureAlgorithm != null)
		{
			Object[] __freePreFGenSignatureAlgorithm = new Object[]{ FGenSignatureAlgorithm };
			SBUtils.freeAndNil(__freePreFGenSignatureAlgorithm);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSignatureAlgorithm[0];
		}
		if (FGenSigningKeyAlgorithm != null)
		{
			Object[] __freePreFGenSigningKeyAlgorithm = new Object[]{ FGenSigningKeyAlgorithm };
			SBUtils.freeAndNil(__freePreFGenSigningKeyAlgorithm);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSigningKeyAlgorithm[0];
		}
		FGenPublicKeyAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, PKAlg);
		FGenSignatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, SigAlg2);

		switch (PKAlg)
		{
			case 23:
				((TElGOST3410AlgorithmIdentifier)FGenPublicKeyAlgorithm).setPublicKeyParamSet(TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A));
				break;
			case 24:
				((TElGOST3410AlgorithmIdentifier)FGenPublicKeyAlgorithm).setPublicKeyParamSet(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_GOST_CP_A));
				break;
		}

		if(PKAlg == 89){
			((TElEdDSAAlgorithmIdentifier)FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
		} else if(PKAlg == 91){
			((TElEdDSAAlgorithmIdentifier)FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd448ph);
		} else if(PKAlg == 90){
			((TElEdDSAAlgorithmIdentifier)FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519ph);
		} else if(PKAlg == 88){
			((TElEdDSAAlgorithmIdentifier)FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
		} else if(FGenPublicKeyAlgorithm instanceof TElEdDSAAlgorithmIdentifier){
			//Default is Ed25519.
			((TElEdDSAAlgorithmIdentifier)FGenPublicKeyAlgorithm).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
		}

		if (!(FCAAvailable))
		{
			FGenSigningKeyAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, PKAlg);
			if(FGenPublicKeyAlgorithm instanceof TElEdDSAAlgorithmIdentifier && FGenSignatureAlgorithm instanceof TElEdDSAAlgorithmIdentifier){
				((TElEdDSAAlgorithmIdentifier)FGenSignatureAlgorithm).setVariant(((TElEdDSAAlgorithmIdentifier)FGenPublicKeyAlgorithm).getVariant());
			}
		}
		else
		{
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier)FCACert.getPublicKeyAlgorithmIdentifier().clone();
		}	
	}
	
	public final boolean sign(byte[] InData, int InDataOffset, int InDataLen, byte[] OutData, int OutDataOffset, TSBInteger OutDataLen, boolean CreateChain, boolean Detached)
	{
		boolean Result = false;
		byte[] Buf = new byte[0];
		byte[] OutBuf = new byte[0];
		Buf = (byte[]) ArrayHelper.resizeArray(Buf, new byte[InDataLen], false, true);
		TSBInteger OutBufLen = new TSBInteger();
		TSBInteger.assign(0).fpcDeepCopy(OutBufLen);
		sign(Buf, OutBuf, OutBufLen, CreateChain, Detached);
		if (TSBInteger.greater(OutBufLen, OutDataLen))
		{
			OutBufLen.fpcDeepCopy(OutDataLen);
		}
		else
		{
			SBBufferUtils.sbMove(InData, InDataOffset, Buf, 0, InDataLen);
			byte[] LC_OutBuf0 = new byte[TSBInteger.assign(OutBufLen)];
			OutBuf = (byte[]) ArrayHelper.resizeArray(OutBuf, LC_OutBuf0, false, true);
			Result = sign(Buf, OutBuf, OutBufLen, CreateChain, Detached);
			if (Result)
			{
				SBBufferUtils.sbMove(OutBuf, 0, OutData, OutDataOffset, TSBInteger.assign(OutBufLen));
				OutBufLen.fpcDeepCopy(OutDataLen);
			}
		}
		return Result;
	}
	
	public final boolean verify(byte[] InData, int InDataOffset, int InDataLen, byte[] OutData, int OutDataOffset, int OutDataLen)
	{
		boolean Result = false;
		byte[] Buf = SBBufferUtils.cloneArray(InData, InDataOffset, InDataLen);
		byte[] OutBuf = SBBufferUtils.cloneArray(OutData, OutDataOffset, OutDataLen);
		Result = verify(Buf, OutBuf);
		return Result;
	}
	
	public TElX509CertificateEx(TSBBaseObject AOwner){
		super(AOwner);
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningParams.setCertificateIndex(-1);
	}

	public final void beginGenerate(TElX509Certificate CACert, int SigAlg, int KeyBits) 
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!(CACert.getPrivateKeyExists()) && (FRemoteSigningParams.getCertificateIndex() < 0))
		{
			SBX509.raiseX509Error(20483);
		}
		setCACertificate(CACert);
		setCAAvailable(true);
		beginGenerate(SigAlg, KeyBits);
	}

	public final void generate(TElAlgorithmIdentifier PKAlg, TElAlgorithmIdentifier SigAlg, int KeyBits) 
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		FGenerate = true;
		try{
			if (FPreserveKeyMaterial)
			{
				if (FKeyMaterial == null)
				{
					throw new EElX509Error("Private key not found");
				}
				if (!FKeyMaterial.getSecretKey() && !(FCAAvailable) && (FRemoteSigningParams.getCertificateIndex() < 0))
				{
					throw new EElX509Error("Private key not found");
				}
			}
			setupAlgorithmIdentifiers(PKAlg, SigAlg);
			if (!algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm))
			{
				throw new EElX509Error("Signature algorithm mismatch");
			}
			if (!FPreserveKeyMaterial)
			{
				generateKeyMaterial(KeyBits);
			}
			else
			{
				FGenKeyMaterial = FKeyMaterial;
                FKeyMaterial = null;
			}
			finishGeneration();
		}
		finally{
				FGenerate = false;
		}
	}

	public final void setCACertificate(byte[] CAData)
	{
		if (FCACert == null)
		{
			FCACert = new TElX509Certificate(null);
		}
		FCACert.loadFromBuffer(CAData);
		adjustCACertificateProperties();
	}
	
	public final void setupAlgorithmIdentifiers(TElAlgorithmIdentifier PKAlg, TElAlgorithmIdentifier SigAlg)
	{
		if (FPreserveKeyMaterial && !(FGeneratingFromRequest) && (SBConstants.normalizeAlgorithmConstant(getPublicKeyAlgorithm()) != SBConstants.normalizeAlgorithmConstant(PKAlg.getAlgorithm())))
		{
			PKAlg = getPublicKeyAlgorithmIdentifier();
			SigAlg = getSignatureAlgorithmIdentifier();
		}
		if ((PKAlg == null) || (SigAlg == null))
		{
			throw new EElX509Error("Unknown algorithm");
		}
		if (FGenPublicKeyAlgorithm != null)
		{
			Object[] __freePreFGenPublicKeyAlgorithm = new Object[]{ FGenPublicKeyAlgorithm };
			SBUtils.freeAndNil(__freePreFGenPublicKeyAlgorithm);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) __freePreFGenPublicKeyAlgorithm[0];
		}
		if (FGenSignatureAlgorithm != null)
		{
			Object[] __freePreFGenSignatureAlgorithm = new Object[]{ FGenSignatureAlgorithm };
			SBUtils.freeAndNil(__freePreFGenSignatureAlgorithm);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSignatureAlgorithm[0];
		}
		if (FGenSigningKeyAlgorithm != null)
		{
			Object[] __freePreFGenSigningKeyAlgorithm = new Object[]{ FGenSigningKeyAlgorithm };
			SBUtils.freeAndNil(__freePreFGenSigningKeyAlgorithm);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSigningKeyAlgorithm[0];
		}
		FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier)PKAlg.clone();
		FGenSignatureAlgorithm = (TElAlgorithmIdentifier)SigAlg.clone();
		FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier)(FCAAvailable ? FCACert.getPublicKeyAlgorithmIdentifier() : PKAlg).clone();
		if (FGeneratingFromRequest && !algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm))
		{
			if (FCAAvailable)
			{
				Object[] __freePreFGenSignatureAlgorithm = new Object[]{ FGenSignatureAlgorithm };
				SBUtils.freeAndNil(__freePreFGenSignatureAlgorithm);
				FGenSignatureAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSignatureAlgorithm[0];
				FGenSignatureAlgorithm = (TElAlgorithmIdentifier)FGenSigningKeyAlgorithm.clone();
			}
		}
	}
	

	public final boolean sign(byte[] InData, byte[] OutData, TSBInteger OutDataLen, boolean CreateChain, boolean Detached)
	{
		boolean Result = false;
		TElMemoryCertStorage Storage = new TElMemoryCertStorage(null);
		TElMessageSigner Signer = new TElMessageSigner(null);
		try{
			Storage.add(this, true);
			Signer.setCertStorage(Storage);
			Signer.setHashAlgorithm((FPreferredHashAlg != 32767) ? FPreferredHashAlg : 28929);
			Signer.setIncludeCertificates(CreateChain);
			Result = Signer.sign(InData,  OutData, OutDataLen, Detached) == 0;
		}
		finally{
				{
					Object[] __freePreSigner = new Object[]{ Signer };
					SBUtils.freeAndNil(__freePreSigner);
					Signer = (TElMessageSigner) __freePreSigner[0];
				}
				{
					Object[] __freePreStorage = new Object[]{ Storage };
					SBUtils.freeAndNil(__freePreStorage);
					Storage = (TElMemoryCertStorage) __freePreStorage[0];
				}
		}
		return Result;
	}

	public final boolean verify(byte[] InData, byte[] OutData)
	{
		boolean Result = false;
		TSBInteger InDataLen = new TSBInteger();
		TElMemoryCertStorage Storage = new TElMemoryCertStorage(null);
		TElMessageVerifier Verifier = new TElMessageVerifier(null);
		try{
			Verifier.setCertStorage(Storage);
			Storage.add(this, true);
			TSBInteger.assign(0).fpcDeepCopy(InDataLen);
			if (TElMessageVerifier.isSignatureDetached(OutData))
			{
				if (Verifier.verifyDetached(InData,  OutData) == 0)
				{
					Result = true;
				}
			}
			else
			{
				byte[] InDataTmp = new byte[0];
				Verifier.verify(OutData, InDataTmp, InDataLen);
				byte[] LC_InDataTmp2 = new byte[TSBInteger.assign(InDataLen)];
				InDataTmp = (byte[]) ArrayHelper.resizeArray(InDataTmp, LC_InDataTmp2, false, true);
				if (Verifier.verify(OutData, InDataTmp, InDataLen) == 0)
				{
					if (TSBInteger.equal(TSBInteger.assign( (InData != null) ? InData.length : 0), InDataLen) && SBBufferUtils.compareMem(InData, InDataTmp))
					{
						Result = true;
					}
				}
			}
		}
		finally{
				{
					Object[] __freePreStorage = new Object[]{ Storage };
					SBUtils.freeAndNil(__freePreStorage);
					Storage = (TElMemoryCertStorage) __freePreStorage[0];
				}
				{
					Object[] __freePreVerifier = new Object[]{ Verifier };
					SBUtils.freeAndNil(__freePreVerifier);
					Verifier = (TElMessageVerifier) __freePreVerifier[0];
				}
		}
		return Result;
	}
	
	public final void generate(TElX509Certificate CACert, int SigAlg, int KeyBits)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!(CACert.getPrivateKeyExists()) && (FRemoteSigningParams.getCertificateIndex() < 0))
		{
			SBX509.raiseX509Error(20483);
		}
		setCACertificate(CACert);
		setCAAvailable(true);
		generate(SigAlg, KeyBits);
	}
	

	public final void generate(TElX509Certificate CACert, TElAlgorithmIdentifier PKAlg, TElAlgorithmIdentifier SigAlg, int KeyBits)
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!(CACert.getPrivateKeyExists()) && (FRemoteSigningParams.getCertificateIndex() < 0))
		{
			SBX509.raiseX509Error(20483);
		}
		setCACertificate(CACert);
		setCAAvailable(true);
		generate(PKAlg, SigAlg, KeyBits);
	}

	public final void generate(TElCertificateRequest Request, TElX509CertificateEx CACert, TElAlgorithmIdentifier SigAlg, boolean IgnoreSubjectInRequest) 
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(1))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (!getPrivateKeyExists() && (FRemoteSigningParams.getCertificateIndex() < 0))
		{
			throw new EElCertificateError("Private key not found");
		}
		if (CACert == null)
		{
			throw new EElCertificateError("Invalid pointer");
		}
		if (!Request.validateSignature())
		{
			throw new EElCertificateError("Invalid request signature");
		}
		CACert.clearData();
		CACert.setCACertificate(this);
		CACert.setCAAvailable(true);
		if (IgnoreSubjectInRequest)
		{
			CACert.getSubjectRDN().setCount(Request.getSubject().getCount());
			
			for(int __vforvar0 = 0, __stop0 = Request.getSubject().getCount() - 1; __vforvar0 <= __stop0; __vforvar0++)
			{
				int i = __vforvar0;
				CACert.getSubjectRDN().setOID(i, SBBufferUtils.cloneArray(Request.getSubject().getOID(i)));
				CACert.getSubjectRDN().setValue(i, SBBufferUtils.cloneArray(Request.getSubject().getValue(i)));
				CACert.getSubjectRDN().setTag(i, (byte) (Request.getSubject().getTag(i) & 0xff));
			}
		}
		CACert.updateGenerationParams( (TElPublicKeyMaterial)Request.getKeyMaterial().clone());
		TElAlgorithmIdentifier SigAlg2 = null;
		if (SigAlg != null)
		{
			SigAlg2 = (TElAlgorithmIdentifier)SigAlg.clone();
		}
		else
		{
			SigAlg2 =  selectSignatureAlgorithmIdentifier(getPublicKeyAlgorithmIdentifier(), FPreferredHashAlg);
		}
		CACert.getRemoteSigningParams().assign(getRemoteSigningParams());
		CACert.setOnRemoteSign(new TSBCertRemoteSignEvent(this, "handleRemoteSign", new Class<?>[]{
					DestructibleObject.class, (new byte[0]).getClass()}));
		try{
			CACert.generate(Request.getPublicKeyAlgorithmIdentifier(), SigAlg2, 0);
		}
		finally{
				{
					Object[] __freePreSigAlg2 = new Object[]{ SigAlg2 };
					SBUtils.freeAndNil(__freePreSigAlg2);
					SigAlg2 = (TElAlgorithmIdentifier) __freePreSigAlg2[0];
				}
		}
	}

	public final void generate(TElCertificateRequest Request, TElX509CertificateEx CACert, boolean IgnoreSubjectInRequest) 
	{
		generate(Request, CACert, null, IgnoreSubjectInRequest);
	}

	public final static void endGenerateDSA(X509ExScope __scope)
	{
		byte[] priv = new byte[0];
		boolean Result = false;
		int privlen = 0;
		int[] __refprivlen = new int[]{
			privlen
		};
		SBPKIAsync.getGlobalAsyncCalculator().endDSAGeneration(__scope.owner.FGenerationToken, priv, 0, __refprivlen);
		privlen = __refprivlen[0];
		byte[] LC_priv0 = new byte[privlen];
		priv = (byte[]) ArrayHelper.resizeArray(priv, LC_priv0, false, true);
		__refprivlen[0] = privlen;
		Result = SBPKIAsync.getGlobalAsyncCalculator().endDSAGeneration(__scope.owner.FGenerationToken, priv, 0, __refprivlen);
		privlen = __refprivlen[0];
		if (!Result)
		{
			throw new EElCertificateError("Internal Error. Please contact ObnoRix support for details.");
		}
		__scope.owner.FGenKeyMaterial = new TElDSAKeyMaterial(__scope.owner.FCryptoProvider);
		__scope.owner.FGenKeyMaterial.loadSecret(priv, 0, privlen);
	}

	public final static void endGenerateRSA(X509ExScope __scope)
	{
		byte[] priv = new byte[0];
		boolean Result = false;
		int privlen = 0;
		int[] __refprivlen = new int[]{
			privlen
		};
		SBPKIAsync.getGlobalAsyncCalculator().endRSAGeneration(__scope.owner.FGenerationToken, priv, 0, __refprivlen);
		privlen = __refprivlen[0];
		byte[] LC_priv0 = new byte[privlen];
		priv = (byte[]) ArrayHelper.resizeArray(priv, LC_priv0, false, true);
		__refprivlen[0] = privlen;
		Result = SBPKIAsync.getGlobalAsyncCalculator().endRSAGeneration(__scope.owner.FGenerationToken, priv, 0, __refprivlen);
		privlen = __refprivlen[0];
		if (!Result)
		{
			throw new EElCertificateError("Internal Error. Please contact ObnoRix support for details.");
		}
		__scope.owner.FGenKeyMaterial = new TElRSAKeyMaterial(__scope.owner.FCryptoProvider);
		__scope.owner.FGenKeyMaterial.loadParameters(__scope.owner.FGenPublicKeyAlgorithm);
		__scope.owner.FGenKeyMaterial.loadSecret(priv, 0, privlen);
	}

	public final static int composeSigAlgorithmFromPKAndHashAlgorithms(X509ExLocals __scope, int PKAlgID, int HashAlgID)
	{
		int Result = 0;
		switch (PKAlgID)
		{
		case 0:
			switch (HashAlgID)
			{
				case 28930:
					Result = 2;
					break;
				case 28931:
					Result = 1;
					break;
				case 28932:
					Result = 8;
					break;
				case 28933:
					Result = 9;
					break;
				case 28934:
					Result = 10;
					break;
				case 28935:
					Result = 7;
					break;
				case 28937:
					Result = 13;
					break;
				case 28943:
					Result = 48;
					break;
				case 28944:
					Result = 50;
					break;
				case 28945:
					Result = 51;
					break;
				case 28946:
					Result = 49;
					break;
				case 28947:
					Result = 62;
					break;
				case 28948:
					Result = 63;
					break;
				case 28949:
					Result = 64;
					break;
				case 28950:
					Result = 65;
					break;
				case 28951:
					Result = 66;
					break;
				case 28952:
					Result = 67;
					break;
				case 28953:
					Result = 68;
					break;
				case 28954:
					Result = 69;
					break;
				default:
					Result = 3;
					break;
			}
			break;
		case 4:
			switch (HashAlgID)
			{
				case 28932:
					Result = 35;
					break;
				case 28935:
					Result = 34;
					break;
				case 28943:
					Result = 60;
					break;
				case 28946:
					Result = 61;
					break;
				case 28949:
					Result = 86;
					break;
				case 28950:
					Result = 87;
					break;
				default:
					Result = 5;
					break;
			}
			break;
		case 21:
			switch (HashAlgID)
			{
				case 28932:
					Result = 18;
					break;
				case 28933:
					Result = 19;
					break;
				case 28934:
					Result = 20;
					break;
				case 28935:
					Result = 17;
					break;
				case 28943:
					Result = 52;
					break;
				case 28944:
					Result = 54;
					break;
				case 28945:
					Result = 55;
					break;
				case 28946:
					Result = 53;
					break;
				case 28947:
					Result = 70;
					break;
				case 28948:
					Result = 71;
					break;
				case 28949:
					Result = 72;
					break;
				case 28950:
					Result = 73;
					break;
				case 28951:
					Result = 74;
					break;
				case 28952:
					Result = 75;
					break;
				case 28953:
					Result = 76;
					break;
				case 28954:
					Result = 77;
					break;
				default:
					Result = 15;
					break;
			}
			break;
		case 88:
		case 89:
		case 90:
		case 91:
			Result = 93;
			break;
		default:
			Result = 32767;
			break;
		}
		return Result;
	}

	public final static byte[] writeDHPublicKey(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		if (!(__scope.owner.FKeyMaterial instanceof TElDHKeyMaterial))
		{
			Result = SBUtils.emptyArray();
		}
		else
		{
			{
				byte[] InternalSeq = new byte[0];
				{
					byte[] LC_Y = SBBufferUtils.cloneArray(((TElDHKeyMaterial)__scope.owner.FKeyMaterial).getY());
					InternalSeq = SBASN1.writeInteger(LC_Y, (byte) 2);
					byte[][] __refY = new byte[][]{ LC_Y };
					SBUtils.releaseArray(__refY);
				}
				Result = SBASN1.writeBitString(InternalSeq);
				byte[][] __refInternalSeq = new byte[][]{ InternalSeq };
				SBUtils.releaseArray(__refInternalSeq);
			}
		}
		return Result;
	}

	public final static byte[] writeDSAPublicKey(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		{
			byte[] InternalSeq = SBUtils.emptyArray();
			InternalSeq = SBUtils.emptyArray();
			if (!(__scope.owner.FKeyMaterial instanceof TElDSAKeyMaterial))
			{
				Result = SBUtils.emptyArray();
			}
			else
			{
				{
					byte[] LC_Y = SBBufferUtils.cloneArray(((TElDSAKeyMaterial)__scope.owner.FKeyMaterial).getY());
					LC_Y = SBASN1.writeInteger(LC_Y, (byte) 2);
					InternalSeq = LC_Y;
				}
				Result = SBASN1.writeBitString(InternalSeq);
				byte[][] __refInternalSeq = new byte[][]{ InternalSeq };
				SBUtils.releaseArray(__refInternalSeq);
			}
		}
		return Result;
	}

	public final static byte[] writeECPublicKey(X509ExScope __scope)
	{
		TSBInteger PublicKeyLen = new TSBInteger();
		byte[] PublicKey = new byte[0];
		byte[] Result = new byte[0];
		if (!(__scope.owner.FKeyMaterial instanceof TElECKeyMaterial))
		{
			Result = SBUtils.emptyArray();
		}
		else
		{
			{
				TSBInteger.assign(0).fpcDeepCopy(PublicKeyLen);
				((TElECKeyMaterial)__scope.owner.FKeyMaterial).savePublic(PublicKey, 0, PublicKeyLen);
				byte[] LC_PublicKey0 = new byte[TSBInteger.assign(PublicKeyLen)];
				PublicKey = (byte[]) ArrayHelper.resizeArray(PublicKey, LC_PublicKey0, false, true);
				((TElECKeyMaterial)__scope.owner.FKeyMaterial).savePublic(PublicKey, 0, PublicKeyLen);
				Result = SBASN1.writeBitString(PublicKey);
				byte[][] __refPublicKey = new byte[][]{ PublicKey };
				SBUtils.releaseArray(__refPublicKey);
			}
		}
		return Result;
	}
	
	public final static byte[] writeEdDSAPublicKey(X509ExScope __scope)
	{
		TSBInteger PublicKeyLen = new TSBInteger();
		byte[] PublicKey = new byte[0];
		byte[] Result = new byte[0];
		if (!(__scope.owner.FKeyMaterial instanceof TElEdDSAKeyMaterial))
		{
			Result = SBUtils.emptyArray();
		}
		else
		{
			{
				TSBInteger.assign(0).fpcDeepCopy(PublicKeyLen);
				__scope.owner.FKeyMaterial.savePublic(PublicKey, 0, PublicKeyLen);
				byte[] LC_PublicKey0 = new byte[TSBInteger.assign(PublicKeyLen)];
				PublicKey = (byte[]) ArrayHelper.resizeArray(PublicKey, LC_PublicKey0, false, true);
				__scope.owner.FKeyMaterial.savePublic(PublicKey, 0, PublicKeyLen);	
				
				byte[] Buffer = new byte[TSBInteger.assign(PublicKeyLen)];
				Buffer = (byte[]) ArrayHelper.resizeArray(PublicKey, Buffer, false, true);
				
				Result = SBASN1.writeBitString(Buffer);
				byte[][] __refBuffer = new byte[][]{ Buffer };
				SBUtils.releaseArray(__refBuffer);
			}

		}
		return Result;
	}

	public final static byte[] writeGOST2001PublicKey(X509ExScope __scope)
	{
		TSBInteger PublicKeyLen = new TSBInteger();
		byte[] PublicKey = new byte[0];
		byte[] Result = new byte[0];
		if (!(__scope.owner.FKeyMaterial instanceof TElGOST2001KeyMaterial))
		{
			Result = SBUtils.emptyArray();
		}
		else
		{
			{
				TSBInteger.assign(0).fpcDeepCopy(PublicKeyLen);
				((TElGOST2001KeyMaterial)__scope.owner.FKeyMaterial).savePublic(PublicKey, 0, PublicKeyLen);
				byte[] LC_PublicKey0 = new byte[TSBInteger.assign(PublicKeyLen)];
				PublicKey = (byte[]) ArrayHelper.resizeArray(PublicKey, LC_PublicKey0, false, true);
				((TElGOST2001KeyMaterial)__scope.owner.FKeyMaterial).savePublic(PublicKey, 0, PublicKeyLen);	
				Result = SBASN1.writeBitString(SBASN1.writeOctetString(PublicKey));
			}

		}
		return Result;
	}

	public final static byte[] writeGOST94PublicKey(X509ExScope __scope)
	{
		TSBInteger PublicKeyLen = new TSBInteger();
		byte[] PublicKey = new byte[0];
		byte[] Result = new byte[0];
		if (!(__scope.owner.FKeyMaterial instanceof TElGOST94KeyMaterial))
		{
			Result = SBUtils.emptyArray();
		}
		else
		{
			{
				TSBInteger.assign(0).fpcDeepCopy(PublicKeyLen);
				((TElGOST94KeyMaterial)__scope.owner.FKeyMaterial).savePublic(PublicKey, 0, PublicKeyLen);
				byte[] LC_PublicKey0 = new byte[TSBInteger.assign(PublicKeyLen)];
				PublicKey = (byte[]) ArrayHelper.resizeArray(PublicKey, LC_PublicKey0, false, true);
				((TElGOST94KeyMaterial)__scope.owner.FKeyMaterial).savePublic(PublicKey, 0, PublicKeyLen);
				byte[] Buffer = SBASN1.writeOctetString(PublicKey);
				Result = SBASN1.writeBitString(Buffer);
				byte[][] __refPublicKey = new byte[][]{ PublicKey };
				SBUtils.releaseArray(__refPublicKey);
			}

		}
		return Result;
	}


	public final static byte[] writeRSAPublicKey(X509ExScope __scope)
	{
		TSBInteger PublicKeyLen = new TSBInteger();
		byte[] PublicKey = new byte[0];
		byte[] Result = new byte[0];
		if (!(__scope.owner.FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			Result = SBUtils.emptyArray();
		}
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(PublicKeyLen);
			((TElRSAKeyMaterial)__scope.owner.FKeyMaterial).setRawPublicKey(true);
			__scope.owner.FKeyMaterial.savePublic(PublicKey, 0, PublicKeyLen);
			byte[] LC_PublicKey0 = new byte[TSBInteger.assign(PublicKeyLen)];
			PublicKey = (byte[]) ArrayHelper.resizeArray(PublicKey, LC_PublicKey0, false, true);
			__scope.owner.FKeyMaterial.savePublic(PublicKey, 0, PublicKeyLen);
			{
				byte[] Buffer = new byte[TSBInteger.assign(PublicKeyLen)];
				Buffer = (byte[]) ArrayHelper.resizeArray(PublicKey, Buffer, false, true);
				Result = SBASN1.writeBitString(Buffer);
			}
		}
		return Result;
	}
	
	public final static byte[] writeSignature(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		byte[] Buf = new byte[0];
		int[] __refBuflen = new int[]{
			0
		};
		byte[][] __refBuf = new byte[][]{
			Buf
		};
		__scope.owner.FGenSignatureAlgorithm.saveToBuffer(__refBuf, __refBuflen);
		Buf = (byte[]) ArrayHelper.resizeArray(__refBuf[0], new byte[__refBuflen[0]], false, true);
		__refBuf = new byte[][]{
			Buf
		};
		__scope.owner.FGenSignatureAlgorithm.saveToBuffer(__refBuf, __refBuflen);
		Result = (byte[]) ArrayHelper.resizeArray(__refBuf[0], new byte[__refBuflen[0]], false, true);
		return Result;
	}

	public final static byte[] writeSignatureAlgorithm(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		if (__scope.owner.FGenSignatureAlgorithm == null)
		{
			throw new EElX509Error("Invalid signature algorithm");
		}
		if (!__scope.owner.FGenSignatureAlgorithm.getIsSignatureAlgorithm())
		{
			throw new EElX509Error("Invalid signature algorithm");
		}
		byte[] Buf = new byte[0];
		int[] __refBuflen = new int[]{
			0
		};
		byte[][] __refBuf = new byte[][]{
			Buf
		};
		__scope.owner.FGenSignatureAlgorithm.saveToBuffer(__refBuf, __refBuflen);
		Buf = (byte[]) ArrayHelper.resizeArray(__refBuf[0], new byte[__refBuflen[0]], false, true);
		__refBuf = new byte[][]{
			Buf
		};
		__scope.owner.FGenSignatureAlgorithm.saveToBuffer(__refBuf, __refBuflen);
		Result = (byte[]) ArrayHelper.resizeArray(__refBuf[0], new byte[__refBuflen[0]], false, true);
		return Result;
	}

	public final static byte[] writeSignatureValue(X509ExScope __scope, byte[] Buf)
	{
		byte[] Result = new byte[0];
		byte[] SignatureData = SBUtils.emptyArray();
		if (__scope.owner.FRemoteSigningParams.getCertificateIndex() >= 0)
		{
			byte[] Digest = null;
			if (!__scope.owner.FRemoteSigningParams.getExternalHashCalculation())
			{
				int HashAlg = __scope.owner.FGenSignatureAlgorithm.getSignatureHashAlgorithm();
				Digest = TElHashFunction.hash(TElHashFunction.class, HashAlg, Buf, 0, (Buf != null) ?  Buf.length : 0);
			}
			else
			{
				Digest = Buf;
			}
			{
				byte[] LC_SignatureData = new byte[0];
				byte[] InputData = Digest;
				if (__scope.owner.FOnRemoteSign.method.method != null)
				{
					LC_SignatureData = __scope.owner.FOnRemoteSign.invoke(__scope.owner, InputData);
				}
				SignatureData = LC_SignatureData;
			}
			Result = SBASN1.writeBitString(SignatureData);
		}
		else
		{
			TElPublicKeyCrypto Signer = null;
			TElAlgorithmIdentifier SigAlg = __scope.owner.FGenSignatureAlgorithm;
			if (SigAlg instanceof TElRSAAlgorithmIdentifier || SigAlg instanceof TElRSAPSSAlgorithmIdentifier)
			{
				Signer = new TElRSAPublicKeyCrypto(__scope.owner.FGenSignatureAlgorithm.getAlgorithm(), null);
				((TElRSAPublicKeyCrypto)Signer).setUseAlgorithmPrefix(true);
			}
			else if (SigAlg instanceof TElDSAAlgorithmIdentifier)
			{
				Signer = new TElDSAPublicKeyCrypto(__scope.owner.FGenSignatureAlgorithm.getAlgorithm(), null);
			}
			else if (SigAlg instanceof TElECDSAAlgorithmIdentifier)
			{
				Signer = new TElECDSAPublicKeyCrypto(__scope.owner.FGenSignatureAlgorithm.getAlgorithm(), null);
			}
			else if (SigAlg instanceof TElGOST3411WithGOST3410AlgorithmIdentifier && SigAlg.getAlgorithm() == 25)
			{
				Signer = new TElGOST94PublicKeyCrypto(__scope.owner.FGenSignatureAlgorithm.getAlgorithm(), null);
			}
			else if (SigAlg instanceof TElGOST3411WithGOST3410AlgorithmIdentifier && SigAlg.getAlgorithm() == 26)
			{
				Signer = new TElGOST2001PublicKeyCrypto(__scope.owner.FGenSignatureAlgorithm.getAlgorithm(), null);
			}
			else if (SigAlg instanceof TElEdDSAAlgorithmIdentifier)
			{
				Signer = new TElEdDSAPublicKeyCrypto(__scope.owner.FGenSignatureAlgorithm.getAlgorithm(), null);
			}
			else
			{
				throw new EElX509Error("Invalid signature algorithm");
			}
			try{
				Signer.loadParameters(__scope.owner.FGenSignatureAlgorithm);
				Signer.setInputIsHash(false);
				Signer.setKeyMaterial(__scope.owner.FSigningKey);
				// first call only reports the required signature size
				int signLen = Signer.signDetached(Buf, 0, (Buf != null) ? Buf.length : 0, SignatureData, 0, 0);
				SignatureData = (byte[]) ArrayHelper.resizeArray(SignatureData, new byte[signLen], false, true);
				int len = Signer.signDetached(Buf, 0, (Buf != null) ? Buf.length : 0, SignatureData, 0, signLen);
				byte[] Buffer = (byte[]) ArrayHelper.resizeArray(SignatureData, new byte[len], false, true);
				Result = SBASN1.writeBitString(Buffer);
			}
			finally{
					{
						Object[] __freePreSigner = new Object[]{ Signer };
						SBUtils.freeAndNil(__freePreSigner);
						Signer = (TElPublicKeyCrypto) __freePreSigner[0];
					}
			}
		}
		return Result;
	}

	public final static byte[] writeSubjectPublicKey(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		TElAlgorithmIdentifier PKAlg = __scope.owner.FGenPublicKeyAlgorithm;
		if (PKAlg instanceof TElRSAAlgorithmIdentifier || PKAlg instanceof TElRSAPSSAlgorithmIdentifier || PKAlg instanceof TElRSAOAEPAlgorithmIdentifier)
		{
			Result = writeRSAPublicKey(__scope);
		}
		else if (PKAlg instanceof TElDHAlgorithmIdentifier)
		{
			Result = writeDHPublicKey(__scope);
		}
		else if (PKAlg instanceof TElDSAAlgorithmIdentifier)
		{
			Result = writeDSAPublicKey(__scope);
		}
		else if (PKAlg instanceof TElECAlgorithmIdentifier || PKAlg instanceof TElECDSAAlgorithmIdentifier)
		{
			Result = writeECPublicKey(__scope);
		}
		else if (PKAlg instanceof TElEdDSAAlgorithmIdentifier)
		{
			Result = writeEdDSAPublicKey(__scope);
		}
		else if (PKAlg instanceof TElGOST3410AlgorithmIdentifier && PKAlg.getAlgorithm() == 23)
		{
			Result = writeGOST94PublicKey(__scope);
		}
		else if (PKAlg instanceof TElGOST3410AlgorithmIdentifier && PKAlg.getAlgorithm() == 24)
		{
			Result = writeGOST2001PublicKey(__scope);
		}
		return Result;
	}
	
	public final static byte[] writeSubjectPublicKeyInfo(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		{
			byte[] InternalSeq = new byte[0];
			{
				byte[] Arr = new byte[0];
				int[] __refArrlen = new int[]{
					0
				};
				byte[][] __refArr = new byte[][]{
					Arr
				};
				__scope.owner.FGenPublicKeyAlgorithm.saveToBuffer(__refArr, __refArrlen);
				Arr = (byte[]) ArrayHelper.resizeArray(__refArr[0], new byte[__refArrlen[0]], false, true);
				__refArr = new byte[][]{
					Arr
				};
				__scope.owner.FGenPublicKeyAlgorithm.saveToBuffer(__refArr, __refArrlen);
				Arr = (byte[]) ArrayHelper.resizeArray(__refArr[0], new byte[__refArrlen[0]], false, true);
				byte[][] InternalSeq2 = new byte[][]{
					Arr, writeSubjectPublicKey(__scope)
				};
				InternalSeq = SBASN1.writeArraySequence(InternalSeq2);
			}
			Result = InternalSeq;
		}
		return Result;
	}

	public final static byte[] writeTBSCertificate(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		{
			byte[][] InternalSeq = new byte[0][];
			boolean HasExtensions = false;
			HasExtensions = (__scope.owner.FCertificateExtensions.getIncluded() != 0) || (__scope.owner.FCertificateExtensions.getOtherCount() > 0);
			byte[][] LC_InternalSeq = null;
			if (!HasExtensions)
			{
				byte[][] LC_InternalSeq2 = new byte[7][];
				LC_InternalSeq = (byte[][]) ArrayHelper.resizeArray(InternalSeq, LC_InternalSeq2, false, true);
			}
			else
			{
				byte[][] LC_InternalSeq3 = new byte[8][];
				LC_InternalSeq = (byte[][]) ArrayHelper.resizeArray(InternalSeq, LC_InternalSeq3, false, true);
			}
			InternalSeq = LC_InternalSeq;
			InternalSeq[0] = writeVersion(__scope);
			InternalSeq[1] = __scope.owner.writeSerialNumber();
			InternalSeq[2] = writeSignature(__scope);
			InternalSeq[3] = __scope.owner.writeIssuer();
			InternalSeq[4] = writeValidity(__scope);
			InternalSeq[5] = __scope.owner.writeSubject();
			InternalSeq[6] = writeSubjectPublicKeyInfo(__scope);
			if (HasExtensions)
			{
				TElExtensionWriter ExtWriter = new TElExtensionWriter(__scope.owner.FCertificateExtensions, true);
				try{
					ExtWriter.setSaveDefaultASN1Tags(__scope.owner.FSaveDefaultASN1Tags);
					InternalSeq[7] = ExtWriter.writeExtensions();
				}
				finally{
						{
							Object[] __freePreExtWriter = new Object[]{ ExtWriter };
							SBUtils.freeAndNil(__freePreExtWriter);
							ExtWriter = (TElExtensionWriter) __freePreExtWriter[0];
						}
				}
			}
			Result = SBASN1.writeArraySequence(InternalSeq);
		}
		return Result;
	}

	public final static byte[] writeValidity(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		{
			byte[][] InternalSeq = new byte[0][];
			byte[][] LC_InternalSeq = null;
			byte[][] LC_InternalSeq2 = new byte[2][];
			LC_InternalSeq = (byte[][]) ArrayHelper.resizeArray(InternalSeq, LC_InternalSeq2, false, true);
			InternalSeq = LC_InternalSeq;
			if (__scope.owner.FtbsCertificate.getValidity().NotBefore.getYear() + 1900 >= 2050)
			{
				InternalSeq[0] = SBASN1.writeGeneralizedTime(__scope.owner.FtbsCertificate.getValidity().NotBefore);
			}
			else
			{
				InternalSeq[0] = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(__scope.owner.FtbsCertificate.getValidity().NotBefore, false));
			}
			if (__scope.owner.FtbsCertificate.getValidity().NotAfter.getYear() + 1900 >= 2050)
			{
				InternalSeq[1] = SBASN1.writeGeneralizedTime(__scope.owner.FtbsCertificate.getValidity().NotAfter);
			}
			else
			{
				InternalSeq[1] = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(__scope.owner.FtbsCertificate.getValidity().NotAfter, false));
			}
			Result = SBASN1.writeArraySequence(InternalSeq);
		}
		return Result;
	}

	public final static byte[] writeVersion(X509ExScope __scope)
	{
		byte[] Result = new byte[0];
		if (((__scope.owner.getExtensions().getIncluded() != 0) || (__scope.owner.getExtensions().getOtherCount() > 0)) && ((__scope.owner.FtbsCertificate.getVersion() & 0xff) < 3))
		{
			__scope.owner.FtbsCertificate.setVersion((byte) 3);
		}
		if ((__scope.owner.FtbsCertificate.getVersion() & 0xff) < 1)
		{
			__scope.owner.FtbsCertificate.setVersion((byte) 1);
		}
		if ((__scope.owner.FtbsCertificate.getVersion() & 0xff) > 4)
		{
			__scope.owner.FtbsCertificate.setVersion((byte) 4);
		}
		byte[] LC_Result = SBASN1.writeInteger((__scope.owner.FtbsCertificate.getVersion() & 0xff) - 1, (byte) 2);
		Result = SBASN1.writeExplicit(LC_Result);
		return Result;
	}
		
	public static void initTypedConstsHelper(){
	}

	@Override
	public void Destroy()
	{
		if (FGenerationToken != null)
		{
			{
				Object[] __freePreFGenerationToken = new Object[]{ FGenerationToken };
				SBUtils.freeAndNil(__freePreFGenerationToken);
				FGenerationToken = (TElPublicKeyComputationToken) __freePreFGenerationToken[0];
			}
		}
		if (FGenSigningKeyAlgorithm != null)
		{
			{
				Object[] __freePreFGenSigningKeyAlgorithm = new Object[]{ FGenSigningKeyAlgorithm };
				SBUtils.freeAndNil(__freePreFGenSigningKeyAlgorithm);
				FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSigningKeyAlgorithm[0];
			}
		}
		if (FGenSignatureAlgorithm != null)
		{
			{
				Object[] __freePreFGenSignatureAlgorithm = new Object[]{ FGenSignatureAlgorithm };
				SBUtils.freeAndNil(__freePreFGenSignatureAlgorithm);
				FGenSignatureAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSignatureAlgorithm[0];
			}
		}
		if (FGenPublicKeyAlgorithm != null)
		{
			{
				Object[] __freePreFGenPublicKeyAlgorithm = new Object[]{ FGenPublicKeyAlgorithm };
				SBUtils.freeAndNil(__freePreFGenPublicKeyAlgorithm);
				FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) __freePreFGenPublicKeyAlgorithm[0];
			}
		}
		if (FGenKeyMaterial != null)
		{
			{
				Object[] __freePreFGenKeyMaterial = new Object[]{ FGenKeyMaterial };
				SBUtils.freeAndNil(__freePreFGenKeyMaterial);
				FGenKeyMaterial = (TElPublicKeyMaterial) __freePreFGenKeyMaterial[0];
			}
		}
		{
			Object[] __freePreFRemoteSigningParams = new Object[]{ FRemoteSigningParams };
			SBUtils.freeAndNil(__freePreFRemoteSigningParams);
			FRemoteSigningParams = (TElRemoteSigningParams) __freePreFRemoteSigningParams[0];
		}
		{
			byte[][] __refFAltKeyID = new byte[][]{ FAltKeyID };
			SBUtils.releaseArray(__refFAltKeyID);
			FAltKeyID = __refFAltKeyID[0];
		}
		super.Destroy();
	}

	public final void adjustCACertificateProperties()
	{
		{
			TName Name = new TName();
			FCACert.getSubjectName().fpcDeepCopy(Name);
			FNewIssuer.Country = Name.Country;
		}
		{
			TName Name = new TName();
			FCACert.getSubjectName().fpcDeepCopy(Name);
			FNewIssuer.StateOrProvince = Name.StateOrProvince;
		}
		{
			TName Name = new TName();
			FCACert.getSubjectName().fpcDeepCopy(Name);
			FNewIssuer.Locality = Name.Locality;
		}
		{
			TName Name = new TName();
			FCACert.getSubjectName().fpcDeepCopy(Name);
			FNewIssuer.Organization = Name.Organization;
		}
		{
			TName Name = new TName();
			FCACert.getSubjectName().fpcDeepCopy(Name);
			FNewIssuer.OrganizationUnit = Name.OrganizationUnit;
		}
		{
			TName Name = new TName();
			FCACert.getSubjectName().fpcDeepCopy(Name);
			FNewIssuer.CommonName = Name.CommonName;
		}
		{
			TName Name = new TName();
			FCACert.getSubjectName().fpcDeepCopy(Name);
			FNewIssuer.EMailAddress = Name.EMailAddress;
		}
		FIssuerRDN.assign(FCACert.getSubjectRDN());
		if ((FCACert.getExtensions().getIncluded() & 2) != 2)
		{
			FCAKeyIdentifier = SBUtils.emptyArray();
		}
		else
		{
			FCAKeyIdentifier = SBBufferUtils.cloneArray(FCACert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
		}
	}

	
	public final boolean algorithmsCorrespond(TElAlgorithmIdentifier SigningKeyAlgorithm, TElAlgorithmIdentifier SignatureAlgorithm)
	{
		boolean Result = false;
		int SigningKeyAlg = 0;
		SigningKeyAlg = SigningKeyAlgorithm.getAlgorithm();
		int SigAlg = 0;
		SigAlg = SignatureAlgorithm.getAlgorithm();
		switch (SigningKeyAlg)
		{
			case 0:
				Result = (SigAlg == 0) || 
				(SigAlg == 2) || 
				(SigAlg == 1) || 
				(SigAlg == 3) || 
				(SigAlg == 7) || 
				(SigAlg == 8) || 
				(SigAlg == 9) || 
				(SigAlg == 10) || 
				(SigAlg == 48) || 
				(SigAlg == 49) || 
				(SigAlg == 50) || 
				(SigAlg == 51) || 
				(SigAlg == 62) || 
				(SigAlg == 63) || 
				(SigAlg == 64) || 
				(SigAlg == 65) || 
				(SigAlg == 66) || 
				(SigAlg == 67) || 
				(SigAlg == 68) || 
				(SigAlg == 69) || 
				(SigAlg == 13) || 
				(SigAlg == 11) || 
				(SigAlg == 12);
				break;
			case 11:
				Result = (SigAlg == 11) && SigningKeyAlgorithm.equals(SignatureAlgorithm);
				break;
			case 12:
				Result = (SigAlg == 12) && SigningKeyAlgorithm.equals(SignatureAlgorithm);
				break;
			case 4:
				Result = (SigAlg == 5) || 
				(SigAlg == 34) || 
				(SigAlg == 35) || 
				(SigAlg == 60) || 
				(SigAlg == 61) || 
				(SigAlg == 86) || 
				(SigAlg == 87);
				break;
			case 23:
				Result = (SigAlg == 25);
				break;
			case 24:
				Result = (SigAlg == 26);
				break;
			case 21:
				Result = (SigAlg == 15) || 
				(SigAlg == 17) || 
				(SigAlg == 18) || 
				(SigAlg == 19) || 
				(SigAlg == 20) || 
				(SigAlg == 52) || 
				(SigAlg == 53) || 
				(SigAlg == 54) || 
				(SigAlg == 55) || 
				(SigAlg == 70) || 
				(SigAlg == 71) || 
				(SigAlg == 72) || 
				(SigAlg == 73) || 
				(SigAlg == 74) || 
				(SigAlg == 75) || 
				(SigAlg == 76) || 
				(SigAlg == 77) || 
				(SigAlg == 16) || 
				(SigAlg == 22);
				break;
			case 92:
				Result = (SigAlg == 93);
				break;
			case 88:
            case 89:
            case 90:
            case 91:
            	Result = (SigAlg == SigningKeyAlg) || (SigAlg == 93);
            	break;
			default:
				Result = false;
				break;
		}
		return Result;
	}

	public final boolean asyncOperationFinished()
	{
		return FGenerationToken != null && FGenerationToken.getFinished();
	}
	
	public final void caGenerate(int SigAlg, int KeyBits)
	{
		boolean A = FCAAvailable;
		FCAAvailable = false;
		generate(SigAlg, KeyBits);
		FCAAvailable = A;
	}

	public final void cancelGeneration() throws InterruptedException
	{
		if (FGenerationToken == null)
		{
			throw new EElX509Error("Certificate is not being generated (use BeginGenerate() method)");
		}
		try{
			FGenerationToken.cancel();
		}
		finally{
				{
					Object[] __freePreFGenerationToken = new Object[]{ FGenerationToken };
					SBUtils.freeAndNil(__freePreFGenerationToken);
					FGenerationToken = (TElPublicKeyComputationToken) __freePreFGenerationToken[0];
				}
				if (FGenPublicKeyAlgorithm != null)
				{
					{
						Object[] __freePreFGenPublicKeyAlgorithm = new Object[]{ FGenPublicKeyAlgorithm };
						SBUtils.freeAndNil(__freePreFGenPublicKeyAlgorithm);
						FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) __freePreFGenPublicKeyAlgorithm[0];
					}
				}
				if (FGenSignatureAlgorithm != null)
				{
					{
						Object[] __freePreFGenSignatureAlgorithm = new Object[]{ FGenSignatureAlgorithm };
						SBUtils.freeAndNil(__freePreFGenSignatureAlgorithm);
						FGenSignatureAlgorithm = (TElAlgorithmIdentifier) __freePreFGenSignatureAlgorithm[0];
					}
				}
		}
	}

	@Override
	public void clearData()
	{
		super.clearData();
	}
	
	public final void endGenerate() 
	{
		X509ExScope __scope = new X509ExScope();
		__scope.owner = this;
		if (FGenerationToken == null)
		{
			throw new EElX509Error("Certificate is not being generated (use BeginGenerate() method)");
		}
		try{
			if (FGenKeyMaterial != null)
			{
				{
					Object[] __freePreFGenKeyMaterial = new Object[]{ FGenKeyMaterial };
					SBUtils.freeAndNil(__freePreFGenKeyMaterial);
					__scope.owner.FGenKeyMaterial = (TElPublicKeyMaterial) __freePreFGenKeyMaterial[0];
				}
			}
			TElAlgorithmIdentifier PKAlg = __scope.owner.FGenPublicKeyAlgorithm;
			if (PKAlg instanceof TElRSAAlgorithmIdentifier || PKAlg instanceof TElRSAOAEPAlgorithmIdentifier || PKAlg instanceof TElRSAPSSAlgorithmIdentifier)
			{
				endGenerateRSA(__scope);
			}
			else if (PKAlg instanceof TElDSAAlgorithmIdentifier)
			{
				endGenerateDSA(__scope);
			}
			else
			{
				throw new EElX509Error("Invalid public key algorithm");
			}
		}
		finally{
				if (__scope.owner.FGenerationToken != null)
				{
					{
						Object[] __freePreFGenerationToken = new Object[]{ __scope.owner.FGenerationToken };
						SBUtils.freeAndNil(__freePreFGenerationToken);
						__scope.owner.FGenerationToken = (TElPublicKeyComputationToken) __freePreFGenerationToken[0];
					}
				}
		}
		__scope.owner.finishGeneration();
	}

	public final void finishGeneration()
	{
		TSBInteger PubLen = new TSBInteger();
		byte[] Buf = new byte[0];
		int BufLen = 0;
		byte[] PrivBuf = new byte[0];
		int PrivBuflen = 0;
		boolean Result = false;
		byte[] PubBuf = new byte[0];
		try{
			if (FGenKeyMaterial == null)
			{
				throw new EElX509Error("Internal Error. Please contact ObnoRix support for details.");
			}
			if (FKeyMaterial != null)
			{
				Object[] __freePreFKeyMaterial = new Object[]{ FKeyMaterial };
				SBUtils.freeAndNil(__freePreFKeyMaterial);
				FKeyMaterial = (TElPublicKeyMaterial) __freePreFKeyMaterial[0];
			}
			FKeyMaterial = FGenKeyMaterial;
			FGenKeyMaterial = null;
			FSigningKey = FCAAvailable ? FCACert.getKeyMaterial() : FKeyMaterial;
			if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
			{
				FKeyMaterial.saveParameters(FGenPublicKeyAlgorithm);
			}
			if (FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier || FGenPublicKeyAlgorithm instanceof TElECDSAAlgorithmIdentifier)
			{
				FKeyMaterial.saveParameters(FGenPublicKeyAlgorithm);
			}
			TSBInteger.assign(0).fpcDeepCopy(PubLen);
			FKeyMaterial.savePublic(PubBuf, 0, PubLen);
			byte[] LC_PubBuf0 = new byte[TSBInteger.assign(PubLen)];
			PubBuf = (byte[]) ArrayHelper.resizeArray(PubBuf, LC_PubBuf0, false, true);
			FKeyMaterial.savePublic(PubBuf, 0, PubLen);
			TElHashFunction HF = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
			try{
				HF.update(PubBuf, 0, TSBInteger.assign(PubLen));
				FOurKeyIdentifier = HF.finish();
			}
			finally{
					{
						Object[] __freePreHF = new Object[]{ HF };
						SBUtils.freeAndNil(__freePreHF);
						HF = (TElHashFunction) __freePreHF[0];
					}
			}
			if ((FCertificateExtensions.getIncluded() & 2) == 2)
			{
				byte[] ID = SBUtils.emptyArray();
				ID = FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier();
				if ((ID == null) || (ID.length == 0))
				{
					FCertificateExtensions.getSubjectKeyIdentifier().setKeyIdentifier(FOurKeyIdentifier);
				}
			}
			if ((FCertificateExtensions.getIncluded() & 1) == 1)
			{
				byte[] ID = new byte[0];
				ID = FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier();
				if ((ID == null) || (ID.length == 0))
				{
					if (!(FCAAvailable))
					{
						FCertificateExtensions.getAuthorityKeyIdentifier().setKeyIdentifier(FOurKeyIdentifier);
					}
					else
					{
						FCertificateExtensions.getAuthorityKeyIdentifier().setKeyIdentifier(FCAKeyIdentifier);
					}
				}
			}
			byte[] LC_Buf = new byte[1024 * 16];
			Buf = (byte[]) ArrayHelper.resizeArray(Buf, LC_Buf, false, true);
			BufLen = 1024 * 16;
			byte[][] __refBuf = new byte[][]{
				Buf
			};
			int[] __refBufLen = new int[]{
				BufLen
			};
			Result = internalSaveToBuffer(__refBuf, __refBufLen);
			Buf = __refBuf[0];
			BufLen = __refBufLen[0];
			if (!Result)
			{
				throw new EElX509Error("Internal Error. Please contact ObnoRix support for details.");
			}
			PrivBuflen = 1024 * 16;
			byte[] LC_PrivBuf1 = new byte[PrivBuflen];
			PrivBuf = (byte[]) ArrayHelper.resizeArray(PrivBuf, LC_PrivBuf1, false, true);
			byte[][] __refPrivBuf = new byte[][]{
				PrivBuf
			};
			int[] __refPrivBuflen = new int[]{
				PrivBuflen
			};
			saveKeyToBuffer(__refPrivBuf, __refPrivBuflen);
			PrivBuf = __refPrivBuf[0];
			PrivBuflen = __refPrivBuflen[0];
			loadFromBuffer(Buf, 0, BufLen);
			loadKeyFromBuffer(PrivBuf, 0, PrivBuflen);
		}
		finally{
				FGenerate = false;
				{
					byte[][] LC_Buf1 = new byte[1][];
					byte[][] LC_PrivBuf2 = new byte[1][];
					LC_Buf1[0] = Buf;
					LC_PrivBuf2[0] = PrivBuf;
					SBUtils.releaseArrays(LC_Buf1, LC_PrivBuf2);
					Buf = LC_Buf1[0];
					PrivBuf = LC_PrivBuf2[0];
				}
		}
	}
	
	public final void generateKeyMaterial(int KeyBits) 
	{
		if (FGenPublicKeyAlgorithm == null)
		{
			throw new EElX509Error("Internal Error. Please contact ObnoRix support for details.");
		}
		if (FGenKeyMaterial != null)
		{
			Object[] __freePreFGenKeyMaterial = new Object[]{ FGenKeyMaterial };
			SBUtils.freeAndNil(__freePreFGenKeyMaterial);
			FGenKeyMaterial = (TElPublicKeyMaterial) __freePreFGenKeyMaterial[0];
		}
		if (FGenPublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier || FGenPublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier || FGenPublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier)
		{
			FGenKeyMaterial = new TElRSAKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID != null) && (FAltKeyID.length > 0))
			{
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}
		}
		else if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
		{
			FGenKeyMaterial = new TElDSAKeyMaterial(FCryptoProvider);
			if ((FAltKeyID != null) && (FAltKeyID.length > 0))
			{
				(FGenKeyMaterial).setKeyID(FAltKeyID);
			}
		}
		else if (FGenPublicKeyAlgorithm instanceof TElDHAlgorithmIdentifier)
		{
			FGenKeyMaterial = new TElDHKeyMaterial(FCryptoProvider);
			if ((FAltKeyID != null) && (FAltKeyID.length > 0))
			{
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}
		}
		else if (FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier)
		{
			if ((((TElECAlgorithmIdentifier)FGenPublicKeyAlgorithm).getCurve() == null) || (((TElECAlgorithmIdentifier)FGenPublicKeyAlgorithm).getCurve().length == 0))
			{
				if (KeyBits <= 192)
				{
					((TElECAlgorithmIdentifier)FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP192R1));
				}
				else if (KeyBits <= 224)
				{
					((TElECAlgorithmIdentifier)FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP224R1));
				}
				else if (KeyBits <= 256)
				{
					((TElECAlgorithmIdentifier)FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP256R1));
				}
				else if (KeyBits <= 384)
				{
					((TElECAlgorithmIdentifier)FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP384R1));
				}
				else
				{
					((TElECAlgorithmIdentifier)FGenPublicKeyAlgorithm).setCurve(TByteArrayConst.assign_2(SBConstants.SB_OID_EC_SECP521R1));
				}
			}
			FGenKeyMaterial = new TElECKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID != null) && (FAltKeyID.length > 0))
			{
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}
			FGenKeyMaterial.generate(0);
			return;
		}
		else if(FGenPublicKeyAlgorithm instanceof TElEdDSAAlgorithmIdentifier){
			FGenKeyMaterial = new TElEdDSAKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID != null) && (FAltKeyID.length > 0))
			{
				FGenKeyMaterial.setKeyID(FAltKeyID);
			}
			FGenKeyMaterial.generate(0);
			return;
		}
		else if (FGenPublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier)
		{
			switch (FGenPublicKeyAlgorithm.getAlgorithm())
			{
				case 23:
					FGenKeyMaterial = new TElGOST94KeyMaterial(FCryptoProvider);
					FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
					if ((FAltKeyID != null) && (FAltKeyID.length > 0))
					{
						FGenKeyMaterial.setKeyID(FAltKeyID);
					}
					break;
				case 24:
					FGenKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProvider);
					FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
					if ((FAltKeyID != null) && (FAltKeyID.length > 0))
					{
						FGenKeyMaterial.setKeyID(FAltKeyID);
					}
					FGenKeyMaterial.generate(0);
					return;
				default:
					return;
			}
		}
		else
		{
			return;
		}
		FGenKeyMaterial.generate(KeyBits);
	}

	public final void generateSample(String DN, boolean ForSigning)
	{
		setValidFrom(SBDateUtils.dateTimeUtcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		if ((DN != null) && (DN.length() > 0))
		{
			if (!getSubjectRDN().loadFromDNString(DN, true) || (getSubjectRDN().getCount() == 0))
			{
				getSubjectRDN().add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(DN), (byte) 12);
			}
		}
		getIssuerRDN().assign(getSubjectRDN());
		getExtensions().clearExtensions();
		getExtensions().getBasicConstraints().setCA(false);
		getExtensions().getBasicConstraints().setPathLenConstraint(0);
		getExtensions().getKeyUsage().setDigitalSignature(true);
		getExtensions().getKeyUsage().setNonRepudiation(true);
		getExtensions().getKeyUsage().setKeyEncipherment(true);
		getExtensions().getKeyUsage().setKeyAgreement(true);
		getExtensions().setIncluded(260);
		if (!ForSigning)
		{
			generate(8, 64);
		}
	}

	public final void generateSampleForSMIME(String DN, boolean ForSigning)
	{
		setValidFrom(SBDateUtils.utcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		if (!getSubjectRDN().loadFromDNString(DN, true))
		{
			getSubjectRDN().add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(DN), (byte) 12);
			getSubjectRDN().add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), SBStrUtils.strToUTF8(DN), (byte) 12);
		}
		getIssuerRDN().assign(getSubjectRDN());
		setSerialNumber(SBStrUtils.strToUTF8(SBRandom.sbRndString(16)));
		getExtensions().getKeyUsage().setDigitalSignature(true);
		//remaining KeyUsage properties are not set here.
		getExtensions().getExtendedKeyUsage().setEmailProtection(true);
		getExtensions().getBasicConstraints().setCA(false);
		getExtensions().setIncluded(getExtensions().getIncluded() | 0x907);
		if (!ForSigning)
		{
			generate(8, 64);
		}
	}

	public final void generateSampleForTLSClient(String DN, boolean ForSigning)
	{
		setValidFrom(SBDateUtils.utcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		if (!getSubjectRDN().loadFromDNString(DN, true))
		{
			getSubjectRDN().add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(DN), (byte) 12);
		}
		getIssuerRDN().assign(getSubjectRDN());
		setSerialNumber(SBStrUtils.strToUTF8(SBRandom.sbRndString(16)));
		getExtensions().getKeyUsage().setKeyAgreement(true);
		getExtensions().getKeyUsage().setDigitalSignature(true);
		getExtensions().getExtendedKeyUsage().setClientAuthentication(true);
		getExtensions().getBasicConstraints().setCA(false);
		getExtensions().setIncluded(getExtensions().getIncluded() | 0x907);
		if (!ForSigning)
		{
			generate(8, 64);
		}
	}

	public final void generateSampleForTLSServer(String DN, boolean ForSigning)
	{
		setValidFrom(SBDateUtils.utcNow());
		setValidTo(SBDateUtils.dateTimeAddYears(getValidFrom(), 1));
		getSubjectRDN().clear();
		if (!getSubjectRDN().loadFromDNString(DN, true) || (getSubjectRDN().getCount() == 0))
		{
			getSubjectRDN().add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8(DN), (byte) 12);
		}
		getIssuerRDN().assign(getSubjectRDN());
		setSerialNumber(SBStrUtils.strToUTF8(SBRandom.sbRndString(16)));
		getExtensions().getKeyUsage().setKeyAgreement(true);
		getExtensions().getKeyUsage().setDigitalSignature(true);
		getExtensions().getExtendedKeyUsage().setServerAuthentication(true);
		getExtensions().getBasicConstraints().setCA(false);
		int i = getExtensions().getSubjectAlternativeName().getContent().add();
		if (!SBPunycode.isIPAddress(DN))
		{
			getExtensions().getSubjectAlternativeName().getContent().getName(i).setNameType(TSBGeneralName.gnDNSName);
			getExtensions().getSubjectAlternativeName().getContent().getName(i).setDNSName(DN);
		}
		else
		{
			getExtensions().getSubjectAlternativeName().getContent().getName(i).setNameType(TSBGeneralName.gnIPAddress);
			getExtensions().getSubjectAlternativeName().getContent().getName(i).setIpAddress(DN);
		}
		getExtensions().setIncluded(getExtensions().getIncluded() | 0x947);
		if (!ForSigning)
		{
			generate(8, 64);
		}
	}

	public byte[] getAltKeyID() 
	{
		return FAltKeyID;
	}
	
	public TElAlgorithmIdentifier getGenPublicKeyAlgorithm() 
	{
		return FGenPublicKeyAlgorithm;
	}
	
	public TElAlgorithmIdentifier getGenSignatureAlgorithm() 
	{
		return FGenSignatureAlgorithm;
	}

	public final void getKeyAndSignatureAlgorithm(int AlgID, int HashAlg, int[] RetPKAlg, int[] RetSigAlg)
	{
		X509ExLocals __scope = new X509ExLocals();
		switch (AlgID)
		{
		case 0:
			RetPKAlg[0] = 0;
			RetSigAlg[0] = composeSigAlgorithmFromPKAndHashAlgorithms(__scope, AlgID, HashAlg);
			break;
		case 1:
		case 2:
		case 3:
		case 7:
		case 8:
		case 9:
		case 10:
		case 13:
		case 48:
		case 49:
		case 50:
		case 51:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
			RetPKAlg[0] = 0;
			RetSigAlg[0] = AlgID;
			break;
		case 11:
			RetPKAlg[0] = 11;
			RetSigAlg[0] = 11;
			break;
		case 12:
			RetPKAlg[0] = 12;
			RetSigAlg[0] = 32767;
			break;
		case 4:
			RetPKAlg[0] = 4;
			RetSigAlg[0] = composeSigAlgorithmFromPKAndHashAlgorithms(__scope, AlgID, HashAlg);
			break;
		case 5:
		case 34:
		case 35:
		case 60:
		case 61:
		case 86:
		case 87:
			RetPKAlg[0] = 4;
			RetSigAlg[0] = AlgID;
			break;
		case 6:
			RetPKAlg[0] = 6;
			RetSigAlg[0] = 32767;
			break;
		case 21:
			RetPKAlg[0] = 21;
			RetSigAlg[0] = composeSigAlgorithmFromPKAndHashAlgorithms(__scope, AlgID, HashAlg);
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
		case 52:
		case 53:
		case 54:
		case 55:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
			RetPKAlg[0] = 21;
			RetSigAlg[0] = AlgID;
			break;
		case 88:
		case 89:
		case 90:
		case 91:
			RetPKAlg[0] = AlgID ;
			RetSigAlg[0] = AlgID ;
			break;
		case 92:
			RetPKAlg[0] = AlgID ;
			RetSigAlg[0] = 93 ;
			break;
		case 23:
		case 25:
			RetPKAlg[0] = 23;
			RetSigAlg[0] = 25;
			break;
		case 24:
		case 26:
			RetPKAlg[0] = 24;
			RetSigAlg[0] = 26;
			break;
		default:
			RetPKAlg[0] = 32767;
			RetSigAlg[0] = 32767;
			break;
		}
	}

	public TSBCertRemoteSignEvent getOnRemoteSign() 
	{
		TSBCertRemoteSignEvent event = new TSBCertRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(event);
		return event;
	}
	
	public int getPreferredHashAlgorithm() 
	{
		return FPreferredHashAlg;
	}
	
	public boolean getPreserveKeyMaterial() 
	{
		return FPreserveKeyMaterial;
	}
	
	public TElRemoteSigningParams getRemoteSigningParams() 
	{
		return FRemoteSigningParams;
	}
	
	public boolean getSaveDefaultASN1Tags() 
	{
		return FSaveDefaultASN1Tags;
	}
	
	public final boolean internalSaveToBuffer(byte[][] Buffer, int[] BufferLen)
	{
		X509ExScope __scope = new X509ExScope();
		boolean Result = false;
		byte[][] Tmp = new byte[0][];
		__scope.owner = this;
		SBUtils.emptyArray();
		if (!__scope.owner.FGenerate)
		{
			if (__scope.owner.FAllSize > BufferLen[0])
			{
				BufferLen[0] = __scope.owner.FAllSize;
				return Result;
			}
			else
			{
				BufferLen[0] = __scope.owner.FAllSize;
				if (__scope.owner.FAllSize > 0)
				{
					SBBufferUtils.sbMove(__scope.owner.FPData, 0, Buffer[0], 0, __scope.owner.FAllSize);
				}
			}
		}
		else
		{
			byte[][] LC_Tmp2 = new byte[3][];
			Tmp = (byte[][]) ArrayHelper.resizeArray(Tmp, LC_Tmp2, false, true);
			Tmp[0] = writeTBSCertificate(__scope);
			Tmp[1] = writeSignatureAlgorithm(__scope);
			Tmp[2] = writeSignatureValue(__scope, Tmp[0]);
			byte[] Buf = SBASN1.writeArraySequence(Tmp);
			if ((Buf != null ? Buf.length : 0) > BufferLen[0])
			{
				BufferLen[0] = (Buf != null ? Buf.length : 0);
				return Result;
			}
			SBBufferUtils.sbMove(Buf, 0, Buffer[0], 0, Buf != null ? Buf.length : 0);
			BufferLen[0] = (Buf != null ? Buf.length : 0);
		}
		return true;
	}
	
	public final int selectSignatureAlgorithm(int KeyAlgorithm, int PreferredAlgorithm)
	{
		int[] __refPK = new int[]{
			0
		};
		int[] __refSA = new int[]{
			0
		};
		getKeyAndSignatureAlgorithm(KeyAlgorithm, PreferredAlgorithm, __refPK, __refSA);
		return __refSA[0];
	}
	
	public final TElAlgorithmIdentifier selectSignatureAlgorithmIdentifier(TElAlgorithmIdentifier KeyAlgorithm, int PreferredAlgorithm)
	{
		TElAlgorithmIdentifier Result = null;
		Result = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, selectSignatureAlgorithm(KeyAlgorithm.getAlgorithm(), PreferredAlgorithm));
		if ((KeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) || (KeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier))
		{
			Result.assign(KeyAlgorithm);
		}
		return Result;
	}

	public final void setAltKeyID(byte[] value)
	{
		FAltKeyID = SBBufferUtils.cloneArray(value);
	}

	public final void setCAPrivateKey(byte[] KeyBlob)
	{
		FCACert.loadKeyFromBuffer(KeyBlob);
	}

	public final void setIssuer(TName value)
	{
		value.fpcDeepCopy(FNewIssuer);
	}

	public final void setLongSerialNumber(byte[] value)
	{
		FtbsCertificate.setSerialNumber(value);
	}
	
	public void setOnRemoteSign(TSBCertRemoteSignEvent value) 
	{
		value.fpcDeepCopy(FOnRemoteSign);
	}
	
	public void setPreferredHashAlgorithm(int value) 
	{
		FPreferredHashAlg = value;
	}
	
	public void setPreserveKeyMaterial(boolean value) 
	{
		FPreserveKeyMaterial = value;
	}
	
	public void setSaveDefaultASN1Tags(boolean value) 
	{
		FSaveDefaultASN1Tags = value;
	}
	
	@Override
	public void setSerialNumber(byte[] value) 
	{		
		if(( value != null) && (value.length > 20))
		{
			throw new EElX509Error("Serial number too long (longer than 20 bytes). Use SetLongSerialNumber method to override the check.");
		}
		super.setSerialNumber(value);
	}
	
	public final void setSubject(TName value)
	{
		value.fpcDeepCopy(FNewSubject);
	}
	
	public final void updateGenerationParams(TElPublicKeyMaterial Request)
	{
		FKeyMaterial = Request;
		FGeneratingFromRequest = true;
		FPreserveKeyMaterial = true;
	}
	
	public final byte[] writeBuiltInStandardAttributes(byte[] Data)
	{
		byte[] Result = new byte[0];
		byte[][] Seq = new byte[1][];
		byte[] Tmp = new byte[0];
		Tmp = SBASN1.writePrintableString(Data);
		Tmp = SBASN1.writePrimitive((byte) 97, Tmp);
		Seq[0] = Tmp;
		Result = SBASN1.writeArraySequence(Seq);
		{
			byte[][] __refTmp = new byte[][]{ Seq[0] };
			SBUtils.releaseArray(__refTmp);
			Seq[0] = __refTmp[0];
		}
		return Result;
	}
	
	@Override
	public byte[] writeIssuer()
	{
		byte[][] Subj = new byte[0][];
		byte[][] InternalSeq = new byte[2][];
		byte[][] SlaveSeq = new byte[1][];
		if (FIssuerRDN.getCount() != 0)
		{
			byte[][] LC_Subj2 = new byte[FIssuerRDN.getCount()][];
			Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj2, false, true);
			for(int __vforvar0 = 0, __stop0 = FIssuerRDN.getCount() - 1; __vforvar0 <= __stop0; __vforvar0++)
			{
				int i = __vforvar0;
				InternalSeq[0] = SBASN1.writeOID(FIssuerRDN.getOID(i));
				if ((FIssuerRDN.getTag(i) & 0xff) != 0)
				{
					InternalSeq[1] = SBASN1.writePrimitive((byte) (FIssuerRDN.getTag(i) & 0xff), FIssuerRDN.getValue(i));
				}
				else if (!SBBufferUtils.compareContent(SBConstants.SB_CERT_OID_EMAIL, FIssuerRDN.getOID(i)))
				{
					if (!(getUseUTF8())) {
						InternalSeq[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(i));
					}else {
						InternalSeq[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(i));
					}
				}
				else
				{
					InternalSeq[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(i));
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				Subj[i] = SBASN1.writeSet(SlaveSeq);
			}
		}
		else
		{
			if ((FNewIssuer.Country != null) && (FNewIssuer.Country.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewIssuer.Country);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj4 = new byte[1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj4, false, true);
				}
				Subj[0] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewIssuer.StateOrProvince != null) && (FNewIssuer.StateOrProvince.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj6 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj6, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewIssuer.Locality != null) && (FNewIssuer.Locality.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj8 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj8, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewIssuer.Organization != null) && (FNewIssuer.Organization.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj10 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj10, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewIssuer.OrganizationUnit != null) && (FNewIssuer.OrganizationUnit.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj12 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj12, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewIssuer.CommonName != null) && (FNewIssuer.CommonName.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj14 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj14, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewIssuer.EMailAddress != null) && (FNewIssuer.EMailAddress.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
				InternalSeq[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj16 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj16, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if (Subj.length == 0)
			{
				throw new EElCertificateError(20490, "Issuer fields are empty");
			}
		}
		return SBASN1.writeArraySequence(Subj);
	}

	@Override
	public byte[] writeSubject()
	{
		byte[][] Subj = new byte[0][];
		byte[][] InternalSeq = new byte[2][];
		byte[][] SlaveSeq = new byte[1][];
		if (FSubjectRDN.getCount() != 0)
		{
			byte[][] LC_Subj2 = new byte[FSubjectRDN.getCount()][];
			Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj2, false, true);
			
			for(int __vforvar0 = 0, __stop0 = FSubjectRDN.getCount() - 1; __vforvar0 <= __stop0; __vforvar0++)
			{
				int i = __vforvar0;
				InternalSeq[0] = SBASN1.writeOID(FSubjectRDN.getOID(i));
				if ((FSubjectRDN.getTag(i) & 0xff) != 0)
				{
					InternalSeq[1] = SBASN1.writePrimitive((byte) (FSubjectRDN.getTag(i) & 0xff), FSubjectRDN.getValue(i));
				}
				else if (!SBBufferUtils.compareContent(FSubjectRDN.getOID(i), SBConstants.SB_CERT_OID_EMAIL))
				{
					if (!(getUseUTF8())) {
						InternalSeq[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(i));
					}else {
						InternalSeq[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(i));
					}
				}
				else
				{
					InternalSeq[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(i));
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				Subj[i] = SBASN1.writeSet(SlaveSeq);
			}
		}
		else
		{
			if ((FNewSubject.Country != null) && (FNewSubject.Country.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewSubject.Country);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewSubject.Country);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj4 = new byte[1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj4, false, true);
				}
				Subj[0] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewSubject.StateOrProvince != null) && (FNewSubject.StateOrProvince.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj6 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj6, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewSubject.Locality != null) && (FNewSubject.Locality.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewSubject.Locality);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj8 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj8, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewSubject.Organization != null) && (FNewSubject.Organization.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewSubject.Organization);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj10 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj10, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewSubject.OrganizationUnit != null) && (FNewSubject.OrganizationUnit.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj12 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj12, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewSubject.CommonName != null) && (FNewSubject.CommonName.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!(getUseUTF8())) {
					InternalSeq[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
				}else {
					InternalSeq[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
				}
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj14 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj14, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if ((FNewSubject.EMailAddress != null) && (FNewSubject.EMailAddress.length() > 0))
			{
				InternalSeq[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
				InternalSeq[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
				SlaveSeq[0] = SBASN1.writeArraySequence(InternalSeq);
				{
					byte[][] LC_Subj16 = new byte[Subj.length + 1][];
					Subj = (byte[][]) ArrayHelper.resizeArray(Subj, LC_Subj16, false, true);
				}
				Subj[Subj.length - 1] = SBASN1.writeSet(SlaveSeq);
			}
			if (Subj.length == 0)
			{
				throw new EElCertificateError(20491, "Subject fields are empty");
			}
		}
		return SBASN1.writeArraySequence(Subj);
	}
}
