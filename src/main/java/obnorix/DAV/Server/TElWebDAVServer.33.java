package obnorix.DAV.Server;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.DAV.TElDirInfo;
import obnorix.DAV.TElVCalendar;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public class TElWebDAVServer extends obnorix.Base.TElTransportControlBase
{
	
	protected TElHTTPServerResponseParams FCurrentResponse;
	
	protected TElHTTPServerRequestParams FCurrentRequest;
	
	protected obnorix.Base.TElMemoryStream FResponse = new obnorix.Base.TElMemoryStream();
	
	public final void processFreeBusyReport(obnorix.XML.TElXMLDOMElement requestNode)
	{
		TSBInteger requestedPrivileges;
		TSBFileType rtype;
		TElWebDAVFreeBusyRequest request;
		TElDirInfo calendar;
		
		requestedPrivileges = new TSBInteger();
		rtype = TSBFileType.sftUnknown;
		if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "Base LocalName: " + requestNode.getLocalName());
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "Base: " + requestNode.getInnerXML());
			obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessFreeBusyReport", "FCurrentRequest URL: " + FCurrentRequest.getURL());
		}
		
		// Check the resource type and whether a callback exists to calculate the free/busy info.
		if (!(null == getCalDAVOptions().getOnCalculateFreeBusy().method.handler) && resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2)
		{
			// Do we have no right to get privileges at all ?
			TSBInteger.assign(-1).fpcDeepCopy(requestedPrivileges);
			
			// Proceeds when the privilege callback reports nothing (returns false), or when bit
			// 256 is set in the result. Because the value starts at -1 (all bits set), a callback
			// that returns true without changing it also passes.
			if ((false == doGetUserPrivileges(FCurrentRequest.getURL(), requestedPrivileges)) || !TSBInteger.not_equal(TSBInteger.and(requestedPrivileges, 256), 256))
			{
				// OK
				request = new TElWebDAVFreeBusyRequest();
				try
				{
					// A malformed request body gets 400. The finally block below still frees the
					// request.
					if (!request.loadFromXML(requestNode))
					{
						doStatusCode(400);
						return;
					}
					
					// Call the handler.
					calendar = getCalDAVOptions().getOnCalculateFreeBusy().invoke(this, FCurrentRequest.getURL(), request.getTimeRange().getStart(), request.getTimeRange().getEnd_());
					// A handler that returns no calendar gets 500.
					if (calendar != null)
					{
						try
						{
							// The calendar is written into FResponse before the content type and
							// the 200 status are set.
							calendar.saveToStream(FResponse);
							FCurrentResponse.setContentType("text/calendar"); // generate good responce
							
							doStatusCode(200);
						}
						finally
						{
							{
								// The returned calendar is freed here even if saving it throws.
								Object[] TempObjects22 = new Object[] {calendar};
								SBUtils.freeAndNil(TempObjects22);
								calendar = (TElVCalendar) TempObjects22[0];
							}
						}
					}
					else
					{
						doStatusCode(500);
					}
				}
				finally
				{
					{
						Object[] TempObjects23 = new Object[] {request};
						SBUtils.freeAndNil(TempObjects23);
						request = (TElWebDAVFreeBusyRequest) TempObjects23[0];
					}
				}
			}
			else
			{
				// Reports that privilege 256 is needed for the requested URL.
				reportNeedPrivileges(FCurrentRequest.getURL(), (short)256);
			}
		}
		else
		{
			doStatusCode(403);
		}
	}
	
}
