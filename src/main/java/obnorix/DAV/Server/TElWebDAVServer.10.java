package obnorix.DAV.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import support.ArrayHelper;
import support.DestructibleObject;

/**
* WebDAV/CalDAV/CardDAV server.
 */
public class TElWebDAVServer extends TElTransportControlBase  
{
	/**
	 * Supplies entry information for the Win32 property fallbacks.
	 */
	protected TElCustomFileSystemAdapter FFSAdapter;

	protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
	/**
	 * Starts empty and is set only after a successful credential check.
	 */
	protected String FUsername = SBStrUtils.EmptyString;
	protected TElWebDAVPrincipal FPrincipal;

	/**
	 * Fills Element with the supported-privilege-set tree derived from the privilege mask for URL.
	 */
	public final void doSupportedPrivilegeSetReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TSBInteger Privileges = new TSBInteger();
		short[] Primary = null;
		short[] ReadSub = null;
		short[] WriteSub = null;
		TElXMLDOMElement parent_el = null;
		TElXMLDOMElement privilege_el = null;
		int i_privs = 0;
		int i_subpriv = 0;
		short[] subprivs_array = null;
		String[] message = null;
		// The context carries the server reference that createPrivilegeElem receives.
		PrivilegeContext privctx = new PrivilegeContext();
		privctx.server = this;
		dumper = SBDumper.Dumper;
		// Logging runs only when a dumper exists and its level ordinal is not 0. Otherwise the
		// messages are never built.
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("NS: ", NS, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Name: ", Name, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
		}
		// On failure, Success is cleared before Element is touched, so no partial privilege tree
		// is emitted.
		if (privctx.server.doGetSupportedPrivileges(URL, Privileges) == false)
		{
			TSBBoolean.assign(false).fpcDeepCopy(Success);
			return;
		}
		dumper = SBDumper.Dumper;
		if ((((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false) && Element.getOwnerDocument() != null)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			// Logs the XML of the whole owner document, not only Element, and only at trace level.
			ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, privctx.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
		}
		TElXMLDOMDocument XMLOwnerDoc = Element.getOwnerDocument();
		// When all rights are granted, the privileges are nested under a DAV:all element
		if (TSBInteger.greater(TSBInteger.and(Privileges, SBWebDAVServer.wdpAll), 0))
		{
			// When the all bit is set, every primary privilege sits one level deeper, inside a
			// DAV:all element that is appended to Element first. Otherwise the privileges go
			// straight under Element.
			parent_el = createPrivilegeElem(privctx, XMLOwnerDoc, SBWebDAVServer.wdpAll);
			Element.appendChild(parent_el);
		}
		else
		{
			parent_el = Element;
		}
		// The cast keeps only the low 16 bits of Privileges, so a mask of 0x10001 reaches
		// privilegesArray as 1. Each of the three calls sets exactly one flag, and the results
		// become the top-level entries, the children of read and the children of write.
		Primary = SBWebDAVCommon.privilegesArray((short)Privileges.value, true, false, false);
		ReadSub = SBWebDAVCommon.privilegesArray((short)Privileges.value, false, true, false);
		WriteSub = SBWebDAVCommon.privilegesArray((short)Privileges.value, false, false, true);
		// A null array counts as empty, because an upper bound of -1 skips the loop.
		int upper_0 = ((Primary != null) ? Primary.length : 0) - 1;
		for (i_privs = 0; i_privs <= upper_0; i_privs++)
		{
			privilege_el = createPrivilegeElem(privctx, XMLOwnerDoc, Primary[i_privs]);
			parent_el.appendChild(privilege_el);
			// Only read and write carry sub-privileges. Any other primary privilege gets an empty
			// list and stays a leaf.
			if (Primary[i_privs] == SBWebDAVServer.wdpRead)
			{
				subprivs_array = ReadSub;
			}
			else
			{
				if (Primary[i_privs] == SBWebDAVServer.wdpWrite)
				{
					subprivs_array = WriteSub;
				}
				else
				{
					subprivs_array = new short[] {  };
				}
			}
			if ((subprivs_array != null) && subprivs_array.length > 0)
			{
				int upper_1 = ((subprivs_array != null) ? subprivs_array.length : 0) - 1;
				for (i_subpriv = 0; i_subpriv <= upper_1; i_subpriv++)
				{
					// Sub-privileges hang under their own primary element, not under parent_el.
					privilege_el.appendChild(createPrivilegeElem(privctx, XMLOwnerDoc, subprivs_array[i_subpriv]));
				}
			}
		}
		// Success is set even when the mask yields no privileges, which leaves Element empty or
		// holding only DAV:all.
		TSBBoolean.assign(true).fpcDeepCopy(Success);
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			TSBString valueText = new TSBString();
			dumper = SBDumper.Dumper;
			// This method never writes Value, so the log shows whatever the caller passed in.
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, privctx.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", message[0]);
		}
	}

	/**
	 * Always reports success. The four DAV reports are always listed, and the CardDAV and CalDAV
	 * reports are added after them only when those options are enabled.
	 */
	public final void doSupportedReportSetReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		String[] message = null;
		// Lists the REPORT methods supported by the server
		dumper = SBDumper.Dumper;
		if ((((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false) && Element.getOwnerDocument() != null)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedReportSetReadValue", message[0]);
		}
		TElXMLDOMDocument XMLOwnerDoc = Element.getOwnerDocument();
		String DAV_Namespace = "DAV:";
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "acl-principal-prop-set")));
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "principal-match")));
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "principal-property-search")));
		Element.appendChild(XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "principal-search-property-set")));
		if (getCardDAVOptions().getUseCardDAV())
		{
			String CARDDAV_NAMESPACE = "urn:ietf:params:xml:ns:carddav";
			Element.appendChild(XMLOwnerDoc.createElementNS(CARDDAV_NAMESPACE, appendPrefix(CARDDAV_NAMESPACE, "addressbook-query")));
			Element.appendChild(XMLOwnerDoc.createElementNS(CARDDAV_NAMESPACE, appendPrefix(CARDDAV_NAMESPACE, "addressbook-multiget")));
		}
		if (getCalDAVOptions().getUseCalDAV())
		{
			String CALDAV_NAMESPACE = "urn:ietf:params:xml:ns:caldav";
			Element.appendChild(XMLOwnerDoc.createElementNS(CALDAV_NAMESPACE, appendPrefix(CALDAV_NAMESPACE, "calendar-query")));
			Element.appendChild(XMLOwnerDoc.createElementNS(CALDAV_NAMESPACE, appendPrefix(CALDAV_NAMESPACE, "calendar-multiget")));
			Element.appendChild(XMLOwnerDoc.createElementNS(CALDAV_NAMESPACE, appendPrefix(CALDAV_NAMESPACE, "free-busy-query")));
		}
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	}

	/**
	 * Returns the same two lock entries for every URL: an exclusive write lock and then a shared
	 * write lock. It always reports success.
	 */
	public final void doSupportedlockReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if ((((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false) && Element.getOwnerDocument() != null)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("Element OwnerDocument: ", Element.getOwnerDocument().getInnerXML(), message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedlockReadValue", message[0]);
		}
		TElXMLDOMDocument XMLOwnerDoc = Element.getOwnerDocument();
		// Advertise exclusive and shared write locks
		String DAV_Namespace = "DAV:";
		TElXMLDOMNode lockentry_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockentry"));
		Element.appendChild(lockentry_el);
		TElXMLDOMNode lockscope_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockscope"));
		lockentry_el.appendChild(lockscope_el);
		TElXMLDOMNode lockscope_scope_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "exclusive"));
		lockscope_el.appendChild(lockscope_scope_el);
		TElXMLDOMNode locktype_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "locktype"));
		lockentry_el.appendChild(locktype_el);
		TElXMLDOMNode locktype_data_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "write"));
		locktype_el.appendChild(locktype_data_el);
		// The lock variables are reused for the second entry. The first entry is already attached
		// to Element, so it stays in the tree.
		lockentry_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockentry"));
		Element.appendChild(lockentry_el);
		lockscope_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "lockscope"));
		lockentry_el.appendChild(lockscope_el);
		TElXMLDOMNode lockscope_scope_el_1 = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "shared"));
		lockscope_el.appendChild(lockscope_scope_el_1);
		locktype_el = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "locktype"));
		lockentry_el.appendChild(locktype_el);
		TElXMLDOMNode locktype_data_el_1 = XMLOwnerDoc.createElementNS(DAV_Namespace, appendPrefix(DAV_Namespace, "write"));
		locktype_el.appendChild(locktype_data_el_1);
		TSBBoolean.assign(true).fpcDeepCopy(Success);
	}

	public final void doVerifyUserAuthInfo(DestructibleObject Sender, TElHTTPServerRequestParams Request, TSBHTTPAuthMechanism AuthType, TSBString Username, TSBString Password, TSBBoolean Success)
	{
		TSBVerifyUserAuthInfoEvent handler = FOnVerifyUserAuthInfo;
		// FOnVerifyUserAuthInfo is created with the object, so only its method code needs
		// checking. With no handler assigned, Success keeps the value the caller passed in.
		if (handler.method.code != null)
		{
			handler.invoke(this, Request, AuthType, Username, Password, Success);
		}
		if (TSBBoolean.assign(Success))
		{
			// Username and principal are stored on the server itself, so each successful check
			// replaces those from the previous one. A failed check leaves both unchanged.
			FUsername = TSBString.assign(Username);
			if (getACLOptions().getUseACL() && getACLOptions().getPrincipalBackend() != null)
			{
				// FPrincipal is updated only when ACL is enabled and a principal backend is set.
				// Otherwise it keeps its earlier value, which is null until the first lookup.
				FPrincipal = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
			}
		}
	}

	/**
	 * Asks doReadProperty for the creation time first and falls back to the file system adapter
	 * only when no value was supplied.
	 */
	public final void doWin32CreationTimeReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TElVFSEntryInformation entry_info = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", message[0]);
		}
		doReadProperty(Sender, URL, NS, Name, Depth, Value, Element, Success);
		// Fall back to the file system adapter when no handler supplied the value
		if (TSBBoolean.assign(Success) == false)
		{
			// The adapter fallback runs only for Depth 1. At any other depth Success stays false
			// and Value is left as it was.
			if (Depth == 1)
			{
				entry_info = new TElVFSEntryInformation();
				try
				{
					// A nonzero result from getEntryInformation counts as failure. Success is
					// reset to false and Value keeps its previous content.
					if (FFSAdapter.getEntryInformation(URL, entry_info) != 0)
					{
						TSBBoolean.assign(false).fpcDeepCopy(Success);
					}
					else
					{
						TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(entry_info.getDateCreated())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Success);
					}
				}
				finally
				{
					// freeAndNil receives the reference through a one-element array so it can
					// clear it, and the cleared value is copied back. Because this is a finally
					// block, entry_info is released even when the adapter throws.
					Object[] tmpObject = new Object[] { entry_info };
					SBUtils.freeAndNil(tmpObject);
					entry_info = (TElVFSEntryInformation)tmpObject[0];
				}
			}
			// Value and Success are logged only on the fallback path. When doReadProperty has
			// already succeeded, nothing more is written.
			dumper = SBDumper.Dumper;
			if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
			{
				TSBString valueText = new TSBString();
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
				message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", message[0]);
			}
		}
	}

	/**
	 * Asks doReadProperty for the attributes first and falls back to the file system adapter only
	 * when no value was supplied.
	 */
	public final void doWin32FileAttributesReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TElVFSEntryInformation entry_info = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", message[0]);
		}
		doReadProperty(Sender, URL, NS, Name, Depth, Value, Element, Success);
		// Fall back to the file system adapter when no handler supplied the value
		if (TSBBoolean.assign(Success) == false)
		{
			if (Depth == 1)
			{
				entry_info = new TElVFSEntryInformation();
				try
				{
					if (FFSAdapter.getEntryInformation(URL, entry_info) != 0)
					{
						TSBBoolean.assign(false).fpcDeepCopy(Success);
					}
					else
					{
						// The attribute mask is sent as a decimal string, so 32 becomes "32".
						TSBString.assign(SBStrUtils.intToStr(entry_info.getAttributes())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Success);
					}
				}
				finally
				{
					Object[] tmpObject = new Object[] { entry_info };
					SBUtils.freeAndNil(tmpObject);
					entry_info = (TElVFSEntryInformation)tmpObject[0];
				}
			}
			dumper = SBDumper.Dumper;
			if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
			{
				TSBString valueText = new TSBString();
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
				message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", message[0]);
			}
		}
	}

	/**
	 * Asks doReadProperty for the last access time first and falls back to the file system adapter
	 * only when no value was supplied.
	 */
	public final void doWin32LastAccessTimeReadValue(DestructibleObject Sender, String URL, String NS, String Name, int Depth, TSBString Value, TElXMLDOMElement Element, TSBBoolean Success)
	{
		TElDumper dumper = null;
		TElVFSEntryInformation entry_info = null;
		String[] message = null;
		dumper = SBDumper.Dumper;
		if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
		{
			message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatInto("URL: ", URL, message);
			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastAccessTimeReadValue", message[0]);
		}
		doReadProperty(Sender, URL, NS, Name, Depth, Value, Element, Success);
		// Fall back to the file system adapter when no handler supplied the value
		if (TSBBoolean.assign(Success) == false)
		{
			if (Depth == 1)
			{
				entry_info = new TElVFSEntryInformation();
				try
				{
					if (FFSAdapter.getEntryInformation(URL, entry_info) != 0)
					{
						TSBBoolean.assign(false).fpcDeepCopy(Success);
					}
					else
					{
						TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(entry_info.getDateAccessed())).fpcDeepCopy(Value);
						TSBBoolean.assign(true).fpcDeepCopy(Success);
					}
				}
				finally
				{
					Object[] tmpObject = new Object[] { entry_info };
					SBUtils.freeAndNil(tmpObject);
					entry_info = (TElVFSEntryInformation)tmpObject[0];
				}
			}
			dumper = SBDumper.Dumper;
			if (((dumper == null) || dumper.getLevel().fpcOrdinal() == 0) == false)
			{
				TSBString valueText = new TSBString();
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastAccessTimeReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
				message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concatInto("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
				dumper = SBDumper.Dumper;
				dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32LastAccessTimeReadValue", message[0]);
			}
		}
	}
}
