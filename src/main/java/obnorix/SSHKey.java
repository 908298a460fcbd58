package obnorix;

import java.io.InputStream;

import app.signing.CloneableState;
import app.signing.CryptoMappings;
import app.signing.KeyHolder;
import app.signing.OperationException;
import app.signing.SshCodes;

import obnorix.SSH.TSBSSHKeyFormat;

/**
 * A representation of an SSH key.
 */
public class SSHKey implements Cloneable {

	/**
	 * Format codes returned by getKeyFormat; they run 0 to 9 in the same order as the format list
	 * documented there.
	 */
	public static final int ckfOpenSSH = 0;
	public static final int ckfOpenSSH2 = 1;
	public static final int ckfIETF = 2;
	public static final int ckfPuTTY = 3;
	public static final int ckfX509 = 4;
	public static final int ckfBinary = 5;
	public static final int ckfSSH1 = 6;
	public static final int ckfPGP = 7;
	public static final int ckfPKCS8 = 8;
	public static final int ckfPuTTY3 = 9;


	/**
	 * Creates an empty key.
	*/
	public SSHKey() {
		keyImpl = null;
		keyImpl = new KeyHolder();
	}

	private KeyHolder keyImpl = null;
	/**
	 * Creates a copy of the key.
	*/
	public Object clone() {
		// Builds a new holder with newInstance and fills it with copyFrom, so the returned key
		// gets its own holder instead of this key's.
		KeyHolder holder = keyImpl;
		CloneableState clone = holder.newInstance();
		clone.copyFrom(holder);
		return new SSHKey((KeyHolder)clone);
	}

	/**
	 * Specifies the key's algorithm.
	*/
	public String getAlgorithm() {
		// The holder stores the algorithm as a numeric id; SshCodes turns it into the name
		// returned here.
		return SshCodes.keyTypeName(keyImpl.key.getAlgorithm());
	}

	/**
	 * Specifies the size of the key.
	*/
	public int getBits() {
		return keyImpl.key.getBits();
	}

	/**
	 * The key's comment.
	*/
	public String getComment() {
		return keyImpl.key.getComment();
	}

	/**
	 * The key's curve.
	 * <p>
	 * One of: "NISTP256", "NISTP384", "NISTP521", "NISTK163", "NISTP192", "NISTP224",
	 * "NISTK233", "NISTB233", "NISTK283", "NISTK409", "NISTB409", "NISTK571",
	 * "CURVE25519", "CURVE448", or "Unknown".
	*/
	public String getCurve() {
		// Curve ids 0 to 13 map to fixed names and are not in name order (NISTK163 is 3, NISTP192
		// is 4). Any other id, including a negative one, gives "Unknown".
		switch (keyImpl.key.getCurveID())
		{
			case 0:
				return "NISTP256";
			case 1:
				return "NISTP384";
			case 2:
				return "NISTP521";
			case 3:
				return "NISTK163";
			case 4:
				return "NISTP192";
			case 5:
				return "NISTP224";
			case 6:
				return "NISTK233";
			case 7:
				return "NISTB233";
			case 8:
				return "NISTK283";
			case 9:
				return "NISTK409";
			case 10:
				return "NISTB409";
			case 11:
				return "NISTK571";
			case 12:
				return "CURVE25519";
			case 13:
				return "CURVE448";
			default:
				return "Unknown";
		}
	}

	/**
	 * The G value of a DSS key.
	*/
	public byte[] getDSSG() {
		return keyImpl.key.getDSSG();
	}

	/**
	 * The P value of a DSS key.
	*/
	public byte[] getDSSP() {
		return keyImpl.key.getDSSP();
	}

	/**
	 * The Q value of a DSS key.
	*/
	public byte[] getDSSQ() {
		return keyImpl.key.getDSSQ();
	}

	/**
	 * The X value of a DSS key.
	*/
	public byte[] getDSSX() {
		return keyImpl.key.getDSSX();
	}

	/**
	 * The Y value of a DSS key.
	*/
	public byte[] getDSSY() {
		return keyImpl.key.getDSSY();
	}

	/**
	 * The private value D of an ECC key.
	*/
	public byte[] getECCD() {
		return keyImpl.key.getECCD();
	}

	/**
	 * The QX value of an ECC key.
	 * <p>
	 * This represents the X coordinate of the public point Q.
	*/
	public byte[] getECCQX() {
		return keyImpl.key.getECCQX();
	}

	/**
	 * The QY value of an ECC key.
	 * <p>
	 * This represents the Y coordinate of the public point Q.
	*/
	public byte[] getECCQY() {
		return keyImpl.key.getECCQY();
	}

	public byte[] getEdPrivate() {
		return keyImpl.key.getEdPrivate();
	}
	public byte[] getEdPublic() {
		return keyImpl.key.getEdPublic();
	}

	/**
	 * The fingerprint formed with MD5 algorithm.
	*/
	public String getFingerprintMD5() {
		return keyImpl.key.getFingerprintMD5String();
	}

	/**
	 * The fingerprint formed with SHA-1 algorithm.
	*/
	public String getFingerprintSHA1() {
		return keyImpl.key.getFingerprintSHA1String();
	}

	/**
	 * The fingerprint formed with SHA-256 algorithm.
	*/
	public String getFingerprintSHA256() {
		return keyImpl.key.getFingerprintSHA256String();
	}

	/**
	 * Specifies whether the key can be exported.
	*/
	public boolean getIsExtractable() {
		return keyImpl.key.getIsExtractable();
	}

	/**
	 * Indicates whether the loaded key is private.
	*/
	public boolean getIsPrivate() {
		return keyImpl.key.getIsPrivate();
	}

	/**
	 * Indicates whether the loaded key is public.
	*/
	public boolean getIsPublic() {
		return keyImpl.key.getIsPublic();
	}

	/**
	 * Specifies the key protection KDF rounds.
	*/
	public int getKDFRounds() {
		return keyImpl.key.getKDFRounds();
	}

	/**
	 * Specifies the key protection KDF salt/seed.
	*/
	public byte[] getKDFSalt() {
		return keyImpl.key.getKDFSalt();
	}

	/**
	 * The format in which the key is stored.
	 * <p>
	 * One of the following formats: 0 (OpenSSH) 1 (OpenSSH2) 2 (IETF SECSH) 3 (PUTTY) 4 
	 * (X509) 5 (Binary) 6 (SSH1) 7 (PGP) 8 (PKCS#8) 9 (PUTTY v3)
	*/
	public int getKeyFormat() {
		TSBSSHKeyFormat format = keyImpl.key.getKeyFormat();
		// A null format reports as OpenSSH, as does any format not listed below, so a result of 0
		// does not prove the key was stored as OpenSSH.
		if ((format == null) || (format == TSBSSHKeyFormat.kfOpenSSH))
			return ckfOpenSSH;
		else if (format == TSBSSHKeyFormat.kfOpenSSH2)
			return ckfOpenSSH2;
		else if (format == TSBSSHKeyFormat.kfIETF)
			return ckfIETF;
		else if (format == TSBSSHKeyFormat.kfPuTTY)
			return ckfPuTTY;
		else if (format == TSBSSHKeyFormat.kfX509)
			return ckfX509;
		else if (format == TSBSSHKeyFormat.kfBinary)
			return ckfBinary;
		else if (format == TSBSSHKeyFormat.kfSSH1)
			return ckfSSH1;
		else if (format == TSBSSHKeyFormat.kfPGP)
			return ckfPGP;
		else if (format == TSBSSHKeyFormat.kfPKCS8)
			return ckfPKCS8;
		else if (format == TSBSSHKeyFormat.kfPuTTY3)
			return ckfPuTTY3;
		else 
			return ckfOpenSSH;
	}

	/**
	 * The key-protection algorithm.
	*/
	public String getKeyProtectionAlgorithm() {
		return CryptoMappings.parseSchemeValue(keyImpl.key.getKeyProtectionAlgorithm());
	}

	/**
	 * The public exponent of an RSA key.
	*/
	public byte[] getRSAExponent() {
		return keyImpl.key.getRSAPublicExponent();
	}

	/**
	 * The IQMP value of an RSA key.
	*/
	public byte[] getRSAIQMP() {
		return keyImpl.key.getRSAIQMP();
	}

	/**
	 * The Modulus value of an RSA key.
	*/
	public byte[] getRSAModulus() {
		return keyImpl.key.getRSAPublicModulus();
	}

	/**
	 * The P value of an RSA key.
	*/
	public byte[] getRSAP() {
		return keyImpl.key.getRSAP();
	}

	/**
	 * The private exponent of an RSA key.
	*/
	public byte[] getRSAPrivateExponent() {
		return keyImpl.key.getRSAPrivateExponent();
	}

	/**
	 * The Q value of an RSA key.
	*/
	public byte[] getRSAQ() {
		return keyImpl.key.getRSAQ();
	}

	/**
	 * The subject of a certificate that is associated with this key.
	*/
	public String getSubject() {
		return keyImpl.key.getSubject();
	}

	/**
	 * The key's comment.
	*/
	public void setComment(String newValue) throws ObnoRixException {
		try
		{
			keyImpl.key.setComment(newValue);
		}
		catch (OperationException e)
		{
			// Wraps the internal OperationException so callers only need to handle
			// ObnoRixException.
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The subject of a certificate that is associated with this key.
	*/
	public void setSubject(String newValue) throws ObnoRixException {
		try
		{
			keyImpl.key.setSubject(newValue);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(InputStream inpStream) throws ObnoRixException {
		// If loading throws, the exception leaves the constructor and no partly built key reaches
		// the caller.
		keyImpl = null;
		try
		{
			keyImpl = new KeyHolder(inpStream);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(InputStream inpStream, String Password) throws ObnoRixException {
		keyImpl = null;
		try
		{
			keyImpl = new KeyHolder(inpStream, Password);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(String fileName) throws ObnoRixException {
		keyImpl = null;
		try
		{
			keyImpl = new KeyHolder(fileName);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(String fileName, String Password) throws ObnoRixException {
		keyImpl = null;
		try
		{
			keyImpl = new KeyHolder(fileName, Password);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Keeps the given holder as it is, without copying it, so any change made through either
	 * reference shows in both.
	 */
	public SSHKey(KeyHolder keyImpl) {
		super();
		this.keyImpl = keyImpl;
	}

	public SSHKey(byte[] buffer, int offset, int size) throws ObnoRixException {
		keyImpl = null;
		try
		{
			// Copies the caller's array first, so later writes to it cannot reach the holder.
			// Offset and size index the copy exactly as they would the original; a null buffer is
			// passed on as null.
			keyImpl = new KeyHolder(buffer == null ? null : buffer.clone(), offset, size);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public SSHKey(byte[] buffer, int offset, int size, String Password) throws ObnoRixException {
		keyImpl = null;
		try
		{
			keyImpl = new KeyHolder(buffer == null ? null : buffer.clone(), offset, size, Password);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns the live holder, not a copy.
	 */
	public KeyHolder getKeyImpl() {
		return keyImpl;
	}
}
