package obnorix.DAV.Server;

import runtime.NativeHandle;
import runtime.StringConcat;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TSBWebDAVACLError;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVServer  extends TElTransportControlBase
{
	/** @hide */
	protected TElHTTPServerRequestParams FCurrentRequest;
	/** @hide */
	protected TElCustomFileSystemAdapter FFSAdapter;
	
	/** @hide */
	protected TElStringList FMIMETypesMap;
	
	
	public static final String aclErrorToStr(ProcessACLReqVars __globals, TSBWebDAVACLError Err)
{
	String Result;
	switch (Err.fpcOrdinal()) {
		case 0: 
			Result = "";
			break;
		case 1: 
			Result = "no-ace-conflict";
			break;
		case 2: 
			Result = "no-protected-ace-conflict";
			break;
		case 3: 
			Result = "no-inherited-ace-conflict";
			break;
		case 4: 
			Result = "limited-number-of-aces";
			break;
		case 5: 
			Result = "deny-before-grant";
			break;
		case 6: 
			Result = "grant-only";
			break;
		case 7: 
			Result = "no-invert";
			break;
		case 8: 
			Result = "no-abstract";
			break;
		case 9: 
			Result = "not-supported-privilege";
			break;
		case 10: 
			Result = "missing-required-principal";
			break;
		case 11: 
			Result = "recognized-principal";
			break;
		case 12: 
			Result = "allowed-principal";
			break;
		default: 
			Result = "";
			break;
	}
	return Result;
}

	/** @hide */
	public static final String prepareDestURL(ProcessCopyReqVars __globals, String URL)
{
	String Result;
	int I;
	String S;
	S = SBWebDAVCommon.urlExtractPath(SBWebDAVCommon.urlFixSlashes(URL));
	// strip every ".." (and a following slash) from the path
	while (true) {
		I = SBStrUtils.stringIndexOf(S, "..");
		if (I < 1) {
			break;
		}
		S = SBStrUtils.stringRemove(S, I, ((I + 2 > (S == null ? 0 : S.length())) || (S.charAt(I + 1) != (char)'/')) ? 2 : 3);
	}
	Result = S;
	return Result;
}

	/** @hide */
	public static final int resourceCopy(ProcessCopyReqVars __globals, String SrcURL, String DestURL, boolean Move, TElStringList MoveList, boolean Overwrite)
{
	int Result;
	int ResType;
	String[] Msg;
	TElDumper __with1 = SBDumper.Dumper;
	if (__with1 != null && __with1.getLevel().fpcOrdinal() != 0) {
		TElDumper __with2 = SBDumper.Dumper;
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("SrcURL: ", SrcURL, Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("DestURL: ", DestURL, Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("MoveOp: ", SBUtils.sbBoolToStr(Move), Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("Overwrite: ", SBUtils.sbBoolToStr(Overwrite), Msg);
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
	}
	ResType = __globals.server.resourceType(SrcURL).fpcOrdinal();
	switch (ResType - 1) {
		case 0: 
			{
				if (Overwrite && __globals.server.FFSAdapter.fileExists(DestURL)) {
					Result = __globals.server.FFSAdapter.fileDelete(DestURL);
					if (Result != 0) {
						return Result;
					}
				}
				if (!Move) {
					Result = __globals.server.FFSAdapter.fileCopy(SrcURL, DestURL);
				}
				else {
					Result = __globals.server.FFSAdapter.fileMove(SrcURL, DestURL);
				}
				
			}
			break;
		case 1: 
			{
				if (!__globals.server.FFSAdapter.directoryExists(DestURL)) {
					Result = __globals.server.FFSAdapter.directoryMake(DestURL);
				}
				else {
					Result = 0;
				}
				if (Move) {
					MoveList.add((String)(SrcURL));
				}
			}
			break;
		default: 
			// unsupported resource type
			Result = 104448;
			break;
	}
	TElDumper __with3 = SBDumper.Dumper;
	if (__with3 != null && __with3.getLevel().fpcOrdinal() != 0) {
		TElDumper __with4 = SBDumper.Dumper;
		Msg = new String[1];
		StringConcat.initSlot(Msg, 0);
		Msg[0] = "";
		StringConcat.concatInto("Result: ", SBStrUtils.intToStr(Result), Msg);
		__with4.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceCopy", Msg[0]);
	}
	return Result;
}

	/** @hide */
	public static final int createEmptyFile(ProcessLockReqVars __globals)
{
	int Result;
	NativeHandle OpenedHandle = null;
	TElVFSOutputFileHandle FileHandle = new TElVFSOutputFileHandle();
	TElDumper __with1 = SBDumper.Dumper;
	if (__with1 != null && __with1.getLevel().fpcOrdinal() != 0) {
		TElDumper __with2 = SBDumper.Dumper;
		__with2.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Creating empty file");
	}
	try {
		if (__globals.server.FFSAdapter.fileOpen(__globals.server.FCurrentRequest.getURL(), 4, TSBFileShareMode.ssmExclusive, FileHandle) == 0) {
			OpenedHandle = FileHandle.Handle;
			Result = 201;
		}
		else {
			TElDumper __with3 = SBDumper.Dumper;
			if (__with3 != null && __with3.getLevel().fpcOrdinal() != 0) {
				TElDumper __with4 = SBDumper.Dumper;
				__with4.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", "Result: 500");
			}
			Result = 500;
		}
	}
	finally {
		__globals.server.FFSAdapter.fileClose(OpenedHandle);
	}

	if (Result == 201) {
		String MIMEType = __globals.server.FMIMETypesMap.value(SBWebDAVCommon.urlExtractExtension(__globals.server.FCurrentRequest.getURL()));
		if (MIMEType == null || MIMEType.length() == 0) {
			MIMEType = TElHTTPUtils.getHeaderByName(__globals.server.FCurrentRequest.getCustomHeaders(), "Content-Type");
		}
		__globals.server.getProperty("DAV:", "getcontenttype").write(__globals.server.FCurrentRequest.getURL(), 1, MIMEType);
		__globals.server.getProperty("DAV:", "getetag").write(__globals.server.FCurrentRequest.getURL(), 1, SBWebDAVCommon.generateRandomStr(20));
		__globals.server.getProperty("DAV:", "displayname").write(__globals.server.FCurrentRequest.getURL(), 1, SBWebDAVCommon.urlExtractResourceName(__globals.server.FCurrentRequest.getURL()));
		__globals.server.getProperty("DAV:", "getcontentlanguage").write(__globals.server.FCurrentRequest.getURL(), 1, TElHTTPUtils.getHeaderByName(__globals.server.FCurrentRequest.getCustomHeaders(), "Content-Language"));
		TElDumper __with5 = SBDumper.Dumper;
		if (__with5 != null && __with5.getLevel().fpcOrdinal() != 0) {
			TElDumper __with6 = SBDumper.Dumper;
			String[] Msg = new String[1];
			StringConcat.initSlot(Msg, 0);
			Msg[0] = "";
			StringConcat.concatInto("Result: ", SBStrUtils.intToStr(201), Msg);
			__with6.writeString((TSBDumperDetailLevel)(TSBDumperDetailLevel.ddlDebug), __globals.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "CreateEmptyFile", Msg[0]);
		}
	}
	return Result;
}

	/** @hide */
	public static final TElXMLDOMElement processMkCalendarReqBuildResponseElement(ProcessMkCalendarReqVars __globals, TElXMLDOMDocument ResponseElement, String URL, int WDP, ArrayList WebDAVPropsCopy, TElStringList VW2UPropValuesList)
{
	TElXMLDOMElement Result;
	int I;
	TElWebDAVProperty WebDAVProp;
	int StatusIdx;
	TElXMLDOMElement PropNode;
	TElXMLDOMElement StatusNode;
	StatusIdx = -1;
	for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
		WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
		if (WebDAVProp.getProtect() || !WebDAVProp.write(URL, WDP, VW2UPropValuesList.getString(I))) {
			StatusIdx = I;;
			break;
		}
	}
	if (StatusIdx < 0) {
		Result = null;
	}
	else {
		Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "propstat"));
		for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			Result.appendChild(PropNode);
			WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
			PropNode.appendChild((TElXMLDOMNode)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName())));
			StatusNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			PropNode.appendChild((TElXMLDOMNode)StatusNode);
			if (StatusIdx != I) {
				StatusNode.setInnerXML("HTTP/1.1 424 Failed Dependency");
			}
			else if (!((TElWebDAVProperty) WebDAVPropsCopy.getItem(StatusIdx)).getProtect()) {
				StatusNode.setInnerXML("HTTP/1.1 409 Conflict");
			}
			else {
				StatusNode.setInnerXML("HTTP/1.1 403 Forbidden");
			}
		}
	}
	return Result;
}

	/** @hide */
	public static final TElXMLDOMElement processMkColReqBuildResponseElement(ProcessMkColReqVars __globals, TElXMLDOMDocument ResponseElement, String URL, int WDP, ArrayList WebDAVPropsCopy, TElStringList VW2UPropValuesList)
{
	TElXMLDOMElement Result;
	int I;
	TElWebDAVProperty WebDAVProp;
	int StatusIdx;
	TElXMLDOMElement PropNode;
	TElXMLDOMElement StatusNode;
	StatusIdx = -1;
	try {
		for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
			WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
			if (WebDAVProp.getProtect() || !WebDAVProp.write(URL, WDP, VW2UPropValuesList.getString(I))) {
				StatusIdx = I;;
				break;
			}
		}
	}
	finally {
		if (StatusIdx != -1) {
			Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "propstat"));
			for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
				PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
				Result.appendChild(PropNode);
				WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
				PropNode.appendChild((TElXMLDOMNode)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName())));
				StatusNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
				PropNode.appendChild((TElXMLDOMNode)StatusNode);
				if (StatusIdx != I) {
					StatusNode.setInnerXML("HTTP/1.1 424 Failed Dependency");
				}
				else if (!((TElWebDAVProperty) WebDAVPropsCopy.getItem(StatusIdx)).getProtect()) {
					StatusNode.setInnerXML("HTTP/1.1 409 Conflict");
				}
				else {
					StatusNode.setInnerXML("HTTP/1.1 403 Forbidden");
				}
			}
		}
		else {
			Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "propstat"));
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			Result.appendChild(PropNode);
			for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
				WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
				PropNode.appendChild((TElXMLDOMNode)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName())));
			}
			StatusNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			StatusNode.setInnerXML("HTTP/1.1 200 OK");
			Result.appendChild((TElXMLDOMNode)StatusNode);
		}
	}

	return Result;
}

	/** @hide */
	public static final TElXMLDOMElement processPrincipalMatchReportBuildResponseElement(ProcessPrincipalMatchReportVars __globals, TElXMLDOMDocument ResponseElement, String URL, int WDP, ArrayList WebDAVPropsCopy, ArrayList PropsNotFound)
{
	TElXMLDOMElement Result;
	int I;
	TElWebDAVProperty WebDAVProp;
	TElWebDAVPropertyInfo WebDAVPropInfo;
	TElXMLDOMElement PropStatNode;
	TElXMLDOMElement PropStat;
	TElXMLDOMElement PropNode;
	TElXMLDOMElement StatusNode;
	TSBString S = new TSBString();
	ArrayList PropsForbidden = new ArrayList();
	try {
		Result = (TElXMLDOMElement)ResponseElement.createElementNS("DAV:", __globals.server.appendPrefix("DAV:", "response"));
		PropNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "href"));
		PropNode.setTextContent(SBWebDAVCommon.urlEncodeEx(URL));
		Result.appendChild((TElXMLDOMNode)PropNode);
		PropStat = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "propstat"));
		Result.appendChild((TElXMLDOMNode)PropStat);
		PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
		PropStat.appendChild((TElXMLDOMNode)PropNode);
		for (I = 0; I <= WebDAVPropsCopy.getCount() - 1; I++) {
			WebDAVProp = (TElWebDAVProperty) WebDAVPropsCopy.getItem(I);
			PropStatNode = (TElXMLDOMElement)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName()));
			PropNode.appendChild((TElXMLDOMNode)PropStatNode);
			// a negative WDP skips the privilege checks
			if ((WDP < 0) || (!((SBStrUtils.stringEquals(WebDAVProp.getNS(), "DAV:")) && (SBStrUtils.stringEquals(WebDAVProp.getName(), "current-user-privilege-set")) && ((WDP & SBWebDAVServer.wdpReadCurrUserPrivilegeSet) != SBWebDAVServer.wdpReadCurrUserPrivilegeSet)) && !((SBStrUtils.stringEquals(WebDAVProp.getNS(), "DAV:")) && (SBStrUtils.stringEquals(WebDAVProp.getName(), "acl")) && ((WDP & SBWebDAVServer.wdpReadACL) != SBWebDAVServer.wdpReadACL))))
			{
				if (!WebDAVProp.read(URL, 1, S, PropStatNode, null)) {
					PropsForbidden.add_2(WebDAVProp);
					PropNode.removeChild(PropStatNode);
				}
				else if (!WebDAVProp.getAsXML()) {
					if ((SBStrUtils.stringEquals(WebDAVProp.getNS(), "DAV:")) && (SBStrUtils.stringEquals(WebDAVProp.getName(), "displayname"))) {
						SBXMLUtils.addTextToXMLElement(TSBString.assign(S), PropStatNode);
					}
					else {
						PropStatNode.setInnerXML(TSBString.assign(S));
					}
				}
			}
			else {
				PropsForbidden.add_2(WebDAVProp);
				PropNode.removeChild(PropStatNode);
			}
		}
		StatusNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
		StatusNode.setInnerXML("HTTP/1.1 200 OK");
		PropStat.appendChild((TElXMLDOMNode)StatusNode);
		if (PropsForbidden.getCount() > 0) {
			PropStat = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "propstat"));
			Result.appendChild((TElXMLDOMNode)PropStat);
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			PropStat.appendChild((TElXMLDOMNode)PropNode);
			for (I = 0; I <= PropsForbidden.getCount() - 1; I++) {
				WebDAVProp = (TElWebDAVProperty) PropsForbidden.getItem(I);
				PropStatNode = (TElXMLDOMElement)ResponseElement.createElementNS(WebDAVProp.getNS(), __globals.server.appendPrefix(WebDAVProp.getNS(), WebDAVProp.getName()));
				PropNode.appendChild((TElXMLDOMNode)PropStatNode);
			}
			StatusNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			StatusNode.setInnerXML("HTTP/1.1 403 Forbidden");
			PropStat.appendChild((TElXMLDOMNode)StatusNode);
		}
		if (PropsNotFound != null && PropsNotFound.getCount() > 0) {
			PropStat = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "propstat"));
			Result.appendChild((TElXMLDOMNode)PropStat);
			PropNode = ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "prop"));
			PropStat.appendChild((TElXMLDOMNode)PropNode);
			for (I = 0; I <= PropsNotFound.getCount() - 1; I++) {
				WebDAVPropInfo = (TElWebDAVPropertyInfo) PropsNotFound.getItem(I);
				PropStatNode = (TElXMLDOMElement)ResponseElement.createElementNS(WebDAVPropInfo.getNS(), __globals.server.appendPrefix(WebDAVPropInfo.getNS(), WebDAVPropInfo.getName()));
				PropNode.appendChild((TElXMLDOMNode)PropStatNode);
			}
			StatusNode = (TElXMLDOMElement)ResponseElement.createElement(__globals.server.appendPrefix("DAV:", "status"));
			StatusNode.setInnerXML("HTTP/1.1 404 Not Found");
			PropStat.appendChild((TElXMLDOMNode)StatusNode);
		}
	}
	finally {
		Object[] ForbiddenRef = { PropsForbidden };
		SBUtils.freeAndNil(ForbiddenRef);
		PropsForbidden = (ArrayList)ForbiddenRef[0];
	}

	return Result;
}

}
