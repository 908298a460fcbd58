package obnorix.Base;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import app.crypto.support.ArrayHelper;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * X.509 certificate that can also hold private key material. The load methods return 0 on success
 * and a nonzero error code otherwise.
 *
 * Holds one certificate's encoded bytes in FPData together with its parsed names, extensions and
 * key material. Most save methods follow a size-query protocol: a call with a too-small buffer
 * reports the needed size through the size argument.
 *
 * <p>A container for X509v3 cerificate.</p>
 *
 * The key material is held in FKeyMaterial, and the encoded certificate is the first FAllSize
 * bytes of FPData. Most methods pass byte[][] and int[] one-element arrays as in/out references.
 *
 * The component incapsulates an X.509 certificate and provides functionality to manipulate it in SBB.
 *
 * Class representing a single X.509 certificate and any auxiliary information associated with it.
 *
 * File and stream load and save routines, certificate parsing and comparison,
 * and setters for the certificate's fields.
 */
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

  /**
   * Length of the certificate bytes held in FPData; at most 32768 after loadFromBuffer.
   */
	protected int FAllSize;

	protected byte[] FPKCS11ObjectID;

  /**
   * Set to -1 while loadFromBuffer parses and to 0 after a complete parse.
   */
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
	/**
	 * When set, PVK loading validates the file without loading the key.
	 */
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
			tempCerts = SBBufferUtils.cloneArray(Buffer, Offset, Size);
			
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
				loadFromBuffer(openStrBuf, 0, bufSize[0]);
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

	
	
	
	public final int loadFromBufferPFX(byte[] Buffer, int Offset, int Size, String Password) {
		int Result;
		
		byte[] TmpArr = new byte[0];
		// Copies the Offset/Size slice into its own array, because the PKCS#12 parser takes a
		// whole buffer.
		TmpArr = (byte[]) ArrayHelper.resizeArray (TmpArr, new byte[Size], false, true);
		SBBufferUtils.sbMove(Buffer, Offset, TmpArr, 0, Size);
		
		TElPKCS12Message PFX = new TElPKCS12Message();
		try{
			PFX.setPassword(Password);
			PFX.setCryptoProviderManager(FCryptoProviderManager);
			Result = PFX.loadFromBuffer(TmpArr);
			// On a parse error, nothing in this certificate has been changed yet.
			if ( Result != 0 ) {
				return Result;
			}
			
			TElX509Certificate Certificate = null;
			// An empty container throws instead of returning an error code.
			if ( PFX.getCertificates().getCount() <= 0 ) {
				throw new EElCertificateError(20488,"No certificate found");
			}
			
			if ( PFX.getCertificates().getCount() == 1 ) {
				// if one cert only, then it's definitely end user cert
				Certificate = PFX.getCertificates().getCertificate(0);
			}
			else {
				
				// If more than one cert found, we continue get the right one from the list.
				int idx = 0;
				// Selection order when there are several certificates: first entry of chain 0,
				// then the first one holding a private key, then one whose subject issues no other
				// certificate, and finally the first certificate.
				if ( PFX.getCertificates().getChainCount() > 0 ) {
					idx = PFX.getCertificates().getChain(0); 
					if ( idx > (-1)  ) {
						Certificate = PFX.getCertificates().getCertificate(idx);
					}
				}
				
				if ( Certificate == null) {
					// get the cert that has private key
					int ii = 0;
					ii = PFX.getCertificates().getCount() - 1;
					if ( ii >= 0 ) {
						idx = -1;
						do {
							idx++;
							if ( PFX.getCertificates().getCertificate(idx).getPrivateKeyExists() ) {
								Certificate = PFX.getCertificates().getCertificate(idx);
								break;
							}
						} while (!(ii <= idx));
					}
				}
				
				// if still null, we try to figure the end user cert by checking if who is not an issuer/signer of others
				if ( Certificate == null) {
					TElCertificateLookup Lookup = new TElCertificateLookup(null);
					try{
						Lookup.setCriteria(1);
						Lookup.setOptions((short)3);
						int ii = 0;
						ii = PFX.getCertificates().getCount() - 1;
						if ( ii >= 0 ) {
							idx = -1;
							do {
								idx++;
								Lookup.getIssuerRDN().assign(PFX.getCertificates().getCertificate(idx).getSubjectRDN());
								// -1 means no certificate in the container was issued by this
								// subject, so it is taken as the end-entity certificate.
								if ( PFX.getCertificates().findFirst(Lookup) == (-1) ) {
									Certificate = PFX.getCertificates().getCertificate(idx);
									Result = 0;
									break;
								}
							} while (!(ii <= idx));
						}
					}
					finally {
						{
							Object[] tempVar = new Object[] { Lookup };
							SBUtils.freeAndNil(tempVar);
							Lookup = (TElCertificateLookup) tempVar[0];
						}
					}
				}
				
			}
			
			// In the case certificate not found we will use the first certificate in the collection
			if(Certificate == null)
				Certificate = PFX.getCertificates().getCertificate(0);
			
			// Loading certificate
			loadFromBuffer(Certificate.getCertificateBinary());
			byte[] KeyMaterial = new byte[0];
			int KeyMaterialLength;
			
			// Determining private key size
			KeyMaterialLength = 0;
			byte[][] tempVar2 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar2, 0);
			tempVar2[0] = KeyMaterial;
			int[] tempVar3 = new int[] { KeyMaterialLength };
			// First call with an empty buffer only reports the key length.
			Certificate.saveKeyToBuffer(tempVar2, tempVar3);
			KeyMaterial = tempVar2[0];
			KeyMaterialLength = tempVar3[0];
			// Getting private key, if exists
			if(KeyMaterialLength > 0){
				KeyMaterial = (byte[]) ArrayHelper.resizeArray (KeyMaterial, new byte[KeyMaterialLength], false, true);
				byte[][] tempVar4 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar4, 0);
				tempVar4[0] = KeyMaterial;
				Certificate.saveKeyToBuffer(tempVar4, new int[] { KeyMaterialLength });
				KeyMaterial = tempVar4[0];
				loadKeyFromBuffer(KeyMaterial);
				byte[][] tempVar5 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar5, 0);
				tempVar5[0] = KeyMaterial;
				// Clears the private key copy once it has been handed over.
				SBUtils.releaseArray(tempVar5);
				KeyMaterial = tempVar5[0];
			}
		}
		finally {
			{
				Object[] tempVar6 = new Object[] { PFX };
				SBUtils.freeAndNil(tempVar6);
				PFX = (TElPKCS12Message) tempVar6[0];
			}
		}
		return Result;
	}
	
	
	public final int loadFromBufferSPC(byte[] Buffer) {
		// A null buffer is passed on as size 0.
		int result = loadFromBufferSPC(Buffer, 0, (Buffer != null ? Buffer.length : 0));
		return result;
	}
	
	
	public final void loadFromStream(InputStream Stream, int Count) {
		loadFromBuffer(SBUtils.streamToBuffer(Stream, Count));
	}
	
	
	public final int loadFromStreamAuto(InputStream Stream, String Password, int Count) {
		int result;
		byte[] ActualBuffer = SBUtils.streamToBuffer(Stream, Count);
		result = loadFromBufferAuto(ActualBuffer, 0, (ActualBuffer != null ? ActualBuffer.length : 0), Password);
		return result;
	}
	
	
	public final int loadFromStreamPEM(InputStream Stream, String Password, int Count) {
		int result = loadFromBufferPEM(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final int loadFromStreamPFX(InputStream Stream, String Password, int Count) {
		int result;
		result = loadFromBufferPFX(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final int loadFromStreamSPC(InputStream Stream, int Count) {
		int result;
		result = loadFromBufferSPC(SBUtils.streamToBuffer(Stream, Count));
		return result;
	}
	
	
	public final void loadKeyFromBuffer(byte[] Buffer) {
		loadKeyFromBuffer(Buffer, 0, (Buffer != null ? Buffer.length : 0));
	}
	
	
	public final int loadKeyFromBufferMS(byte[] Buffer) {
		int result = loadKeyFromBufferMS(Buffer, 0, (Buffer != null ? Buffer.length : 0));
		return result;
	}
	
	
	public final int loadKeyFromBufferPEM(byte[] Buffer, int Offset, int Size, String Password) {
		int result;
		byte[] Value = null;
		// An empty input returns 7427 without touching the current key.
		if(Size != 0){
			SBUtils.emptyArray();
			Value = SBStrUtils.sbCopy(Buffer, Offset, Size);
			int PartStart = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.BeginLineByteArray), Value, 0);
			// The end line is searched with LF first, and CR is tried only if no LF variant is
			// found.
			int PartEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.LFEndLineByteArray), Value, 0);
			if ( PartEnd < 0 ) {
				PartEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CREndLineByteArray), Value, 0);
			}
			if (PartStart < 0 || PartEnd < 0) {
				result = 7425;
				return result;
			}
			
			// The closing dashes must follow the end-line marker. Part then spans from the begin
			// line through those dashes.
			PartEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.FiveDashesByteArray), Value, PartEnd + SBUtils.constLength(SBConstants.LFEndLineByteArray));
			if ( PartEnd < 0 ) {
				result = 7425;
				return result;
			}
			
			byte[] Part = SBStrUtils.sbCopy(Value, PartStart, PartEnd - PartStart + SBUtils.constLength(SBConstants.FiveDashesByteArray));
			
			
			byte[] Decoded = null;
			byte[][] tempVar = new byte[1][];
			ArrayHelper.initByteArrays(tempVar, 0);
			tempVar[0] = Value;
			// The copy of the input is released once Part has been cut out of it.
			SBUtils.releaseArray(tempVar);
			Value = tempVar[0];
			if ( (Part == null) || (Part.length == 0) ) {
				result = 7425;
				return result;
			}
			
			// Decoded text is never longer than its PEM source, so the input Size is enough room
			// for the output.
			Decoded = (byte[]) ArrayHelper.resizeArray (Value, new byte[Size], false, true);
			String HeaderName = SBStrUtils.EmptyString;
			byte[][] tempVar2 = new byte[1][];
			ArrayHelper.initByteArrays(tempVar2, 0);
			tempVar2[0] = Decoded;
			int[] tempVar3 = new int[] { Size };
			String[] tempVar4 = new String[1];
			ArrayHelper.initStrings(tempVar4, 0);
			tempVar4[0] = HeaderName;
			result = SBPEM.decode(Part, tempVar2, Password, tempVar3, tempVar4);
			Decoded = tempVar2[0];
			// Size now holds the decoded length.
			Size = tempVar3[0];
			HeaderName = tempVar4[0];
			if ( result != 0 ) {
				return result;
			}
			
			Decoded = (byte[]) ArrayHelper.resizeArray (Decoded, new byte[Size], false, true);
			// With no key material object or an empty decoded result, nothing is loaded and the
			// decode result 0 is returned.
			if ( FKeyMaterial != null && Size != 0 ) {
				// The old secret is cleared before the new one is loaded.
				FKeyMaterial.clearSecret();
				try {
					// RSA and DSA material get the password before loadSecret, in case the decoded
					// key is itself protected.
					if(FKeyMaterial instanceof TElRSAKeyMaterial)
						((TElRSAKeyMaterial) FKeyMaterial).setPassphrase(Password);
					else if (FKeyMaterial instanceof TElDSAKeyMaterial)
						((TElDSAKeyMaterial) FKeyMaterial).setPassphrase(Password);
					FKeyMaterial.loadSecret(Decoded, 0, Size);
				}
				catch (Exception e) {
					// The handler decides whether to rethrow. Otherwise any load failure is
					// reported as 7426.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
						throw e;
					}
					result = 7426;
				}
				byte[][] tempVar5 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar5, 0);
				tempVar5[0] = Decoded;
				SBUtils.releaseArray(tempVar5);
				Decoded = tempVar5[0];
			}
			
		}
		else {
			result = 7427;
		}
		
		return result;
	}
	
	
	public final int loadKeyFromBufferPKCS8(byte[] Buffer, int Offset, int Size, String Password) {
		int result;
		TElPKCS8PrivateKey Key = new TElPKCS8PrivateKey();
		try{
			result = Key.loadFromBuffer(Buffer, Offset, Size, Password);
			// Parse errors are returned as is. The finally block still frees the PKCS#8 object.
			if ( result != 0 ) {
				return result;
			}
			byte[] KeyMaterial = Key.getKeyMaterial();
			byte[] LengthSource = Key.getKeyMaterial();
			// The result of loading the extracted key is not checked, so result stays 0 here.
			loadKeyFromBuffer(KeyMaterial, 0, (LengthSource != null ? LengthSource.length : 0));
		}
		finally {
			{
				Object[] tempVar = new Object[] { Key };
				SBUtils.freeAndNil(tempVar);
				Key = (TElPKCS8PrivateKey) tempVar[0];
			}
		}
		return result;
	}
	
	
	public final int loadKeyFromBufferPVK(byte[] Buffer, int Offset, int Size, String Password) {
		int result;
		TPVKHeader Header = new TPVKHeader();
		TRC4Context RC4Ctx = new TRC4Context();
		byte[] Salt = new byte[0];
		byte[] Data = new byte[0];
		byte[] PrivateKey = new byte[0];
		byte[] MSBlob = new byte[0];
		byte[] _Data = new byte[0];
		try{
			
			// 1. Testing if we are loading BASE64 or other encoded file
			
			// Copying data into buffer
			if( (Offset == 0) && ((Buffer != null ? Buffer.length : 0) <= Size) )
				Data = SBBufferUtils.cloneArray(Buffer);
			else{
				Data = (byte[]) ArrayHelper.resizeArray (Data, new byte[Size], false, true);
				SBBufferUtils.sbMove(Buffer, Offset, Data, 0, Size);
			}
			
			
			if(SBPEM.isBase64UnicodeSequence(Data, 0, (Data != null ? Data.length : 0))){
				_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Size], false, true);
				byte[][] tempVar = new byte[1][];
				ArrayHelper.initByteArrays(tempVar, 0);
				tempVar[0] = _Data;
				int[] tempVar2 = new int[] { Size };
				SBEncoding.base64UnicodeDecode(Data, tempVar, tempVar2);
				_Data = tempVar[0];
				Size = tempVar2[0];
			}
			else if(SBPEM.isBase64Sequence(Data, 0, (Data != null ? Data.length : 0))){
				_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Size], false, true);
				byte[][] tempVar3 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar3, 0);
				tempVar3[0] = _Data;
				int[] tempVar4 = new int[] { Size };
				SBEncoding.base64Decode(Data, tempVar3, tempVar4);
				_Data = tempVar3[0];
				Size = tempVar4[0];
			}
			else
				_Data = Data;
			
			
			// Trims to the decoded length, so the recursive call on the decoded data sees its
			// exact size.
			if (_Data != Data)
				_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Size], false, true);
			
			
			// 2. Now trying to parse loaded buffer as PVK file
			
			if ( Data == _Data ) {
				// starting PVK structure header
				if ( Size < 24 ) {
					result = 20481;
					return result;
				}
				
				Header.magic = SBUtils.getInt32(Data, 0);
				Header.reserved = SBUtils.getInt32(Data, 4);
				Header.keytype = SBUtils.getInt32(Data, 8);
				Header.encrypted = SBUtils.getInt32(Data, 12);
				Header.saltlen = SBUtils.getInt32(Data, 16);
				Header.keylen = SBUtils.getInt32(Data, 20);
				// unsigned comparisons: key type must be 1 or 2, encryption flag 0 or 1
				if (Header.magic != -1330253538 || Header.reserved != 0 || ((Header.keytype - 1) ^ -2147483648) >= -2147483646 || (Header.encrypted ^ -2147483648) >= -2147483646 || Header.saltlen != 0 && Header.saltlen != 16 || Header.saltlen + 24 + Header.keylen != Size) {
					result = 20481;
					return result;
				}
				
				// continue parsing pvk
				PrivateKey = (byte[]) ArrayHelper.resizeArray (PrivateKey, new byte[Header.keylen], false, true);
				
				// unsigned comparison: the key must be at least 8 bytes long
				if ( (Header.keylen ^ -2147483648) < -2147483640 ) {
					result = 20481;
					return result;
				}
				
				int L = Size - (Header.saltlen + 24);
				// Copying the header
				SBBufferUtils.sbMove(Data, Header.saltlen + 24, PrivateKey, 0, 8);
				int ST = Header.saltlen + 24 + 8;
				
				// Unless the file is flagged encrypted and carries a 16-byte salt, the rest of the
				// blob is copied as is.
				if(Header.encrypted != 1 || Header.saltlen != 16){
					SBBufferUtils.sbMove(Data, ST, PrivateKey, 8, (PrivateKey != null ? PrivateKey.length : 0) - 8);
				}
				else{
					
					Salt = (byte[]) ArrayHelper.resizeArray (Salt, new byte[16], false, true);
					// The salt starts right after the 24-byte header.
					SBBufferUtils.sbMove(Data, 24, Salt, 0, (Salt != null ? Salt.length : 0));
					
					// The key check needs 4 encrypted bytes after the 8 clear bytes.
					if ( L - 8 < 4 ) {
						result = 20481;
						return result;
					}
					
					// Testing RC4 40, to be faster
					
					byte[] ST2 = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, false);
					byte[][] tempVar5 = new byte[1][];
					ArrayHelper.initByteArrays(tempVar5, 0);
					tempVar5[0] = PrivateKey;
					boolean b = SBX509.pvk_CheckKey(ST2, Data, ST, tempVar5, 8, RC4Ctx);
					PrivateKey = tempVar5[0];
					if(!b) {
						// Testing RC4 128
						byte[] ST3 = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, true);
						byte[][] tempVar6 = new byte[1][];
						ArrayHelper.initByteArrays(tempVar6, 0);
						tempVar6[0] = PrivateKey;
						b = SBX509.pvk_CheckKey(ST3, Data, ST, tempVar6, 8, RC4Ctx);
						PrivateKey = tempVar6[0];
						if ( !b ) {
							// cannot load RSA private key
							result = 20482;
							return result;
						}
					}
					
					// Copy the real PrivateKey info. First 12 bytes were already copied.
					int Remaining = L - 12;
					_Data = (byte[]) ArrayHelper.resizeArray (_Data, new byte[Remaining], false, true);
					SBBufferUtils.sbMove(Data, Header.saltlen + 24 + 4 + 8, _Data, 0, (_Data != null ? _Data.length : 0));
					
					byte[][] tempVar7 = new byte[1][];
					ArrayHelper.initByteArrays(tempVar7, 0);
					tempVar7[0] = _Data;
					// Decryption reuses the RC4 context left by the successful pvk_CheckKey, so
					// the keystream continues at key byte 12 instead of restarting.
					SBRC4.decrypt(RC4Ctx, _Data, tempVar7, Remaining);
					_Data = tempVar7[0];
					SBBufferUtils.sbMove(_Data, 0, PrivateKey, 12, Remaining);
				}
				
				// Determining the blob size
				byte[][] tempVar8 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar8, 0);
				tempVar8[0] = MSBlob;
				int[] tempVar9 = new int[] { 0 };
				// This first pass passes size 0 to learn the blob size. The second pass fills the
				// buffer, and its result is the one returned.
				SBMSKeyBlob.parseMSKeyBlob(PrivateKey, tempVar8, tempVar9, new int[1]);
				MSBlob = tempVar8[0];
				int Siz = tempVar9[0];
				MSBlob = (byte[]) ArrayHelper.resizeArray (MSBlob, new byte[Siz], false, true);
				byte[][] tempVar10 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar10, 0);
				tempVar10[0] = MSBlob;
				int[] tempVar11 = new int[] { Siz };
				result = SBMSKeyBlob.parseMSKeyBlob(PrivateKey, tempVar10, tempVar11, new int[1]);
				MSBlob = tempVar10[0];
				Siz = tempVar11[0];
				// In format-check mode, parsing succeeds without replacing the loaded key.
				if ( result == 0 && !FCheckFormatOnly ) {
					MSBlob = (byte[]) ArrayHelper.resizeArray (MSBlob, new byte[Siz], false, true);
					loadKeyFromBuffer(MSBlob);
					// A blob that yields no secret key fails with 20481 even though it parsed.
					if (FKeyMaterial != null && !FKeyMaterial.getSecretKey()) {
						result = 20481;  // Key is public
					}
				}
			}
			else {
				// the buffer was BASE64-encoded, parsing the decoded data
				result = loadKeyFromBufferPVK(_Data, Password);
			}
		}
		finally {
			{
				// Runs on every return path, including the early error returns.
				byte[][] tempVar12 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar12, 0);
				tempVar12[0] = _Data;
				byte[][] tempVar13 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar13, 0);
				tempVar13[0] = PrivateKey;
				byte[][] tempVar14 = new byte[1][];
				ArrayHelper.initByteArrays(tempVar14, 0);
				tempVar14[0] = MSBlob;
				SBUtils.releaseArrays(tempVar12, tempVar13, tempVar14);
				_Data = tempVar12[0];
				PrivateKey = tempVar13[0];
				MSBlob = tempVar14[0];
			}
		}
		return result;
	}
	
	
	public final void loadKeyFromStream(InputStream Stream, int Count) {
		loadKeyFromBuffer(SBUtils.streamToBuffer(Stream, Count));
	}
	
	
	public final int loadKeyFromStreamAuto(InputStream Stream, String Password, int Count) {
		int result;
		byte[] ActualBuffer = SBUtils.streamToBuffer(Stream, Count);
		result = loadKeyFromBufferAuto(ActualBuffer, 0, (ActualBuffer != null ? ActualBuffer.length : 0), Password);
		return result;
	}
	
	
	public final int loadKeyFromStreamMS(InputStream Stream, int Count) {
		int result = loadKeyFromBufferMS(SBUtils.streamToBuffer(Stream, Count));
		return result;
	}
	
	
	public final int loadKeyFromStreamPEM(InputStream Stream, String Password, int Count) {
		int result = loadKeyFromBufferPEM(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final void loadKeyFromStreamPKCS15(InputStream Stream, String Password, int Count) {
		loadKeyFromBufferPKCS15(SBUtils.streamToBuffer(Stream, Count), Password);
	}
	
	
	public final int loadKeyFromStreamPKCS8(InputStream Stream, String Password, int Count) {
		int result;
		TElPKCS8PrivateKey Key = new TElPKCS8PrivateKey();
		try{
			result = Key.loadFromStream(Stream, Password, Count);
			if ( result != 0 ) {
				return result;
			}
			byte[] KeyMaterial = Key.getKeyMaterial();
			byte[] LengthSource = Key.getKeyMaterial();
			loadKeyFromBuffer(KeyMaterial, 0, (LengthSource != null ? LengthSource.length : 0));
		}
		finally {
			{
				Object[] tempVar = new Object[] { Key };
				SBUtils.freeAndNil(tempVar);
				Key = (TElPKCS8PrivateKey) tempVar[0];
			}
		}
		return result;
	}
	
	
	public final int loadKeyFromStreamPVK(InputStream Stream, String Password, int Count) {
		int result = loadKeyFromBufferPVK(SBUtils.streamToBuffer(Stream, Count), Password);
		return result;
	}
	
	
	public final boolean saveKeyToBuffer(byte[] Buffer, TSBInteger Size) {
		boolean result;
		// The size is copied into an int holder and written back, so the caller's TSBInteger
		// receives the size reported by the array-based overload.
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBuffer(tempVar, tempVar2);
		Size.value = tempVar2[0];
		return result;
	}
	
	
	public final int saveKeyToBufferMS(byte[] Buffer, TSBInteger Size) {
		int result;
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBufferMS(tempVar, tempVar2);
		Size.value = tempVar2[0];
		return result;
	}
	
	
	public final int saveKeyToBufferNET(byte[] Buffer, TSBInteger Size) {
		int result;
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBufferNET(tempVar, tempVar2);
		Size.value = tempVar2[0];
		return result;
	}
	
	
	public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger Size, int LineLength, TSBSymmetricCryptoMode Mode, String Password) {
		boolean result;
		int[] tempVar2 = new int[] { Size.value };
		byte[][] tempVar = new byte[1][];
		ArrayHelper.initByteArrays(tempVar, 0);
		tempVar[0] = Buffer;
		result = saveKeyToBufferPEM(tempVar,tempVar2,LineLength,Mode,Password);
		Size.value = tempVar2[0];
		return result;
	}

    public TElX509Certificate(TSBBaseObject owner)
    {
        // Starts with a 4096-byte working buffer, so typical certificates need no regrowth.
        FPData = (byte[]) ArrayHelper.copyArray(FPData, new byte[4096], false, true);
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
        FPKCS11Handle = 0L;
        FSaveECParameters = false;
        // Key export is on by default, while the other option flags start off.
        FExportKey = true;
        FEncodedIssuer = SBUtils.emptyArray();
        FCheckFormatOnly = false;
        FFriendlyName = "";
        FSource = 0;
    }

    public final boolean getPublicKeyBlob(byte[] buffer, TSBInteger size)
    {
        // The array-based overload writes back through one-element arrays, so size is boxed and
        // copied back to the caller. The copy-back happens whether the call succeeds or not,
        // letting a failed call report the required size.
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        boolean tempBool = getPublicKeyBlob(tempVar, sizeRef);
        size.value = sizeRef[0];
        return tempBool;
    }

    public final int saveToBufferPFX(byte[] buffer, int algorithmID, TSBInteger size, String password)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveToBufferPFX(tempVar, algorithmID, sizeRef, password);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final int saveToBufferSPC(byte[] buffer, TSBInteger size)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveToBufferSPC(tempVar, sizeRef);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final void saveToStream(OutputStream stream)
    {
        // first call obtains the required size, second call fills the buffer
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveToBuffer(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        saveToBuffer(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        // Writes the size reported by the second call, not the array length.
        SBStreams.streamWrite(stream, buffer, 0, size[0]);
    }

    public final void saveToStreamPEM(OutputStream stream, String password) throws IOException
    {
        // Single pass with a buffer four times the loaded size, e.g. FAllSize 1,000 gives 4,000
        // bytes, as headroom for PEM's text encoding and headers. With FAllSize 0 the buffer is
        // empty.
        byte[] buffer = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[FAllSize << 2], false, true);
        int size = (buffer != null) ? buffer.length : 0;
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] sizeRef = {size};
        saveToBufferPEM(tempVar, sizeRef, password);
        buffer = tempVar[0];
        size = sizeRef[0];
        // Only the first size bytes, as reported by saveToBufferPEM, reach the stream.
        stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size);
    }

    public final int saveToStreamPFX(OutputStream stream, String password) throws IOException
    {
        // Delegates with two fixed algorithm identifiers. Callers needing others use the
        // four-argument overload.
        return saveToStreamPFX(stream, password, 29187, 29189);
    }

    public final int saveToStreamSPC(OutputStream stream) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveToBufferSPC(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveToBufferSPC(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        // A non-zero result leaves the stream untouched and is returned as the error code. The
        // same rule holds in the other stream savers that return an int.
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    public final int saveKeyToBufferPKCS8(byte[] buffer, TSBInteger size, String password)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveKeyToBufferPKCS8(tempVar, sizeRef, password);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final int saveKeyToBufferPVK(byte[] buffer, TSBInteger size, String password, boolean exportPrivateKeys)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int tempInteger = saveKeyToBufferPVK(tempVar, sizeRef, password, exportPrivateKeys);
        size.value = sizeRef[0];
        return tempInteger;
    }

    public final void saveKeyToStream(OutputStream stream)
    {
        byte[] keyBuffer = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[0], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = keyBuffer;
        int[] keySize = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBuffer(tempVar, tempVar2);
        keyBuffer = tempVar[0];
        keySize[0] = tempVar2[0];
        keyBuffer = (byte[]) ArrayHelper.copyArray(keyBuffer, new byte[keySize[0]], false, true);
        tempVar[0] = keyBuffer;
        tempVar2[0] = keySize[0];
        saveKeyToBuffer(tempVar, tempVar2);
        keyBuffer = tempVar[0];
        keySize[0] = tempVar2[0];
        SBStreams.streamWrite(stream, keyBuffer, 0, keySize[0]);
        // The key buffer goes to releaseArray as soon as it has been written, so key bytes are not
        // left to the caller's scope.
        byte[][] releaseVar = new byte[1][];
        ArrayHelper.clearElement(releaseVar, 0);
        releaseVar[0] = keyBuffer;
        SBUtils.releaseArray(releaseVar);
    }

    public final int saveKeyToStreamMS(OutputStream stream) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferMS(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveKeyToBufferMS(tempVar, tempVar2);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    public final void saveKeyToStreamPEM(OutputStream stream, int algorithmID, TSBSymmetricCryptoMode mode, String password) throws IOException
    {
        byte[] buffer = (byte[]) ArrayHelper.copyArray(new byte[0], new byte[0], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferPEM(tempVar, tempVar2, algorithmID, mode, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        saveKeyToBufferPEM(tempVar, tempVar2, algorithmID, mode, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
    }

    public final int saveKeyToStreamPKCS8(OutputStream stream, String password) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferPKCS8(tempVar, tempVar2, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveKeyToBufferPKCS8(tempVar, tempVar2, password);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    public final int saveKeyToStreamPVK(OutputStream stream, String password, boolean exportPrivateBlob) throws IOException
    {
        byte[] buffer = new byte[0];
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        int[] size = new int[1];
        int[] tempVar2 = new int[1];
        tempVar2[0] = 0;
        saveKeyToBufferPVK(tempVar, tempVar2, password, exportPrivateBlob);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size[0]], false, true);
        tempVar[0] = buffer;
        tempVar2[0] = size[0];
        int res = saveKeyToBufferPVK(tempVar, tempVar2, password, exportPrivateBlob);
        buffer = tempVar[0];
        size[0] = tempVar2[0];
        if (res == 0)
        {
            stream.write(SBUtils.byteArrayToJByteArray(buffer), 0, size[0]);
        }
        return res;
    }

    /**
     * Replaces buffer[0] with a fresh array, so its incoming contents are never read.
     */
    public final boolean saveKeyValueToBuffer(byte[][] buffer)
    {
        int sz = 0;
        boolean res;
        buffer[0] = null;
        // First attempt uses a 4096-byte buffer. A failed attempt reports the needed size in sz.
        buffer[0] = (byte[]) ArrayHelper.copyArray(null, new byte[4096], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer[0];
        int[] sizeRef = {0};
        res = saveKeyValueToBuffer(tempVar, sizeRef);
        buffer[0] = tempVar[0];
        sz = sizeRef[0];
        if (!res)
        {
            // retry with the size reported by the first attempt
            buffer[0] = (byte[]) ArrayHelper.copyArray(buffer[0], new byte[sz], false, true);
            byte[][] tempVar2 = new byte[1][];
            ArrayHelper.clearElement(tempVar2, 0);
            tempVar2[0] = buffer[0];
            res = saveKeyValueToBuffer(tempVar2, new int[]{sz});
            buffer[0] = tempVar2[0];
        }
        else if (res)
        {
            // On success the buffer is trimmed to the written length, e.g. 4096 down to 300 when
            // sz is 300.
            buffer[0] = (byte[]) ArrayHelper.copyArray(buffer[0], new byte[sz], false, true);
        }
        return res;
    }

    public final boolean saveToBuffer(byte[] buffer, TSBInteger size)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        boolean tempBool = saveToBuffer(tempVar, sizeRef);
        size.value = sizeRef[0];
        return tempBool;
    }

    public final boolean saveToBufferPEM(byte[] buffer, TSBInteger size, String password)
    {
        int[] sizeRef = {size.value};
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        boolean tempBool = saveToBufferPEM(tempVar, sizeRef, password);
        size.value = sizeRef[0];
        return tempBool;
    }

    /**
     * Applies only to DSA key material. For any other key, the result is false and all length
     * arguments are left unchanged. On entry each length is the capacity of the matching array.
     */
    public final boolean getDSSParams(byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen)
    {
        boolean result = false;
        if (FKeyMaterial instanceof TElDSAKeyMaterial)
        {
            byte[] tp = ((TElDSAKeyMaterial) FKeyMaterial).getP();
            byte[] tq = ((TElDSAKeyMaterial) FKeyMaterial).getQ();
            byte[] tg = ((TElDSAKeyMaterial) FKeyMaterial).getG();
            byte[] ty = ((TElDSAKeyMaterial) FKeyMaterial).getY();

            // A null component counts as length 0. Copying happens only when all four fit, never
            // partially.
            if (((tp != null) ? tp.length : 0) <= pLen[0] && ((tq != null) ? tq.length : 0) <= qLen[0] &&
                    ((tg != null) ? tg.length : 0) <= gLen[0] && ((ty != null) ? ty.length : 0) <= yLen[0])
            {
                pLen[0] = (tp != null) ? tp.length : 0;
                qLen[0] = (tq != null) ? tq.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;

                SBBufferUtils.sbMove(tp, 0, p[0], 0, pLen[0]);
                SBBufferUtils.sbMove(tq, 0, q[0], 0, qLen[0]);
                SBBufferUtils.sbMove(tg, 0, g[0], 0, gLen[0]);
                SBBufferUtils.sbMove(ty, 0, y[0], 0, yLen[0]);

                result = true;
            }
            else
            {
                // Reports the required lengths and returns false, so the caller can allocate p, q,
                // g and y at these sizes and call again.
                pLen[0] = (tp != null) ? tp.length : 0;
                qLen[0] = (tq != null) ? tq.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;
            }
        }

        return result;
    }

    /**
     * Same protocol as getDSSParams, for DH key material with three components.
     */
    public final boolean getDHParams(byte[][] p, int[] pLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen)
    {
        boolean result = false;
        if ((FKeyMaterial != null) && (FKeyMaterial instanceof TElDHKeyMaterial))
        {
            byte[] tp = ((TElDHKeyMaterial) FKeyMaterial).getP();
            byte[] tg = ((TElDHKeyMaterial) FKeyMaterial).getG();
            byte[] ty = ((TElDHKeyMaterial) FKeyMaterial).getY();

            if (((tp != null) ? tp.length : 0) <= pLen[0] && ((tg != null) ? tg.length : 0) <= gLen[0] &&
                    ((ty != null) ? ty.length : 0) <= yLen[0])
            {
                pLen[0] = (tp != null) ? tp.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;

                SBBufferUtils.sbMove(tp, 0, p[0], 0, pLen[0]);
                SBBufferUtils.sbMove(tg, 0, g[0], 0, gLen[0]);
                SBBufferUtils.sbMove(ty, 0, y[0], 0, yLen[0]);

                result = true;
            }
            else
            {
                // Required lengths for a retry with larger arrays. The result stays false.
                pLen[0] = (tp != null) ? tp.length : 0;
                gLen[0] = (tg != null) ? tg.length : 0;
                yLen[0] = (ty != null) ? ty.length : 0;
            }
        }

        return result;
    }

    public final void fromX509Certificate(X509Certificate cert)
    {
        try
        {
            // Loads from the certificate's DER encoding. Any failure, from encoding or from
            // parsing, propagates through rethrow$.
            byte[] bts = SBUtils.jByteArrayToByteArray(cert.getEncoded());
            loadFromBuffer(bts);
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    /**
     * Does nothing when no certificate is loaded (FAllSize 0) or dest is null.
     */
    public final void clone(TElX509Certificate dest, boolean copyKey)
    {
        if (FAllSize == 0 || dest == null)
        {
            return;
        }

        // dest is rebuilt from this certificate's encoded bytes. The chain is shared by reference,
        // not copied.
        dest.loadFromBuffer(FPData);
        dest.setStorageName(getStorageName());
        dest.FChain = FChain;
        dest.FFriendlyName = FFriendlyName;
        dest.FSource = FSource;

        // dest's previous key material is freed before being replaced, even when this certificate
        // has none to give.
        if (dest.FKeyMaterial != null)
        {
            Object[] keyMaterial = {dest.FKeyMaterial};
            SBUtils.freeAndNil(keyMaterial);
            dest.FKeyMaterial = (TElPublicKeyMaterial) keyMaterial[0];
        }

        if (FKeyMaterial != null)
        {
            dest.FKeyMaterial = (TElPublicKeyMaterial) FKeyMaterial.clone();
            // Without copyKey the clone keeps only public key data: secrets are cleared and
            // belongsTo is reset to 0.
            if (!copyKey)
            {
                dest.FKeyMaterial.clearSecret();
                dest.setBelongsTo(0);
            }
            else
            {
                dest.setBelongsTo(getBelongsTo());
            }
        }
    }

    public static int detectCertFileFormat(Class clazz, TElStream stream)
    {
        // reads the rest of the stream and restores the original position
        byte[] buffer = new byte[0];
        // Position and remaining byte count are narrowed to int, so only streams under 2 GB are
        // handled as intended.
        int oldPos = (int) stream.getPosition();
        int size = (int) SBStreams.streamBytesRemaining(stream);
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        SBStreams.streamRead(stream, tempVar, 0, size);
        buffer = tempVar[0];
        // Restores the original position so the caller can load from the same stream after
        // detection.
        stream.setPosition(oldPos);
        int result = detectCertFileFormat(buffer, 0, size);
        byte[][] releaseVar = new byte[1][];
        ArrayHelper.clearElement(releaseVar, 0);
        releaseVar[0] = buffer;
        // The temporary copy of the stream contents is released before returning the detected
        // format.
        SBUtils.releaseArray(releaseVar);
        return result;
    }

    public static int detectKeyFileFormat(Class clazz, TElStream stream, String password)
    {
        byte[] buffer = new byte[0];
        int oldPos = (int) stream.getPosition();
        long streamSize = SBStreams.streamSize(stream);
        long position = oldPos;
        // Remaining length equals stream size minus the current position, e.g. 5,000 - 1,200 =
        // 3,800 bytes read.
        int size = (int) (streamSize - position);
        buffer = (byte[]) ArrayHelper.copyArray(buffer, new byte[size], false, true);
        byte[][] tempVar = new byte[1][];
        ArrayHelper.clearElement(tempVar, 0);
        tempVar[0] = buffer;
        SBStreams.streamRead(stream, tempVar, 0, size);
        buffer = tempVar[0];
        // The stream is rewound to where it was, so detection does not consume input.
        stream.setPosition(position);
        int result = detectKeyFileFormat(buffer, 0, size, password);
        byte[][] releaseVar = new byte[1][];
        ArrayHelper.clearElement(releaseVar, 0);
        releaseVar[0] = buffer;
        SBUtils.releaseArray(releaseVar);
        return result;
    }

  /**
   * Copies the RSA public modulus and exponent into the supplied buffers.
   * On return the size holders contain the needed sizes; the result is false
   * if the buffers are too small or the key is not an RSA key.
   */
  public final boolean getRSAParams(byte[][] modulus, int[] modulusSize, byte[][] exponent, int[] exponentSize) {
    TElPublicKeyMaterial material = FKeyMaterial;
    boolean result = false;
    // With no key material, or a key that is not RSA, both size holders are left as passed.
    if (material != null && material instanceof TElRSAKeyMaterial) {
      byte[] publicModulus = ((TElRSAKeyMaterial) material).getPublicModulus();
      byte[] publicExponent = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
      // Both lengths are checked before either copy, so on false nothing is written to the
      // buffers; a null component counts as length 0. For example, a 256-byte modulus with
      // modulusSize 128 gives false and sets modulusSize to 256, so the caller can allocate and
      // call again.
      if ((publicModulus != null ? publicModulus.length : 0) <= modulusSize[0]
          && (publicExponent != null ? publicExponent.length : 0) <= exponentSize[0]) {
        SBBufferUtils.sbMove(publicModulus, 0, modulus[0], 0, publicModulus != null ? publicModulus.length : 0);
        SBBufferUtils.sbMove(publicExponent, 0, exponent[0], 0, publicExponent != null ? publicExponent.length : 0);
        modulusSize[0] = publicModulus != null ? publicModulus.length : 0;
        exponentSize[0] = publicExponent != null ? publicExponent.length : 0;
        result = true;
      } else {
        modulusSize[0] = publicModulus != null ? publicModulus.length : 0;
        exponentSize[0] = publicExponent != null ? publicExponent.length : 0;
      }
    }
    return result;
  }

  public final void loadFromBuffer(byte[] buffer, int offset, int size) {
    byte[] decoded = new byte[0];
    byte[] copied = new byte[0];
    byte[] source;
    // Offset 0 with the whole array within size clones the array; any other case copies exactly
    // size bytes from offset.
    if (offset == 0 && (buffer != null ? buffer.length : 0) <= size) {
      source = SBBufferUtils.cloneArray(buffer);
    } else {
      source = (byte[]) ArrayHelper.resizeArray(copied, new byte[size], false, true);
      SBBufferUtils.sbMove(buffer, offset, source, 0, size);
    }
    byte[] data;
    // UTF-16 Base64 is tested before plain Base64; input matching neither is used as binary as it
    // stands.
    if (!SBPEM.isBase64UnicodeSequence(source, 0, source != null ? source.length : 0)) {
      if (!SBPEM.isBase64Sequence(source, 0, source != null ? source.length : 0)) {
        data = source;
      } else {
        byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
        byte[][] outputRef = new byte[1][];
        ArrayHelper.initByteArrays(outputRef, 0);
        outputRef[0] = output;
        int[] sizeRef = {size};
        SBEncoding.base64Decode(source, outputRef, sizeRef);
        data = outputRef[0];
        size = sizeRef[0];
      }
    } else {
      byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
      byte[][] outputRef = new byte[1][];
      ArrayHelper.initByteArrays(outputRef, 0);
      outputRef[0] = output;
      int[] sizeRef = {size};
      SBEncoding.base64UnicodeDecode(source, outputRef, sizeRef);
      data = outputRef[0];
      size = sizeRef[0];
    }
    // The old certificate and its extensions are cleared before the length check, so input over
    // 32768 bytes leaves this object empty rather than unchanged.
    clearData();
    FCertificateExtensions.clearExtensions();
    if (size > 32768) {
      throw new EElX509Error(20494, "Certificate is too long");
    }
    // FAllSize is the decoded length, not the input length; 1,500 bytes of Base64 text give at
    // most 1,125 stored bytes.
    FAllSize = size;
    SBBufferUtils.sbMove(data, 0, FPData = (byte[]) ArrayHelper.resizeArray(FPData, new byte[size], false, true), 0, FAllSize);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    // The working buffers are released only after their contents have been copied into FPData.
    SBUtils.releaseArray(dataRef);
    byte[][] sourceRef = new byte[1][];
    ArrayHelper.initByteArrays(sourceRef, 0);
    sourceRef[0] = source;
    SBUtils.releaseArray(sourceRef);
    // FErrorCode stays -1 if readCertificate throws; it becomes 0 only after a complete parse.
    FErrorCode = -1;
    readCertificate();
    FErrorCode = 0;
  }

  /**
   * A null buffer is passed on with length 0.
   */
  public final int loadFromBufferPEM(byte[] buffer, String password) {
    return loadFromBufferPEM(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadFromBufferPFX(byte[] buffer, String password) {
    return loadFromBufferPFX(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadFromBufferSPC(byte[] buffer, int offset, int size) {
    byte[] copied = new byte[0];
    byte[] decoded = new byte[0];
    byte[] source;
    if (offset == 0 && (buffer != null ? buffer.length : 0) <= size) {
      source = SBBufferUtils.cloneArray(buffer);
    } else {
      source = (byte[]) ArrayHelper.resizeArray(copied, new byte[size], false, true);
      SBBufferUtils.sbMove(buffer, offset, source, 0, size);
    }
    byte[] data;
    int result;
    if (!SBPEM.isBase64UnicodeSequence(source, 0, source != null ? source.length : 0)) {
      if (!SBPEM.isBase64Sequence(source, 0, source != null ? source.length : 0)) {
        // Unlike loadFromBuffer, PEM armour is accepted here; a nonzero PEM decode result is
        // returned before any PKCS#7 parsing.
        if (!SBPEM.isPEMSequence(source)) {
          data = source;
        } else {
          byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
          byte[][] outputRef = new byte[1][];
          ArrayHelper.initByteArrays(outputRef, 0);
          outputRef[0] = output;
          int[] sizeRef = {size};
          String[] headerRef = new String[1];
          ArrayHelper.initStrings(headerRef, 0);
          headerRef[0] = "";
          result = SBPEM.decode(source, outputRef, "", sizeRef, headerRef);
          data = outputRef[0];
          size = sizeRef[0];
          if (result != 0) {
            return result;
          }
        }
      } else {
        byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
        byte[][] outputRef = new byte[1][];
        ArrayHelper.initByteArrays(outputRef, 0);
        outputRef[0] = output;
        int[] sizeRef = {size};
        SBEncoding.base64Decode(source, outputRef, sizeRef);
        data = outputRef[0];
        size = sizeRef[0];
      }
    } else {
      byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
      byte[][] outputRef = new byte[1][];
      ArrayHelper.initByteArrays(outputRef, 0);
      outputRef[0] = output;
      int[] sizeRef = {size};
      SBEncoding.base64UnicodeDecode(source, outputRef, sizeRef);
      data = outputRef[0];
      size = sizeRef[0];
    }
    // The decoded buffer may be longer than the decoded data, so it is cut to size before PKCS#7
    // parsing.
    byte[] messageData = (byte[]) ArrayHelper.resizeArray(data, new byte[size], false, true);
    TElPKCS7Message message = new TElPKCS7Message();
    try {
      result = message.loadFromBuffer(messageData);
      if (result == 0) {
        result = 20488;
      }
      // A load result of 0 was turned into 20488 just above, so both 0 and 20488 reach the
      // certificate search; when no certificate is taken, 20488 is returned.
      if (result == 20488 && message.getSignedData().getCertificates() != null
          && message.getSignedData().getCertificates().getCount() >= 1) {
        // A single certificate is taken without the issuer search.
        if (message.getSignedData().getCertificates().getCount() <= 1) {
          message.getSignedData().getCertificates().getCertificate(0).clone(this, false);
          result = 0;
        } else {
          // take the first certificate that issued no other certificate in the bundle
          TElCertificateLookup lookup = new TElCertificateLookup(null);
          try {
            lookup.setCriteria(1);
            lookup.setOptions((short) 3);
            int lastIndex = message.getSignedData().getCertificates().getCount() - 1;
            if (lastIndex >= 0) {
              int index = -1;
              // The candidate's subject is set as the issuer to look for, so a hit means the
              // candidate signed another certificate in the bundle. For a bundle of root,
              // intermediate and leaf, the first two are skipped and the leaf is cloned. A
              // self-signed certificate matches itself and is never taken; if every certificate
              // matches, the result stays 20488.
              do {
                index++;
                lookup.getIssuerRDN()
                    .assign(message.getSignedData().getCertificates().getCertificate(index)
                    .getSubjectRDN());
                if (message.getSignedData().getCertificates().findFirst(lookup) == -1) {
                  message.getSignedData().getCertificates().getCertificate(index).clone(this, false);
                  result = 0;
                  break;
                }
              } while (lastIndex > index);
            }
          } finally {
            Object[] lookupRef = {lookup};
            SBUtils.freeAndNil(lookupRef);
          }
        }
      }
    } finally {
      Object[] messageRef = {message};
      SBUtils.freeAndNil(messageRef);
      byte[][] messageDataRef = new byte[1][];
      ArrayHelper.initByteArrays(messageDataRef, 0);
      messageDataRef[0] = messageData;
      SBUtils.releaseArray(messageDataRef);
      byte[][] sourceRef = new byte[1][];
      ArrayHelper.initByteArrays(sourceRef, 0);
      sourceRef[0] = source;
      SBUtils.releaseArray(sourceRef);
    }
    return result;
  }

  public final void loadFromStream(TElStream stream, int count) {
    byte[] empty = new byte[0];
    long streamBytesRemaining = SBStreams.streamBytesRemaining(stream);
    // Count 0 reads everything left in the stream; otherwise at most count bytes are read.
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty,
        new byte[(int) (count != 0 ? SBUtils.min((long) (int) streamBytesRemaining, (long) count) : streamBytesRemaining)],
        false, true);
    try {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
      buffer = bufferRef[0];
      loadFromBuffer(buffer);
    } finally {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBUtils.releaseArray(bufferRef);
    }
  }

  public final int loadFromStreamAuto(TElStream stream, String password, int count) {
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0],
        new byte[(int) (count != 0 ? SBUtils.min(count, SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream))], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
    byte[] data = bufferRef[0];
    int loadFromBufferAuto = loadFromBufferAuto(data, 0, data != null ? data.length : 0, password);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadFromBufferAuto;
  }

  public final int loadFromStreamPEM(TElStream stream, String password, int count) {
    byte[] empty = new byte[0];
    int size = (int) (count != 0 ? SBUtils.min((long) count, (long) (int) SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream));
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
    int result;
    // With nothing to read, 7425 is returned and loadFromBufferPEM is not called.
    if (size <= 0) {
      result = 7425;
    } else {
      try {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBStreams.streamRead(stream, bufferRef, 0, size);
        buffer = bufferRef[0];
        result = loadFromBufferPEM(buffer, password);
      } catch (Throwable e) {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBUtils.releaseArray(bufferRef);
        throw e;
      }
    }
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBUtils.releaseArray(bufferRef);
    return result;
  }

  public final int loadFromStreamPFX(TElStream stream, String password, int count) {
    byte[] empty = new byte[0];
    int size = (int) (count != 0 ? SBUtils.min((long) count, (long) (int) SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream));
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, size);
    byte[] data = bufferRef[0];
    int loadFromBufferPFX = loadFromBufferPFX(data, password);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadFromBufferPFX;
  }

  public final int loadFromStreamSPC(TElStream stream, int count) {
    byte[] empty = new byte[0];
    long streamBytesRemaining = SBStreams.streamBytesRemaining(stream);
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty,
        new byte[(int) (count != 0 ? SBUtils.min((long) (int) streamBytesRemaining, (long) count) : streamBytesRemaining)],
        false, true);
    try {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
      buffer = bufferRef[0];
      // The buffer is released after loadFromBufferSPC returns or throws.
      return loadFromBufferSPC(buffer);
    } finally {
      byte[][] bufferRef = new byte[1][];
      ArrayHelper.initByteArrays(bufferRef, 0);
      bufferRef[0] = buffer;
      SBUtils.releaseArray(bufferRef);
    }
  }

  public final void loadKeyFromBuffer(byte[] buffer, int offset, int size) {
    byte[] decoded = new byte[0];
    byte[] copied = new byte[0];
    TElPublicKeyMaterial material = FKeyMaterial;
    // Without key material the call does nothing. The old secret is cleared before the size test,
    // so size 0 leaves the key with no secret.
    if (material != null) {
      material.clearSecret();
      if (size != 0) {
        byte[] source;
        if (offset == 0 && (buffer != null ? buffer.length : 0) <= size) {
          source = SBBufferUtils.cloneArray(buffer);
        } else {
          source = (byte[]) ArrayHelper.resizeArray(copied, new byte[size], false, true);
          SBBufferUtils.sbMove(buffer, offset, source, 0, size);
        }
        byte[] data;
        if (!SBPEM.isBase64UnicodeSequence(source, 0, source != null ? source.length : 0)) {
          if (!SBPEM.isBase64Sequence(source, 0, source != null ? source.length : 0)) {
            data = source;
          } else {
            byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
            byte[][] outputRef = new byte[1][];
            ArrayHelper.initByteArrays(outputRef, 0);
            outputRef[0] = output;
            int[] sizeRef = {size};
            SBEncoding.base64Decode(source, outputRef, sizeRef);
            data = outputRef[0];
            size = sizeRef[0];
          }
        } else {
          byte[] output = (byte[]) ArrayHelper.resizeArray(decoded, new byte[size], false, true);
          byte[][] outputRef = new byte[1][];
          ArrayHelper.initByteArrays(outputRef, 0);
          outputRef[0] = output;
          int[] sizeRef = {size};
          SBEncoding.base64UnicodeDecode(source, outputRef, sizeRef);
          data = outputRef[0];
          size = sizeRef[0];
        }
        // size now holds the decoded length, so only decoded bytes reach loadSecret.
        FKeyMaterial.loadSecret(data, 0, size);
        byte[][] dataRef = new byte[1][];
        ArrayHelper.initByteArrays(dataRef, 0);
        dataRef[0] = data;
        SBUtils.releaseArray(dataRef);
        byte[][] sourceRef = new byte[1][];
        ArrayHelper.initByteArrays(sourceRef, 0);
        sourceRef[0] = source;
        SBUtils.releaseArray(sourceRef);
      }
    }
  }

  public final int loadKeyFromBufferMS(byte[] buffer, int offset, int size) {
    byte[] empty = new byte[0];
    byte[] blob = (byte[]) ArrayHelper.resizeArray(new byte[0], new byte[size], false, true);
    SBBufferUtils.sbMove(buffer, offset, blob, 0, size);
    byte[][] keyRef = new byte[1][];
    ArrayHelper.initByteArrays(keyRef, 0);
    keyRef[0] = empty;
    int[] keySize = new int[1];
    int[] neededSize = {0};
    // first pass only determines the required key size
    SBMSKeyBlob.parseMSKeyBlob(blob, keyRef, neededSize, new int[1]);
    byte[] keyBuffer = keyRef[0];
    int required = neededSize[0];
    byte[] sized = new byte[required];
    keySize[0] = required;
    byte[] resized = (byte[]) ArrayHelper.resizeArray(keyBuffer, sized, false, true);
    byte[][] resizedRef = new byte[1][];
    ArrayHelper.initByteArrays(resizedRef, 0);
    resizedRef[0] = resized;
    // The second pass fills a buffer of the size reported by the first; keySize then holds the
    // actual length, and the key is cut to it.
    int parseResult = SBMSKeyBlob.parseMSKeyBlob(blob, resizedRef, keySize, new int[1]);
    byte[] key = (byte[]) ArrayHelper.resizeArray(resizedRef[0], new byte[keySize[0]], false, true);
    // The key is loaded only when parsing succeeds, but the parse result is returned either way.
    if (parseResult == 0) {
      loadKeyFromBuffer(key);
    }
    byte[][] keyRelease = new byte[1][];
    ArrayHelper.initByteArrays(keyRelease, 0);
    keyRelease[0] = key;
    SBUtils.releaseArray(keyRelease);
    return parseResult;
  }

  public final int loadKeyFromBufferNET(byte[] buffer, String password) {
    return loadKeyFromBufferNET(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadKeyFromBufferPEM(byte[] buffer, String password) {
    return loadKeyFromBufferPEM(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadKeyFromBufferPKCS8(byte[] buffer, String password) {
    return loadKeyFromBufferPKCS8(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final int loadKeyFromBufferPVK(byte[] buffer, String password) {
    return loadKeyFromBufferPVK(buffer, 0, buffer != null ? buffer.length : 0, password);
  }

  public final void loadKeyFromStream(TElStream stream, int count) {
    byte[] empty = new byte[0];
    int size = (int) (count != 0 ? SBUtils.min((long) count, (long) (int) SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream));
    // When there is nothing to read, the method returns without touching the key material or its
    // secret.
    if (size > 0) {
      byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[size], false, true);
      try {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBStreams.streamRead(stream, bufferRef, 0, size);
        buffer = bufferRef[0];
        loadKeyFromBuffer(buffer);
      } finally {
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrays(bufferRef, 0);
        bufferRef[0] = buffer;
        SBUtils.releaseArray(bufferRef);
      }
    }
  }

  public final int loadKeyFromStreamAuto(TElStream stream, String password, int count) {
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(new byte[0],
        new byte[(int) (count != 0 ? SBUtils.min(count, SBStreams.streamBytesRemaining(stream))
        : SBStreams.streamBytesRemaining(stream))], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, buffer != null ? buffer.length : 0);
    byte[] data = bufferRef[0];
    int loadKeyFromBufferAuto = loadKeyFromBufferAuto(data, 0, data != null ? data.length : 0, password);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadKeyFromBufferAuto;
  }

  public final int loadKeyFromStreamMS(TElStream stream, int count) {
    byte[] empty = new byte[0];
    if (count == 0) {
      // With count 0 the buffer is sized to the whole stream, not to the bytes left from the
      // current position as in the other stream loaders.
      count = (int) SBStreams.streamSize(stream);
    }
    byte[] buffer = (byte[]) ArrayHelper.resizeArray(empty, new byte[count], false, true);
    byte[][] bufferRef = new byte[1][];
    ArrayHelper.initByteArrays(bufferRef, 0);
    bufferRef[0] = buffer;
    SBStreams.streamRead(stream, bufferRef, 0, count);
    byte[] data = bufferRef[0];
    int loadKeyFromBufferMS = loadKeyFromBufferMS(data);
    byte[][] dataRef = new byte[1][];
    ArrayHelper.initByteArrays(dataRef, 0);
    dataRef[0] = data;
    SBUtils.releaseArray(dataRef);
    return loadKeyFromBufferMS;
  }

	public final int loadKeyFromStreamPEM(TElStream stream, String password, int size) {
		byte[] buf = new byte[0];
		// A size of 0 means read everything left in the stream; otherwise the smaller of size and
		// the remaining bytes is used. For example, size 100 with 40 bytes remaining reads 40.
		int szz = (int) (size != 0 ? SBUtils.min((long) size, (long) (int) SBStreams.streamBytesRemaining(stream)) : SBStreams.streamBytesRemaining(stream));
		buf = (byte[]) ArrayHelper.resize(buf, new byte[szz], false, true);
		int result;
		try {
			if (szz <= 0) {
				// nothing to read from the stream
				result = 7427;
			} else {
				// A one-element array acts as a by-reference slot, so the callee can replace the
				// buffer. The value is copied back on the next line.
				byte[][] bufRef = new byte[1][];
				ArrayHelper.initElement(bufRef, 0);
				bufRef[0] = buf;
				SBStreams.streamRead(stream, bufRef, 0, szz);
				buf = bufRef[0];
				result = loadKeyFromBufferPEM(buf, password);
			}
		} finally {
			// This runs in finally, so the buffer is released even when loading throws.
			byte[][] releaseRef = new byte[1][];
			ArrayHelper.initElement(releaseRef, 0);
			releaseRef[0] = buf;
			SBUtils.releaseArray(releaseRef);
		}
		return result;
	}

	public final void loadKeyFromStreamPKCS15(TElStream stream, String password, int size) {
		byte[] buf = new byte[0];
		long szz = SBStreams.streamBytesRemaining(stream);
		// There is no empty-stream check here. A zero-length buffer is still read and passed to
		// the PKCS15 loader.
		buf = (byte[]) ArrayHelper.resize(buf, new byte[(int) (size != 0 ? SBUtils.min((long) (int) szz, (long) size) : szz)], false, true);
		try {
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initElement(bufRef, 0);
			bufRef[0] = buf;
			// The read length comes from the allocated buffer, with 0 if it is null.
			SBStreams.streamRead(stream, bufRef, 0, buf != null ? buf.length : 0);
			buf = bufRef[0];
			loadKeyFromBufferPKCS15(buf, password);
		} finally {
			byte[][] releaseRef = new byte[1][];
			ArrayHelper.initElement(releaseRef, 0);
			releaseRef[0] = buf;
			SBUtils.releaseArray(releaseRef);
		}
	}

	public final int loadKeyFromStreamPKCS8(TElStream stream, String password, int size) {
		TElPKCS8PrivateKey key = new TElPKCS8PrivateKey();
		try {
			int result = key.loadFromStream(stream, password, size);
			// Key material is loaded only on success; any other code is returned unchanged.
			if (result == 0) {
				byte[] keyMaterial = key.getKeyMaterial();
				// This second read is used only for the length, which is 0 when the material is
				// null.
				byte[] keyMaterialForLength = key.getKeyMaterial();
				loadKeyFromBuffer(keyMaterial, 0, keyMaterialForLength != null ? keyMaterialForLength.length : 0);
			}
			return result;
		} finally {
			// The key object is freed whether loading succeeds, fails or throws.
			SBUtils.freeAndNil(new Object[]{key});
		}
	}

	public final int loadKeyFromStreamPVK(TElStream stream, String password, int size) {
		byte[] buf = new byte[0];
		int szz = (int) (size != 0 ? SBUtils.min((long) size, (long) (int) SBStreams.streamBytesRemaining(stream)) : SBStreams.streamBytesRemaining(stream));
		buf = (byte[]) ArrayHelper.resize(buf, new byte[szz], false, true);
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buf;
		SBStreams.streamRead(stream, bufRef, 0, szz);
		buf = bufRef[0];
		int result = loadKeyFromBufferPVK(buf, password);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = buf;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final boolean saveKeyToBuffer(byte[][] buffer) {
		// Any previous contents of the caller's slot are dropped before the buffer is rebuilt.
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		// a size of -1 lets the callee allocate the buffer
		boolean result = saveKeyToBuffer(bufRef, new int[]{-1});
		buffer[0] = bufRef[0];
		return result;
	}

	public final int saveKeyToBufferNET(byte[][] buffer) {
		buffer[0] = null;
		return -1;
	}

	public final int saveKeyToBufferMS(byte[][] buffer) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int result = saveKeyToBufferMS(bufRef, new int[]{-1});
		buffer[0] = bufRef[0];
		return result;
	}

	public final int saveKeyToBufferPKCS8(byte[][] buffer, String password) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPKCS8(bufRef, tmpsize, password);
		buffer[0] = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = buffer[0];
		int result = saveKeyToBufferPKCS8(resultRef, tmpsize, password);
		// The array is trimmed to the size reported by the second call, which may be smaller than
		// the first estimate.
		buffer[0] = (byte[]) ArrayHelper.resize(resultRef[0], new byte[tmpsize[0]], false, true);
		return result;
	}

	public final int saveKeyToBufferPVK(byte[][] buffer, String password, boolean strong) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPVK(bufRef, tmpsize, password, strong);
		buffer[0] = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = buffer[0];
		int result = saveKeyToBufferPVK(resultRef, tmpsize, password, strong);
		buffer[0] = (byte[]) ArrayHelper.resize(resultRef[0], new byte[tmpsize[0]], false, true);
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[] buffer, TSBInteger size, String password) {
		// size is in/out: its value is passed as the capacity, and the callee's result is copied
		// back.
		int[] tmpsize = {size.value};
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer;
		boolean result = saveKeyToBufferPEM(bufRef, tmpsize, password);
		size.value = tmpsize[0];
		return result;
	}

	public final void saveKeyToStream(TElStream stream) {
		byte[] b = (byte[]) ArrayHelper.resize(new byte[0], new byte[0], false, true);
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBuffer(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		saveKeyToBuffer(resultRef, tmpsize);
		// Only the tmpsize bytes filled by the second call are written, not the whole array.
		stream.write(resultRef[0], 0, tmpsize[0]);
	}

	public final int saveKeyToStreamMS(TElStream stream) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferMS(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveKeyToBufferMS(resultRef, tmpsize);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int saveKeyToStreamPKCS8(TElStream stream, String password) {
		byte[] b = SBUtils.emptyArray();
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPKCS8(bufRef, tmpsize, password);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveKeyToBufferPKCS8(resultRef, tmpsize, password);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final int saveKeyToStreamPVK(TElStream stream, String password, boolean strong) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPVK(bufRef, tmpsize, password, strong);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveKeyToBufferPVK(resultRef, tmpsize, password, strong);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public final void saveKeyToStreamPEM(OutputStream stream, String password) throws IOException {
		byte[] b = (byte[]) ArrayHelper.resize(new byte[0], new byte[0], false, true);
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveKeyToBufferPEM(bufRef, tmpsize, password);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		saveKeyToBufferPEM(resultRef, tmpsize, password);
		b = resultRef[0];
		// The buffer is converted to a Java byte array before writing to the OutputStream, and
		// only tmpsize bytes are written.
		stream.write(SBUtils.byteArrayToJByteArray(b), 0, tmpsize[0]);
	}

	public final boolean saveKeyValueToBuffer(byte[][] buffer, int[] size) {
		// With no key material the result is false and size[0] is left unchanged.
		TElPublicKeyMaterial material = FKeyMaterial;
		boolean result = false;
		if (material != null) {
			byte[] privateValue;
			// Algorithm codes not listed fall to an empty value, so size[0] becomes 0 and the
			// result is true, provided size[0] was not negative.
			switch (getPublicKeyAlgorithm()) {
				case 0:
					privateValue = ((TElRSAKeyMaterial) FKeyMaterial).getPrivateExponent();
					break;
				case 4:
					privateValue = ((TElDSAKeyMaterial) FKeyMaterial).getX();
					break;
				case 6:
					privateValue = ((TElDHKeyMaterial) FKeyMaterial).getX();
					break;
				case 21:
					privateValue = ((TElECKeyMaterial) FKeyMaterial).getD();
					break;
				case 23:
					// GOST values are copied in reversed byte order, unlike the other algorithms.
					privateValue = SBBufferUtils.getReverseByteArray(((TElGOST94KeyMaterial) FKeyMaterial).getX());
					break;
				case 24:
					privateValue = SBBufferUtils.getReverseByteArray(((TElGOST2001KeyMaterial) FKeyMaterial).getD());
					break;
				default:
					privateValue = SBUtils.emptyArray();
					break;
			}
			int length = privateValue != null ? privateValue.length : 0;
			if (length > size[0]) {
				// buffer too small: report the required size only
				size[0] = length;
			} else {
				// Whenever the value fits, size[0] is lowered to its true length. For example,
				// size[0] 64 and a 32-byte value copies 32 bytes and sets size[0] to 32. buffer[0]
				// must already hold at least that many bytes.
				size[0] = length;
				SBBufferUtils.sbMove(privateValue, 0, buffer[0], 0, length);
				result = true;
			}
		}
		return result;
	}

	public final boolean saveToBuffer(byte[][] buffer) {
		buffer[0] = null;
		// A new array of exactly FAllSize bytes is built on each call, so FPData must hold at
		// least FAllSize bytes. The result is always true.
		byte[] data = buffer[0] = (byte[]) ArrayHelper.resize(null, new byte[FAllSize], false, true);
		SBBufferUtils.sbMove(FPData, 0, data, 0, FAllSize);
		return true;
	}

	public final boolean saveToBufferPEM(byte[][] buffer, String password) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		// a size of -1 lets the callee allocate the buffer
		boolean result = saveToBufferPEM(bufRef, new int[]{-1}, password);
		buffer[0] = bufRef[0];
		return result;
	}

	public final int saveToBufferSPC(byte[][] buffer) {
		buffer[0] = null;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer[0];
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveToBufferSPC(bufRef, tmpsize);
		buffer[0] = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = buffer[0];
		int result = saveToBufferSPC(resultRef, tmpsize);
		buffer[0] = (byte[]) ArrayHelper.resize(resultRef[0], new byte[tmpsize[0]], false, true);
		return result;
	}

	public final int saveToBufferPFX(byte[] buffer, TSBInteger size, String password, int certconfig, int keyconfig) {
		// size is in/out: its value is passed as the capacity, and the callee's result is copied
		// back.
		int[] tmpsize = {size.value};
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buffer;
		int result = saveToBufferPFX(bufRef, tmpsize, password, certconfig, keyconfig);
		size.value = tmpsize[0];
		return result;
	}

	public final void saveToStream(TElStream stream) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveToBuffer(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		saveToBuffer(resultRef, tmpsize);
		// Only the tmpsize bytes filled by the second call are written.
		stream.write(resultRef[0], 0, tmpsize[0]);
	}

	public final void saveToStreamPEM(TElStream stream, String password) {
		// The buffer is four times FAllSize, so FAllSize 1000 gives 4000 bytes. There is no
		// size-query pass, so this single call relies on that capacity. The callee updates szRef
		// with the byte count to write.
		byte[] buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[FAllSize << 2], false, true);
		int sz = buf != null ? buf.length : 0;
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = buf;
		int[] szRef = {sz};
		saveToBufferPEM(bufRef, szRef, password);
		buf = bufRef[0];
		SBStreams.streamWrite(stream, buf, 0, szRef[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = buf;
		SBUtils.releaseArray(releaseRef);
	}

	public final int saveToStreamPFX(OutputStream stream, String password, int certconfig, int keyconfig) throws IOException {
		// default values for the two remaining parameters
		return saveToStreamPFX(stream, password, certconfig, keyconfig, 28679, 28929);
	}

	public final int saveToStreamSPC(TElStream stream) {
		byte[] b = new byte[0];
		byte[][] bufRef = new byte[1][];
		ArrayHelper.initElement(bufRef, 0);
		bufRef[0] = b;
		int[] tmpsize = {0};
		// the first call only reports the required size
		saveToBufferSPC(bufRef, tmpsize);
		b = (byte[]) ArrayHelper.resize(bufRef[0], new byte[tmpsize[0]], false, true);
		byte[][] resultRef = new byte[1][];
		ArrayHelper.initElement(resultRef, 0);
		resultRef[0] = b;
		int result = saveToBufferSPC(resultRef, tmpsize);
		b = resultRef[0];
		// Output is written only on success, but the buffer is released either way.
		if (result == 0)
			SBStreams.streamWrite(stream, b, 0, tmpsize[0]);
		byte[][] releaseRef = new byte[1][];
		ArrayHelper.initElement(releaseRef, 0);
		releaseRef[0] = b;
		SBUtils.releaseArray(releaseRef);
		return result;
	}

	public static int detectCertFileFormat(String fileName) {
		int Result = 0;
		try {
			TElFileStream fileStream = new TElFileStream(fileName, 66);
			try {
				Result = detectCertFileFormat(TElX509Certificate.class, fileStream);
			} finally {
				// The file stream is freed even when detection throws.
				SBUtils.freeAndNil(new Object[]{fileStream});
			}
		} catch (Exception E) {
			// The exception is rethrown only when the default handler returns true; otherwise 0 is
			// returned.
			if (SBBaseClasses.defaultExceptionHandler(E, ""))
				throw rethrow(E);
		}
		return Result;
	}

	public final boolean getPublicKeyBlob(byte[][] buffer, int[] size) {
		boolean result;
		
		result = false;
		// A null blob counts as length 0. size[0] is set to the blob length whether or not the
		// copy happened.
		if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= size[0]) {
			result = true;
			SBBufferUtils.sbMove(FPublicKeyBlob, 0, buffer[0], 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
		} else {
			result = false;
		}
		
		size[0] = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
		
		return result;
	}

	public static int detectKeyFileFormat(String fileName, String password) {
		int result;
		
		result = 0;
		
		try {
			TElFileStream stream = new TElFileStream(fileName, 66);

			try {
				result = detectKeyFileFormat(TElX509Certificate.class, stream, password);
			}
			finally {
				// The stream is freed even when format detection throws.
				Object[] localObject1 = {stream};
				SBUtils.freeAndNil(localObject1);
			}
		}
		catch(Exception ex)	{
			// An exception is rethrown only when the default handler asks for it. Otherwise the
			// method returns 0.
			if (SBBaseClasses.defaultExceptionHandler(ex, ""))
				throw ex;
		}
		return result;
	}

	public final boolean saveKeyToBuffer(byte[][] buffer, int[] size) {
		boolean result;
		byte[] tempA;
		TSBInteger tempKeySize = new TSBInteger();
		
	    result = false;
		tempA = new byte[0];
	
		try {
			if (FKeyMaterial != null) {
				// A size of -1 lets this method allocate: one pass measures, the buffer is
				// resized, a second pass writes, and the result is trimmed to the exact length.
				if (size[0] == -1) {
					TSBInteger.assign(0).fpcDeepCopy(tempKeySize);
					FKeyMaterial.saveSecret(buffer[0], 0, tempKeySize);			
					buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[TSBInteger.assign(tempKeySize)], false, true);
					FKeyMaterial.saveSecret(buffer[0], 0, tempKeySize);
					buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[TSBInteger.assign(tempKeySize)], false, true);
					size[0] = TSBInteger.assign(tempKeySize);
					result = true;
				} else {
					TSBInteger.assign(0).fpcDeepCopy(tempKeySize);
					FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
					// Probing with an empty array yields the required size only. The real write
					// happens only if that size fits size[0].
					FKeyMaterial.saveSecret(tempA, 0, tempKeySize);
					if (TSBInteger.lower_or_equal(tempKeySize, size[0])) {
						FKeyMaterial.saveSecret(buffer[0], 0, tempKeySize);
						result = true;
					} else {
						result = false;
					}
					// size[0] always ends up as the required length, whether or not the key was
					// written.
					size[0] = TSBInteger.assign(tempKeySize);
				}
			} 
		}	
		catch(Exception ex) {
			if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID()))
				throw ex;
		}
		return result;
	}
	
	public final int saveKeyToBufferMS(byte[][] buffer, int[] size) {
		int result;
		byte[] privateKeyU = new byte[0];
		
		try {
			byte[][] tempA = new byte[1][];
			ArrayHelper.initElements(tempA, 0);
			boolean Self = saveKeyToBuffer(tempA);
			privateKeyU = tempA[0];
			if (!Self) {
				result = 8453;
			} else {
				int oldSize = size[0];
				byte[][] tempB = new byte[1][];
				int[] tempi = new int[1];
				
				if (getPublicKeyAlgorithm() == 0) {
					tempB[0] = buffer[0];
					tempi[0] = size[0];
					Self = SBMSKeyBlob.writeMSKeyBlob(privateKeyU, tempB, tempi, (byte) 1);
					buffer[0] = tempB[0];
					size[0] = tempi[0];			
				} else  if (getPublicKeyAlgorithm() == 4) {
					tempB[0] = buffer[0];
					tempi[0] = size[0];
					Self = SBMSKeyBlob.writeMSKeyBlob(privateKeyU, tempB, tempi, (byte) 2);
					buffer[0] = tempB[0];
					size[0] = tempi[0];
				} else {
					// This early return still runs the finally block, so the key copy is released.
					return 8454;
				}
				// 8450 means the writer failed even though the buffer was big enough. 8452 means
				// the required size grew beyond what was given.
				if (!Self)
					result = size[0] <= oldSize ? 8450 : 8452;
				else
					result = 0;
			}
		} finally {
			byte[][] tempR = new byte[1][];
			tempR[0] = privateKeyU;
			SBUtils.releaseArray(tempR);
		}
		
		return result;
	}
	
	public final boolean saveKeyToBufferPEM(byte[][] buffer, int keyFormat, TSBSymmetricCryptoMode cipherMode, String password) {
		boolean result;
		byte[][] tempA = new byte[1][];
		int[] tempi = new int[1];
		
		tempA[0] = new byte[0];
		tempi[0] = 0;
		result = saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
		
		// If the first call reports 0 bytes, its result is returned without a second pass.
		// buffer[0] is replaced only when the second pass succeeds.
		if (tempi[0] > 0) {
			tempA[0] = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
			result = saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
			if (result)
				buffer[0] = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
		}
		
		return result;
	}
	
	public final int saveKeyToBufferPKCS8(byte[][] buffer, int[] size, String password) {
		int result;
		byte[] privateKeyU = SBUtils.emptyArray();
		
        TElPKCS8PrivateKey pk = new TElPKCS8PrivateKey();
        try
        {
			byte[][] tempA = new byte[1][];
			int[] tempi = new int[1];
			
			tempA[0] = privateKeyU;
			tempi[0] = 0;
			// The key is saved twice so privateKeyU holds exactly the key bytes and no padding.
			saveKeyToBuffer(tempA, tempi);
			tempA[0] = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
			saveKeyToBuffer(tempA, tempi);
			privateKeyU = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);

			pk.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID()); 
            pk.setKeyMaterial(privateKeyU);
            
            tempi[0] = size[0];
            result = pk.saveToBuffer(buffer[0], 0, tempi, password, false);				
            size[0] = tempi[0];
            
            tempA[0] = privateKeyU;
            SBUtils.releaseArray(tempA);
		}
		finally
		{
           Object[] localObject1 = {pk};
           SBUtils.freeAndNil(localObject1);
		}
		
		return result;
	}

	public final int saveKeyToBufferPVK(byte[][] buffer, int[] size, String password, boolean exportable) {
		int result;
		
		byte[] privateKeyU;
		TPVKHeader header;
		byte[] salt;
		byte[] cryptKey;
		byte[] encryptedBlob;
		byte[] privateKeyBlob;
		X509SaveKeyToBufferPVKNestedVars vars;
		
		byte[][] tempKey;
		int[] tempSize;
		byte[][] blob;
		int[] blobSize;
		
		int keySize, blobLen, keyType;
		boolean Self;
		header = new TPVKHeader();
		vars = new X509SaveKeyToBufferPVKNestedVars();
		result = 0;
		tempKey = new byte[1][];
		privateKeyU = new byte[0];
		privateKeyBlob = new byte[0];
		salt = new byte[0];
		encryptedBlob = new byte[0];
		
		tempKey[0] = privateKeyU;
		tempSize = new int[] {0};
		// This first call only measures the key. Zero bytes, or no private key, ends with 20483
		// before anything is built.
		saveKeyToBuffer(tempKey, tempSize);
		keySize = tempSize[0];
		if (keySize == 0 || !getPrivateKeyExists())
			return 20483;
		tempKey[0] = (byte[]) ArrayHelper.resize(tempKey[0], new byte[keySize], false, true);
		tempSize[0] = keySize;
		
		Self = saveKeyToBuffer(tempKey, tempSize);
		
		if (Self) {
			privateKeyU = (byte[]) ArrayHelper.resize(tempKey[0], new byte[tempSize[0]], false, true);

			if (getPublicKeyAlgorithm() == 0)
				keyType = 1;
			else if (getPublicKeyAlgorithm() == 4)
				keyType = 2;
			else 
				return 20484;
			
			blob = new byte[1][];
			blob[0] = privateKeyBlob;
			blobSize = new int[] {0};
			// This is a two-pass write: the first call reports the blob size, the second fills an
			// array of exactly that size.
			SBMSKeyBlob.writeMSKeyBlob(privateKeyU, blob, blobSize, (byte)keyType);
			blob[0] = (byte[]) ArrayHelper.resize(blob[0], new byte[blobSize[0]], false, true);
			Self = SBMSKeyBlob.writeMSKeyBlob(privateKeyU, blob, blobSize, (byte)keyType);
			
			privateKeyBlob = blob[0];
			blobLen = blobSize[0];

			if (!Self)
				return 20485;
			else if (blobLen < 8)
				return 20492;

			// output layout: 24-byte header, salt, key blob
			if (password == null || password.length() <= 0)
			{
				// The size check runs before any write. On failure, size[0] is set to the required
				// length so the caller can retry with a larger buffer.
				if (blobLen + 24 > size[0])
				{
					size[0] = blobLen + 24;
					return 20487;
				}
				header.encrypted = 0;
				header.saltlen = 0;
			}
			else
			{
				if (blobLen + 40 > size[0])
				{
					size[0] = blobLen + 40;
					return 20487;
				}
				salt = generateSalt(vars);
				cryptKey = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, !exportable);
				// the first 8 bytes of the blob stay unencrypted
				encryptedBlob = (byte[]) ArrayHelper.resize(encryptedBlob, new byte[blobLen - 8], false, true);
				SBBufferUtils.sbMove(privateKeyBlob, 8, encryptedBlob, 0, encryptedBlob!= null ? encryptedBlob.length : 0);
				tempKey[0] = encryptedBlob;
				encryptBlob(vars, cryptKey, tempKey);
				encryptedBlob = tempKey[0];
				SBBufferUtils.sbMove(encryptedBlob, 0, privateKeyBlob, 8, blobLen - 8);
				header.encrypted = 1;
				header.saltlen = 16;
			}
            header.magic = -1330253538;
            header.reserved = 0;
            if (keyType == 1)
                header.keytype = 1;
            else
                header.keytype = 2;
            header.keylen = blobLen;
            // The header always takes 24 bytes, the salt takes saltlen bytes (0 or 16), and the
            // key blob follows. With blobLen 596 that is 620 bytes unencrypted or 636 encrypted.
            SBBufferUtils.sbMove(SBX509.pvkHeaderToByteArray(header), 0, buffer[0], 0, 24);
            SBBufferUtils.sbMove(salt, 0, buffer[0], 24, header.saltlen);
            SBBufferUtils.sbMove(privateKeyBlob, 0, buffer[0], 24 + header.saltlen, blobLen);
            size[0] = 24 + header.saltlen + blobLen;
            return result;
		}					
		
		return 20483;
	}
	

	public final void saveKeyToStreamPEM(TElStream output, int keyFormat, TSBSymmetricCryptoMode cipherMode, String password) {
		byte[] bufferName = new byte[0];
		byte[][] tempA = new byte[1][];
		int[] tempi = new int[1];
		
		bufferName = (byte[]) ArrayHelper.resize(bufferName, new byte[0], false, true);
		tempA[0] = bufferName;
	
		tempi[0] = 0;
		saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
		
		bufferName = (byte[]) ArrayHelper.resize(tempA[0], new byte[tempi[0]], false, true);
		tempA[0] = bufferName;
		saveKeyToBufferPEM(tempA, tempi, keyFormat, cipherMode, password);
		
		bufferName = tempA[0];
		SBStreams.streamWrite(output, bufferName, 0, tempi[0]);
		SBUtils.releaseArray(tempA);
	}
	
	public final boolean saveToBuffer(byte[][] buffer, int[] size) {
		boolean result;
		
		result = false;
		// Both branches report FAllSize, so a failed call still tells the caller the size it
		// needs.
		if (FAllSize <= size[0]) {
			size[0] = FAllSize;
			SBBufferUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
			result = true;
		} else {
			size[0] = FAllSize;
		}
		
		return result;
	}
	
	public final boolean saveToBufferPEM(byte[][] buffer, int[] size, String password) {
		boolean result, cipher;
		byte[] rawCert = new byte[0];
		
		rawCert = (byte[]) ArrayHelper.resize(rawCert, new byte[FAllSize], false, true);
		int[] tempi = new int[1];
		byte[][] tempa = new byte[1][];
		tempa[0] = rawCert;
		
		tempi[0] = FAllSize;
		saveToBuffer(tempa, tempi);
		rawCert = tempa[0];

		// The PEM output is encrypted only when a non-empty password is given.
		cipher = SBStrUtils.stringIsEmpty(password) == false;
		
		tempi[0] = size[0];
		tempa[0] = buffer[0];
		
		result = SBPEM.encode(rawCert, tempa, tempi, "CERTIFICATE", cipher, password);
		buffer[0] = tempa[0];
		size[0] = tempi[0];
		
		tempa[0] = rawCert;
		SBUtils.releaseArray(tempa);
		
		return result;
	}
	
	public final int saveToBufferPFX(byte[][] buffer, int offset, int[] size, String password) {
	    int result;
    	byte[][] mem = new byte[1][];
    	ArrayHelper.initElements(mem, 0);
    	
    	result = saveToBufferPFX(mem, password, 29187, 29189);
		if (result == 0) {
			// The whole PFX is built in memory first. 0x1F14 means the caller's size was too
			// small, and size[0] then holds the needed length.
			if ((mem[0] != null ? mem[0].length : 0) <= size[0]) {
				size[0] = mem[0] != null ? mem[0].length : 0;
				SBBufferUtils.sbMove(mem[0], 0, buffer[0], offset, mem[0] != null ? mem[0].length : 0);
			} else {
				size[0] = mem[0] != null ? mem[0].length : 0;
				result = 0x1F14;
			}
		}
		SBUtils.releaseArray(mem);
		return result;
    }
	
	public final int saveToBufferSPC(byte[][] buffer, int[] size) {
		int result;
	    TElPKCS7Message msg;
	    boolean res;
	    
	    msg = new TElPKCS7Message();
	    try {
			msg.setContentType(TSBPKCS7ContentType.ctSignedData);
            msg.getSignedData().setVersion(1);
            // The signed data carries only this certificate.
            msg.getSignedData().getCertificates().add(this, true);
			
            res = msg.saveToBuffer(buffer, size);
            if (!res)
                result = 0x5007;
            else
                result = 0;
	    }
	    finally {
	        Object[] localObject1 = {msg};
	        SBUtils.freeAndNil(localObject1);
	    }
		return result;
    }

	public final int saveToStreamPFX(OutputStream dest, String password, int iterations, int encryptAlgorithm, int macAlgorithm, int asymmetricCryptAlgorithm) throws IOException {
		byte[] buffer = new byte[0];
		byte[][] mem = new byte[1][];
		
	    mem[0] = buffer;
		
	    int[] tempi = new int[1];
		
        tempi[0] = 0;
        // This first call only fills tempi with the needed size. The stream is written only if the
        // second call returns 0.
        saveToBufferPFX(mem, tempi, password, iterations, encryptAlgorithm, macAlgorithm, asymmetricCryptAlgorithm);
	    
	    buffer = (byte[]) ArrayHelper.resize(mem[0], new byte[tempi[0]], false, true);
	    mem[0] = buffer;
        int result = saveToBufferPFX(mem, tempi, password, iterations, encryptAlgorithm, macAlgorithm, asymmetricCryptAlgorithm);
		
		if (result == 0)
			dest.write(SBUtils.byteArrayToJByteArray(mem[0]), 0, tempi[0]);
		return result;
    }
	/**
	 * Performs automated detection of the incoming buffer file format being one of the popular: raw DER,
	 * PEM, PKCS12 or SPC.
	 *
	 * @param buffer The buffer to perform detection on.
	 * @param offset The offset to the beginning of the data in the buffer.
	 * @param count The size of the data in the buffer.
	 * @return An integer specifying the detected file format: 1 for raw DER, 2 for
	 * PEM, 3 for PKCS12, 4 for SPC.
	 */
	public static int detectCertFileFormat(byte[] buffer, int offset, int count) {
		int result = 0;
		

        try {
		
			int signPos = 0;
			int keyPos = 0;
			// One scratch certificate serves the PEM, DER and SPC probes. It is freed in the
			// finally block whatever the outcome.
			TElX509Certificate tempCert = new TElX509Certificate(null);
			try {
				// The single-pass loop lets each probe break out as soon as it decides, so later
				// probes are skipped. Probes run in order: PEM, PFX, DER, SPC.
				do { // single-run block
					// is it PEM?
					signPos = SBStrUtils.memPos(TByteArrayConst.assign_2(SBX509Ext.PEM_BEGIN_LINE), 0,
							SBX509Ext.PEM_BEGIN_LINE.Data == null ? 0 : SBX509Ext.PEM_BEGIN_LINE.Data.length, buffer, offset, count);
					keyPos = SBStrUtils.memPos(TByteArrayConst.assign_2(SBX509Ext.PEM_END_LINE), 0,
							SBX509Ext.PEM_END_LINE.Data == null ? 0 : SBX509Ext.PEM_END_LINE.Data.length, buffer, offset, count);
					// Both markers only have to occur somewhere in the range; their order is not
					// checked. If the PEM load then fails, result stays 0 and the break skips PFX,
					// DER and SPC, leaving only the fallback below.
					if ((signPos >= 0) && (keyPos >= 0)) {
						// PEM markers found: accept it if the load returns 7426 or yields a certificate
						if (tempCert.loadFromBufferPEM(buffer, offset, count, "") == 7426
								|| tempCert.getCertificateSize() > 0) {
							result = 2;
						}
						break;
					}

					// is it PFX?
					TElPKCS12Message pfx = new TElPKCS12Message();
					int errorCode;
					try {
						pfx.setCheckFormatOnly(true);
						// The PFX object is only used for this format check and is freed in the
						// finally block, even when loadFromBuffer throws.
						errorCode = pfx.loadFromBuffer(SBBufferUtils.cloneArray(buffer, offset, count));
					} finally {
						Object[] pfxRef = {pfx};
						SBUtils.freeAndNil(pfxRef);
						pfx = (TElPKCS12Message) pfxRef[0];
					}
					// Only these three codes count as PKCS12; any other code falls through to the
					// DER probe.
					if (errorCode == 7955 || errorCode == 7959
							|| errorCode == 0) {
						result = 3;
						break;
					}

					try {
						// The DER probe succeeds when no exception is thrown; no return value or
						// size is checked.
						tempCert.loadFromBuffer(buffer, offset, count);
						result = 1;
						break;
					} catch (Exception e) {
						// A failed DER load is swallowed unless the handler asks for a rethrow, so
						// detection goes on to SPC.
						if(SBBaseClasses.defaultExceptionHandler(e, "")) {
							throw e;
						}
					}

					// is it SPC?
					if (tempCert.loadFromBufferSPC(buffer, offset, count) == 0
							&& tempCert.getCertificateSize() > 0) {
						result = 4;
						break;
					}
				} while (false);

				// The old detector runs only when no probe matched, including the case where PEM
				// markers were found but the load failed.
				if (result == 0)
					result = detectCertFileFormatOld(TElX509Certificate.class, buffer, offset, count);
			}
			finally {
				Object[] certRef = {tempCert};
				SBUtils.freeAndNil(certRef);
				tempCert = (TElX509Certificate) certRef[0];
		    }
        }
        catch (Exception ex) {
			// A swallowed exception leaves result at whatever value it had reached, which is 0 if
			// no probe had matched yet.
			if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
		}
			
		return result;
    }
	
	/**
	 * <p>  Performs automated detection of the incoming buffer file format being one of the popular: PEM, PKCS12, PVK, .NET keyblob, PKCS8 or raw. </p>
	 * 
	 * @param buffer The buffer to perform detection on.
	 * @param offset The offset to the beginning of the data in the buffer.
	 * @param count The size of the data in the buffer.
	 * @param password The password for decrypting the key data.
	 * @return Integer value specifying the detected file format: 1 for raw DER, 2 for PEM, 3 for PKCS12, 4 for Microsoft PVK, 5 for .NET keyblob, 6 for PKCS8.
	 */

	 public static int detectKeyFileFormat(byte[] buffer, int offset, int count, String password) {
		int result = 0;
		
			TElX509Certificate tempCert = new TElX509Certificate(null);
	        try {
				// Set once, before any of the key loads below run on this object.
				tempCert.setCheckFormatOnly(true);
				try {
					int signPos = 0;
                    int keyPos = 0;
                    // is it PEM?
                    byte[] pEM_BEGIN_LINE = TByteArrayConst.assign_2(SBX509Ext.PEM_BEGIN_LINE);
                    byte[] pEM_BEGIN_LINEData = SBX509Ext.PEM_BEGIN_LINE.Data;
                    signPos = SBStrUtils.memPos(pEM_BEGIN_LINE, 0,
		        		pEM_BEGIN_LINEData == null ? 0 : pEM_BEGIN_LINEData.length, buffer, offset, count);
                    byte[] pEM_END_LINE = TByteArrayConst.assign_2(SBX509Ext.PEM_END_LINE);
                    byte[] pEM_END_LINEData = SBX509Ext.PEM_END_LINE.Data;
                    keyPos = SBStrUtils.memPos(pEM_END_LINE, 0,
		        		pEM_END_LINEData == null ? 0 : pEM_END_LINEData.length, buffer,
                            offset, count);
                    // Unlike certificate detection, PEM is reported as soon as both markers are
                    // present, without trying to load the key.
                    if ((signPos >= 0) && (keyPos >= 0)) {
                        result = 2;
                        return result;		                        
		        	}		        	
			        // is it PFX?
                    TElPKCS12Message pfx = new TElPKCS12Message();
                    int errorCode;
                    try {
                        pfx.setCheckFormatOnly(true);
                        // a copy of the data is passed, not the live buffer
                        errorCode = pfx.loadFromBuffer(SBBufferUtils.cloneArray(buffer, offset, count));
                    } finally {
                        Object[] pfxRef = {pfx};
                        SBUtils.freeAndNil(pfxRef);
                        pfx = (TElPKCS12Message) pfxRef[0];
                    }
                    if ((errorCode == 7955) || (errorCode == 7959) ||
                        (errorCode == 0)) {
                        result = 3;
                        return result;
                    }

		        	// result briefly holds the PVK load code before it is mapped to a format
		        	// number. PVK accepts 0 or 20482.
		        	result = tempCert.loadKeyFromBufferPVK(buffer, offset, count, password);
                    if ((result == 0) || (result == 20482)) {
			        	result = 4;
                        return result;		                            
		        	}

		        	// PKCS8 is tried before the .NET keyblob, so data both loaders accept is
		        	// reported as 6.
		        	result = tempCert.loadKeyFromBufferPKCS8(buffer, offset, count, password);
                    if ((result == 0) || (result == 8964)) {
			        	result = 6;
                        return result;		                            
		        	}

		        	result = tempCert.loadKeyFromBufferNET(buffer, offset, count, password);
                    if ((result == 0) || (result == 8964)) {
			        	result = 5;
                        return result;		                            
		        	}
	        		
			        // Data that matched no probe is reported as raw (1). Without an exception this
			        // method never returns 0.
			        result = 1;
				}				
	            catch (Exception ex) {
					if (SBBaseClasses.defaultExceptionHandler(ex, "")) throw ex;
					// A swallowed exception overrides any code left from the loads above.
					result = 0;
				}
			}
			finally {
				Object[] certRef = {tempCert};
				SBUtils.freeAndNil(certRef);
				tempCert = (TElX509Certificate) certRef[0];
		    }
			
		return result;
	}
	
    /**
	 * Returns a copy of the public key blob.
     *
     * @return A copy of the public key data.
     */

    public final byte[] getPublicKeyBlob() {
	// Callers get a clone, so changes they make do not reach FPublicKeyBlob.
	return SBBufferUtils.cloneArray(FPublicKeyBlob);
    }	
	
	/**
	 * Saves a public/private key pair to a key buffer in a selected format.
	 *
	 *
	 * @param passwd String with the password which should be used to encrypt private key data. If this parameter is empty string, encryption won't be applied.
	 * @param format Format of the output data: 1 for raw, 2 for PEM, 4 for PVK, 5 for .NET keyblob, 6 for PKCS8.
	 * @return The buffer that receives the key data.
	 */
	public final byte[] saveKeyToBuffer(String passwd, int format) {
		byte[] buffer;
		byte[] result;
		int bufSize = 0;
        buffer = new byte[0];
        byte[][] bufRef;
        int[] sizeRef;
        // Each case calls the saver twice. The first call gets an empty buffer and size 0 and
        // reports the size it needs in sizeRef. The second call fills a buffer of that size, and
        // the output is trimmed to the length it reports. Format 3 is not valid for keys and
        // throws.
        switch (format) {
            case 1: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				// The password is not passed for raw or .NET output.
				saveKeyToBuffer(bufRef, sizeRef);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBuffer(bufRef, sizeRef);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 2: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferPEM(bufRef, sizeRef, passwd);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferPEM(bufRef, sizeRef, passwd);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 4: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferPVK(bufRef, sizeRef, passwd, true);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferPVK(bufRef, sizeRef, passwd, true);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 5: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferNET(bufRef, sizeRef);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferNET(bufRef, sizeRef);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            case 6: {
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{0};
				saveKeyToBufferPKCS8(bufRef, sizeRef, passwd);
				bufSize = sizeRef[0];
				buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer;
				sizeRef = new int[]{bufSize};
				saveKeyToBufferPKCS8(bufRef, sizeRef, passwd);
				result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
				return result;
            }
            default:
                throw new EElX509Error("Unsupported private key format");
		}
	}
	
	/**
	 * Saves a public/private key pair to the buffer in PEM format.
     *
	 * @param buffer The buffer to receive private key data.     
	 * @param passwd Password for encrypting the key data.
     * @return False if error occured.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] buffer, String passwd) {
		boolean result = false;
		
		// buffer[0] stays null unless the second pass succeeds. That includes the case where the
		// first pass reports size 0.
		buffer[0] = null;
		
		byte[] emptyBuf = new byte[0];
		byte[][] res1Buf = new byte[1][];
		ArrayHelper.initElements(res1Buf, 0);
		res1Buf[0] = emptyBuf;
		int[] res1Ref = new int[1];
		res1Ref[0] = 0;
		result = saveKeyToBufferPEM(res1Buf, res1Ref, passwd);
		byte[] resultBuf = res1Buf[0];
		int res = res1Ref[0];
		// With a reported size of 0, the first call's result is returned and no second pass runs.
		if(res > (int)0)
		{
			byte[] sizedBuf = (byte[]) ArrayHelper.resize(resultBuf, new byte[(int)(res)], false, true);
			byte[][] res2Buf = new byte[1][];
			ArrayHelper.initElements(res2Buf, 0);
			res2Buf[0] = sizedBuf;
			int[] res2Ref = {res};
			result = saveKeyToBufferPEM(res2Buf, res2Ref, passwd);
			resultBuf = res2Buf[0];
			res = res2Ref[0];
			// Only the second pass decides success; the first pass only reports the size.
			if(result) {
				byte[] arr = (byte[]) ArrayHelper.resize(resultBuf, new byte[(int)(res)], false, true);
				buffer[0] = arr;
			}

		}

        return result;
	}

	/**
	 * Saves private key data to a stream in PEM format. 
	 * 
	 * The method allows one to utilize stream-derived classes, such as TElMemoryStream or TElFileStream
	 * to save the data to in-memory buffers or files.
	 *
	 *
	 * @param stream The stream which should receive the data.
	 * @param passwd Password for encrypting the key data.
	 */
    public final void saveKeyToStreamPEM(TElStream stream, String passwd) {
        byte[] tmpBuf1 = new byte[0];
        tmpBuf1 = (byte[]) ArrayHelper.resize(tmpBuf1, new byte[0], false, true);
        byte[][] tmpBuf2 = new byte[1][];
        ArrayHelper.initElements(tmpBuf2, 0);
        tmpBuf2[0] = tmpBuf1;
        int[] sizeRef = {0};
        // Return values of both passes are ignored. Whatever sizeRef holds after the second pass
        // is written to the stream.
        saveKeyToBufferPEM(tmpBuf2, sizeRef, passwd);
        int bufSize = sizeRef[0];
        tmpBuf1 = (byte[]) ArrayHelper.resize(tmpBuf2[0], new byte[(int)(bufSize)], false, true);
        tmpBuf2 = new byte[1][];
        ArrayHelper.initElements(tmpBuf2, 0);
        tmpBuf2[0] = tmpBuf1;
        sizeRef = new int[]{bufSize};
        saveKeyToBufferPEM(tmpBuf2, sizeRef, passwd);
        tmpBuf1 = tmpBuf2[0];
        SBStreams.streamWrite(stream, tmpBuf1, 0, sizeRef[0]);
        byte[][] releaseRef = new byte[1][];
        ArrayHelper.initElements(releaseRef, 0);
        releaseRef[0] = tmpBuf1;
        // The temporary buffer is released once it has been written.
        SBUtils.releaseArray(releaseRef);
	}
	
	/**
	 * Saves the certificate or certificate chain in the buffer in one of the popular formats: raw, PEM, PFX or SPC.
	 *
	 * @param passwd The password to the 
	 * encrypted file.
	 * @param format The desired output file format: 1 - raw, 2 - PEM, 3 - PKCS#12, 4 - SPC.
	 * 
	 * @return The buffer of the formatted certificate file.
	 */
	public final byte[] saveToBuffer(String passwd, int format) {
		byte[] buffer;
		byte[] result;
		int bufSize = 0;        
        buffer = new byte[0];
        byte[][] bufRef;
        int[] sizeRef;
        // This uses the same two-pass sizing as saveKeyToBuffer. The password is passed only for
        // PEM and PFX output.
        switch (format) {
            case 1: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					saveToBuffer(bufRef, sizeRef);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBuffer(bufRef, sizeRef);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            case 2: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					saveToBufferPEM(bufRef, sizeRef, passwd);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBufferPEM(bufRef, sizeRef, passwd);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            case 3: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					// PFX data is written from offset 0 of the buffer.
					saveToBufferPFX(bufRef, 0, sizeRef, passwd);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBufferPFX(bufRef, 0, sizeRef, passwd);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            case 4: {
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{0};
					saveToBufferSPC(bufRef, sizeRef);
					bufSize = sizeRef[0];
					buffer = (byte[]) ArrayHelper.resize(bufRef[0], new byte[bufSize], false, true);
					bufRef = new byte[1][];
					ArrayHelper.initElements(bufRef, 0);
					bufRef[0] = buffer;
					sizeRef = new int[]{bufSize};
					saveToBufferSPC(bufRef, sizeRef);
					result = (byte[]) ArrayHelper.resize(bufRef[0], new byte[sizeRef[0]], false, true);
					return result;
	            }
            default:
                throw new EElX509Error("Unsupported certificate format");
		}
	}

	/**
	 * Creates a PFX message and writes it into a buffer.
	 *
	 *
	 * @param passwd Private key password. If the parameter is not blank, 
	 * then it is used by cryptoprovider to encrypt the private key data.
	 * @param signatureAlgorithm Determines the algorithm used to sign the PFX.
	 * @param encryptionAlgorithm Determines the algorithm used to encrypt the PFX.
	 * @return The result code of the last save attempt.
	 */
	public final int saveToBufferPFX(byte[][] buffer, String passwd, int signatureAlgorithm, int encryptionAlgorithm) {
		int result = 0;
		        
        buffer[0] = null;
		
			// The first attempt uses a 4096-byte buffer instead of an empty probe, so small PFX
			// output needs only one call.
			buffer[0] = (byte[]) ArrayHelper.resize(null, new byte[4096], false, true);
			byte[][] bufRef = new byte[1][];
			ArrayHelper.initElements(bufRef, 0);
			bufRef[0] = buffer[0];
			int[] sizeRef = {0};
			result = saveToBufferPFX(bufRef, sizeRef, passwd, signatureAlgorithm, encryptionAlgorithm);
			buffer[0] = bufRef[0];
			int bufSize = sizeRef[0];
			// When the first attempt returns 7956, bufSize holds the size it reported and the save
			// is repeated with a buffer of that size.
			if(result == 7956) {
				// retry with the size reported by the first attempt
				buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[bufSize], false, true);
				bufRef = new byte[1][];
				ArrayHelper.initElements(bufRef, 0);
				bufRef[0] = buffer[0];
				result = saveToBufferPFX(bufRef, new int[]{bufSize}, passwd, signatureAlgorithm, encryptionAlgorithm);
				buffer[0] = bufRef[0];
			} else if (result == 0) {
				// After a successful first attempt the 4096-byte buffer is trimmed to the reported
				// length. For other codes it is returned at its original size.
				buffer[0] = (byte[]) ArrayHelper.resize(buffer[0], new byte[bufSize], false, true);
			}

        return result;
	}
	
	/**
	 * Saves the certificate to a stream in PFX format using the default algorithms.
	 *
	 * 
	 * @param stream The stream used to store the data.
	 * @param passwd Password for encrypting the key data.
	 * @return The result code of the save operation.
	 */
	public final int saveToStreamPFX(TElStream stream, String passwd) {
		// 29187 and 29189 are passed as the default signature and encryption algorithm codes.
		return saveToStreamPFX(stream, passwd, 29187, 29189);
	}

	/**
	 * Writes the private key as PEM into buffer[0]. On entry bufSize[0] is the room in buffer[0];
	 * on return it is the PEM length plus any EC parameters block. An EC PARAMETERS block holding
	 * the curve OID comes first only when FSaveECParameters is set and the key has a non-empty
	 * curve OID.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufSize, int outputEncoding, TSBSymmetricCryptoMode cryptoMode, String password) {
		boolean result = false;
		byte[] resultBuff = new byte[0];
		byte[] keyData = new byte[0];
		byte[] keyCopy = null;
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = keyData;
		int[] keySize = new int[1];
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = 0;
		// Sizing pass: with an empty buffer and size 0, this call only reports the raw key length.
		// The second call fills a buffer of exactly that size.
		saveKeyToBuffer(tmpBuf0, tmpInt0);
		keyData = tmpBuf0[0];
		int localResultLength = tmpInt0[0];
		keyCopy = new byte[localResultLength];
		keySize[0] = localResultLength;
		keyData = (byte[])ArrayHelper.resizeArray(keyData, keyCopy, false, true);
		byte[][] tmpBuf1 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf1, 0);
		tmpBuf1[0] = keyData;
		saveKeyToBuffer(tmpBuf1, keySize);
		keyData = tmpBuf1[0];
		// A zero-length key yields false and bufSize[0] = 0, with nothing written.
		if (keySize[0] != 0) {
			byte[] curveOIDEncoded = SBUtils.emptyArray();
			if (FSaveECParameters && (getKeyMaterial() instanceof TElECKeyMaterial)) {
				byte[] localCurveOID = ((TElECKeyMaterial)(getKeyMaterial())).getCurveOID();
				if (localCurveOID != null && (localCurveOID.length > 0)) {
					byte[][] tmpBuf2 = new byte[6][];
					ArrayHelper.clearSlot(tmpBuf2, 0);
					tmpBuf2[0] = TByteArrayConst.toByteArray(SBX509Ext.PEM_EC_PARAMETERS_BEGIN_LINE);
					tmpBuf2[1] = TByteArrayConst.toByteArray(SBConstants.CRLFByteArray);
					// 6 is the ASN.1 OBJECT IDENTIFIER tag
					tmpBuf2[2] = SBStrUtils.strToUTF8(SBEncoding.base64EncodeArray(SBASN1Tree.formatAttributeValue(6, ((TElECKeyMaterial)(getKeyMaterial())).getCurveOID()), true));
					tmpBuf2[3] = TByteArrayConst.toByteArray(SBConstants.CRLFByteArray);
					tmpBuf2[4] = TByteArrayConst.toByteArray(SBX509Ext.PEM_EC_PARAMETERS_END_LINE);
					tmpBuf2[5] = TByteArrayConst.toByteArray(SBConstants.CRLFByteArray);
					curveOIDEncoded = SBBufferUtils.sbConcatMultipleArrays(tmpBuf2);
				}
			}
			int privateKeyStarts = 0;
			int localCurveOIDLength = 0;
			String pemBlockName;
			if (curveOIDEncoded != null) {
				localCurveOIDLength = curveOIDEncoded.length;
			}
			else {
				localCurveOIDLength = 0;
			}
			// The room left for the PEM key is the caller's room minus the curve block length, but
			// never below 0. For example, 1000 bytes of room and a 120-byte curve block leave 880.
			privateKeyStarts = Math.max(0, bufSize[0] - localCurveOIDLength);
			if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11) || (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12)) {
				pemBlockName = "RSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4) {
				pemBlockName = "DSA PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6) {
				pemBlockName = "DH PRIVATE KEY";
			}
			else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) {
				pemBlockName = "EC PRIVATE KEY";
			}
			else {
				pemBlockName = "PRIVATE KEY";
			}
			keyCopy = new byte[privateKeyStarts];
			resultBuff = (byte[])ArrayHelper.resizeArray(resultBuff, keyCopy, false, true);
			byte[][] tmpBuf4 = new byte[1][];
			ArrayHelper.clearSlot(tmpBuf4, 0);
			tmpBuf4[0] = resultBuff;
			int[] tmpInt3 = new int[1];
			tmpInt3[0] = privateKeyStarts;
			// encodeEx writes into its own buffer, not into buffer[0]. This lets the curve block
			// be placed ahead of it in the copy below.
			result = SBPEM.encodeEx(keyData, tmpBuf4, tmpInt3, pemBlockName, outputEncoding, cryptoMode, password);
			resultBuff = tmpBuf4[0];
			privateKeyStarts = tmpInt3[0];
			// Nothing is copied on failure or on a zero PEM length. bufSize[0] is still set from
			// whatever length encodeEx reported.
			if (result && privateKeyStarts > 0) {
				if (localCurveOIDLength > 0) {
					SBBufferUtils.sbMove(curveOIDEncoded, 0, buffer[0], 0, localCurveOIDLength);
				}
				SBBufferUtils.sbMove(resultBuff, 0, buffer[0], localCurveOIDLength, privateKeyStarts);
			}
			bufSize[0] = privateKeyStarts + localCurveOIDLength;
		}
		else {
			bufSize[0] = 0;
		}
		return result;
	}

	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferSize, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) {
		int result = 0;
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = Buffer[0];
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = BufferSize[0];
		// Same as the full overload, with fixed PBES2 encryption and hash algorithm values.
		result = saveToBufferPFX(tmpBuf0, tmpInt0, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, 28679, 28929);
		Buffer[0] = tmpBuf0[0];
		BufferSize[0] = tmpInt0[0];
		return result;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) {
		int result = 0;
		result = saveToStreamPFX(Stream, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, 28679, 28929);
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[][] buffer, int[] bufSize, String password) {
		boolean result = false;
		int outputEncoding = 0;
		// The output encoding depends only on whether the password is empty. The cipher mode is
		// always CBC.
		if (!SBStrUtils.stringIsEmpty(password)) {
			outputEncoding = 28677;
		}
		else {
			outputEncoding = 28682;
		}
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = buffer[0];
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = bufSize[0];
		result = saveKeyToBufferPEM(tmpBuf0, tmpInt0, outputEncoding, TSBSymmetricCryptoMode.cmCBC, password);
		buffer[0] = tmpBuf0[0];
		bufSize[0] = tmpInt0[0];
		return result;
	}

	public final int saveToBufferPFX(byte[][] Buffer, int[] BufferSize, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm, int PBES2EncryptionAlgorithm, int PBES2HashAlgorithm) {
		int result = 0;
		TElPKCS12Message message = null;
		// Side effect: the key material stays in raw store format after this call returns.
		if (FKeyMaterial != null) {
			FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
		}
		message = new TElPKCS12Message();
		message.setIterations(2048);
		message.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm);
		message.setCertEncryptionAlgorithm(CertEncryptionAlgorithm);
		message.setPBES2EncryptionAlgorithm(PBES2EncryptionAlgorithm);
		message.setPBES2HashAlgorithm(PBES2HashAlgorithm);
		message.setCryptoProviderManager(FCryptoProviderManager);
		message.setPassword(Password);
		try {
			// The certificate is added together with the key from getExportKey(). The message is
			// freed in the finally block even if adding or saving throws.
			message.getCertificates().add((TElX509Certificate)this, getExportKey());
			byte[][] tmpBuf0 = new byte[1][];
			ArrayHelper.clearSlot(tmpBuf0, 0);
			tmpBuf0[0] = Buffer[0];
			int[] tmpInt0 = new int[1];
			tmpInt0[0] = BufferSize[0];
			result = message.saveToBuffer(tmpBuf0, tmpInt0);
			Buffer[0] = tmpBuf0[0];
			BufferSize[0] = tmpInt0[0];
		} finally {
			Object[] tmpObjArray0 = new Object[1];
			tmpObjArray0[0] = message;
			SBUtils.freeAndNil(tmpObjArray0);
			message = (TElPKCS12Message)tmpObjArray0[0];
		}
		return result;
	}

	public final int saveToStreamPFX(TElStream Stream, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm, int PBES2EncryptionAlgorithm, int PBES2HashAlgorithm) {
		int result = 0;
		byte[] buffer = new byte[0];
		byte[] bufCopy = null;
		byte[][] tmpBuf0 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf0, 0);
		tmpBuf0[0] = buffer;
		int[] tmpInt0 = new int[1];
		tmpInt0[0] = 0;
		// Sizing pass: its result is ignored and only the required length is kept.
		saveToBufferPFX(tmpBuf0, tmpInt0, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, PBES2EncryptionAlgorithm, PBES2HashAlgorithm);
		buffer = tmpBuf0[0];
		int localResultLength = tmpInt0[0];
		bufCopy = new byte[localResultLength];
		tmpInt0[0] = localResultLength;
		buffer = (byte[])ArrayHelper.resizeArray(buffer, bufCopy, false, true);
		byte[][] tmpBuf2 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf2, 0);
		tmpBuf2[0] = buffer;
		result = saveToBufferPFX(tmpBuf2, tmpInt0, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm, PBES2EncryptionAlgorithm, PBES2HashAlgorithm);
		buffer = tmpBuf2[0];
		localResultLength = tmpInt0[0];
		// The stream is written only when the second save returns 0. The buffer is released either
		// way.
		if (result == 0) {
			SBStreams.streamWrite(Stream, buffer, 0, localResultLength);
		}
		byte[][] tmpBuf3 = new byte[1][];
		ArrayHelper.clearSlot(tmpBuf3, 0);
		tmpBuf3[0] = buffer;
		SBUtils.releaseArray(tmpBuf3);
		return result;
	}

	// PBKDF2-style key derivation over HMAC-SHA1 (20-byte blocks)
	public static final void deriveKeyKDF2(LoadKeyFromBufferPKCS15Vars Self, String Password, byte[] Salt, int Iterations, int KeyLength, byte[][] Result) {
		int hashLen = 0;
		int part1, part2;
		byte[] D = new byte[0];
		byte[] buf = new byte[0];
		int i, j, l;
		hashLen = 20;
		// The number of 20-byte blocks, rounded up. KeyLength 24 gives (23 / 20) + 1 = 2 blocks,
		// so 40 bytes are derived and then cut to 24. KeyLength 0 still gives 1 block, because
		// Java's -1 / 20 is 0.
		l = ((KeyLength - 1) / hashLen) + 1;
		Result[0] = (byte[])ArrayHelper.resizeArray(Result[0], new byte[l * hashLen], false, true);
		if (l >= 1) {
			for (i = 0; i < l; i++) {
				// Each block starts from an all-zero accumulator, so Iterations 0 leaves that
				// block as zeros.
				D = (byte[])ArrayHelper.resizeArray(D, new byte[hashLen], false, true);
				SBBufferUtils.fillChar(D, hashLen, (byte)0, 0);
				if (Salt != null) {
					j = Salt.length;
				}
				else {
					j = 0;
				}
				buf = (byte[])ArrayHelper.resizeArray(buf, new byte[j + 4], false, true);
				SBBufferUtils.sbMove(Salt, 0, buf, 0, j);
				// The block index is appended big-endian and counts from 1, not 0.
				SBBufferUtils.writeDWordToByteArrayBE(i + 1, buf, j);
				for (j = 0; j <= Iterations - 1; j++) {
					// Each round feeds the previous PRF output back in. The accumulator is the XOR
					// of all rounds.
					buf = prfHmacSha1(Self, Password, buf);
					for (int k = 0; k <= ((buf != null ? buf.length : 0) - 1); k++) {
						part1 = buf[k] & 0xff;
						part2 = D[k] & 0xff;
						D[k] = (byte)((part1 ^ part2) & 255);
					}
				}
				SBBufferUtils.sbMove(D, 0, Result[0], i * hashLen, hashLen);
			}
		}
		// Drops the surplus bytes of the last block.
		Result[0] = (byte[])ArrayHelper.resizeArray(Result[0], new byte[KeyLength], false, true);
	}

	public static final int des3EdeDecrypt(LoadKeyFromBufferPKCS15Vars Self, byte[] key, byte[] iv, byte[] input, int inOffset, int inBufLen, byte[][] output, int outOffset, boolean padded) {
		int result = 0;
		int outputWritten = 0;
		TElSymmetricKeyMaterial keyMaterial = null;
		TEl3DESSymmetricCrypto cipher = null;
		keyMaterial = new TElSymmetricKeyMaterial(null);
		cipher = new TEl3DESSymmetricCrypto(TByteArrayConst.toByteArray(SBConstants.SB_OID_DES_EDE3_CBC), TSBSymmetricCryptoMode.cmDefault, null);
		try {
			keyMaterial.setKey(key);
			keyMaterial.setIV(iv);
			cipher.setKeyMaterial(keyMaterial);
			// With padded set, PKCS5 padding is removed on decrypt. Without it, inBufLen is
			// expected to be a whole number of cipher blocks.
			if (!padded) {
				cipher.setPadding(TSBSymmetricCipherPadding.cpNone);
			}
			else {
				cipher.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
			}
			byte[][] tmpBuf1 = new byte[1][];
			ArrayHelper.clearSlot(tmpBuf1, 0);
			tmpBuf1[0] = output[0];
			// The output room passed is inBufLen, since the plaintext is never longer than the
			// ciphertext.
			outputWritten = cipher.decrypt(input, inOffset, inBufLen, tmpBuf1, outOffset, inBufLen);
			output[0] = tmpBuf1[0];
			result = outputWritten;
		} finally {
			Object[] tmpObjArray0 = new Object[1];
			tmpObjArray0[0] = cipher;
			SBUtils.freeAndNil(tmpObjArray0);
			cipher = (TEl3DESSymmetricCrypto)tmpObjArray0[0];
			Object[] tmpObjArray1 = new Object[1];
			tmpObjArray1[0] = keyMaterial;
			SBUtils.freeAndNil(tmpObjArray1);
			keyMaterial = (TElSymmetricKeyMaterial)tmpObjArray1[0];
		}
		return result;
	}

	public static final byte[] prfHmacSha1(LoadKeyFromBufferPKCS15Vars Self, String password, byte[] input) {
		byte[] result = new byte[0];
		TElHMACKeyMaterial keyMaterial = null;
		TElHashFunction hashFunction = null;
		keyMaterial = new TElHMACKeyMaterial(null);
		// The password bytes are the HMAC key, and a fresh key and hash object are built on every
		// call.
		keyMaterial.setKey(SBUtils.bytesOfString(password));
		hashFunction = new TElHashFunction(29441, keyMaterial);
		hashFunction.update(input, 0, input != null ? input.length : 0);
		result = hashFunction.finish();
		Object[] tmpObjArray0 = new Object[1];
		tmpObjArray0[0] = hashFunction;
		SBUtils.freeAndNil(tmpObjArray0);
		hashFunction = (TElHashFunction)tmpObjArray0[0];
		Object[] tmpObjArray1 = new Object[1];
		tmpObjArray1[0] = keyMaterial;
		SBUtils.freeAndNil(tmpObjArray1);
		keyMaterial = (TElHMACKeyMaterial)tmpObjArray1[0];
		return result;
	}

	/**
	 * Rebuilds rdnSequence from a sequence of SETs (tag 49) of SEQUENCEs (tag 48). The list is
	 * cleared first, so a throw leaves it holding only the entries read so far.
	 */
	public static final void readRdnSequence(X509ReadCertificateFromASNNestedVars Self, TElASN1ConstrainedTag tag, TElRelativeDistinguishedName rdnSequence) {
		int i, j;
		TElASN1ConstrainedTag setTag = null;
		TElASN1ConstrainedTag seqTag = null;
		byte[] objId = new byte[0];
		byte[] asnTagName = new byte[0];
		byte[] tmpBuf = null;
		rdnSequence.clear();
		for (i = 0; i <= tag.getCount() - 1; i++) {
			if (!tag.getField(i).checkType((byte)49, true)) {
				throw new EElCertificateError(20493, "Invalid certificate data");
			}

			setTag = (TElASN1ConstrainedTag)(tag.getField(i));
			for (j = 0; j <= setTag.getCount() - 1; j++) {
				if (!setTag.getField(j).checkType((byte)48, true)) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

				seqTag = (TElASN1ConstrainedTag)(setTag.getField(j));

				// Each attribute must be exactly an OID followed by one value.
				if ((seqTag.getCount() != 2) || (!seqTag.getField(0).checkType((byte)6, false))) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

				objId = ((TElASN1SimpleTag)(seqTag.getField(0))).getContent();
				if (!seqTag.getField(1).getIsConstrained()) {
					// The group is the SET index i, so attributes inside one SET share a group. A
					// primitive value is stored with its own tag id.
					rdnSequence.setGroup(rdnSequence.add(objId, ((TElASN1SimpleTag)(seqTag.getField(1))).getContent(), (byte)(((TElASN1SimpleTag)(seqTag.getField(1))).getTagId() & 0xff)), i);
				}
				else {
					TElASN1CustomTag tmpASN1Tag = (TElASN1CustomTag)(seqTag.getField(1));
					byte[][] tmpBuf0 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf0, 0);
					tmpBuf0[0] = asnTagName;
					int[] tmpInt0 = new int[1];
					tmpInt0[0] = 0;
					((TElASN1CustomTag)tmpASN1Tag).saveToBuffer(tmpBuf0, tmpInt0);
					asnTagName = tmpBuf0[0];
					tmpBuf = asnTagName;
					int tmpBufLen = tmpInt0[0];
					asnTagName = new byte[tmpBufLen];
					tmpInt0[0] = tmpBufLen;
					asnTagName = (byte[])ArrayHelper.resizeArray(tmpBuf, asnTagName, false, true);
					tmpASN1Tag = (TElASN1CustomTag)(seqTag.getField(1));
					byte[][] tmpBuf1 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf1, 0);
					tmpBuf1[0] = asnTagName;
					((TElASN1CustomTag)tmpASN1Tag).saveToBuffer(tmpBuf1, tmpInt0);
					asnTagName = tmpBuf1[0];
					tmpBuf = asnTagName;
					tmpBufLen = tmpInt0[0];
					asnTagName = new byte[tmpBufLen];
					asnTagName = (byte[])ArrayHelper.resizeArray(tmpBuf, asnTagName, false, true);
					rdnSequence.setGroup(rdnSequence.add(objId, asnTagName, (byte)0), i);
				}
			}
		}
	}

	public static final void readSpki(X509ReadCertificateFromASNNestedVars Self, TElASN1ConstrainedTag tag) {
		try {
			byte[] asnData = new byte[0];
			byte[] content = null;
			byte[] tmpPubKeyBlob = null;
			TElASN1CustomTag ASN1 = null;
			byte[] tmpBuf = null;

			try {
				// The SPKI must be exactly an algorithm SEQUENCE and a BIT STRING (tag 3).
				if ((tag.getCount() != 2) || (!tag.getField(0).checkType((byte)48, true)) || (!tag.getField(1).checkType((byte)3, false))) {
					throw new EElCertificateError(20493, "Invalid certificate data");
				}

				try {
					try {
						Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag)(tag.getField(0))));
					}
					catch (EElAlgorithmIdentifierError E) {
						if (SBBaseClasses.defaultExceptionHandler(E, Self.self.getInternalObjectID())) {
							throw E;
						}
					}

					byte[][] tmpBuf0 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf0, 0);
					tmpBuf0[0] = asnData;
					int[] tmpInt0 = new int[1];
					tmpInt0[0] = 0;
					// Size query and then fill. FFullData keeps the whole re-encoded SPKI.
					tag.saveToBuffer(tmpBuf0, 0, tmpInt0);
					asnData = tmpBuf0[0];
					tmpBuf = asnData;
					int tmpBufLen = tmpInt0[0];
					asnData = new byte[tmpBufLen];
					asnData = (byte[])ArrayHelper.resizeArray(tmpBuf, asnData, false, true);
					byte[][] tmpBuf1 = new byte[1][];
					ArrayHelper.clearSlot(tmpBuf1, 0);
					tmpBuf1[0] = asnData;
					tag.saveToBuffer(tmpBuf1, 0, tmpInt0);
					asnData = tmpBuf1[0];
					Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FFullData = SBBufferUtils.cloneArray(asnData);

					content = ((TElASN1SimpleTag)(tag.getField(1))).getContent();
					// The first BIT STRING byte is the unused-bits count. Only 0 is accepted, so
					// the key is byte-aligned.
					if ((content == null) || (content.length < 1) || ((content[0] & 0xff) != 0)) {
						throw new EElCertificateError(20493, "Invalid certificate data");
					}

					// FRawData keeps that leading byte; FPublicKeyBlob below does not.
					Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FRawData = SBBufferUtils.cloneArray(content);

					tmpPubKeyBlob = SBBufferUtils.cloneArray(content, 1, content.length - 1);
					if ((Self.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) || (Self.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm instanceof TElEdDSAAlgorithmIdentifier)) {
						// EC and EdDSA keys: the key bits carry no ASN.1 content
						Self.self.FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(Self.self.FPublicKeyBlob, new byte[tmpPubKeyBlob != null ? tmpPubKeyBlob.length : 0], false, true);
						SBBufferUtils.sbMove(tmpPubKeyBlob, 0, Self.self.FPublicKeyBlob, 0, Self.self.FPublicKeyBlob != null ? Self.self.FPublicKeyBlob.length : 0);
					}
					else {
						ASN1 = TElASN1ConstrainedTag.createInstance();
						try {
							if ((tmpPubKeyBlob == null) || (tmpPubKeyBlob.length == 0) || (!ASN1.loadFromBuffer(tmpPubKeyBlob))) {
								// an algorithm with no proper key content is still passed on
								if ((Self.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 65535) || (Self.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 32767)) {
									// no ASN.1 data
									Self.self.FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(Self.self.FPublicKeyBlob, new byte[tmpPubKeyBlob != null ? tmpPubKeyBlob.length : 0], false, true);
									SBBufferUtils.sbMove(tmpPubKeyBlob, 0, Self.self.FPublicKeyBlob, 0, Self.self.FPublicKeyBlob != null ? Self.self.FPublicKeyBlob.length : 0);
								}
								else {
									throw new EElCertificateError(20493, "Invalid certificate data");
								}
							}
							else {
								Self.self.FPublicKeyBlob = (byte[])ArrayHelper.resizeArray(Self.self.FPublicKeyBlob, new byte[tmpPubKeyBlob != null ? tmpPubKeyBlob.length : 0], false, true);
								SBBufferUtils.sbMove(tmpPubKeyBlob, 0, Self.self.FPublicKeyBlob, 0, Self.self.FPublicKeyBlob != null ? Self.self.FPublicKeyBlob.length : 0);
							}
						} finally {
							Object[] tmpObjArray1 = new Object[1];
							tmpObjArray1[0] = ASN1;
							SBUtils.freeAndNil(tmpObjArray1);
							ASN1 = (TElASN1ConstrainedTag)tmpObjArray1[0];
						}
					}
				}
				catch (Exception E1) {
					if (SBBaseClasses.defaultExceptionHandler(E1, Self.self.getInternalObjectID())) {
						throw E1;
					}
					throw new EElCertificateError(20493, "Invalid certificate data");
				}
			} finally {
				// asnData is released on every exit path.
				byte[][] tmpBuf2 = new byte[1][];
				ArrayHelper.clearSlot(tmpBuf2, 0);
				tmpBuf2[0] = asnData;
				SBUtils.releaseArray(tmpBuf2);
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

public static final void readSignatureAlgorithmIdentifier(X509ReadCertificateFromASNNestedVars o, TElASN1ConstrainedTag Tag) {
// The old identifier is freed first. If creation then fails and the handler swallows the error,
// the field stays null.
if (o.self.FSignatureAlgorithm != null) { Object[] algorithmSlot = new Object[] { o.self.FSignatureAlgorithm }; SBUtils.freeAndNil(algorithmSlot); o.self.FSignatureAlgorithm = (TElAlgorithmIdentifier) algorithmSlot[0]; }
try {o.self.FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, Tag); } catch (EElAlgorithmIdentifierError e) { if (SBBaseClasses.defaultExceptionHandler(e, o.self.getInternalObjectID())) throw e; }
}

public static final void readTBSCertificate(X509ReadCertificateFromASNNestedVars o, TElASN1ConstrainedTag Tag) {

int tag;
o.self.FtbsCertificate.clear();
// Offset and size of the whole TBS tag are recorded before any field is parsed.
o.self.FCertificateOffset = (int) Tag.getTagOffset();
o.self.FCertificateSize = (int) Tag.getTagSize();
// the explicit [0] version field is optional; when absent, the certificate is v1
if (Tag.getField(0).checkType((byte)-96, true)  && ((TElASN1ConstrainedTag)(Tag.getField(0))).getCount() == 1 && ((TElASN1ConstrainedTag)(Tag.getField(0))).getField(0).checkType((byte)2, false) ) {
byte[] versionContent = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)(Tag.getField(0))).getField(0)).getContent();
// The stored version is the encoded INTEGER plus one, so a content byte of 2 gives version 3. An
// empty INTEGER counts as version 1, and a byte of 255 wraps to 0.
if (versionContent != null && versionContent.length > 0) o.self.FtbsCertificate.FVersion = (byte) ((versionContent[0] &0xFF) + 1 & 0xFF); else o.self.FtbsCertificate.FVersion = 1;
tag = 1; } else {
o.self.FtbsCertificate.FVersion = 1;
tag = 0; 
}
// Every field is bounds-checked and type-checked before it is cast, because a short or mis-tagged
// SEQUENCE would otherwise fail inside the cast.
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)2, false))  throw new EElCertificateError(20493, "Invalid certificate data");
byte[] v = SBBufferUtils.cloneArray(((TElASN1SimpleTag)(Tag.getField(tag))).getContent());
o.self.FtbsCertificate.FSerialNumber = v;
o.self.FNegativeSerial = false;
// A missing or empty serial becomes a single zero byte, so later code can always read serial[0].
if (v == null || v.length < 1) {
o.self.FtbsCertificate.FSerialNumber = (byte[]) ArrayHelper.setLength(v, new byte[1], false, true);
o.self.FtbsCertificate.FSerialNumber[0] = 0;
}
byte[] serial = o.self.FtbsCertificate.FSerialNumber;
// With the workaround flag set, a serial whose first byte is 0x80 or above gets a leading zero
// byte. For example 85 01 becomes 00 85 01 and FNegativeSerial is set. The flag is reset on every
// read.
if (serial != null && serial.length >= 1 && (int)(serial[0] &0xFF) >= 128 && SBX509.NegativeSerialWorkaround ) {
v = SBBufferUtils.sbConcatArrays((byte)0, serial);
o.self.FtbsCertificate.FSerialNumber = v;
o.self.FNegativeSerial = true;
}
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
try { 
TElAlgorithmIdentifier signatureIdentifier =  TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag)(Tag.getField(tag))));
o.self.FtbsCertificate.FSignatureIdentifier = signatureIdentifier;
} catch (EElAlgorithmIdentifierError e) { if (SBBaseClasses.defaultExceptionHandler(e, o.self.getInternalObjectID())) throw e; }
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
readRdnSequence(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))), o.self.FIssuerRDN);
// With an empty RDN, stop is -1 and the loop does not run.
for (int i = 0, stop = o.self.FIssuerRDN.getCount (  )  - 1; i <= stop; i++) {
o.self.addFieldByOID(o.self.FIssuerName, o.self.FIssuerRDN.getOID( i) , (byte)(o.self.FIssuerRDN.getTag(i)&0xFF), o.self.FIssuerRDN.getValue(i));
}
// FEncodedIssuer takes the issuer Name's bytes straight from FPData at the tag's offset. FPData
// must therefore be the same buffer the tag offsets were parsed from.
o.self.FEncodedIssuer = (byte[]) ArrayHelper.setLength(o.self.FEncodedIssuer, new byte[(int) ((TElASN1ConstrainedTag)(Tag.getField(tag))).getTagSize()], false, true);
SBBufferUtils.sbMove(o.self.FPData, (int) ((TElASN1ConstrainedTag)(Tag.getField(tag))).getTagOffset(), o.self.FEncodedIssuer, 0, (o.self.FEncodedIssuer != null?  o.self.FEncodedIssuer .length  : 0) );
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
if (((TElASN1ConstrainedTag)(Tag.getField(tag))).getCount() != 2)  throw new EElCertificateError(20493, "Invalid certificate data");
Date validityDate =  readTime(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0));
o.self.FtbsCertificate.FValidity.NotBefore = validityDate;
validityDate =  readTime(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(1));
o.self.FtbsCertificate.FValidity.NotAfter = validityDate;
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
readRdnSequence(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))), o.self.FSubjectRDN);
for (int i = 0, stop = o.self.FSubjectRDN.getCount (  )  - 1; i <= stop; i++) {
o.self.addFieldByOID(o.self.FSubjectName, o.self.FSubjectRDN.getOID( i) , (byte)(o.self.FSubjectRDN.getTag(i)&0xFF), o.self.FSubjectRDN.getValue(i));
}
tag++;
if (Tag.getCount() <= tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (!Tag.getField(tag).checkType((byte)48, true))  throw new EElCertificateError(20493, "Invalid certificate data");
readSpki(o, ((TElASN1ConstrainedTag)(Tag.getField(tag))));
tag++;
// v1 certificates must not carry unique IDs or extensions
if (!o.self.FIgnoreVersion && (int)(o.self.FtbsCertificate.FVersion&0xFF) <= 1 && Tag.getCount() > tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (Tag.getCount () <= tag) return;
if (Tag.getField(tag).checkType((byte)-127, false) ) {
v = ((TElASN1SimpleTag)(Tag.getField(tag))).getContent();
o.self.FtbsCertificate.FIssuerUniqueID = v;
// The first content byte of a BIT STRING is its unused-bit count. It is stripped only when zero;
// any other value is kept as part of the ID.
if (v != null && v.length > 0 && (int)(v[0] &0xFF) == 0) {
o.self.FtbsCertificate.FIssuerUniqueID = SBStrUtils.sbCopy(v, 1, (v != null?  v.length  : 0) - 1);
}
tag++;
}
if (Tag.getCount() <= tag) return;
if (Tag.getField(tag).checkType((byte)-126, false) ) {
v = ((TElASN1SimpleTag)(Tag.getField(tag))).getContent();
o.self.FtbsCertificate.FSubjectUniqueID = v;
if (v != null && v.length > 0 && (int)(v[0] &0xFF) == 0) {
o.self.FtbsCertificate.FSubjectUniqueID = SBStrUtils.sbCopy(v, 1, (v != null?  v.length  : 0) - 1);
}
tag++;
}
// v2 certificates must not carry extensions
if (!o.self.FIgnoreVersion  && (int)(o.self.FtbsCertificate.FVersion&0xFF) <= 2 && Tag.getCount() > tag) throw new EElCertificateError(20493, "Invalid certificate data");
if (Tag.getCount () <= tag) return;
if (!Tag.getField(tag).checkType((byte)-93, true))  throw new EElCertificateError(20493, "Invalid certificate data");
if (((TElASN1ConstrainedTag)(Tag.getField(tag))).getCount() != 1 || !((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0).checkType((byte)48, true) ) throw new EElCertificateError(20493, "Invalid certificate data");
TElExtensionReader ExtReader =  new TElExtensionReader(o.self.FCertificateExtensions, o.self.FStrictMode);
try {
for (int i = 0, stop = ((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0) ) ).getCount() - 1; i <= stop; i++) {
if (!((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0) ) ).getField(i).checkType((byte)48, true) ) throw new EElCertificateError(20493, "Invalid certificate data");
TElASN1ConstrainedTag extension =  ((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)( ((TElASN1ConstrainedTag)(Tag.getField(tag))).getField(0)   ) ).getField(i)   ) );
if (extension.getCount() <= 0 || !extension.getField(0).checkType((byte)6, false) ) throw new EElCertificateError(20493, "Invalid certificate data");
v = ((TElASN1SimpleTag)(extension.getField(0))).getContent();
int offset = 1;
boolean critical =  false;
if (extension.getCount() > 1 && extension.getField(1).checkType((byte)1, false) ) {
TElASN1SimpleTag criticalTag = (TElASN1SimpleTag)(extension.getField(1));
byte[] criticalContent = criticalTag.getContent();
// Criticality is true only for a one-byte BOOLEAN holding 0xFF. Any other content reads as false
// without raising an error.
critical =  ((criticalContent != null && criticalContent.length == 1) && ((int)(criticalTag.getContent()[0] &0xFF) == 255));
// When the optional BOOLEAN is present, the OCTET STRING value moves from field 1 to field 2.
offset++;
}
if (extension.getCount() <= offset || !extension.getField(offset).checkType((byte)4, false) ) throw new EElCertificateError(20493, "Invalid certificate data");
ExtReader.parseExtension(v, critical, ((TElASN1SimpleTag)(extension.getField(offset))).getContent());
}
} finally { Object[] readerSlot = new Object[] { ExtReader }; SBUtils.freeAndNil(readerSlot); ExtReader = (TElExtensionReader) readerSlot[0]; }
// Nothing may follow the [3] extensions wrapper.
if (Tag.getCount() > tag + 1) throw new EElCertificateError(20493, "Invalid certificate data");

}

public static final Date readTime(X509ReadCertificateFromASNNestedVars o, TElASN1CustomTag Tag) {Date result;

// Tag 23 is UTCTime and tag 24 is GeneralizedTime. Any other tag in a validity slot is rejected.
if (Tag.checkType((byte)23, false) ) result =  SBDateUtils.utcTimeToDateTime(  SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent()), false); else 
if (Tag.checkType((byte)24, false) ) result =  SBDateUtils.generalizedTimeToDateTime(  SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent())); else throw new EElCertificateError(20493, "Invalid certificate data");
return result;
}

	/**
	 * RC4 writes into a separate buffer, which is then copied back over blob[0]. The caller's
	 * array is changed in place and keeps its length; a null blob encrypts zero bytes.
	 */
	public static final void encryptBlob(X509SaveKeyToBufferPVKNestedVars o, byte[] key, byte[][] blob) {
		TRC4Context ctx = new TRC4Context();
		byte[] enc = new byte[0];
		SBRC4.initialize(ctx, key);
		byte[] input = blob[0];
		byte[][] encSlot = new byte[1][];
		ArrayHelper.initElement(encSlot, 0);
		encSlot[0] = enc;
		SBRC4.encrypt(ctx, input, encSlot, (blob[0] != null ? blob[0].length : 0));
		enc = encSlot[0];
		
		SBBufferUtils.sbMove(enc, 0, blob[0], 0, (blob[0] != null ? blob[0].length : 0));
	}
	
	public static final byte[] generateSalt(X509SaveKeyToBufferPVKNestedVars o) {
		// The salt is always 16 fresh random bytes.
		byte[] result = (byte[]) ArrayHelper.setLength(new byte[0], new byte[16], false, true);
		SBRandom.sbRndGenerate(result, (result != null ? result.length : 0));
		return result;
	}

	/**
	 * Tries DER, then PEM, then PFX, then SPC on one scratch certificate. It returns 1, 2, 3 or 4
	 * for the first that loads, and 0 if none does.
	 */
	public static int detectCertFileFormatOld(Class classRef,  byte[] Buffer,
			int beg, int size)
	{
		try
		{
			TElX509Certificate cert = new TElX509Certificate((TSBBaseObject)null);
			try
			{
				String emptyStr = "";

				try
				{
					try
					{
						cert.loadFromBuffer(Buffer, beg, size);
						if (cert.getCertificateSize ( )  > 0)
							return 1;
					}
					catch (Exception ee)
					{
						// Unless the handler asks for a rethrow, a failure only moves on to the
						// next format.
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						// This is most likely not a DER file, but it may still be PEM.
					}

					try
					{
						// PEM and PFX are tried with an empty password.
						int error = cert.loadFromBufferPEM(Buffer, beg, size, emptyStr);
						if ((error != 0) && (error != 7426))
							SBPEM.raisePEMError(error);
						// Error 7426 still counts as PEM even though no certificate was loaded.
						if ((error == 7426) || (cert.getCertificateSize ( )  > 0))
							return 2;
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						// The file is not PEM-encoded.
					}

					try
					{
						int error = cert.loadFromBufferPFX(Buffer, beg, size, emptyStr);
						if ((error != 0) && (error != 7955))
							SBPKCS12.raisePKCS12Error(error);
						// Error 7955 still counts as PFX even though no certificate was loaded.
						if ((error == 7955) || (cert.getCertificateSize ( )  > 0))
							return 3;
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						// The file is not PFX-encoded.
					}

					try
					{
						int error = cert.loadFromBufferSPC(Buffer, beg, size);
						if (error != 0)
							SBPKCS7.raisePKCS7Error(error);
						if (cert.getCertificateSize ( )  <= 0)
							return 0;
						return 4;
					}
					catch (Exception ee)
					{
						if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
							throw ee;
						return 0;
					}
				}
				catch (Exception ee)
				{
					if (SBBaseClasses.defaultExceptionHandler(ee, emptyStr))
						throw ee;
					return 0;
				}
			}
			finally
			{
				// The scratch certificate is released on every return path, including rethrows.
				Object[] certSlot = new Object[]{cert};
				SBUtils.freeAndNil(certSlot);
				cert = (TElX509Certificate)certSlot[0];
			}
		}
		catch (Throwable undeclared)
		{
			// Checked exceptions from the handlers are passed out through rethrow$, since the
			// method declares none.
			throw rethrow(undeclared);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// clearData runs first, while the owned objects it may touch still exist.
		clearData();
		
		Object[] caCertSlot = {FCACert};
		SBUtils.freeAndNil(caCertSlot);
		FCACert = (TElX509Certificate) caCertSlot[0];
		Object[] tbsSlot = {FtbsCertificate};
		SBUtils.freeAndNil(tbsSlot);
		FtbsCertificate = (TElTBSCertificate) tbsSlot[0];
		byte[][] dataSlot = new byte[1][];
		ArrayHelper.initElement(dataSlot, 0);
		dataSlot[0] = FPData;
		SBUtils.releaseArray(dataSlot);
		FPData = dataSlot[0];
		Object[] extensionsSlot = {FCertificateExtensions};
		SBUtils.freeAndNil(extensionsSlot);
		FCertificateExtensions = (TElCertificateExtensions) extensionsSlot[0];
		Object[] issuerSlot = {FIssuerRDN};
		SBUtils.freeAndNil(issuerSlot);
		FIssuerRDN = (TElRelativeDistinguishedName) issuerSlot[0];
		Object[] subjectSlot = {FSubjectRDN};
		SBUtils.freeAndNil(subjectSlot);
		FSubjectRDN = (TElRelativeDistinguishedName) subjectSlot[0];
		if (FSignatureAlgorithm != null) {
			Object[] algorithmSlot = {FSignatureAlgorithm};
			SBUtils.freeAndNil(algorithmSlot);
			FSignatureAlgorithm = (TElAlgorithmIdentifier) algorithmSlot[0];
		}
		// These references are only dropped, not freed, unlike the fields above.
		FCryptoProvider = null;
		FSigningKey = null;
		FKeyMaterial = null;
		FCertStorage = null;
		FChain = null;
		FCryptoProviderManager = null;
		byte[][] publicKeySlot = new byte[1][];
		ArrayHelper.initElement(publicKeySlot, 0);
		publicKeySlot[0] = FPublicKeyBlob;
		SBUtils.releaseArray(publicKeySlot);
		FPublicKeyBlob = publicKeySlot[0];

		super.Destroy();
	}

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
    	return FCryptoProviderManager;
    }
    public boolean getUseUTF8()
    {
		return FUseUTF8;
    }
    public boolean getReportErrorOnPartialLoad()
    {
		return FReportErrorOnPartialLoad;
    }
    public boolean getIgnoreVersion()
    {
		return FIgnoreVersion;
    }
    public String getPKCS11Label()
    {
		return FPKCS11Label;
    }
    public long getPKCS11Handle()
    {
		return FPKCS11Handle;
    }
    public boolean getSaveECParameters()
    {
		return FSaveECParameters;
    }
    public boolean getExportKey()
    {
		return FExportKey;
    }
    public boolean getCheckFormatOnly()
    {
		return FCheckFormatOnly;
    }
    public final String getFriendlyName()
    {
		return FFriendlyName;
    }
    public short getSource()
    {
		return FSource;
    }
    public boolean getStrictMode()
    {
		return FStrictMode;
    }
    public TElBaseCertStorage getCertStorage()
    {
    	return FCertStorage;
    }
    public TElCustomCryptoProvider getCryptoProvider()
    {
		return FCryptoProvider;
    }
    public String getStorageName()
    {
		return FStorageName;
    }
    public TElX509CertificateChain getChain()
    {
		return FChain;
    }
    public boolean getNegativeSerial()
    {
		return FNegativeSerial;
    }
    public int getBelongsTo()
    {
		return FBelongsTo;
    }
    public TElCertificateExtensions getExtensions()
    {
		return FCertificateExtensions;
    }
    public TElRelativeDistinguishedName getIssuerRDN()
    {
		return FIssuerRDN;
    }
    public TElRelativeDistinguishedName getSubjectRDN()
    {
		return FSubjectRDN;
    }

    public final int getPublicKeySize()
    {
		// Reports 0 bits when no key material is loaded.
		if (FKeyMaterial == null)
			return 0;
		else
			return FKeyMaterial.getBits();
    }
    public final Date getValidTo()
    {
		// The validity is copied into a fresh TValidity before its date is read, rather than being
		// read from the stored field directly.
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		return validity.NotAfter;
    }
    public final Date getValidFrom()
    {
		TValidity validity = new TValidity();
		FtbsCertificate.getValidity().fpcDeepCopy(validity);
		return validity.NotBefore;
    }
    public final TMessageDigest160 getHashSHA1()
    {
    	TMessageDigest160 result = new TMessageDigest160();
    	byte[] data = FPData;
    	// A null FPData is hashed as zero-length input instead of failing. The same applies to the
    	// other certificate hash getters.
    	SBSHA.hashSHA1(data, data != null ? data.length : 0).fpcDeepCopy(result);
    	return result;
    }
    public final TMessageDigest256 getHashSHA256()
    {
    	TMessageDigest256 result = new TMessageDigest256();
    	byte[] data = FPData;
    	SBSHA2.hashSHA256(data, 0, data != null ? data.length : 0).fpcDeepCopy(result);
    	return result;
    }

	/**
	  * <P>Indicates whether or not private key is extractable.</P>
	  * 
	  *         <P>You can check this property before exporting the key.  If the private key 
	  *         is not extractable, it is the bad idea trying to export it.</P>
	  *         <P>This property cannot change the actual "extractability" of the
	  *         key.  This is just the way to know if key extraction is possible in this case.</P>
	  */
	public final boolean getPrivateKeyExtractable()
	{
		// Expects key material to be present. Unlike getPrivateKeyExists, there is no null check
		// here.
		return FKeyMaterial.getExportable();
	}
	
	public final boolean getSelfSigned()
	{
		return getCertificateSelfSigned();
	}
	
	public final int getSignatureAlgorithm()
	{
		// 0x7FFF is returned when no signature algorithm identifier is set.
		if (FSignatureAlgorithm == null)
			return 0x7FFF;
		else
			return FSignatureAlgorithm.getAlgorithm();
	}
	
	public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier()
	{
		return FSignatureAlgorithm;
	}
	
	public byte[] getSignature()
	{
		return FSignatureValue;
	}

	public final byte[] getSerialNumber()
	{
		return FtbsCertificate.FSerialNumber;
	}

	public TName getSubjectName()
	{
		// Returns a fresh TName filled from the stored one, so the caller never receives the field
		// itself.
		TName result = new TName();
		FSubjectName.fpcDeepCopy(result);
		return result;
	}

	public TName getIssuerName()
	{
		TName result = new TName();
		FIssuerName.fpcDeepCopy(result);
		return result;
	}
	
	public boolean getCAAvailable()
	{
		return FCAAvailable;
	}

	public final byte getVersion()
	{
		// Only the low byte of the stored version is kept.
		return (byte)(FtbsCertificate.FVersion & 0xFF);	
	}

	/**
	 * For public key algorithm 0 the digest covers only the modulus from getRSAParams, with
	 * leading zero bytes removed. For any other algorithm it covers the raw SubjectPublicKeyInfo
	 * bytes. The two paths hash different inputs, so results are comparable only within one
	 * algorithm.
	 */
	public final TMessageDigest160 getKeyHashSHA1()
	{
		byte[] modulus, exponent;
		byte[][] tempArray1, tempArray2;
		modulus = new byte[0];
	  	exponent = new byte[0];
	  	TMessageDigest160 result = new TMessageDigest160();
	  	if (getPublicKeyAlgorithm() == 0)
	  	{
	  		// the first call with empty buffers returns the sizes of the modulus and the exponent
		    tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    tempArray1[0] = modulus;
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = exponent;
		    int[] tempIntArray1 = new int[1], tempIntArray2 = new int[1];
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    int modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int exponentLength = tempIntArray2[0];
			tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    // Size the buffers to the lengths reported by the first call, so the second call has
		    // room to fill them.
		    tempArray1[0] = (byte[])ArrayHelper.resizeArray(modulus, new byte[modulusLength], false, true);
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = (byte[])ArrayHelper.resizeArray(exponent, new byte[exponentLength], false, true);
		    tempIntArray1[0] = modulusLength;
		    tempIntArray2[0] = exponentLength;
		    // This second call writes the data. modulusLength is read again because the call may
		    // report a different length than the sizing call did.
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int i = 0;
		    // Skip leading zero bytes so that, for example, a 257-byte modulus starting with 0x00
		    // is hashed as its 256 significant bytes.
		    while (i < modulusLength && ((int)modulus[i] & 0xFF) == 0x0)
		      i++;
		    TMessageDigest160 digestResult;
		    // An empty or all-zero modulus leaves nothing after trimming, so the digest of empty
		    // input is returned.
		    if (modulusLength <= i)
		    {
		    	digestResult = SBSHA.hashSHA1(SBUtils.emptyArray());
		    }
		    else
		    	digestResult = SBSHA.hashSHA1(SBBufferUtils.cloneArray(modulus, i, modulusLength - i));
		    digestResult.fpcDeepCopy(result);
	 	}
		else
		{
		    TMessageDigest160 digestResult = SBSHA.hashSHA1(FtbsCertificate.FSubjectPublicKeyInfo.FRawData);
		    digestResult.fpcDeepCopy(result);
		}
		// Release both buffers on every path. For other algorithms they are still the empty arrays
		// created at the start.
		tempArray1 = new byte[1][];
		ArrayHelper.initArray(tempArray1, 0);
		tempArray1[0] = modulus;
		tempArray2 = new byte[1][];
		ArrayHelper.initArray(tempArray2, 0);
		tempArray2[0] = exponent;
		SBUtils.releaseArrays(tempArray1, tempArray2);
		return result;
	}

	/**
	 * Same input rules as getKeyHashSHA1, only with SHA-256.
	 */
	public final TMessageDigest256 getKeyHashSHA256()
	{
		byte[] modulus, exponent;
		byte[][] tempArray1, tempArray2;
		modulus = new byte[0];
	  	exponent = new byte[0];
	  	TMessageDigest256 result = new TMessageDigest256();
	  	if (getPublicKeyAlgorithm() == 0)
	  	{
	  		// the first call with empty buffers returns the sizes of the modulus and the exponent
		    tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    tempArray1[0] = modulus;
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = exponent;
		    int[] tempIntArray1 = new int[1], tempIntArray2 = new int[1];
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    int modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int exponentLength = tempIntArray2[0];
			tempArray1 = new byte[1][];
		    ArrayHelper.initArray(tempArray1, 0);
		    tempArray1[0] = (byte[])ArrayHelper.resizeArray(modulus, new byte[modulusLength], false, true);
		    tempArray2 = new byte[1][];
		    ArrayHelper.initArray(tempArray2, 0);
		    tempArray2[0] = (byte[])ArrayHelper.resizeArray(exponent, new byte[exponentLength], false, true);
		    tempIntArray1[0] = modulusLength;
		    tempIntArray2[0] = exponentLength;
		    getRSAParams(tempArray1, tempIntArray1, tempArray2, tempIntArray2);
		    modulus = tempArray1[0];
		    modulusLength = tempIntArray1[0];
		    exponent = tempArray2[0];
		    int i = 0;
		    while (i < modulusLength && ((int)modulus[i] & 0xFF) == 0x0)
		      i++;
		    if (modulusLength <= i)
		    {
		    	SBSHA2.hashSHA256(SBUtils.emptyArray(), 0, 0).fpcDeepCopy(result);
		    }
		    else
		    {
		    	byte[] trimmed = SBBufferUtils.cloneArray(modulus, i, modulusLength - i);
		    	SBSHA2.hashSHA256(trimmed, 0, trimmed != null ? trimmed.length : 0).fpcDeepCopy(result);
		    	byte[][] tempArray3 = new byte[1][];
		    	ArrayHelper.initArray(tempArray3, 0);
		    	tempArray3[0] = trimmed;
		    	// The trimmed copy is released here. modulus and exponent are released at the end
		    	// of the method.
		    	SBUtils.releaseArray(tempArray3);
		    }
	 	}
		else
		{
		    byte[] data = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
		    SBSHA2.hashSHA256(data, 0, data != null ? data.length : 0).fpcDeepCopy(result);
		}
		tempArray1 = new byte[1][];
		ArrayHelper.initArray(tempArray1, 0);
		tempArray1[0] = modulus;
		tempArray2 = new byte[1][];
		ArrayHelper.initArray(tempArray2, 0);
		tempArray2[0] = exponent;
		SBUtils.releaseArrays(tempArray1, tempArray2);
		return result;
	}

	public final byte[] getIssuerUniqueID()
	{
		return FtbsCertificate.FIssuerUniqueID;
	}

	public final byte[] getSubjectUniqueID()
	{
		return FtbsCertificate.FSubjectUniqueID;
	}

	public final int getPublicKeyAlgorithm()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
	}

	public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
	{
		return FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
	}

	public final TMessageDigest128 getHashMD5()
	{
		TMessageDigest128 result = new TMessageDigest128();
		byte[] data = FPData;
		SBMD.hashMD5(data, data != null ? data.length : 0).fpcDeepCopy(result);
		return result;
	}

	/**
	  * <P>Indicates whether or not the private key is present.</P>
	  * 
	  *         <P>You can check whether private key of the certificate is present before doing any
	  *         operations with it.</P>
	  */
	public final boolean getPrivateKeyExists()
	{
		if (FKeyMaterial == null)
			return false;
		else
			return FKeyMaterial.getSecretKey();
	}
	
	/**
	  * <P>Indicates whether the private key is present and the key material is valid.</P>
	  */
	public final boolean isKeyValid()
	{
		// The short-circuit guarantees FKeyMaterial is non-null before getValid is called.
		if (!getPrivateKeyExists())
			return false;
		else
			return FKeyMaterial.getValid();
	}
	
	/**
	 * This overloads rather than overrides Object.equals, because the parameter type differs, so
	 * collections still use identity equality. A null argument throws on the first dereference.
	 * Binary size is compared first, as the cheapest check.
	 */
	public final boolean equals(TElX509Certificate certificate)
	{
		int sz1 = certificate.getCertificateBinary() == null ? 0 : certificate.getCertificateBinary().length;
		int sz2 = this.getCertificateBinary() == null ? 0 : this.getCertificateBinary().length;
		return sz1 == sz2 &&
  			SBBufferUtils.compareContent(this.getSerialNumber(), certificate.getSerialNumber()) &&
  			(this.getValidFrom().compareTo(certificate.getValidFrom()) == 0) &&
  			(this.getValidTo().compareTo(certificate.getValidTo()) == 0) &&
  			SBBufferUtils.compareMD160(this.getHashSHA1(), certificate.getHashSHA1()) &&
  			SBRDN.compareRDN(this.getIssuerRDN(), certificate.getIssuerRDN()) &&
  			SBRDN.compareRDN(this.getSubjectRDN(), certificate.getSubjectRDN());
	}

	public final void addFieldByOID(TName name, byte[] oid, byte tag, byte[] content)
	{
		// The content is decoded according to its ASN.1 tag before the OID is matched. OIDs not
		// listed here are ignored and leave the name unchanged.
		String value = SBASN1Tree.asn1ReadString(content, tag & 0xFF);
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COMMON_NAME))
			name.CommonName = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COUNTRY))
			name.Country = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_LOCALITY))
			name.Locality = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_STATE_OR_PROVINCE))
			name.StateOrProvince = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION))
			name.Organization = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION_UNIT))
			name.OrganizationUnit = value;
		else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_EMAIL))
			name.EMailAddress = value;
	}

	/**
	 * Resets names, RDNs, size, key material, signature and PKCS#11 label and handle. FPData,
	 * FtbsCertificate and the extensions are not touched, so the hash and validity getters still
	 * read the previous values.
	 */
	public void clearData()
	{
		TName name = FIssuerName;
		name.Country = "";
		name.StateOrProvince = "";
		name.Locality = "";
		name.Organization = "";
		name.OrganizationUnit = "";
		name.CommonName = "";
		name.EMailAddress = "";
		name = FSubjectName;
		name.Country = "";
		name.StateOrProvince = "";
		name.Locality = "";
		name.Organization = "";
		name.OrganizationUnit = "";
		name.CommonName = "";
		name.EMailAddress = "";
		FAllSize = 0;
		FIssuerRDN.clear();
		FSubjectRDN.clear();
		if (FKeyMaterial != null)
		{
			// Passing the reference through an array slot lets freeAndNil set it to null. Reading
			// the slot back then clears the field.
			Object[] tempO = {FKeyMaterial};
			SBUtils.freeAndNil(tempO);
			FKeyMaterial = (TElPublicKeyMaterial)tempO[0];
		}
		FSignatureValue = new byte[0];
		FPKCS11Label = "";
		FPKCS11Handle = 0L;
	}

	public final void invalidate()
	{
		clearData();
	}

	public byte[] getCertificateBinary()
	{
		return FPData;
	}

	public int getCertificateSize()
	{
		return FAllSize;
	}

	public final byte[] getCertificateHash(int algorithm)
	{
		byte[] data = FPData;
		return TElHashFunction.hash(TElHashFunction.class, algorithm, data, 0, data != null ? data.length : 0);
	}

	/**
	 * Matching issuer and subject RDNs alone decide the result unless both key identifier
	 * extension flags are set.
	 */
	public final boolean getCertificateSelfSigned()
	{
		boolean sameNames = SBRDN.compareRDN(FIssuerRDN, FSubjectRDN);
		// with both key identifier extensions present, the identifiers must match as well
		if (sameNames && (FCertificateExtensions.getIncluded() & 2) == 2
				&& (FCertificateExtensions.getIncluded() & 1) == 1)
			return SBBufferUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(),
					FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
		return sameNames;
	}

	public final boolean getCanEncrypt()
	{
		return getPublicKeyAlgorithm() == 0 || getPublicKeyAlgorithm() == 12;
	}

	public final boolean getCanSign()
	{
		int algorithm = getPublicKeyAlgorithm();
		return algorithm == 0 || algorithm == 4 || algorithm == 11 || algorithm == 21;
	}

	public byte[] getEncodedIssuer()
	{
		return FEncodedIssuer;
	}

	public final byte[] getFullPublicKeyInfo()
	{
		return SBBufferUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
	}

	public TElPublicKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public byte[] getPKCS11ObjectID()
	{
		return FPKCS11ObjectID;
	}

	/**
	 * Only DSA and RSA key material is converted, and any other kind yields null. The key is saved
	 * as PKCS#8 with an empty password. A JCA key is built only when the save returns 0 and
	 * produces bytes.
	 */
	public final PrivateKey getPrivateKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		if (FKeyMaterial != null)
		{
			String algorithm;
			if (FKeyMaterial instanceof TElDSAKeyMaterial)
				algorithm = "DSA";
			else if (FKeyMaterial instanceof TElRSAKeyMaterial)
				algorithm = "RSA";
			else
				return null;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			int saveResult = saveKeyToStreamPKCS8(stream, "");
			byte[] data = stream.toByteArray();
			if (saveResult == 0 && data != null && data.length > 0)
			{
				try
				{
					PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
					return KeyFactory.getInstance(algorithm).generatePrivate(spec);
				}
				catch (Exception e)
				{
					// The default handler decides whether the failure propagates. If it does not,
					// the key pair held by the key material is returned instead, when there is
					// one.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
					KeyPair keyPair = FKeyMaterial.getKeyPair();
					if (keyPair != null)
						return keyPair.getPrivate();
				}
			}
		}
		return null;
	}

	/**
	 * Digest of the full SubjectPublicKeyInfo, computed with the hash algorithm identified by
	 * 28929.
	 */
	public final byte[] getZIPCertIdentifier()
	{
		byte[] publicKeyInfo = getFullPublicKeyInfo();
		TElHashFunction function = null;
		try
		{
			function = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
			function.update(publicKeyInfo);
			return function.finish();
		}
		finally
		{
			// freeAndNil clears the array slot, and the field is reassigned from it. The hash
			// object and the key info buffer are released even when hashing throws.
			Object[] tempO = {function};
			SBUtils.freeAndNil(tempO);
			function = (TElHashFunction)tempO[0];
			byte[][] tempArray = new byte[1][];
			ArrayHelper.initArray(tempArray, 0);
			tempArray[0] = publicKeyInfo;
			SBUtils.releaseArray(tempArray);
		}
	}
	public final boolean keyCorresponds(final byte[] key)
	{
		try
		{
			// Shared buffers, released at the end.
			// RSA: Buf1 and Buf2 come from the certificate, Buf3..Buf5 from the private key.
			// DSA: Buf1..Buf4 come from the certificate, Buf5..Buf9 from the private key.
			byte [] Buf1 = new byte [0];
			byte [] Buf2 = new byte [0];
			byte [] Buf3 = new byte [0];
			byte [] Buf4 = new byte [0];
			byte [] Buf5 = new byte [0];
			byte [] Buf6 = new byte [0];
			byte [] Buf7 = new byte [0];
			byte [] Buf8 = new byte [0];
			byte [] Buf9 = new byte [0];
			boolean result;

			try
			{
				switch (getPublicKeyAlgorithm())
				{
					case 0:
					case 11:
					case 12:
					{
						// RSA: each value is read twice, first to learn its size, then to fill it
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [0], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [0], false, true);
						int Sz1;
						int Sz2;
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {0};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {0};
							getRSAParams(Holder1, Size1, Holder2, Size2);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {Sz1};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {Sz2};
							getRSAParams(Holder1, Size1, Holder2, Size2);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);

						//  Load corresponding values from PrivateKey
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [0], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [0], false, true);
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [0], false, true);
						int Sz3;
						int Sz4;
						int Sz5;
						{
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {0};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {0};
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {0};
							SBRSA.decodePrivateKey(key, Holder3, Size3, Holder4, Size4, Holder5, Size5);
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
							Buf5 = Holder5[0];
							Sz5 = Size5[0];
						}
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [Sz5], false, true);
						boolean result_rsa_dec;
						{
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {Sz3};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {Sz4};
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {Sz5};
							result_rsa_dec = SBRSA.decodePrivateKey(key, Holder3, Size3, Holder4, Size4, Holder5, Size5);
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
							Buf5 = Holder5[0];
						}
						if (!result_rsa_dec)
						{
							result = false;
							break;
						}

						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);
						if (SBX509.compareInt32Mem(Buf3, Buf1) && SBX509.compareInt32Mem(Buf2, Buf4))
							result = true;
						else
							result = false;
					}
					break;

					case 4:
					{
						// DSA: each value is read twice, first to learn its size, then to fill it
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [0], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [0], false, true);
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [0], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [0], false, true);
						int Sz1;
						int Sz2;
						int Sz3;
						int Sz4;
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {0};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {0};
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {0};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {0};
							getDSSParams(Holder1, Size1, Holder2, Size2, Holder3, Size3, Holder4, Size4);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);
						{
							byte[][] Holder1 = new byte[1][];
							ArrayHelper.initElement(Holder1, 0);
							Holder1[0] = Buf1;
							int[] Size1 = {Sz1};
							byte[][] Holder2 = new byte[1][];
							ArrayHelper.initElement(Holder2, 0);
							Holder2[0] = Buf2;
							int[] Size2 = {Sz2};
							byte[][] Holder3 = new byte[1][];
							ArrayHelper.initElement(Holder3, 0);
							Holder3[0] = Buf3;
							int[] Size3 = {Sz3};
							byte[][] Holder4 = new byte[1][];
							ArrayHelper.initElement(Holder4, 0);
							Holder4[0] = Buf4;
							int[] Size4 = {Sz4};
							getDSSParams(Holder1, Size1, Holder2, Size2, Holder3, Size3, Holder4, Size4);
							Buf1 = Holder1[0];
							Sz1 = Size1[0];
							Buf2 = Holder2[0];
							Sz2 = Size2[0];
							Buf3 = Holder3[0];
							Sz3 = Size3[0];
							Buf4 = Holder4[0];
							Sz4 = Size4[0];
						}
						Buf1 = (byte[]) ArrayHelper.resize(Buf1, new byte [Sz1], false, true);
						Buf2 = (byte[]) ArrayHelper.resize(Buf2, new byte [Sz2], false, true);
						Buf3 = (byte[]) ArrayHelper.resize(Buf3, new byte [Sz3], false, true);
						Buf4 = (byte[]) ArrayHelper.resize(Buf4, new byte [Sz4], false, true);

						//  Load corresponding values from PrivateKey
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [0], false, true);
						Buf6 = (byte[]) ArrayHelper.resize(Buf6, new byte [0], false, true);
						Buf7 = (byte[]) ArrayHelper.resize(Buf7, new byte [0], false, true);
						Buf8 = (byte[]) ArrayHelper.resize(Buf8, new byte [0], false, true);
						Buf9 = (byte[]) ArrayHelper.resize(Buf9, new byte [0], false, true);
						int Sz5;
						int Sz6;
						int Sz7;
						int Sz8;
						int Sz9;
						{
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {0};
							byte[][] Holder6 = new byte[1][];
							ArrayHelper.initElement(Holder6, 0);
							Holder6[0] = Buf6;
							int[] Size6 = {0};
							byte[][] Holder7 = new byte[1][];
							ArrayHelper.initElement(Holder7, 0);
							Holder7[0] = Buf7;
							int[] Size7 = {0};
							byte[][] Holder8 = new byte[1][];
							ArrayHelper.initElement(Holder8, 0);
							Holder8[0] = Buf8;
							int[] Size8 = {0};
							byte[][] Holder9 = new byte[1][];
							ArrayHelper.initElement(Holder9, 0);
							Holder9[0] = Buf9;
							int[] Size9 = {0};
							SBDSA.decodePrivateKey(key, Holder5, Size5, Holder6, Size6, Holder7, Size7, Holder8, Size8, Holder9, Size9);
							Buf5 = Holder5[0];
							Sz5 = Size5[0];
							Buf6 = Holder6[0];
							Sz6 = Size6[0];
							Buf7 = Holder7[0];
							Sz7 = Size7[0];
							Buf8 = Holder8[0];
							Sz8 = Size8[0];
							Buf9 = Holder9[0];
							Sz9 = Size9[0];
						}
						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [Sz5], false, true);
						Buf6 = (byte[]) ArrayHelper.resize(Buf6, new byte [Sz6], false, true);
						Buf7 = (byte[]) ArrayHelper.resize(Buf7, new byte [Sz7], false, true);
						Buf8 = (byte[]) ArrayHelper.resize(Buf8, new byte [Sz8], false, true);
						Buf9 = (byte[]) ArrayHelper.resize(Buf9, new byte [Sz9], false, true);
						boolean result_dss_dec;
						{
							byte[][] Holder5 = new byte[1][];
							ArrayHelper.initElement(Holder5, 0);
							Holder5[0] = Buf5;
							int[] Size5 = {Sz5};
							byte[][] Holder6 = new byte[1][];
							ArrayHelper.initElement(Holder6, 0);
							Holder6[0] = Buf6;
							int[] Size6 = {Sz6};
							byte[][] Holder7 = new byte[1][];
							ArrayHelper.initElement(Holder7, 0);
							Holder7[0] = Buf7;
							int[] Size7 = {Sz7};
							byte[][] Holder8 = new byte[1][];
							ArrayHelper.initElement(Holder8, 0);
							Holder8[0] = Buf8;
							int[] Size8 = {Sz8};
							byte[][] Holder9 = new byte[1][];
							ArrayHelper.initElement(Holder9, 0);
							Holder9[0] = Buf9;
							result_dss_dec = SBDSA.decodePrivateKey(key, Holder5, Size5, Holder6, Size6, Holder7, Size7, Holder8, Size8, Holder9, new int[]{Sz9});
							Buf5 = Holder5[0];
							Sz5 = Size5[0];
							Buf6 = Holder6[0];
							Sz6 = Size6[0];
							Buf7 = Holder7[0];
							Sz7 = Size7[0];
							Buf8 = Holder8[0];
							Sz8 = Size8[0];
							Buf9 = Holder9[0];
						}
						if (!result_dss_dec)
						{
							result = false;
							break;
						}

						Buf5 = (byte[]) ArrayHelper.resize(Buf5, new byte [Sz5], false, true);
						Buf6 = (byte[]) ArrayHelper.resize(Buf6, new byte [Sz6], false, true);
						Buf7 = (byte[]) ArrayHelper.resize(Buf7, new byte [Sz7], false, true);
						Buf8 = (byte[]) ArrayHelper.resize(Buf8, new byte [Sz8], false, true);
						if (SBX509.compareInt32Mem(Buf1, Buf5) && SBX509.compareInt32Mem(Buf2, Buf6) && SBX509.compareInt32Mem(Buf3, Buf7) && SBX509.compareInt32Mem(Buf4, Buf8))
							result = true;
						else
							result = false;
					}
					break;

					case 21:
					{
						// EC: load the private key into a copy of the certificate's key material and compare
						result = false;
						try
						{
							TElECKeyMaterial material = new TElECKeyMaterial();
							try
							{
								material.assign(getKeyMaterial());
								material.loadSecret(key, 0, (key != null) ? key.length : 0);
								result = material.equals(getKeyMaterial(), true);
							}
							finally
							{
								Object[] materialHolder = {material};
								SBUtils.freeAndNil(materialHolder);
								material = (TElECKeyMaterial) materialHolder[0];
							}
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
						}
					}
					break;

					case 23:
					case 24:
					{
						// No check is made for these algorithms
						result = true;
					}
					break;

					default:
					{
						result = false;
					}
					break;
				}
			}
			finally
			{
				byte[][] Holder1 = new byte[1][];
				ArrayHelper.initElement(Holder1, 0);
				Holder1[0] = Buf1;
				byte[][] Holder2 = new byte[1][];
				ArrayHelper.initElement(Holder2, 0);
				Holder2[0] = Buf2;
				byte[][] Holder3 = new byte[1][];
				ArrayHelper.initElement(Holder3, 0);
				Holder3[0] = Buf3;
				byte[][] Holder4 = new byte[1][];
				ArrayHelper.initElement(Holder4, 0);
				Holder4[0] = Buf4;
				byte[][] Holder5 = new byte[1][];
				ArrayHelper.initElement(Holder5, 0);
				Holder5[0] = Buf5;
				byte[][] Holder6 = new byte[1][];
				ArrayHelper.initElement(Holder6, 0);
				Holder6[0] = Buf6;
				byte[][] Holder7 = new byte[1][];
				ArrayHelper.initElement(Holder7, 0);
				Holder7[0] = Buf7;
				byte[][] Holder8 = new byte[1][];
				ArrayHelper.initElement(Holder8, 0);
				Holder8[0] = Buf8;
				byte[][] Holder9 = new byte[1][];
				ArrayHelper.initElement(Holder9, 0);
				Holder9[0] = Buf9;
				SBUtils.releaseArrays(Holder1, Holder2, Holder3, Holder4, Holder5, Holder6, Holder7, Holder8, Holder9);
			}

			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	
	// Loads certificate from the buffer in automatically-detected format.
	public final int loadFromBufferAuto(byte[] data, int offset, int length, String password)
	{
		int FFormat = TElX509Certificate.detectCertFileFormat(data, offset, length);
		// result returned when the format is not recognized
		int FResult = 20489;

		// There is no default branch, so any detected format other than 1 to 4 returns 20489.
		switch (FFormat)
		{
			case 1:
			{
				try {
					loadFromBuffer(data, offset, length);		
					FResult = 0;
				}
				catch (Exception e)
				{
					// loadFromBuffer reports failure by throwing rather than by a result code.
					// When the handler declines to rethrow, FResult keeps 20489, so the caller
					// sees the unrecognized-format code.
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
						throw rethrow(e);
				}
			}
			break;

			case 2:
			{
				FResult = loadFromBufferPEM(data, offset, length, password);
			}
			break;

			case 3:
			{
				FResult = loadFromBufferPFX(data, offset, length, password);
			}
			break;

			case 4:
			{
				FResult = loadFromBufferSPC(data, offset, length);
			}
			break;

		}

		return FResult;
	}


	// Loads certificate from file in automatically-detected format.
	public final int loadFromFileAuto(String filePath, String password)
	{
		int Result;
		TElFileStream Stream = new TElFileStream(filePath, 66);
		try
		{
			Result = loadFromStreamAuto(Stream, password, 0);
		}
		finally
		{
			// The stream is freed even when loading throws. freeAndNil takes a one-element array
			// so it can null the reference.
			Object[] refStream = {Stream};
			SBUtils.freeAndNil(refStream);
			Stream = (TElFileStream) refStream[0];
		}
		return Result;
	}


	// Loads private key for this certificate in automatically-detected format.
	public final int loadKeyFromBufferAuto(byte[] data, int offset, int length, String password)
	{
		int FFormat = detectKeyFileFormat(data, offset, length, password);
		// result returned when the format is not recognized
		int FResult = 20489;

		switch (FFormat)
		{
			case 1:
			{
				try
				{
					loadKeyFromBuffer(data, offset, length);
					FResult = 0;
				}
				catch (Exception e)
				{
					// As in loadFromBufferAuto, an exception the handler swallows leaves 20489 as
					// the result.
					if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
						throw rethrow(e);
				}
			}
			break;

			case 2:
			{
				FResult = loadKeyFromBufferPEM(data, offset, length, password);
			}
			break;

			case 3:
			{
				FResult = loadFromBufferPFX(data, offset, length, password);
			}
			break;

			case 4:
			{
				FResult = loadKeyFromBufferPVK(data, offset, length, password);
			}
			break;

			case 5:
			{
				FResult = loadKeyFromBufferNET(data, offset, length, password);
			}
			break;

			case 6:
			{
				FResult = loadKeyFromBufferPKCS8(data, offset, length, password);
			}
			break;

		}

		return FResult;

	}


	public final int loadKeyFromBufferNET(byte[] data, int offset, int length, String password)
	{
		return -1;
	}
	/**
	* Loads the private key material from a memory buffer in PKCS#15 format.
	*
	* @param buffer Buffer containing the private key material in PKCS#15 format.
	* @param password Password for the key data.
	*/
	public final void loadKeyFromBufferPKCS15(byte[] buffer, String password) {
		try {
			LoadKeyFromBufferPKCS15Vars nestedVars = new LoadKeyFromBufferPKCS15Vars();
			TSBInteger DecodedSize = new TSBInteger();
			byte[] kek = new byte[0];
			byte[] wkcs15 = new byte[0];
			byte[] IV2 = new byte[0];
			byte[] IVi = new byte[0];
			byte[] IV1 = new byte[0];
			byte[] contentKey = new byte[0];
			byte[] decrypted = new byte[0];
			byte[] PrivData = new byte[0];

			/*
			  Before loading the PKCS#15 contents we check if the private key material
			  is actually RSA.
			*/
			TElPublicKeyMaterial material = FKeyMaterial;
			if ((material == null) || !(material instanceof TElRSAKeyMaterial)) {
				throw new EElX509Error(20495, "Invalid key material");
			}

			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			byte[] exported;
			byte[] saltbytes;
			int Iterations;
			byte[] kekIV;
			byte[] encEx;
			byte[] contentIV;
			try {
				if (tag.loadFromBufferSingle(buffer) == -1) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if ((tag.getCount() != 1) || !tag.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag0 = (TElASN1ConstrainedTag) tag.getField(0);
				if ((Tag0.getCount() != 2) || !Tag0.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(SBConstants.SB_OID_PKCS15, ((TElASN1SimpleTag) Tag0.getField(0)).getContent())
						|| !Tag0.getField(1).checkType((byte) 0xa0, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				Tag0 = (TElASN1ConstrainedTag) Tag0.getField(1);
				if ((Tag0.getCount() != 1) || !Tag0.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag1 = (TElASN1ConstrainedTag) Tag0.getField(0);
				if ((Tag1.getCount() < 2) || !Tag1.getField(0).checkType((byte) 0x02, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!Tag1.getField(1).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// look for the first [0] element
				TElASN1ConstrainedTag Tag2 = (TElASN1ConstrainedTag) Tag1.getField(1);
				int count = Tag2.getCount();
				boolean found = false;
				for (int i = 0; i < count; i++) {
					if (Tag2.getField(i).checkType((byte) 0xa0, true)) {
						Tag2 = (TElASN1ConstrainedTag) Tag2.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(20483, "Private key not found");
				}

				// nested [0] element
				count = Tag2.getCount();
				found = false;
				for (int i = 0; i < count; i++) {
					if (Tag2.getField(i).checkType((byte) 0xa0, true)) {
						Tag2 = (TElASN1ConstrainedTag) Tag2.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// [1] element inside the first sequence
				if ((Tag2.getCount() < 1) || !Tag2.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag3 = (TElASN1ConstrainedTag) Tag2.getField(0);
				count = Tag3.getCount();
				found = false;
				for (int i = 0; i < count; i++) {
					if (Tag3.getField(i).checkType((byte) 0xa1, true)) {
						Tag3 = (TElASN1ConstrainedTag) Tag3.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// [2] element inside the first sequence
				if ((Tag3.getCount() < 1) || !Tag3.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag Tag4 = (TElASN1ConstrainedTag) Tag3.getField(0);
				count = Tag4.getCount();
				found = false;
				for (int i = 0; i < count; i++) {
					if (Tag4.getField(i).checkType((byte) 0xa2, true)) {
						Tag4 = (TElASN1ConstrainedTag) Tag4.getField(i);
						found = true;
						break;
					}
				}
				if (!found) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// version, recipient infos and encrypted content info
				if (Tag4.getCount() < 3) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!Tag4.getField(0).checkType((byte) 0x02, false) || !Tag4.getField(1).checkType((byte) 0x31, true)
						|| !Tag4.getField(2).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag RecipientInfos = (TElASN1ConstrainedTag) Tag4.getField(1);
				TElASN1ConstrainedTag EncryptedContent = (TElASN1ConstrainedTag) Tag4.getField(2);
				if (!RecipientInfos.getField(0).checkType((byte) 0xa3, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}

				// password recipient info
				TElASN1ConstrainedTag PwriTag = (TElASN1ConstrainedTag) RecipientInfos.getField(0);
				if (PwriTag.getCount() != 4) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!PwriTag.getField(0).checkType((byte) 0x02, false) || !PwriTag.getField(1).checkType((byte) 0xa0, true)
						|| !PwriTag.getField(2).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				if (!PwriTag.getField(3).checkType((byte) 0x04, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag KdfTag = (TElASN1ConstrainedTag) PwriTag.getField(1);
				TElASN1ConstrainedTag KekTag = (TElASN1ConstrainedTag) PwriTag.getField(2);
				exported = ((TElASN1SimpleTag) PwriTag.getField(3)).getContent();

				// key derivation algorithm: PBKDF2 with salt and iteration count
				if ((KdfTag.getCount() != 2) || !KdfTag.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) KdfTag.getField(0)).getContent(), SBConstants.SB_OID_PBKDF2)
						|| !KdfTag.getField(1).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag KdfParams = (TElASN1ConstrainedTag) KdfTag.getField(1);
				if ((KdfParams.getCount() != 2) || !KdfParams.getField(0).checkType((byte) 0x04, false)
						|| !KdfParams.getField(1).checkType((byte) 0x02, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				saltbytes = ((TElASN1SimpleTag) KdfParams.getField(0)).getContent();
				Iterations = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) KdfParams.getField(1));

				// key encryption algorithm: PWRI-KEK with 3DES-CBC
				if ((KekTag.getCount() != 2) || !KekTag.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) KekTag.getField(0)).getContent(), SBConstants.SB_OID_PWRI_KEK)
						|| !KekTag.getField(1).checkType((byte) 0x30, true)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				TElASN1ConstrainedTag KekParams = (TElASN1ConstrainedTag) KekTag.getField(1);
				if ((KekParams.getCount() != 2) || !KekParams.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) KekParams.getField(0)).getContent(), SBConstants.SB_OID_DES_EDE3_CBC)
						|| !KekParams.getField(1).checkType((byte) 0x04, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				kekIV = ((TElASN1SimpleTag) KekParams.getField(1)).getContent();

				// encrypted content: data encrypted with 3DES-CBC
				if ((EncryptedContent.getCount() != 3) || !EncryptedContent.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) EncryptedContent.getField(0)).getContent(), SBConstants.SB_OID_DATA)
						|| !EncryptedContent.getField(1).checkType((byte) 0x30, true)
						|| !EncryptedContent.getField(2).checkType((byte) 0x80, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				encEx = ((TElASN1SimpleTag) EncryptedContent.getField(2)).getContent();
				TElASN1ConstrainedTag ContentAlg = (TElASN1ConstrainedTag) EncryptedContent.getField(1);
				if ((ContentAlg.getCount() != 2) || !ContentAlg.getField(0).checkType((byte) 0x06, false)
						|| !SBBufferUtils.compareContent(((TElASN1SimpleTag) ContentAlg.getField(0)).getContent(), SBConstants.SB_OID_DES_EDE3_CBC)
						|| !ContentAlg.getField(1).checkType((byte) 0x04, false)) {
					throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
				}
				contentIV = ((TElASN1SimpleTag) ContentAlg.getField(1)).getContent();
			} catch (Throwable e) {
				Object[] os = {tag};
				SBUtils.freeAndNil(os);
				tag = (TElASN1ConstrainedTag) os[0];
				throw e;
			}
			Object[] os = {tag};
			SBUtils.freeAndNil(os);
			tag = (TElASN1ConstrainedTag) os[0];

			// Now we have to do a PKCS#5 v2.0 key derivation of the wrapping kek
			byte[][] kekRef = new byte[1][];
			ArrayHelper.initialize(kekRef, 0);
			kekRef[0] = kek;
			deriveKeyKDF2(nestedVars, password, saltbytes, Iterations, 24, kekRef);
			kek = kekRef[0];

			// unwrap the wkcs15: the last block is decrypted first, with the block before it as IV
			if ((exported == null) || (exported.length < 16)) {
				throw new EElX509Error(513, "Invalid PKCS#15 ASN.1 data");
			}
			IV1 = (byte[]) ArrayHelper.setLength(IV1, new byte[8], false, true);
			IV2 = (byte[]) ArrayHelper.setLength(IV2, new byte[8], false, true);
			IVi = (byte[]) ArrayHelper.setLength(IVi, new byte[8], false, true);
			wkcs15 = (byte[]) ArrayHelper.setLength(wkcs15, new byte[exported != null ? exported.length : 0], false, true);
			SBBufferUtils.sbMove(exported, (exported != null ? exported.length : 0) - 16, IV1, 0, 8);
			SBBufferUtils.sbMove(exported, (exported != null ? exported.length : 0) - 8, IV2, 0, 8);
			byte[][] IViRef = new byte[1][];
			ArrayHelper.initialize(IViRef, 0);
			IViRef[0] = IVi;
			des3EdeDecrypt(nestedVars, kek, IV1, IV2, 0, 8, IViRef, 0, false);
			IVi = IViRef[0];
			// the decrypted last block serves as IV for the remaining blocks
			int innerSize = (exported != null ? exported.length : 0) - 8;
			byte[][] wkcs15Ref = new byte[1][];
			ArrayHelper.initialize(wkcs15Ref, 0);
			wkcs15Ref[0] = wkcs15;
			des3EdeDecrypt(nestedVars, kek, IVi, exported, 0, innerSize, wkcs15Ref, 0, false);
			wkcs15 = wkcs15Ref[0];
			SBBufferUtils.sbMove(IVi, 0, wkcs15, (exported != null ? exported.length : 0) - 8, 8);
			// second pass over the whole buffer with the KEK IV
			int wkcs15Size = wkcs15 != null ? wkcs15.length : 0;
			byte[][] unwrappedRef = new byte[1][];
			ArrayHelper.initialize(unwrappedRef, 0);
			unwrappedRef[0] = exported;
			des3EdeDecrypt(nestedVars, kek, kekIV, wkcs15, 0, wkcs15Size, unwrappedRef, 0, false);
			byte[] unwrapped = unwrappedRef[0];
			if ((unwrapped == null) || (unwrapped.length < 28)) {
				throw new EElX509Error(20482, "Invalid password");
			}
			if ((unwrapped[0] & 0xff) != 24) {
				throw new EElX509Error(20482, "Invalid password");
			}
			// checking checksum and cutting off first bytes
			if ((((unwrapped[4] & 0xff) | (unwrapped[1] & 0xff)) & 0xff) != 0xff
					|| (((unwrapped[5] & 0xff) | (unwrapped[2] & 0xff)) & 0xff) != 0xff
					|| (((unwrapped[6] & 0xff) | (unwrapped[3] & 0xff)) & 0xff) != 0xff) {
				throw new EElX509Error(20485, "No private key found");
			}
			contentKey = (byte[]) ArrayHelper.setLength(contentKey, new byte[24], false, true);
			SBBufferUtils.sbMove(unwrapped, 4, contentKey, 0, 24);

			// decrypt the content with the unwrapped key
			decrypted = (byte[]) ArrayHelper.setLength(decrypted, new byte[encEx != null ? encEx.length : 0], false, true);
			int encExSize = encEx != null ? encEx.length : 0;
			byte[][] decryptedRef = new byte[1][];
			ArrayHelper.initialize(decryptedRef, 0);
			decryptedRef[0] = decrypted;
			int decryptedSize = des3EdeDecrypt(nestedVars, contentKey, contentIV, encEx, 0, encExSize, decryptedRef, 0, true);
			byte[] wkcs = (byte[]) ArrayHelper.setLength(decryptedRef[0], new byte[decryptedSize], false, true);

			// Now wkcs is PKCS15data
			TElASN1ConstrainedTag keyTag = TElASN1ConstrainedTag.createInstance();
			byte[] KeyComponent1;
			byte[] KeyComponent2;
			try {
				if (!keyTag.loadFromBuffer(wkcs)) {
					throw new EElX509Error(20485, "No private key found");
				}
				if ((keyTag.getCount() != 1) || !keyTag.getField(0).checkType((byte) 0x30, true)) {
					throw new EElX509Error(20485, "No private key found");
				}
				TElASN1ConstrainedTag KeySeq = (TElASN1ConstrainedTag) keyTag.getField(0);
				if ((KeySeq.getCount() != 5) || KeySeq.getField(0).getIsConstrained() || KeySeq.getField(1).getIsConstrained()
						|| KeySeq.getField(2).getIsConstrained() || KeySeq.getField(3).getIsConstrained()
						|| KeySeq.getField(4).getIsConstrained()) {
					throw new EElX509Error(20485, "No private key found");
				}
				KeyComponent1 = ((TElASN1SimpleTag) KeySeq.getField(0)).getContent();
				KeyComponent2 = ((TElASN1SimpleTag) KeySeq.getField(1)).getContent();
			} finally {
				Object[] keyOs = {keyTag};
				SBUtils.freeAndNil(keyOs);
				keyTag = (TElASN1ConstrainedTag) keyOs[0];
			}

			byte[] pubmod = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
			byte[] pubexp = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
			if ((KeyComponent1 == null) || (KeyComponent1.length == 0) || (KeyComponent2 == null) || (KeyComponent2.length == 0)) {
				throw new EElX509Error(20485, "No private key found");
			}
			if ((pubmod == null) || (pubmod.length == 0) || (pubexp == null) || (pubexp.length == 0)) {
				throw new EElX509Error(20495, "Invalid key material");
			}
			TSBInteger.assign(0).fpcDeepCopy(DecodedSize);

			// first call only determines the size of the encoded key
			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(pubmod, 0, (pubmod != null ? pubmod.length : 0),
					pubexp, 0, (pubexp != null ? pubexp.length : 0), pubexp, 0, 0,
					KeyComponent1, 0, (KeyComponent1 != null ? KeyComponent1.length : 0),
					KeyComponent2, 0, (KeyComponent2 != null ? KeyComponent2.length : 0), PrivData, 0, DecodedSize);
			PrivData = (byte[]) ArrayHelper.setLength(PrivData, new byte[TSBInteger.assign(DecodedSize)], false, true);
			((TElRSAKeyMaterial) FKeyMaterial).encodePrivateKey(pubmod, 0, (pubmod != null ? pubmod.length : 0),
					pubexp, 0, (pubexp != null ? pubexp.length : 0), pubexp, 0, 0,
					KeyComponent1, 0, (KeyComponent1 != null ? KeyComponent1.length : 0),
					KeyComponent2, 0, (KeyComponent2 != null ? KeyComponent2.length : 0), PrivData, 0, DecodedSize);
			loadKeyFromBuffer(PrivData, 0, TSBInteger.assign(DecodedSize));

			if (!getPrivateKeyExists() || !FKeyMaterial.getValid()) {
				throw new EElX509Error(20485, "No private key found");
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

  public final int loadKeyFromFileAuto(String fileName, String password) {
    int result = 0;
    // The stream is freed in the finally block even if loading throws. The loader's result code is
    // returned as is.
    TElFileStream stream = new TElFileStream(fileName, 66);
    try {
      result = loadKeyFromStreamAuto(stream, password, 0);
    }
    finally {
      Object[] streamRef = {stream};
      SBUtils.freeAndNil(streamRef);
    }
    return result;
  }

  public final int loadKeyFromStreamNET(InputStream stream, String password, int count) {
    int result = -1;
    return result;
  }

  public final int loadKeyFromStreamNET(TElStream stream, String password, int count) {
    int result = -1;
    return result;
  }

  public final void readCertificate() {
    SBRandom.sbRndSeed(SBUtils.emptyArray());

    // Offset and size are reset before parsing, so a failed parse never leaves the previous
    // certificate's values in place.
    FCertificateOffset = 0;
    FCertificateSize = 0;
    setBelongsTo(0);
    readCertificateFromASN();
  }

  public final void readCertificateFromASN() {
    X509ReadCertificateFromASNNestedVars nested = new X509ReadCertificateFromASNNestedVars();
    nested.self = this;

    TElASN1ConstrainedTag tag = null;
    int tagSize = 0;

    tag = TElASN1ConstrainedTag.createInstance();
    try {
      // Parse exactly one top-level tag from the first FAllSize bytes of FPData. A return of -1
      // means the bytes do not form a complete tag.
      tagSize = tag.loadFromBufferSingle(nested.self.FPData, 0, nested.self.FAllSize);

      if (tagSize == -1) {
        throw new EElCertificateError(20493, "Invalid certificate data");
      }

      // Shrink FAllSize and FPData to the parsed tag, so that any bytes after the certificate are
      // dropped before parsing continues.
      nested.self.FAllSize = tagSize;
      nested.self.FPData = (byte[])ArrayHelper.setLength(nested.self.FPData, new byte[tagSize], false, true);

      // 48 = constructed SEQUENCE, 3 = BIT STRING
      if ((tag.getCount() < 1) || !tag.getField(0).checkType((byte)48, true)) {
        throw new EElCertificateError(20493, "Invalid certificate data");
      }
      // The outer SEQUENCE must hold exactly three children, in this order: the TBS SEQUENCE, the
      // signature algorithm SEQUENCE and the signature BIT STRING. Any other shape is rejected
      // before the children are cast.
      if ((((TElASN1ConstrainedTag)tag.getField(0)).getCount() != 3) || !((TElASN1ConstrainedTag)tag.getField(0)).getField(0).checkType((byte)48, true) || !((TElASN1ConstrainedTag)tag.getField(0)).getField(1).checkType((byte)48, true) || !((TElASN1ConstrainedTag)tag.getField(0)).getField(2).checkType((byte)3, false)) {
        throw new EElCertificateError(20493, "Invalid certificate data");
      }

      // The TBS part is read before the signature algorithm, and both are read before
      // setupKeyMaterial, which runs last.
      readTBSCertificate(nested, (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(0));
      readSignatureAlgorithmIdentifier(nested, (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(1));

      TElASN1SimpleTag signatureTag = (TElASN1SimpleTag)((TElASN1ConstrainedTag)tag.getField(0)).getField(2);
      byte[] content = signatureTag.getContent();
      if (content != null && content.length > 0) {
        // The first byte of DER BIT STRING content is the unused-bits count, so it is skipped. For
        // example, 257 content bytes give a 256-byte signature. If the content is empty,
        // FSignatureValue keeps its previous value.
        nested.self.FSignatureValue = SBBufferUtils.cloneArray(content, 1, (content != null ? content.length : 0) - 1);
      }

      nested.self.setupKeyMaterial();
    }
    finally {
      // The tag is freed whether parsing succeeds or throws.
      Object[] tagRef = {tag};
      SBUtils.freeAndNil(tagRef);
    }
  }


  public final boolean sameCertificate(TElX509Certificate cert) {
    boolean result = false;
    // Two certificates match only if they have equal FCertificateSize and the first
    // FCertificateSize bytes of FPData are identical. A null argument gives false.
    if ((cert != null) && (cert.FCertificateSize == FCertificateSize) && SBBufferUtils.compareMem(FPData, 0, cert.FPData, 0, FCertificateSize)) {
      return true;
    }

    return result;
  }

  public final int saveKeyToBufferNET(byte[][] buffer, int[] size) {
    int result = -1;
    return result;
  }

  /**
   * Format codes are 1 to 5. Any other value writes nothing and returns -1, but the file has still
   * been opened by then.
   */
  public final int saveKeyToFile(String fileName, String password, int format) {
    try {
      int result = -1;

      TElFileStream stream = null;
      stream = new TElFileStream(fileName, 65);
      try {
        switch (format) {
          case 1:
                try {
                  saveKeyToStream( stream);
                  result = 0;
                }
                catch (Exception oe) {
                  // The exception is rethrown only when the default handler returns true.
                  // Otherwise it is swallowed and the result stays -1.
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 2:
                try {
                  saveKeyToStreamPEM( stream, password);
                  result = 0;
                }
                catch (Exception oe) {
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 3:
                // For formats 3 to 5, the called routine's own result code is returned unchanged.
                result = saveToStreamPFX( stream, password);
                break;
          case 4:
                result = saveKeyToStreamPVK( stream, password, true);
                break;
          case 5:
                result = saveKeyToStreamNET( stream, password);
                break;
        }
      }
      finally {
        Object[] streamRef = {stream};
        SBUtils.freeAndNil(streamRef);
      }

      return result;
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public final int saveKeyToStreamNET(OutputStream stream, String password) {
    int result = -1;
    return result;
  }

  public final int saveKeyToStreamNET(TElStream stream, String password) {
    int result = -1;
    return result;
  }

  /**
   * Format codes are 1 to 4. An unknown code returns -1 after the file has been opened.
   */
  public final int saveToFile(String fileName, String password, int format) {
    try {
      int result = -1;

      TElFileStream stream = null;
      stream = new TElFileStream(fileName, 65);
      try {
        switch (format) {
          case 1:
                try {
                  saveToStream( stream);
                  result = 0;
                }
                catch (Exception oe) {
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 2:
                try {
                  saveToStreamPEM( stream, password);
                  result = 0;
                }
                catch (Exception oe) {
                  if (SBBaseClasses.defaultExceptionHandler(oe, getInternalObjectID())) {
                    throw oe;
                  }
                }
                break;
          case 3:
                result = saveToStreamPFX( stream, password);
                break;
          case 4:
                result = saveToStreamSPC( stream);
                break;
        }
      }
      finally {
        Object[] streamRef = {stream};
        SBUtils.freeAndNil(streamRef);
      }

      return result;
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public void setBelongsTo(int aBelongsTo) {
    FBelongsTo = aBelongsTo;
  }

  public void setCAAvailable(boolean aCAAvailable) {
    FCAAvailable = aCAAvailable;
  }

  public void setCertStorage(TElBaseCertStorage aCertStorage) {
    FCertStorage = aCertStorage;
  }

  public void setChain(TElX509CertificateChain chain) {
    FChain = chain;
  }

  public void setCheckFormatOnly(boolean check) {
    FCheckFormatOnly = check;
  }

  public void setCryptoProvider(TElCustomCryptoProvider aCryptoProvider) {
    FCryptoProvider = aCryptoProvider;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager aCryptoProviderManager) {
    FCryptoProviderManager = aCryptoProviderManager;
  }

  public void setExportKey(boolean aExportKey) {
    FExportKey = aExportKey;
  }

  public final void setFriendlyName(String aValue) {
    FFriendlyName = aValue;
  }

  public void setIgnoreVersion(boolean Value) {
    FIgnoreVersion = Value;
  }

  public final void setKeyMaterial(TElPublicKeyMaterial keyPair) {
    // The old material is freed before the new one is cloned. A null keyPair therefore throws only
    // after the old material is gone.
    if (FKeyMaterial != null) {
      Object[] materialRef = {FKeyMaterial};
      SBUtils.freeAndNil(materialRef);
      FKeyMaterial = (TElPublicKeyMaterial)materialRef[0];
    }
    // The certificate keeps its own clone and never holds the caller's object.
    FKeyMaterial = (TElPublicKeyMaterial)keyPair.clone();
    if (FKeyMaterial instanceof TElRSAKeyMaterial) {
      ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
    }

    // The encoded public key bytes are cleared, so that bytes from the previous key are not kept
    // alongside the new material.
    FtbsCertificate.getSubjectPublicKeyInfo().FRawData = SBUtils.emptyArray();
    FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm());
    // For EC keys, the algorithm identifier is replaced by one that carries the key's curve
    // parameters.
    if (FKeyMaterial instanceof TElECKeyMaterial) {
      TElECAlgorithmIdentifier identifier = new TElECAlgorithmIdentifier();
      try {
        ((TElECKeyMaterial)FKeyMaterial).saveParameters(identifier);
        FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm.assign(identifier);
      }
      finally {
        Object[] identifierRef = {identifier};
        SBUtils.freeAndNil(identifierRef);
      }
    }
  }

  public void setPKCS11Handle(long handle) {
    FPKCS11Handle = handle;
  }

  public void setPKCS11Label(String label) {
    FPKCS11Label = label;
  }

  public final void setPKCS11ObjectID(byte[] id) {
    FPKCS11ObjectID = SBBufferUtils.cloneArray(id);
  }

  public void setReportErrorOnPartialLoad(boolean aReportErrorOnPartialLoad) {
    FReportErrorOnPartialLoad = aReportErrorOnPartialLoad;
  }

  public void setSaveECParameters(boolean value) {
    FSaveECParameters = value;
  }

  public void setSerialNumber(byte[] value) {
    byte[] alocValue = SBBufferUtils.cloneArray(value);
    FtbsCertificate.FSerialNumber = alocValue;
  }

  public void setSource(short value) {
    FSource = value;
  }

  public void setStorageName(String value) {
    FStorageName = value;
  }

  public void setStrictMode(boolean aMode) {
    FStrictMode = aMode;
  }

  public void setUseUTF8(boolean Value) {
    FUseUTF8 = Value;
  }

  public final void setValidFrom(Date value) {
    // The current validity is copied, only one bound is changed, and the result is written back.
    // This keeps NotAfter unchanged.
    TValidity validity = new TValidity();
    FtbsCertificate.getValidity().fpcDeepCopy(validity);
    validity.NotBefore = value;
    FtbsCertificate.setValidity(validity);
  }

  public final void setValidTo(Date value) {
    // Same copy-and-write-back as setValidFrom, so NotBefore is kept.
    TValidity validity = new TValidity();
    FtbsCertificate.getValidity().fpcDeepCopy(validity);
    validity.NotAfter = value;
    FtbsCertificate.setValidity(validity);
  }

  public final void setVersion(byte value) {
    FtbsCertificate.FVersion = (byte)(value & 0xff);
  }

    /**
     * Rebuilds FKeyMaterial from the subject public key bytes, choosing the key class by the key's
     * algorithm identifier. Any failure not claimed by the default exception handler is swallowed
     * and leaves FKeyMaterial null, so callers must check it for null.
     */
    public final void setupKeyMaterial() {
        byte[] pBuffer;
        byte[] fBuffer;
        byte[] TA;
        byte[] TB;
        String dn;

        pBuffer = new byte[0];
        dn = "";

        TA = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;

        // Empty or null raw data returns before the old key material is freed, so any earlier
        // FKeyMaterial stays in place.
        if (TA == null || TA.length <= 0)
            return;

        // fBuffer is FRawData without its first byte, so it is one byte shorter. For example, 65
        // raw bytes give a 64-byte fBuffer holding raw bytes 1 through 64.
        fBuffer = (byte[])ArrayHelper.copyArray(pBuffer, new byte[(TA==null?0:TA.length) - 1], false, true);

        TA = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
        TB = fBuffer;
        SBBufferUtils.sbMove(TA, 1, TB, 0, TB==null?0:TB.length);

        // The old key material is freed before a branch is chosen. An algorithm that matches no
        // branch therefore leaves FKeyMaterial null, not stale.
        if (FKeyMaterial != null)
        {
            Object[] refKeyMaterial = {FKeyMaterial};
            SBUtils.freeAndNil(refKeyMaterial);
            FKeyMaterial = (TElPublicKeyMaterial)refKeyMaterial[0];
        }


        try
        {
            // dn is filled first so every error below names the subject. If this call throws, dn
            // stays empty in the message.
            dn = FSubjectRDN.saveToDNString();
            if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier ||
                FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier ||
                FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier)
            {
                FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                ((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
                ((TElRSAKeyMaterial)FKeyMaterial).loadPublic(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
            }
            else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier)
            {
                TElASN1ConstrainedTag rawTag = null;
                FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                ((TElDSAKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                try
                {
                    // the raw public key is the 'Y' bigint contained within an ASN.1 INTEGER
                    rawTag = TElASN1ConstrainedTag.createInstance();
                    rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null ? 0 : fBuffer.length);
                    // DSA accepts two layouts: a single INTEGER (tag 2) read as Y, or a single
                    // constructed SEQUENCE (tag 48) of exactly four INTEGERs read in order as P,
                    // Q, G, Y. Anything else is rejected.
                    if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)2, false)))
                    {
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)48, true)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        TElASN1ConstrainedTag paramsTag = (TElASN1ConstrainedTag)rawTag.getField(0);
                        if ((paramsTag.getCount() != 4) ||
                            (!paramsTag.getField(0).checkType((byte)2, false)) ||
                            (!paramsTag.getField(1).checkType((byte)2, false)) ||
                            (!paramsTag.getField(2).checkType((byte)2, false)) ||
                            (!paramsTag.getField(3).checkType((byte)2, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElDSAKeyMaterial)FKeyMaterial).setP(((TElASN1SimpleTag)paramsTag.getField(0)).getContent());
                        ((TElDSAKeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)paramsTag.getField(1)).getContent());
                        ((TElDSAKeyMaterial)FKeyMaterial).setG(((TElASN1SimpleTag)paramsTag.getField(2)).getContent());
                        ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)paramsTag.getField(3)).getContent());
                    }
                    else
                        ((TElDSAKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)rawTag.getField(0)).getContent());
                } finally {
                    Object[] refTag = {rawTag};
                    SBUtils.freeAndNil(refTag);
                    rawTag = (TElASN1ConstrainedTag)refTag[0];
                }
            }
            else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier)
            {
                // a nonzero first byte of the raw key data means the data is passed on whole
                TA = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                // TA[0] is always readable here because the length check above returned on empty
                // data. When that byte is nonzero, the EC loader gets all raw bytes including the
                // first; otherwise it gets the shortened fBuffer.
                if (TA[0] != 0)
                    fBuffer = TA;
                FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                ((TElECKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                ((TElECKeyMaterial)FKeyMaterial).loadPublic(fBuffer, 0, fBuffer==null?0:fBuffer.length);
            }
            else
            {
                TElASN1ConstrainedTag rawTag = null;
                // Algorithms 24 and 23 are matched by number before the EdDSA and DH type checks.
                // Their key must be a single OCTET STRING (tag 4).
                if (getPublicKeyAlgorithm() == 24)
                {
                    FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElGOST2001KeyMaterial)FKeyMaterial).loadParameters(getPublicKeyAlgorithmIdentifier());
                    try
                    {
                        rawTag = TElASN1ConstrainedTag.createInstance();
                        rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElGOST2001KeyMaterial)FKeyMaterial).setQ(((TElASN1SimpleTag)rawTag.getField(0)).getContent());
                    } finally {
                        Object[] refTag = {rawTag};
                        SBUtils.freeAndNil(refTag);
                        rawTag = (TElASN1ConstrainedTag)refTag[0];
                    }
                }
                else if (getPublicKeyAlgorithm() == 23)
                {
                    FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElGOST94KeyMaterial)FKeyMaterial).loadParameters(getPublicKeyAlgorithmIdentifier());
                    try
                    {
                        rawTag = TElASN1ConstrainedTag.createInstance();
                        rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)4, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElGOST94KeyMaterial)FKeyMaterial).setY(SBBufferUtils.getReverseByteArray(((TElASN1SimpleTag)rawTag.getField(0)).getContent()));
                    } finally {
                        Object[] refTag = {rawTag};
                        SBUtils.freeAndNil(refTag);
                        rawTag = (TElASN1ConstrainedTag)refTag[0];
                    }
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElEdDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElEdDSAKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    ((TElEdDSAKeyMaterial)FKeyMaterial).loadPublic(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                }
                else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDHAlgorithmIdentifier)
                {
                    FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                    ((TElDHKeyMaterial)FKeyMaterial).loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                    try
                    {
                        rawTag = TElASN1ConstrainedTag.createInstance();
                        rawTag.loadFromBuffer(fBuffer, 0, fBuffer==null?0:fBuffer.length);
                        // The DH key must be a single INTEGER (tag 2), which is used as Y.
                        if ((rawTag.getCount() != 1) || (!rawTag.getField(0).checkType((byte)2, false)))
                            throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn);
                        ((TElDHKeyMaterial)FKeyMaterial).setY(((TElASN1SimpleTag)rawTag.getField(0)).getContent());
                    } finally {
                        Object[] refTag = {rawTag};
                        SBUtils.freeAndNil(refTag);
                        rawTag = (TElASN1ConstrainedTag)refTag[0];
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception the default handler does not claim is wrapped as EElX509Error, and the
            // inner catch receives it. A claimed exception is rethrown to the same inner catch,
            // where the handler is asked again.
            try
            {
                if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    throw new EElX509Error(20496, "Invalid or unsupported public key in certificate <%s>", dn,  e.getMessage());
                throw e;
            }
            catch (Exception E2)
            {
                // Only exceptions the handler claims leave this method. All others end with
                // FKeyMaterial freed and set to null.
                if (SBBaseClasses.defaultExceptionHandler(E2, getInternalObjectID()))
                    throw E2;
                if (FKeyMaterial != null)
                {
                    Object[] refKeyMaterial = {FKeyMaterial};
                    SBUtils.freeAndNil(refKeyMaterial);
                    FKeyMaterial = (TElPublicKeyMaterial)refKeyMaterial[0];
                }
            }
        }
    }

    /**
     * Serializes this certificate with saveToStream and parses the bytes with the JCA "X.509"
     * CertificateFactory. Bytes that factory cannot parse raise CertificateException.
     */
    public final X509Certificate toX509Certificate()  throws CertificateException{
        ByteArrayOutputStream out;
        ByteArrayInputStream str;
        CertificateFactory fact;

        X509Certificate jResult;

        out = new ByteArrayOutputStream();
        saveToStream(out);

        str = new ByteArrayInputStream(out.toByteArray());

        jResult = null;

        fact = CertificateFactory.getInstance("X.509");
            jResult = (X509Certificate)fact.generateCertificate(str);

        return jResult;
    }

    /**
     * Returns true only for a self-signed certificate whose signature verifies against its own
     * FKeyMaterial. Any other case returns false, as do exceptions the default handler does not
     * claim.
     */
    public final boolean validate() {
        TElPublicKeyCrypto cr = null;

        boolean resultValue;

        SBUtils.checkLicenseKey();

        resultValue = false;
        try
        {
            if (!getSelfSigned())
                return resultValue;

            // selecting crypto
            if (FSignatureAlgorithm == null)
                return resultValue;

            // Each branch accepts one pairing of signature identifier and public key algorithm.
            // Any pairing not listed returns false without attempting verification.
            if ((getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) && ((getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 11)))
            {
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                ((TElRSAPublicKeyCrypto)cr).setUseAlgorithmPrefix(true);
            }
            else if ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 0))
            {
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                ((TElRSAPublicKeyCrypto)cr).setUseAlgorithmPrefix(true);
            }
            else if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 4))
                cr = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else if ((getPublicKeyAlgorithm() == 21) && (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier))
                cr = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else if (SBX509.isEDDSAPublicKeyAlgorithm(getPublicKeyAlgorithm()) && (getSignatureAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier))
            {
                cr = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                ((TElEdDSAAlgorithmIdentifier)getSignatureAlgorithmIdentifier()).setVariant(((TElEdDSAAlgorithmIdentifier)FtbsCertificate.getSubjectPublicKeyInfo().getPublicKeyAlgorithmIdentifier()).getVariant());
            }
            else if ((getPublicKeyAlgorithm() == 23) && (getSignatureAlgorithm() == 25))
                cr = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else if ((getPublicKeyAlgorithm() == 24) && (getSignatureAlgorithm() == 26))
                cr = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else
                return resultValue;

            try
            {
                cr.setKeyMaterial(FKeyMaterial);
                cr.loadParameters(FSignatureAlgorithm);
                cr.setInputIsHash(false);
                // The signed region is FCertificateSize bytes of FPData starting at
                // FCertificateOffset. Only a result with ordinal 0 counts as a valid signature.
                resultValue = cr.verifyDetached(FPData, FCertificateOffset, FCertificateSize, getSignature(), 0, getSignature()==null?0:getSignature().length).fpcOrdinal() == 0;
            }
            finally
            {
                // cr is always released here, including when verification throws.
                Object[] refCrypto = {cr};
                SBUtils.freeAndNil(refCrypto);
                cr = (TElPublicKeyCrypto)refCrypto[0];
            }
        }
        catch (Exception e)
        {
            if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
            {
                // do nothing
            }
            else
                throw e;
        }
        return resultValue;
    }

    /**
     * Verifies this certificate's signature with ca's key material. Unlike validate, this method
     * neither requires self-signing nor checks the license. It returns false when the CA key
     * algorithm does not fit the signature algorithm.
     */
    public final boolean validateWithCA(TElX509Certificate ca) {
        TElPublicKeyCrypto cr = null;

        boolean resultValue;

        resultValue = false;
        try
        {
            // selecting crypto
            if (FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier)
            {
                if (ca.getPublicKeyAlgorithm() != 0)
                    return resultValue;
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)
            {
                if ((ca.getPublicKeyAlgorithm() != 0) && (ca.getPublicKeyAlgorithm() != 11))
                    return resultValue;
                cr = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm.getAlgorithm() == 5 || FSignatureAlgorithm.getAlgorithm() == 34 || FSignatureAlgorithm.getAlgorithm() == 35)
            {
                if (!(ca.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier))
                    return resultValue;
                cr = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier)
            {
                if (ca.getPublicKeyAlgorithm() != 21)
                    return resultValue;
                cr = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm instanceof TElEdDSAAlgorithmIdentifier)
            {
                if (!SBX509.isEDDSAPublicKeyAlgorithm(ca.getPublicKeyAlgorithm()))
                    return resultValue;
                cr = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if (FSignatureAlgorithm.getAlgorithm() == 25)
            {
                if (ca.getPublicKeyAlgorithm() != 23)
                    return resultValue;
                cr = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            }
            else if ((FSignatureAlgorithm.getAlgorithm() == 26) && (ca.getPublicKeyAlgorithm() == 24))
                cr = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
            else
                return resultValue;

            try
            {
                // The CA's key material is used as returned. If ca holds no usable key, the
                // failure comes from the crypto object inside the try and is handled by the catch
                // below.
                cr.setKeyMaterial(ca.getKeyMaterial());
                cr.loadParameters(FSignatureAlgorithm);
                cr.setInputIsHash(false);
                resultValue = cr.verifyDetached(FPData, FCertificateOffset, FCertificateSize, getSignature(), 0, getSignature()==null?0:getSignature().length).fpcOrdinal() == 0;
            }
            finally
            {
                Object[] refCrypto = {cr};
                SBUtils.freeAndNil(refCrypto);
                cr = (TElPublicKeyCrypto)refCrypto[0];
            }
        }
        catch (Exception E)
        {
            if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
            {
                // do nothing
            }
            else
                throw E;
        }
        return resultValue;
    }

    /**
     * Encodes the subject key identifier extension from FCertificateExtensions. The writer is
     * freed even when encoding throws.
     */
    public final byte[] writeExtensionSubjectKeyIdentifier() {
        byte[] resultValue;

        TElExtensionWriter wr;

        wr = new TElExtensionWriter(FCertificateExtensions, true);
        try
        {
            resultValue = wr.writeExtensionSubjectKeyIdentifier();
        }
        finally
        {
            Object[] refWriter = {wr};
            SBUtils.freeAndNil(refWriter);
            wr = (TElExtensionWriter)refWriter[0];
        }
        return resultValue;
    }

    
    public byte[] writeIssuer() {
        byte[] result;
        
        byte[][] _oid_2arg = new byte[0][];
        ArrayHelper.initArray(_oid_2arg, 0);
        

        byte[][] _val_2arg = new byte[0][];
        ArrayHelper.initArray(_val_2arg, 0);
        

        byte[][] _atv_2arg = new byte[0][];
        ArrayHelper.initArray(_atv_2arg, 0);
        

        byte[][] _oid_unnamed1 = new byte[2][];
        ArrayHelper.initArray(_oid_unnamed1, 0);
        

        byte[][] _oid = (byte[][])ArrayHelper.copyArray(_oid_2arg, _oid_unnamed1, false, true);
        
        byte[][] _val_unnamed1 = new byte[1][];
        ArrayHelper.initArray(_val_unnamed1, 0);
        

        byte[][] _val = (byte[][])ArrayHelper.copyArray(_val_2arg, _val_unnamed1, false, true);
        
        
        byte[][] _atv = new byte[0][];
        ArrayHelper.initArray(_atv, 0);
        
        // Explicit RDN entries take precedence over the individual name fields
        if (FIssuerRDN.getCount() != 0) {
            byte[][] _atv_unnamed1 = new byte[FIssuerRDN.getCount()][];
            ArrayHelper.initArray(_atv_unnamed1, 0);
            _atv = (byte[][])ArrayHelper.copyArray(_atv, _atv_unnamed1, false, true);
            for (int _i = 0; _i <= (FIssuerRDN.getCount() - 1); _i++) {
                
                _oid[0] = SBASN1.writeOID(FIssuerRDN.getOID(_i));
                
                if ((FIssuerRDN.getTag(_i) & 255) != 0)
                    _oid[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(_i) & 255), FIssuerRDN.getValue(_i));
                else
                    if (!SBBufferUtils.compareContent(SBConstants.SB_CERT_OID_EMAIL, FIssuerRDN.getOID(_i)))
                        if (!getUseUTF8())
                            _oid[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(_i));
                        else 
                            _oid[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(_i));
                    else
                        _oid[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(_i));
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                
                _atv[_i] = SBASN1.writeSet(_val);
            }
        } else {
            if ((FNewIssuer.Country != null) && (FNewIssuer.Country.length() > 0)) {
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.Country);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[1][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[0] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.StateOrProvince != null) && (FNewIssuer.StateOrProvince.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.Locality != null) && (FNewIssuer.Locality.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.Organization != null) && (FNewIssuer.Organization.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.OrganizationUnit != null) && (FNewIssuer.OrganizationUnit.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.CommonName != null) && (FNewIssuer.CommonName.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
                
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewIssuer.EMailAddress != null) && (FNewIssuer.EMailAddress.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
                _oid[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if (_atv.length == 0)
                throw new EElCertificateError(20490, "Issuer fields are empty");
        }
        
        result = SBASN1.writeArraySequence(_atv);
        
        return result;
    }

    public final byte[] writeSerialNumber() {
        byte[] result;
        if (((FtbsCertificate.getSerialNumber() != null) && ((FtbsCertificate.getSerialNumber().length > 0))))
			result = SBASN1.writeInteger(FtbsCertificate.getSerialNumber(), (byte)2);
        else
            result = SBASN1.writeInteger(0, (byte)2);
        
        return result;
    }

    public byte[] writeSubject() {
        
        byte[] result;
        
        byte[][] _oid_2arg = new byte[0][];
        ArrayHelper.initArray(_oid_2arg, 0);
        

        byte[][] _val_2arg = new byte[0][];
        ArrayHelper.initArray(_val_2arg, 0);
        

        byte[][] _atv_2arg = new byte[0][];
        ArrayHelper.initArray(_atv_2arg, 0);
        

        byte[][] _oid_unnamed1 = new byte[2][];
        ArrayHelper.initArray(_oid_unnamed1, 0);
        

        byte[][] _oid = (byte[][])ArrayHelper.copyArray(_oid_2arg, _oid_unnamed1, false, true);
        
        byte[][] _val_unnamed1 = new byte[1][];
        ArrayHelper.initArray(_val_unnamed1, 0);
        

        byte[][] _val = (byte[][])ArrayHelper.copyArray(_val_2arg, _val_unnamed1, false, true);
        
        
        byte[][] _atv = new byte[0][];
        ArrayHelper.initArray(_atv, 0);
        
        // Explicit RDN entries take precedence over the individual name fields
        if (FSubjectRDN.getCount() != 0) {
            byte[][] _atv_unnamed1 = new byte[FSubjectRDN.getCount()][];
            ArrayHelper.initArray(_atv_unnamed1, 0);
            _atv = (byte[][])ArrayHelper.copyArray(_atv, _atv_unnamed1, false, true);
            for (int _i = 0; _i <= (FSubjectRDN.getCount() - 1); _i++) {
                
                _oid[0] = SBASN1.writeOID(FSubjectRDN.getOID(_i));
                
                if ((FSubjectRDN.getTag(_i) & 255) != 0)
                    _oid[1] = SBASN1.writePrimitive((byte)(FSubjectRDN.getTag(_i) & 255), FSubjectRDN.getValue(_i));
                else
                    if (!SBBufferUtils.compareContent(FSubjectRDN.getOID(_i), SBConstants.SB_CERT_OID_EMAIL))
                        if (!getUseUTF8())
                            _oid[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(_i));
                        else 
                            _oid[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(_i));
                    else
                        _oid[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(_i));
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                
                _atv[_i] = SBASN1.writeSet(_val);
            }
        } else {
            if ((FNewSubject.Country != null) && (FNewSubject.Country.length() > 0)) {
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.Country);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.Country);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[1][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[0] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.StateOrProvince != null) && (FNewSubject.StateOrProvince.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
                
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.Locality != null) && (FNewSubject.Locality.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.Locality);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.Organization != null) && (FNewSubject.Organization.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.Organization);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.OrganizationUnit != null) && (FNewSubject.OrganizationUnit.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.CommonName != null) && (FNewSubject.CommonName.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME));
                if (!getUseUTF8())
                    _oid[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
                else 
                    _oid[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((FNewSubject.EMailAddress != null) && (FNewSubject.EMailAddress.length() > 0)) {
                
                _oid[0] = SBASN1.writeOID(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL));
                _oid[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
                _val[0] = SBASN1.writeArraySequence(_oid);
                byte[][] _copyArray_1 = new byte[(_atv.length + 1)][];
            ArrayHelper.initArray(_copyArray_1, 0);

                _atv = (byte[][])ArrayHelper.copyArray(_atv, _copyArray_1, false, true);
                _atv[_atv.length - 1] = SBASN1.writeSet(_val);
            }
            if ((_atv.length == 0) || (_atv[0] == null) || (_atv[0].length == 0))
                throw new EElCertificateError(20491, "Subject fields are empty");
        }
        result = SBASN1.writeArraySequence(_atv);
        
        return result;
    }

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
