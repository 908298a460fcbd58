package obnorix.DAV.Server;

import static obnorix.Base.TSBDumperDetailLevel.ddlDebug;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBFileType;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElCardDavPropFilter;
import obnorix.DAV.TElDirInfoAttribute;
import obnorix.DAV.TElDirInfoProperty;
import obnorix.DAV.TElVCard;
import obnorix.DAV.TElWebDAVTextMatchFilter;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;

public class TElWebDAVServer extends TElTransportControlBase
{
	protected TElMemoryStream FData = new obnorix.Base.TElMemoryStream();
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected String FRespXML;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected boolean FUseWellKnownURIs;
	protected boolean FRedirectToAddressBook;
	protected boolean FRedirectToCalendar;

	public final void processRequest() throws Exception 
	{
		RequestState state = new RequestState();
		state.server = this;
		// One-element arrays act as out parameters for isWellKnownURL.
		boolean[] wellKnownCard = new boolean[] { false };
		boolean[] wellKnownCal = new boolean[] { false };
		boolean wellKnown = isWellKnownURL(state, wellKnownCard, wellKnownCal);
		boolean cardWellKnown = wellKnownCard[0];
		boolean calWellKnown = wellKnownCal[0];
		// Well-known redirects need both FUseWellKnownURIs and ACL. CardDAV wins when both address
		// book and calendar apply, and the request is only flagged, never dispatched.
		if (((wellKnown && state.server.FUseWellKnownURIs)) && state.server.getACLOptions().getUseACL()) {
			if (state.server.getCardDAVOptions().getUseCardDAV() && cardWellKnown) {
				state.server.FRedirectToAddressBook = true;
			} else if (state.server.getCalDAVOptions().getUseCalDAV() && calWellKnown) {
				state.server.FRedirectToCalendar = true;
			}
			return;
		}
		final int I_CONST1 = 1;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, state.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest", "FCurrentRequest Method: " + SBStrUtils.intToStr(state.server.FCurrentRequest.getMethod().fpcOrdinal()));
		int fpcOrdinal = state.server.FCurrentRequest.getMethod().fpcOrdinal();
		switch (fpcOrdinal)
		{
			case 0 : 
				state.server.processGetReq();
				break;
			case I_CONST1 : 
				state.server.processPutReq();
				break;
			case 1 + 1 : 
				state.server.processHeadReq();
				break;
			case 2 + 1 : 
				state.server.processOptionsReq();
				break;
			case 3 + 1 : 
				state.server.processDeleteReq();
				break;
			// This ordinal is also handled as a PUT.
			case 4 + 1 + 1 : 
				state.server.processPutReq();
				break;
			// Ordinal 8 carries methods outside the enumeration; the name is upper-cased so that
			// matching ignores case. Ordinals 5 and 7 fall through to processUnknownReq.
			case 8 : 
				String customMethod = SBStrUtils.stringToUpperInvariant(state.server.FCurrentRequest.getCustomMethod());
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, state.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest", "FCurrentRequest CustomMethod: " + customMethod);
				if (customMethod.equals("LOCK")) {
					// A LOCK request without a body refreshes an existing lock
					if (SBStreams.streamSize(state.server.FData) > 0) {
						state.server.processLockReq();
					} else
						state.server.processRefreshLockReq();
				} else if (customMethod.equals("MKCOL"))
					state.server.processMkColReq();
				else if (customMethod.equals("MOVE"))
					state.server.processCopyReq(true);
				else if (customMethod.equals("COPY"))
					state.server.processCopyReq(false);
				else if (customMethod.equals("UNLOCK"))
					state.server.processUnlockReq();
				else if (customMethod.equals("PROPFIND"))
					state.server.processPropfindReq();
				else if (customMethod.equals("PROPPATCH"))
					state.server.processProppatchReq();
				else if (customMethod.equals("ACL"))
					state.server.processACLReq();
				else if (customMethod.equals("REPORT"))
					state.server.processReportReq();
				else if (customMethod.equals("MKCALENDAR"))
					state.server.processMkCalendarReq();
				else
					state.server.processUnknownReq();
				break;
			default : 
				state.server.processUnknownReq();
		}
	}

	public final void putVCard(String name, String fileName) 
	{
		// This method owns the stream and frees it even when putVCard throws.
		TElFileStream stream = new TElFileStream(fileName, 66);
		try
		{
			putVCard(name, stream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { stream });
		}
	}


	public final void reportNeedPrivileges(String href, short privilege_) 
	{
		// The error body goes into FRespXML before the 403 status is raised.
		FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<D:error xmlns:D=\"DAV:\">" + "<D:need-privileges>" + "<D:resource><D:href>" + href + "</D:href>" + "<D:privilege><D:" + SBWebDAVCommon.privilegeToStr(privilege_) + "/></D:privilege></D:resource>" + "</D:need-privileges></D:error>";
		doStatusCode(403 );
	}


	public final TSBFileType resourceType(String path) 
	{
		TSBFileType sftUnknown = TSBFileType.sftUnknown;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", "URL: " + path);
		// The file check runs first, so a path that is both a file and a directory is reported as
		// a file; neither yields sftUnknown.
		if (FFSAdapter.fileExists(path)) {
			sftUnknown = TSBFileType.sftFile;
		} else if (FFSAdapter.directoryExists(path)) {
			sftUnknown = TSBFileType.sftDirectory;
		}
		else
			sftUnknown = TSBFileType.sftUnknown;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ResourceType", "Result: " + SBStrUtils.intToStr(sftUnknown.fpcOrdinal()));
		return sftUnknown;
	}



	public final boolean evaluateFilter(TElVCard card, TElWebDAVAddressBookRequest request) 
	{
		boolean result;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (request != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Filter Filters Count: " + SBStrUtils.intToStr(request.getFilters().getCount()));
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "Filter Test: " + SBStrUtils.intToStr(request.getTest().fpcOrdinal()));
			}
			if (card != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "VCard Name: " + card.getName());
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "BuildCompPropList", "VCard FullPath: " + card.getFullPath());
			}
		}
		// No filters means every card matches. From here on, request must be non-null.
		if (request.getFilters().getCount() == 0) {
			result = true;
			return result;
		}
		// Test ordinal 1 requires every filter to match and ordinal 0 needs any one; the starting
		// value is what each mode returns when the loop finds no deciding filter. Any other
		// ordinal returns false.
		result = request.getTest().fpcOrdinal() == 1;
		for (int i = 0, stop = request.getFilters().getCount() - 1; i <= stop; i++)
		{
			TElCardDavPropFilter item = (TElCardDavPropFilter) request.getFilters().getItem(i);
			switch (request.getTest().fpcOrdinal())
			{
				case 0 : 
					if (this.evaluateSubFilter(card, item))
						return true;
					break;
				case 1 : 
					if (this.evaluateSubFilter(card, item) == false)
						return false;
					break;
			}
		}
		return result;
	}

	public final boolean evaluateParamFilter(TElDirInfoProperty property, TElCalDavParamFilter filter) 
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (filter != null)) {
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "ParamFilter Name: " + filter.getName());
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "ParamFilter Empty: " + SBUtils.sbBoolToStr(filter.getEmpty()));
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "ParamFilter IsNotDefined: " + SBUtils.sbBoolToStr(filter.getIsNotDefined()));
		}
		TElDirInfoAttribute attr = property.attributeByName(filter.getName());
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (attr == null)) {
			SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "Attr: NULL");
		}
		boolean result = true;
		// This branch runs when the attribute is absent or the filter is not empty; an attribute
		// that is present with an empty filter keeps the result true.
		if (attr == null || !filter.getEmpty()) {
			if (!filter.getIsNotDefined()) {
				if (filter.getTextMatch() == null)
					result = false;
				else
					result = evaluateTextMatchSingle(attr, filter.getTextMatch());
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateParamFilter", "Result: " + SBUtils.sbBoolToStr(result));
			} else if (attr != null)
				result = false;
		}
		return result;
	}

	public final boolean evaluateTextMatchSingle(TElDirInfoProperty property, TElWebDAVTextMatchFilter filter) 
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (property != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "Prop Name: " + property.getName());
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "Prop Value: " + property.getValue());
			}
			if (filter != null) {
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch Collation: " + SBStrUtils.intToStr(filter.getCollation().fpcOrdinal()));
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch MatchType: " + SBStrUtils.intToStr(filter.getMatchType().fpcOrdinal()));
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch Value: " + filter.getValue());
				SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "TextMatch NegateCondition: " + SBUtils.sbBoolToStr(filter.getNegateCondition()));
			}
		}
		// Any exception below, including one from a null property or filter, is logged and turns
		// into false rather than propagating.
		boolean result = false;
		try
		{
			final int I_CONST1 = 1;
			final int I_CONST2 = 2;
			TElWebDAVCollation collation = TElWebDAVCollation.createInstance(TElWebDAVCollation.class, filter.getCollation());
			try
			{
				switch (filter.getMatchType().fpcOrdinal())
				{
					case 0 : 
						result = collation.equals(property.getValue(), filter.getValue());
						break;
					case I_CONST1 : 
						if (collation.indexOf(property.getValue(), filter.getValue()) >= I_CONST1)
							result = true;
						else
							result = false;
						break;
					case I_CONST1 + I_CONST1 : 
						result = collation.startsWith(property.getValue(), filter.getValue());
						break;
					case I_CONST2 + I_CONST1 : 
						result = collation.endsWith(property.getValue(), filter.getValue());
						break;
					default : 
						result = false;
						break;
				}
				// Negation is applied after the match type, so an unknown match type (false)
				// becomes true when negated.
				if (filter.getNegateCondition())
					result = !result;
			}
			finally
			{
				// The collation is released even when a comparison throws.
				SBUtils.freeAndNil(new Object[] { collation });
			}
		}
		catch (Exception e)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeException(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", e);
			return false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTextMatchSingle", "Result: " + SBUtils.sbBoolToStr(result));
		return result;
	}
}
