/*
 * Parses an HTTP If header value into a list of TElWebDAVIfResource entries. Each entry holds
 * TElWebDAVIfState conditions: entity tags in brackets and lock tokens in angle brackets, each
 * optionally negated by Not. process walks the header with 1-based positions, using nextToken and
 * nextPos to cut out delimited parts. Untagged lists attach to the URL path given to the
 * constructor, and lists after a <uri> tag attach to that tag's path. The header owns its
 * resources and frees them in Destroy; the URL constructor creates the list that process, add and
 * Destroy use.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.DAV.SBWebDAVCommon;

public class TElWebDAVIfHeader extends DestructibleObject
{
	protected String FURL;
	protected ArrayList FList;
	
	// Returns the 1-based position of delimiter at or after start, or -1 if absent
	public static final int nextPos(final ServerIfHeaderProcessNestedVars nestedVars, String source, int start, char delimiter)
	{
		int result = -1;
		// Example: source "ab>c" with start 1 checks indexes 0, 1 and 2, finds '>' and returns 3.
		// A start past the length returns -1 at once.
		int len = (source == null ? 0 : source.length());
		if (len >= start)
		{
			for (int cc = start - 1;; cc++)
			{
				if ((source.charAt(cc)) == delimiter)
				{
					result = cc + 1;
					return result;
				}
				else 
					if (len <= (cc + 1))
						break;
			}
		}
		return result;
	}
	
	// Skips blanks after pos[0] and returns the text up to delimiter; pos[0] receives the delimiter position
	public static final String nextToken(final ServerIfHeaderProcessNestedVars nestedVars, String source, final int[] pos, char delimiter)
	{
		String result = "";
		int cc;
		int len;
		
		len = (source == null ? 0 : source.length());
		// pos[0] holds the opening delimiter's position, so the scan begins one character after
		// it. Example: "< abc>" with pos[0]=1 skips the space, stops at 3, and nextPos finds '>'
		// at 6, which becomes pos[0].
		for (cc = pos[0] + 1; !(len < cc); cc++)
			if (!((source.charAt(cc - 1) == ' ') || (source.charAt(cc - 1) == (char)9)))
				break;
		int endPos = nextPos(nestedVars, source, cc, delimiter);
		// When no closing delimiter exists, the result is "" and pos[0] is left unchanged.
		if (endPos < 1)
			result = "";
		else
		{
			result = SBWebDAVCommon.substring(source, cc, endPos - 1);
			pos[0] = endPos;
		}
		return result;
	}
	
	public TElWebDAVIfHeader(String url)
	{
		FURL = SBWebDAVCommon.urlExtractPath(url);
		FList = new ArrayList();
	}
	
	public TElWebDAVIfHeader()
	{
	}
	
	
	@Override
	public void Destroy()
	{
		// Every resource is freed first, then the list itself.
		for (int i = 0, stop = FList.getCount() - 1; i <= stop; i++)
		{
			Object[] resourceRef = {(TElWebDAVIfResource) FList.getItem(i)};
			SBUtils.freeAndNil(resourceRef);
		}
		
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList) listRef[0];
		super.Destroy();
	}
	
	/**
	 * Resources passed here are freed by Destroy together with the parsed ones.
	 */
	public final void add(TElWebDAVIfResource value)
	{
		FList.add_2(value);
	}
	
	public final int getCount()
	{
		return getResourceCount();
	}
	
	public final TElWebDAVIfResource getResourceByIndex(int i)
	{
		return (TElWebDAVIfResource) FList.getItem(i);
	}
	
	public final int getResourceCount()
	{
		return FList.getCount();
	}
	
	public String getURL()
	{
		return FURL;
	}
	
	public final boolean process(String headerValue)
	{
		boolean result;
		int cc;
		String tmpStr;
		TElWebDAVIfResource tmpResource;
		TSBWebDAVIfListType tmpListType;
		String tmpUri;
		ServerIfHeaderProcessNestedVars nestedVars = new ServerIfHeaderProcessNestedVars();
		
		// cc is a 1-based index into headerValue. The loop ends at the end of the string or at the
		// first error.
		result = true;
		tmpListType = TSBWebDAVIfListType.ltUnknown;
		cc = 1;
		tmpUri = "";
		
		while ((headerValue == null ? 0 : headerValue.length()) >= cc)
		{
			switch (headerValue.charAt(cc - 1))
			{
				case (char) 9 :
				case ' ' :
					cc++;
					break;
				case '<' :
					int[] uriPos = new int[1];
					uriPos[0] = cc;
					tmpUri = nextToken(nestedVars, headerValue, uriPos, '>');
					cc = uriPos[0];
					// An empty tag fails only while the list type ordinal is 0. Otherwise the type
					// becomes tagged and cc steps past the closing '>'.
					if (tmpListType.fpcOrdinal() == 0 && (tmpUri == null || tmpUri.length() == 0))
					{
						result = false;
					}
					else
					{
						tmpListType = TSBWebDAVIfListType.ltTagged;
						cc++;
					}
					break;
				case '(' :
					if (tmpListType.fpcOrdinal() == 2)
						tmpListType = TSBWebDAVIfListType.ltNoTagged;
					int[] listPos = new int[1];
					listPos[0] = cc;
					tmpStr = nextToken(nestedVars, headerValue, listPos, ')');
					cc = listPos[0];
					
					// Each non-empty list becomes one new resource, bound to the last tag's path
					// or to FURL when no tag has been read. Empty lists and lists beyond 256
					// resources fail the header. Example: "(Not <t1> [e1])" gives one resource for
					// FURL with a negated lock-token state t1 and a plain etag state e1.
					if ((!(tmpStr == null || tmpStr.length() == 0)) && FList.getCount() < 256)
					{
						if (tmpUri == null || tmpUri.length() == 0)
						{
							tmpResource = new TElWebDAVIfResource(FURL);
						}
						else
						{
							tmpResource = new TElWebDAVIfResource(SBWebDAVCommon.urlExtractPath(tmpUri));
						}
						
						FList.add_2(tmpResource);
						
						// Passed into each state as its condition. Not clears it for the next
						// single state only, and it returns to true after every state.
						boolean condition = true;
						for (int i = 1; (tmpStr == null ? 0 : tmpStr.length()) >= i; i++)
						{
							switch (tmpStr.charAt(i - 1))
							{
								case (char) 9 :
								case ' ' :
									break;
								case 'N' :
									// 'Not'; a second one in a row is rejected
									if (!tmpStr.startsWith("Not", i - 1) || !condition)
									{
										result = false;
									}
									else
									{
										// Skips "ot"; the loop's i++ then moves past the 't'.
										i += 2;
										condition = false;
									}
									break;
								case '[' :
									int[] etagPos = new int[1];
									etagPos[0] = i;
									String tempStr = nextToken(nestedVars, tmpStr, etagPos, ']');
									// i is set to the ']' position, so the loop increment
									// continues after it.
									i = etagPos[0];
									if (tempStr == null || tempStr.length() == 0)
										result = false;
									else
									{
										tmpResource.add(new TElWebDAVIfState(TSBWebDAVIfStateType.stEtag, condition, tempStr));
										condition = true;
									}
									break;
								case '<' :
									int[] lockTokenPos = new int[1];
									lockTokenPos[0] = i;
									tempStr = nextToken(nestedVars, tmpStr, lockTokenPos, '>');
									i = lockTokenPos[0];
									if (tempStr == null || tempStr.length() == 0)
										result = false;
									else
									{
										tmpResource.add(new TElWebDAVIfState(TSBWebDAVIfStateType.stLockToken, condition, tempStr));
										condition = true;
									}
									break;
								// Any other character inside a list, such as a stray letter, fails
								// the header.
								default : 
									result = false;
									break;
							}
							if (!result)
								break;
						}
						// nextToken left cc on the ')', so this step moves past it.
						cc++;
					}
					else
						result = false;
					break;
				// Any character outside tags and lists fails the header.
				default : 
					result = false;
					break;
			}
			if (!result)
				break;
		}
		
		// True for an empty or all-blank header, with FList left empty. On failure, resources
		// added before the error stay in FList.
		return result;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
