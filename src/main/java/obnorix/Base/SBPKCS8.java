/*
 * Turns PKCS#8 result codes into exceptions. raisePKCS8Error returns quietly for 0 and throws
 * EElPKCS8Error with a fixed English message for codes 8961 to 8968. Every other value gets a
 * numbered generic message.
 */
package obnorix.Base;

public final class SBPKCS8
{
  /**
   * Non-zero codes are the facility base 8960 (ERROR_FACILITY_PKCS8) plus 1 through 9.
   */
  public static final int SB_PKCS8_ERROR_OK = 0;
	public static final int SB_PKCS8_ERROR_INVALID_ASN_DATA = 8961;
	public static final int SB_PKCS8_ERROR_INVALID_FORMAT = 8962;
	public static final int SB_PKCS8_ERROR_UNSUPPORTED_ALGORITHM = 8963;
	public static final int SB_PKCS8_ERROR_INVALID_PASSWORD = 8964;
	public static final int SB_PKCS8_ERROR_INVALID_VERSION = 8965;
	public static final int SB_PKCS8_ERROR_INVALID_PARAMETER = 8966;
	public static final int SB_PKCS8_ERROR_UNKNOWN = 8967;
	public static final int SB_PKCS8_ERROR_BUFFER_TOO_SMALL = 8968;
	public static final int SB_PKCS8_ERROR_NO_PRIVATE_KEY = 8969;
  
	public static final short ERROR_FACILITY_PKCS8 = (short)0x2300; /* 8960 */
  
	// resource strings:
	static final String sInvalidASNData = "Invalid ASN.1 sequence";
	static final String sInvalidFormat = "Invalid format";
	static final String sUnsupportedAlgorithm = "Unsupported algorithm";
	static final String sInvalidPassword = "Invalid password";
	static final String sInvalidVersion = "Invalid version";
	static final String sInvalidParameter = "Invalid internal parameters";
	static final String sUnknown = "Unknown error";
	static final String sBufferTooSmall = "Buffer too small";
	static final String sPKCS8Error = "PKCS8 error #%d";
  
	public static final void raisePKCS8Error(int code)
	{
		if (code == SB_PKCS8_ERROR_OK)
			return;

		// Each comparison subtracts a constant and tests for zero, which is an equality test.
		// Codes below 8961 skip the whole chain and go straight to the generic throw.
		if (code >= SB_PKCS8_ERROR_INVALID_ASN_DATA)
		{
			if ((code - SB_PKCS8_ERROR_INVALID_ASN_DATA) == 0)
				throw new EElPKCS8Error(code, sInvalidASNData);
			else
				if ((code - SB_PKCS8_ERROR_INVALID_FORMAT) == 0)
					throw new EElPKCS8Error(code, sInvalidFormat);
				else
					if ((code - SB_PKCS8_ERROR_UNSUPPORTED_ALGORITHM) == 0)
						throw new EElPKCS8Error(code, sUnsupportedAlgorithm);
					else
						if ((code - SB_PKCS8_ERROR_INVALID_PASSWORD) == 0)
							throw new EElPKCS8Error(code, sInvalidPassword);
						else
							if ((code - SB_PKCS8_ERROR_INVALID_VERSION) == 0)
								throw new EElPKCS8Error(code, sInvalidVersion);
							else
								if ((code - SB_PKCS8_ERROR_INVALID_PARAMETER) == 0)
									throw new EElPKCS8Error(code, sInvalidParameter);
								else
									if ((code - SB_PKCS8_ERROR_UNKNOWN) == 0)
										throw new EElPKCS8Error(code, sUnknown);
									else
										if ((code - SB_PKCS8_ERROR_BUFFER_TOO_SMALL) == 0)
											throw new EElPKCS8Error(code, sBufferTooSmall);
		}
		// Reached by codes with no fixed message: those below 8961, 8969
		// (SB_PKCS8_ERROR_NO_PRIVATE_KEY) and anything higher. Example: 8969 fails all eight
		// comparisons, and sPKCS8Error is thrown with 8969 passed for its %d.
		throw new EElPKCS8Error(code, sPKCS8Error, code);
	}
}
