package obnorix.DAVServer;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.Cloud.KMIPCertificateValueReader;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

/**
 * Property read handlers for the WebDAV server. Each one fills the caller's Value holder, or
 * appends a child to Element, and always sets Success. Results go in through fpcDeepCopy because
 * reassigning a parameter would never reach the caller.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected TElWebDAVCustomLockList FGlobalLockList;
	protected TElWebDAVNamespacePrefixMap FNSMap;
	protected boolean FPublishExclusiveLocks;
	protected boolean FPublishSharedLocks;
	protected boolean FMSCompatible;
	
	/**
	 * Group membership is taken from the OnReadOwner handler, and only the first group is
	 * reported. A principal with no groups still gives Success true with Value untouched.
	 */
	public final void doGroupReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// Dump output is produced only when a dumper is installed and its level ordinal is nonzero.
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg[0]);
		String[] msg1 = new String[1];
		ArrayHelper.prepareElement(msg1, 0);
		msg1[0] = "";
		ArrayHelper.concatInto(msg1, "NS: ", NS);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg1[0]);
		String[] msg2 = new String[1];
		ArrayHelper.prepareElement(msg2, 0);
		msg2[0] = "";
		ArrayHelper.concatInto(msg2, "Name: ", Name);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg2[0]);
	}
	// The do/while(false) lets break act as an early exit and still reach the closing dump.
	do
	{
		if (this.getACLOptions().getOnReadOwner().method.handler == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			break;
		}
		TElWebDAVPrincipalParam param = new TElWebDAVPrincipalParam();
		this.getACLOptions().getOnReadOwner().invoke(this, URL, param);
		TElWebDAVPrincipal p = param.getValue();
		if (p.getGroups().getCount() > 0)
		{
			// With no Element the group goes into Value as plain text. Otherwise a DAV:href child
			// is appended and Value is left as it was.
			if (Element == null)
			{
				TSBString.assign(p.getGroups().getString((int) 0)).fpcDeepCopy(Value);
			}
			else
			{
				String s = appendPrefix("DAV:", "href");
				TElXMLDOMElement node = Element.getOwnerDocument().createElementNS("DAV:", s);
				node.setTextContent(p.getGroups().getString((int) 0));
				Element.appendChild(node);
			}
		}
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	} 
	while (false);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		// Success is read back from the holder so the logged value is the one the method just
		// stored.
		ArrayHelper.concatInto(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoGroupReadValue", msg[0]);
	}
	}
	
	public final void doLastModifiedReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLastModifiedReadValue", msg[0]);
	}
	TElVFSEntryInformation Info = new TElVFSEntryInformation();
	try
	{
		do
		{
			// Any nonzero result from the adapter counts as failure. Value then keeps whatever the
			// caller passed in.
			int res = FFSAdapter.getEntryInformation(URL, Info);
			if (res != 0)
			{
				TSBBoolean.assign(false).fpcDeepCopy(Success);
				break;
			}
			TSBString.assign(TElHTTPUtils.dateTimeToHTTPTime(Info.getDateModified())).fpcDeepCopy(Value);
			TSBBoolean.assign(true).fpcDeepCopy(Success);
		} 
		while (false);
	}
	finally
	{
		// freeAndNil takes an array so it can clear the reference. The finally block releases Info
		// even when getEntryInformation throws.
		Object[] os = {Info};
		SBUtils.freeAndNil(os);
		Info = (TElVFSEntryInformation) os[0];
	}
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLastModifiedReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLastModifiedReadValue", msg[0]);
	}
	}
	
	public final void doLockdiscoveryReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLockdiscoveryReadValue", msg[0]);
		String[] msg1 = new String[1];
		ArrayHelper.prepareElement(msg1, 0);
		msg1[0] = "";
		ArrayHelper.concatInto(msg1, "NS: ", NS);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoLockdiscoveryReadValue", msg1[0]);
	}
	// Success starts true and Value empty, so a server without a global lock list reports success
	// with an empty lockdiscovery. The closing dump also runs only when the list exists.
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Value);
	if (FGlobalLockList != null)
	{
		try
		{
			// Every enter(true) is paired with done() in the finally block. The list returned by
			// findAll is freed there too, after the lock list is released, even if building the
			// XML throws.
			FGlobalLockList.enter(true);
			ArrayList list = null;
			try
			{
				list = FGlobalLockList.findAll(URL);
				int i = 0;
				int stop = list.getCount() - 1;
				while (i <= stop)
				{
					TElWebDAVLock l;
					// scope 0 is published as an exclusive lock, 1 as a shared one; others are skipped
					switch (((TElWebDAVLock)list.getItem(i)).getScope().fpcOrdinal()) 
					{
						case 0:
							l = (TElWebDAVLock)list.getItem(i);
							// Fragments are appended, so several locks on one URL end up back to
							// back in Value. The prefix comes from FNSMap for the requested NS,
							// and FPublishExclusiveLocks is what toXML receives for this scope.
							TSBString.plus(Value, l.toXML(FPublishExclusiveLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
							break;
						case 1:
							l = (TElWebDAVLock)list.getItem(i);
							TSBString.plus(Value, l.toXML(FPublishSharedLocks, FNSMap.getPrefix(NS), FMSCompatible, false)).fpcDeepCopy(Value);
							break;
					}
					i++;
				}
			}
			finally
			{
				FGlobalLockList.done();
				Object[] os = {list};
				SBUtils.freeAndNil(os);
				list = (ArrayList) os[0];
			}
		}
		catch (Exception e)
		{
			// When defaultExceptionHandler returns true the exception is rethrown. Otherwise it is
			// swallowed and Success becomes false, and Value may keep the fragments appended
			// before the failure.
			if (SBBaseClasses.defaultExceptionHandler(e))
			{
				throw e;
			}
			TSBBoolean.assign(false).fpcDeepCopy(Success);
		}
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"DoLockdiscoveryReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		}
	}
	}
	
	public final void doMaxAttendeesPerInstanceReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// A non-positive limit is reported as Integer.MAX_VALUE, so 0 or -1 is published as
	// "2147483647".
	TSBString.assign(SBStrUtils.intToStr(getCalDAVOptions().getMaxAttendeesPerInstance() <= 0 ? Integer.MAX_VALUE : getCalDAVOptions().getMaxAttendeesPerInstance())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxAttendeesPerInstanceReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxCalResourceSizeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "CalDAVOptions.MaxResourceSize: ", SBStrUtils.intToStr(getCalDAVOptions().getMaxResourceSize()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCalResourceSizeReadValue", msg[0]);
	}
	// Same rule as the other limits: MaxResourceSize 0 is published as "2147483647", and 1048576
	// stays "1048576".
	TSBString.assign(SBStrUtils.intToStr(getCalDAVOptions().getMaxResourceSize() <= 0 ? Integer.MAX_VALUE : getCalDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCalResourceSizeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxCardResourceSizeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "CardDAVOptions MaxResourceSize: ", SBStrUtils.intToStr(getCardDAVOptions().getMaxResourceSize()));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCardResourceSizeReadValue", msg[0]);
	}
	// Non-positive CardDAV sizes are published as Integer.MAX_VALUE, the same as the CalDAV size.
	TSBString.assign(SBStrUtils.intToStr(getCardDAVOptions().getMaxResourceSize() <= 0 ? Integer.MAX_VALUE : getCardDAVOptions().getMaxResourceSize())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxCardResourceSizeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxDataTimeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// The configured maximum date is formatted as an XML date-time string. This handler never
	// fails.
	TSBString.assign(SBXMLUtils.dateTimeToXMLString(this.getCalDAVOptions().getMaxDateTime())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxDataTimeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMaxInstancesReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// Non-positive MaxRecurrenceInstances is published as "2147483647".
	TSBString.assign(SBStrUtils.intToStr(getCalDAVOptions().getMaxRecurrenceInstances() <= 0 ? Integer.MAX_VALUE : getCalDAVOptions().getMaxRecurrenceInstances())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMaxInstancesReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	public final void doMinDataTimeReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	// The configured minimum date is formatted like the maximum one. This handler never fails.
	TSBString.assign(SBXMLUtils.dateTimeToXMLString(this.getCalDAVOptions().getMinDateTime())).fpcDeepCopy(Value);
	TSBBoolean.assign(true).fpcDeepCopy(Success);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoMinDataTimeReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
	}
	}
	
	/**
	 * The owner comes from the OnReadOwner handler's principal URL. If no handler is assigned,
	 * Success is false and Value is left as it was.
	 */
	public final void doOwnerReadValue(EventSender Sender, String URL, String NS, String Name, TSBString Value, obnorix.XML.TElXMLDOMElement Element, TSBBoolean Success)
	{
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "URL: ", URL);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg[0]);
		String[] msg1 = new String[1];
		ArrayHelper.prepareElement(msg1, 0);
		msg1[0] = "";
		ArrayHelper.concatInto(msg1, "NS: ", NS);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg1[0]);
		String[] msg2 = new String[1];
		ArrayHelper.prepareElement(msg2, 0);
		msg2[0] = "";
		ArrayHelper.concatInto(msg2, "Name: ", Name);
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg2[0]);
	}
	do
	{
		if (this.getACLOptions().getOnReadOwner().method.handler == null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			break;
		}
		TElWebDAVPrincipalParam param = new TElWebDAVPrincipalParam();
		this.getACLOptions().getOnReadOwner().invoke(this, URL, param);
		TElWebDAVPrincipal p = param.getValue();
		// Unlike the group handler, this always writes something, so an empty principal URL still
		// gives Success true.
		if (Element == null)
		{
			TSBString.assign(p.getURL()).fpcDeepCopy(Value);
		}
		else
		{
			String s = appendPrefix("DAV:", "href");
			TElXMLDOMElement node = Element.getOwnerDocument().createElementNS("DAV:", s);
			node.setTextContent(p.getURL());
			Element.appendChild(node);
		}
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	} 
	while (false);
	if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	{
		TSBString buffer = new TSBString();
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", KMIPCertificateValueReader.formatValue("Value: ", Value, buffer, buffer));
		String[] msg = new String[1];
		ArrayHelper.prepareElement(msg, 0);
		msg[0] = "";
		ArrayHelper.concatInto(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
			"DoOwnerReadValue", msg[0]);
	}
	}
}
