package obnorix.DAV.Server;
import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;

public class TElWebDAVServer extends TElTransportControlBase
{

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElHTTPServerResponseParams FCurrentResponse;

	protected TSBWebDAVBeforeReadPropertiesEvent FOnBeforeReadProperties = new TSBWebDAVBeforeReadPropertiesEvent();

	protected TSBWebDAVAfterReadPropertiesEvent FOnAfterReadProperties = new TSBWebDAVAfterReadPropertiesEvent();


	/*
	 * Handles a HEAD request: checks the resource, its privileges and its properties,
	 * then sets the response headers and status code.
	 */
	public final void processHeadReq()
	{
		TSBString value = new TSBString();
		TSBBoolean exists = new TSBBoolean();
		TSBInteger privileges = new TSBInteger();
		TSBInteger readMode = new TSBInteger();
		TSBInteger responseCode = new TSBInteger();
		TElDumper dumper = SBDumper.Dumper;
		// Logging runs only when a dumper is installed and its level is above the lowest ordinal.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper activeDumper = SBDumper.Dumper;
			String objectId = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), message);
			activeDumper.writeString(TSBDumperDetailLevel.ddlDebug, objectId, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessHeadReq", message[0]);
		}
		// Default read mode is 1; the before-read handler may change it through the reference.
		TSBInteger.assign(1).fpcDeepCopy(readMode);
		if (FOnBeforeReadProperties.method.code != null)
		{
			FOnBeforeReadProperties.invoke(this, FCurrentRequest.getURL(), readMode);
			// Mode 3 answers 503 before the try, so the after-read event is never raised for it.
			if (TSBInteger.equal(readMode, 3))
			{
				doStatusCode(503);
				return;
			}
		}
		try
		{
			// Mode 2 skips the existence and privilege checks; the status depends only on whether
			// getcontentlength can be read.
			if (TSBInteger.equal(readMode, 2))
			{
				if (getProperty("DAV:", "getcontentlength").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
				{
					FCurrentResponse.setContentLength(SBStrUtils.strToInt64(TSBString.assign(value)));
					if (getProperty("DAV:", "getcontenttype").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
						FCurrentResponse.setContentType(TSBString.assign(value));
					else
						FCurrentResponse.setContentType("text/plain");
					TSBInteger.assign(200).fpcDeepCopy(responseCode);
				}
				else
					TSBInteger.assign(404).fpcDeepCopy(responseCode);
			}
			else
			if (resourceExists(FCurrentRequest.getURL(), exists))
			{
				// Privileges are enforced only when the lookup succeeds, and every bit of wdpRead
				// must be set.
				if (doGetUserPrivileges(FCurrentRequest.getURL(), privileges) && TSBInteger.not_equal(TSBInteger.and(privileges, SBWebDAVServer.wdpRead), SBWebDAVServer.wdpRead))
				{
					reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpRead);
					return;
				}
				// Resource type ordinal 2 gets the directory content type and no content length.
				if (resourceType(FCurrentRequest.getURL()).fpcOrdinal() != 2)
				{
					if (getProperty("DAV:", "getcontentlength").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
						FCurrentResponse.setContentLength(SBStrUtils.strToInt64(TSBString.assign(value)));
					if (!getProperty("DAV:", "getcontenttype").read(FCurrentRequest.getURL(), TSBInteger.assign(readMode), value))
						FCurrentResponse.setContentType("text/plain");
					else
						FCurrentResponse.setContentType(TSBString.assign(value));
				}
				else
					FCurrentResponse.setContentType("httpd/unix-directory");
				TSBInteger.assign(200).fpcDeepCopy(responseCode);
			}
			else
				TSBInteger.assign(404).fpcDeepCopy(responseCode);
		}
		finally
		{
			// This runs on every exit from the try, including the privilege return, so the
			// after-read event and doStatusCode always follow.
			if (FOnAfterReadProperties.method.code != null)
				FOnAfterReadProperties.invoke(this, FCurrentRequest.getURL(), responseCode);
			doStatusCode(TSBInteger.assign(responseCode));
		}
	}


}
