package obnorix.KMIP.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPBooleanAttribute;
import obnorix.KMIP.TElKMIPDateTimeAttribute;
import obnorix.KMIP.TElKMIPIntegerAttribute;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPObjectTypeAttribute;
import obnorix.KMIP.TElKMIPStringAttribute;
import obnorix.KMIP.TElKMIPUtils;

public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

	@Override
	public void doLocate(TElKMIPLocateRequest request, TSBInteger failureCode) {
		/* Local variables declaration */
		TElStringList filterednames;
		String c;
		int errcode;
		TSBBoolean doDefaultProcessing;
		int[] certIDs;
		int[] SKids;
		int[] symmIDs;
		int[][] ids;
		short ot;
		int ss;
		boolean og;
		int i1, i2;
		ArrayList sparams;
		boolean match;
		int cnt;
		int idCount;
		TElKMIPObjectTypeAttribute attr;

		try {
			doDefaultProcessing = new TSBBoolean();
			certIDs = new int[0];
			symmIDs = new int[0];
			SKids = new int[0];
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Execution of the request to search for one or more Managed Objects, depending on the attributes specified in the request");
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Maximum Items: " + SBStrUtils.intToStr(request.getMaximumItems()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Offset Items: " + SBStrUtils.intToStr(request.getOffsetItems()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Storage Status Mask: " + SBStrUtils.intToStr(request.getStorageStatusMask()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Object Group Member: " + SBStrUtils.intToStr(request.getObjectGroupMember()));
				if (request.getAttributes().getCount() <= 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Attributes: empty");
				} else {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Attributes:");
					i1 = 0;
					cnt = request.getAttributes().getCount() - 1;
					if (cnt >= 0) {
						do {
							SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", request.getAttributes().getAttribute(i1));
							i1++;
						} while (!(cnt == i1 - 1));
					}
				}
			}
			// Reset first so every early return leaves a code the caller can rely on.
			TSBInteger.assign(0).fpcDeepCopy(failureCode);
			// Without an Object Type attribute ot is 0, which searches every object kind in the
			// default branch.
			attr = (TElKMIPObjectTypeAttribute)request.getAttributes().getItemByName("Object Type", 0);
			if ((attr == null)) {
				ot = 0;
			} else {
				ot = TElKMIPUtils.getObjectType(attr.getValue());
			}/*object type*/
			// Bit 1 alone gives 1, bit 2 alone gives 2, both give 0, and neither also gives 1.
			if (((request.getStorageStatusMask() & 1) == 0) || ((request.getStorageStatusMask() & 2) == 0)) {
				if ((request.getStorageStatusMask() & 2) == 0) {
					ss = 1;
				} else {
					ss = 2;
				}
			} else {
				ss = 0;
			}/*status mask*/
			og = request.getObjectGroupMember() == 1;

			sparams = new ArrayList();
			try {
				/* generate attribute requests to pass for search */
				cnt = request.getAttributes().getCount() - 1;
				for (i2 = 0; i2 <= cnt; i2++) {
					match = false;
					// Names in sparams are unique, so at most one parameter matches each
					// attribute.
					for (i1 = 0; i1 <= sparams.getCount() - 1; i1++) {
						TElKMIPSearchParam param = (TElKMIPSearchParam)sparams.getItem(i1);
						if ((SBStrUtils.stringEquals(request.getAttributes().getAttribute(i2).getName(), param.getName()))) {
							/* a repeated attribute widens an integer (1) or date-time (2) parameter into an interval, only once */
							if ((param.getDataType() != 1 && param.getDataType() != 2) || param.getCount() == 2) {
								errcode = failureResponse(request.getOperation(), 7, "Incorrect attributes for search", request.getUniqueID(), null);
								TSBInteger.assign(errcode).fpcDeepCopy(failureCode);
								return;
							}
							// Data type is 1 or 2 here, so anything but 1 is date-time. A value
							// not earlier than the stored minimum becomes the maximum, otherwise
							// the new minimum: integers 10 then 5 give the range 5 to 10.
							if (param.getDataType() != 1) {
								if (!SBDateUtils.dateTimeAfter(param.getMinDateTimeValue(), ((TElKMIPDateTimeAttribute)request.getAttributes().getAttribute(i2)).getValue())) {
									param.setMaxDateTimeValue(((TElKMIPDateTimeAttribute)request.getAttributes().getAttribute(i2)).getValue());
								} else {
									param.setMinDateTimeValue(((TElKMIPDateTimeAttribute)request.getAttributes().getAttribute(i2)).getValue());
								}
							} else if (((TElKMIPIntegerAttribute)request.getAttributes().getAttribute(i2)).getValue() >= param.getMinIntValue()) {
								param.setMaxIntValue(((TElKMIPIntegerAttribute)request.getAttributes().getAttribute(i2)).getValue());
							} else {
								param.setMinIntValue(((TElKMIPIntegerAttribute)request.getAttributes().getAttribute(i2)).getValue());
							}
							param.setCount(param.getCount() + 1);
							match = true;
						}
					}

					if (!(match)) {
						// Data type codes: 0 string, 1 integer, 2 date-time, 3 boolean, 4 anything
						// else as bytes. A single value starts as a range with equal minimum and
						// maximum.
						TElKMIPSearchParam newParam = (TElKMIPSearchParam)sparams.getItem(sparams.add_2(new TElKMIPSearchParam()));
						newParam.setName(request.getAttributes().getAttribute(i2).getName());
						newParam.setCount(1);
						newParam.setMultiple(request.getAttributes().getAttribute(i2).getMultiple());
						if ((request.getAttributes().getAttribute(i2) instanceof TElKMIPStringAttribute)) {
							newParam.setDataType((short) 0);
							newParam.setStringValue(((TElKMIPStringAttribute)request.getAttributes().getAttribute(i2)).getValue());
						} else if ((request.getAttributes().getAttribute(i2) instanceof TElKMIPIntegerAttribute)) {
							newParam.setDataType((short) 1);
							newParam.setMinIntValue(((TElKMIPIntegerAttribute)request.getAttributes().getAttribute(i2)).getValue());
							newParam.setMaxIntValue(newParam.getMinIntValue());
						} else if ((request.getAttributes().getAttribute(i2) instanceof TElKMIPDateTimeAttribute)) {
							newParam.setDataType((short) 2);
							newParam.setMinDateTimeValue(((TElKMIPDateTimeAttribute)request.getAttributes().getAttribute(i2)).getValue());
							newParam.setMaxDateTimeValue(newParam.getMinDateTimeValue());
						} else if ((request.getAttributes().getAttribute(i2) instanceof TElKMIPBooleanAttribute)) {
							newParam.setDataType((short) 3);
							newParam.setBoolValue(((TElKMIPBooleanAttribute)request.getAttributes().getAttribute(i2)).getValue());
						} else {
							newParam.setDataType((short) 4);
							newParam.setByteValue(attributeToByteArray(request.getAttributes().getAttribute(i2)));
						}
					}
				}

				/* do the actual search */
				TSBBoolean.assign(false).fpcDeepCopy(doDefaultProcessing);
				doBeforeList(ot, (short) ss, og, doDefaultProcessing);
				// The flag is cleared just before the handler runs, so a handler that sets it true
				// rejects the request with code 12.
				if ((TSBBoolean.assign(doDefaultProcessing))) {
					errcode = failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null);
					TSBInteger.assign(errcode).fpcDeepCopy(failureCode);
					return;
				}

				filterednames = new TElStringList();
				try {
					c = "";
					cnt = 0;
					try {
						/* assemble list of found objects */
						switch (ot) {
							case 1: {
								// The one-element array lets getObjectList hand back a replaced id
								// array.
								ids = new int[1][];
								ids[0] = symmIDs;
								getObjectList((short) 0, (short) ss, og, sparams, ids);
								symmIDs = ids[0];
								certIDs = new int[0];
								SKids = new int[0];
								break;
							}
							case 2:
							case 3:
							case 4: {
								ids = new int[1][];
								ids[0] = certIDs;
								getObjectList((short) 1, (short) ss, og, sparams, ids);
								certIDs = ids[0];
								symmIDs = new int[0];
								SKids = new int[0];
								break;
							}
							// Names are collected as kind 1, then kind 0, then kind 2, and offset
							// and maximum apply to that combined order.
							default: {
								ids = new int[1][];
								ids[0] = certIDs;
								getObjectList((short) 1, (short) ss, og, sparams, ids);
								certIDs = ids[0];
								ids = new int[1][];
								ids[0] = symmIDs;
								getObjectList((short) 0, (short) ss, og, sparams, ids);
								symmIDs = ids[0];
								ids = new int[1][];
								ids[0] = SKids;
								getObjectList((short) 2, (short) ss, og, sparams, ids);
								SKids = ids[0];
							}
						}
						// cnt is the total before offset and maximum, and is what locate reports.
						cnt = (certIDs == null ? 0 : certIDs.length) + (symmIDs == null ? 0 : symmIDs.length);
						cnt = cnt + (SKids == null ? 0 : SKids.length);
						idCount = (certIDs != null ? certIDs.length : 0);
						for (i1 = 0; i1 <= idCount - 1; i1++) {
							filterednames.add(getStringAttributeValue((short) 1, certIDs[i1], "Unique Identifier", 0));
						}

						idCount = (symmIDs != null ? symmIDs.length : 0);
						for (i1 = 0; i1 <= idCount - 1; i1++) {
							filterednames.add(getStringAttributeValue((short) 0, symmIDs[i1], "Unique Identifier", 0));
						}

						idCount = (SKids != null ? SKids.length : 0);
						for (i1 = 0; i1 <= idCount - 1; i1++) {
							filterednames.add(getStringAttributeValue((short) 2, SKids[i1], "Unique Identifier", 0));
						}

						/* apply offset and maximum */
						for (i1 = 0; i1 <= request.getOffsetItems() - 1; i1++) {
							if (!(filterednames.getCount() > 0)) {
								break;
							}
							filterednames.removeAt(0);
						}
						// A maximum of zero or less means no limit. With 7 found, offset 2 and
						// maximum 3, the third to fifth names remain and cnt stays 7.
						if (request.getMaximumItems() > 0) {
							while (request.getMaximumItems() < filterednames.getCount()) {
								filterednames.removeAt(filterednames.getCount() - 1);
							}
						}
					} catch (java.lang.Exception E) {
						// A failure here still reaches doAfterList with whatever names were
						// gathered, carrying code 10 and the exception message.
						TSBInteger.assign(10).fpcDeepCopy(failureCode);
						c = E.getMessage();
					}

					/* send the reply */
					doAfterList(ot, (short) ss, og, filterednames, failureCode);
					// doAfterList may change failureCode, so the reply is chosen only after it
					// returns.
					if (TSBInteger.equal(failureCode, 0)) {
						locate(0, filterednames, cnt, request.getUniqueID(), null, null);
					} else {
						// The exception message is used when present. Otherwise the reply carries
						// only the code.
						if (!(SBStrUtils.stringIsEmpty(c))) {
							failureResponse(request.getOperation(), TSBInteger.assign(failureCode), c, request.getUniqueID(), null);
						} else {
							baseFailureResponse(request.getOperation(), TSBInteger.assign(failureCode), request.getUniqueID());
						}
					}
				} finally {
					// Both lists are released on every path, including the early returns.
					SBUtils.freeAndNil(new Object[] {filterednames});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {sparams});
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
