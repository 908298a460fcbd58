/*
 * Verifies DKIM signatures on a mail message. Header lines are collected up to the first empty
 * line, each usable DKIM-Signature field there is parsed into a signature record, and the header
 * fields it lists are fed to that record's header digest. Body lines then go, one call per
 * signature, into the length-limited body digest under the chosen canonicalization. FState gates
 * the phases: 0 accepts headers and 1 accepts body lines. verify hashes the signature field on
 * first use before checking it against a key record. processMessage drives both phases from a
 * stream, and reset returns the verifier to phase 0.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import java.io.UnsupportedEncodingException;

import obnorix.Base.SBConstants;
import obnorix.Base.SBMath;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TLInt;
import obnorix.Base.TSBBaseObject;

public class TElDomainKeysVerifier extends TElDomainKeysClass
{

	/**
	 * Domain and identity come from the last DKIM-Signature field with a non-empty d tag, and
	 * verify checks every signature against these shared values.
	 */
	String FDomain;
	/**
	 * Counts empty body lines not yet hashed. They are hashed only when a non-empty line follows,
	 * so trailing empty lines never reach the digest.
	 */
	int FEmptyLines;
	short FState;
	String FUserIdentity;
	/**
	 * Copy of the raw header lines, which verify later rescans to find and hash the signature
	 * field.
	 */
	TElStringList FHeaders;
	obnorix.MIME.TElMessageHeader FParsedHeader;
	obnorix.MIME.TElDKSignature[] FSignatures;
	
	/**
	 * Hashes one body line, given without its CRLF, into the limited digest of signature index.
	 * Returns 1 outside the body phase, 4 when index has no signature, and 0 otherwise.
	 */
	public final int processBodyLine(String line, int index)
	{
		int result;
		result = 1;
		if (FState != 1)
			return result;
		if (index + 1 > (FSignatures != null ? FSignatures.length : 0))
		{
			result = 4;
			return result;
		}
		String sline;
		// With canonicalization 1 the emptiness test runs on the text after removeWhiteSpaces;
		// with 0 it runs on the line as given.
		if (FSignatures[index].getBodyCanonicalization() == 1)
			sline = SBDomainKeys.removeWhiteSpaces(line);
		else
			sline = line;
		String ss;
		if (sline.equals("\r\n"))
			ss = "";
		else
			ss = sline;
		TLInt[] sz_ref = new TLInt[1];
		SBMath.lCreate(sz_ref);
		TLInt sz = sz_ref[0];
		if (!SBStrUtils.stringIsEmpty(ss))
		{
			// empty lines are held back until a non-empty line follows them
			while (FEmptyLines > 0)
			{
				// With an l limit, each held-back empty line costs 2 bytes (CRLF), given in hex to
				// lInit as decToHex below also does. It is counted and hashed only if done + 2
				// stays within the limit; for example, limit 10 with done 9 skips it.
				if (!SBMath.lNull(FSignatures[index].FBodyHashLimit))
				{
					sz_ref = new TLInt[]{sz};
					SBMath.lInit(sz_ref, "2");
					sz = sz_ref[0];
					sz_ref = new TLInt[]{sz};
					SBMath.lAdd(sz, FSignatures[index].FBodyHashDone, sz_ref);
					sz = sz_ref[0];
					if (!SBMath.lGreater(sz, FSignatures[index].FBodyHashLimit))
					{
						sz_ref = new TLInt[]{sz};
						SBMath.lInit(sz_ref, "2");
						sz = sz_ref[0];
						TLInt[] done_ref = new TLInt[]{FSignatures[index].FBodyHashDone};
						SBMath.lAdd(sz, FSignatures[index].FBodyHashDone, done_ref);
						FSignatures[index].FBodyHashDone = done_ref[0];
						hashEmptyLine(FSignatures[index], true);
					}
				}
				else
					hashEmptyLine(FSignatures[index], true);
				FEmptyLines--;
			}
			// Both canonical forms are built, and hashedLength takes the byte length of the form
			// the signature uses. It stays 0 for any other canonicalization value.
			String rbline = line + "\r\n";
			String rsline = SBDomainKeys.removeWhiteSpaces(line) + "\r\n";
			int hashedLength = 0;
			switch (FSignatures[index].getBodyCanonicalization())
			{
				case 0:
					if (rbline != null)
						hashedLength = SBUtils.bytesOfString(rbline).length;
					break;
				case 1:
					if (rsline != null)
						hashedLength = SBUtils.bytesOfString(rsline).length;
					break;
			}
			// Without an l limit, the whole line is hashed and done is not tracked.
			if (!SBMath.lNull(FSignatures[index].FBodyHashLimit))
			{
				sz_ref = new TLInt[]{sz};
				SBMath.lInit(sz_ref, SBMath.decToHex(hashedLength));
				sz = sz_ref[0];
				sz_ref = new TLInt[]{sz};
				SBMath.lAdd(sz, FSignatures[index].FBodyHashDone, sz_ref);
				sz = sz_ref[0];
				// This clips the line to what remains of the limit. For example, with limit 100,
				// done 95 and an 8-byte line, only its first 5 bytes are hashed and done ends at 100.
				if (SBMath.lGreater(sz, FSignatures[index].FBodyHashLimit))
				{
					sz_ref = new TLInt[]{sz};
					SBMath.lSub(FSignatures[index].FBodyHashLimit, FSignatures[index].FBodyHashDone, sz_ref);
					sz = sz_ref[0];
					hashedLength = SBDomainKeys.hexToInt(SBMath.lToStr(sz));
				}
				// Adds the possibly clipped length to the running done count.
				sz_ref = new TLInt[]{sz};
				SBMath.lInit(sz_ref, SBMath.decToHex(hashedLength));
				sz = sz_ref[0];
				TLInt[] done_ref = new TLInt[]{FSignatures[index].FBodyHashDone};
				SBMath.lAdd(sz, FSignatures[index].FBodyHashDone, done_ref);
				FSignatures[index].FBodyHashDone = done_ref[0];
			}
			// Only the first hashedLength bytes go into the limited digest.
			switch (FSignatures[index].getBodyCanonicalization())
			{
				case 0:
					addHash(FSignatures[index], SBStrUtils.sbCopy(SBUtils.bytesOfString(rbline), 0, hashedLength), true);
					break;
				case 1:
					addHash(FSignatures[index], SBStrUtils.sbCopy(SBUtils.bytesOfString(rsline), 0, hashedLength), true);
					break;
			}
		}
		else
			FEmptyLines++;
		SBMath.lDestroy(new TLInt[] { sz });
		result = 0;
		return result;
	}
	
	/**
	 * Splits the header text into lines and runs the list overload. The list is freed even if that
	 * throws.
	 */
	public final int processHeader(String header) throws UnsupportedEncodingException
	{
		TElStringList sl;
		int result;
		sl = new TElStringList();
		try
		{
			sl.setText(header);
			result = processHeader(sl);
		}
		finally
		{
			Object[] sl_ref = new Object[]{sl};
			SBUtils.freeAndNil((Object[])(sl_ref));
			sl = (TElStringList)sl_ref[0];
		}
		
		return result;
	}
	
	/**
	 * Builds one signature per usable DKIM-Signature field. Returns 1 outside the header phase, 2
	 * when parsing fails, and 9 at once for a non-numeric t or x tag. Returns 4 when no signature
	 * was built. Otherwise it returns 0 after hashing the headers for each signature and entering
	 * the body phase.
	 */
	public final int processHeader(TElStringList header) throws UnsupportedEncodingException
	{
		int result;
		result = 1;
		if (FState != 0)
			return result;
		// Kept so that hashSignature, run later from verify, can see the unparsed lines.
		FHeaders.assign(header);
		result = FParsedHeader.parse(SBUtils.ansiStringOfString(header.getText()), new String[]{"us-ascii"}, false);
		if (result == 0)
		{
			for (int fieldIdx = 0, lastFieldIdx = FParsedHeader.getHeaderFields().getCount() - 1;
				fieldIdx <= lastFieldIdx; fieldIdx++)
			{
				int i = fieldIdx;
				obnorix.MIME.TElMessageHeaderField hdr = FParsedHeader.getField(i);
				if (hdr == null)
					continue;
				if (hdr.getName().compareToIgnoreCase("DKIM-Signature") != 0)
					continue;
				String s = SBDomainKeys.extractParamValue(hdr, "h");
				FDomain = SBDomainKeys.extractParamValue(hdr, "d");
				// Fields without a d tag are skipped. The i tag defaults to "@" plus the domain,
				// so d=example.org gives @example.org.
				if (SBStrUtils.stringIsEmpty(FDomain))
					continue;
				FUserIdentity = SBDomainKeys.extractParamValue(hdr, "i");
				if (SBStrUtils.stringIsEmpty(FUserIdentity))
					FUserIdentity = "@" + FDomain;
				if (SBStrUtils.stringIsEmpty(s))
					continue;
				boolean exit = false;
				TElStringList sl = new TElStringList();
				try
				{
					// Splits the h tag on ':' into trimmed names, where a stringIndexOf result
					// below 1 means no colon is left. This list only decides whether the field
					// names anything; the names actually hashed come from the parsed signature.
					while (!SBStrUtils.stringIsEmpty(s))
					{
						String ss;
						int p = SBStrUtils.stringIndexOf(s, (char)(':'));
						if (p >= 1)
						{
							ss = SBStrUtils.stringSubstring(s, 1, p - 1);
							s = SBStrUtils.stringRemove(s, 1, p);
						}
						else
						{
							ss = s;
							s = "";
						}
						sl.add(SBStrUtils.stringTrim(ss));
					}
					if (sl.getCount() > 0)
					{
						sl.sort();
						obnorix.MIME.TElDKSignature sig = new obnorix.MIME.TElDKSignature();
						// A field that fails parseSignature is dropped and the loop goes on. Its
						// code stays in result only until a later step overwrites it.
						result = SBDomainKeys.parseSignature(hdr, sig);
						if (result == 0)
						{
							// Grows the array by one and appends to it, so signatures keep the
							// order of their fields, and FIndex records the field position.
							FSignatures = (obnorix.MIME.TElDKSignature[])(ArrayHelper.copyArray(FSignatures, new obnorix.MIME.TElDKSignature[1 + (FSignatures != null? FSignatures.length : 0)], false, true));
							FSignatures[(FSignatures != null? FSignatures.length : 0) - 1] = sig;
							sig.FAvailable = true;
							sig.FIndex = i;
							sig.setBodyHashLimit(SBDomainKeys.extractParamValue(hdr, "l"));
							sig.setVerifierBodyHashLimit(SBDomainKeys.extractParamValue(hdr, "bh"));
							sig.FSignatureField = hdr.clone_2();
							sig.setDomain(FDomain);
							s = SBDomainKeys.extractParamValue(hdr, "t");
							// t and x are read only when they are 1 to 12 characters long, and
							// longer values are ignored without error. The seconds count is cast
							// to int before conversion.
							if ((s != null ? s.length() : 0) != 0 && ((s != null ? s.length() : 0) <= 12))
								if (SBDomainKeys.isNumeric(s))
								{
									sig.setSignatureTime(SBDomainKeys.getDateTimeFromSecondsCount((int)(SBStrUtils.strToInt64(s))));
								}
								else
								{
									result = 9;
									exit = true;
								}
							if (!exit)
							{
								s = SBDomainKeys.extractParamValue(hdr, "x");
								if ((s != null ? s.length() : 0) != 0 && ((s != null ? s.length() : 0) <= 12))
									if (SBDomainKeys.isNumeric(s))
									{
										sig.setSignatureExpired(SBDomainKeys.getDateTimeFromSecondsCount((int)(SBStrUtils.strToInt64(s))));
									}
									else
									{
										result = 9;
										exit = true;
									}
							}
						}
						else
						{
							Object[] sig_ref = new Object[]{sig};
							SBUtils.freeAndNil((Object[])(sig_ref));
							sig = (obnorix.MIME.TElDKSignature)sig_ref[0];
						}
					}
				}
				finally
				{
					Object[] sl_ref = new Object[]{sl};
					SBUtils.freeAndNil((Object[])(sl_ref));
					sl = (TElStringList)sl_ref[0];
				}
				if (exit)
					return result;
			}
			if ((FSignatures == null) || (FSignatures.length == 0))
				result = 4;
			else
			{
				// Header hashing for every signature happens here, before any body line arrives.
				for (int sigIdx = 0, lastSigIdx = (FSignatures != null? FSignatures.length : 0) - 1;
					sigIdx <= lastSigIdx; sigIdx++)
				{
					int i = sigIdx;
					hashHeader(header, FSignatures[i]);
				}
				FState = 1;
				result = 0;
			}
		}
		else
			result = 2;
		return result;
	}
	
	/**
	 * A held-back empty body line is hashed as a bare CRLF.
	 */
	private void hashEmptyLine(obnorix.MIME.TElDKSignature sig, boolean applyLengthLimit)
	{
		addHash(sig,  TByteArrayConst.assign_2(SBConstants.CRLFByteArray), applyLengthLimit);
	}
	
	public TElDomainKeysVerifier(TSBBaseObject AOwner)
	{
		super();
		FHeaders = new TElStringList();
		FParsedHeader = new obnorix.MIME.TElMessageHeader();
		FParsedHeader.setParseAddresses(false);
		FSignatures = new obnorix.MIME.TElDKSignature[0];
		reset();
	}
	
	public TElDomainKeysVerifier()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Frees each signature, then the parser and the line list, before the base cleanup.
		for (int i = 0, last = (FSignatures != null? FSignatures.length : 0) - 1; i <= last; i++)
			FSignatures[i].Free();
		Object[] FParsedHeader_ref = new Object[]{FParsedHeader};
		SBUtils.freeAndNil((Object[])(FParsedHeader_ref));
		FParsedHeader = (obnorix.MIME.TElMessageHeader)FParsedHeader_ref[0];
		Object[] FHeaders_ref = new Object[]{FHeaders};
		SBUtils.freeAndNil((Object[])(FHeaders_ref));
		FHeaders = (TElStringList)FHeaders_ref[0];
		super.Destroy();
	}
	
	/**
	 * Digest algorithm 0 selects the SHA-1 pair and 1 the SHA-256 pair. applyLengthLimit picks the
	 * _L digest, which body data uses, over the one header data uses. Any other algorithm value
	 * drops the data.
	 */
	public final void addHash(obnorix.MIME.TElDKSignature sig, byte[] data, boolean applyLengthLimit)
	{
		TElHashFunction hash = null;
		switch (sig.getDigestAlgorithm())
		{
			case 0:
				if (!applyLengthLimit)
					hash = sig.FHashSHA1;
				else
					hash = sig.FHashSHA1_L;
				break;
			case 1:
				if (!applyLengthLimit)
					hash = sig.FHashSHA256;
				else
					hash = sig.FHashSHA256_L;
				break;
			default:
				return;
		}
		hash.update(data);
	}
	
	public final int fGetSignaturesCount()
	{
		int result;
		result = (FSignatures != null? FSignatures.length : 0);
		return result;
	}
	
	public final obnorix.MIME.TElDKSignature fReadSignature(int index)
	{
		obnorix.MIME.TElDKSignature result;
		// Returns null when index is past the last signature.
		if (index + 1 > (FSignatures != null? FSignatures.length : 0))
			result = null;
		else
			result = FSignatures[index];
		return result;
	}
	
	public final obnorix.MIME.TElDKSignature getSignature(int index)
	{
		obnorix.MIME.TElDKSignature result;
		result = fReadSignature(index);
		return result;
	}
	
	public final int getSignaturesCount()
	{
		int result;
		result = fGetSignaturesCount();
		return result;
	}
	
	public final void hashHeader(TElStringList header, obnorix.MIME.TElDKSignature sig)
	{
		String[] flds = new String[0];
		// Message Header processing happens in three passes:
		// I: headers are concatenated where appropriate
		// II: only header fields required for hashing are left
		// III: fields are processed wrt canonicalization and hashed
		TElStringList copy = new TElStringList();
		copy.clear();
		copy.assign(header);
		// Pass I
		int p = 0;
		int p1 = 1;
		// A line beginning with tab (9) or space (32) is appended to the line above it, with CRLF
		// between them, and then removed. The last line is never merged, which leaves the empty
		// line ending the header in place.
		while (copy.getCount() > p1)
		{
			while (copy.getCount() - 1 > p1 && !((copy.getString(p1) == null) || (copy.getString(p1).length() == 0)))
				if ((ArrayHelper.charToByte(copy.getString(p1).charAt(0)) & 0xff) == 9 || (ArrayHelper.charToByte(copy.getString(p1).charAt(0)) & 0xff) == 32)
				{
					copy.setString(p, copy.getString(p) + "\r\n" + copy.getString(p1));
					copy.removeAt(p1);
				}
				else
					break;
			p++;
			p1++;
		}
		// Pass II
		flds = SBStrUtils.stringSplit(sig.FHeaderFields, (char) 58, true);
		for (int fldIdx = 0, lastFldIdx = (flds != null? flds.length : 0) - 1;
			fldIdx <= lastFldIdx; fldIdx++)
		{
			int i = fldIdx;
			String fld = flds[i] + ":";
			// Searching from the bottom up means the last instance of a name is hashed. Removing
			// it lets a repeated name in h take the next instance above. A name with no matching
			// field adds nothing.
			for (int lineIdx = copy.getCount() - 1, firstLineIdx = 0;
				lineIdx >= firstLineIdx; lineIdx--)
			{
				int j = lineIdx;
				String s = copy.getString(j);
				if (SBStrUtils.stringStartsWith(s, fld, true))
				{
					copy.removeAt(j);
					String ss;
					// Non-zero canonicalization hashes the lowercased name, then the
					// whitespace-reduced value after the colon minus one leading space, then CRLF.
					// Canonicalization 0 hashes the unfolded line as it is plus CRLF.
					if (sig.getHeaderCanonicalization() != 0)
					{
						ss = SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringSubstring(s,fld.length() + 1));
						if (ss.length() > 0 && ss.charAt(0) == 32)
							ss = SBStrUtils.stringSubstring(ss, 2);
						addHash(sig, SBUtils.bytesOfString((SBStrUtils.stringTrim(SBStrUtils.stringToLower(fld)) + ss) + "\r\n"), false);
					}
					else
						addHash(sig, SBUtils.bytesOfString(s + "\r\n"), false);
					break;
				}
			}
		}
		String[][] fldsRef;
		fldsRef = new String[][]{flds};
		SBUtils.releaseArray(fldsRef);
	}
	
	/**
	 * Hashes the DKIM-Signature field with its b value removed and no trailing CRLF, then marks
	 * the signature hashed. The field is the first unfolded line whose whitespace-reduced text
	 * contains b. If none does, nothing is hashed and hashed stays false, so verify tries again on
	 * its next call.
	 */
	public final void hashSignature(TElStringList header, obnorix.MIME.TElDKSignature sig)
	{
		TElStringList copy = new TElStringList();
		copy.clear();
		copy.assign(header);
		int p = 0;
		for (int p1 = 1;
			copy.getCount() > p1; p1++)
		{
			while (copy.getCount() - 1 > p1 && !((copy.getString(p1) == null) || (copy.getString(p1).length() == 0)))
				if ((ArrayHelper.charToByte(copy.getString(p1).charAt(0)) & 0xff) == 9 || (ArrayHelper.charToByte(copy.getString(p1).charAt(0)) & 0xff) == 32)
				{
					copy.setString(p, copy.getString(p) + "\r\n" + copy.getString(p1));
					copy.removeAt(p1);
				}
				else
					break;
			p++;
		}
		obnorix.MIME.TElMessageHeaderField fld = sig.FSignatureField;
		if (fld != null)
		{
			String b = fld.getParamValue("b");
			p = 0;
			while (copy.getCount() > p && SBStrUtils.stringIndexOf(SBDomainKeys.removeWhiteSpaces(copy.getString(p)), b) < 1)
				p++;
			if (copy.getCount() > p)
			{
				String s = copy.getString(p);
				if (sig.getHeaderCanonicalization() != 0)
				{
					// 15 is the length of "DKIM-Signature:", so the value starts at 1-based
					// position 16, and the name is then put back in lowercase.
					s = SBDomainKeys.removeWhiteSpaces(SBStrUtils.stringSubstring(s, 0 + 15 + 1, s == null ? 0 : s.length()));
					if (s.charAt(0) == 32)
						s = SBStrUtils.stringSubstring(s, 2, s.length());
					s = SBStrUtils.lowerCase("DKIM-Signature:") + s;
				}
				s = SBStrUtils.stringReplace(s, b, "");
				addHash(sig, SBUtils.bytesOfString(s), false);
				sig.setHashed(true);
			}
		}
	}
	
	/**
	 * Reads the stream in 1024-byte chunks and splits it on CRLF. Lines go to the header list
	 * until the first empty line, then to every signature. The stream position is restored on
	 * exit. At end of data it returns 0 if position equals length, else the last result, which is
	 * 7 if no step set one. Text after the final CRLF is never processed.
	 */
	public final int processMessage(TElStream input) throws UnsupportedEncodingException
	{
		int result;
		int r;
		byte[] buff = new byte[0];
		FState = 0;
		long p = input.getPosition();
		String line = "";
		TElStringList sl = new TElStringList();
		try
		{
			result = 7;
			while (true)
			{
				buff = (byte[])(ArrayHelper.copyArray(buff, new byte[1024], false, true));
				r = input.read(buff, 0, buff != null? buff.length : 0);
				// Trims the buffer to the bytes actually read.
				buff = (byte[])(ArrayHelper.copyArray(buff, new byte[r], false, true));
				if (r == 0)
				{
					if (input.getLength() == input.getPosition())
						result = 0;
					return result;
				}
				line = line + SBUtils.stringOfBytes(buff);
				while (true)
				{
					r = SBStrUtils.stringIndexOf(line, "\r\n");
					// Partial text without a CRLF waits for more data, but once past 1024
					// characters it returns 2.
					if (r < 1)
						if (!((line == null ? 0 : line.length()) > 1024))
							break;
						else
						{
							result = 2;
							return result;
						}
					// Takes the text before the CRLF, then removes r + 1 characters from position
					// 1, which drops that text along with its CRLF.
					String s = SBStrUtils.stringSubstring(line, 1, r - 1);
					line = SBStrUtils.stringRemove(line, 1, r + 1);
					if (FState != 0)
					{
						for (int i = 0, last = (FSignatures != null? FSignatures.length : 0) - 1; i <= last; i++)
						{
							result = processBodyLine(s, i);
							if (result != 0)
								return result;
						}
					}
					else
					{
						sl.add(s);
						// The empty line is kept in the list and triggers processHeader, whose
						// success sets FState to 1.
						if (SBStrUtils.stringIsEmpty(s))
						{
							result = processHeader(sl);
							if (result != 0)
								return result;
						}
					}
				}
			}
		}
		finally
		{
			input.setPosition(p);
		}
	}
	
	/**
	 * Frees all signatures and clears the domain, identity, parsed header and line list, so a new
	 * message starts in phase 0.
	 */
	public final void reset()
	{
		FEmptyLines = 0;
		FState = 0;
		FDomain = "";
		FUserIdentity = "";
		for (int i = 0, last = (FSignatures != null? FSignatures.length : 0) - 1; i <= last; i++)
		{
			Object[] FSignatures_i_ref = new Object[]{FSignatures[i]};
			SBUtils.freeAndNil((Object[])(FSignatures_i_ref));
			FSignatures[i] = (obnorix.MIME.TElDKSignature)FSignatures_i_ref[0];
		}
		FSignatures = new obnorix.MIME.TElDKSignature[0];
		FParsedHeader.clear();
		FHeaders.clear();
	}
	
	public final obnorix.MIME.TElDKSignature getSignatureAt(int index)
	{
		obnorix.MIME.TElDKSignature result;
		result = fReadSignature(index);
		return result;
	}
	
	/**
	 * Returns 5 when index has no signature. Otherwise it hashes the signature field on first use
	 * and takes the signature's own result. A result of 1 becomes 9 when the record is in exact
	 * mode and the identity lies outside the domain, or 10 when the record's key granularity does
	 * not match the identity.
	 */
	public final short verify(int index, TElDKDNSRecord rec)
	{
		short result;
		result = 5;
		if (index + 1 > (FSignatures != null? FSignatures.length : 0))
			return result;
		if (!FSignatures[index].getHashed())
			hashSignature(FHeaders, FSignatures[index]);
		result = FSignatures[index].verify(rec);
		if ((result == 1) && rec.getExactMode() && !SBDomainKeys.sameDomainOrSubdomain(FDomain, FUserIdentity, true))
		{
			result = 9;
			return result;
		}
		if ((result == 1) && !SBDomainKeys.matchMail(rec.getKeyGranularity(), FUserIdentity))
			result = 10;
		return result;
	}
}
