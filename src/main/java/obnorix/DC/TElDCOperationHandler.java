package obnorix.DC;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDCOperation;

/**
 * Base for the operation handlers a DC server asks, in the order added, whether they support a
 * request's operation and then lets process it. Subclasses must override isOperationSupported and
 * process, which both throw here. FAcceptedOperationIDs holds the operation IDs a handler accepts;
 * empty, it accepts only requests without an ID.
 */
public class TElDCOperationHandler extends TSBBaseObject
{
	protected TElStringList FAcceptedOperationIDs;

	public TElDCOperationHandler()
	{
		super();
		FAcceptedOperationIDs = new TElStringList();
	}

	@Override
	public void Destroy()
	{
		Object[] ids = {FAcceptedOperationIDs};
		SBUtils.freeAndNil(ids);
		FAcceptedOperationIDs = (TElStringList) ids[0];
		super.Destroy();
	}

	public boolean isOperationSupported(TSBDCOperation operation, String operationID)
	{
		throw new EElDCServerError("Unsupported operation");
	}

	public TElDCBaseMessage process(TElDCOperationRequestMessage request)
	{
		throw new EElDCServerError("Unsupported operation");
	}
}
