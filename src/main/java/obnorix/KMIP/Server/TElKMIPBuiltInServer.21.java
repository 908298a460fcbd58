package obnorix.KMIP.Server;

import helpers.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPRecoverRequest;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

@Override
public void doRecoverObject(TElKMIPRecoverRequest request, TSBInteger result) {
String id;
int idx;
int ret;

if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRecoverObject", "Execution of the request to obtain access to a Managed Object that has been archived");

	final String[] message = new String[1];
	ArrayHelper.initialize(message, 0);
	message[0] = "";
	ArrayHelper.append("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRecoverObject", message[0]);
}

ret = 0;

// The result is set to 0 up front because the successful recovery path returns without writing it
// again.
TSBInteger.assign(ret).fpcDeepCopy(result);

id = request.getUniqueIdentifier();
// An empty identifier is replaced by the ID placeholder only when FCanUseIDPlaceholder is set;
// otherwise it fails below with code 1.
if(((id == null || id.length() == 0)) && FCanUseIDPlaceholder) {
	id = FIDPlaceholder;
}

if(id == null || id.length() == 0) {
	ret = this.failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null);
	TSBInteger.assign(ret).fpcDeepCopy(result);
	return;
}

// findObject returns the object's status and archived flag through these one-element arrays
short[] status = {0};
boolean[] isArchived = {false};
idx = this.findObject(id, status, isArchived);

if(idx != -1) {
	if(isArchived[0]) {
		try {
			// The Archive Date is cleared before recoverObject runs; an exception from either call
			// is reported as code 256, "Internal error".
			this.setAttributeValue(status[0], idx, "Archive Date", 0, SBUtils.emptyArray());
			this.recoverObject(0, id, request.getUniqueID(), null, null);
			return;
		} catch (Throwable e) {
			ret = this.failureResponse(request.getOperation(), 256, "Internal error", request.getUniqueID(), null);
		}
		
	} else {
		// A found but unarchived object gets code 11, unlike the code 1 used for a missing one.
		ret = this.failureResponse(request.getOperation(), 11, "Object is not archived", request.getUniqueID(), null);
	}
} else {
	ret = this.failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null);
}
TSBInteger.assign(ret).fpcDeepCopy(result);
}

}
