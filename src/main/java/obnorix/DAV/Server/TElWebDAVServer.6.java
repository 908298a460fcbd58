package obnorix.DAV.Server;

import support.ArrayHelper;
import support.DestructibleObject;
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
import obnorix.Cloud.StringConcatHelper;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server control that forwards TLS and authentication events to user handlers and fills DAV
 * ACL property values. Each event is raised only when a handler is assigned, and logging runs only
 * when the dumper's level ordinal is not zero.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
    protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
    protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElWebDAVPrincipal FPrincipal;



    /**
     * Logs the disposition as its ordinal number. For example, the third constant is logged as
     * "Disposition: 2".
     */
    public final void doExtensionsReceived(DestructibleObject sender, TSBSSLExtensionDisposition extDisp) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Disposition: ", SBStrUtils.intToStr(extDisp.fpcOrdinal()), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoExtensionsReceived", message[0]);
        }
        
        if (FOnExtensionsReceived.method.handler != null)
            FOnExtensionsReceived.invoke(this, extDisp);
    }

    /**
     * Returns false when no handler is assigned. The handler can only fill N, G, S and V in place,
     * because reassigning a parameter does not reach the caller.
     */
    public final boolean doGetSrpDb(DestructibleObject sender, String userName, byte[] N, byte[] G, byte[] S, byte[] V) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("UserName: ", userName, message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", message[0]);
        }
        
        boolean result;
        if (FSRPDbNeeded.method.handler != null)
            result = FSRPDbNeeded.invoke(this, userName, N, G, S, V);
        else
            result = false;
        
        // The trace dump runs after the handler so that it shows what the handler left in N, G, S
        // and V. A null array is dumped with a length of zero.
        Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "N:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", N, 0, N != null ? N.length : 0);
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "G:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", G, 0, G != null ? G.length : 0);
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "S:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", S, 0, S != null ? S.length : 0);
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", "V:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", V, 0, V != null ? V.length : 0);
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGetSrpDb", message[0]);
        }
        
        return result;
    }

    /**
     * Emits no log. Without a handler, Password and ValidationSuccess keep whatever the caller put
     * in them.
     */
    public final void doGetUserDigestAuthInfo(DestructibleObject sender, TElHTTPServerRequestParams RequestParams, String UserName, boolean PasswordFromStorage, TSBString Password, TSBBoolean ValidationSuccess) 
    {
        if (FOnGetUserDigestAuthInfo.method.handler != null)
            FOnGetUserDigestAuthInfo.invoke(this, RequestParams, UserName, PasswordFromStorage, Password, ValidationSuccess);
    }

    /**
     * Writes one DAV:href child into el for each group member of the current request's URL. The
     * name parameter is not used for this lookup. FCurrentRequest must be non-null, and on success
     * el must be non-null.
     */
    public final void doGroupMemberSetReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", message[0]);
        }
        
        TElStringList list = new TElStringList();
        // Set to 2 when the backend reports failure and 0 when el was filled. Success becomes true
        // only after the list is freed, and only for 0.
        int again;
        try 
        {
            // If the backend throws, the finally block still frees the list and the exception
            // propagates with Success left unchanged.
            if (!getACLOptions().getPrincipalBackend().getGroupMemberSet(FCurrentRequest.getURL(), list))
            {
                TSBBoolean.assign(false).fpcDeepCopy(Success);
                again = 2;
            }
            else
            {
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && el.getOwnerDocument() != null)
                {
                    Dumper = SBDumper.Dumper;
                    String[] message = new String[1];
                    ArrayHelper.initialize(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", el.getOwnerDocument().getInnerXML(), message);
                    Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMemberSetReadValue", message[0]);
                }
                
                TElXMLDOMDocument ownerDocument = el.getOwnerDocument();
                
                // An empty list adds no children, and Success is still set to true. The owner
                // document must be non-null whenever the list has entries.
                for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
                {
                    TElXMLDOMElement hrefEl = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    hrefEl.setTextContent(list.getString(i));
                    el.appendChild(hrefEl);
                }
                again = 0;
            }
        }
        finally
        {
            // The reference is wrapped in an array so that freeAndNil can clear it. The possibly
            // cleared value is then read back into list.
            Object[] tempObjects = new Object[] {
                list
            };
            SBUtils.freeAndNil(tempObjects);
            list = (TElStringList) tempObjects[0];
        }
        
        if (again == 0)
            TSBBoolean.assign(true).fpcDeepCopy(Success);
    }

    /**
     * Writes one DAV:href child into el for each group the current request's URL belongs to.
     * FCurrentRequest must be non-null, and on success el must be non-null.
     */
    public final void doGroupMembershipReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", message[0]);
        }
        
        TElStringList list = new TElStringList();
        // Set to 2 when the backend reports failure and 0 when el was filled. Success is set to
        // true after the finally block, only for 0.
        int again;
        try 
        {
            // If the backend throws, the list is still freed and Success keeps whatever value it
            // had before.
            if (!getACLOptions().getPrincipalBackend().getGroupMembership(FCurrentRequest.getURL(), list))
            {
                TSBBoolean.assign(false).fpcDeepCopy(Success);
                again = 2;
            }
            else
            {
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && el.getOwnerDocument() != null)
                {
                    Dumper = SBDumper.Dumper;
                    String[] message = new String[1];
                    ArrayHelper.initialize(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", el.getOwnerDocument().getInnerXML(), message);
                    Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupMembershipReadValue", message[0]);
                }
                
                TElXMLDOMDocument ownerDocument = el.getOwnerDocument();
                
                // With an empty membership list, no href is added but Success is still true.
                for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
                {
                    TElXMLDOMElement hrefEl = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    hrefEl.setTextContent(list.getString(i));
                    el.appendChild(hrefEl);
                }
                again = 0;
            }
        }
        finally
        {
            // freeAndNil works through the array slot, so list is re-read from it afterwards.
            Object[] tempObjects = new Object[] {
                list
            };
            SBUtils.freeAndNil(tempObjects);
            list = (TElStringList) tempObjects[0];
        }
        
        if (again == 0)
            TSBBoolean.assign(true).fpcDeepCopy(Success);
    }

    /**
     * Reports only the first group of the principal returned by OnReadOwner. When el is null the
     * group goes into Value; otherwise it is appended to el as a DAV:href. Success is false only
     * when no OnReadOwner handler is assigned.
     */
    public final void doGroupReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("URL: ", name, message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", message[0]);
            Dumper = SBDumper.Dumper;
            String[] nsMessage = new String[1];
            ArrayHelper.initialize(nsMessage, 0);
            nsMessage[0] = "";
            ArrayHelper.concat("NS: ", nsuri, nsMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", nsMessage[0]);
            Dumper = SBDumper.Dumper;
            String[] nameMessage = new String[1];
            ArrayHelper.initialize(nameMessage, 0);
            nameMessage[0] = "";
            ArrayHelper.concat("Name: ", localName, nameMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", nameMessage[0]);
        }
        
        if (getACLOptions().getOnReadOwner().method.handler == null)
        {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
        }
        else
        {
            TElWebDAVPrincipalParam param = new TElWebDAVPrincipalParam();
            getACLOptions().getOnReadOwner().invoke(this, name, param);
            // The handler must set a principal, because its groups are read without a null check.
            TElWebDAVPrincipal principal = param.getValue();
            
            // A principal with no groups leaves Value and el untouched, yet Success is still set
            // to true.
            if (principal.getGroups().getCount() > 0)
            {
                if (el == null)
                    TSBString.assign(principal.getGroups().getString(0)).fpcDeepCopy(Value);
                else
                {
                    TElXMLDOMElement temp = el.getOwnerDocument().createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    temp.setTextContent(principal.getGroups().getString(0));
                    el.appendChild(temp);
                }
            }
            
            TSBBoolean.assign(true).fpcDeepCopy(Success);
        }
        
        // Value and Success are logged after they are set, so the log shows the outcome of this
        // call.
        Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            TSBString valueText = new TSBString();
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", StringConcatHelper.concat("Value: ", Value, valueText, valueText));
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)), message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoGroupReadValue", message[0]);
        }
    }

    /**
     * Lists the inherited ACL set of the resource named by name, as seen by FPrincipal, as
     * DAV:href children of el. With no handler assigned, Success is false and el is not touched.
     */
    public final void doInheritedAclSetReadValue(DestructibleObject sender, String name, String nsuri, String localName, int index, TSBString Value, TElXMLDOMElement el, TSBBoolean Success) 
    {
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("URL: ", name, message);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", message[0]);
            Dumper = SBDumper.Dumper;
            String[] nsMessage = new String[1];
            ArrayHelper.initialize(nsMessage, 0);
            nsMessage[0] = "";
            ArrayHelper.concat("NS: ", nsuri, nsMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", nsMessage[0]);
            Dumper = SBDumper.Dumper;
            String[] nameMessage = new String[1];
            ArrayHelper.initialize(nameMessage, 0);
            nameMessage[0] = "";
            ArrayHelper.concat("Name: ", localName, nameMessage);
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", nameMessage[0]);
        }
        
        if (getACLOptions().getOnGetInheritedACLSet().method.handler != null)
        {
            TElStringList list = new TElStringList();
            // If the handler throws, the list is still freed and Success is not set to true.
            try 
            {
                getACLOptions().getOnGetInheritedACLSet().invoke(this, name, FPrincipal, list);
                
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0 && el.getOwnerDocument() != null)
                {
                    Dumper = SBDumper.Dumper;
                    String[] message = new String[1];
                    ArrayHelper.initialize(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("Element OwnerDocument: ", el.getOwnerDocument().getInnerXML(), message);
                    Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "DoInheritedAclSetReadValue", message[0]);
                }
                
                // el must be non-null here even when logging is off. Its owner document must be
                // non-null when the handler returned entries.
                TElXMLDOMDocument ownerDocument = el.getOwnerDocument();
                
                for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
                {
                    TElXMLDOMElement temp = ownerDocument.createElementNS("DAV:", appendPrefix("DAV:", "href"));
                    temp.setTextContent(list.getString(i));
                    el.appendChild(temp);
                }
                
                // Set before the finally block runs, so an empty set still counts as success.
                TSBBoolean.assign(true).fpcDeepCopy(Success);
            }
            finally
            {
                Object[] tempObjects = new Object[] {
                    list
                };
                SBUtils.freeAndNil(tempObjects);
                list = (TElStringList) tempObjects[0];
            }
        }
        else
            TSBBoolean.assign(false).fpcDeepCopy(Success);
    }

    /**
     * Returns an empty array, never null, when no handler is assigned. KeyType is passed through
     * so the handler can set it.
     */
    public final byte[] doKeyNeeded(DestructibleObject sender, byte[] Identity, TSBInteger KeyType) 
    {
        byte[] result = SBUtils.emptyArray();
        if (FOnKeyNeeded.method.handler != null)
            result = FOnKeyNeeded.invoke(this, Identity, KeyType);
        
        return result;
    }



}
