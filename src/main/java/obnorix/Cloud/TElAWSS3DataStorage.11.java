package obnorix.Cloud;

import runtime.StringOps;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Client.TElHTTPSClient;

public class TElAWSS3DataStorage extends TElCustomDataStorage
{
	static char[] composeResourceUrlUppercaseAlphabet;
	
	protected TElHTTPSClient FHTTPClient;
	protected TSBAWSS3BucketAccessType FBucketAccessType;
	protected boolean FUseURLEncoding;
	protected String FBaseURL;
	
	
	/**
	 * Builds the canonical request text from the headers, query and payload hash, then returns its
	 * digest as lower-case hex. The signed header names go out through signedHeadersIDs[0], so the
	 * caller must pass an array of at least one element.
	 */
	public final String calculateSignatureV4(TElStringList actualHeaders, byte[] hashedPayload, String[] signedHeadersIDs)
	{
		try
		{
			SignatureV4NestedVars NestedVars = new SignatureV4NestedVars();
			String Result = "";
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				if (actualHeaders != null)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "Headers:");
					int tmp = actualHeaders.getCount() - 1;
					if (tmp >= 0)
						for (int i = 0; i <= tmp; i++)
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", actualHeaders.getString(i));
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", "PayloadHash:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", hashedPayload, 0, hashedPayload != null ? hashedPayload.length : 0);
			}
			try
			{
				TElHashFunction HashFunction;
				try
				{
					String[] Joined;
					// Entry 0 must be the request line "METHOD URI", and the rest are "Name:
					// value" headers. With no entries, an empty string comes back and
					// signedHeadersIDs is left alone.
					if (actualHeaders == null || actualHeaders.getCount() < 1)
						return Result;
					String FullUri = actualHeaders.getString(0);
					String Method;
					String RequestUri;
					boolean Parsed;
					// the first line holds the method and the request URI
					TElStringTokenizer t = new TElStringTokenizer();
					try
					{
						t.setReturnEmptyTokens(false);
						t.setDelimiters(" ");
						t.setSourceString(FullUri);
						String[] MethodRef = { "" };
						Parsed = t.getNext(MethodRef);
						Method = MethodRef[0];
						RequestUri = "";
						if (Parsed)
						{
							String[] UriRef = { "" };
							Parsed = t.getNext(UriRef);
							RequestUri = UriRef[0];
						}
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] { t });
					}
					// If the request line lacks a method or a URI, the result is empty.
					if (!Parsed)
						return Result;
					Joined = new String[] { "" };
					StringOps.concatAll(Joined, new String[] { "", Method, "\n" });
					String Request = Joined[0];
					String[] Protocol = { "" };
					String[] UserName = { "" };
					String[] Password = { "" };
					String[] Host = { "" };
					short[] Port = { (short)0 };
					String[] Path = { "" };
					String[] Anchor = { "" };
					String[] Parameters = { "" };
					SBStrUtils.parseURL(RequestUri, true, Protocol, UserName, Password, Host, Port, Path, Anchor, Parameters);
					String RequestPath = Path[0];
					String RequestQuery = Parameters[0];
					// An empty path is signed as "/".
					if (RequestPath == null || RequestPath.length() == 0)
						RequestPath = "/";
					// Decoding before encoding keeps an already-encoded path from being encoded
					// twice, so "/a%20b" stays "/a%20b".
					RequestPath = FUseURLEncoding ? SBEncoding.urlEncode(SBEncoding.urlDecode(RequestPath, false), "", false) : RequestPath;
					Joined = new String[] { Request };
					StringOps.concatAll(Joined, new String[] { Request, RequestPath, "\n" });
					Request = Joined[0];
					if (RequestQuery != null && RequestQuery.length() > 0)
					{
						//exclude question mark
						if (SBStrUtils.stringStartsWith(RequestQuery, "?"))
							RequestQuery = SBStrUtils.stringSubstring(RequestQuery, 2);
						//sort params
						TElStringList SortedQueryList = new TElStringList();
						try
						{
							t = new TElStringTokenizer();
							try
							{
								t.setReturnEmptyTokens(false);
								t.setDelimiters("&");
								t.setSourceString(RequestQuery);
								t.getAll(SortedQueryList);
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] { t });
							}
							// Parameters are sorted as raw "name=value" strings, before
							// formatUriParameter rewrites them.
							SortedQueryList.sort();
							String SortedQuery = "";
							// Every parameter except the last gets a trailing "&". The last one is
							// appended on its own, so "b=2&a=1" becomes "a=1&b=2".
							int tmp = SortedQueryList.getCount() - 2;
							if (tmp >= 0)
								for (int i = 0; i <= tmp; i++)
								{
									Joined = new String[] { SortedQuery };
									StringOps.concatAll(Joined, new String[] { SortedQuery, formatUriParameter(NestedVars, SortedQueryList.getString(i)), "&" });
									SortedQuery = Joined[0];
								}
							Joined = new String[] { SortedQuery };
							StringOps.concat(SortedQuery, formatUriParameter(NestedVars, SortedQueryList.getString(SortedQueryList.getCount() - 1)), Joined);
							RequestQuery = Joined[0];
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] { SortedQueryList });
						}
					}
					Joined = new String[] { Request };
					// An empty query still adds its own line, giving an empty line in the
					// canonical request.
					StringOps.concatAll(Joined, new String[] { Request, RequestQuery, "\n" });
					String CanonicalRequest = Joined[0];
					TElStringList HeadersList_SortedList = new TElStringList();
					try
					{
						int tmp1 = actualHeaders.getCount() - 1;
						if (tmp1 >= 1)
						{
							String CurrentKey = "";
							for (int i = 1; i <= tmp1; i++)
							{
								String CurrentHeader = actualHeaders.getString(i);
								String[] tmpVarString = { "" };
								String[] tmpVarString1 = { "" };
								// A header line without a colon is not signed.
								if (!SBStrUtils.stringSplitPV(CurrentHeader, tmpVarString, tmpVarString1, ':'))
									continue;
								String CurrentName = SBStrUtils.lowerCase(SBStrUtils.stringTrim(tmpVarString[0]));
								String CurrentValue = SBStrUtils.stringTrim(tmpVarString1[0]);
								if (CurrentValue != null && CurrentValue.length() > 0)
								{
									// quoted values are left as they are
									int ch = StringOps.toAnsiChar(CurrentValue.charAt(0)) & 0xff;
									// Values starting with a double quote (34) or single quote
									// (39) keep their inner whitespace.
									if (ch != 34 && ch != 39)
										CurrentValue = eliminateWhitespace(NestedVars, CurrentValue);
								}
								//since duplicate headers produce muliple lines after preserve order sorting the stamp has to be applied
								Joined = new String[] { CurrentKey };
								// The key has the form name[iiii]:value, with i as four hex digits
								// of the original position. For example, "x-amz-meta-a[0003]:v".
								// Sorting then groups equal names while keeping their original
								// order.
								StringOps.concatAll(Joined, new String[] { CurrentName, "[", SBUtils.intToHex(i, 4), "]:", CurrentValue });
								CurrentKey = Joined[0];
								HeadersList_SortedList.add(CurrentKey);
							}
						}
						HeadersList_SortedList.sort();
						int tmp = HeadersList_SortedList.getCount() - 1;
						String CanonicalHeaders = "";
						String SignedHeaders = "";
						if (tmp >= 0)
						{
							String PreviousName = "";
							for (int i = 0; i <= tmp; i++)
							{
								// The value read here is discarded.
								HeadersList_SortedList.getString(i);
								String CurrentHeader = HeadersList_SortedList.getString(i);
								String[] tmpVarString = { "" };
								String[] tmpVarString1 = { "" };
								if (!SBStrUtils.stringSplitPV(CurrentHeader, tmpVarString, tmpVarString1, ':'))
									continue;
								String CurrentKey = tmpVarString[0];
								String CurrentValue = tmpVarString1[0];
								//need to cut away artificial index used for preserve order sorting here
								String HeaderName = SBStrUtils.stringSubstring(CurrentKey, 1, SBStrUtils.stringIndexOf(CurrentKey, '[') - 1);
								// A new name first flushes the finished line of the previous
								// header into the canonical request.
								if (SBStrUtils.compareStr(HeaderName, PreviousName) != 0)
								{
									if (CanonicalHeaders != null && CanonicalHeaders.length() > 0)
									{
										Joined = new String[] { CanonicalRequest };
										StringOps.concatAll(Joined, new String[] { CanonicalRequest, CanonicalHeaders, "\n" });
										CanonicalRequest = Joined[0];
									}
									Joined = new String[] { CanonicalHeaders };
									StringOps.concatAll(Joined, new String[] { HeaderName, ":", CurrentValue });
									CanonicalHeaders = Joined[0];
									Joined = new String[] { SignedHeaders };
									StringOps.concatAll(Joined, new String[] { SignedHeaders, HeaderName, ";" });
									SignedHeaders = Joined[0];
									PreviousName = HeaderName;
								}
								else
								{
									// repeated header: its values are joined with commas
									Joined = new String[] { CanonicalHeaders };
									StringOps.concatAll(Joined, new String[] { CanonicalHeaders, ",", CurrentValue });
									CanonicalHeaders = Joined[0];
								}
							}
						}
						// Flushes the last header line, which the loop never writes out.
						if (CanonicalHeaders != null && CanonicalHeaders.length() > 0)
						{
							Joined = new String[] { CanonicalRequest };
							StringOps.concatAll(Joined, new String[] { CanonicalRequest, CanonicalHeaders, "\n" });
							CanonicalRequest = Joined[0];
						}
						Joined = new String[] { CanonicalRequest };
						// An extra newline ends the header block before the signed-headers line.
						StringOps.concat(CanonicalRequest, "\n", Joined);
						CanonicalRequest = Joined[0];
						// Drops the trailing ";", so "host;x-amz-date;" becomes "host;x-amz-date".
						if (SignedHeaders != null && SignedHeaders.length() > 0)
							SignedHeaders = SBStrUtils.stringSubstring(SignedHeaders, 0, (SignedHeaders == null ? 0 : SignedHeaders.length()) - 1);
						Joined = new String[] { CanonicalRequest };
						StringOps.concatAll(Joined, new String[] { CanonicalRequest, SignedHeaders, "\n" });
						CanonicalRequest = Joined[0];
						signedHeadersIDs[0] = SignedHeaders;
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] { HeadersList_SortedList });
					}
					// The payload hash ends the text as lower-case hex, with no trailing newline.
					String PayloadHash = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(hashedPayload));
					Joined = new String[] { CanonicalRequest };
					StringOps.concat(CanonicalRequest, PayloadHash, Joined);
					byte[] RequestBytes = SBStrUtils.strToUTF8(Joined[0]);
					HashFunction = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
					try
					{
						HashFunction.update(RequestBytes, 0, RequestBytes != null ? RequestBytes.length : 0);
						Result = SBStrUtils.lowerCase(SBBufferUtils.binaryToString(HashFunction.finish()));
					}
					catch (Throwable e)
					{
						// On failure the hash object is released here. On success it is released
						// after the outer try.
						SBUtils.freeAndNil(new Object[] { HashFunction });
						throw e;
					}
				}
				catch (Exception e)
				{
					// A failure never leaves a partial result behind.
					Result = "";
					throw e;
				}
				SBUtils.freeAndNil(new Object[] { HashFunction });
			}
			catch (Exception __dummyCatchVar4)
			{
				// The handler decides whether to rethrow. If it does not, the method goes on and
				// returns an empty string.
				if (SBBaseClasses.defaultExceptionHandler(__dummyCatchVar4, getInternalObjectID()))
					throw __dummyCatchVar4;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] SignedHeadersMessage = { "" };
				StringOps.concat("SignedHeadersIDs: ", signedHeadersIDs[0], SignedHeadersMessage);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", SignedHeadersMessage[0]);
				String[] ResultMessage = { "" };
				StringOps.concat("Result: ", Result, ResultMessage);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBAWSDataStorage", "TElAWSS3DataStorage", "CalculateSignatureV4", ResultMessage[0]);
			}
			return Result;
		}
		catch (Throwable __dummyExceptionalVar)
		{
			throw rethrow$(__dummyExceptionalVar);
		}
		
	}
	
	public final void closeSession()
	{
		if (FHTTPClient != null)
		{
			// The output stream is detached before closing so that the client no longer writes
			// into it.
			FHTTPClient.setOutputStream(null);
			FHTTPClient.close(false);
		}
	}
	
	/**
	 * Ordinal 1 always uses host style. Ordinal 2 always uses path style. Any other value picks
	 * path style only when the item id holds an upper-case letter. aContainerName is a prefix
	 * written in front of everything.
	 */
	public final String composeResourceURL(String aContainerName, String aStorageItemId, String AResourceId, String aResourceName)
	{
		String Result;
		String[] Joined;
		if (FBucketAccessType.fpcOrdinal() != 1)
		{
			boolean usePathStyle = FBucketAccessType.fpcOrdinal() == 2;
			if (!usePathStyle)
			{
				// a bucket name with upper-case letters cannot be used as a host name
				int tmp = (aStorageItemId == null ? 0 : aStorageItemId.length()) - 1;
				// The break only leaves the alphabet loop, but one match is enough to switch
				// styles.
				if (tmp >= 0)
					for (int i = 0; i <= tmp; i++)
						for (int j = 0; j <= 25; j++)
							if (aStorageItemId.charAt(i) == composeResourceUrlUppercaseAlphabet[j])
							{
								usePathStyle = true;
								break;
							}
			}
			if (usePathStyle)
			{
				if (aStorageItemId == null || aStorageItemId.length() <= 0)
				{
					Joined = new String[] { "" };
					// A slash is inserted unless AResourceId already starts with one.
					if (AResourceId == null || AResourceId.length() <= 0 || AResourceId.charAt(0) != '/')
						StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, "/", AResourceId, aResourceName });
					else
						StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, AResourceId, aResourceName });
					return Joined[0];
				}
				Joined = new String[] { "" };
				StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, "/", aStorageItemId, AResourceId, aResourceName });
				Result = Joined[0];
				// Item id "bkt" with no resource and no name gives prefix + base + "/bkt/".
				if ((AResourceId == null || AResourceId.length() == 0) && (aResourceName == null || aResourceName.length() == 0))
				{
					Joined = new String[] { Result };
					StringOps.concat(Result, "/", Joined);
					Result = Joined[0];
				}
				return Result;
			}
		}
		Joined = new String[] { "" };
		if (aStorageItemId == null || aStorageItemId.length() <= 0)
			StringOps.concatAll(Joined, new String[] { aContainerName, FBaseURL, AResourceId, aResourceName });
		else
			StringOps.concatAll(Joined, new String[] { aContainerName, aStorageItemId, ".", FBaseURL, AResourceId, aResourceName });
		Result = Joined[0];
		return Result;
	}
}
