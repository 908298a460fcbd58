package obnorix.Base;

import app.crypto.support.DestructibleObject;

/**
 * Parser bound to a smart stream processor: every header and tag it meets is handed to the
 * processor, which matches it against the known paths and decides whether its content is walked.
 * Descendants supply the input (onRead/onSkip) from the processor's buffer.
 */
public class TElASN1ParserSPBase extends TElASN1Parser
{
	protected TElASN1SmartStreamProcessor FParent;

	public TElASN1ParserSPBase()
	{
		super();
		FParent = null;
	}

	public void onDataAvailable(DestructibleObject sender, byte tagOctet, long tagLen, TSBBoolean finalizeTag, TSBObject dataObj)
	{
	}

	@Override
	public void onTagHeader(DestructibleObject sender, byte tagOctet, long tagLen, int headerLen, boolean undefLen)
	{
		FParent.tagHeaderMet(tagOctet, tagLen, headerLen, undefLen);
	}

	@Override
	public void onTag(DestructibleObject sender, short tagClass, boolean constructed, int tagNumber, long tagLen, byte[] buffer,
			int bufferLen, TSBBoolean finalizeTag)
	{
		if (constructed && FParent.lastTagSkipped())
			TSBBoolean.assign(false).fpcDeepCopy(finalizeTag);
	}

	public static TElASN1Parser createInstance(Class c)
	{
		return TElASN1Parser.createInstance(c);
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class c)
	{
		return new TElASN1ParserSPBase();
	}
}
