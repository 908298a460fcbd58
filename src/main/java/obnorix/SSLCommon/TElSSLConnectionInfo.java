/*
 * Holds a snapshot of one SSL/TLS connection's negotiated parameters: ciphersuite index, protocol
 * version, algorithms, key sizes, both certificate chains, session ID and authentication flags.
 * reset restores defaults and is called first by assign, initialize and initializeNonSecure, so
 * each of them starts from a cleared state. initialize fills the fields from handshake results and
 * derives the key exchange algorithm and authentication flags from them, while assign copies
 * another instance field by field. The name getters turn enum or numeric values into display
 * strings and fall back to an unknown marker.
 */
package obnorix.SSLCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBaseObject;

public class TElSSLConnectionInfo extends TSBBaseObject
{
	protected TElCustomCertStorage FClientChain;
	protected int FCiphersuite;
	protected boolean FExportable;
	protected TSBDigestAlgorithm FDigestAlgorithm;
	protected TSBEncryptAlgorithm FEncryptionAlgorithm;
	protected int FKeyExchangeKeyBits;
	protected TSBKeyExchangeAlgorithm FKeyExchangeAlgorithm;
	protected TElCustomCertStorage FServerChain;
	protected TSBSignatureAlgorithm FSignatureAlgorithm;
	protected int FSymmetricKeyBits;
	protected int FPublicKeyBits;
	
	protected short FVersion;
	protected int FSymmetricBlockSize;
	/**
	 * Set only by the owner constructor; reset and assign leave it unchanged.
	 */
	protected TElSSLClass FOwner;
	/**
	 * reset puts an empty array here rather than null.
	 */
	protected byte [] FSessionID;
	protected boolean FResumedSession;
	protected boolean FPFSCipher;
	protected boolean FConnectionEstablished;
	
	protected boolean FSecureConnection;
	protected int FNamedECCurve;
	/**
	 * Kept across reset; within this class only setValidationLog and assign change it.
	 */
	protected String FValidationLog;
	protected boolean FClientAuthRequested;
	protected boolean FAEADCipher;
	protected boolean FClientAuthenticated;
	protected boolean FServerAuthenticated;

	static
	{
		fpc_init_typed_consts_helper();
	}

	// Initializes typed constants; this class has none.
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * In this class the field is only cleared by reset or copied by assign, so it is independent
	 * of what isAEADCipher reports.
	 */
	public boolean getAEADCipher()  
	{ 
		return FAEADCipher; 
	}
	
	/**
	 * Reports GCM, ChaCha20-Poly1305 and CCM modes as AEAD without reading or changing
	 * FAEADCipher; a null argument throws NullPointerException because Java switches on enums
	 * dereference the value.
	 */
	public final boolean isAEADCipher(TSBEncryptAlgorithm Alg)
	{
		switch (Alg)
		{
			case eaAES128GCM:
			case eaAES256GCM:
			case eaCAM128GCM:
			case eaCAM256GCM:
				return true;
			case eaChaCha20Poly1305:
				return true;
			case eaAES128CCM:
			case eaAES128CCM8:
				return true;
		}

		return false;
	}
	
	public final String getCipherSuiteName()  
	{ 
		int idx = FCiphersuite;
		// Indices outside 0..241, including the -1 set by reset, return "Unknown" instead of
		// indexing the name table; note the capitalisation differs from the other name getters.
		if (idx >= 0 && idx <= 241) 
		{
			return SBSSLConstants.SSLCipherSuiteNames[idx];	
		}
		else
		{
			return "Unknown";
		}
	}
	
	public int getCiphersuite()  
	{ 
		return FCiphersuite; 
	}
	
	public boolean getClientAuthenticated()  
	{ 
		return FClientAuthenticated; 
	}
	
	public boolean getServerAuthenticated()  
	{ 
		return FServerAuthenticated; 
	}
	
	public boolean getClientAuthRequested()  
	{ 
		return FClientAuthRequested; 
	}
	
	public void setClientAuthRequested(boolean value)  
	{ 
		FClientAuthRequested = value; 
	}
	
	public TElCustomCertStorage getClientChain()  
	{ 
		return FClientChain; 
	}
	
	public boolean getConnectionEstablished()  
	{ 
		return FConnectionEstablished; 
	}
	
	public TSBDigestAlgorithm getDigestAlgorithm()  
	{ 
		return FDigestAlgorithm; 
	}
	
	public final String getDigestAlgorithmName()  
	{
		// reset sets non-null defaults for all four algorithm fields, so these switches have a
		// value to dispatch on after construction with an owner.
		switch (FDigestAlgorithm)
		{
			case daNULL:
				return "NULL";
			case daMD5:
				return "MD5";
			case daSHA1:
				return "SHA1";
			case daSHA256:
				return "SHA256";
			case daSHA384:
				return "SHA384";
			case daSHA512:
				return "SHA512";
			default:
				return "UNKNOWN";
		}
	}

	public TSBEncryptAlgorithm getEncryptionAlgorithm()  
	{
		return FEncryptionAlgorithm; 
	}
	
	public final String getEncryptionAlgorithmName()
	{ 
		switch (FEncryptionAlgorithm)
		{
			case eaNULL:
				return "NULL";
			
			case eaRC4:
				return "RC4";
			
			case eaRC2:
				return "RC2";
				
			case eaDES:
				return "DES";
				
			case ea3DES:
				return "3DES";
				
			case eaIDEA:
				return "IDEA";
				
			case eaAES128:
				return "AES128";
			
			case eaAES256:
				return "AES256";
				
				
			case eaCAM128:
				return "Camellia128";
				
			case eaCAM256:
				return "Camellia256";
				
			case eaSEED:
				return "Seed";

			case eaAES128GCM:
				return "AES128GCM";

			case eaAES256GCM:
				return "AES256GCM";

			case eaCAM128GCM:
				return "Camellia128GCM";

			case eaCAM256GCM:
				return "Camellia256GCM";

			case eaChaCha20Poly1305:
				return "ChaCha20Poly1305";

			case eaAES128CCM:
				return "AES128CCM";
			case eaAES128CCM8:
				return "AES128CCM8";
			default:
				return "UNKNOWN";
		}
	}

	public boolean getExportable()  
	{ 
		return FExportable; 
	}

	public TSBKeyExchangeAlgorithm getKeyExchangeAlgorithm()  
	{ 
		return FKeyExchangeAlgorithm; 
	}

	public final String getKeyExchangeAlgorithmName()
	{ 
		switch (FKeyExchangeAlgorithm)
		{
			case kaNULL:
				return "NULL";
			
			case kaRSA:
				return "RSA";
			
			case kaDH:
				return "DH";
			
			case kaDHE:
				return "DHE";
			
			case kaAnonymousDH:
				return "DH-ANON";
			
			case kaPSK:
				return "PSK";
			
			case kaDHEPSK:
				return "DHE-PSK";
			
			case kaRSAPSK:
				return "RSA-PSK";
			
			case kaSRP:
				return "SRP";
			
			case kaECDH_ECDSA:
				return "ECDH-ECDSA";
			
			case kaECDHE_ECDSA:
				return "ECDHE-ECDSA";
			
			case kaECDH_RSA:
				return "ECDH-RSA";
			
			case kaECDHE_RSA:
				return "ECDHE-RSA";
			
			case kaECDH_Anon:
				return "ECDH-ANON";
			
			case kaECDHE_PSK:
				return "ECDHE-PSK";
			
			default:
				return "UNKNOWN";
		}
	}

	public int getKeyExchangeKeyBits()  
	{
		return FKeyExchangeKeyBits;
	}

	public int getNamedECCurve()  
	{ 
		return FNamedECCurve; 
	}

	public final String getNamedECCurveName()  
	{ 
		// Codes 1 to 30 and 256 to 260 have names; 0, the reset default, and any gap such as 31 or
		// 255 fall through to "UNKNOWN".
		switch (FNamedECCurve)
		{
			case 0:
				return "UNKNOWN";
			case 1:  
				return "SECT163K1";
			case 2:
				return "SECT163R1";
			case 3:  
				return "SECT163R2";
			case 4:  
				return "SECT193R1";
			case 5:  
				return "SECT193R2";
			case 6:  
				return "SECT233K1";
			case 7:  
				return "SECT233R1";
			case 8:  
				return "SECT239K1";
			case 9:  
				return "SECT283K1";
			case 10:  
				return "SECT283R1";
			case 11:  
				return "SECT409K1";
			case 12: 
				return "SECT409R1";
			case 13:
				return "SECT571K1";  
			case 14:  
				return "SECT571R1";
			case 15:  
				return "SECP160K1";
			case 16:  
				return "SECP160R1";
			case 17:  
				return "SECP160R2";
			case 18:  
				return "SECP192K1";
			case 19:  
				return "SECP192R1";
			case 20:  
				return "SECP224K1";
			case 21: 
				return "SECP224R1";
			case 22:  
				return "SECP256K1";
			case 23:  
				return "SECP256R1";
			case 24: 
				return "SECP384R1";
			case 25:
				return "SECP521R1";
			case 26:
				return "BRAINPOOLP256R1";
			case 27:
				return "BRAINPOOLP384R1";
			case 28:
				return "BRAINPOOLP512R1";
			case 29:
				return "X25519";
			case 30:
				return "X448";
			case 256:
				return "FFDHE2048";
			case 257:
				return "FFDHE3072";
			case 258:
				return "FFDHE4096";
			case 259:
				return "FFDHE6144";
			case 260:
				return "FFDHE8192";
			default:
				return "UNKNOWN";
		}
	}

	public boolean getResumedSession()  
	{ 
		return FResumedSession; 
	}

	public byte [] getSessionID()  
	{ 
		return FSessionID; 
	}

	public TElCustomCertStorage getServerChain()  
	{ 
		return FServerChain; 
	}

	public TSBSignatureAlgorithm getSignatureAlgorithm()  
	{ 
		return FSignatureAlgorithm; 
	}
	
	public final String getSignatureAlgorithmName()
	{ 
		switch (FSignatureAlgorithm)
		{
			case saAnonymous:
				return "Anonymous";
			
			case saRSA:
				return "RSA";
			
			case saDSA:
				return "DSA";
			
			case saECDSA:
				return "ECDSA";
			
			case saNull:
				return "NULL";

			default:
				return "UNKNOWN";
		}
	}

	/**
	 * Pure lookup that does not touch FSymmetricKeyBits. For example eaDES gives 40 when
	 * Exportable is true and 64 when false, ea3DES gives 192 whatever the flag, and eaNULL or any
	 * unlisted algorithm gives 0.
	 */
	public final int getSymKeyBitsByAlg(TSBEncryptAlgorithm Alg, boolean Exportable) 
	{
		switch (Alg)
		{
			case eaRC4:
				if (Exportable) 
				{
					return 40;
				}
				return 128;

			case eaRC2:
				if (Exportable) 
				{
					return 40;
				}
				return 128;

			case eaDES:
				if (!Exportable) 
				{
					return 64;
				}
				return 40;

			case ea3DES:
				return 192;

			case eaIDEA:
			case eaAES128:
			case eaAES128GCM:
			case eaCAM128:
			case eaSEED:
			case eaCAM128GCM:
			case eaAES128CCM:
			case eaAES128CCM8:
				return 128;

			case eaAES256:
			case eaAES256GCM:
			case eaCAM256:
			case eaCAM256GCM:
			case eaChaCha20Poly1305:
				return 256;

			default:
				return 0;
		}
	}
	
	/**
	 * Size in bytes; RC4 is a stream cipher and reports 0, as do eaNULL and unlisted values.
	 */
	public final int getSymKeyBlockSizeByAlg(TSBEncryptAlgorithm Alg)
	{
		switch (Alg)
		{
			case eaRC4:
				return 0;

			case eaDES:
			case eaRC2:
			case ea3DES:
			case eaIDEA:
				return 8;

			case eaAES128:
			case eaAES256:
			case eaCAM128:
			case eaCAM256:
			case eaSEED:
			case eaAES128GCM:
			case eaAES256GCM:
			case eaCAM128GCM:
			case eaCAM256GCM:
			case eaChaCha20Poly1305:
			case eaAES128CCM:
			case eaAES128CCM8:
				return 16;

			default:
				return 0;
		}
	}

	public int getSymmetricBlockSize()  
	{ 
		return FSymmetricBlockSize; 
	}

	public int getSymmetricKeyBits()  
	{ 
		return FSymmetricKeyBits; 
	}

	public String getValidationLog()  
	{ 
		return FValidationLog; 
	}

	public short getVersion()  
	{ 
		return FVersion; 
	}
	
	/**
	 * Computed from the first certificate of the server chain, or 0 when the chain is empty.
	 * Unlike getPublicKeyBits, which returns a field that reset zeroes and only assign copies, so
	 * after initialize with a server chain getPublicKeyBits still returns 0 while this reports the
	 * certificate's key size.
	 */
	public final int getPubKeyBits() 
	{
		if (FServerChain.getCount() > 0) 
		{
			return FServerChain.getCertificate(0).getPublicKeySize();
		}
		else 
		{
			return 0;
		}
	}
	
	public int getPublicKeyBits()  
	{ 
		return FPublicKeyBits; 
	}

	public boolean getPFSCipher()  
	{ 
		return FPFSCipher; 
	}

	public boolean getSecureConnection()  
	{ 
		return FSecureConnection; 
	}

	/**
	 * Leaves both chains null and does not call reset, while reset, assign, initialize,
	 * getPubKeyBits and Destroy's callers rely on the chains; use the owner constructor for a
	 * usable instance.
	 */
	public TElSSLConnectionInfo()
	{
		super();
	}
	
	public TElSSLConnectionInfo(TElSSLClass owner)
	{
		super();
		FOwner = owner;
		// The storages must exist before reset runs, because reset calls clear on both.
		FClientChain = new TElMemoryCertStorage(null);
		FServerChain = new TElMemoryCertStorage(null);
		reset();
	}
	
	@Override
	public void Destroy() {
		
		// Wrapping the field in an array lets freeAndNil replace the reference, and reading the
		// slot back stores whatever it left there in the field.
		Object[] obj1 = {FClientChain};
		SBUtils.freeAndNil(obj1);
		FClientChain = (TElCustomCertStorage)obj1[0];
		
		Object[] obj2 = {FServerChain};
		SBUtils.freeAndNil(obj2);
		FServerChain = (TElCustomCertStorage)obj2[0];

		super.Destroy();
	}

	public void assign(TElSSLConnectionInfo Src)
	{
		// Because reset runs first, a null Src leaves this object in its reset state rather than
		// unchanged.
		reset();

		if (Src != null)
		{
			FCiphersuite = Src.FCiphersuite;

			FEncryptionAlgorithm = Src.FEncryptionAlgorithm;
			FKeyExchangeAlgorithm = Src.FKeyExchangeAlgorithm;
			FSignatureAlgorithm = Src.FSignatureAlgorithm;
			FDigestAlgorithm  = Src.FDigestAlgorithm;

			FVersion = Src.FVersion;

			FExportable = Src.FExportable;
			FSymmetricKeyBits = Src.FSymmetricKeyBits;
			FPublicKeyBits = Src.FPublicKeyBits;
			FKeyExchangeKeyBits = Src.FKeyExchangeKeyBits;
			FSymmetricBlockSize = Src.FSymmetricBlockSize;
			FAEADCipher = Src.FAEADCipher;
			// Certificates are exported into this instance's own storages, but FSessionID on the
			// next lines is assigned by reference, so both objects then share one array.
			Src.FClientChain.exportTo(FClientChain);
			Src.FServerChain.exportTo(FServerChain);
			FSessionID = Src.FSessionID;
			FResumedSession = Src.FResumedSession;
			FConnectionEstablished = Src.FConnectionEstablished;
			FPFSCipher = Src.FPFSCipher;
			FClientAuthenticated = Src.FClientAuthenticated;
			FServerAuthenticated = Src.FServerAuthenticated;
			FSecureConnection = Src.FSecureConnection;
			FNamedECCurve = Src.FNamedECCurve; 
			FValidationLog = Src.FValidationLog; 
			FClientAuthRequested = Src.FClientAuthRequested;
		}
	}

	/**
	 * Only the ciphersuite index, version, chains and session data come from the arguments. The
	 * key exchange algorithm is looked up by the index; the other algorithm fields keep their
	 * reset values.
	 */
	public void initialize(short Ver, short CipherSuiteIdx, TElCustomCertStorage ServerCerts,
		TElCustomCertStorage ClientCerts, byte []SessionID, boolean ResumedSession)
	{
		// Starting from reset means the encryption, signature and digest algorithms, key sizes and
		// curve stay at their defaults.
		reset();

		FCiphersuite = CipherSuiteIdx;
		FVersion = Ver;

		if (ClientCerts != null) 
		{
			ClientCerts.exportTo(FClientChain);
		}

		if (ServerCerts != null)
		{
			ServerCerts.exportTo(FServerChain);
		}
		
		FSessionID = SBUtils.cloneArray(SessionID);
		FResumedSession = ResumedSession;

		// The client counts as authenticated exactly when at least one client certificate was
		// exported into the chain.
		if (FClientChain.getCount() <= 0) 
		{
			FClientAuthenticated = false;
		}
		else 
		{
			FClientAuthenticated = true;
		}

		// Indices outside 0..241 keep the kaNULL set by reset, which later marks the server
		// unauthenticated unless the version is 32.
		if (FCiphersuite >= 0 && FCiphersuite <= 241)
		{
			FKeyExchangeAlgorithm = SBSSLCommon.SSLCipherSuiteKeyExchangeAlgorithms[FCiphersuite];
		}

		if (FServerChain.getCount() <= 0) 
		{
			FServerAuthenticated = false;
		}
		else
		{
			// With version 32 any non-empty server chain means authenticated; for other versions
			// the key exchange must also be something other than kaNULL or kaAnonymousDH. For
			// example a non-empty chain with index 500 and version 1 keeps kaNULL and ends with
			// FServerAuthenticated false.
			if (FVersion != 32)
			{
				switch (FKeyExchangeAlgorithm)
				{
					case kaNULL:
					case kaAnonymousDH:
						FServerAuthenticated = false;
						break;
					default:
						FServerAuthenticated = true;
						break;
				}
			}
			else 
			{
				FServerAuthenticated = true;
			}
		}

		// Both flags are set whatever the arguments were, including empty chains and an
		// out-of-range index.
		FConnectionEstablished = true;
		FSecureConnection = true;
	}

	/**
	 * The resulting state matches a plain reset: FSecureConnection is already false there and
	 * FConnectionEstablished stays false.
	 */
	public final void initializeNonSecure()
	{
		reset();
		FSecureConnection = false;
	}

	/**
	 * The version becomes 1 and the ciphersuite -1. The validation log and the owner are not
	 * touched.
	 */
	public void reset()
	{
		FCiphersuite = -1;
		FEncryptionAlgorithm = TSBEncryptAlgorithm.eaNULL;
		FKeyExchangeAlgorithm = TSBKeyExchangeAlgorithm.kaNULL;
		FSignatureAlgorithm = TSBSignatureAlgorithm.saNull;
		FDigestAlgorithm = TSBDigestAlgorithm.daNULL;
		FVersion = (short)1;

		FExportable = false;
		FSymmetricKeyBits = 0;
		FPublicKeyBits = 0;
		FKeyExchangeKeyBits = 0;
		FSymmetricBlockSize = 0;
		FAEADCipher = false;
		// Chains are emptied in place, so the storage objects created in the owner constructor
		// stay owned by this instance until Destroy.
		FClientChain.clear();
		FServerChain.clear();
		FSessionID = SBUtils.emptyArray();
		FResumedSession = false;
		FPFSCipher = false;
		FConnectionEstablished = false;
		FSecureConnection = false;
		FNamedECCurve = 0;
		FClientAuthRequested = false;
		FClientAuthenticated = false;
		FServerAuthenticated = false;
	}
	
	/**
	 * Since reset never clears the log, a value set here survives later initialize and
	 * initializeNonSecure calls.
	 */
	public void setValidationLog(String value)  
	{ 
		FValidationLog = value; 
	}
}
