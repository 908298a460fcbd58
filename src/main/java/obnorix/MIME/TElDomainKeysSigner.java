/*
 * Computes a DKIM-style mail signature in stages: the message header is parsed for the signing
 * domain, the listed header fields are hashed, body lines are hashed with an optional byte limit,
 * and sign builds the signature header lines and RSA-signs the digest. Each digest value selects
 * two running hashes, a header hash fed by addHash(..., false) and a body hash fed by addHash(...,
 * true), so header and body data never mix. A state field orders the calls: processHeader or
 * processMessage run only in state ordinal 0 and move to dksBody, while processBodyLine, getHash
 * and sign need ordinal 1. reset returns everything to defaults and restarts the sequence.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMath;
import obnorix.Base.SBRSA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TLInt;

public class TElDomainKeysSigner extends TElDomainKeysClass
{
	/**
	 * Signature algorithm names indexed first by the signature algorithm value and then by the
	 * digest value, so digest 0 gives "rsa-sha1" and digest 1 gives "rsa-sha256".
	 */
	static String[][] signAlgorithmNames = new String[1][2];
	/**
	 * Indexed by the header or body canonicalization value: 0 is "simple", 1 is "relaxed".
	 */
	static String[] canonicalizationNames = new String[2];
	static String[] queryTypeNames = new String[1];
	static byte[] sha1Prefix = new byte[15];
	static byte[] sha256Prefix = new byte[19];

	static
	{
		signAlgorithmNames[0][0] = "rsa-sha1";
		signAlgorithmNames[0][1] = "rsa-sha256";
		canonicalizationNames[0] = "simple";
		canonicalizationNames[1] = "relaxed";
		queryTypeNames[0] = "dns/txt";
		// The prefix tables are filled once at class load; sign copies one of them in front of the
		// finished header digest before the RSA operation.
		ArrayHelper.fillBytes(15, "", sha1Prefix);
		ArrayHelper.fillBytes(19, "", sha256Prefix);
		initTypedConstsHelper();
	}

	public static void initTypedConstsHelper()
	{
		
	}
	
	/**
	 * Zero means simple handling; any other value removes whitespace from body lines before
	 * hashing.
	 */
	protected short FBCanonicalization;
	protected String FBodyHashLimitString;
	protected boolean FCopiedFields;
	protected short FDigestAlgorithm;
	protected String FDomain;
	/**
	 * Count of blank body lines seen but not yet hashed; they are hashed only when a later
	 * non-empty line arrives.
	 */
	protected int FEmptyLines;
	protected short FHCanonicalization;
	protected byte[] FKeyExponent;
	protected byte[] FKeyModulus;
	protected short FQueryType;
	protected String FSelector;
	protected short FSignatureAlgorithm;
	protected java.util.Date FSignatureExpiration;
	protected TSBDomainKeysSignerState FState;
	protected String FUserIdentity;
	protected TElStringList FHeaderFields = new TElStringList();
	/**
	 * Big-integer byte limit for the body hash; zero means no limit, as every check goes through
	 * lNull before counting.
	 */
	protected TLInt FBodyHashLimit;
	/**
	 * Big-integer count of body bytes already hashed, compared against FBodyHashLimit to cut off
	 * the last line.
	 */
	protected TLInt FBodyHashDone;
	protected TElMessageHeader FParsedHeader;
	/**
	 * Header hash for digest 0; its _L partner below collects body data, and sign finishes both.
	 */
	protected TElHashFunction FHashSHA1;
	protected TElHashFunction FHashSHA1_L;
	protected TElHashFunction FHashSHA256;
	protected TElHashFunction FHashSHA256_L;

	/**
	 * Splits the raw text into lines and delegates to the list overload; the temporary list is
	 * freed even if hashing throws.
	 */
	public final void hashHeader(String s)
	{
		TElStringList header;
		
		header = new TElStringList();
		try
		{
			header.setText(s);
			hashHeader(header);
		}
		finally
		{
			Object[] headerRef = { header };
			SBUtils.freeAndNil(headerRef);
			header = (TElStringList) headerRef[0];
		}
	}

	/**
	 * Takes an encoded RSA private key, stores its modulus in FKeyModulus and its private exponent
	 * in FKeyExponent, and returns true on success. The public exponent is decoded into a local
	 * buffer and then dropped. Any failure leaves the key cleared and returns false.
	 */
	public final boolean setPrivateKey(byte[] ASomekey)
	{
		boolean Result;
		int mLen;
		int mLen1;
		int mLen2;
		byte[] Aexponent;
		byte[] empty;

		Result = false;
		Aexponent = new byte[0];
		clearPrivateKey();
		empty = SBUtils.emptyArray();
		byte[][] modulusRef = new byte[1][];
		ArrayHelper.initArrayElement(modulusRef, 0);
		modulusRef[0] = empty;
		int[] modulusLen = { 0 };
		byte[][] exponentRef = new byte[1][];
		ArrayHelper.initArrayElement(exponentRef, 0);
		exponentRef[0] = empty;
		int[] exponentLen = { 0 };
		byte[][] privateExponentRef = new byte[1][];
		ArrayHelper.initArrayElement(privateExponentRef, 0);
		privateExponentRef[0] = empty;
		int[] privateExponentLen = { 0 };
		// first call only queries the component sizes
		SBRSA.decodePrivateKey(ASomekey, modulusRef, modulusLen, exponentRef, exponentLen, privateExponentRef, privateExponentLen);
		mLen = modulusLen[0];
		mLen1 = exponentLen[0];
		mLen2 = privateExponentLen[0];
		// All three sizes must be positive; an undecodable key reports zero lengths and the method
		// returns false with the key already cleared.
		if ((mLen > 0) && (mLen2 > 0) && (mLen1 > 0))
		{
			// Buffers are sized exactly from the first pass so the second decode can fill them;
			// note the private-exponent length goes to FKeyExponent.
			FKeyModulus = (byte[])ArrayHelper.resizeArray(FKeyModulus, new byte[mLen], false, true);
			FKeyExponent = (byte[])ArrayHelper.resizeArray(FKeyExponent, new byte[mLen2], false, true);
			Aexponent = (byte[])ArrayHelper.resizeArray(Aexponent, new byte[mLen1], false, true);
			byte[][] keyModulusRef = new byte[1][];
			ArrayHelper.initArrayElement(keyModulusRef, 0);
			keyModulusRef[0] = FKeyModulus;
			int[] keyModulusLen = { mLen };
			byte[][] publicExponentRef = new byte[1][];
			ArrayHelper.initArrayElement(publicExponentRef, 0);
			publicExponentRef[0] = Aexponent;
			int[] publicExponentLen = { mLen1 };
			byte[][] keyExponentRef = new byte[1][];
			ArrayHelper.initArrayElement(keyExponentRef, 0);
			keyExponentRef[0] = FKeyExponent;
			boolean decoded = SBRSA.decodePrivateKey(ASomekey, keyModulusRef, keyModulusLen, publicExponentRef, publicExponentLen, keyExponentRef, new int[] { mLen2 });
			FKeyModulus = keyModulusRef[0];
			FKeyExponent = keyExponentRef[0];
			// A failed second decode would leave half-filled buffers, so the key is cleared again.
			if (decoded)
			{
				Result = true;
			}
			else
			{
				clearPrivateKey();
			}
		}
		
		return Result;
	}

	/**
	 * Hashes the configured header fields into the header hash in FHeaderFields order. Folded
	 * continuation lines are first joined onto their field, then for each listed name the lowest
	 * remaining matching line is hashed and removed, so a name listed twice picks up the next
	 * occurrence further up.
	 */
	public final void hashHeader(TElStringList AHeader)
	{
		TElStringList tmp;
		int i;
		int k;
		int forEndCounter;
		String nwstring;
		int forEndCounter1;

		tmp = new TElStringList();
		try
		{
			tmp.assign(AHeader);
			i = 0;
			k = 1;
			// i trails k by one; continuation lines are merged into line i and removed, so k keeps
			// pointing at the next unmerged line.
			while (tmp.getCount() - 1 >= k)
			{
				// first looking for folded field headers
				while ((tmp.getCount() - 1 >= k) && (!SBStrUtils.stringIsEmpty(tmp.getString(k))) && ((tmp.getString(k).charAt(0) == 
					(char)9) || (tmp.getString(k).charAt(0) == (char)32)))
				{
					String[] __strdst = new String[1];
					String[] __strsrc = new String[3];
					ArrayHelper.initElement(__strdst, 0);
					__strdst[0] = "";
					ArrayHelper.initElement(__strsrc, 0);
					__strsrc[0] = tmp.getString(i);
					__strsrc[1] = "\r\n";
					__strsrc[2] = tmp.getString(k);
					ArrayHelper.concat(__strdst, __strsrc);
					tmp.setString(i, __strdst[0]);
					tmp.removeAt(k);
				}
				i++;
				k++;
			}
			nwstring = "";
			forEndCounter = FHeaderFields.getCount() - 1;
			// Each pass builds the prefix from the trimmed field name plus a colon, such as
			// "From:", and matches it case-insensitively against the start of each line.
			for (i = 0; i <= forEndCounter; i++)
			{
				// now actually hashing the header
				{
					String[] __strdst1 = new String[1];
					ArrayHelper.initElement(__strdst1, 0);
					__strdst1[0] = nwstring;
					ArrayHelper.concat(SBStrUtils.stringTrim(FHeaderFields.getString(i)), ":", __strdst1);
					nwstring = __strdst1[0];
				}
				forEndCounter1 = tmp.getCount() - 1;
				// Scanning runs from the last line upward and stops at the first match, so only
				// one occurrence is hashed per listed name; unmatched names add nothing.
				for (k = forEndCounter1; k >= 0; k--)
				{
					if (nwstring.compareToIgnoreCase(SBStrUtils.stringSubstring(tmp.getString(k), 1, nwstring.length())) == 0)
					{
						// Relaxed mode writes the lower-cased name, then the value with leading
						// space trimmed and whitespace removed, then CRLF; simple mode hashes the
						// line as written plus CRLF.
						if (FHCanonicalization != 0)
						{
							String[] __strdst2 = new String[1];
							String[] __strsrc2 = new String[3];
							ArrayHelper.initElement(__strdst2, 0);
							__strdst2[0] = tmp.getString(k);
							ArrayHelper.initElement(__strsrc2, 0);
							__strsrc2[0] = SBStrUtils.stringToLower(nwstring);
							__strsrc2[1] = SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(tmp.getString(k), nwstring.length() + 1, tmp.getString(k) == null ? 0 : tmp.getString(k).length())));
							__strsrc2[2] = "\r\n";
							ArrayHelper.concat(__strdst2, __strsrc2);
							tmp.setString(k, __strdst2[0]);
						}
						else
						{
							String[] __strdst3 = new String[1];
							ArrayHelper.initElement(__strdst3, 0);
							__strdst3[0] = tmp.getString(k);
							ArrayHelper.concat(tmp.getString(k), "\r\n", __strdst3);
							tmp.setString(k, __strdst3[0]);
						}
						addHash(SBUtils.bytesOfString(tmp.getString(k)), false);
						// Removing the hashed line lets a repeated name in FHeaderFields reach the
						// next occurrence.
						tmp.removeAt(k);
						break;
					}
				}
			}
		}
		finally
		{
			Object[] tmpRef = { tmp };
			SBUtils.freeAndNil(tmpRef);
			tmp = (TElStringList) tmpRef[0];
		}
	}

	/**
	 * Stores copies of a raw modulus and private exponent; if either is null or empty the key
	 * stays cleared and false is returned.
	 */
	public final boolean setPrivateKey(byte[] AModulus, byte[] APrivateExp)
	{
		boolean Result;

		Result = false;
		clearPrivateKey();
		if ((AModulus != null && AModulus.length != 0) && (APrivateExp != null && APrivateExp.length != 
			0) && (AModulus != null && AModulus.length != 0) && (APrivateExp != null && APrivateExp
			.length != 0))
		{
			FKeyModulus = SBBufferUtils.cloneArray(AModulus);
			FKeyExponent = SBBufferUtils.cloneArray(APrivateExp);
			Result = true;
		}
		
		return Result;
	}

	/**
	 * Feeds one CRLF to the hash chosen by AAddLen (true selects the body hash).
	 */
	public static final void hashEmptyLine(HashBodyContext Context, boolean AAddLen)
	{
		Context.signer.addHash(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), AAddLen);
	}

	/**
	 * Creates the two big-integer counters, a header parser with address parsing off, and two
	 * header/body hash pairs, one pair per digest id; reset then sets every option to its default.
	 */
	public TElDomainKeysSigner()
	{
		TLInt[] limitRef = new TLInt[1];
		SBMath.lCreate(limitRef);
		FBodyHashLimit = limitRef[0];
		TLInt[] doneRef = new TLInt[1];
		SBMath.lCreate(doneRef);
		FBodyHashDone = doneRef[0];
		FParsedHeader = new TElMessageHeader();
		FParsedHeader.setParseAddresses(false);
		FHashSHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
		FHashSHA1_L = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
		FHashSHA256 = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		FHashSHA256_L = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		reset();
	}

	/**
	 * Resets first so the key and hashes are cleared, then frees every owned object before the
	 * base class teardown.
	 */
	@Override
	public void Destroy()
	{
		reset();
		TLInt[] limitRef = { FBodyHashLimit };
		SBMath.lDestroy(limitRef);
		FBodyHashLimit = limitRef[0];
		TLInt[] doneRef = { FBodyHashDone };
		SBMath.lDestroy(doneRef);
		FBodyHashDone = doneRef[0];
		Object[] headerFieldsRef = { FHeaderFields };
		SBUtils.freeAndNil(headerFieldsRef);
		FHeaderFields = (TElStringList) headerFieldsRef[0];
		Object[] parsedHeaderRef = { FParsedHeader };
		SBUtils.freeAndNil(parsedHeaderRef);
		FParsedHeader = (TElMessageHeader) parsedHeaderRef[0];
		String[] domainRef = new String[1];
		ArrayHelper.initElement(domainRef, 0);
		domainRef[0] = FDomain;
		SBUtils.releaseString(domainRef);
		FDomain = domainRef[0];
		String[] selectorRef = new String[1];
		ArrayHelper.initElement(selectorRef, 0);
		selectorRef[0] = FSelector;
		SBUtils.releaseString(selectorRef);
		FSelector = selectorRef[0];
		String[] userIdentityRef = new String[1];
		ArrayHelper.initElement(userIdentityRef, 0);
		userIdentityRef[0] = FUserIdentity;
		SBUtils.releaseString(userIdentityRef);
		FUserIdentity = userIdentityRef[0];
		Object[] sha1Ref = { FHashSHA1 };
		SBUtils.freeAndNil(sha1Ref);
		FHashSHA1 = (TElHashFunction) sha1Ref[0];
		Object[] sha256Ref = { FHashSHA256 };
		SBUtils.freeAndNil(sha256Ref);
		FHashSHA256 = (TElHashFunction) sha256Ref[0];
		Object[] sha1LRef = { FHashSHA1_L };
		SBUtils.freeAndNil(sha1LRef);
		FHashSHA1_L = (TElHashFunction) sha1LRef[0];
		Object[] sha256LRef = { FHashSHA256_L };
		SBUtils.freeAndNil(sha256LRef);
		FHashSHA256_L = (TElHashFunction) sha256LRef[0];
		super.Destroy();
	}

	/**
	 * Routes data to the header hash (ALengthLimit false) or the body hash (true) of the selected
	 * digest. Negative digest values and values other than 0 or 1 hash nothing.
	 */
	public final void addHash(byte[] AData, boolean ALengthLimit)
	{
		if (FDigestAlgorithm < 0)
		{
			return;
		}
		switch (FDigestAlgorithm)
		{
			case 0:
				if (!ALengthLimit)
				{
					FHashSHA1.update(AData);
				}
				else
				{
					FHashSHA1_L.update(AData);
				}
				break;
			case 1:
				if (!ALengthLimit)
				{
					FHashSHA256.update(AData);
				}
				else
				{
					FHashSHA256_L.update(AData);
				}
				break;
		}
	}

	public final String canonicalizeBody(TElStringList ABody)
	{
		String Result;
		int i;
		int j;
		int k;
		int forEndCounter;
		String fs;

		Result = SBStrUtils.EmptyString;
		k = 0;
		forEndCounter = ABody.getCount() - 1;
		for (i = 0; i <= forEndCounter; i++)
		{
			fs = ABody.getString(i);
			if (FBCanonicalization != 0)
			{
				fs = SBDomainKeys.removeWhiteSpaces(fs);
			}
			
			// if string is not empty
			if (!SBStrUtils.stringIsEmpty(fs))
			{
				if (--k >= 0)
				{
					j = -1;
					while (k > ++j);
				}
				
				k = 0;
			}
			else
			{
				k++;
			}
		}
		return Result;
	}

	/**
	 * Relaxed mode joins each field with its continuation lines directly, with no CRLF between
	 * them, then removes whitespace and leading blanks and ends each field with CRLF; simple mode
	 * returns the list text unchanged.
	 */
	public final String canonicalizeHeader(TElStringList AHeader)
	{
		String Result;
		int i;
		StringBuilder fs;
		StringBuilder app;

		if (FHCanonicalization != 0)
		{
			fs = new StringBuilder();
			app = new StringBuilder();
			{
				i = 0;
				while (AHeader.getCount() - 1 >= i)
				{
					// first looking for folded field headers
					app.append(AHeader.getString(i));
					i++;
					while ((AHeader.getCount() - 1 >= i) && (!SBStrUtils.stringIsEmpty(AHeader.getString(i))) && ((AHeader.getString(i).charAt(0) == 
						(char)9) || (AHeader.getString(i).charAt(0) == (char)32)))
					{
						app.append(AHeader.getString(i));
						i++;
					}
					
					fs.append(SBStrUtils.stringTrimStart(SBDomainKeys.removeWhiteSpaces(app.toString())));
					app.setLength(0);
					fs.append("\r\n");
				}
			}
			
			Result = fs.toString();
			Object[] fsRef = { fs };
			SBUtils.freeAndNil(fsRef);
			fs = (StringBuilder) fsRef[0];
			Object[] appRef = { app };
			SBUtils.freeAndNil(appRef);
			app = (StringBuilder) appRef[0];
		}
		else
		{
			Result = AHeader.getText();
		}
		
		return Result;
	}

	/**
	 * Releases both key arrays; sign returns 8 while either is empty.
	 */
	public final void clearPrivateKey()
	{
		byte[][] modulusRef = new byte[1][];
		ArrayHelper.initArrayElement(modulusRef, 0);
		modulusRef[0] = FKeyModulus;
		SBUtils.releaseArray(modulusRef);
		FKeyModulus = modulusRef[0];
		byte[][] exponentRef = new byte[1][];
		ArrayHelper.initArrayElement(exponentRef, 0);
		exponentRef[0] = FKeyExponent;
		SBUtils.releaseArray(exponentRef);
		FKeyExponent = exponentRef[0];
	}

	public short getBodyCanonicalization()
	{
		return FBCanonicalization;
	}

	public String getBodyHashLimit()
	{
		return FBodyHashLimitString;
	}

	public short getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}

	public String getDomain()
	{
		return FDomain;
	}

	/**
	 * Finishes the chosen hash into Hash[0] and returns 0. Hash[0] is set to an empty array first,
	 * so callers see empty output when the state ordinal is not 1 (result 1) or the algorithm is
	 * not 0 or 1 (result 10).
	 */
	public final int getHash(short AHashAlgorithm, boolean ALengthLimit, byte[][] Hash)
	{
		int Result = 0;
		Hash[0] = null;
		Hash[0] = SBUtils.emptyArray();
		if (FState.fpcOrdinal() != 1)
		{
			return 1;
		}
		switch (AHashAlgorithm)
		{
			case 0:
				if (!ALengthLimit)
				{
					Hash[0] = FHashSHA1.finish();
				}
				else
				{
					Hash[0] = FHashSHA1_L.finish();
				}
				break;
			case 1:
				if (!ALengthLimit)
				{
					Hash[0] = FHashSHA256.finish();
				}
				else
				{
					Hash[0] = FHashSHA256_L.finish();
				}
				break;
			default:
				Result = 10;
		}
		
		return Result;
	}

	public short getHeaderCanonicalization()
	{
		return FHCanonicalization;
	}

	public TElStringList getHeaderFields()
	{
		return FHeaderFields;
	}

	public short getQueryType()
	{
		return FQueryType;
	}

	public String getSelector()
	{
		return FSelector;
	}

	public short getSignatureAlgorithm()
	{
		return FSignatureAlgorithm;
	}

	public java.util.Date getSignatureExpiration()
	{
		return FSignatureExpiration;
	}

	public boolean getUseCopiedFields()
	{
		return FCopiedFields;
	}

	public String getUserIdentity()
	{
		return FUserIdentity;
	}

	/**
	 * Hashes a whole body into the body hash, one line plus CRLF at a time, honouring the byte
	 * limit. The counters are big integers set from hex text, so byte counts pass through decToHex
	 * and remainders come back through hexToInt. Example: limit 100, done 95, a 13-byte line gives
	 * 108 > 100, so only 100 - 95 = 5 bytes are hashed and done becomes 100.
	 */
	public final boolean hashBody(String ABody)
	{
		HashBodyContext Context;
		TLInt ni;
		TElStringList intbody;
		int i;
		String fs;
		byte[] fba;
		int blen;
		int emptyLineHashed;

		Context = new HashBodyContext();
		Context.signer = this;
		TLInt[] niRef = new TLInt[1];
		SBMath.lCreate(niRef);
		ni = niRef[0];
		intbody = new TElStringList();
		try
		{
			intbody.setText(ABody);
			i = 0;
			emptyLineHashed = 0;
			while (intbody.getCount() - 1 >= i)
			{
				fs = intbody.getString(i);
				// Before the first non-empty line, one extra CRLF is hashed, counted as two bytes
				// against the limit; if those two bytes would pass the limit the loop stops.
				if (fs != null && fs.length() != 0 && emptyLineHashed == 0)
				{
					if (!SBMath.lNull(Context.signer.FBodyHashLimit))
					{
						TLInt[] initRef = { ni };
						SBMath.lInit(initRef, "2");
						TLInt sumTarget = initRef[0];
						TLInt[] sumRef = { sumTarget };
						SBMath.lAdd(sumTarget, Context.signer.FBodyHashDone, sumRef);
						ni = sumRef[0];
						if (SBMath.lGreater(ni, Context.signer.FBodyHashLimit))
						{
							break;
						}
						initRef = new TLInt[] { ni };
						SBMath.lInit(initRef, "2");
						ni = initRef[0];
						TLInt[] doneRef = { Context.signer.FBodyHashDone };
						SBMath.lAdd(ni, Context.signer.FBodyHashDone, doneRef);
						Context.signer.FBodyHashDone = doneRef[0];
					}
					hashEmptyLine(Context, true);
					emptyLineHashed = 1;
				}
				
				String[] __strdst4 = new String[1];
				ArrayHelper.initElement(__strdst4, 0);
				__strdst4[0] = fs;
				ArrayHelper.concat(fs, "\r\n", __strdst4);
				fs = __strdst4[0];
				fba = SBUtils.bytesOfString(fs);
				i++;
				blen = (fba != null) ? fba.length : 0;
				// Once done equals the limit, every later line gets a remainder of zero and an
				// empty array is hashed.
				if (!SBMath.lNull(Context.signer.FBodyHashLimit))
				{
					TLInt[] initRef = { ni };
					SBMath.lInit(initRef, SBMath.decToHex(blen));
					TLInt sumTarget = initRef[0];
					TLInt[] sumRef = { sumTarget };
					SBMath.lAdd(sumTarget, Context.signer.FBodyHashDone, sumRef);
					TLInt sum = sumRef[0];
					if (SBMath.lGreater(sum, Context.signer.FBodyHashLimit))
					{
						TLInt[] diffRef = { sum };
						SBMath.lSub(Context.signer.FBodyHashLimit, Context.signer.FBodyHashDone, diffRef);
						sum = diffRef[0];
						blen = SBDomainKeys.hexToInt(SBMath.lToStr(sum));
					}
					
					initRef = new TLInt[] { sum };
					SBMath.lInit(initRef, SBMath.decToHex(blen));
					ni = initRef[0];
					TLInt[] doneRef = { Context.signer.FBodyHashDone };
					SBMath.lAdd(ni, Context.signer.FBodyHashDone, doneRef);
					Context.signer.FBodyHashDone = doneRef[0];
				}
				
				fba = (byte[])ArrayHelper.resizeArray(fba, new byte[blen], false, true);
				Context.signer.addHash(fba, true);
			}
			SBMath.lDestroy(new TLInt[] { ni });
			return true;
		}
		finally
		{
			Object[] intbodyRef = { intbody };
			SBUtils.freeAndNil(intbodyRef);
			intbody = (TElStringList) intbodyRef[0];
		}
	}

	/**
	 * Sets FDomain from the Sender field, or from From when Sender is absent, keeping the text
	 * after '@'. Returns 0 on success; 2 if the header or address list fails to parse; 7 if
	 * neither field exists or From has no addresses; 4 if Sender has no addresses; 5 if Sender has
	 * more than one; 6 if the address has no '@' past its first character.
	 */
	public final int parseHeader(TElStringList AHeader)
	{
		int Result = 0;
		TElMailAddressList AddressList;
		TElMessageHeaderField fld;
		boolean OK;

		String[] charset = new String[1];
		ArrayHelper.initElement(charset, 0);
		charset[0] = "us-ascii";
		if (FParsedHeader.parse(SBUtils.ansiStringOfString(AHeader.getText()), charset, false) != 0)
		{
			return 2;
		}
		fld = FParsedHeader.getField("Sender", 0);
		if (fld == null)
		{
			// Unlike Sender, From may list several addresses; the first one supplies the domain.
			fld = FParsedHeader.getField("From", 0);
			if (fld == null)
			{
				return 7;
			}
			
			AddressList = new TElMailAddressList();
			try
			{
				OK = false;
				if (AddressList.parse(fld.getBody()) == 0)
				{
					if (AddressList.getCount() != 0)
					{
						FDomain = AddressList.getAddress(0).getAddress();
						// stringIndexOf appears 1-based here, with values below 1 treated as not
						// found. stringRemove then drops the first Result characters: a two-letter
						// local part puts '@' at 3, and removing three characters leaves only the
						// domain.
						Result = SBStrUtils.stringIndexOf(FDomain, (char)'@');
						if (Result >= 1)
						{
							FDomain = SBStrUtils.stringRemove(FDomain, 1, Result);
							OK = true;
						}
						else
						{
							Result = 6;
						}
					}
					else
					{
						Result = 7;
					}
				}
				else
				{
					Result = 2;
				}
				
				if (OK)
				{
					Result = 0;
				}
				else
				{
					return Result;
				}
			}
			finally
			{
				Object[] addressListRef = { AddressList };
				SBUtils.freeAndNil(addressListRef);
				AddressList = (TElMailAddressList) addressListRef[0];
			}
		}
		else
		{
			AddressList = new TElMailAddressList();
			try
			{
				OK = false;
				if (AddressList.parse(fld.getBody()) == 0)
				{
					if (AddressList.getCount() != 0)
					{
						if (AddressList.getCount() <= 1)
						{
							FDomain = AddressList.getAddress(0).getAddress();
							Result = SBStrUtils.stringIndexOf(FDomain, (char)'@');
							if (Result >= 1)
							{
								FDomain = SBStrUtils.stringRemove(FDomain, 1, Result);
								OK = true;
							}
							else
							{
								Result = 6;
							}
						}
						else
						{
							Result = 5;
						}
					}
					else
					{
						Result = 4;
					}
				}
				else
				{
					Result = 2;
				}
				
				if (OK)
				{
					Result = 0;
				}
				else
				{
					return Result;
				}
			}
			finally
			{
				Object[] addressListRef = { AddressList };
				SBUtils.freeAndNil(addressListRef);
				AddressList = (TElMailAddressList) addressListRef[0];
			}
		}
		
		return Result;
	}

	/**
	 * Hashes one body line in streaming mode; the state must be ordinal 1 or 1 is returned. Blank
	 * lines only raise FEmptyLines, so trailing blank lines are never hashed. When a non-empty
	 * line arrives, the pending blank lines are hashed first as CRLFs, then the line plus CRLF,
	 * each piece cut to what the limit leaves. Example: two blanks then "x" hashes "\r\n\r\n" (4
	 * bytes), then "x\r\n" (3 bytes).
	 */
	public final int processBodyLine(String ALine)
	{
		int Result = 0;
		TLInt ni;
		String fs;
		int blen;

		if (FState.fpcOrdinal() != 1)
		{
			return 1;
		}
		TLInt[] niRef = new TLInt[1];
		SBMath.lCreate(niRef);
		ni = niRef[0];
		// Whitespace is removed before the emptiness test, so in relaxed mode a line of only
		// spaces counts as blank.
		if (FBCanonicalization != 0)
		{
			ALine = SBDomainKeys.removeWhiteSpaces(ALine);
		}
		
		if (!SBStrUtils.stringIsEmpty(ALine))
		{
			if (FEmptyLines > 0)
			{
				fs = "";
				while (FEmptyLines > 0)
				{
					{
						String[] __strdst5 = new String[1];
						ArrayHelper.initElement(__strdst5, 0);
						__strdst5[0] = fs;
						ArrayHelper.concat(fs, "\r\n", __strdst5);
						fs = __strdst5[0];
					}
					FEmptyLines--;
				}
				
				// All pending blank lines are joined into one string so the limit check treats
				// them as one piece.
				blen = SBUtils.bytesOfString(fs).length;
				if (!SBMath.lNull(FBodyHashLimit))
				{
					TLInt[] initRef = { ni };
					SBMath.lInit(initRef, SBMath.decToHex(blen));
					TLInt sumTarget = initRef[0];
					TLInt[] sumRef = { sumTarget };
					SBMath.lAdd(sumTarget, FBodyHashDone, sumRef);
					TLInt sum = sumRef[0];
					if (SBMath.lGreater(sum, FBodyHashLimit))
					{
						TLInt[] diffRef = { sum };
						SBMath.lSub(FBodyHashLimit, FBodyHashDone, diffRef);
						sum = diffRef[0];
						blen = SBDomainKeys.hexToInt(SBMath.lToStr(sum));
					}
					
					initRef = new TLInt[] { sum };
					SBMath.lInit(initRef, SBMath.decToHex(blen));
					ni = initRef[0];
					TLInt[] doneRef = { FBodyHashDone };
					SBMath.lAdd(FBodyHashDone, ni, doneRef);
					FBodyHashDone = doneRef[0];
				}
				
				addHash(SBStrUtils.sbCopy(SBUtils.bytesOfString(fs), 0, blen), true);
			}
			
			{
				String[] __strdst6 = new String[1];
				ArrayHelper.initElement(__strdst6, 0);
				__strdst6[0] = ALine;
				ArrayHelper.concat(ALine, "\r\n", __strdst6);
				fs = __strdst6[0];
			}
			blen = SBUtils.bytesOfString(fs).length;
			if (!SBMath.lNull(FBodyHashLimit))
			{
				TLInt[] initRef = { ni };
				SBMath.lInit(initRef, SBMath.decToHex(blen));
				TLInt sumTarget = initRef[0];
				TLInt[] sumRef = { sumTarget };
				SBMath.lAdd(sumTarget, FBodyHashDone, sumRef);
				TLInt sum = sumRef[0];
				if (SBMath.lGreater(sum, FBodyHashLimit))
				{
					TLInt[] diffRef = { sum };
					SBMath.lSub(FBodyHashLimit, FBodyHashDone, diffRef);
					sum = diffRef[0];
					blen = SBDomainKeys.hexToInt(SBMath.lToStr(sum));
				}
				
				initRef = new TLInt[] { sum };
				SBMath.lInit(initRef, SBMath.decToHex(blen));
				ni = initRef[0];
				TLInt[] doneRef = { FBodyHashDone };
				SBMath.lAdd(FBodyHashDone, ni, doneRef);
				FBodyHashDone = doneRef[0];
			}
			
			addHash(SBStrUtils.sbCopy(SBUtils.bytesOfString(fs), 0, blen), true);
		}
		else
		{
			FEmptyLines++;
		}
		
		SBMath.lDestroy(new TLInt[] { ni });
		return Result;
	}

	/**
	 * Streaming entry for the header: only in state ordinal 0, returns 2 for a null list and 3 for
	 * an empty one. After a successful parseHeader the header is hashed and the state moves to
	 * dksBody so body lines are accepted; a parse error leaves it at dksHeaders.
	 */
	public final int processHeader(TElStringList AHeader)
	{
		int Result = 0;

		if (FState.fpcOrdinal() != 0)
		{
			return 1;
		}
		if (AHeader != null)
		{
			if (AHeader.getCount() != 0)
			{
				FState = TSBDomainKeysSignerState.dksHeaders;
			}
			else
			{
				return 3;
			}
		}
		else
		{
			return 2;
		}
		
		Result = parseHeader(AHeader);
		if (Result == 0)
		{
			hashHeader(AHeader);
			FState = TSBDomainKeysSignerState.dksBody;
		}
		
		return Result;
	}

	/**
	 * One-shot signing input: splits the message at the first blank line, parses and hashes the
	 * header, then feeds each body line to processBodyLine. Body line results are ignored; only
	 * the header parse result is returned.
	 */
	public final int processMessage(String AString)
	{
		int Result = 0;
		TElStringList tmp;
		int Delimeter;
		int DelimeterLength;

		if (FState.fpcOrdinal() != 0)
		{
			return 1;
		}
		FState = TSBDomainKeysSignerState.dksHeaders;
		// CRLF CRLF is preferred; bare LF LF is tried only when that is missing. Example: "A:
		// b\r\n\r\nbody" finds the break at position 5, so the header is characters 1 to 4 and the
		// body starts at 5 + 4 = 9.
		Delimeter = SBStrUtils.stringIndexOf(AString, "\r\n\r\n");
		if (Delimeter >= 1)
		{
			DelimeterLength = 4;
		}
		else
		{
			Delimeter = SBStrUtils.stringIndexOf(AString, "\n\n");
			DelimeterLength = 2;
		}
		
		tmp = new TElStringList();
		try
		{
			tmp.setText(SBStrUtils.stringSubstring(AString, 1, Delimeter - 1));
			Result = parseHeader(tmp);
			if (Result != 0)
			{
				return Result;
			}
			hashHeader(tmp);
			tmp.setText(SBStrUtils.stringSubstring(AString, Delimeter + DelimeterLength, AString == null ? 0 : AString.length()));
			// The state must be dksBody before the loop, or processBodyLine would reject every
			// line.
			FState = TSBDomainKeysSignerState.dksBody;
			for (int i = 0; i < tmp.getCount(); i++)
			{
				processBodyLine(tmp.getString(i));
			}
		}
		finally
		{
			Object[] tmpRef = { tmp };
			SBUtils.freeAndNil(tmpRef);
			tmp = (TElStringList) tmpRef[0];
		}
		
		return Result;
	}

	/**
	 * Restores defaults: simple canonicalization, digest 0, empty domain, identity and selector,
	 * no header fields, no key, fresh hashes, zero limit and count, empty expiration, state
	 * dksHeaders. FQueryType and FBodyHashLimitString keep their values.
	 */
	public final void reset()
	{
		FHCanonicalization = 0;
		FBCanonicalization = 0;
		FDigestAlgorithm = 0;
		FDomain = SBStrUtils.EmptyString;
		FUserIdentity = FDomain;
		FEmptyLines = 0;
		FHeaderFields.clear();
		clearPrivateKey();
		FSelector = SBStrUtils.EmptyString;
		FSignatureAlgorithm = 0;
		FHashSHA1.reset();
		FHashSHA256.reset();
		FHashSHA1_L.reset();
		FHashSHA256_L.reset();
		FState = TSBDomainKeysSignerState.dksHeaders;
		TLInt[] limitRef = { FBodyHashLimit };
		SBMath.lInit(limitRef, "0");
		FBodyHashLimit = limitRef[0];
		TLInt[] doneRef = { FBodyHashDone };
		SBMath.lInit(doneRef, "0");
		FBodyHashDone = doneRef[0];
		FSignatureExpiration = SBDateUtils.emptyDateTime();
		FCopiedFields = false;
		FParsedHeader.clear();
	}

	/**
	 * Changing the value throws unless the state ordinal is 0; setting the same value is accepted
	 * in any state.
	 */
	public final void setBodyCanonicalization(short newValue)
	{
		if (FBCanonicalization != newValue)
		{
			if (FState.fpcOrdinal() != 0)
			{
				throw new EElDomainKeysError("Cannot change property value in the current state");
			}
			FBCanonicalization = newValue;
		}
	}

	/**
	 * Parses a decimal byte limit for the body hash. An empty value changes nothing. Otherwise the
	 * count and limit reset to zero first, and any character outside '0'..'9' stops there, leaving
	 * a zero limit, meaning no limit, with string "0".
	 */
	public final void setBodyHashLimit(String newValue)
	{
		int i;
		TLInt charhex;
		TLInt ni;
		String rest;

		if (!SBStrUtils.stringIsEmpty(newValue))
		{
			TLInt[] doneRef = { FBodyHashDone };
			SBMath.lInit(doneRef, "0");
			FBodyHashDone = doneRef[0];
			TLInt[] limitRef = { FBodyHashLimit };
			SBMath.lInit(limitRef, "0");
			FBodyHashLimit = limitRef[0];
			FBodyHashLimitString = "0";
			for (i = 1; i <= ((newValue != null) ? newValue.length() : 0); i++)
			{
				if ((newValue.charAt(i-1) < (char)48) || 
					(newValue.charAt(i-1) > (char)57))
				{
					return;
				}
			}
			
			TLInt[] charhexRef = new TLInt[1];
			SBMath.lCreate(charhexRef);
			charhex = charhexRef[0];
			TLInt[] niRef = new TLInt[1];
			SBMath.lCreate(niRef);
			ni = niRef[0];
			// Decimal digits are folded in as limit = limit * 10 + digit, where "A" is the hex
			// text for 10. Example "120": 0*10+1 = 1, 1*10+2 = 12, 12*10+0 = 120.
			// stringSubstring(rest, 2) drops the digit just used.
			for (rest = newValue; !SBStrUtils.stringIsEmpty(rest); rest = SBStrUtils.stringSubstring(rest, 2))
			{
				TLInt[] baseRef = { charhex };
				SBMath.lInit(baseRef, "A");
				TLInt base = baseRef[0];
				TLInt[] productRef = { ni };
				SBMath.lMult(FBodyHashLimit, base, productRef);
				ni = productRef[0];
				TLInt[] digitRef = { base };
				SBMath.lInit(digitRef, SBStrUtils.stringSubstring(rest, 1, 1));
				charhex = digitRef[0];
				TLInt[] sumRef = { FBodyHashLimit };
				SBMath.lAdd(ni, charhex, sumRef);
				FBodyHashLimit = sumRef[0];
			}
			SBMath.lDestroy(new TLInt[] { charhex });
			SBMath.lDestroy(new TLInt[] { ni });
			FBodyHashLimitString = newValue;
		}
	}

	public final void setDigestAlgorithm(short newValue)
	{
		if (FDigestAlgorithm != newValue)
		{
			if (FState.fpcOrdinal() != 0)
			{
				throw new EElDomainKeysError("Cannot change property value in the current state");
			}
			FDigestAlgorithm = newValue;
		}
	}

	public final void setHeaderCanonicalization(short newValue)
	{
		if (FHCanonicalization != newValue)
		{
			if (FState.fpcOrdinal() != 0)
			{
				throw new EElDomainKeysError("Cannot change property value in the current state");
			}
			FHCanonicalization = newValue;
		}
	}

	/**
	 * Unlike the other setters, this checks the state even when the list does not change; the
	 * names are copied into FHeaderFields.
	 */
	public final void setHeaderFields(TElStringList newValue)
	{
		if (FState.fpcOrdinal() != 0)
		{
			throw new EElDomainKeysError("Cannot change property value in the current state");
		}
		FHeaderFields.assign(newValue);
	}

	/**
	 * Query type, selector, signature algorithm, expiration and copied-field flag can be changed
	 * in any state.
	 */
	public final void setQueryType(short newValue)
	{
		if (FQueryType != newValue)
		{
			FQueryType = newValue;
		}
	}

	public final void setSelector(String newValue)
	{
		FSelector = newValue;
	}

	public final void setSignatureAlgorithm(short newValue)
	{
		if (FSignatureAlgorithm != newValue)
		{
			FSignatureAlgorithm = newValue;
		}
	}

	public void setSignatureExpiration(java.util.Date newValue)
	{
		FSignatureExpiration = newValue;
	}

	public void setUseCopiedFields(boolean newValue)
	{
		FCopiedFields = newValue;
	}

	/**
	 * Builds the signature header as lines in ASignature and returns 0, or an error code: 1 if not
	 * in state ordinal 1, 9 without a selector, 6 without a domain, 8 without a key, 10 if
	 * encoding or signing fails. The body hash is finished and encoded, the signature header
	 * without its signature value is added to the header hash, and the finished header digest is
	 * prefixed and RSA-signed. The base64 signature is appended as the last line only on success.
	 */
	public final int sign(TElStringList ASignature)
	{
		String headers;
		String hcans;
		int i;
		int k;
		byte[] shdr;
		byte[] bodyHash;
		byte[] EncDHBuffer;
		int ELen;
		TElMessageHeaderField fld;
		String nwstring;
		String shdrdata;
		String timestamps;
		int forEndCounter;
		int ALen;
		byte[] AData;
		byte[] sigValue;

		shdr = new byte[0];
		bodyHash = new byte[0];
		SBUtils.checkLicenseKey();
		if (FState.fpcOrdinal() != 1)
		{
			return 1;
		}
		if (SBStrUtils.stringIsEmpty(FSelector))
		{
			return 9;
		}
		if (SBStrUtils.stringIsEmpty(FDomain))
		{
			return 6;
		}
		if (FKeyModulus == null || FKeyModulus.length == 0 || (FKeyExponent == null || 
			FKeyExponent.length == 0))
		{
			return 8;
		}
		if ((FKeyModulus == null || FKeyModulus.length == 0) || (FKeyExponent == null || FKeyExponent
			.length == 0))
		{
			return 8;
		}
		ASignature.clear();
		// The & 0xFFFF masks turn the short settings into non-negative array indexes.
		ASignature.add(SBStrUtils.format("DKIM-Signature: v=1; a=%s; c=%s/%s; q=%s;", new Object[] { signAlgorithmNames[FSignatureAlgorithm & 0xFFFF][FDigestAlgorithm & 0xFFFF], canonicalizationNames[FHCanonicalization & 0xFFFF], canonicalizationNames[FBCanonicalization & 0xFFFF], queryTypeNames[0xFFFF & FQueryType] }));
		// An empty identity defaults to "@" followed by the domain, and the field keeps that value
		// for later calls.
		if (SBStrUtils.stringIsEmpty(FUserIdentity))
		{
			{
				String[] __strdst7 = new String[1];
				ArrayHelper.initElement(__strdst7, 0);
				__strdst7[0] = FUserIdentity;
				ArrayHelper.concat("@", FDomain, __strdst7);
				FUserIdentity = __strdst7[0];
			}
		}
		
		ASignature.add(SBStrUtils.format("", new Object[] { FSelector, FDomain, FUserIdentity }));
		nwstring = "";
		shdrdata = "";
		// Collects two lists: lower-cased field names joined by ':' and, for fields found in the
		// parsed header, quoted-printable values joined by '|'.
		if (FHeaderFields.getCount() > 0)
		{
			k = FHeaderFields.getCount() - 1;
			if (k >= 0)
			{
				i = -1;
				do 
				{
					i++;
					if (shdrdata == null || shdrdata.length() == 0)
					{
						shdrdata = SBStrUtils.stringToLower(SBStrUtils.stringTrim(FHeaderFields.getString(i)));
					}
					else
					{
						String[] __strdst9 = new String[1];
						String[] __strsrc9 = new String[3];
						ArrayHelper.initElement(__strdst9, 0);
						__strdst9[0] = shdrdata;
						ArrayHelper.initElement(__strsrc9, 0);
						__strsrc9[0] = shdrdata;
						__strsrc9[1] = ":";
						__strsrc9[2] = SBStrUtils.stringToLower(SBStrUtils.stringTrim(FHeaderFields.getString(i)));
						ArrayHelper.concat(__strdst9, __strsrc9);
						shdrdata = __strdst9[0];
					}
					fld = FParsedHeader.getField(FHeaderFields.getString(i), 0);
					if (fld != null)
					{
						String body = fld.getBody();
						int[] bodyPos = { 1 };
						int maxLen = (body == null ? 0 : body.length()) * 3;
						String[] encoded = new String[1];
						ArrayHelper.initElement(encoded, 0);
						encoded[0] = "";
						SBMIMEEnc.encodeQuotedPrintableBodyForHeader(body, bodyPos, maxLen, encoded);
						// Any '|' in an encoded value is removed so that '|' only separates values
						// in the copied-fields list.
						String copied = SBStrUtils.stringReplace(encoded[0], "|", "");
						if (nwstring == null || nwstring.length() == 0)
						{
							nwstring = copied;
						}
						else
						{
							String[] __strdst10 = new String[1];
							String[] __strsrc10 = new String[3];
							ArrayHelper.initElement(__strdst10, 0);
							__strdst10[0] = nwstring;
							ArrayHelper.initElement(__strsrc10, 0);
							__strsrc10[0] = nwstring;
							__strsrc10[1] = "|";
							__strsrc10[2] = copied;
							ArrayHelper.concat(__strdst10, __strsrc10);
							nwstring = __strdst10[0];
						}
					}
				} while (k > i);
			}
			
			ASignature.add(SBStrUtils.format("", new Object[] { shdrdata }));
			// The copied values are emitted only when enabled and at least one listed field was
			// found.
			if (FCopiedFields && nwstring != null && nwstring.length() != 0)
			{
				ASignature.add(SBStrUtils.format("", new Object[] { nwstring }));
			}
		}
		
		// Finishing the body hash here means body input must be complete before sign is called.
		if (FDigestAlgorithm >= 0)
		{
			switch (FDigestAlgorithm)
			{
				case 0:
					bodyHash = FHashSHA1_L.finish();
					break;
				case 1:
					bodyHash = FHashSHA256_L.finish();
					break;
			}
		}
		
		// first call only queries the encoded size
		byte[][] encodedRef = new byte[1][];
		ArrayHelper.initArrayElement(encodedRef, 0);
		encodedRef[0] = SBUtils.emptyArray();
		int[] encodedLen = { 0 };
		SBEncoding.base64Encode(bodyHash, encodedRef, encodedLen, false);
		ELen = encodedLen[0];
		EncDHBuffer = (byte[])ArrayHelper.resizeArray(encodedRef[0], new byte[ELen], false, true);
		encodedRef = new byte[1][];
		ArrayHelper.initArrayElement(encodedRef, 0);
		encodedRef[0] = EncDHBuffer;
		encodedLen = new int[] { ELen };
		if (SBEncoding.base64Encode(bodyHash, encodedRef, encodedLen, false))
		{
			EncDHBuffer = (byte[])ArrayHelper.resizeArray(encodedRef[0], new byte[encodedLen[0]], false, true);
			byte[][] __refarr = new byte[1][];
			ArrayHelper.initArrayElement(__refarr, 0);
			__refarr[0] = bodyHash;
			SBUtils.releaseArray(__refarr);
			AData = __refarr[0];
			// The limit line appears only when a nonzero limit was set.
			if (!SBMath.lNull(FBodyHashLimit))
			{
				ASignature.add(SBStrUtils.format("", new Object[] { FBodyHashLimitString }));
			}
			
			ASignature.add(SBStrUtils.format("", new Object[] { SBUtils.stringOfBytes(EncDHBuffer) }));
			// The creation time is the current UTC time in seconds; the expiration seconds are
			// appended only when an expiration is set.
			timestamps = SBStrUtils.format("", new Object[] { Integer.valueOf(SBDomainKeys.getSecondsCount(SBDateUtils.utcNow())) });
			if (!SBDateUtils.isEmptyDateTime(FSignatureExpiration))
			{
				String[] __strdst18 = new String[1];
				ArrayHelper.initElement(__strdst18, 0);
				__strdst18[0] = timestamps;
				ArrayHelper.concat(timestamps, SBStrUtils.format("", new Object[] { Integer.valueOf(SBDomainKeys.getSecondsCount(FSignatureExpiration)) }), __strdst18);
				timestamps = __strdst18[0];
			}
			ASignature.add(timestamps);
			
			{
				// The text to hash starts as the first signature line plus CRLF.
				String[] __strdst22 = new String[1];
				ArrayHelper.initElement(__strdst22, 0);
				__strdst22[0] = shdrdata;
				ArrayHelper.concat(ASignature.getString(0), "\r\n", __strdst22);
				hcans = __strdst22[0];
			}
			headers = "DKIM-Signature:";
			// Relaxed mode lower-cases the field name and removes whitespace from everything after
			// the 15-character "DKIM-Signature:" prefix, which is why the substring starts at
			// position 16.
			if (FHCanonicalization != 0)
			{
				String[] __strdst23 = new String[1];
				ArrayHelper.initElement(__strdst23, 0);
				__strdst23[0] = hcans;
				ArrayHelper.concat(SBStrUtils.stringToLower("DKIM-Signature:"), SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(hcans, 16, hcans == null ? 0 : hcans.length()))), __strdst23);
				hcans = __strdst23[0];
			}
			
			forEndCounter = ASignature.getCount();
			if (forEndCounter >= 2)
			{
				// Each later line is added with its CRLF in simple mode, or stripped of whitespace
				// and joined with a single space in relaxed mode.
				for (k = 1; k < forEndCounter; k++)
				{
					{
						String[] __strdst24 = new String[1];
						ArrayHelper.initElement(__strdst24, 0);
						__strdst24[0] = headers;
						ArrayHelper.concat(ASignature.getString(k), "\r\n", __strdst24);
						headers = __strdst24[0];
					}
					if (FHCanonicalization == 0)
					{
						String[] __strdst25 = new String[1];
						ArrayHelper.initElement(__strdst25, 0);
						__strdst25[0] = hcans;
						ArrayHelper.concat(hcans, headers, __strdst25);
						hcans = __strdst25[0];
					}
					else
					{
						headers = SBStrUtils.stringTrimStart(SBDomainKeys.removeWhiteSpaces(headers));
						{
							String[] __strdst26 = new String[1];
							String[] __strsrc26 = new String[3];
							ArrayHelper.initElement(__strdst26, 0);
							__strdst26[0] = hcans;
							ArrayHelper.initElement(__strsrc26, 0);
							__strsrc26[0] = hcans;
							__strsrc26[1] = " ";
							__strsrc26[2] = headers;
							ArrayHelper.concat(__strdst26, __strsrc26);
							hcans = __strdst26[0];
						}
					}
					
					String[] __strrel = new String[1];
					ArrayHelper.initElement(__strrel, 0);
					__strrel[0] = headers;
					SBUtils.releaseString(__strrel);
					headers = __strrel[0];
				}
			}
			
			if (FHCanonicalization == 0)
			{
				String[] __strdst27 = new String[1];
				String[] __strsrc27 = new String[3];
				ArrayHelper.initElement(__strdst27, 0);
				__strdst27[0] = hcans;
				ArrayHelper.initElement(__strsrc27, 0);
				__strsrc27[0] = hcans;
				__strsrc27[1] = "\t";
				__strsrc27[2] = "";
				ArrayHelper.concat(__strdst27, __strsrc27);
				hcans = __strdst27[0];
			}
			else
			{
				String[] __strdst28 = new String[1];
				ArrayHelper.initElement(__strdst28, 0);
				__strdst28[0] = hcans;
				ArrayHelper.concat(hcans, "", __strdst28);
				hcans = __strdst28[0];
			}
			
			// The signature header goes into the header hash after the listed fields hashed by
			// hashHeader, and before its own signature value exists.
			addHash(SBUtils.bytesOfString(hcans), false);
			// DigestInfo prefix followed by the header hash
			switch (FDigestAlgorithm)
			{
				case 1:
					shdr = FHashSHA256.finish();
					AData = (byte[])ArrayHelper.resizeArray(AData, new byte[(shdr != null ? shdr.length : 0) + sha256Prefix.length], false, true);
					SBBufferUtils.sbMove(sha256Prefix, 0, AData, 0, sha256Prefix.length);
					SBBufferUtils.sbMove(shdr, 0, AData, sha256Prefix.length, shdr != null ? shdr.length : 0);
					break;
				case 0:
					shdr = FHashSHA1.finish();
					AData = (byte[])ArrayHelper.resizeArray(AData, new byte[(shdr != null ? shdr.length : 0) + sha1Prefix.length], false, true);
					SBBufferUtils.sbMove(sha1Prefix, 0, AData, 0, sha1Prefix.length);
					SBBufferUtils.sbMove(shdr, 0, AData, sha1Prefix.length, shdr != null ? shdr.length : 0);
					break;
			}
			byte[][] __refarr3 = new byte[1][];
			ArrayHelper.initArrayElement(__refarr3, 0);
			__refarr3[0] = shdr;
			SBUtils.releaseArray(__refarr3);
			shdr = __refarr3[0];
			// The output buffer is sized to the modulus length, the size of an RSA result for this
			// key.
			ALen = FKeyModulus != null ? FKeyModulus.length : 0;
			sigValue = (byte[])ArrayHelper.resizeArray(shdr, new byte[ALen], false, true);
			byte[][] sigRef = new byte[1][];
			ArrayHelper.initArrayElement(sigRef, 0);
			sigRef[0] = sigValue;
			boolean signed = SBRSA.sign(AData, FKeyModulus, FKeyExponent, sigRef, new int[] { ALen }, null);
			sigValue = sigRef[0];
			// The signature is base64-encoded by the same two-pass pattern as the body hash; if
			// encoding fails, the method falls through to 10.
			if (signed)
			{
				// first call only queries the encoded size
				byte[][] sigEncodedRef = new byte[1][];
				ArrayHelper.initArrayElement(sigEncodedRef, 0);
				sigEncodedRef[0] = SBUtils.emptyArray();
				int[] sigEncodedLen = { 0 };
				SBEncoding.base64Encode(sigValue, sigEncodedRef, sigEncodedLen, false);
				ELen = sigEncodedLen[0];
				EncDHBuffer = (byte[])ArrayHelper.resizeArray(sigEncodedRef[0], new byte[ELen], false, true);
				sigEncodedRef = new byte[1][];
				ArrayHelper.initArrayElement(sigEncodedRef, 0);
				sigEncodedRef[0] = EncDHBuffer;
				sigEncodedLen = new int[] { ELen };
				if (SBEncoding.base64Encode(sigValue, sigEncodedRef, sigEncodedLen, false))
				{
					EncDHBuffer = (byte[])ArrayHelper.resizeArray(sigEncodedRef[0], new byte[sigEncodedLen[0]], false, true);
					byte[][] __refarr4 = new byte[1][];
					ArrayHelper.initArrayElement(__refarr4, 0);
					__refarr4[0] = sigValue;
					SBUtils.releaseArray(__refarr4);
					ASignature.add(SBStrUtils.format("", new Object[] { SBUtils.stringOfBytes(EncDHBuffer) }));
					return 0;
				}
			}
		}
		
		return 10;
	}
}
