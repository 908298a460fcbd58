package obnorix.Base;

/**
 * Walks one BER/DER buffer and calls a handler for every tag whose position matches a known path
 * ("tag,constructed,minIndex,maxIndex" elements joined by ':', outermost first). A handler's
 * action decides whether the walk goes into a constructed tag (tpaContinue), passes over its
 * content (tpaSkip) or stops (tpaTerminate). Tags on no known path go to OnUnknownPath and are
 * passed over; unless unknown paths are tolerated, they end the walk with a failure. Offsets in
 * the tag infos count from the first byte handed to processBuffer.
 */
public class TElASN1SmartStreamProcessor extends TSBBaseObject
{
	protected ArrayList FPaths = new ArrayList();
	protected boolean FTolerateUnknownPaths = true;
	protected TSBASN1TagPathHandler FOnUnknownPath;
	protected Object FUserData;
	// input window read by the parser
	protected byte[] FBuffer;
	protected int FInputOffset;
	protected long FBufferLength;
	protected long FCurrOffset;
	protected boolean FSingleLoad;
	protected boolean FDataProcessed;
	protected long FSizeLeft;
	// walk state
	protected TElASN1TagInfo FRoot;
	protected java.util.ArrayList<TElASN1TagInfo> FOpenTags = new java.util.ArrayList<>();
	protected boolean FLastSkipped;
	protected boolean FUnknownPathMet;

	private static final class WalkTerminated extends RuntimeException
	{
		WalkTerminated()
		{
			super(null, null, false, false);
		}
	}

	public TElASN1SmartStreamProcessor()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		clearPaths();
		super.Destroy();
	}

	public final int addKnownPath(String path)
	{
		return addKnownPath(path, null);
	}

	public final int addKnownPath(String path, TSBASN1TagPathHandler handler)
	{
		TElASN1TagPath p = new TElASN1TagPath();
		p.initFromString(path);
		p.FHandler = handler;
		return FPaths.add_2(p);
	}

	public final void clearPaths()
	{
		for (int i = 0; i < FPaths.getCount(); i++)
			((TElASN1TagPath) FPaths.getItem(i)).Destroy();
		FPaths.clear();
	}

	public final int getPathCount()
	{
		return FPaths.getCount();
	}

	public final TElASN1TagPath getPaths(int index)
	{
		return (TElASN1TagPath) FPaths.getItem(index);
	}

	/**
	 * Walks count bytes of buffer from startIndex. With singleLoad the walk ends after the first
	 * top-level tag. Returns the number of bytes walked, or -1 when the data is malformed or an
	 * unknown path is met while unknown paths are not tolerated.
	 */
	public final int processBuffer(byte[] buffer, int startIndex, int count, boolean singleLoad)
	{
		FBuffer = buffer;
		FInputOffset = startIndex;
		FBufferLength = count;
		FCurrOffset = 0;
		FSingleLoad = singleLoad;
		FDataProcessed = false;
		FSizeLeft = 0;
		FRoot = new TElASN1TagInfo();
		FRoot.FVirtualRoot = true;
		FOpenTags.clear();
		FOpenTags.add(FRoot);
		FUnknownPathMet = false;
		TElASN1ParserSPArray parser = new TElASN1ParserSPArray();
		parser.FParent = this;
		try
		{
			parser.parse();
		}
		catch (WalkTerminated e)
		{
			// a handler asked to stop; what was walked so far stands
		}
		catch (EElASN1Error e)
		{
			return -1;
		}
		finally
		{
			FBuffer = null;
			FOpenTags.clear();
		}
		if (FUnknownPathMet && !FTolerateUnknownPaths)
			return -1;
		return (int) FCurrOffset;
	}

	final boolean lastTagSkipped()
	{
		return FLastSkipped;
	}

	/** Called by the parser for every header, before the tag's content is read. */
	final void tagHeaderMet(byte tagOctet, long tagLen, int headerLen, boolean undefLen)
	{
		long offset = FCurrOffset - headerLen;
		closeEndedTags(offset);
		if ((tagOctet == 0) && (tagLen == 0) && !undefLen)
		{
			// end-of-contents closes the innermost tag of undefined length
			if (FOpenTags.size() > 1)
			{
				TElASN1TagInfo closed = FOpenTags.remove(FOpenTags.size() - 1);
				closed.FSize = FCurrOffset - closed.FOffset;
				closed.FContentSize = closed.FSize - closed.FHeaderSize;
				if (FSingleLoad && (FOpenTags.size() == 1))
				{
					FDataProcessed = true;
					FSizeLeft = 0;
				}
			}
			return;
		}
		TElASN1TagInfo parent = FOpenTags.get(FOpenTags.size() - 1);
		TElASN1TagInfo info = new TElASN1TagInfo();
		info.FTagID = tagOctet & 0xFF;
		info.FConstrained = (tagOctet & 0x20) != 0;
		info.FOffset = offset;
		info.FHeaderSize = headerLen;
		info.FUndefSize = undefLen;
		info.FContentSize = tagLen;
		info.FSize = undefLen ? 0 : headerLen + tagLen;
		info.FParent = parent;
		info.FDepth = parent.FDepth + 1;
		info.FIndex = parent.FNextChildIndex++;
		if (FSingleLoad && (parent == FRoot))
		{
			FDataProcessed = undefLen ? false : true;
			FSizeLeft = tagLen;
		}
		TSBASN1TagPathAction[] action = { TSBASN1TagPathAction.tpaContinue };
		TElASN1TagPath path = findPath(info);
		if (path != null)
		{
			if (isAssigned(path.FHandler))
				path.FHandler.invoke(this, path, info, action);
		}
		else
		{
			FUnknownPathMet = true;
			action[0] = TSBASN1TagPathAction.tpaSkip;
			if (isAssigned(FOnUnknownPath))
				FOnUnknownPath.invoke(this, null, info, action);
			if (!FTolerateUnknownPaths)
				throw new WalkTerminated();
		}
		if (action[0] == TSBASN1TagPathAction.tpaTerminate)
			throw new WalkTerminated();
		FLastSkipped = action[0] == TSBASN1TagPathAction.tpaSkip;
		if (info.FConstrained && !FLastSkipped)
			FOpenTags.add(info);
	}

	private void closeEndedTags(long offset)
	{
		while (FOpenTags.size() > 1)
		{
			TElASN1TagInfo top = FOpenTags.get(FOpenTags.size() - 1);
			if (top.FUndefSize || (top.FOffset + top.FSize > offset))
				break;
			FOpenTags.remove(FOpenTags.size() - 1);
		}
	}

	private TElASN1TagPath findPath(TElASN1TagInfo info)
	{
		for (int i = 0; i < FPaths.getCount(); i++)
		{
			TElASN1TagPath p = (TElASN1TagPath) FPaths.getItem(i);
			if (p.tagMatches(info))
				return p;
		}
		return null;
	}

	private static boolean isAssigned(TSBASN1TagPathHandler handler)
	{
		return (handler != null) && (handler.method.method != null);
	}

	public boolean getTolerateUnknownPaths()
	{
		return FTolerateUnknownPaths;
	}

	public void setTolerateUnknownPaths(boolean value)
	{
		FTolerateUnknownPaths = value;
	}

	public TSBASN1TagPathHandler getOnUnknownPath()
	{
		return FOnUnknownPath;
	}

	public void setOnUnknownPath(TSBASN1TagPathHandler value)
	{
		FOnUnknownPath = value;
	}

	public Object getUserData()
	{
		return FUserData;
	}

	public void setUserData(Object value)
	{
		FUserData = value;
	}
}
