package obnorix.PKI;

/**
 * PKCS#11 object classes and attribute types the object wrappers read and write (values as the
 * Cryptoki headers give them).
 */
public final class TPKCS11Constants
{
	public static final int CKO_DATA = 0;
	public static final int CKO_DOMAIN_PARAMETERS = 6;
	public static final long CKA_VALUE = 0x11L;
	public static final long CKA_APPLICATION = 0x10L;
	public static final long CKA_OBJECT_ID = 0x12L;
	public static final long CKA_KEY_TYPE = 0x100L;

	private TPKCS11Constants()
	{
	}
}
