package obnorix;

/**
An instance of this class is used to provide information about the external crypto service to the ObnoRix components. In certain cases, the component needs to perform some cryptographic operation within the key string. Private key or a smart card is a typical example, when cryptographic operations are performed within the device holding the key rather than in memory. So the component knows that, it needs to perform an operation with a key identified by <b>KeyID</b> and it may call to an external cryptographic service.
*/
@SuppressWarnings("all")
public class ExternalCrypto implements Cloneable {
	/**
	Type of signature produced by external signing service.
	*/
	public static final int asmdPKCS1 = 0;
	/**
	Type of signature produced by external signing service.
	*/
	public static final int asmdPKCS7 = 1;
	/**
	External Crypto integration mode.
	*/
	public static final int ecmDefault = 0;
	/**
	External Crypto integration mode.
	*/
	public static final int ecmDisabled = 1;
	/**
	External Crypto integration mode.
	*/
	public static final int ecmGeneric = 2;
	/**
	External Crypto integration mode.
	*/
	public static final int ecmDCAuth = 3;
	/**
	External Crypto integration mode.
	*/
	public static final int ecmDCAuthJSON = 4;
	/**
	 * Every property reads or writes a field of this settings object. Wrappers over the same
	 * object see each other's changes.
	 */
	private app.signing.ExternalCryptoData config = null;

	public ExternalCrypto() {
		config = new app.signing.ExternalCryptoData();
	}


	/**
	 * Wraps the given settings without copying, so changes made through this wrapper reach every
	 * other holder of the same object.
	 */
	public ExternalCrypto(app.signing.ExternalCryptoData config) {
		this.config = config;
	}


	public app.signing.ExternalCryptoData getConfig() {
		return config;
	}

	/**
	 * The clone gets its own settings object of the same kind, filled through copyFrom, rather
	 * than a shared reference.
	 */
	public Object clone() {
		app.signing.ExternalCryptoData cloned = (app.signing.ExternalCryptoData)(config.newInstance());
		cloned.copyFrom(config);
		return new ExternalCrypto(cloned);
	}

	public String getAsyncDocumentID() {
		return config.tag;
	}

	/**
	 * Each setter rethrows any OperationException raised while writing the settings as
	 * ObnoRixException.
	 */
	public void setAsyncDocumentID(String value)
		throws ObnoRixException
	{
		try {
			config.tag = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getCustomParams() {
		return config.alias;
	}

	public void setCustomParams(String value)
		throws ObnoRixException
	{
		try {
			config.alias = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getData() {
		return config.label;
	}

	public void setData(String value)
		throws ObnoRixException
	{
		try {
			config.label = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public boolean getExternalHashCalculation() {
		return config.enabled;
	}

	public void setExternalHashCalculation(boolean value)
		throws ObnoRixException
	{
		try {
			config.enabled = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Only a numeric id is stored; the name is derived from it on every read.
	 */
	public String getHashAlgorithm() {
		return app.signing.CryptoMappings.hashAlgorithmNameFromId(config.code);
	}

	public void setHashAlgorithm(String value)
		throws ObnoRixException
	{
		try {
			// an empty name selects the fixed default algorithm id
			if (app.signing.ValueUtils.isEmpty(value)) {
				config.code = 28932;
			} else {
				// A non-empty name is mapped to its id; an OperationException from the lookup is
				// rethrown as ObnoRixException.
				config.code = app.signing.CryptoMappings.hashAlgorithmIdFromName(value);
			}
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getKeyID() {
		return config.title;
	}

	public void setKeyID(String value)
		throws ObnoRixException
	{
		try {
			config.title = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getKeySecret() {
		return config.subject;
	}

	public void setKeySecret(String value)
		throws ObnoRixException
	{
		try {
			config.subject = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * getMethod reads the settings field mode, while getMode reads level; keep each pair matched
	 * when editing.
	 */
	public int getMethod() {
		return config.mode;
	}

	public void setMethod(int value)
		throws ObnoRixException
	{
		try {
			config.mode = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public int getMode() {
		return config.level;
	}

	public void setMode(int value)
		throws ObnoRixException
	{
		try {
			config.level = value;
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getPublicKeyAlgorithm() {
		return app.signing.CryptoMappings.algorithmNameFromId(config.limit);
	}

	/**
	 * Unlike setHashAlgorithm, there is no default for an empty name here; every value goes
	 * straight to the lookup.
	 */
	public void setPublicKeyAlgorithm(String value)
		throws ObnoRixException
	{
		try {
			config.limit = app.signing.CryptoMappings.algorithmIdFromName(value);
		} catch (app.signing.OperationException e) {
			throw new ObnoRixException(e);
		}
	}

}
