package obnorix.Base;

import app.crypto.support.ArrayHelper;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class TElX509Certificate extends TSBBaseObject 
{
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected TElPublicKeyMaterial FSigningKey;

	protected String FPKCS11Label;

	protected long FPKCS11Handle;

	protected String FFriendlyName;

	protected short FSource;

	protected String FStorageName;

	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();

	protected TName FNewSubject = new TName();
	protected TName FNewIssuer = new TName();

	protected boolean FCAAvailable;
	protected TElX509Certificate FCACert;

	protected TElBaseCertStorage FCertStorage;

	protected TElX509CertificateChain FChain;

	protected int FAllSize;

	protected byte[] FPKCS11ObjectID;

	protected byte FErrorCode;

	protected boolean FNegativeSerial;

	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected byte FPData [];
	protected TElCertificateExtensions FCertificateExtensions;
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;

	protected byte FSignatureValue [];
	protected byte FOurKeyIdentifier [];

	protected int FCertificateSize;
	protected int FCertificateOffset;
	protected int FBelongsTo;

	protected TElAlgorithmIdentifier FSignatureAlgorithm;

	protected boolean FUseUTF8;

	protected byte FPublicKeyBlob [];
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	protected boolean FReportErrorOnPartialLoad;
	protected byte[] FCAKeyIdentifier;
	protected boolean FIgnoreVersion;

	protected boolean FSaveECParameters;
	protected boolean FExportKey;

	protected boolean FStrictMode;

	protected byte[] FEncodedIssuer;
	protected boolean FCheckFormatOnly;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElX509Certificate() {
		// The raw certificate buffer starts at 4096 bytes.
		FPData = (byte[]) ArrayHelper.resizeArray(FPData, new byte[4096], false, true);
		FCertificateExtensions = new TElCertificateExtensions();
		FIssuerRDN = new TElRelativeDistinguishedName();
		FSubjectRDN = new TElRelativeDistinguishedName();
		FCertificateSize = 0;
		FCertificateOffset = 0;
		FBelongsTo = 0;
		FStrictMode = false;
		FSignatureAlgorithm = null;
		FUseUTF8 = false;
		FPublicKeyBlob = new byte[0]; 	
		FCryptoProviderManager = null;
		FReportErrorOnPartialLoad = false;
		FIgnoreVersion = false;
		FPKCS11Label = "";
		FPKCS11Handle = 0;
		FSaveECParameters = false;
		// Key export is on by default; the other flags start off.
		FExportKey = true;
		FEncodedIssuer = SBUtils.emptyArray();
		FCheckFormatOnly = false;
		FFriendlyName = "";
		FSource = 0;
	}

	public static int detectCertFileFormat(InputStream aStream) {
		int Result;
		byte Buffer [];
		Buffer = SBUtils.streamToBuffer(aStream, 0);
		// A null buffer from the stream is treated as zero length rather than dereferenced.
		int bufLength = Buffer != null ? Buffer.length : 0;
		Result = detectCertFileFormat(Buffer, 0, bufLength);
		return Result;
	}

	public static int detectKeyFileFormat(InputStream aStream, String AnKeyPassword) {
		int Result;
		byte Buffer [];
		Buffer = SBUtils.streamToBuffer(aStream, 0);
		Result = detectKeyFileFormat(Buffer, 0, (Buffer != null) ? (Buffer.length) : 0, AnKeyPassword);
		return Result;
	}

	public final void clone(TElX509Certificate aCertificate, TElCustomCryptoProvider aCryptoProvider) {
		// Copying happens only once something is loaded; otherwise the target is left untouched.
		if (this.FAllSize != 0 && aCertificate != null)
		{
			// The provider is set before parsing so the copied key material is created by that
			// provider.
			aCertificate.setCryptoProvider(aCryptoProvider);
			aCertificate.loadFromBuffer(this.FPData);
			aCertificate.setStorageName(this.getStorageName());
			aCertificate.FFriendlyName = FFriendlyName;
			aCertificate.FSource = FSource;
			
		}
	}

	public final int fromX509Certificate(X509Certificate certificate, PrivateKey privateKey) throws CertificateEncodingException {
		int result = 0;
		Object[] emptyObjects = new Object[0];

		this.loadFromBuffer(SBUtils.jByteArrayToByteArray(certificate.getEncoded()));

		// -1 means no private key was supplied; only the certificate is loaded then.
		result = -1;
		if (privateKey != null)
		{
			boolean loadAsPrivateKey = false;
			try {
					byte[] encoded = privateKey.getEncoded();
					loadAsPrivateKey = encoded != null && encoded.length > 0;
						if (loadAsPrivateKey)
						{
							result = loadKeyFromBufferPKCS8(
									SBUtils.jByteArrayToByteArray(privateKey.getEncoded()), "");
							// A non-zero PKCS#8 result sends control to the key-pair fallback,
							// which can still end with result 0.
							loadAsPrivateKey = result == 0;
						}
				} catch (Exception E) {
					// The handler decides whether the exception propagates; if it does not, the
					// key-pair fallback is tried.
					if (SBBaseClasses.defaultExceptionHandler(E, this.getInternalObjectID()))
				throw E;
					loadAsPrivateKey = false;
				}
				
				// Fall back to building the key material from the JCE key pair
				if (!loadAsPrivateKey)
				{
					TElJCECryptoProvider cryptoProvider = (TElJCECryptoProvider) SBCryptoProvJCE.jceCryptoProvider();
					// The key material type follows the certificate's public-key algorithm, not
					// the private key object.
					String keyAlg = certificate.getPublicKey().getAlgorithm();

					TElPublicKeyMaterial newKeyMaterial;
				
					if (ArrayHelper.textEquals("RSA" , keyAlg) >= 1)
					{
							newKeyMaterial = new TElRSAKeyMaterial(cryptoProvider);
					}
					else if (ArrayHelper.textEquals("DSA" , keyAlg) >= 1)
					{
						newKeyMaterial = new TElDSAKeyMaterial(cryptoProvider);
					}
					else
					{
						// Only RSA and DSA can be built from a key pair; any other algorithm
						// throws 20498, naming the private key's class.
						Object[] args = (Object[]) ArrayHelper.resizeArray(emptyObjects, new Object[1], false, true);
						args[0] = privateKey.getClass().getName();
						throw new EElCertStorageError(20498, String.format("Key type is not supported [%s]", args));
					}
					
					// Pairs the certificate's public key with the caller's private key; the two
					// are not checked against each other here.
					newKeyMaterial.setKeyPair(new KeyPair(certificate.getPublicKey(), privateKey));
					
					this.setKeyMaterial(newKeyMaterial);
				
					result = 0;
				}

		}
		return result;
	}

	public final TElDHParams getDHParams() {
		TElDHParams result = new TElDHParams();

		byte[][] p =  new byte[1][];
		ArrayHelper.initByteArrayItem(p, 0);
		p[0] = result.DHP;
			
		int[] lenP = new int[1];
			
		int[] lenPT = new int[1]; lenPT[0] = 0;
			
		byte[][] g =  new byte[1][];
		ArrayHelper.initByteArrayItem(g, 0);
		g[0] = result.DHG;
		
		int[] lenG = new int[1];
			
		int[] lenGT = new int[1]; lenGT[0] = 0;
			
		byte[][] y =  new byte[1][];
		ArrayHelper.initByteArrayItem(y, 0);
		y[0] = result.DHY;
		
		int[] lenY = new int[1];
			
		int[] lenYT = new int[1]; lenYT[0] = 0;
			
		// First call only queries the required lengths
		this.getDHParams(p,lenPT,g,lenGT,y,lenYT);
		result.DHP = p[0];
		lenP[0] = lenPT[0];
		result.DHG = g[0];
		lenG[0] = lenGT[0];
		result.DHY = y[0];
		lenY[0] = lenYT[0];
		
		// The buffers are sized to the lengths reported by the first pass, e.g. a reported 256 for
		// P gives a 256-byte DHP, and the second pass fills them.
		result.DHP = (byte[]) ArrayHelper.resizeArray(result.DHP, new byte[lenP[0]], false, true);
			result.DHG = (byte[]) ArrayHelper.resizeArray(result.DHG, new byte[lenG[0]], false, true);
			result.DHY = (byte[]) ArrayHelper.resizeArray(result.DHY, new byte[lenY [0]], false, true);
		
		p =  new byte[1][];
		ArrayHelper.initByteArrayItem(p, 0);
		p[0] = result.DHP;
		
		g =  new byte[1][];
		ArrayHelper.initByteArrayItem(g, 0);
		g[0] = result.DHG;
		
		y =  new byte[1][];
		ArrayHelper.initByteArrayItem(y, 0);
		y[0] = result.DHY;

			// Passing the sized buffers and their lengths makes this pass write the actual values.
			this.getDHParams(p,lenP,g,lenG,y,lenY);
		result.DHP = p[0];
		result.DHG = g[0];
		result.DHY = y[0];
		
		return result;
	}

	public final TElDSSParams getDSSParams() {
		TElDSSParams result = new TElDSSParams();

		byte[][] p = new byte[1][];
		ArrayHelper.initByteArrayItem(p, 0);
		p [0] = result.DSSP;
			
		int[] lenP = new int[1];
			
		int[] lenPT = new int[1]; lenPT[0] = 0;

		byte[][] q = new byte[1][];
		ArrayHelper.initByteArrayItem(q, 0);
		q[0] = result.DSSQ;
		
		int[] lenQ = new int[1];
			
		int[] lenQT = new int[1]; lenQT [0] =0; 

		byte[][] g = new byte[1][];
		ArrayHelper.initByteArrayItem(g, 0);
		g [0]= result.DSSG;
		
		int[] lenG = new int[1];
			
		int[] lenGT = new int[1]; lenGT [0] = 0;
			
		byte[][] y = new byte[1][];
		ArrayHelper.initByteArrayItem(y, 0);
		y[0] = result.DSSY;
		
		int[] lenY = new int[1];
		
		int[] lenYT = new int[1]; lenYT[0] = 0;

		// First call only queries the required lengths
		this.getDSSParams(p, lenPT, q, lenQT, g, lenGT, y, lenYT);
		result.DSSP = p[0];
		lenP[0] = lenPT[0];
		result.DSSQ = q[0];
		lenQ[0] = lenQT[0];
		result.DSSG = g[0];
		lenG[0] = lenGT[0];
		result.DSSY = y[0];
		lenY[0] = lenYT[0];
		
		// Same two-pass sizing as for DH: each of P, Q, G and Y gets exactly the reported length
		// before the filling call.
		result.DSSP = (byte[]) ArrayHelper.resizeArray(result.DSSP, new byte[lenP[0]], false, true);
			result.DSSQ = (byte[]) ArrayHelper.resizeArray(result.DSSQ, new byte[lenQ[0]], false, true);
			result.DSSG = (byte[]) ArrayHelper.resizeArray(result.DSSG, new byte[lenG[0]], false, true);
			result.DSSY = (byte[]) ArrayHelper.resizeArray(result.DSSY, new byte[lenY[0]], false, true);
		
		p = new byte[1][];
		ArrayHelper.initByteArrayItem(p, 0);
		p[0] = result.DSSP;
		
		q = new byte[1][];
		ArrayHelper.initByteArrayItem(q, 0);
		q[0] = result.DSSQ;
		
		g = new byte[1][];
		ArrayHelper.initByteArrayItem(g, 0);
		g[0] = result.DSSG;
		
		y = new byte[1][];
		ArrayHelper.initByteArrayItem(y, 0);
		y[0] = result.DSSY;


			 this.getDSSParams(p,lenP,q,lenQ,g,lenG,y,lenY);
		result.DSSP = p[0];
		result.DSSQ = q[0];
		result.DSSG = g[0];
		result.DSSY = y[0];
		
		return result;
	}

	public final void getPublicKeyBlob(byte[][] AnOut) {
		int c;
		
		// Stays null if either pass throws.
		AnOut[0] = null;
		
		byte[] publicKeyBlob = new byte[0];
		byte[][] publicKeyBlobHolder =  new byte[1][];
		ArrayHelper.initByteArrayItem(publicKeyBlobHolder, 0);
		publicKeyBlobHolder[0] = publicKeyBlob;
		
		int[] len = new int[1]; len[0] = 0;
		
		// First call only queries the required length
		this.getPublicKeyBlob(publicKeyBlobHolder,len);
		
		publicKeyBlob = publicKeyBlobHolder[0];

		c = len[0];
		publicKeyBlob = (byte[]) ArrayHelper.resizeArray(publicKeyBlob, new byte[c], false, true);
		
		publicKeyBlobHolder =  new byte[1][];
		ArrayHelper.initByteArrayItem(publicKeyBlobHolder, 0);
		publicKeyBlobHolder[0] = publicKeyBlob;
		
		this.getPublicKeyBlob(publicKeyBlobHolder,len);
	
		
		publicKeyBlob = publicKeyBlobHolder[0];
		
		// Only the first len[0] bytes are returned, so a larger working buffer does not leak
		// trailing bytes into the result.
		AnOut[0] = SBBufferUtils.cloneArray(publicKeyBlob, 0, len[0]);
		
		publicKeyBlobHolder = new byte[1][];
		ArrayHelper.initByteArrayItem(publicKeyBlobHolder, 0);
		publicKeyBlobHolder[0] = publicKeyBlob;
		
		// The working buffer is released once the caller has its own copy.
		SBUtils.releaseArray(publicKeyBlobHolder);
	}

	public final TElRSAParams getRSAParams() {
		TElRSAParams result = new TElRSAParams();

		byte[][] rsaModulus =  new byte[1][];
		ArrayHelper.initByteArrayItem(rsaModulus, 0);
		rsaModulus[0] = result.RSAModulus;
		
		int[] lenModulus = new int[1];
			
		int[] lenModulusT = new int[1]; lenModulusT[0] = 0;
			
		byte[][] rsaPublicKey = new byte[1][];
		ArrayHelper.initByteArrayItem(rsaPublicKey, 0);
		rsaPublicKey[0] = result.RSAPublicKey;
		
		int[] lenKey = new int[1];
			
		int[] lenKeyT = new int[1]; lenKeyT[0] = 0;
			
		// First call only queries the required lengths
		this.getRSAParams(rsaModulus, lenModulusT, rsaPublicKey, lenKeyT);
		result.RSAModulus = rsaModulus[0];
		lenModulus[0] = lenModulusT[0];
		result.RSAPublicKey = rsaPublicKey[0];
		lenKey[0] = lenKeyT[0];
		// Modulus and exponent buffers take the lengths reported by the first pass before the
		// second pass fills them.
		result.RSAModulus = (byte[]) ArrayHelper.resizeArray(result.RSAModulus, new byte[lenModulus[0]], false, true);
			result.RSAPublicKey = (byte[]) ArrayHelper.resizeArray(result.RSAPublicKey, new byte[lenKey[0]], false, true);
		
		rsaModulus =  new byte[1][];
		ArrayHelper.initByteArrayItem(rsaModulus, 0);
		rsaModulus[0] = result.RSAModulus;
		
		rsaPublicKey =  new byte[1][];
		ArrayHelper.initByteArrayItem(rsaPublicKey, 0);
		rsaPublicKey[0] = result.RSAPublicKey;

			this.getRSAParams(rsaModulus, lenModulus, rsaPublicKey, lenKey);
		
		result.RSAModulus = rsaModulus[0];
		
		result.RSAPublicKey = rsaPublicKey[0];
			
		return result;
	}

	public final void loadFromBuffer(byte[] buffer) {
		int bufLength = (buffer != null) ? (buffer.length) : 0;
		loadFromBuffer(buffer, 0, bufLength);
	}

	/**
	 * Returns 7425 for an empty buffer or when neither certificate marker pair is found; only the
	 * first certificate block is decoded, and a key block in the same text is then picked up if
	 * present.
	 */
	public final int loadFromBufferPEM(byte[] Buffer, int Offset, int Size, String AnKeyPassword) {
		int Result;
		int KeyResult;
		byte PEMBuffer [];
		int begPos, endPos, CertSize;
		byte[] tempCerts;
		
		if (Size > 0)
		{
			tempCerts = SBBufferUtils.cloneArray(Buffer);
			
			begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE), tempCerts, 0);
			endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_CERTIFICATE_END_LINE), tempCerts, 0);
			
			// The end-marker length is added so the copy includes the end line, e.g. begPos 10,
			// endPos 900 and a 25-byte end line copy 891 bytes.
			CertSize = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATE_END_LINE);
			// Falls back to the X509 CERTIFICATE markers when the plain ones are missing or out of
			// order.
			if (begPos < 0 || endPos < 0 || begPos > endPos)
			{
				begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE), tempCerts, 0);
				endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_CERTIFICATEX509_END_LINE), tempCerts, 0);
				CertSize = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATEX509_END_LINE);

				if (begPos < 0 || endPos < 0 || begPos > endPos)
				{
					return 7425;
				}
			}
			
			PEMBuffer = SBStrUtils.sbCopy(tempCerts, begPos, endPos - begPos + CertSize);
						
			byte[] openStrBuf = new byte[0];
			
			// Base64 text is never shorter than what it decodes to, so the PEM length is enough
			// capacity for the decoded bytes.
			int c = PEMBuffer != null ? PEMBuffer.length : 0;
			
			openStrBuf = (byte[]) ArrayHelper.resizeArray(openStrBuf, new byte[ c ], false, true);
			
			byte[][] buf = new byte[1][];
			ArrayHelper.initByteArrayItem(buf, 0);
			buf[0] = openStrBuf;
			
			int[] bufSize = new int[1]; 
			bufSize[0] = c;
			
			String[] type = new String[1];
			ArrayHelper.initStringItem(type,0);
			type[0] = "";
		
			Result = SBPEM.decode(PEMBuffer, buf, AnKeyPassword, bufSize, type);
			
			openStrBuf = buf[0];
		
			if (Result != 0)
			{
				return Result;
			}
			try
			{
				loadFromBuffer(openStrBuf);
			}
			catch ( Throwable e )
			{
				// A certificate parse failure does not stop the key search; 7426 is still the
				// final result unless a key failure is reported first.
				Result = 7426;
			}
			// A key failure is reported only when partial loads count as errors
				begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE), tempCerts, 0);
				endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE), tempCerts, 0);
				if (begPos < 0 || endPos < 0 || begPos >= endPos)
				{
					begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE), tempCerts, 0);
					endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE), tempCerts, 0);
					if (begPos < 0 || endPos < 0 || begPos >= endPos)
					{
						begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE), tempCerts, 0);
						endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE), tempCerts, 0);
						if (begPos < 0 || endPos < 0 || begPos >= endPos)
						{
							begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), tempCerts, 0);
							endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE), tempCerts, 0);
							if (begPos < 0 || endPos < 0 || begPos >= endPos)
							{
								begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_BEGIN_LINE), tempCerts, 0);
								endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_END_LINE), tempCerts, 0);
								if (begPos < 0 || endPos < 0 || begPos >= endPos)
								{
									begPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), tempCerts, 0);
									endPos = SBStrUtils.sbPos(TByteArrayConst.assign(SBX509Ext.PEM_PRIVATE_KEY_END_LINE), tempCerts, 0);
									if (begPos < 0 || endPos < 0 || begPos >= endPos)
									{
										// No key block found: the certificate result (0 or 7426)
										// stands.
										return Result;
									}
									else
									{
										KeyResult = this.loadKeyFromBufferPEM(SBStrUtils.sbCopy(tempCerts, begPos, endPos + SBUtils.constLength(SBX509Ext.PEM_PRIVATE_KEY_END_LINE)), AnKeyPassword);
										if (KeyResult != 0)
										{
											if (FReportErrorOnPartialLoad)
											{
												return KeyResult;
											}
										}
									}
								}
								else
								{
									KeyResult = this.loadKeyFromBufferPEM(SBStrUtils.sbCopy(tempCerts, begPos, endPos + SBUtils.constLength(SBX509Ext.PEM_EDDSA_PRIVATE_KEY_END_LINE)), AnKeyPassword);
									if (KeyResult != 0)
									{
										if (FReportErrorOnPartialLoad)
										{
											return KeyResult;
										}
									}
								}
							}
							else
							{
								KeyResult = this.loadKeyFromBufferPEM(SBStrUtils.sbCopy(tempCerts, begPos, endPos + SBUtils.constLength(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE)), AnKeyPassword);
								if (KeyResult != 0)
								{
									if (FReportErrorOnPartialLoad)
									{
										return KeyResult;
									}
								}
							}
						}
						else
						{
							KeyResult = this.loadKeyFromBufferPEM(SBStrUtils.sbCopy(tempCerts, begPos, endPos + SBUtils.constLength(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE)), AnKeyPassword);
							if (KeyResult != 0)
							{
								if (FReportErrorOnPartialLoad)
								{
									return KeyResult;
								}
							}
						}
					}
					else
					{
						KeyResult = this.loadKeyFromBufferPEM(SBStrUtils.sbCopy(tempCerts, begPos, endPos + SBUtils.constLength(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE)), AnKeyPassword);
						if (KeyResult != 0)
						{
							if (FReportErrorOnPartialLoad)
							{
								return KeyResult;
							}
						}
					}
				}
				else
				{
					KeyResult = this.loadKeyFromBufferPEM(SBStrUtils.sbCopy(tempCerts, begPos, endPos + SBUtils.constLength(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE)), AnKeyPassword);
					if (KeyResult != 0)
					{
						if (FReportErrorOnPartialLoad)
						{
							return KeyResult;
						}
					}
				}
			
		}
		else
		{
			return 7425;
		}
		return Result;
	}

}
