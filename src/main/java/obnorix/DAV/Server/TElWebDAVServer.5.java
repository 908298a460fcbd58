package obnorix.DAV.Server;

import runtime.ArrayHelper;
import runtime.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server transport control: property callbacks answer either from the file system adapter
 * or from application event handlers, and write results into the caller's holder objects.
 */
public class TElWebDAVServer extends TElTransportControlBase 
{
	
	protected TSBWebDAVReadPropertyEvent FOnReadProperty = new TSBWebDAVReadPropertyEvent();
	protected TSBWebDAVWritePropertyEvent FOnWriteProperty = new TSBWebDAVWritePropertyEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TElWebDAVPrincipal FPrincipal;
	
	protected TElCustomFileSystemAdapter FFSAdapter;
	/**
	 * Reports the entry size as a decimal string, e.g. a 2048-byte file gives Value "2048".
	 */
	public final void doContentLengthReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TSBInteger res = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoContentLengthReadValue", msg[0]);
		}
		// mode 2: the property is supplied by the application's read handler
		if (mode != 2)
		{
			TElVFSEntryInformation fi = new TElVFSEntryInformation();
			try
			{
				// A nonzero result from the adapter means the lookup failed; Value is then left as
				// the caller passed it and only Success is cleared.
				if (FFSAdapter.getEntryInformation(path, fi) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(Success);
				else
				{
					// Success is set only after Value, so a true result always comes with a filled
					// Value.
					TSBString.assign(SBStrUtils.intToStr(fi.getSize())).fpcDeepCopy(Value);
					TSBBoolean.assign(true).fpcDeepCopy(Success);
				}
			}
			finally
			{
				// freeAndNil takes a one-element array so it can release the entry and clear the
				// slot; this runs in finally, so fi is released even when the adapter call throws.
				Object[] intermediate = new Object[] {fi};
				SBUtils.freeAndNil(intermediate);
				fi = (TElVFSEntryInformation)intermediate[0];
			}
		}
		else
		{
			// With no read handler assigned, res gets a nonzero code, so Success ends up false;
			// with a handler, res starts at 0 and the handler signals failure by setting it
			// nonzero.
			if (FOnReadProperty.method.handler == null)
				TSBInteger.assign(103474).fpcDeepCopy(res);
			else
			{
				TSBInteger.assign(0).fpcDeepCopy(res);
				// The server itself, not Sender, is passed to the handler, so application code
				// always sees this instance as the source.
				FOnReadProperty.invoke(this, path, Namespace, Name, Value, res);
			}
			TSBBoolean.assign(TSBInteger.equal(res, 0)).fpcDeepCopy(Success);
		}
		// Logged after the branch so the dump shows the final Value and Success, whichever source
		// supplied them.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString valueText = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoContentLengthReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoContentLengthReadValue", msg[0]);
		}
	}
	
	/**
	 * Reports the creation date of the entry, formatted as ISO time.
	 */
	public final void doCreationDateReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TSBInteger res = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateReadValue", msg[0]);
		}
		// mode 2: the property is supplied by the application's read handler
		if (mode != 2)
		{
			TElVFSEntryInformation fi = new TElVFSEntryInformation();
			try
			{
				if (FFSAdapter.getEntryInformation(path, fi) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(Success);
				else
				{
					TSBString.assign(SBWebDAVCommon.dateTimeToISOTime(fi.getDateCreated())).fpcDeepCopy(Value);
					TSBBoolean.assign(true).fpcDeepCopy(Success);
				}
			}
			finally
			{
				Object[] intermediate = new Object[] {fi};
				SBUtils.freeAndNil(intermediate);
				fi = (TElVFSEntryInformation)intermediate[0];
			}
		}
		else
		{
			if (FOnReadProperty.method.handler == null)
				TSBInteger.assign(103474).fpcDeepCopy(res);
			else
			{
				TSBInteger.assign(0).fpcDeepCopy(res);
				FOnReadProperty.invoke(this, path, Namespace, Name, Value, res);
			}
			TSBBoolean.assign(TSBInteger.equal(res, 0)).fpcDeepCopy(Success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString valueText = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateReadValue", msg[0]);
		}
	}
	
	/**
	 * Stores a creation date given as ISO time, either through the adapter or through the write
	 * handler.
	 */
	public final void doCreationDateWriteValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, String Value, TSBBoolean Success)
	{
		TSBInteger res = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", msg[0]);
			String[] valueMsg = new String[1];
			ArrayHelper.initStrings(valueMsg, 0);
			valueMsg[0] = "";
			ArrayHelper.concatInto("Value: ", Value, valueMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", valueMsg[0]);
		}
		// mode 2: the property is stored by the application's write handler
		if (mode != 2)
		{
			TElVFSEntryInformation fi = new TElVFSEntryInformation();
			try
			{
				// Only the creation date is filled in on fi; a Value that does not parse as ISO
				// time makes this call fail before the adapter is reached, and the finally block
				// still releases fi.
				fi.setDateCreated(SBWebDAVCommon.isoTimeToDateTime(Value));
				TSBBoolean.assign(FFSAdapter.setEntryInformation(path, fi, 4) == 0).fpcDeepCopy(Success);
			}
			finally
			{
				Object[] intermediate = new Object[] {fi};
				SBUtils.freeAndNil(intermediate);
				fi = (TElVFSEntryInformation)intermediate[0];
			}
		}
		else
		{
			// Same rule as the read path: no write handler means a nonzero res and Success false;
			// the handler reports failure by leaving res nonzero.
			if (FOnWriteProperty.method.handler == null)
				TSBInteger.assign(103474).fpcDeepCopy(res);
			else
			{
				TSBInteger.assign(0).fpcDeepCopy(res);
				FOnWriteProperty.invoke(this, path, Namespace, Name, Value, res);
			}
			TSBBoolean.assign(TSBInteger.equal(res, 0)).fpcDeepCopy(Success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCreationDateWriteValue", msg[0]);
		}
	}
	
	/**
	 * Builds the current-user-principal value as child XML under PropertyElement instead of
	 * through Value.
	 */
	public final void doCurrentUserPrincipalReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TElXMLDOMDocument Doc = null;
		TElXMLDOMElement Nd = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && PropertyElement.getOwnerDocument() != null)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Element OwnerDocument: ", PropertyElement.getOwnerDocument().getInnerXML(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrincipalReadValue", msg[0]);
		}
		// PropertyElement must belong to a document, since the new element is created from its
		// owner document; the guard above only covers the trace dump.
		Doc = PropertyElement.getOwnerDocument();
		// With no principal the property holds an empty DAV:unauthenticated element, otherwise a
		// DAV:href carrying the principal URL; Success is set true either way and Value is never
		// touched.
		if (FPrincipal == null)
			Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "unauthenticated"));
		else
		{
			Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "href"));
			Nd.setTextContent(FPrincipal.getURL());
		}
		PropertyElement.appendChild(Nd);
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	}
	
	/**
	 * Builds the current user's privilege set as child XML, using flags the ACL handler returns
	 * for this path and principal.
	 */
	public final void doCurrentUserPrivilegeSetReadValue(DestructibleObject Sender, String path, String Namespace, String Name, int mode, TSBString Value, TElXMLDOMElement PropertyElement, TSBBoolean Success)
	{
		TSBInteger flpriv = new TSBInteger();
		TElXMLDOMDocument Doc = null;
		TElXMLDOMElement Nd = null;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("URL: ", path, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", msg[0]);
			String[] nsMsg = new String[1];
			ArrayHelper.initStrings(nsMsg, 0);
			nsMsg[0] = "";
			ArrayHelper.concatInto("NS: ", Namespace, nsMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", nsMsg[0]);
			String[] nameMsg = new String[1];
			ArrayHelper.initStrings(nameMsg, 0);
			nameMsg[0] = "";
			ArrayHelper.concatInto("Name: ", Name, nameMsg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", nameMsg[0]);
		}
		// Without an assigned privilege handler the property is never reported, whatever the
		// principal may hold.
		if (getACLOptions().getOnReadCurrentUserPrivileges().method.handler == null)
			TSBBoolean.assign(false).fpcDeepCopy(Success);
		else
		{
			getACLOptions().getOnReadCurrentUserPrivileges().invoke(this, path, FPrincipal, flpriv);
			// The principal must hold the read-current-user-privilege-set bit itself, or the
			// property is refused and the method returns early, skipping the closing Value and
			// Success dump.
			if (TSBInteger.not_equal(TSBInteger.and(flpriv, SBWebDAVServer.wdpReadCurrUserPrivilegeSet), SBWebDAVServer.wdpReadCurrUserPrivilegeSet))
			{
				TSBBoolean.assign(false).fpcDeepCopy(Success);
				return;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && PropertyElement.getOwnerDocument() != null)
			{
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concatInto("Element OwnerDocument: ", PropertyElement.getOwnerDocument().getInnerXML(), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", msg[0]);
			}
			Doc = PropertyElement.getOwnerDocument();
			// Each granted bit adds its own DAV:privilege wrapper holding one empty child, in this
			// fixed order; bits not tested here never appear in the output.
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpRead), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "read")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpReadACL), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "read-acl")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpReadCurrUserPrivilegeSet), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "read-current-user-privilege-set")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWrite), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWriteProps), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write-properties")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWriteContent), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write-content")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpWriteACL), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "write-acl")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpBind), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "bind")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpUnbind), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "unbind")));
			}
			if (TSBInteger.greater(TSBInteger.and(flpriv, SBWebDAVServer.wdpUnlock), 0))
			{
				Nd = Doc.createElementNS("DAV:", appendPrefix("DAV:", "privilege"));
				PropertyElement.appendChild(Nd);
				Nd.appendChild(Doc.createElementNS("DAV:", appendPrefix("DAV:", "unlock")));
			}
			TSBBoolean.assign(true).fpcDeepCopy(Success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString valueText = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrivilegeSetReadValue", msg[0]);
		}
	}
	
	/**
	 * Each received body chunk is handed on unchanged for request body processing.
	 */
	public final void doData(DestructibleObject Sender, byte[] Buffer)
	{
		intProcessBodyPart(Buffer);
	}
	
	/**
	 * The disposition is passed on only when an application handler is assigned; otherwise this
	 * call only logs.
	 */
	public final void doExtensionsPrepared(DestructibleObject Sender, TSBSSLExtensionDisposition Disposition)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concatInto("Disposition: ", SBStrUtils.intToStr(Disposition.fpcOrdinal()), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsPrepared", msg[0]);
		}
		if (FOnExtensionsPrepared.method.handler != null)
			FOnExtensionsPrepared.invoke(this, Disposition);
	}
	
}
