/*
 * Shared base for JSON Web signing and encryption objects. It holds the payload bytes, a protected
 * and an unprotected JSON header, and three comma-separated lists of header parameter names that
 * decide where header values are stored. Key and key-set factories build keys bound to this object
 * and tag them with a key use taken from the concrete subclass. The get*FromHeaders readers search
 * the per-recipient, protected and unprotected headers in that order. The set*InHeaders writers
 * and updateHeadersFromKey/updateHeadersFromCert send each value to one header, removing it from
 * the others when it lands in the per-recipient or unprotected one.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElJWCryptoBase extends TSBBaseObject
{
	/**
	 * Characters that no name in a comma-separated header parameter list may contain;
	 * checkHeaderParams rejects any token holding one of them.
	 */
	static String prohibitedChars = "\t\n\r ,:[]{}";
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Comma-separated key member names, including the certificate names x5t, x5t#S256 and x5c,
	 * that the update methods copy into headers; the constructor sets it to "kid".
	 */
	protected String FKeyHeaderParams;
	/**
	 * Parsed form of FKeyHeaderParams. It is created by the field initializer, so it already
	 * exists when the constructor's setKeyHeaderParams call fills it, before the other lists are
	 * created.
	 */
	protected TElStringList FKeyHeaderParamsList = new TElStringList();
	/**
	 * Payload bytes; the string and JSON accessors read and write them as UTF-8 text.
	 */
	protected byte[] FData;
	protected TElJsonObject FProtectedHeader;
	protected TElJsonObject FUnprotectedHeader;
	protected String FUnprotectedHeaderParams;
	/**
	 * Names that the writers send to the unprotected header even when that header does not yet
	 * contain them.
	 */
	protected TElStringList FUnprotectedHeaderParamsList;
	protected String FPerRecipientHeaderParams;
	/**
	 * Names that the writers send to the per-recipient header whenever one is passed; it starts
	 * empty and this class never adds to it.
	 */
	protected TElStringList FPerRecipientHeaderParamsList;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns an empty key bound to this object; nothing is loaded into it.
	 */
	public final TElJWKey createKey() {
		TElJWKey result = new TElJWKey(this);
		return result;
	}

	public final TElJWKey createKeyFromJSON(TElJsonObject jwk) {
		return this.createKeyFromJSON(jwk, false);
	}

	public final TElJWKeySet createKeySet() {
		TElJWKeySet result = new TElJWKeySet(this);
		return result;
	}

	public final TElJWKeySet createKeySetFromJSON(TElJsonObject jwks) {
		return this.createKeySetFromJSON(jwks, false);
	}

	/**
	 * The password is converted to UTF-8 bytes and handled by the byte-array overload.
	 */
	public final TElJWKey createPasswordKey(String password) {
		return this.createPasswordKey(SBStrUtils.strToUTF8(password));
	}

	public final TElJWKey createKey(String JWK) {
		return this.createKey(JWK, "", false);
	}

	/**
	 * Loads the key with the use implied by this object's subclass unless ignoreKeyUse is true,
	 * and passes jwkUnknown as the key type.
	 */
	public final TElJWKey createKeyFromJSON(TElJsonObject jwk, boolean ignoreKeyUse) {
		TElJWKey result = new TElJWKey(this);
		try {
			result.loadFromJSON(jwk, this.getKeyUse(ignoreKeyUse), TSBJWKeyType.jwkUnknown);
		} catch (Throwable e) {
			// On a load failure the half-built key is freed with SBUtils.freeAndNil through a
			// one-element holder array, then the error is rethrown, so the caller never receives a
			// partly loaded key.
			Object[] resultRef = new Object[1];
			resultRef[0] = result;
			SBUtils.freeAndNil(resultRef);
			result = (TElJWKey) resultRef[0];
			throw e;
		}
		return result;
	}

	public final TElJWKeySet createKeySet(String JWKSet) {
		return this.createKeySet(JWKSet, "", false);
	}

	/**
	 * Same load-or-free pattern as createKeyFromJSON, applied to a whole key set.
	 */
	public final TElJWKeySet createKeySetFromJSON(TElJsonObject jwks, boolean ignoreKeyUse) {
		TElJWKeySet result = new TElJWKeySet(this);
		try {
			result.loadFromJSON(jwks, this.getKeyUse(ignoreKeyUse));
		} catch (Throwable e) {
			Object[] resultRef = new Object[1];
			resultRef[0] = result;
			SBUtils.freeAndNil(resultRef);
			result = (TElJWKeySet) resultRef[0];
			throw e;
		}
		return result;
	}

	/**
	 * Wraps the raw password bytes as an octet-sequence key, tagged with this object's key use;
	 * ignoring key use is not offered here.
	 */
	public final TElJWKey createPasswordKey(byte[] password) {
		TElJWKey result = new TElJWKey(this);
		result.setOctetSequence(password, this.getKeyUse(false));
		return result;
	}

	/**
	 * Parses JWK text and passes the password through to loadFromString. The shorter overloads
	 * pass an empty password. A failure frees the key and rethrows, as in createKeyFromJSON.
	 */
	public final TElJWKey createKey(String JWK, String password, boolean ignoreKeyUse) {
		TElJWKey result = new TElJWKey(this);
		try {
			result.loadFromString(JWK, password, this.getKeyUse(ignoreKeyUse), TSBJWKeyType.jwkUnknown);
		} catch (Throwable e) {
			Object[] resultRef = new Object[1];
			resultRef[0] = result;
			SBUtils.freeAndNil(resultRef);
			result = (TElJWKey) resultRef[0];
			throw e;
		}
		return result;
	}

	public final TElJWKeySet createKeySet(String JWKSet, String password, boolean ignoreKeyUse) {
		TElJWKeySet result = new TElJWKeySet(this);
		try {
			result.loadFromString(JWKSet, password, this.getKeyUse(ignoreKeyUse));
		} catch (Throwable e) {
			Object[] resultRef = new Object[1];
			resultRef[0] = result;
			SBUtils.freeAndNil(resultRef);
			result = (TElJWKeySet) resultRef[0];
			throw e;
		}
		return result;
	}

	public final TElJWKey createKey(String JWK, boolean ignoreKeyUse) {
		return this.createKey(JWK, "", ignoreKeyUse);
	}

	public final TElJWKeySet createKeySet(String JWKSet, boolean ignoreKeyUse) {
		return this.createKeySet(JWKSet, "", ignoreKeyUse);
	}

	/**
	 * Data starts as an empty array and both headers start as empty JSON objects. The unprotected
	 * and per-recipient name strings start empty with empty parsed lists.
	 */
	public TElJWCryptoBase() {
		super();
		this.setKeyHeaderParams("kid");
		this.FData = SBUtils.emptyArray();
		this.FProtectedHeader = new TElJsonObject();
		this.FUnprotectedHeader = new TElJsonObject();
		this.FUnprotectedHeaderParams = SBStrUtils.EmptyString;
		this.FUnprotectedHeaderParamsList = new TElStringList();
		this.FPerRecipientHeaderParams = SBStrUtils.EmptyString;
		this.FPerRecipientHeaderParamsList = new TElStringList();
	}

	/**
	 * Splits Value on commas, keeping empty tokens, and throws EElJWCryptoError if any token
	 * contains a character of prohibitedChars. For example "kid,x5t" passes, while "kid, x5t"
	 * fails because its second token starts with a space.
	 */
	public static void checkHeaderParams(Class TClass, String Value) {
		TElStringTokenizer tok = new TElStringTokenizer();
		try {
			tok.setSourceString(Value);
			tok.setDelimiters(",");
			tok.setReturnEmptyTokens(true);
			String S = "";
			String[] tokenRef = new String[1];
			ArrayHelper.initialize(tokenRef, 0);
			tokenRef[0] = S;
			while (tok.getNext(tokenRef)) {
				S = tokenRef[0];
				tokenRef[0] = S;
				// string positions are 1-based here; stringIndexOf yields 0 when the char is absent
				int i = 1;
				int tmp = i;
				// A null token gives last 0, so the character loop is skipped for it.
				int last = (S == null ? 0 : S.length());
				if (tmp <= last) {
					do {
						int charPos = SBStrUtils.stringIndexOf(prohibitedChars, S.charAt(i - 1));
						if (charPos >= 1) {
							throw new EElJWCryptoError("Invalid header params");
						}

						++i;
					}
					while (!(i > last));
				}

			}
		}
		finally {
			// The tokenizer is released in the finally block, so it is freed on the exception path
			// too.
			Object[] tokRef = new Object[1];
			tokRef[0] = tok;
			SBUtils.freeAndNil(tokRef);
			tok = (TElStringTokenizer) tokRef[0];
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Replaces the contents of List with the comma-separated names in Value; clearing first keeps
	 * names from an earlier value from staying in the list.
	 */
	public static void setParamsList(Class TClass, TElStringList List, String Value) {
		List.clear();
		TElStringTokenizer tok = new TElStringTokenizer();
		try {
			tok.setSourceString(Value);
			tok.setDelimiters(",");
			tok.getAll(List);
		}
		finally {
			Object[] tokRef = new Object[1];
			tokRef[0] = tok;
			SBUtils.freeAndNil(tokRef);
			tok = (TElStringTokenizer) tokRef[0];
		}
	}

	/**
	 * Frees the owned header objects and parameter lists before the base class tears down. Each
	 * freeAndNil call goes through a one-element array so the field can be written back from it.
	 */
	@Override
	public void Destroy() {
		Object[] unprotectedHeaderRef = new Object[1];
		unprotectedHeaderRef[0] = this.FUnprotectedHeader;
		SBUtils.freeAndNil(unprotectedHeaderRef);
		this.FUnprotectedHeader = (TElJsonObject) unprotectedHeaderRef[0];
		Object[] perRecipientListRef = new Object[1];
		perRecipientListRef[0] = this.FPerRecipientHeaderParamsList;
		SBUtils.freeAndNil(perRecipientListRef);
		this.FPerRecipientHeaderParamsList = (TElStringList) perRecipientListRef[0];
		Object[] repeatedHeaderRef = new Object[1];
		repeatedHeaderRef[0] = this.FUnprotectedHeader;
		SBUtils.freeAndNil(repeatedHeaderRef);
		this.FUnprotectedHeader = (TElJsonObject) repeatedHeaderRef[0];
		Object[] unprotectedListRef = new Object[1];
		unprotectedListRef[0] = this.FUnprotectedHeaderParamsList;
		SBUtils.freeAndNil(unprotectedListRef);
		this.FUnprotectedHeaderParamsList = (TElStringList) unprotectedListRef[0];
		Object[] protectedHeaderRef = new Object[1];
		protectedHeaderRef[0] = this.FProtectedHeader;
		SBUtils.freeAndNil(protectedHeaderRef);
		this.FProtectedHeader = (TElJsonObject) protectedHeaderRef[0];
		Object[] keyParamsListRef = new Object[1];
		keyParamsListRef[0] = this.FKeyHeaderParamsList;
		SBUtils.freeAndNil(keyParamsListRef);
		this.FKeyHeaderParamsList = (TElStringList) keyParamsListRef[0];
		super.Destroy();
	}

	/**
	 * Computes a keyed hash. The key is loaded into HMAC key material on this object's crypto
	 * provider manager, and hashAlg selects the hash. Data is fed in a single update, and finish
	 * returns the result.
	 */
	public final byte[] calcHMACSHA(int hashAlg, byte[] key, byte[] data) {
		byte[] result;
		TElHMACKeyMaterial keyMaterial = new TElHMACKeyMaterial(this.getCPM(), null);
		try {
			keyMaterial.setKey(key);
			TElHashFunction hf = new TElHashFunction(hashAlg, keyMaterial, this.getCPM(), null);
			try {
				hf.update(data);
				result = hf.finish();
			} finally {
				// The hash function is freed before the key material it was built on, and both are
				// freed even when hashing throws.
				Object[] hfRef = new Object[1];
				hfRef[0] = hf;
				SBUtils.freeAndNil(hfRef);
				hf = (TElHashFunction) hfRef[0];
			}
		} finally {
			Object[] keyMaterialRef = new Object[1];
			keyMaterialRef[0] = keyMaterial;
			SBUtils.freeAndNil(keyMaterialRef);
			keyMaterial = (TElHMACKeyMaterial) keyMaterialRef[0];
		}
		return result;
	}

	/**
	 * Returns the first hit from the per-recipient, protected and unprotected headers, searched in
	 * that order. With "b64" set in both the protected and unprotected headers, the protected
	 * value wins. Null per-recipient or unprotected headers are skipped. If no header holds the
	 * name, required throws EElJWCryptoError, and otherwise defaultValue is returned.
	 */
	public final boolean getBooleanValueFromHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, boolean required, String name, boolean defaultValue) {
		boolean result = defaultValue;
		if ((perRecipientHeader == null) || (!perRecipientHeader.valueExists(name))) {
			if (!protectedHeader.valueExists(name)) {
				if ((unprotectedHeader == null) || (!unprotectedHeader.valueExists(name))) {
					if (required) {
						String message;
						Object[] formatArgs = new Object[1];
						formatArgs[0] = name;
						message = SBStrUtils.format("Required value \"%s\" not found in headers", formatArgs);
						throw new EElJWCryptoError(message);
					}
				}
				else {
					result = unprotectedHeader.getBooleanValue(name);
				}
			}
			else {
				result = protectedHeader.getBooleanValue(name);
			}
		}
		else {
			result = perRecipientHeader.getBooleanValue(name);
		}
		return result;
	}

	/**
	 * Same field as getCryptoProviderManager; this final form is the one calcHMACSHA uses.
	 */
	public final TElCustomCryptoProviderManager getCPM() {
		return this.FCryptoProviderManager;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return this.FCryptoProviderManager;
	}

	public final byte[] getData() {
		return this.FData;
	}

	/**
	 * Parses the payload bytes as JSON text and returns the top-level object through
	 * SBJWCrypto.getJSONObject.
	 */
	public final TElJsonObject getDataAsJSON() {
		return SBJWCrypto.getJSONObject(TElJsonEntity.read(this.FData), true);
	}

	public final String getDataAsString() {
		return SBStrUtils.utf8ToStr(this.FData);
	}

	/**
	 * Same lookup order and required/default rule as getBooleanValueFromHeaders; the (int) cast
	 * narrows whatever getIntegerValue returns.
	 */
	public final int getIntValueFromHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, boolean required, String name, int defaultValue) {
		int result = defaultValue;
		if ((perRecipientHeader == null) || (!perRecipientHeader.valueExists(name))) {
			if (!protectedHeader.valueExists(name)) {
				if ((unprotectedHeader == null) || (!unprotectedHeader.valueExists(name))) {
					if (required) {
						String message;
						Object[] formatArgs = new Object[1];
						formatArgs[0] = name;
						message = SBStrUtils.format("Required value \"%s\" not found in headers", formatArgs);
						throw new EElJWCryptoError(message);
					}
				}
				else {
					result = (int) unprotectedHeader.getIntegerValue(name);
				}
			}
			else {
				result = (int) protectedHeader.getIntegerValue(name);
			}
		}
		else {
			result = (int) perRecipientHeader.getIntegerValue(name);
		}
		return result;
	}

	/**
	 * An explicit key takes priority and is returned only if isCompatible accepts this object's
	 * key use, algIdentifier and keyUse. An incompatible explicit key yields null without falling
	 * back to keySet. Without one, keySet.getBetterKey chooses by keyID, use, algorithm, keyUse
	 * and defaultMinBits. With neither, the result is null.
	 */
	public final TElJWKey getKey(String keyID, TSBJWKeyType algIdentifier, int keyUse, int defaultMinBits, TElJWKey explicitKey, TElJWKeySet keySet) {
		TElJWKey result;
		if (explicitKey == null) {
			if (keySet != null) {
				result = keySet.getBetterKey(keyID, this.getKeyUse(false), algIdentifier, keyUse, defaultMinBits);
			}
			else {
				result = null;
			}
		}
		else if (explicitKey.isCompatible(this.getKeyUse(false), algIdentifier, keyUse)) {
			result = explicitKey;
		}
		else {
			result = null;
		}
		return result;
	}

	public String getKeyHeaderParams() {
		return this.FKeyHeaderParams;
	}

	/**
	 * A TElJWSignature yields the signature use and a TElJWEncryption the encryption use.
	 * ignoreUse true, or any other subclass, gives jwuseUnknown, which the factories then pass on.
	 */
	public final TSBJWKeyUse getKeyUse(boolean ignoreUse) {
		TSBJWKeyUse result = TSBJWKeyUse.jwuseUnknown;
		if (!ignoreUse && this instanceof TElJWSignature) {
			result = TSBJWKeyUse.jwuseSignature;
		}
		else if (!ignoreUse && this instanceof TElJWEncryption) {
			result = TSBJWKeyUse.jwuseEncryption;
		}
		return result;
	}

	/**
	 * Same lookup order as the other readers, but there is no default value: an absent name that
	 * is not required gives null.
	 */
	public final TElJsonObject getObjectValueFromHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, boolean required, String name) {
		TElJsonObject result = null;
		if ((perRecipientHeader == null) || (!perRecipientHeader.valueExists(name))) {
			if (!protectedHeader.valueExists(name)) {
				if ((unprotectedHeader == null) || (!unprotectedHeader.valueExists(name))) {
					if (required) {
						String message;
						Object[] formatArgs = new Object[1];
						formatArgs[0] = name;
						message = SBStrUtils.format("Required value \"%s\" not found in headers", formatArgs);
						throw new EElJWCryptoError(message);
					}
				}
				else {
					result = unprotectedHeader.getObject(name);
				}
			}
			else {
				result = protectedHeader.getObject(name);
			}
		}
		else {
			result = perRecipientHeader.getObject(name);
		}
		return result;
	}

	public TElJsonObject getProtectedHeader() {
		return this.FProtectedHeader;
	}

	/**
	 * Allocates length bytes and fills all of them, starting at offset 0, from
	 * SBRandom.sbRndGenerate.
	 */
	public final byte[] getRandom(int length) {
		byte[] result;
		byte[] auxil = (byte[]) ArrayHelper.ensureArray(new byte[0], new byte[length], false, true);
		SBRandom.sbRndGenerate(auxil, 0, length);
		result = auxil;
		return result;
	}

	/**
	 * Same order and required rule as the other readers. For example, looking up "kid" with
	 * required false and default "" returns "" when no header holds it.
	 */
	public final String getStringValueFromHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, boolean required, String name, String defaultValue) {
		String result = defaultValue;
		if ((perRecipientHeader == null) || (!perRecipientHeader.valueExists(name))) {
			if (!protectedHeader.valueExists(name)) {
				if ((unprotectedHeader == null) || (!unprotectedHeader.valueExists(name))) {
					if (required) {
						String message;
						Object[] formatArgs = new Object[1];
						formatArgs[0] = name;
						message = SBStrUtils.format("Required value \"%s\" not found in headers", formatArgs);
						throw new EElJWCryptoError(message);
					}
				}
				else {
					result = unprotectedHeader.getStringValue(name);
				}
			}
			else {
				result = protectedHeader.getStringValue(name);
			}
		}
		else {
			result = perRecipientHeader.getStringValue(name);
		}
		return result;
	}

	public final void getToken(TElJWToken value) {
		// the reverse of setToken: the claims from the data, the header from the one setToken filled
		value.loadFromJSON((this.FProtectedHeader.getCount() > 0) ? this.FProtectedHeader : this.FUnprotectedHeader, this.getDataAsJSON());
	}

	public TElJsonObject getUnprotectedHeader() {
		return this.FUnprotectedHeader;
	}

	public String getUnprotectedHeaderParams() {
		return this.FUnprotectedHeaderParams;
	}

	/**
	 * Sends one value to at most one header. A name listed in FPerRecipientHeaderParamsList goes
	 * to a non-null per-recipient header and is deleted from the other two. Otherwise, a name
	 * already in the unprotected header or listed in FUnprotectedHeaderParamsList goes there and
	 * is deleted from the protected one. Any other name goes to the protected header, if one is
	 * given. With unprotected params "x5c", an "x5c" call lands in the unprotected header.
	 */
	public final void setArrayValueInHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, String name, TElJsonArray value) {
		if ((perRecipientHeader == null) || (this.FPerRecipientHeaderParamsList.indexOf(name) < 0)) {
			if ((unprotectedHeader == null) || ((!unprotectedHeader.valueExists(name)) && (this.FUnprotectedHeaderParamsList.indexOf(name) < 0))) {
				if (protectedHeader != null) {
					protectedHeader.setArray(name, value);
				}
			}
			else {
				unprotectedHeader.setArray(name, value);
				if (protectedHeader != null) {
					protectedHeader.deleteValue(name);
				}
			}
		}
		else {
			perRecipientHeader.setArray(name, value);
			if (protectedHeader != null) {
				protectedHeader.deleteValue(name);
			}

			if (unprotectedHeader != null) {
				unprotectedHeader.deleteValue(name);
			}

		}
	}

	/**
	 * Same routing rules as setArrayValueInHeaders, applied to a boolean value.
	 */
	public final void setBooleanValueInHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, String name, boolean value) {
		if ((perRecipientHeader == null) || (this.FPerRecipientHeaderParamsList.indexOf(name) < 0)) {
			if ((unprotectedHeader == null) || ((!unprotectedHeader.valueExists(name)) && (this.FUnprotectedHeaderParamsList.indexOf(name) < 0))) {
				if (protectedHeader != null) {
					protectedHeader.setBooleanValue(name, value);
				}
			}
			else {
				unprotectedHeader.setBooleanValue(name, value);
				protectedHeader.deleteValue(name);
			}
		}
		else {
			perRecipientHeader.setBooleanValue(name, value);
			protectedHeader.deleteValue(name);
			if (unprotectedHeader != null) {
				unprotectedHeader.deleteValue(name);
			}
		}
	}

	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
		this.FCryptoProviderManager = Value;
	}

	public final void setData(byte[] Value) {
		this.FData = Value;
	}

	public final void setDataAsJSON(TElJsonObject Value) {
		this.FData = SBStrUtils.strToUTF8(Value.write());
	}

	public final void setDataAsString(String Value) {
		this.FData = SBStrUtils.strToUTF8(Value);
	}

	/**
	 * Same routing rules as setArrayValueInHeaders, applied to an integer value.
	 */
	public final void setIntValueInHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, String name, int value) {
		if ((perRecipientHeader == null) || (this.FPerRecipientHeaderParamsList.indexOf(name) < 0)) {
			if ((unprotectedHeader == null) || ((!unprotectedHeader.valueExists(name)) && (this.FUnprotectedHeaderParamsList.indexOf(name) < 0))) {
				if (protectedHeader != null) {
					protectedHeader.setIntegerValue(name, value);
				}
			}
			else {
				unprotectedHeader.setIntegerValue(name, value);
				protectedHeader.deleteValue(name);
			}
		}
		else {
			perRecipientHeader.setIntegerValue(name, value);
			protectedHeader.deleteValue(name);
			if (unprotectedHeader != null) {
				unprotectedHeader.deleteValue(name);
			}
		}
	}

	/**
	 * Validates before storing, so a rejected value leaves both the string and its parsed list
	 * unchanged.
	 */
	public final void setKeyHeaderParams(String value) {
		checkHeaderParams(this.getClass(), value);
		this.FKeyHeaderParams = value;
		setParamsList(this.getClass(), this.FKeyHeaderParamsList, value);
	}

	/**
	 * Same routing rules as setArrayValueInHeaders, applied to a nested JSON object.
	 */
	public final void setObjectValueInHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, String name, TElJsonObject value) {
		if ((perRecipientHeader == null) || (this.FPerRecipientHeaderParamsList.indexOf(name) < 0)) {
			if ((unprotectedHeader == null) || ((!unprotectedHeader.valueExists(name)) && (this.FUnprotectedHeaderParamsList.indexOf(name) < 0))) {
				if (protectedHeader != null) {
					protectedHeader.setObject(name, value);
				}
			}
			else {
				unprotectedHeader.setObject(name, value);
				if (protectedHeader != null) {
					protectedHeader.deleteValue(name);
				}
			}
		}
		else {
			perRecipientHeader.setObject(name, value);
			if (protectedHeader != null) {
				protectedHeader.deleteValue(name);
			}

			if (unprotectedHeader != null) {
				unprotectedHeader.deleteValue(name);
			}

		}
	}

	/**
	 * Copies value into the owned header object instead of replacing the reference, so
	 * FProtectedHeader stays the instance that Destroy frees.
	 */
	public final void setProtectedHeader(TElJsonObject value) {
		this.FProtectedHeader.assign(value);
	}

	/**
	 * Same routing rules as setArrayValueInHeaders; updateHeadersFromCert uses this for the
	 * thumbprint names.
	 */
	public final void setStringValueInHeaders(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, String name, String value) {
		if ((perRecipientHeader == null) || (this.FPerRecipientHeaderParamsList.indexOf(name) < 0)) {
			if ((unprotectedHeader == null) || ((!unprotectedHeader.valueExists(name)) && (this.FUnprotectedHeaderParamsList.indexOf(name) < 0))) {
				if (protectedHeader != null) {
					protectedHeader.setStringValue(name, value);
				}
			}
			else {
				unprotectedHeader.setStringValue(name, value);
				if (protectedHeader != null) {
					protectedHeader.deleteValue(name);
				}
			}
		}
		else {
			perRecipientHeader.setStringValue(name, value);
			if (protectedHeader != null) {
				protectedHeader.deleteValue(name);
			}

			if (unprotectedHeader != null) {
				unprotectedHeader.deleteValue(name);
			}

		}
	}

	/**
	 * The token's claims become the payload, written as UTF-8 JSON text through setDataAsJSON.
	 */
	public final void setToken(TElJWToken value, boolean useProtectedHeader) {
		this.setDataAsJSON(value.getClaims());
		TElJsonObject hdr = value.getHeader();
		// the token header goes to one header and the other one is cleared
		if (!useProtectedHeader) {
			this.setUnprotectedHeader(hdr);
			this.FProtectedHeader.clear();
		}
		else {
			this.setProtectedHeader(hdr);
			this.FUnprotectedHeader.clear();
		}
	}

	public final void setUnprotectedHeader(TElJsonObject value) {
		this.FUnprotectedHeader.assign(value);
	}

	/**
	 * Same validate-then-parse order as setKeyHeaderParams, for the names sent to the unprotected
	 * header.
	 */
	public final void setUnprotectedHeaderParams(String value) {
		checkHeaderParams(this.getClass(), value);
		this.FUnprotectedHeaderParams = value;
		setParamsList(this.getClass(), this.FUnprotectedHeaderParamsList, value);
	}

	/**
	 * Writes certificate headers only for names present in FKeyHeaderParamsList, so with the
	 * default "kid" list nothing is written. Nothing happens for a null certificate or an empty
	 * list, and each value is routed through the set*InHeaders writers.
	 */
	public final void updateHeadersFromCert(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, TElX509Certificate certificate, TElCustomCertStorage additionalCertificates) {
		if ((certificate != null) && (this.FKeyHeaderParamsList.getCount() > 0)) {
			byte[] derBytes = new byte[0];
			if (this.FKeyHeaderParamsList.indexOf("x5t") >= 0) {
				// x5t carries the certificate's SHA-1 hash as 20 bytes, base64url-encoded.
				derBytes = SBBufferUtils.digestToByteArray160(certificate.getHashSHA1());
				this.setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "x5t", SBJWCrypto.base64UrlEncodeBytes(derBytes));
			}

			if (this.FKeyHeaderParamsList.indexOf("x5t#S256") >= 0) {
				// x5t#S256 carries the 32-byte SHA-256 hash, base64url-encoded the same way.
				derBytes = SBBufferUtils.digestToByteArray256(certificate.getHashSHA256());
				this.setStringValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "x5t#S256", SBJWCrypto.base64UrlEncodeBytes(derBytes));
			}

			// x5c starts with this certificate's binary encoding, then appends each certificate of
			// additionalCertificates in index order. Each entry is encoded by
			// SBEncoding.base64EncodeArray rather than the base64url helper used for the
			// thumbprints.
			if (this.FKeyHeaderParamsList.indexOf("x5c") >= 0) {
				TElJsonArray arr = new TElJsonArray();
				try {
					derBytes = certificate.getCertificateBinary();
					arr.append(SBEncoding.base64EncodeArray(derBytes, false));
					if (additionalCertificates != null) {
						for (int ii = 0, last = additionalCertificates.getCount() - 1; ii <= last; ii++) {
							derBytes = additionalCertificates.getCertificate(ii).getCertificateBinary();
							arr.append(SBEncoding.base64EncodeArray(derBytes, false));
						}
					}

					this.setArrayValueInHeaders(protectedHeader, unprotectedHeader, perRecipientHeader, "x5c", arr);
				} finally {
					// Releases the last certificate buffer and frees the local array whether or
					// not the header write succeeded.
					byte[][] derBytesRef = new byte[1][];
					ArrayHelper.initialize(derBytesRef, 0);
					derBytesRef[0] = derBytes;
					SBUtils.releaseArray(derBytesRef);
					derBytes = derBytesRef[0];
					Object[] arrRef = new Object[1];
					arrRef[0] = arr;
					SBUtils.freeAndNil(arrRef);
					arr = (TElJsonArray) arrRef[0];
				}
			}

		}
	}

	/**
	 * Saves the key to JSON and copies each member whose name appears in FKeyHeaderParamsList into
	 * a header, so with the default list only kid is copied. Members are cloned because pubJWK is
	 * freed in the finally block.
	 */
	public final void updateHeadersFromKey(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJsonObject perRecipientHeader, TElJWKey key) {
		if ((key != null) && (this.FKeyHeaderParamsList.getCount() > 0)) {
			TElJsonObject pubJWK = key.saveToJSON(false, false);
			try {
				for (int ii = 0, last = pubJWK.getCount() - 1; ii <= last; ii++) {
					String keyParamName = pubJWK.nameAtIndex(ii);
					if (this.FKeyHeaderParamsList.indexOf(keyParamName) >= 0) {
						TElJsonEntity val = pubJWK.valueAtIndex(ii).clone_2();
						// Routing differs from the set*InHeaders writers: a name the per-recipient
						// header already holds also sends the value there, as well as a name
						// listed in FPerRecipientHeaderParamsList.
						if ((perRecipientHeader == null) || ((!perRecipientHeader.valueExists(keyParamName)) && (this.FPerRecipientHeaderParamsList.indexOf(keyParamName) < 0))) {
							if ((unprotectedHeader == null) || ((!unprotectedHeader.valueExists(keyParamName)) && (this.FUnprotectedHeaderParamsList.indexOf(keyParamName) < 0))) {
								if (protectedHeader != null) {
									protectedHeader.setValue(keyParamName, val);
								}
							}
							else {
								unprotectedHeader.setValue(keyParamName, val);
								if (protectedHeader != null) {
									protectedHeader.deleteValue(keyParamName);
								}
							}
						}
						else {
							// The per-recipient copy takes precedence, so the name is removed from
							// both shared headers.
							perRecipientHeader.setValue(keyParamName, val);
							if (unprotectedHeader != null) {
								unprotectedHeader.deleteValue(keyParamName);
							}
							if (protectedHeader != null) {
								protectedHeader.deleteValue(keyParamName);
							}
						}
					}
				}
			}
			finally {
				Object[] pubJWKRef = new Object[1];
				pubJWKRef[0] = pubJWK;
				SBUtils.freeAndNil(pubJWKRef);
				pubJWK = (TElJsonObject) pubJWKRef[0];
			}
		}
	}
}
