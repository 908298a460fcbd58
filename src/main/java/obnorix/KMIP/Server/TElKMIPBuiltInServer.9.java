package obnorix.KMIP.Server;

import helpers.StringHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCustomAttribute;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

    @Override public void doDeleteAttribute(TElKMIPDeleteAttributeRequest request,
        TSBInteger response) {
	final  TElKMIPAttribute  attr;

		// Trace output is written only when a dumper exists and its level is non-zero.
		if (SBDumper.Dumper != null && 0 != (SBDumper.Dumper.getLevel().fpcOrdinal())) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
									getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
									"TElKMIPBuiltInServer", "DoDeleteAttribute",
									"Execution of the request to delete an attribute associated with a Managed Object");

			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			StringHelper.setLength(message, 0);
			message[0] = "";
			StringHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
									internalObjectID, "KMIPServer", "SBKMIPBuiltInServer",
									"TElKMIPBuiltInServer", "DoDeleteAttribute",
									message[0]);

			String internalObjectID1 = getInternalObjectID();
			String[] message1 = new String[1];
			StringHelper.setLength(message1, 0);
			message1[0] = "";
			StringHelper.concat("Attribute Name: ", request.getAttributeName(), message1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
									internalObjectID1, "KMIPServer", "SBKMIPBuiltInServer",
									"TElKMIPBuiltInServer", "DoDeleteAttribute",
									message1[0]);
			// The index is logged only when the request explicitly set it.
			if (request.getIsSetAttributeIndex()) {

				String internalObjectID2 = getInternalObjectID();
				String[] message2 = new String[1];
				StringHelper.setLength(message2, 0);
				message2[0] = "";
				StringHelper.concat("Attribute Index: ", SBStrUtils.intToStr(request.getAttributeIndex()), message2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										internalObjectID2, "KMIPServer", "SBKMIPBuiltInServer",
										"TElKMIPBuiltInServer", "DoDeleteAttribute",
										message2[0]);
			}
		}

		// The response starts at 0 and stays 0 only on success. Every failure path overwrites it
		// with the status code that failureResponse returns.
		TSBInteger.assign(0).fpcDeepCopy(response);

		String uniqueIdentifier = request.getUniqueIdentifier();
		if ((uniqueIdentifier == null || uniqueIdentifier.length() == 0) && FCanUseIDPlaceholder) {
			uniqueIdentifier = FIDPlaceholder;
		}
		int statusCode;
		// This is checked again because the placeholder itself may be null or empty.
		if (uniqueIdentifier == null || uniqueIdentifier.length() == 0) {
			statusCode = this.failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		short[] objectTypeRef = new short[]{0};
		boolean[] archivedRef = new boolean[]{false};
		int o;
		o = findObject(uniqueIdentifier, objectTypeRef, archivedRef);
		short objectType = objectTypeRef[0];
		boolean statusIsArchived = archivedRef[0];
		if (o == -1) {
			statusCode = this.failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		// Archived objects are rejected with status 13 before any attribute lookup.
		if (statusIsArchived) {
			statusCode = this.failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		attr = getKMIPAttribute(objectType, o, request.getAttributeName(), request.getAttributeIndex());
		if (attr == null) {
			statusCode = this.failureResponse(request.getOperation(), 1,
					"The specified attribute does not exist", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		try {
			if (attr.getReadOnly()) {
				statusCode = this.failureResponse(request.getOperation(),
											12,
											"Attribute is read only", 
											request.getUniqueID(), null);
				TSBInteger.assign(statusCode).fpcDeepCopy(response);
			}
			else  // attr.ReadOnly
			{
				int maxIndex = 0;
				// set attribute data
				try {
					// A single-valued attribute keeps maxIndex 0, so no shifting takes place.
					if (!attr.getMultiple()) {
						maxIndex = 0;
					}
					else {
						maxIndex = getAttributeMaxIndex(objectType, o, request.getAttributeName());
					}
					setAttributeValue(objectType,o,request.getAttributeName(),
															request.getAttributeIndex(),
															SBUtils.emptyArray());

					// This closes the gap in a multi-valued attribute. For example, with maxIndex
					// 3 and index 1 deleted, the values at 2 and 3 move to 1 and 2, and index 3 is
					// cleared. Deleting the last index only needs the clear done above.
					if (attr.getMultiple() && request.getAttributeIndex() < maxIndex ) {
						// shift the following values down by one
						for(int i = request.getAttributeIndex(); i <= maxIndex - 1; i++) {
							setAttributeValue(objectType,o,request.getAttributeName(),
													i,getAttributeValue(objectType,o,request.getAttributeName(), i + 1));
						}
						// erase the last
						setAttributeValue(objectType,o,request.getAttributeName(),
							maxIndex,
							SBUtils.emptyArray());
					}


					// Custom attributes also have their name removed from the object, not just
					// their values.
					if (attr instanceof TElKMIPCustomAttribute){
							removeCustomAttributeName(objectType, o,request.getAttributeName());
					}

					// Success
					deleteAttribute(0,
									uniqueIdentifier,
									attr,
							  		request.getUniqueID(),
							  		null,
							  null);
				} catch (Throwable e) {
					// Any exception while rewriting values ends here with status 256, and
					// deleteAttribute is not called. Values already shifted are not restored.
					statusCode = this.failureResponse(request.getOperation(),
											256,
											"Error saving data",
											request.getUniqueID(),
											null);
					TSBInteger.assign(statusCode).fpcDeepCopy(response);
				}
			}
		}   
		finally {
			// free and null object
			Object[] attrRef = {attr};
			// attr is released after both the read-only path and the save path. The earlier
			// returns never reach this block.
			SBUtils.freeAndNil(attrRef);
		}
	}
}
