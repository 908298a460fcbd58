/*
 * Sends port knocks: a short TCP connection attempt or a one-byte UDP datagram to each port in one
 * of two ordered lists, used before a real connection or after disconnecting. Rule strings such as
 * "1000,2000:udp" are parsed by parseRuleString into those lists through addPort, after clearPorts
 * empties the chosen list. knock copies the SOCKS, web-tunnel and binding settings into one shared
 * TElSocket, walks the selected list in order, and copies proxy results back after each entry. The
 * socket's DNS events are routed back to this object's handlers, which forward them to
 * user-assigned events.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
* 
*            Implements port knocking
*        
* 
* This class implements port knocking functionality. Port knocking is a method of triggering connections by sending connection attempts to one or several ports before the actual service port is used.
* 
* <p>Use the TElPortKnock object to send knock (connection or datagram notification) to one or several prespecified remote ports. Set the knock connection details in the BeforeConnectRules or AfterDisconnectRules lists. Each list describes which ports and which protocols (TCP or UDP) will be used when connecting to a remote port.</p>
* 
* <p>The component sends knocks in the order in which they are presented in the lists.</p>
* 
*/
public class TElPortKnock extends TSBBaseObject
{
static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {}

/**
 * Parses a comma-separated rule string into knock entries. AllowCommands selects the list (true
 * for the after-disconnect list, false for the before-connect list), and APortKnock may be null to
 * validate only. Returns false at the first entry with a bad number before a colon or an unknown
 * protocol; entries added before that one stay in the list.
 */
public static boolean parseRuleString(Class HackFix0, String ARuleString, boolean AllowCommands, TElPortKnock APortKnock)
{
    boolean result;
    result = false;
    String[] prs = null;
    int count;
    ArrayHelper.setStringArrayLength(new String[0],0);
    if (null != APortKnock)
    {
        // Clearing first means each call replaces the chosen list rather than appending to it.
        APortKnock.clearPorts(AllowCommands);
    }

    prs = SBStrUtils.stringSplit(ARuleString ,(char)(','));
    // count is the last index; it is -1 when the split yields nothing, which skips the loop and
    // returns true with the list left empty.
    count = (prs != null ? prs.length : 0)-(int)(1);
    if (count >= 0)
    {
        int i = -(int)(1);
        do
        {
            i++;
            prs[i] = SBStrUtils.stringTrim(prs[i]);
            String px = "";
            String pprot = "";
            int port = 0;
            // Values of c below 1 are taken as "no colon", so a bare number such as "1000" goes to
            // the first branch.
            int c = SBStrUtils.stringIndexOf(prs[i], ((char)(':')));
            if (c < (int)(1))
            {
                int[] HackTemp0 = new int[1];
                port = ArrayHelper.stringToInt(prs[i], HackTemp0);
                // Without a protocol suffix the port is knocked over TCP; an invalid number is skipped
                if (HackTemp0[0] == 0)
                {
                    if (null != APortKnock)
                        APortKnock.addPort(port,0,AllowCommands);
                }
            }
            else
            {
                // The arithmetic treats positions as one-based with a length: for "22:udp" with c
                // = 3, the port text is the 2 characters "22" and the protocol is the 3 characters
                // after the colon, "udp".
                px = SBStrUtils.stringSubstring(prs[i] ,1 ,c-1);
                int[] HackTemp1 = new int[1];
                port = ArrayHelper.stringToInt(px, HackTemp1);
                pprot = SBStrUtils.stringSubstring(prs[i], c + 1 ,(prs[i] == null ? 0 : prs[i].length())-c);
                // Lower-casing makes the protocol match case-insensitive, so "UDP" and "Tcp" are
                // accepted.
                pprot = SBStrUtils.lowerCase(pprot);

                // Unlike a bare number, an unparsable number before a colon fails the whole rule
                // string.
                if (HackTemp1[0] != 0)
                    return result;

                if (pprot.equals("udp"))
                {

                    if (null != APortKnock)
                    {
                        // Protocol code 1 marks UDP and 0 marks TCP; knock tests for 1 and sends
                        // TCP otherwise.
                        APortKnock.addPort(port,1,AllowCommands);
                    }
                }
                else 
                if (pprot.equals("tcp"))
                {

                    if (null != APortKnock)
                    {
                        APortKnock.addPort(port,0,AllowCommands);
                    }
                }
                else 
                {
                    // Any other suffix, including an empty one as in "22:", rejects the rule
                    // string.
                    return result;
                }
            }
        }
        while (!(count <= i));
    }

    result = true;
    return result;
}

/**
 * Checks syntax only: with a null target no list is cleared or filled.
 */
public static boolean testRuleString(Class HackFix0, String ARuleString)
{
    return parseRuleString(HackFix0, ARuleString, false, null);
}

protected String FAddress ;
public String getAddress(){ return FAddress;}
public void setAddress(String v) { FAddress = v;}

protected String FAfterDisconnectRules ;
public String getAfterDisconnectRules(){ return FAfterDisconnectRules;}
/**
 * The string is stored before parsing, so after a failed parse the getter returns the rejected
 * string while the after-disconnect list holds only the entries added before the failing one.
 */
public final void setAfterDisconnectRules(String v) 
{ 
    FAfterDisconnectRules = v;
    if (!parseRuleString(this.getClass(),v,true,this))
        throw new EElPortKnockError("Error occured when trying to parse the knock rule");

}

protected String FBeforeConnectRules ;
public String getBeforeConnectRules(){ return FBeforeConnectRules;}
/**
 * Passing false fills the before-connect list; as with the after-disconnect rules, the new string
 * is kept even when the exception is thrown.
 */
public final void setBeforeConnectRules(String v) 
{ 
    FBeforeConnectRules = v;
    if (!parseRuleString(this.getClass(),v,false,this))
        throw new EElPortKnockError("Error occured when trying to parse the knock rule");
}

protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
/**
 * Returns a deep copy, so changing the returned event does not change the handler this object
 * calls; the setter likewise copies into the held field.
 */
public TSBDNSKeyNeededEvent getOnDNSKeyNeeded()
{
    TSBDNSKeyNeededEvent event = new TSBDNSKeyNeededEvent();
    FOnDNSKeyNeeded.fpcDeepCopy(event);
    return event;
}
public void setOnDNSKeyNeeded(TSBDNSKeyNeededEvent v) {  v.fpcDeepCopy(FOnDNSKeyNeeded); }
/**
 * Called by the socket when DNS resolution needs a public key. The key travels through a
 * one-element array so the user's handler can replace it, and the replacement is written back to
 * PublicKey[0]; with no handler the key and Valid are left untouched.
 */
public final void handleDNSKeyNeeded(DestructibleObject Sender, String Name, short KeyTag, byte KeyAlgorithm, TElDNSPublicKeyRecord[] PublicKey, TSBBoolean Valid)
{
    short HackTempArg0;
    HackTempArg0 = (short)(KeyTag);
    byte HackTempArg1;
    HackTempArg1 = (byte)(KeyAlgorithm);
    if (FOnDNSKeyNeeded.method.method != null)
    {
        TElDNSPublicKeyRecord[] HackTempArg2 = new TElDNSPublicKeyRecord[] {PublicKey[0]};
        FOnDNSKeyNeeded.invoke(this,Name,HackTempArg0,HackTempArg1,HackTempArg2,Valid);
        PublicKey[0] = HackTempArg2[0];
    }
}

protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
public TSBDNSKeyValidateEvent getOnDNSKeyValidate()
{
    TSBDNSKeyValidateEvent event = new TSBDNSKeyValidateEvent();
    FOnDNSKeyValidate.fpcDeepCopy(event);
    return event;
}
public void setOnDNSKeyValidate(TSBDNSKeyValidateEvent v) {  v.fpcDeepCopy(FOnDNSKeyValidate); }
/**
 * Called by the socket to validate a DNS key. Without a user handler it throws error 42832 instead
 * of leaving Valid as it is, so any use of DNS key validation requires OnDNSKeyValidate to be
 * assigned.
 */
public final void handleDNSKeyValidate(DestructibleObject Sender, TElDNSPublicKeyRecord Key, TSBBoolean Valid)
{
    if (FOnDNSKeyValidate.method.method != null)
    {
        FOnDNSKeyValidate.invoke(this,Key,Valid);
    }
    else 
    {
        throw new EElPortKnockError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");
    }

}

protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
public TSBDNSResolveEvent getOnDNSResolve()
{
    TSBDNSResolveEvent event = new TSBDNSResolveEvent();
    FOnDNSResolve.fpcDeepCopy(event);
    return event;
}
public void setOnDNSResolve(TSBDNSResolveEvent v) {  v.fpcDeepCopy(FOnDNSResolve); }
/**
 * Forwards resolution results to the user handler when one is assigned and does nothing otherwise.
 */
public final void handleDNSResolve(DestructibleObject Sender, String Name, TElDNSResourceRecordSet RRs, int ErrorCode, byte RecordType)
{
    byte HackTempArg0;
    HackTempArg0 = (byte)(RecordType);
    if (FOnDNSResolve.method.method != null)
    {
        FOnDNSResolve.invoke(this,Name,RRs,ErrorCode,HackTempArg0);
    }
}

/**
 * Knock entries in send order: FBeforeList holds the before-connect rules and FAfterList the
 * after-disconnect rules, and both own their TElPortKnockEntry objects.
 */
protected ArrayList FBeforeList = new ArrayList();
protected ArrayList FAfterList = new ArrayList();
/**
 * One socket is reused for every knock and also holds the DNS settings and IPv6 flag exposed by
 * the delegating accessors below.
 */
protected TElSocket FSocket ;
public final TElDNSSettings getDNS(){ return FSocket.getDNS();}
/**
 * Copies into the socket's existing settings object rather than replacing it.
 */
public final void setDNS(TElDNSSettings v) { FSocket.getDNS().assign(v);}

public TElSocket getInternalSocket(){ return FSocket;}

/**
 * Passed to the socket as the timeout for each TCP connect and each UDP send; the constructor sets
 * it to 15000.
 */
protected int FTimeout ;
public int getTimeout(){ return FTimeout;}
public void setTimeout(int v) {  FTimeout = v;}

protected boolean FUseSocks ;
public boolean getUseSocks(){ return FUseSocks;}
/**
 * SOCKS and web tunneling exclude each other: enabling one switches the other off. Passing false
 * does not call the other setter, so the two setters do not recurse.
 */
public final void setUseSocks(boolean v) 
{ 
    FUseSocks = v;
    if (FUseSocks)
        setUseWebTunneling(false);

}

protected String FSocksServer ;
public String getSocksServer(){ return FSocksServer;}
public void setSocksServer(String v) {  FSocksServer = v;}

protected int FSocksPort ;
public int getSocksPort(){ return FSocksPort;}
public void setSocksPort(int v) {  FSocksPort = v;}

protected String FSocksUserCode ;
public String getSocksUserCode(){ return FSocksUserCode;}
public void setSocksUserCode(String v) {  FSocksUserCode = v;}

protected String FSocksPassword ;
public String getSocksPassword(){ return FSocksPassword;}
public void setSocksPassword(String v) {  FSocksPassword = v;}

protected int FSocksVersion ;
public int getSocksVersion(){ return FSocksVersion;}
public void setSocksVersion(int v) {  FSocksVersion = v;}

protected int FSocksAuthentication ;
public int getSocksAuthentication(){ return FSocksAuthentication;}
public void setSocksAuthentication(int v) {  FSocksAuthentication = v;}

protected boolean FUseWebTunneling ;
public boolean getUseWebTunneling(){ return FUseWebTunneling;}
public final void setUseWebTunneling(boolean v) 
{ 
    FUseWebTunneling = v;
    if (FUseWebTunneling)
        setUseSocks(false);

}

protected String FWebTunnelAddress ;
public String getWebTunnelAddress(){ return FWebTunnelAddress;}
public void setWebTunnelAddress(String v) {  FWebTunnelAddress = v;}

protected int FWebTunnelPort ;
public int getWebTunnelPort(){ return FWebTunnelPort;}
public void setWebTunnelPort(int v) {  FWebTunnelPort = v;}

protected String FWebTunnelUserId ;
public String getWebTunnelUserId(){ return FWebTunnelUserId;}
public void setWebTunnelUserId(String v) {  FWebTunnelUserId = v;}

protected String FWebTunnelPassword ;
public String getWebTunnelPassword(){ return FWebTunnelPassword;}
public void setWebTunnelPassword(String v) {  FWebTunnelPassword = v;}

protected int FWebTunnelAuthentication ;
public int getWebTunnelAuthentication(){ return FWebTunnelAuthentication;}
public void setWebTunnelAuthentication(int v) {  FWebTunnelAuthentication = v;}

/**
 * Read-only results copied from the socket after each knock entry, as are the response body and
 * headers below, so they describe the last entry attempted, including one that failed.
 */
protected int FProxyResult ;
public int getProxyResult(){ return FProxyResult;}

protected boolean FSocksResolveAddress ;
public boolean getSocksResolveAddress(){ return FSocksResolveAddress;}
public void setSocksResolveAddress(boolean v) {  FSocksResolveAddress = v;}

protected String FWebTunnelResponseBody ;
public String getWebTunnelResponseBody(){ return FWebTunnelResponseBody;}

protected boolean FSocksUseIPv6 ;
public boolean getSocksUseIPv6(){ return FSocksUseIPv6;}
public void setSocksUseIPv6(boolean v) {  FSocksUseIPv6 = v;}

public final boolean getUseIPv6(){ return FSocket.getUseIPv6();}
public final void setUseIPv6(boolean v) {  FSocket.setUseIPv6(v);}

public final boolean getUsingIPv6(){ return FSocket.getUsingIPv6();}

protected TElClientSocketBinding FSocketBinding ;
public TElClientSocketBinding getSocketBinding(){ return FSocketBinding;}
/**
 * Assigns into the existing binding object; knock hands it to the socket as the outgoing local
 * binding.
 */
public final void setSocketBinding(TElClientSocketBinding v) {  FSocketBinding.assign(v);}

protected TElStringList FWebTunnelRequestHeaders ;
public TElStringList getWebTunnelRequestHeaders(){ return FWebTunnelRequestHeaders;}

protected TElStringList FWebTunnelResponseHeaders ;
public TElStringList getWebTunnelResponseHeaders(){ return FWebTunnelResponseHeaders;}

/**
 * The event objects name the handler methods by string with their parameter types, so renaming
 * handleDNSKeyNeeded, handleDNSKeyValidate or handleDNSResolve, or changing their parameter lists,
 * breaks this wiring.
 */
public TElPortKnock()
{
    super();
    FSocket = new TElSocket();
    FTimeout = 15000;
    FSocket.setOnDNSKeyNeeded(new TSBDNSKeyNeededEvent(this, "handleDNSKeyNeeded", new Class[] {DestructibleObject.class, String.class, short.class, byte.class, TElDNSPublicKeyRecord[].class, TSBBoolean.class}));
    FSocket.setOnDNSKeyValidate(new TSBDNSKeyValidateEvent(this, "handleDNSKeyValidate", new Class[] {DestructibleObject.class, TElDNSPublicKeyRecord.class, TSBBoolean.class}));
    FSocket.setOnDNSResolve(new TSBDNSResolveEvent(this, "handleDNSResolve", new Class[] {DestructibleObject.class, String.class, TElDNSResourceRecordSet.class, int.class, byte.class}));
    FUseSocks = false;
    FSocksPort = 1080;
    FSocksUserCode = "";
    FSocksPassword = "";
    FSocksVersion = 1;
    FWebTunnelPort = 3128;
    FProxyResult = 0;
    FWebTunnelResponseBody = "";
    FSocketBinding = new TElClientSocketBinding();
    FWebTunnelRequestHeaders = new TElStringList();
    FWebTunnelResponseHeaders = new TElStringList();
}

/**
 * Entries are freed through clearPorts before the lists themselves are freed; each field goes
 * through a one-element holder so the result of freeAndNil can be written back to it.
 */
@Override
public void Destroy()
{
    clearPorts(true);
    clearPorts(false);
    {
        Object[] HD = new Object[1];
        HD[0] = FBeforeList;
        SBUtils.freeAndNil(HD);
        FBeforeList = (ArrayList) HD[0];
    }

    {
        Object[] HD = new Object[1];
        HD[0] = FAfterList;
        SBUtils.freeAndNil(HD);
        FAfterList = (ArrayList) HD[0];
    }

    {
        Object[] HD = new Object[1];
        HD[0] = FSocket;
        SBUtils.freeAndNil(HD);
        FSocket = (TElSocket) HD[0];
    }

    {
        Object[] HD = new Object[1];
        HD[0] = FWebTunnelRequestHeaders;
        SBUtils.freeAndNil(HD);
        FWebTunnelRequestHeaders = (TElStringList) HD[0];
    }

    {
        Object[] HD = new Object[1];
        HD[0] = FWebTunnelResponseHeaders;
        SBUtils.freeAndNil(HD);
        FWebTunnelResponseHeaders = (TElStringList) HD[0];
    }

    {
        Object[] HD = new Object[1];
        HD[0] = FSocketBinding;
        SBUtils.freeAndNil(HD);
        FSocketBinding = (TElClientSocketBinding) HD[0];
    }

    super.Destroy();
}

/**
 * Port 0 is ignored, so it never produces a knock; any other value and any protocol code are
 * stored as given.
 */
public final void addPort(int APort, int AProt, boolean AAfterDisconnect)
{
    ArrayList lst = null;
    TElPortKnockEntry Entry = null;
    if (APort != 0)
    {
        lst = AAfterDisconnect?FAfterList:FBeforeList;
        Entry = new TElPortKnockEntry();
        Entry.Port = APort;
        Entry.Protocol = AProt;
        lst.add_2(Entry);
    }

}

/**
 * Frees every entry of the chosen list and nulls its slot before clearing the list, so the list
 * never holds freed entries. The loop runs only when the list has at least one item.
 */
public final void clearPorts(boolean AAfterDisconnect)
{
    ArrayList lst = null;
    int i = 0;
    TElPortKnockEntry pe = null;
    lst = AAfterDisconnect?FAfterList:FBeforeList;
    i = -(int)(1);
    if (lst.getCount()-(int)(1) >= 0)
    {
        do
        {
            i++;
            pe = ((TElPortKnockEntry)(lst.getItem(i)));
            lst.setItem(i,null);
            {
                Object[] HD = new Object[1];
                HD[0] = pe;
                SBUtils.freeAndNil(HD);
                pe = (TElPortKnockEntry) HD[0];
            }

        }
        while (!(lst.getCount()-(int)(1) <= i));
    }
    lst.clear();
}

/**
 * Sends the knocks of one list in order to FAddress when it is non-empty, otherwise to RemoteHost.
 */
public final void knock(String RemoteHost, boolean AfterDisconnect)
{
    byte[] Dummy = new byte[0];
    ArrayList lst = null;
    int i = 0;
    String Host = "";
    int Sent = 0;
    TElPortKnockEntry pe = null;
    lst = AfterDisconnect?FAfterList:FBeforeList;
    Host = RemoteHost;
    if (!SBStrUtils.stringIsEmpty(FAddress))
        Host = FAddress;

    // Proxy and binding settings are copied to the socket on every call, so property changes take
    // effect at the next knock.
    FSocket.setUseSocks(getUseSocks());
    FSocket.setSocksAuthentication(getSocksAuthentication());
    FSocket.setSocksPassword(getSocksPassword());
    FSocket.setSocksUserCode(getSocksUserCode());
    FSocket.setSocksPort(getSocksPort());
    FSocket.setSocksResolveAddress(getSocksResolveAddress());
    FSocket.setSocksServer(getSocksServer());
    FSocket.setSocksPort(getSocksPort());
    FSocket.setSocksVersion(getSocksVersion());
    FSocket.setSocksUseIPv6(FSocksUseIPv6);
    FSocket.setUseWebTunneling(getUseWebTunneling());
    FSocket.setWebTunnelAddress(getWebTunnelAddress());
    FSocket.setWebTunnelPort(getWebTunnelPort());
    FSocket.setWebTunnelAuthentication(getWebTunnelAuthentication());
    FSocket.setWebTunnelUserId(getWebTunnelUserId());
    FSocket.setWebTunnelPassword(getWebTunnelPassword());
    FSocket.getWebTunnelRequestHeaders().assign(getWebTunnelRequestHeaders());
    FSocket.setOutgoingLocalBinding(getSocketBinding());
    // An empty list returns here, after the settings have been copied but before any network
    // activity.
    if (lst.getCount()-(int)(1) < 0)
        return;

    i = -(int)(1);
    try 
    { 
        do
        {
          i++;
          pe = ((TElPortKnockEntry)(lst.getItem(i)));
          // Send knock
          FProxyResult = 0;

          FSocket.setAddress(Host);
          FSocket.setPort(pe.Port);
          // The same protocol code selects the socket type here and the TCP or UDP branch below.
          FSocket.setSocketType(pe.Protocol);

          try {
	          if (pe.Protocol != 1)
	          {
	              // TCP
	              FSocket.startAsyncConnect(FTimeout);
	              FSocket.shutdownSocket(TElShutdownDirection.sdSendAndReceive);
	          }
	          else
	          {
	              // UDP
	              FSocket.bind(true);
	              // A one-byte buffer is enough: a single datagram to the port is the knock.
	              Dummy = (byte[]) ArrayHelper.resizeArray(Dummy, new byte [1], false, true);
	              int[] HackTemp6 = new int[1];
	              HackTemp6[0] = Sent;
	              // The mask keeps the low 16 bits before the cast to short, so port 40000 is
	              // passed as the short value -25536. Sent receives the count reported by sendTo
	              // and is not used afterwards.
	              FSocket.sendTo(Dummy,0,1,HackTemp6,Host,(short) (pe.Port & 0xFFFF),FTimeout);
	              Sent = HackTemp6[0];
	          }

	          FSocket.close(true);
          }
          finally {
	          // Runs for each entry even when it fails, so after an exception these fields
	          // describe the failing entry.
	          FProxyResult = FSocket.getProxyResult();
		      FWebTunnelResponseHeaders.assign(FSocket.getWebTunnelResponseHeaders());
		      FWebTunnelResponseBody = FSocket.getWebTunnelResponseBody();
          }
        }
        while (!(lst.getCount()-(int)(1) <= i));
    }
    catch (EElSocketError e)
    {
        // A socket error stops the remaining knocks and is rethrown as a port-knock error with the
        // same code and message; other exception types pass through unchanged.
        throw new EElPortKnockError(e.getErrorCode(), e.getMessage());
    }
}

}
