package obnorix.DAV.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVClientError;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElDirInfoPropertiesList;
import obnorix.DAV.TElDirInfoProperty;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public class TElWebDAVServer extends TElTransportControlBase  
{
	
	protected TElHTTPSServer FHTTPSServer;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected TElWebDAVPrincipal FPrincipal;
	protected TSBWebDAVStatusCodeEvent FOnStatusCode = new TSBWebDAVStatusCodeEvent();
	public final void doStatusCode(int statusCode)
	{
		TSBInteger code = new TSBInteger();
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoStatusCode",   "StatusCode: " + SBStrUtils.intToStr(statusCode));
		// The value is copied into a mutable holder so the handler can replace it. The response
		// gets whatever the holder contains after the handler returns, changed or not.
		TSBInteger.assign(statusCode).fpcDeepCopy(code);
		if (FOnStatusCode.method.target != null)
			FOnStatusCode.invoke(this, code,  FCurrentRequest, FCurrentResponse);
		FCurrentResponse.setStatusCode(TSBInteger.assign(code));
	}

	
	// Joins the first index parts into a path with leading and trailing slashes.
	public final String currentPath(String[] parts, int index) {
		String result = SBStrUtils.EmptyString;
		int i = 0;
		int stop = index - 1;
		if (i <= stop)
			do {
				result += "/" + parts[i];
				i++;
			} while (i <= stop);
		// For parts {"a","b","c"} and index 2 this gives "/a/b/"; an index of 0 or less gives "/".
		return result + "/";
	}

	/**
	 * Creates every missing level of path from the top down, so each directoryMake call gets a
	 * parent that already exists. For "/a/b" it checks "/a/" and then "/a/b/". Levels that already
	 * exist are left as they are, including their properties.
	 */
	public final void createCollection(String path) {
		TSBBoolean exists = new TSBBoolean();
		String[] parts = SBStrUtils.stringSplit(path, '/', true);
		int i = 0;
		int loop_to;
		loop_to = (parts != null ? parts.length : 0) - 1;
		if (i <= loop_to)
			do {
				String currPath = currentPath(parts, i + 1);
				if (!resourceExists(currPath, exists)) {
					int fileError = FFSAdapter.directoryMake(currPath);
					// A failure throws at once, and levels created earlier in the loop stay in
					// place.
					if (fileError != 0)
						throw  new EElWebDAVClientError(178694, fileError, "File system error: %s", fileError);
					// Default properties are written only for directories made here. The etag is a
					// random 20-character string.
					getProperty("DAV:", "getcontenttype").write(currPath, 1, "httpd/unix-directory");
					getProperty("DAV:", "getcontentlanguage").write(currPath, 1, "en");
					getProperty("DAV:", "getetag").write(currPath, 1, SBWebDAVCommon.generateRandomStr(20));
					getProperty("DAV:", "displayname").write(currPath, 1, SBWebDAVCommon.urlExtractResourceName(currPath));
				}
				i++;
			} while (i <= loop_to);
	}
	
	@Override
	public void dataAvailable() { FHTTPSServer.dataAvailable();}

	public final void doGetPrivilegeDescription(short privilege, TSBString description, TSBString language) {
		// Language is set before the switch, so it stays "en" unless the handler changes it. An
		// unknown privilege leaves description untouched.
		TSBString.assign("en").fpcDeepCopy(language);
		switch (privilege) {
		case SBWebDAVServer.wdpAll:
			TSBString.assign("Any operation").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpRead:
			TSBString.assign("Read any object").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpWriteProps:
			TSBString.assign("Write properties").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpWriteContent:
			TSBString.assign("Write resource content").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpUnlock:
			TSBString.assign("Unlock resource").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpReadACL:
			TSBString.assign("Read ACL").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpReadCurrUserPrivilegeSet:
			TSBString.assign("Read current user privilege set property").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpWrite:
			TSBString.assign("Write any object").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpWriteACL:
			TSBString.assign("Write ACL").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpBind:
			TSBString.assign("Bind").fpcDeepCopy(description);
			break;

		case SBWebDAVServer.wdpUnbind:
			TSBString.assign("Unbind").fpcDeepCopy(description);
			break;
		}
		// The handler runs after the defaults are filled in, so it sees them and may overwrite
		// both outputs.
		if (getACLOptions().getOnGetPrivilegeDescription().method.target != null)
			getACLOptions().getOnGetPrivilegeDescription().invoke(this, privilege, description, language);
	}

	public final boolean doGetUserPrivileges(String path, TSBInteger supportedPrivileges) {
		boolean result;
		result = true;
		// Returns false and leaves supportedPrivileges unchanged unless ACL is on, a principal
		// backend is set and a handler is assigned. A true result does not depend on what the
		// handler writes.
		if ((!getACLOptions().getUseACL()) || (getACLOptions().getPrincipalBackend() == null) || (getACLOptions().getOnReadCurrentUserPrivileges().method.target == null))
			return false;
		getACLOptions().getOnReadCurrentUserPrivileges().invoke(this, path, FPrincipal, supportedPrivileges);
		return result;

	}

	public final boolean doGetSupportedPrivileges(String path, TSBInteger supportedPrivileges) {
		boolean result;
		result = true;
		if ((!getACLOptions().getUseACL()) || (getACLOptions().getPrincipalBackend() == null)) {
			return false;
		}
		// Without a handler every privilege is reported as supported, and the method still returns
		// true.
		if (getACLOptions().getOnReadSupportedPrivileges().method.target == null)
			TSBInteger.assign(SBWebDAVServer.wdpAll).fpcDeepCopy(supportedPrivileges);
		else
			getACLOptions().getOnReadSupportedPrivileges().invoke(this, path, FPrincipal, supportedPrivileges);
		return result;

	}

	public final boolean evaluateIfHeader(TElWebDAVIfHeader header) {
		IfHeaderVars vars = new IfHeaderVars();
		vars.Header = header;
		vars.self = this;
		boolean result;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (vars.Header != null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateIfHeader",   "Header URL: " + vars.Header.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateIfHeader",   "Header Count: " + SBStrUtils.intToStr(vars.Header.getCount()));
		}
		result = false;
		int i = 0;
		// Resources are alternatives: the first one that evaluates true ends the loop, and a
		// header with no resources yields false. The result is logged only when nothing matched.
		int loop_to = vars.Header.getCount() - 1;
		if (i <= loop_to)
			do {
				result = evaluateIfResource_(vars, vars.Header.getResourceByIndex(i));
				if (result)
					return result;
				i++;
			} while (i <= loop_to);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, vars.self.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateIfHeader",   "Result: " + SBUtils.sbBoolToStr(result));
		}
		return result;

	}

	public final boolean evaluatePropFilter(TElDirInfo info, TElCalDavPropFilter filter) {
		TElDirInfoPropertiesList propList;
		boolean result = true;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (filter != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Filter Name: " + filter.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Filter Empty: " + SBUtils.sbBoolToStr(filter.getEmpty()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Filter IsNotDefined: " + SBUtils.sbBoolToStr(filter.getIsNotDefined()));
			}
			if (info != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Section Name: " + info.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Section FullPath: " + info.getFullPath());
			}
		}
		propList = info.getProperty(filter.getName());
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (propList == null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter", "PropList: NULL");
		// an empty filter only tests that the property exists
		if ((propList != null) && filter.getEmpty())
			return result;
		if (filter.getIsNotDefined())
			return propList == null;
		// a missing property cannot match the remaining conditions
		if (propList == null)
			return false;
		// Every sub-property has to pass every param filter; one failure rejects the whole prop
		// filter.
		int i = 0;
		int loop_to = propList.getSubPropertyCount() - 1;
		if (i <= loop_to)
			do {
				TElDirInfoProperty subProperty = propList.getSubProperty(i);
				int j = 0;
				int loop_to1 = filter.getSubFilters().getCount() - 1;
				if (j <= loop_to1)
					do {
						if (!evaluateParamFilter(subProperty, (TElCalDavParamFilter) filter.getSubFilters().getItem(j)))
							return false;
						j++;
					} while (j <= loop_to1);
				i++;
			} while (i <= loop_to);
		// A time range takes precedence over a text match, and a filter that reaches here with
		// neither is rejected with an exception.
		if (filter.getTimeRange() == null) {
			if (filter.getTextMatch() == null)
				throw new EElWebDAVError("Internal error!");
			result = evaluateTextMatch(propList, filter.getTextMatch());
		} else
			result = evaluateTimeRange(propList, filter.getTimeRange());
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluatePropFilter",   "Result: " + SBUtils.sbBoolToStr(result));
		}
		return result;

	}

	public final boolean evaluateCompFilter(TElDirInfo data, TElCalDAVCompFilter filter) {
		TElDirInfo sectionInfo;
		boolean result = true;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			if (filter != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Filter Name: " + filter.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Filter Empty: " + SBUtils.sbBoolToStr(filter.getEmpty()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Filter SubFilters Count: " + SBStrUtils.intToStr(filter.getSubFilters().getCount()));
			}
			if (data != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Section Name: " + data.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Section FullPath: " + data.getFullPath());
			}
		}
		sectionInfo = data;
		// the VCALENDAR filter applies to the given section itself
		if (!SBStrUtils.stringEquals(filter.getName(), "VCALENDAR"))
		{
			sectionInfo = data.sectionByName(filter.getName());
		}
		if (sectionInfo == null) {
			result = false;
			return result;
		}
		// The name check also covers the VCALENDAR case, where data itself must be named
		// VCALENDAR.
		if (!SBStrUtils.stringEquals(filter.getName(), sectionInfo.getName())) {
			result = false;
			return result;
		}
		// An empty filter matches on the presence of the section alone.
		if (!filter.getEmpty()) {
			// Without a time range the result starts false, so such a filter with no sub-filters
			// fails. With a passing time range and no sub-filters it matches.
			if (filter.getTimeRange() != null)	{
				result = evaluateTimeRange(sectionInfo, filter.getTimeRange());
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Result: " + SBUtils.sbBoolToStr(result));
				}
				if (!result) {
					return result;
				}
			} else
				result = false;
			int i;
			int loop_to;
			i = 0;
			loop_to = filter.getSubFilters().getCount() - 1;
			if (i <= loop_to)
				do {
					// Sub-filters are combined with AND, and nested comp filters recurse on the
					// matched section. An item of any other type keeps the previous result.
					if (filter.getSubFilters().getItem(i) instanceof TElCalDavPropFilter) result = evaluatePropFilter(sectionInfo, (TElCalDavPropFilter)filter.getSubFilters().getItem(i));
					else
					if (filter.getSubFilters().getItem(i) instanceof TElCalDAVCompFilter) result = evaluateCompFilter(sectionInfo, (TElCalDAVCompFilter)filter.getSubFilters().getItem(i));
					if (!result) {
						return result;
					}
					i++;
				} while (i <= loop_to);
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateCompFilter",   "Result: " + SBUtils.sbBoolToStr(result));
			}
		}
		return result;

	}
}
