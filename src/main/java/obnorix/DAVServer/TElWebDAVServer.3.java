package obnorix.DAVServer;

import runtime.EventSender;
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
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.Cloud.KMIPCertificateValueReader;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVServer extends TElTransportControlBase
{
	/**
	 * Gives access to file tags and entry information for URLs that are not principal resources.
	 */
	protected TElCustomFileSystemAdapter FFSAdapter;
	protected TSBWebDAVQueryQuotaEvent FOnQueryQuota = new TSBWebDAVQueryQuotaEvent();
	/**
	 * The current user name is used to look up the principal for principal-URL reads.
	 */
	protected String FUsername = SBStrUtils.EmptyString;
	/**
	 * Reports the href of the principal named by the current user name. Group principals and
	 * unknown names yield failure.
	 */
	public final void doPrincipalURLReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", (java.lang.String)("FUsername: ") + (java.lang.String)(FUsername));
		TElWebDAVPrincipal pr = getACLOptions().getPrincipalBackend().findPrincipalByName(FUsername);
		if ((pr != null) && (!pr.getIsGroup()))
		{
			// With no target element the URL goes back as plain text; otherwise it is appended as
			// a DAV:href child and value is left unchanged.
			if (element == null)
				TSBString.assign(pr.getURL()).fpcDeepCopy(value);
			else
			{
				TElXMLDOMElement el = element.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
				el.setTextContent(pr.getURL());
				element.appendChild(el);
			}
			TSBBoolean.assign(true).fpcDeepCopy(success);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoPrincipalURLReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
			}
		}
		else
			TSBBoolean.assign(false).fpcDeepCopy(success);
	}

	public final void doQuotaAvailableReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		TSBLong avail = new TSBLong();
		TSBLong used = new TSBLong();
		long availValue;
		// With no quota handler, the largest long is reported as available space, so the quota
		// never appears exhausted.
		if (FOnQueryQuota.method.handler == null)
			availValue = (long)9223372036854775807L;

		else
		{
			// The handler fills both values on each call; only the available amount is kept here.
			FOnQueryQuota.invoke(this, avail, used);
			availValue = TSBLong.assign(avail);
		}
		TSBString.assign(SBStrUtils.intToStr(availValue)).fpcDeepCopy(value);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaAvailableReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
		}
	}

	public final void doQuotaUsedReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		TSBLong avail = new TSBLong();
		TSBLong used = new TSBLong();
		long usedValue;
		// With no quota handler, zero bytes are reported as used.
		if (FOnQueryQuota.method.handler == null)
			usedValue = 0L;
		else
		{
			// The handler fills both values on each call; only the used amount is kept here.
			FOnQueryQuota.invoke(this, avail, used);
			usedValue = TSBLong.assign(used);
		}
		TSBString.assign(SBStrUtils.intToStr(usedValue)).fpcDeepCopy(value);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoQuotaUsedReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
		}
	}

	public final void doReadProperty(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("URL: ") + (java.lang.String)(url));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("NS: ") + (java.lang.String)(ns));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("Name: ") + (java.lang.String)(name));
		}
		// URLs that resourceType flags are answered from the principal backend and fixed values;
		// all other URLs read a file tag from the adapter.
		TSBBoolean isRes = new TSBBoolean();
		resourceType(url, isRes);
		if (!TSBBoolean.assign(isRes))
		{
			// The tag key joins namespace and name, so ns "DAV:" and name "getetag" look up
			// "<ns>DAV:</ns><name>getetag</name>"; a property in another namespace with the same
			// local name is a different tag.
			String vfsProp = (java.lang.String)("<ns>") + (java.lang.String)(ns) + (java.lang.String)("</ns>") + (java.lang.String)(("<name>")) + (java.lang.String)(name) + (java.lang.String)(("</name>"));
			int res = TSBInteger.assign(FFSAdapter.readFileTag(url, vfsProp, value));
			// A zero result from the adapter is the only success; success is set before the check
			// below, so it is already stored when that exception is thrown.
			TSBBoolean.assign(res == 0).fpcDeepCopy(success);
			// error code the adapter returns when its event handlers are not assigned
			if (res == 103474)
				throw new EElWebDAVServerError("FileSystemAdapter events are not set");
			SBUtils.releaseString(new String[] { vfsProp });
		}
		else
		{
			TSBBoolean.assign(true).fpcDeepCopy(success);
			// Only displayname and getetag depend on the principal and fail when no principal
			// matches the URL; the other DAV: properties here have fixed values, and any other
			// property fails.
			if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "displayname")))
			{
				TElWebDAVPrincipal pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(url);
				if (pr != null)
					TSBString.assign(pr.getDisplayName()).fpcDeepCopy(value);
				else
					TSBBoolean.assign(false).fpcDeepCopy(success);
			}
			else
				if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getcontentlanguage")))
					TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(value);
				else
					if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getcontenttype")))
						TSBString.assign("application/xml").fpcDeepCopy(value);
					else
						if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getcontentlength")))
							TSBString.assign("0").fpcDeepCopy(value);
						else
							if (SBStrUtils.stringEquals(ns, "DAV:") && (SBStrUtils.stringEquals(name, "getetag")))
							{
								TElWebDAVPrincipal pr = getACLOptions().getPrincipalBackend().findPrincipalByURL(url);
								if (pr != null)
									TSBString.assign(pr.getETag()).fpcDeepCopy(value);
								else
									TSBBoolean.assign(false).fpcDeepCopy(success);
							}
							else
								TSBBoolean.assign(false).fpcDeepCopy(success);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBString buffer = new TSBString();
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoReadProperty", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		}
	}

	/**
	 * Fills the target element with the supported privilege tree for the URL. The element must not
	 * be null, because its owner document is used to build the nodes.
	 */
	public final void doSupportedPrivilegeSetReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		PrivilegeSetNestedVars nestedVars = new PrivilegeSetNestedVars();

		TSBInteger privileges;
		privileges = new TSBInteger();
		// createPrivilegeElem reaches this server through nestedVars, so self is set before any
		// element is created.
		nestedVars.self = this;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("URL: ") + (java.lang.String)(url));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("NS: ") + (java.lang.String)(ns));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("Name: ") + (java.lang.String)(name));
		}
		// Fails without touching the element when no privilege set is known for the URL.
		if (!nestedVars.self.doGetSupportedPrivileges(url, privileges))
			TSBBoolean.assign(false).fpcDeepCopy(success);
		else
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element.getOwnerDocument() != null))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("Element OwnerDocument: ") + element.getOwnerDocument().getInnerXML());
			TElXMLDOMDocument doc = element.getOwnerDocument();
			TElXMLDOMNode root;
			// When the "all" bit is set, every listed privilege is nested under an "all" element;
			// otherwise the privileges go straight under the target element.
			if (TSBInteger.greater(TSBInteger.and(privileges, SBWebDAVServer.wdpAll), 0))
			{
				root = createPrivilegeElem(nestedVars, doc, SBWebDAVServer.wdpAll);
				element.appendChild(root);
			}
			else
				root = element;
			// Three lists come from the same mask: the top-level privileges, then the
			// sub-privileges of read, then those of write. Only the low 16 bits of the mask reach
			// privilegesArray.
			short[] prArray = SBWebDAVServer.privilegesArray((short) privileges.value, true, false, false);
			short[] prArrayRead = SBWebDAVServer.privilegesArray((short) privileges.value, false, true, false);
			short[] prArrayWrite = SBWebDAVServer.privilegesArray((short) privileges.value, false, false, true);
			int c = 0;
			int j;
			TElXMLDOMNode priv;
			short[] array;

			while (c < (prArray != null ? prArray.length : 0))
			{
				priv = createPrivilegeElem(nestedVars, doc, prArray[c]);
				root.appendChild(priv);
				j = 0;
				// read and write privileges carry their sub-privileges as children
				array = (((prArray[c]) == SBWebDAVServer.wdpRead) ? prArrayRead : ((prArray[c] == SBWebDAVServer.wdpWrite) ? prArrayWrite : new short[0]));
				while (j < (array != null ? array.length : 0))
				{
					priv.appendChild(createPrivilegeElem(nestedVars, doc, ((short[])(array))[j]));
					j++;
				}
				c++;
			}
			TSBBoolean.assign(true).fpcDeepCopy(success);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoSupportedPrivilegeSetReadValue", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
			}
		}
	}

	/**
	 * A creation time stored as a file tag takes precedence; the adapter's entry date is used only
	 * when no tag is found.
	 */
	public final void doWin32CreationTimeReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", (java.lang.String)("URL: ") + (java.lang.String)(url));
		doReadProperty(sender, url, ns, name, value, element, success);
		if (!TSBBoolean.assign(success))
		{
			TElVFSEntryInformation info;
			info = new TElVFSEntryInformation();
			try
			{
				// A non-zero result from the adapter means the entry could not be read, and the
				// property is reported as missing.
				if (FFSAdapter.getEntryInformation(url, info) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(success);
				else
				{
					TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(info.getDateCreated())).fpcDeepCopy(value);
					TSBBoolean.assign(true).fpcDeepCopy(success);
				}
			}
			finally
			{
				// The entry information is released even if the adapter call throws.
				Object[] infoRef = { info };
				SBUtils.freeAndNil(infoRef);
				info = (TElVFSEntryInformation)infoRef[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32CreationTimeReadValue", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
			}
		}
	}

	/**
	 * Stored attributes take precedence; the adapter's entry attributes are used only when no tag
	 * is found.
	 */
	public final void doWin32FileAttributesReadValue(EventSender sender, String url, String ns, String name, /* var */TSBString value, TElXMLDOMElement element, /* var */TSBBoolean success)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", (java.lang.String)("URL: ") + (java.lang.String)(url));
		doReadProperty(sender, url, ns, name, value, element, success);
		if (!TSBBoolean.assign(success))
		{

			TElVFSEntryInformation info;
			info = new TElVFSEntryInformation();
			try
			{
				if (FFSAdapter.getEntryInformation(url, info) != 0)
					TSBBoolean.assign(false).fpcDeepCopy(success);
				else
				{
					// Attributes are reported as a decimal integer string.
					TSBString.assign(SBStrUtils.intToStr(info.getAttributes())).fpcDeepCopy(value);
					TSBBoolean.assign(true).fpcDeepCopy(success);
				}
			}
			finally
			{
				Object[] infoRef = { info };
				SBUtils.freeAndNil(infoRef);
				info = (TElVFSEntryInformation)infoRef[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				TSBString buffer = new TSBString();
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", KMIPCertificateValueReader.concatWithValue("Value: ", value, buffer, buffer));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoWin32FileAttributesReadValue", (java.lang.String)("Success: ") + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
			}
		}
	}

}
