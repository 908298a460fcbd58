/*
 * Parses an HTTP If header value into a list of TElWebDAVIfResource objects, each holding
 * TElWebDAVIfState entries. process walks the header with a 1-based index. A top-level <...> sets
 * the tagged URL used by the lists that follow, and each (...) list becomes one resource. Inside a
 * list, [...] entries are ETags and <...> entries are lock tokens, and a preceding Not negates the
 * next entry. nextToken and nextPos find the closing delimiter and move the caller's position onto
 * it, so the loop's increment steps past it.
 */
package obnorix.DAVServer;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.DAVCommon.SBWebDAVCommon;

public class TElWebDAVIfHeader extends EventSender
{
	protected String FURL;
	protected ArrayList FList;
	/**
	 * Returns the 1-based position of the first sep at or after startPos, or -1 when there is none
	 * or startPos is past the end; for "ab)c" from 1 it returns 3.
	 */
	public static final int nextPos(NestedVars __frame, String data, int startPos, char sep)
	{
		int len = 	(data == null ? 0 : data.length());
		if (len >= startPos)
			for (int i = startPos - 1; i < len; i++)
			{
				if (data.charAt(i) == sep)
				{
					return i + 1;
				}
			}
		return -1;
	}

	/**
	 * tokenStartPos holds the 1-based position of the opening delimiter and whitespace after it is
	 * skipped. On success the position is moved onto the separator, while a missing separator
	 * returns empty and leaves the position unchanged.
	 */
	public static final String nextToken(NestedVars __frame, String data, int[] tokenStartPos, char sep)
	{
		String result = "";
		int len = 0;
		int startPos = (tokenStartPos[0] + 1);
		len = (data == null ? 0 : data.length());
		while (len >= startPos)
		{
			if ((data.charAt(startPos - 1) != ' ') && (data.charAt(startPos - 1) != 	'\t'))
				break;
			startPos++;
		}
		int nextColonPos = nextPos(__frame, data, (startPos), sep);
		if (nextColonPos < 1)
			result = "";
		else
		{
			result = SBWebDAVCommon.substring(data, startPos, nextColonPos - 1);
			tokenStartPos[0] = nextColonPos;
		}
		return result;
	}

	public TElWebDAVIfHeader()
	{
		super();
	}

	public TElWebDAVIfHeader(String url)
	{
		// Only the path part of the URL is kept, as the default resource for untagged lists.
		FURL = SBWebDAVCommon.urlExtractPath(url);
		FList = new ArrayList();
	}
	@Override
	public void Destroy()
	{
		for (int i = 0, stop_ = FList.getCount() - 1; i <= stop_; i++)
		{
			SBUtils.freeAndNil(new Object[]{(TElWebDAVIfResource)(FList.getItem(i))});
		}
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList) listRef[0];
		super.Destroy();
	}

	public final void add(TElWebDAVIfResource resource)
	{
				FList.add_2(resource);
	}

	public final int getCount()
	{
		return getResourceCount();
	}

	public final TElWebDAVIfResource getResourceByIndex(int index)
	{
				return (TElWebDAVIfResource)(FList.getItem(index));
		

	}

	public final int getResourceCount()
	{
		return FList.getCount();
	}

	public String getURL()
	{
		return FURL;
	}

	public final boolean process(String hdrValue)
	{
		boolean result = false;
		NestedVars __frame = new NestedVars();
		TSBWebDAVIfListType lt = TSBWebDAVIfListType.ltUnknown;
		String taggedResourceURL = "";
		int i = 1;
		while (i <= (hdrValue == null ? 0 : hdrValue.length()))
		{
			switch ((char)hdrValue.charAt(i - 1))
			{
				case '\t':
				case ' ':
					break;

				case '(':
					{
						if (lt.fpcOrdinal() == 2)
							lt = TSBWebDAVIfListType.ltNoTagged;
						int[] tokenStartPos = { i };
						String resourceURI = nextToken(__frame, hdrValue, tokenStartPos, ')');
						i = tokenStartPos[0];
						// An empty list or a 257th list fails, and resources added earlier stay in
						// FList after a false result.
						if (((resourceURI == null ? 0 : resourceURI.length()) == 0) || (FList.getCount() >= 256))
						{
							result = false;
							return result;
						}
						boolean isNotClause = false;
						TElWebDAVIfResource resource = null;
						// A tagged URL stays in effect for every later list until the next
						// top-level <...>; when it is empty, the header's own path is used.
						if ((taggedResourceURL == null ? 0 : taggedResourceURL.length()) != 0)
							resource = new TElWebDAVIfResource(SBWebDAVCommon.urlExtractPath(taggedResourceURL));
						else
							resource = new TElWebDAVIfResource(FURL);
						FList.add_2(resource);
						for (int j = 1; j <= (resourceURI == null ? 0 : resourceURI.length()); j++)
						{
							switch ((char)resourceURI.charAt(j - 1))
							{
								case '\t':
								case ' ':
									break;

								case '[':
									{
										tokenStartPos = new int[] { j };
										String token = nextToken(__frame, resourceURI, tokenStartPos, ']');
										j = tokenStartPos[0];
										if ((token == null ? 0 : token.length()) == 0)
										{
											result = false;
											return result;
										}
										resource.add(new TElWebDAVIfState(TSBWebDAVIfStateType.stEtag, !isNotClause, token));
										isNotClause = false;
										break;
									}

								case '<':
									{
										tokenStartPos = new int[] { j };
										String token = nextToken(__frame, resourceURI, tokenStartPos, '>');
										j = tokenStartPos[0];
										if ((token == null ? 0 : token.length()) == 0)
										{
											result = false;
											return result;
										}
										resource.add(new TElWebDAVIfState(TSBWebDAVIfStateType.stLockToken, !isNotClause, token));
										isNotClause = false;
										break;
									}

								case 'N':
									{
										// Not must be spelled out and cannot repeat; j += 2 plus
										// the loop step lands just past it, for example from 1 to
										// 4 in "Not <t>".
										if (!resourceURI.startsWith("Not", j - 1) || isNotClause)
										{
											result = false;
											return result;
										}
										isNotClause = true;
										j += 2;
										break;
									}

								default:
									{
										result = false;
										return result;
									}

							}
						}
						break;
					}

				case '<':
					{
						int[] tokenStartPos = { i };
						taggedResourceURL = nextToken(__frame, hdrValue, tokenStartPos, '>');
						i = tokenStartPos[0];
						if ((lt.fpcOrdinal() == 0) && ((taggedResourceURL == null ? 0 : taggedResourceURL.length()) == 0))
						{
							result = false;
							return result;
						}
						lt = TSBWebDAVIfListType.ltTagged;
						break;
					}

				default:
					{
						result = false;
						return result;
					}

			}
			i++;
		}
		result = true;
		return result;
	}


}
