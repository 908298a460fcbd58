package obnorix.XML;

/**
 * Raised by the XML encryptor when data or keys cannot be encrypted. Extends EElXMLError,
 * like EElXMLDecryptionError.
 */
public class EElXMLEncryptionError extends EElXMLError
{
	public EElXMLEncryptionError(int code, String message)
	{
		super(code, message);
	}
}
