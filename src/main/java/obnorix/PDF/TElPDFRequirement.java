package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * One entry of the catalog's /Requirements array: the feature it names (/S) and the handlers
 * (/RH) that check it. The requirement owns its handlers.
 */
public class TElPDFRequirement extends DestructibleObject
{
	protected String FReqType;
	protected ArrayList FReqHandlers;

	public TElPDFRequirement()
	{
		super();
		FReqType = SBStrUtils.EmptyString;
		FReqHandlers = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		for (int i = 0; i < FReqHandlers.getCount(); i++)
		{
			Object[] handlerRef = { FReqHandlers.getItem(i) };
			FReqHandlers.setItem(i, null);
			SBUtils.freeAndNil(handlerRef);
		}
		Object[] listRef = { FReqHandlers };
		SBUtils.freeAndNil(listRef);
		FReqHandlers = (ArrayList)listRef[0];
		super.Destroy();
	}

	public final TElPDFRequirementHandler getReqHandler(int index)
	{
		if (index < 0 || FReqHandlers.getCount() <= index)
			throw new EElPDFError(720899, "Index out of bounds (%d)", index);
		return (TElPDFRequirementHandler)FReqHandlers.getItem(index);
	}

	public final int getReqHandlerCount()
	{
		return FReqHandlers.getCount();
	}

	public String getReqType()
	{
		return FReqType;
	}
}
