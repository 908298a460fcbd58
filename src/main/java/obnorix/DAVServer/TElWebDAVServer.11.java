package obnorix.DAVServer;

import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server over the transport control base. It forwards TLS key, SRP and extension callbacks
 * to its own events and builds the ACL-related property values (current user principal, group
 * member set, group membership, inherited ACL set) from FPrincipal, FCurrentRequest and the ACL
 * options.
 */
public class TElWebDAVServer extends TElTransportControlBase {
  protected TElHTTPServerRequestParams FCurrentRequest;
  protected TElWebDAVPrincipal FPrincipal;
  protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo  = new TSBGetUserDigestAuthInfoEvent();
  protected TSBServerSrpDbNeededEvent FSRPDbNeeded  = new TSBServerSrpDbNeededEvent();
  protected TSBExtensionsReceivedEvent FOnExtensionsReceived  = new TSBExtensionsReceivedEvent();
  protected TSBExtensionsPreparedEvent FOnExtensionsPrepared  = new TSBExtensionsPreparedEvent();
  protected TSBServerKeyNeededEvent FOnKeyNeeded  = new TSBServerKeyNeededEvent();

  /**
   * Adds exactly one child to Parent. That child is DAV:unauthenticated when FPrincipal is null,
   * otherwise DAV:href holding the principal URL. Success is always set to true.
   */
  public final void doCurrentUserPrincipalReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    boolean authenticated = FPrincipal != null;
    TElDumper dumper = SBDumper.Dumper;
    // The whole owner document is serialized only when a dumper is installed with a nonzero level.
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
      dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoCurrentUserPrincipalReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
    }
    TElXMLDOMDocument document = Parent.getOwnerDocument();
    TElXMLDOMElement child;
    if (!authenticated) {
      child = document.createElementNS("DAV:", appendPrefix("DAV:", "unauthenticated"));
    } else {
      child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
      child.setTextContent(FPrincipal.getURL());
    }
    Parent.appendChild(child);
    // Results go back through the caller's holder objects by deep copy. Assigning a new object to
    // the parameter would not reach the caller.
    TSBBoolean.assign(true).fpcDeepCopy(Success);
  }

  public final void doData(EventSender Sender, byte[] Buffer) {
    intProcessBodyPart(Buffer);
  }

  /**
   * The disposition is logged by ordinal, and the event fires only when a handler is assigned.
   */
  public final void doExtensionsPrepared(EventSender Sender, TSBSSLExtensionDisposition Disposition) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsPrepared", "Disposition: " + SBStrUtils.intToStr(Disposition.fpcOrdinal()));
    }
    TSBExtensionsPreparedEvent event = FOnExtensionsPrepared;
    if (event.method.handler != null) {
      event.invoke(this, Disposition);
    }
  }

  /**
   * Mirrors doExtensionsPrepared for extensions received from the peer.
   */
  public final void doExtensionsReceived(EventSender Sender, TSBSSLExtensionDisposition Disposition) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsReceived", "Disposition: " + SBStrUtils.intToStr(Disposition.fpcOrdinal()));
    }
    TSBExtensionsReceivedEvent event = FOnExtensionsReceived;
    if (event.method.handler != null) {
      event.invoke(this, Disposition);
    }
  }

  /**
   * Language is always set to "en". Matching uses exact equality, so a value that equals none of
   * the constants keeps the caller's Title.
   */
  public final void doGetPrivilegeDescription(short Privilege, TSBString Title, TSBString Language) {
    TSBString.assign("en").fpcDeepCopy(Language);
    String title = null;
    if (SBWebDAVServer.wdpWriteProps == Privilege) {
      title = "Write properties";
    } else if (SBWebDAVServer.wdpWriteContent == Privilege) {
      title = "Write resource content";
    } else if (SBWebDAVServer.wdpWriteACL == Privilege) {
      title = "Write ACL";
    } else if (SBWebDAVServer.wdpBind == Privilege) {
      title = "Bind";
    } else if (SBWebDAVServer.wdpUnbind == Privilege) {
      title = "Unbind";
    } else if (SBWebDAVServer.wdpReadACL == Privilege) {
      title = "Read ACL";
    } else if (SBWebDAVServer.wdpReadCurrUserPrivilegeSet == Privilege) {
      title = "Read current user privilege set property";
    } else if (SBWebDAVServer.wdpUnlock == Privilege) {
      title = "Unlock resource";
    } else if (SBWebDAVServer.wdpRead == Privilege) {
      title = "Read any object";
    } else if (SBWebDAVServer.wdpWrite == Privilege) {
      title = "Write any object";
    } else if (SBWebDAVServer.wdpAll == Privilege) {
      title = "Any operation";
    }
    // Unknown privileges leave the title untouched
    if (title != null) {
      TSBString.assign(title).fpcDeepCopy(Title);
    }
    // The handler runs after the built-in defaults, so it sees them and may replace both Title and
    // Language.
    if (getACLOptions().getOnGetPrivilegeDescription().method.handler != null) {
      getACLOptions().getOnGetPrivilegeDescription().invoke(this, Privilege, Title, Language);
    }
  }

  public final boolean doGetSrpDb(EventSender Sender, String UserName, byte[] N, byte[] G, byte[] Salt, byte[] Verifier) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "UserName: " + UserName);
    }
    TSBServerSrpDbNeededEvent event = FSRPDbNeeded;
    boolean result = false;
    if (event.method.handler != null) {
      // Without a handler the result stays false and the four arrays are logged as they were
      // passed in.
      result = event.invoke(this, UserName, N, G, Salt, Verifier);
    }
    // SBDumper.Dumper is a static field, so it is read again after the handler rather than reusing
    // the earlier reference.
    dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "N:");
      // A null array is logged with length 0 instead of being dereferenced.
      dumper.writeBinary(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", N, 0, ((N != null) ? N.length : 0));
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "G:");
      dumper.writeBinary(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", G, 0, ((G != null) ? G.length : 0));
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "S:");
      dumper.writeBinary(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", Salt, 0, ((Salt != null) ? Salt.length : 0));
      // The verifier is password-equivalent, so only its size is logged
      dumper.writeString(ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "V: " + ((Verifier != null) ? Verifier.length : 0) + " bytes");
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "Result: " + SBUtils.sbBoolToStr(result));
    }
    return result;
  }

  /**
   * Returns false and leaves Result untouched when ACL is off or no principal backend is set.
   * Otherwise, with no handler, every privilege (wdpAll) is reported as supported.
   */
  public final boolean doGetSupportedPrivileges(String URL, TSBInteger Result) {
    boolean result = true;
    if (!getACLOptions().getUseACL() || (getACLOptions().getPrincipalBackend() == null)) {
      result = false;
    }
    if (!result) return result;
    if (getACLOptions().getOnReadSupportedPrivileges().method.handler == null) {
      TSBInteger.assign(SBWebDAVServer.wdpAll).fpcDeepCopy(Result);
    } else {
      getACLOptions().getOnReadSupportedPrivileges().invoke(this, URL, FPrincipal, Result);
    }
    return result;
  }

  /**
   * With no handler assigned, Password and Success keep the values the caller put in them.
   */
  public final void doGetUserDigestAuthInfo(EventSender Sender, TElHTTPServerRequestParams Request, String UserName, boolean NeedPlainText, TSBString Password, TSBBoolean Success) {
    TSBGetUserDigestAuthInfoEvent event = FOnGetUserDigestAuthInfo;
    if (event.method.handler != null) {
      event.invoke(this, Request, UserName, NeedPlainText, Password, Success);
    }
  }

  /**
   * Unlike supported privileges, there is no default here. The handler is required, and without it
   * the method returns false and Result is unchanged.
   */
  public final boolean doGetUserPrivileges(String URL, TSBInteger Result) {
    boolean result = true;
    if (!getACLOptions().getUseACL() || (getACLOptions().getPrincipalBackend() == null)
        || (getACLOptions().getOnReadCurrentUserPrivileges().method.handler == null)) {
      result = false;
    }
    if (!result) return result;
    getACLOptions().getOnReadCurrentUserPrivileges().invoke(this, URL, FPrincipal, Result);
    return result;
  }

  /**
   * Members are looked up for FCurrentRequest's URL, not the URL parameter, so a current request
   * and a principal backend must both be set.
   */
  public final void doGroupMemberSetReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", "FCurrentRequest URL: " + FCurrentRequest.getURL());
    }
    TElStringList Members;
    Members = new TElStringList();
    try {
      if (!getACLOptions().getPrincipalBackend().getGroupMemberSet(FCurrentRequest.getURL(), Members)) {
        TSBBoolean.assign(false).fpcDeepCopy(Success);
        // The list is still freed by the finally block on this early return. No href is added and
        // Success is false.
        return;
      }
      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
        dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
      }
      TElXMLDOMDocument document = Parent.getOwnerDocument();
      // An empty list gives last = -1, so the loop adds nothing and Success still ends up true.
      int last = Members.getCount() - 1;
      for (int i = 0; i <= last; i++) {
        TElXMLDOMElement child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
        child.setTextContent(Members.getString(i));
        Parent.appendChild(child);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Members});
    }
    // Set only after the list has been freed, so an exception while building the hrefs leaves
    // Success unchanged.
    TSBBoolean.assign(true).fpcDeepCopy(Success);
  }

  /**
   * Same shape as the member-set reader, but it asks the backend for the groups containing
   * FCurrentRequest's URL.
   */
  public final void doGroupMembershipReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", "FCurrentRequest URL: " + FCurrentRequest.getURL());
    }
    TElStringList Groups;
    Groups = new TElStringList();
    try {
      if (!getACLOptions().getPrincipalBackend().getGroupMembership(FCurrentRequest.getURL(), Groups)) {
        TSBBoolean.assign(false).fpcDeepCopy(Success);
        return;
      }
      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
        dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
      }
      TElXMLDOMDocument document = Parent.getOwnerDocument();
      int last = Groups.getCount() - 1;
      for (int i = 0; i <= last; i++) {
        TElXMLDOMElement child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
        child.setTextContent(Groups.getString(i));
        Parent.appendChild(child);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Groups});
    }
    TSBBoolean.assign(true).fpcDeepCopy(Success);
  }

  /**
   * Fails with Success false when no inherited-ACL-set handler is assigned. Each href the handler
   * returns becomes one DAV:href child.
   */
  public final void doInheritedAclSetReadValue(EventSender Sender, String URL, String NS, String Name, TSBString FixedPrefix, TElXMLDOMElement Parent, TSBBoolean Success) {
    TElDumper dumper = SBDumper.Dumper;
    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
      TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
      dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "URL: " + URL);
      dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "NS: " + NS);
      dumper.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "Name: " + Name);
    }
    if (getACLOptions().getOnGetInheritedACLSet().method.handler == null) {
      TSBBoolean.assign(false).fpcDeepCopy(Success);
      return;
    }
    TElStringList InheritedHrefs;
    InheritedHrefs = new TElStringList();
    try {
      getACLOptions().getOnGetInheritedACLSet().invoke(this, URL, FPrincipal, InheritedHrefs);
      dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && Parent.getOwnerDocument() != null) {
        dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", "Element OwnerDocument: " + Parent.getOwnerDocument().getInnerXML());
      }
      TElXMLDOMDocument document = Parent.getOwnerDocument();
      int last = InheritedHrefs.getCount() - 1;
      for (int i = 0; i <= last; i++) {
        TElXMLDOMElement child = document.createElementNS("DAV:", appendPrefix("DAV:", "href"));
        child.setTextContent(InheritedHrefs.getString(i));
        Parent.appendChild(child);
      }
      // Set inside the try, so an exception from the handler or from building the XML leaves
      // Success unchanged.
      TSBBoolean.assign(true).fpcDeepCopy(Success);
    } finally {
      SBUtils.freeAndNil(new Object[] {InheritedHrefs});
    }
  }

  /**
   * Returns an empty array rather than null when no handler is assigned. A handler's result is
   * passed through unchanged.
   */
  public final byte[] doKeyNeeded(EventSender Sender, byte[] KeyName, TSBInteger Index) {
    byte[] result;
    result = SBUtils.emptyArray();
    TSBServerKeyNeededEvent event = FOnKeyNeeded;
    if (event.method.handler != null) {
      result = event.invoke(this, KeyName, Index);
    }
    return result;
  }

}
