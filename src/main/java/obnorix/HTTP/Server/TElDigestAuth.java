/*
 * Holds the fields of an HTTP Digest authorization exchange and computes the expected response
 * from them. init fills the user name, response, nonce, opaque, cnonce, nc, uri, qop and realm
 * from a header string, while the request method and password are set only through their setters.
 * calcHash combines these fields with calcHA1 and two more passes of the same hash, lowercasing
 * each digest. The request method, URI and nonce therefore have to be in place before calcHash is
 * called.
 */
package obnorix.HTTP.Server;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBString;

public class TElDigestAuth extends TSBBaseObject {

	protected String FNonce;
	protected String FOpaque;
	protected String FQop;
	protected String FRealm;
	protected String FRequestMethod;
	protected String FRequestURI;
	protected String FResponse;
	protected String FUserName;
	protected String FcNonce;
	protected String FcNonceCount;
	/**
	 * getPassword returns a new TSBString filled from this field by fpcDeepCopy, and setPassword
	 * copies into this field, so the field reference itself is never handed out.
	 */
	protected TSBString FPassword = new TSBString();

	// Parses the comma-separated name=value pairs of a Digest authorization header
	public final void init(String header) {
		String header1;
		String key;
		String value;
		int pos;
		int posStart;
		int headerLen;
		// pos walks the header and posStart marks where the current segment begins; headerLen is
		// the length plus one, so a null or empty header gives 1, the loop is skipped and no field
		// changes.
		pos = 1;
		posStart = pos;
		header1 = "";
		headerLen = (header == null ? 0 : header.length()) + 1;
		if (headerLen >= 2) {
			while (true) {
				// A segment closes when pos reaches headerLen - 1 or charAt(pos) is a comma (44),
				// and that piece is then split at '=' (61) into key and value.
				if ((pos + 1) == (headerLen) || (header).charAt(pos) == 44) {
					header1 = SBStrUtils.stringSubstring(header, posStart, (pos + 1) - posStart);
					{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);String[] s1 = new String[1];ArrayHelper.fillEmpty(s1, 0);SBStrUtils.stringSplitPV(header1, s0, s1, (char) 61);key = s0[0];value = s1[0];}
					value = SBStrUtils.stringTrim(value);
					// The value is trimmed first, and is cut down to its inner part only when it
					// has at least three characters and both starts and ends with a double quote
					// (34).
					if (value != null && (value).length() >= 3 && (value).charAt(0) == 34 && (value).charAt(value.length() - 1) == 34) {
						value = SBStrUtils.stringSubstring(value, 2, value.length() - 2);
					}
					// Keys are trimmed and uppercased, so Username, nonce and NC all match;
					// unknown keys are ignored, and a key repeated in the header keeps its last
					// value.
					key = SBStrUtils.stringTrim(SBStrUtils.stringToUpper(key));
					if (key.equals("USERNAME")) {
						this.FUserName = value;
					} else if (key.equals("RESPONSE")) {
						this.FResponse = value;
					} else if (key.equals("NONCE")) {
						this.FNonce = value;
					} else if (key.equals("OPAQUE")) {
						this.FOpaque = value;
					} else if (key.equals("CNONCE")) {
						this.FcNonce = value;
					} else if (key.equals("NC")) {
						this.FcNonceCount = value;
					} else if (key.equals("URI")) {
						this.FRequestURI = value;
					} else if (key.equals("QOP")) {
						this.FQop = value;
					} else if (key.equals("REALM")) {
						this.FRealm = value;
					}
					// Moving posStart two past pos steps over the comma; spaces left after it are
					// removed by the trims above.
					posStart = pos + 2;
				}
				if (headerLen <= (pos) + (1)) {
					break;
				}
				pos++;
			}
		}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = header1;SBUtils.releaseString(s0);}
	}

	/**
	 * Hashes the string user:realm:password, for example bob:r:p, with the same algorithm constant
	 * that calcHash uses, and returns the digest through binaryToString. The hash object is freed
	 * in the finally block even if hashing throws.
	 */
	public static String calcHA1(String userName, String realm, String password) {
		String result;
		TElHashFunction hash;
		hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
		try {
			hash.reset();
			{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = "";String[] s1 = new String[5];ArrayHelper.fillEmpty(s1, 0);s1[0] = userName;s1[1] = ":";s1[2] = realm;s1[3] = ":";s1[4] = password;ArrayHelper.concat(s0, s1);result = s0[0];}
			hash.update(SBUtils.bytesOfString(result));
			result = SBBufferUtils.binaryToString(hash.finish());
		}
		finally {
			{Object[] o0 = new Object[]{hash};SBUtils.freeAndNil(o0);hash = (TElHashFunction)o0[0];}
		}
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Each string field, and the password's value, is passed through releaseString and the result
	 * written back before the base Destroy runs.
	 */
	@Override
	public void Destroy() {
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FUserName;SBUtils.releaseString(s0);FUserName = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FPassword.value;SBUtils.releaseString(s0);FPassword.value = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FResponse;SBUtils.releaseString(s0);FResponse = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FNonce;SBUtils.releaseString(s0);FNonce = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FOpaque;SBUtils.releaseString(s0);FOpaque = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FcNonce;SBUtils.releaseString(s0);FcNonce = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FcNonceCount;SBUtils.releaseString(s0);FcNonceCount = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FRealm;SBUtils.releaseString(s0);FRealm = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FRequestMethod;SBUtils.releaseString(s0);FRequestMethod = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FRequestURI;SBUtils.releaseString(s0);FRequestURI = s0[0];}
		{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = FQop;SBUtils.releaseString(s0);FQop = s0[0];}
		super.Destroy();
	}

	// Computes the digest response; HA1 is derived from the stored credentials when empty
	public final String calcHash(String ha1) {
		String result;
		String paddedCount;
		String nonceCount;
		String ha2;
		TElHashFunction hash;
		paddedCount = "";
		hash = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
		try {
			// A null or empty ha1 is derived from the stored user name, realm and a copy of the
			// password; a supplied ha1 is used as given apart from lowercasing.
			if (ha1 == null || (ha1).length() == 0) {
				ha1 = calcHA1(this.getUserName(), this.FRealm, TSBString.assign(getPassword()));
			}
			ha1 = SBStrUtils.lowerCase(ha1);
			hash.reset();
			{String[] s0 = new String[1];ArrayHelper.fillEmpty(s0, 0);s0[0] = "";String[] s1 = new String[3];ArrayHelper.fillEmpty(s1, 0);s1[0] = this.FRequestMethod;s1[1] = ":";s1[2] = this.FRequestURI;ArrayHelper.concat(s0, s1);ha2 = s0[0];}
			hash.update(SBUtils.bytesOfString(ha2));
			ha2 = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(hash.finish()));
			hash.reset();
			hash.update(SBUtils.bytesOfString(ha1));
			hash.update(SBUtils.bytesOfString(":"));
			hash.update(SBUtils.bytesOfString(this.FNonce));
			hash.update(SBUtils.bytesOfString(":"));
			// With a qop the hashed input is ha1:nonce:nc:cnonce:qop:ha2, without one it is
			// ha1:nonce:ha2; each colon goes in as its own update.
			if (!SBStrUtils.stringIsEmpty(this.FQop)) {
				nonceCount = this.FcNonceCount;
				// nc is left-padded with '0' (48) to eight characters, so 1 becomes 00000001; a
				// null nc counts as length zero.
				paddedCount = SBStrUtils.prefixString(nonceCount, 8 - (nonceCount == null ? 0 : nonceCount.length()), (char) 48);
				hash.update(SBUtils.bytesOfString(paddedCount));
				hash.update(SBUtils.bytesOfString(":"));
				hash.update(SBUtils.bytesOfString(this.FcNonce));
				hash.update(SBUtils.bytesOfString(":"));
				hash.update(SBUtils.bytesOfString(this.FQop));
				hash.update(SBUtils.bytesOfString(":"));
			} else {
				nonceCount = "";
			}
			hash.update(SBUtils.bytesOfString(ha2));
			// The final digest is lowercased as well before it is returned.
			result = SBBufferUtils.binaryToString(hash.finish());
			result = SBStrUtils.lowerCase(result);
			{String[] o0 = new String[1];ArrayHelper.fillEmpty(o0, 0);o0[0] = ":";SBUtils.releaseString(o0);}
			{String[] o0 = new String[1];ArrayHelper.fillEmpty(o0, 0);o0[0] = paddedCount;SBUtils.releaseString(o0);}
			{String[] o0 = new String[1];ArrayHelper.fillEmpty(o0, 0);o0[0] = nonceCount;SBUtils.releaseString(o0);}
			{String[] o0 = new String[1];ArrayHelper.fillEmpty(o0, 0);o0[0] = ha1;SBUtils.releaseString(o0);}
			{String[] o0 = new String[1];ArrayHelper.fillEmpty(o0, 0);o0[0] = ha2;SBUtils.releaseString(o0);}
		}
		finally {
			{Object[] o0 = new Object[]{hash};SBUtils.freeAndNil(o0);hash = (TElHashFunction)o0[0];}
		}
		return result;
	}

	public String getNonce() {
		return FNonce;
	}

	public TSBString getPassword() {
		TSBString result = new TSBString();
		FPassword.fpcDeepCopy(result);
		return result;
	}

	public String getRequestMethod() {
		return FRequestMethod;
	}

	public String getRequestURI() {
		return FRequestURI;
	}

	public String getResponse() {
		return FResponse;
	}

	public String getUserName() {
		return FUserName;
	}

	public void setNonce(String Value) {
		this.FNonce = Value;
	}

	public void setPassword(TSBString Value) {
		Value.fpcDeepCopy(this.FPassword);
	}

	public void setRequestMethod(String Value) {
		this.FRequestMethod = Value;
	}

	public void setRequestURI(String Value) {
		this.FRequestURI = Value;
	}

	public void setResponse(String Value) {
		this.FResponse = Value;
	}

	public void setUserName(String Value) {
		this.FUserName = Value;
	}

}
