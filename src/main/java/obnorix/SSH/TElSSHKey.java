package obnorix.SSH;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBMD;
import obnorix.Base.SBPEM;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSHA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltInCryptoProviderOptions;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

/**
 * An SSH key: RSA, DSS, ECDSA (NIST P-256/384/521) or Ed25519 over the library's key materials.
 * Public keys go to and from the SSH wire blob, OpenSSH one-line files and IETF (RFC 4716) files;
 * private keys are written as OpenSSH PEM (RSA, DSA, EC; encrypted with AES-128-CBC when a
 * passphrase is given) or, for Ed25519, as an unencrypted openssh-key-v1 file, and read from both.
 * Methods that return int give 0 on success or one of the SB_ERROR_SSH_KEYS_* codes; the save
 * methods report the needed size and return SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL when the buffer
 * is short.
 */
public class TElSSHKey extends TSBBaseObject
{
	static final String ALG_RSA = "ssh-rsa";
	static final String ALG_DSS = "ssh-dss";
	static final String ALG_ED25519 = "ssh-ed25519";
	static final String ALG_ECDSA_PREFIX = "ecdsa-sha2-";
	static final String[] CURVE_NAMES = {"nistp256", "nistp384", "nistp521"};
	static final int[] CURVE_IDS = {25101, 25102, 25103};
	static final int[] CURVE_FIELD_SIZES = {32, 48, 66};
	static final String OPENSSH_V1_MAGIC = "openssh-key-v1";
	static final String IETF_BEGIN = "---- BEGIN SSH2 PUBLIC KEY ----";
	static final String IETF_END = "---- END SSH2 PUBLIC KEY ----";

	protected int FAlgorithm = SBSSHKeyStorage.ALGORITHM_NOT_SPECIFIED;
	protected boolean FIsPrivate;
	protected TSBSSHKeyFormat FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected byte[] FComment = new byte[0];
	protected byte[] FSubject = new byte[0];
	protected byte[] FRSAPublicExponent = new byte[0];
	protected byte[] FRSAPublicModulus = new byte[0];
	protected byte[] FDSSP = new byte[0];
	protected byte[] FDSSQ = new byte[0];
	protected byte[] FDSSG = new byte[0];
	protected byte[] FDSSY = new byte[0];
	/** Index into CURVE_NAMES for ECDSA keys. */
	protected int FCurveIndex;
	protected byte[] FECPoint = new byte[0];
	protected byte[] FEdPublic = new byte[0];
	/** The public key in SSH wire form, rebuilt by regenerateSSHBlob. */
	protected byte[] FSSHBlob = new byte[0];
	protected TElX509Certificate FCertificate;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	public TElSSHKey()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	public void clear()
	{
		FAlgorithm = SBSSHKeyStorage.ALGORITHM_NOT_SPECIFIED;
		FIsPrivate = false;
		FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
		FKeyMaterial = null;
		FComment = new byte[0];
		FSubject = new byte[0];
		FRSAPublicExponent = new byte[0];
		FRSAPublicModulus = new byte[0];
		FDSSP = new byte[0];
		FDSSQ = new byte[0];
		FDSSG = new byte[0];
		FDSSY = new byte[0];
		FCurveIndex = 0;
		FECPoint = new byte[0];
		FEdPublic = new byte[0];
		FSSHBlob = new byte[0];
		FCertificate = null;
	}

	// ---------------------------------------------------------------- generation

	/**
	 * Generates a key of the given algorithm (ALGORITHM_RSA, _DSS, _ECDSA, _EDDSA); for ECDSA the
	 * bit count picks the curve (up to 256, 384, else 521).
	 */
	public void generate(int algorithm, int bits)
	{
		switch (algorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA:
			{
				TElRSAKeyMaterial material = new TElRSAKeyMaterial(FCryptoProviderManager, null);
				material.generate(bits);
				setGenerated(algorithm, material);
				break;
			}
			case SBSSHKeyStorage.ALGORITHM_DSS:
			{
				TElDSAKeyMaterial material = new TElDSAKeyMaterial(FCryptoProviderManager, null);
				material.generate(bits);
				setGenerated(algorithm, material);
				break;
			}
			case SBSSHKeyStorage.ALGORITHM_ECDSA:
				generateEC(bits <= 256 ? 0 : (bits <= 384 ? 1 : 2));
				break;
			case SBSSHKeyStorage.ALGORITHM_EDDSA:
				generateEdDSA(12);
				break;
			default:
				throw new EElSSHKeyStorageError(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM, "Algorithm is unsupported");
		}
	}

	/**
	 * Generates an ECDSA key on the SSH curve curveID (0 NIST P-256, 1 P-384, 2 P-521).
	 */
	public void generateEC(int curveID)
	{
		if ((curveID < 0) || (curveID >= CURVE_IDS.length))
			throw new EElSSHKeyStorageError(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE, "Unsupported curve");
		TElECKeyMaterial material = new TElECKeyMaterial(FCryptoProviderManager, null);
		material.setCurve(CURVE_IDS[curveID]);
		material.generate();
		setGenerated(SBSSHKeyStorage.ALGORITHM_ECDSA, material);
	}

	/**
	 * Generates an EdDSA key; only curve 12 (Curve25519, Ed25519) is supported.
	 */
	public void generateEdDSA(int curveID)
	{
		if (curveID != 12)
			throw new EElSSHKeyStorageError(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE, "Unsupported curve");
		TElEdDSAKeyMaterial material = new TElEdDSAKeyMaterial(FCryptoProviderManager, null);
		material.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
		material.generate(256);
		setGenerated(SBSSHKeyStorage.ALGORITHM_EDDSA, material);
	}

	private void setGenerated(int algorithm, TElPublicKeyMaterial material)
	{
		clear();
		FAlgorithm = algorithm;
		FIsPrivate = true;
		intSetKeyMaterial(material);
	}

	// ---------------------------------------------------------------- properties

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public int getBits()
	{
		return (FKeyMaterial != null) ? FKeyMaterial.getBits() : 0;
	}

	public boolean getIsPrivate()
	{
		return FIsPrivate;
	}

	public boolean getIsPublic()
	{
		return FAlgorithm != SBSSHKeyStorage.ALGORITHM_NOT_SPECIFIED;
	}

	/**
	 * Whether the private key can be exported (saved); keys held on a token override this.
	 */
	public boolean getIsExtractable()
	{
		return FIsPrivate && (FKeyMaterial != null) && FKeyMaterial.getExportable();
	}

	public TSBSSHKeyFormat getKeyFormat()
	{
		return FKeyFormat;
	}

	public void setKeyFormat(TSBSSHKeyFormat value)
	{
		FKeyFormat = value;
	}

	public String getComment()
	{
		return SBStrUtils.utf8ToStr(FComment);
	}

	public void setComment(String value)
	{
		FComment = SBStrUtils.strToUTF8(value);
	}

	public TElPublicKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	public TElX509Certificate getCertificate()
	{
		return FCertificate;
	}

	/**
	 * The SSH curve index of an ECDSA (0 to 2) or EdDSA (12) key; -1 for other keys.
	 */
	public int getCurveID()
	{
		if (FAlgorithm == SBSSHKeyStorage.ALGORITHM_ECDSA)
			return FCurveIndex;
		return (FAlgorithm == SBSSHKeyStorage.ALGORITHM_EDDSA) ? 12 : -1;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager value)
	{
		FCryptoProviderManager = value;
	}

	public TMessageDigest128 getFingerprintMD5()
	{
		return SBMD.hashMD5(FSSHBlob);
	}

	public TMessageDigest160 getFingerprintSHA1()
	{
		return SBSHA.hashSHA1(FSSHBlob);
	}

	public String getFingerprintSHA1String()
	{
		return SBBufferUtils.digestToStr160(getFingerprintSHA1(), true);
	}

	// Setters of the public parts; each rebuilds the SSH blob (the key material is left as it is).

	public void setAlgorithm(int value)
	{
		FAlgorithm = value;
		regenerateSSHBlob();
	}

	public void setRSAPublicExponent(byte[] value)
	{
		FRSAPublicExponent = stripZeros(value);
		regenerateSSHBlob();
	}

	public void setRSAPublicModulus(byte[] value)
	{
		FRSAPublicModulus = stripZeros(value);
		regenerateSSHBlob();
	}

	public void setDSSP(byte[] value)
	{
		FDSSP = stripZeros(value);
		regenerateSSHBlob();
	}

	public void setDSSQ(byte[] value)
	{
		FDSSQ = stripZeros(value);
		regenerateSSHBlob();
	}

	public void setDSSG(byte[] value)
	{
		FDSSG = stripZeros(value);
		regenerateSSHBlob();
	}

	public void setDSSY(byte[] value)
	{
		FDSSY = stripZeros(value);
		regenerateSSHBlob();
	}

	// ---------------------------------------------------------------- material and blob

	public void intSetAlgorithm(int value)
	{
		FAlgorithm = value;
	}

	public void intSetIsPrivate(boolean value)
	{
		FIsPrivate = value;
	}

	/**
	 * Takes over the material and fills the public fields and the SSH blob from it.
	 */
	public void intSetKeyMaterial(TElPublicKeyMaterial value)
	{
		FKeyMaterial = value;
		if (value instanceof TElRSAKeyMaterial)
		{
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_RSA;
			FRSAPublicExponent = stripZeros(((TElRSAKeyMaterial)value).getPublicExponent());
			FRSAPublicModulus = stripZeros(((TElRSAKeyMaterial)value).getPublicModulus());
		}
		else if (value instanceof TElDSAKeyMaterial)
		{
			TElDSAKeyMaterial dsa = (TElDSAKeyMaterial)value;
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_DSS;
			FDSSP = stripZeros(dsa.getP());
			FDSSQ = stripZeros(dsa.getQ());
			FDSSG = stripZeros(dsa.getG());
			FDSSY = stripZeros(dsa.getY());
		}
		else if (value instanceof TElECKeyMaterial)
		{
			TElECKeyMaterial ec = (TElECKeyMaterial)value;
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_ECDSA;
			FCurveIndex = curveIndexOf(ec.getCurve());
			int size = CURVE_FIELD_SIZES[FCurveIndex];
			FECPoint = SBBufferUtils.sbConcatArrays(new byte[] {4}, leftPad(ec.getQX(), size), leftPad(ec.getQY(), size));
		}
		else if (value instanceof TElEdDSAKeyMaterial)
		{
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_EDDSA;
			FEdPublic = ((TElEdDSAKeyMaterial)value).getPublicShare();
		}
		regenerateSSHBlob();
	}

	/**
	 * Rebuilds the SSH wire blob from the public fields.
	 */
	public void regenerateSSHBlob()
	{
		switch (FAlgorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA:
				FSSHBlob = concat(str(ALG_RSA), mpint(FRSAPublicExponent), mpint(FRSAPublicModulus));
				break;
			case SBSSHKeyStorage.ALGORITHM_DSS:
				FSSHBlob = concat(str(ALG_DSS), mpint(FDSSP), mpint(FDSSQ), mpint(FDSSG), mpint(FDSSY));
				break;
			case SBSSHKeyStorage.ALGORITHM_ECDSA:
				FSSHBlob = concat(str(ALG_ECDSA_PREFIX + CURVE_NAMES[FCurveIndex]), str(CURVE_NAMES[FCurveIndex]),
					SBSSHUtils.writeString(FECPoint, false));
				break;
			case SBSSHKeyStorage.ALGORITHM_EDDSA:
				FSSHBlob = concat(str(ALG_ED25519), SBSSHUtils.writeString(FEdPublic, false));
				break;
			default:
				FSSHBlob = new byte[0];
				break;
		}
	}

	/**
	 * The SSH algorithm name of the key, as it heads the blob.
	 */
	public String getAlgorithmName()
	{
		switch (FAlgorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA:
				return ALG_RSA;
			case SBSSHKeyStorage.ALGORITHM_DSS:
				return ALG_DSS;
			case SBSSHKeyStorage.ALGORITHM_ECDSA:
				return ALG_ECDSA_PREFIX + CURVE_NAMES[FCurveIndex];
			case SBSSHKeyStorage.ALGORITHM_EDDSA:
				return ALG_ED25519;
			default:
				return "";
		}
	}

	/**
	 * Writes the public blob at blob[offset]; algName receives the algorithm name.
	 */
	public int savePublicKeyToBlob(TSBString algName, byte[] blob, int offset, TSBInteger size)
	{
		if (FAlgorithm == SBSSHKeyStorage.ALGORITHM_NOT_SPECIFIED)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		algName.value = getAlgorithmName();
		return output(FSSHBlob, blob, offset, size);
	}

	/**
	 * Reads a public key from its SSH wire blob. A non-empty algName must match the blob's.
	 */
	public int loadPublicKeyFromBlob(String algName, byte[] blob, int offset, int size)
	{
		try
		{
			BlobReader reader = new BlobReader(blob, offset, size);
			String name = reader.text();
			if ((algName != null) && (algName.length() > 0) && !algName.equals(name))
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
			int result = readPublicParts(name, reader);
			if (result == 0)
				FIsPrivate = false;
			return result;
		}
		catch (RuntimeException e)
		{
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		}
	}

	/**
	 * Reads the public fields that follow the algorithm name and builds the matching material.
	 */
	private int readPublicParts(String name, BlobReader reader)
	{
		TElPublicKeyMaterial material;
		if (ALG_RSA.equals(name))
		{
			byte[] e = reader.mpint();
			byte[] n = reader.mpint();
			TElRSAKeyMaterial rsa = new TElRSAKeyMaterial(FCryptoProviderManager, null);
			rsa.loadPublic(n, 0, n.length, e, 0, e.length);
			material = rsa;
		}
		else if (ALG_DSS.equals(name))
		{
			byte[] p = reader.mpint();
			byte[] q = reader.mpint();
			byte[] g = reader.mpint();
			byte[] y = reader.mpint();
			TElDSAKeyMaterial dsa = new TElDSAKeyMaterial(FCryptoProviderManager, null);
			dsa.importPublicKey(p, 0, p.length, q, 0, q.length, g, 0, g.length, y, 0, y.length);
			material = dsa;
		}
		else if (name.startsWith(ALG_ECDSA_PREFIX))
		{
			int index = java.util.Arrays.asList(CURVE_NAMES).indexOf(reader.text());
			if ((index < 0) || !name.equals(ALG_ECDSA_PREFIX + CURVE_NAMES[index]))
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE;
			byte[] point = reader.string();
			int fieldSize = CURVE_FIELD_SIZES[index];
			if ((point.length != 1 + 2 * fieldSize) || (point[0] != 4))
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
			TElECKeyMaterial ec = new TElECKeyMaterial(FCryptoProviderManager, null);
			ec.setCurve(CURVE_IDS[index]);
			ec.importPublicKey(point, 1, fieldSize, point, 1 + fieldSize, fieldSize);
			material = ec;
		}
		else if (ALG_ED25519.equals(name))
		{
			byte[] pk = reader.string();
			TElEdDSAKeyMaterial ed = new TElEdDSAKeyMaterial(FCryptoProviderManager, null);
			ed.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
			ed.loadPublic(pk, 0, pk.length);
			material = ed;
		}
		else
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
		intSetKeyMaterial(material);
		return 0;
	}

	// ---------------------------------------------------------------- public key files

	/**
	 * Writes the public key file: one OpenSSH line ("alg base64 comment"), or an IETF block when
	 * the key format is kfIETF. eol selects a CRLF line end after the OpenSSH line.
	 */
	public int savePublicKey(byte[] buffer, TSBInteger size, TSBEOLMarker eol)
	{
		if (FAlgorithm == SBSSHKeyStorage.ALGORITHM_NOT_SPECIFIED)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		String text;
		if (FKeyFormat == TSBSSHKeyFormat.kfIETF)
		{
			StringBuilder sb = new StringBuilder(IETF_BEGIN).append("\r\n");
			if (FComment.length > 0)
				sb.append(SBSSHConstants.SSHKEY_HEADER_COMMENT).append('"').append(getComment()).append("\"\r\n");
			sb.append(wrap(Base64.getEncoder().encodeToString(FSSHBlob), 70, "\r\n"));
			text = sb.append(IETF_END).append("\r\n").toString();
		}
		else
		{
			text = getAlgorithmName() + " " + Base64.getEncoder().encodeToString(FSSHBlob);
			if (FComment.length > 0)
				text = text + " " + getComment();
			if (eol == TSBEOLMarker.emCRLF)
				text = text + "\r\n";
		}
		return output(text.getBytes(StandardCharsets.UTF_8), buffer, 0, size);
	}

	/**
	 * Reads a public key file in OpenSSH or IETF form.
	 */
	public int loadPublicKey(byte[] buffer, int size)
	{
		try
		{
			String text = new String(buffer, 0, size, StandardCharsets.UTF_8).trim();
			byte[] blob;
			String comment = "";
			TSBSSHKeyFormat format;
			if (text.startsWith(IETF_BEGIN))
			{
				int end = text.indexOf(IETF_END);
				if (end < 0)
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
				StringBuilder body = new StringBuilder();
				String[] lines = text.substring(IETF_BEGIN.length(), end).split("\r?\n");
				boolean continued = false;
				for (String line : lines)
				{
					line = line.trim();
					if (continued || (line.indexOf(':') > 0))
					{
						if (line.startsWith(SBSSHConstants.SSHKEY_HEADER_COMMENT.trim()))
							comment = unquote(line.substring(line.indexOf(':') + 1).trim());
						continued = line.endsWith("\\");
					}
					else
						body.append(line);
				}
				blob = Base64.getDecoder().decode(body.toString());
				format = TSBSSHKeyFormat.kfIETF;
			}
			else
			{
				String[] parts = text.split("\\s+", 3);
				if (parts.length < 2)
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
				blob = Base64.getDecoder().decode(parts[1]);
				if (parts.length > 2)
					comment = parts[2];
				format = TSBSSHKeyFormat.kfOpenSSH;
				int result = loadPublicKeyFromBlob(parts[0], blob, 0, blob.length);
				if (result != 0)
					return result;
				blob = null;
			}
			if (blob != null)
			{
				int result = loadPublicKeyFromBlob("", blob, 0, blob.length);
				if (result != 0)
					return result;
			}
			FKeyFormat = format;
			setComment(comment);
			return 0;
		}
		catch (IllegalArgumentException e)
		{
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		}
	}

	// ---------------------------------------------------------------- private key files

	/**
	 * Writes the private key: PEM for RSA, DSA and EC keys (encrypted when passphrase is not
	 * empty), an openssh-key-v1 file for Ed25519 (which cannot be encrypted here).
	 */
	public int savePrivateKey(byte[] buffer, TSBInteger size, String passphrase)
	{
		if (!FIsPrivate || (FKeyMaterial == null))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_NO_PRIVATE_KEY;
		boolean encrypt = (passphrase != null) && (passphrase.length() > 0);
		byte[] data;
		if (FAlgorithm == SBSSHKeyStorage.ALGORITHM_EDDSA)
		{
			if (encrypt)
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM;
			data = saveOpenSSHv1();
		}
		else
		{
			String header;
			if (FAlgorithm == SBSSHKeyStorage.ALGORITHM_RSA)
				header = "RSA PRIVATE KEY";
			else if (FAlgorithm == SBSSHKeyStorage.ALGORITHM_DSS)
				header = "DSA PRIVATE KEY";
			else
				header = "EC PRIVATE KEY";
			// An OpenSSH EC key file names its curve ([0] parameters), which the built-in provider
			// leaves out unless its option asks for them.
			TElCustomCryptoProviderOptions options = FKeyMaterial.getCryptoKey().getCryptoProvider().getOptions();
			boolean builtIn = options instanceof TElBuiltInCryptoProviderOptions;
			boolean saveCurve = builtIn && ((TElBuiltInCryptoProviderOptions)options).getSaveECPrivateKeyParameters();
			if (builtIn)
				((TElBuiltInCryptoProviderOptions)options).setSaveECPrivateKeyParameters(true);
			byte[] der;
			try
			{
				der = FKeyMaterial.saveSecret();
			}
			finally
			{
				if (builtIn)
					((TElBuiltInCryptoProviderOptions)options).setSaveECPrivateKeyParameters(saveCurve);
			}
			byte[][] out = new byte[][] {new byte[0]};
			int[] outLen = new int[] {-1};
			// 28677 is AES-128-CBC, 28682 stores the key unencrypted.
			if (!SBPEM.encodeEx(der, out, outLen, header, encrypt ? 28677 : 28682, encrypt ? passphrase : ""))
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INTERNAL_ERROR;
			data = java.util.Arrays.copyOf(out[0], outLen[0]);
		}
		return output(data, buffer, 0, size);
	}

	/**
	 * Reads a private key from OpenSSH PEM (RSA, DSA, EC; encrypted or not) or an unencrypted
	 * openssh-key-v1 file. A wrong passphrase gives SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE.
	 */
	public int loadPrivateKey(byte[] buffer, int size, String passphrase)
	{
		byte[] input = java.util.Arrays.copyOf(buffer, size);
		byte[][] out = new byte[][] {new byte[size]};
		int[] outLen = new int[] {size};
		String[] type = new String[] {""};
		int res = SBPEM.decode(input, out, (passphrase == null) ? "" : passphrase, outLen, type);
		if (res == SBPEM.PEM_DECODE_RESULT_INVALID_PASSPHRASE)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE;
		if (res != SBPEM.PEM_DECODE_RESULT_OK)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		byte[] der = java.util.Arrays.copyOf(out[0], outLen[0]);
		String kind = (type[0] == null) ? "" : type[0].trim();
		try
		{
			TElPublicKeyMaterial material;
			if (kind.startsWith("OPENSSH"))
				return loadOpenSSHv1(der);
			else if (kind.startsWith("RSA"))
				material = new TElRSAKeyMaterial(FCryptoProviderManager, null);
			else if (kind.startsWith("DSA"))
				material = new TElDSAKeyMaterial(FCryptoProviderManager, null);
			else if (kind.startsWith("EC"))
				material = new TElECKeyMaterial(FCryptoProviderManager, null);
			else
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM;
			material.loadSecret(der, 0, der.length);
			clear();
			FIsPrivate = true;
			intSetKeyMaterial(material);
			FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
			return 0;
		}
		catch (RuntimeException e)
		{
			// a wrong passphrase passes the padding check now and then (about one in 256 tries) and
			// leaves bytes that don't parse
			return new String(input, StandardCharsets.US_ASCII).contains("ENCRYPTED")
				? SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE : SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		}
	}

	/**
	 * openssh-key-v1 with cipher and KDF "none": magic, cipher, KDF, KDF options, one public blob
	 * and the private section (check words, key, comment, padding 1, 2, 3 ...).
	 */
	private byte[] saveOpenSSHv1()
	{
		TElEdDSAKeyMaterial ed = (TElEdDSAKeyMaterial)FKeyMaterial;
		byte[] check = new byte[4];
		SBRandom.sbRndGenerate(check, 4);
		byte[] secret = SBBufferUtils.sbConcatArrays(leftPad(ed.getSecretShare(), 32), FEdPublic);
		byte[] priv = concat(check, check, str(ALG_ED25519), SBSSHUtils.writeString(FEdPublic, false),
			SBSSHUtils.writeString(secret, false), SBSSHUtils.writeString(FComment, false));
		int pad = (8 - priv.length % 8) % 8;
		byte[] padding = new byte[pad];
		for (int i = 0; i < pad; i++)
			padding[i] = (byte)(i + 1);
		priv = SBBufferUtils.sbConcatArrays(priv, padding);
		byte[] body = concat((OPENSSH_V1_MAGIC + "\0").getBytes(StandardCharsets.US_ASCII), str("none"), str("none"),
			str(""), SBBufferUtils.getByteArrayFromDWordBE(1), SBSSHUtils.writeString(FSSHBlob, false),
			SBSSHUtils.writeString(priv, false));
		return ("-----BEGIN OPENSSH PRIVATE KEY-----\n" + wrap(Base64.getEncoder().encodeToString(body), 70, "\n")
			+ "-----END OPENSSH PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII);
	}

	private int loadOpenSSHv1(byte[] body)
	{
		byte[] magic = (OPENSSH_V1_MAGIC + "\0").getBytes(StandardCharsets.US_ASCII);
		if ((body.length < magic.length) || !java.util.Arrays.equals(java.util.Arrays.copyOf(body, magic.length), magic))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		BlobReader reader = new BlobReader(body, magic.length, body.length - magic.length);
		if (!"none".equals(reader.text()) || !"none".equals(reader.text()))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM;
		reader.string();
		if (reader.uint32() != 1)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		reader.string();
		byte[] priv = reader.string();
		BlobReader section = new BlobReader(priv, 0, priv.length);
		if (section.uint32() != section.uint32())
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE;
		String name = section.text();
		TElPublicKeyMaterial material;
		if (ALG_ED25519.equals(name))
		{
			byte[] pk = section.string();
			byte[] sk = section.string();
			TElEdDSAKeyMaterial ed = new TElEdDSAKeyMaterial(FCryptoProviderManager, null);
			ed.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
			ed.setPublicShare(pk);
			ed.setSecretShare(java.util.Arrays.copyOf(sk, 32));
			material = ed;
		}
		else if (ALG_RSA.equals(name))
		{
			byte[] n = section.mpint();
			byte[] e = section.mpint();
			byte[] d = section.mpint();
			byte[] iqmp = section.mpint();
			byte[] p = section.mpint();
			byte[] q = section.mpint();
			byte[] der = SBSSHKeyStorage.buildPKCSRSABlob(n, e, d, p, q, iqmp, false);
			material = new TElRSAKeyMaterial(FCryptoProviderManager, null);
			material.loadSecret(der, 0, der.length);
		}
		else if (ALG_DSS.equals(name))
		{
			byte[] p = section.mpint();
			byte[] q = section.mpint();
			byte[] g = section.mpint();
			byte[] y = section.mpint();
			byte[] x = section.mpint();
			byte[] der = SBSSHKeyStorage.buildPKCSDSSBlob(p, q, g, y, x);
			material = new TElDSAKeyMaterial(FCryptoProviderManager, null);
			material.loadSecret(der, 0, der.length);
		}
		else
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
		byte[] comment = section.string();
		clear();
		FIsPrivate = true;
		intSetKeyMaterial(material);
		FComment = comment;
		FKeyFormat = TSBSSHKeyFormat.kfOpenSSH2;
		return 0;
	}

	// ---------------------------------------------------------------- copies

	public TElSSHKey createObjectInstance()
	{
		return new TElSSHKey();
	}

	/**
	 * Copies this key into dest.value, creating a TElSSHKey there when it is empty. The key
	 * material is shared, not duplicated.
	 */
	public void copy(TSBObject dest)
	{
		if (dest.value == null)
			dest.value = createObjectInstance();
		TElSSHKey dst = (TElSSHKey)dest.value;
		dst.FAlgorithm = FAlgorithm;
		dst.FIsPrivate = FIsPrivate;
		dst.FKeyFormat = FKeyFormat;
		dst.FKeyMaterial = FKeyMaterial;
		dst.FComment = SBBufferUtils.cloneArray(FComment);
		dst.FSubject = SBBufferUtils.cloneArray(FSubject);
		dst.FRSAPublicExponent = FRSAPublicExponent;
		dst.FRSAPublicModulus = FRSAPublicModulus;
		dst.FDSSP = FDSSP;
		dst.FDSSQ = FDSSQ;
		dst.FDSSG = FDSSG;
		dst.FDSSY = FDSSY;
		dst.FCurveIndex = FCurveIndex;
		dst.FECPoint = FECPoint;
		dst.FEdPublic = FEdPublic;
		dst.FSSHBlob = FSSHBlob;
		dst.FCertificate = FCertificate;
		dst.FCryptoProviderManager = FCryptoProviderManager;
	}

	@Override
	public TElSSHKey clone()
	{
		TSBObject dest = new TSBObject();
		dest.value = createObjectInstance();
		copy(dest);
		return (TElSSHKey)dest.value;
	}

	public TElSSHKey clone_2()
	{
		return clone();
	}

	public TElSSHKey cloneKey()
	{
		return clone();
	}

	// ---------------------------------------------------------------- helpers

	private static int curveIndexOf(int curve)
	{
		for (int i = 0; i < CURVE_IDS.length; i++)
		{
			if (CURVE_IDS[i] == curve)
				return i;
		}
		throw new EElSSHKeyStorageError(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE, "Unsupported curve");
	}

	/**
	 * Copies data to buffer[offset] when size allows, and reports the length in size.
	 */
	private static int output(byte[] data, byte[] buffer, int offset, TSBInteger size)
	{
		if ((size.value < data.length) || (buffer == null) || (buffer.length - offset < data.length))
		{
			size.value = data.length;
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL;
		}
		System.arraycopy(data, 0, buffer, offset, data.length);
		size.value = data.length;
		return 0;
	}

	private static byte[] str(String s)
	{
		return SBSSHUtils.writeString(s.getBytes(StandardCharsets.US_ASCII), false);
	}

	private static byte[] mpint(byte[] value)
	{
		return SBSSHUtils.writeString(stripZeros(value), true);
	}

	private static byte[] concat(byte[]... parts)
	{
		byte[] result = new byte[0];
		for (byte[] part : parts)
			result = SBBufferUtils.sbConcatArrays(result, part);
		return result;
	}

	private static byte[] stripZeros(byte[] value)
	{
		int i = 0;
		while ((value != null) && (i < value.length) && (value[i] == 0))
			i++;
		return (value == null) ? new byte[0] : java.util.Arrays.copyOfRange(value, i, value.length);
	}

	private static byte[] leftPad(byte[] value, int size)
	{
		byte[] v = stripZeros(value);
		byte[] result = new byte[Math.max(size, v.length)];
		System.arraycopy(v, 0, result, result.length - v.length, v.length);
		return result;
	}

	private static String wrap(String text, int width, String eol)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i += width)
			sb.append(text, i, Math.min(text.length(), i + width)).append(eol);
		return sb.toString();
	}

	private static String unquote(String s)
	{
		if ((s.length() >= 2) && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		return s;
	}

	/**
	 * Reads SSH wire fields (uint32, string, mpint) from part of a buffer.
	 */
	static final class BlobReader
	{
		final byte[] data;
		int pos;
		final int end;

		BlobReader(byte[] data, int offset, int size)
		{
			this.data = data;
			this.pos = offset;
			this.end = offset + size;
		}

		int uint32()
		{
			if (pos + 4 > end)
				throw new EElSSHKeyStorageError(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY, "Public key is invalid");
			int v = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
			pos += 4;
			return v;
		}

		byte[] string()
		{
			int len = uint32();
			if ((len < 0) || (len > end - pos))
				throw new EElSSHKeyStorageError(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY, "Public key is invalid");
			byte[] v = java.util.Arrays.copyOfRange(data, pos, pos + len);
			pos += len;
			return v;
		}

		String text()
		{
			return new String(string(), StandardCharsets.US_ASCII);
		}

		byte[] mpint()
		{
			return stripZeros(string());
		}
	}
}
