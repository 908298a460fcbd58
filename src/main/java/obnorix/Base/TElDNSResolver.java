/*
 * Resolves a name and record type against a list of name servers and, when security is on, checks
 * the answer with signature, key, delegation-signer and next-secure proofs. lookup sets up a time
 * budget, a per-call key cache and a working server list, then doLookup consults the shared DNS
 * cache, queries servers through queryServers (UDP, TLS, or TLS with UDP fallback) and hands
 * answers to the verify methods, which call doLookup again for signer keys and delegation-signer
 * records. checkTimeLeft draws down FTimeLeft on every query, FKeysCache lives for one lookup
 * call, and FTempServers with FTempOwner redirect queries while doDSWorkaround runs. Results are
 * integer codes, 0 meaning success.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSResolver extends TSBBaseObject
{
  /**
   * Fired by doError. Each event field is invoked only when its method is assigned, and the
   * getters and setters copy handlers in and out instead of sharing these objects.
   */
  protected TSBDNSErrorEvent FOnError = new TSBDNSErrorEvent();
  protected TSBDNSKeyValidateEvent FOnKeyValidate = new TSBDNSKeyValidateEvent();
  protected TSBDNSResolverPrepareEvent FOnPrepare = new TSBDNSResolverPrepareEvent();
  protected TSBDNSResolverRequestEvent FOnRequest = new TSBDNSResolverRequestEvent();
  protected TSBDNSResolverResponseEvent FOnResponse = new TSBDNSResolverResponseEvent();
  /**
   * Picks the transport in queryServers: ordinal 0 queries over UDP only, 1 tries TLS and falls
   * back to UDP, 2 uses TLS only, and any other ordinal yields 42754.
   */
  protected TSBDNSOverTLSPolicy FDNSOverTLSPolicy;
  /**
   * True only while verifyNonExistenceOfData verifies start-of-authority signatures for a type
   * with ordinal 14. verifyRecords then skips the key lookup for a signature of type ordinal 4
   * whose signer equals the checked name.
   */
  protected boolean FBypass = false;
  /**
   * Passed into each TLS request's parameters by queryTlsServers. A TLS query that reports 42836
   * makes the TLS path throw.
   */
  protected TElX509CertificateValidator FCertValidator;
  /**
   * Upper bound for one query, in the units of SBDateUtils.getTickCount. lookup may raise it to
   * the per-server share of the total budget, and the raised value stays in the field.
   */
  protected int FQueryTimeout = 5000;
  /**
   * Tick count at the last checkTimeLeft call. Together with FTimeLeft it forms the running budget
   * of one lookup.
   */
  protected int FTimeStarted;
  /**
   * Remaining budget, set by lookup and reduced by checkTimeLeft. Once it goes negative, every
   * further queryServer call returns 42755 without sending anything.
   */
  protected int FTimeLeft;
  protected short FPort = (short)53;
  /**
   * Budget for a whole lookup. Zero or less means no limit, because lookup then uses
   * Integer.MAX_VALUE.
   */
  protected int FTotalTimeout = 30000;
  /**
   * Configured servers, each a bare name or host=address. lookup works on a copy because the query
   * loops rotate the list they are given. When the list is empty, lookup asks SBDNSSECUtils for
   * the system name servers.
   */
  protected TElStringList FServers = new TElStringList();
  /**
   * When false, doLookup returns answers without calling any verify method, and the status keeps
   * its start value.
   */
  protected boolean FUseSecurity = true;
  /**
   * Lets the system server list include IPv6 entries and makes extractNameServers add an IPv6
   * address entry ahead of the IPv4 one.
   */
  protected boolean FUseIPv6 = false;
  /**
   * verifyWithEvent asks this handler for a key when no cached key verifies a signature.
   */
  protected TSBDNSKeyNeededEvent FOnKeyNeeded = new TSBDNSKeyNeededEvent();
  /**
   * Public keys accepted during one lookup call. It is created at the start of lookup and freed at
   * the end, so verifyRecords and verifyKeys rely on being reached from inside lookup.
   */
  protected TElDNSKeysCache FKeysCache;
  /**
   * Non-null while doDSWorkaround runs; doLookup may then send its query to these servers instead
   * of the list it was given. Nested calls reuse the list, and only the call that created it frees
   * it.
   */
  protected TElStringList FTempServers = (TElStringList)null;
  /**
   * Name whose name servers fill FTempServers. doLookup sends queries for exactly this name to
   * FTempServers.
   */
  protected String FTempOwner;

  /**
   * Overload for callers holding a status reference. It runs the array-based lookup and copies the
   * one-byte status out, masked to 0–255.
   */
  public final int lookup(String domain, TSBDNSResourceType ResourceType, TElDNSResourceRecordSet RRSet, TSBDNSSecurityStatusRef Status)
  {
    TElDNSResourceRecordSet[] __dummyRRSet1 = new TElDNSResourceRecordSet[1];
    byte[] __dummyStatus2 = new byte[1];
    int result = lookup(domain, ResourceType, __dummyRRSet1, __dummyStatus2);
    Status.value = (byte)(__dummyStatus2[0] & 0xff);
    return result;
  }

  /**
   * Sends one query through a client the caller has already acquired and turns the outcome into a
   * code. Accepted answers give 0 or 42752, a timeout or spent budget gives 42755, two client
   * errors map to 42756 and 42757, 42836 passes through, and everything else gives 42754.
   * Response[0] keeps the received message even when the code is a failure.
   */
  public final int queryServer(TElCustomDNSClient Client, String name, TSBDNSResourceType type, DestructibleObject RequestProps, TElDNSMessage[] Response)
  {
    Response[0] = null;
    Response[0] = null;
    // Checking the budget first means an expired lookup makes no further network calls and reports
    // 42755.
    if (!checkTimeLeft())
      return 42755;

    // The prepare event always receives an empty source name here.
    doPrepare(SBStrUtils.EmptyString, Client.getAddress(), (short)(Client.getPort() & 0xffff), name, type);
    try
    {
      // The client waits for whichever is smaller, the remaining budget or the per-query limit.
      // For example, 1200 left and a 5000 limit gives 1200.
      Client.setTimeout((int)SBUtils.min((long)FTimeLeft, (long)FQueryTimeout));
      Response[0] = Client.lookup(name, type, RequestProps);
      doResponse(Response[0]);
      // A reply is not accepted if it is truncated or has neither the recursion-available nor the
      // authoritative flag; it then ends as 42754 at the bottom. For an accepted reply,
      // response-code ordinal 4 gives 42752 and ordinal 1 gives 0, and any other ordinal also
      // falls to 42754.
      if (!Response[0].getTruncated() && (Response[0].getRecursionAvailable() || Response[0].getAuthoritative()))
      {
        if (Response[0].getResponseCode().fpcOrdinal() == 4)
          return 42752;
        if (Response[0].getResponseCode().fpcOrdinal() == 1)
          return 0;
      }
    }
    catch (EElDNSTimeoutError e)
    {
      doError(Client.getAddress(), e.getErrorCode(), e.getMessage());
      return 42755;
    }
    catch (EElDNSClientError e)
    {
      doError(Client.getAddress(), e.getErrorCode(), e.getMessage());
      int errorCode = e.getErrorCode();
      // Client error codes other than these three fall through to 42754.
      if (errorCode == 42836)
        return 42836;
      if (errorCode == 42837)
        return 42756;
      if (errorCode == 42838)
        return 42757;
    }
    catch (EObnoRixError e)
    {
      // With a dumper at a non-zero level, the exception is also written to it at debug detail.
      TElDumper dumper = SBDumper.Dumper;
      if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Base", "SBDNSSEC", "TElDNSResolver", "QueryServer", e);
      doError(Client.getAddress(), e.getErrorCode(), e.getMessage());
      // 42832 is the code doKeyValidate uses when no key validation handler is set. Rethrowing it
      // ends the whole lookup instead of moving on to the next server.
      if (e.getErrorCode() == 42832)
        throw e;
    }
    catch (Exception e)
    {
      // The shared default handler decides whether an unexpected exception is rethrown. Otherwise
      // it is reported with code 0 and the query counts as failed.
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
        throw e;
      doError(Client.getAddress(), 0, e.getMessage());
    }
    // Reached on any unaccepted response or swallowed error.
    return 42754;
  }

  /**
   * Entry point for a resolution. It resets the outputs, starts the clock, creates the per-call
   * key cache, picks the server list and runs doLookup. With no servers the code is 42754 and
   * nothing is queried.
   */
  public final int lookup(String domain, TSBDNSResourceType ResourceType, TElDNSResourceRecordSet[] RRSet, byte[] Status)
  {
    int result;
    RRSet[0] = null;
    Status[0] = 0;
    RRSet[0] = null;
    // Status 1 is what the caller sees when no server list is available.
    Status[0] = 1;
    // Starting tick for checkTimeLeft. FTimeLeft is only set further down, once a server list
    // exists.
    FTimeStarted = (int)SBDateUtils.getTickCount();
    FKeysCache = new TElDNSKeysCache();
    try
    {
      TElStringList ServersList = new TElStringList();
      try
      {
        // Copying keeps FServers in its configured order, because the query loops move entries
        // within the list they receive.
        if (FServers.getCount() != 0)
          ServersList.assign(FServers);
        else
        {
          // the system name servers are optional; on failure the list stays empty
          try
          {
            // Any Throwable is swallowed, so a failure here leads to the 42754 result below.
            SBDNSSECUtils.getSystemNameServers(ServersList, FUseIPv6);
          }
          catch (Throwable e)
          {
          }
        }

        if (ServersList.getCount() != 0)
        {
          // With no total limit the budget becomes Integer.MAX_VALUE, which checkTimeLeft can only
          // reduce.
          if (FTotalTimeout <= 0)
            FTimeLeft = Integer.MAX_VALUE;
          else
            FTimeLeft = FTotalTimeout;
          // Example: a total of 30000 with three servers gives a share of 10000, which raises a
          // 5000 query limit to 10000 for this and later lookups.
          int PerServerTimeout = FTimeLeft / ServersList.getCount();
          if (FQueryTimeout < PerServerTimeout)
            FQueryTimeout = PerServerTimeout;
          TElDNSResourceRecordSet[] __dummyRRSet1 = new TElDNSResourceRecordSet[1];
          byte[] __dummyStatus2 = new byte[1];
          result = doLookup(ServersList, domain, ResourceType, __dummyRRSet1, __dummyStatus2);
          RRSet[0] = __dummyRRSet1[0];
          Status[0] = (byte)(__dummyStatus2[0] & 0xff);
        }
        else
          result = 42754;
      }
      finally
      {
        // The working list is freed even when doLookup throws.
        Object[] oo = new Object[1];
        oo[0] = ServersList;
        SBUtils.freeAndNil(oo);
        ServersList = (TElStringList)oo[0];
      }
    }
    finally
    {
      // The key cache is freed and nulled in every case, so keys accepted during one lookup are
      // not reused by the next.
      Object[] oo = new Object[1];
      oo[0] = FKeysCache;
      SBUtils.freeAndNil(oo);
      FKeysCache = (TElDNSKeysCache)oo[0];
    }
    return result;
  }

  /**
   * Collects the domain names given by pointer records for server, querying over UDP through the
   * resolver in scope; that query also rotates Servers. Domains[0] is an empty array when the
   * query fails or has no matching answers, and the returned code is the query's code.
   */
  public static final int getServerDomains(DnsSecQueryScope scope, String server, TElStringList Servers, String[][] Domains)
  {
    Domains[0] = null;
    String[] __dummyDomains1 = new String[0];
    ArrayHelper.initStrings(__dummyDomains1, 0);
    Domains[0] = __dummyDomains1;
    TElDNSMessage[] __dummyResponse2 = new TElDNSMessage[1];
    int result = scope.resolver.queryUdpServers(Servers, server, TSBDNSResourceType.dnsDomainNamePointer, __dummyResponse2);
    TElDNSMessage M = __dummyResponse2[0];
    if (result == 0)
    {
      // Each match grows the array by one and appends the name. Two pointer records for the server
      // give a two-element array in the order they appear among the answers.
      for (int i = M.getAnswers().find(server, TSBDNSResourceType.dnsDomainNamePointer, 0); i >= 0; i = M.getAnswers().find(server, TSBDNSResourceType.dnsDomainNamePointer, i + 1))
      {
        String[] OldDomains = Domains[0];
        int len;
        if (OldDomains != null)
          len = OldDomains.length;
        else
          len = 0;
        String[] NewDomains = new String[len + 1];
        ArrayHelper.initStrings(NewDomains, 0);
        Domains[0] = (String[])ArrayHelper.resizeArray(OldDomains, NewDomains, false, true);
        Domains[0][len] = ((TElDNSDomainNamePointerRecord)M.getAnswers().getItem(i)).getDomain();
      }
    }
    return result;
  }

  /**
   * Copies every public-key record owned by scope.Criteria from scope.RRset into the resolver's
   * key cache. Later verifyRecords and verifyKeys calls in the same lookup then accept signatures
   * made with those keys.
   */
  public static final void addKeysToCache(DnsSecKeyScope scope)
  {
    for (int i = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0); i >= 0; i = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i + 1))
      scope.resolver.FKeysCache.addCopy(scope.RRset.getItem(i));
  }

  /**
   * Returns the index of the first next-secure record in RRSet that covers domain, or -1. The
   * record's owner must sort before domain, and its next name must sort after domain or equal the
   * zone name, which lets the last record of the chain cover every later name. Example: owner
   * a.example with next c.example covers b.example.
   */
  public static final int findCoveringNSEC(DnsSecNameScope scope, TElDNSResourceRecordSet RRSet, String domain)
  {
    int i;
    for (i = RRSet.findAny(TSBDNSResourceType.dnsNextSecure, 0); i >= 0; i = RRSet.findAny(TSBDNSResourceType.dnsNextSecure, i + 1))
    {
      TElDNSNextSecureRecord rec = (TElDNSNextSecureRecord)RRSet.getItem(i);
      if ((SBDNSSECUtils.compareDomainNames(rec.getName(), domain) < 0)
          && (SBStrUtils.sameText(rec.getNextDomainName(), scope.ZoneName) || (SBDNSSECUtils.compareDomainNames(domain, rec.getNextDomainName()) < 0)))
        break;
    }
    return i;
  }

  /**
   * Frees only the server list before the base destructor. The key cache and temporary list are
   * managed by lookup and doDSWorkaround.
   */
  @Override
  public void Destroy()
  {
    Object[] __dummyObject1 = {FServers};
    SBUtils.freeAndNil(__dummyObject1);
    FServers = (TElStringList)__dummyObject1[0];
    super.Destroy();
  }

  /**
   * Copies transport, timeout, server and security settings from another resolver. Event handlers,
   * the certificate validator and per-lookup state are not copied. The server list is filled
   * through assign into this resolver's own list.
   */
  public void assign(TElDNSResolver resolver)
  {
    FDNSOverTLSPolicy = resolver.FDNSOverTLSPolicy;
    FPort = (short)(resolver.FPort & 0xffff);
    FServers.assign(resolver.FServers);
    FQueryTimeout = resolver.FQueryTimeout;
    FTotalTimeout = resolver.FTotalTimeout;
    FUseIPv6 = resolver.getUseIPv6();
    FUseSecurity = resolver.FUseSecurity;
  }

  /**
   * Charges the ticks elapsed since the last call against FTimeLeft and restarts the clock, so
   * time is counted once even across nested queries. Example: 1000 left and 300 elapsed gives 700
   * and true. An exact 0 still returns true; only a negative value returns false.
   */
  public final boolean checkTimeLeft()
  {
    boolean result;
    int dw;
    dw = (int)SBDateUtils.getTickCount();
    FTimeLeft = FTimeLeft - SBDateUtils.tickDiff(FTimeStarted, dw);
    result = FTimeLeft >= 0;
    FTimeStarted = dw;
    return result;
  }

  /**
   * Runs when a delegation-signer lookup ends with 42753. It asks for the name-server records of
   * the name with one label fewer and loads them, with addresses, into FTempServers. It then
   * repeats the delegation-signer lookup, which doLookup may direct to those servers. Returns
   * 42752 for a name with no labels, the nested doLookup code when servers were found, 42755 on
   * timeout, and 42754 otherwise.
   */
  public final int doDSWorkaround(TElStringList Servers, String domain, TElDNSResourceRecordSet RRSet, byte[] Status)
  {
    int result;
    TElDNSMessage M;
    String SearchForServers;
    Status[0] = 0;
    int i = SBDNSSECUtils.labelCount(domain);
    if (i == 0)
    {
      result = 42752;
      return result;
    }

    M = new TElDNSMessage();
    try
    {
      Status[0] = 1;

      // Keeps labelCount minus one labels of the domain, as extractLabels returns them.
      SearchForServers = SBDNSSECUtils.extractLabels(domain, i - 1);
      TElDNSMessage[] __dummyM1 = new TElDNSMessage[1];
      // This query may move the first entry of Servers to the end of the list.
      int __globalReturn = queryServers(Servers, SearchForServers, TSBDNSResourceType.dnsNameServer, __dummyM1);
      M = __dummyM1[0];
      result = 42754;

      if (__globalReturn == 0)
      {
        // When a caller further up already created FTempServers, it is cleared and reused, and
        // this call must not free it.
        boolean WasNull = FTempServers == null;
        if (FTempServers == null)
          FTempServers = new TElStringList();
        else
          FTempServers.clear();
        try
        {
          FTempOwner = SearchForServers;
          // Returns false when the answers hold no name-server record. The result then stays 42754
          // and the second lookup is skipped.
          if (extractNameServers(M.getAnswers(), M.getAdditionals(), FTempServers))
          {
            TElDNSResourceRecordSet[] __dummyRRSet2 = new TElDNSResourceRecordSet[1];
            byte[] __dummyStatus3 = new byte[1];
            result = doLookup(Servers, domain, TSBDNSResourceType.dnsDelegationSigner, __dummyRRSet2, __dummyStatus3);
            Status[0] = (byte)(__dummyStatus3[0] & 0xff);
          }
        }
        finally
        {
          if (WasNull)
          {
            Object[] oo2 = new Object[1];
            oo2[0] = FTempServers;
            SBUtils.freeAndNil(oo2);
            FTempServers = (TElStringList)oo2[0];
          }
        }
        String[] __dummyOwner4 = new String[1];
        __dummyOwner4[0] = SearchForServers;
        SBUtils.releaseString(__dummyOwner4);
      }
      else
        if (__globalReturn == 42755)
          result = __globalReturn;
        else
          result = 42754;
    }
    finally
    {
      // M now refers to the message returned by queryServers, and that message is freed here.
      Object[] oo = new Object[1];
      oo[0] = M;
      SBUtils.freeAndNil(oo);
      M = (TElDNSMessage)oo[0];
    }

    return result;
  }

  /**
   * Forwards a query failure to the error event. Without a handler this does nothing.
   */
  public void doError(String server, int errorCode, String errorMessage)
  {
    if (FOnError.method.method != null)
      FOnError.invoke(this, server, errorCode, errorMessage);
  }

  /**
   * Lets the handler supply a key for the signature's signer, key tag and algorithm. The key comes
   * back through Key[0]. Handled tells verifyWithEvent whether it must free that key after use.
   */
  public void doKeyNeeded(TElDNSSignatureRecord Signature, TElDNSPublicKeyRecord[] Key, TSBBoolean Handled)
  {
    if (FOnKeyNeeded.method.method != null)
    {
      String signer = Signature.getSigner();
      short keyTag = (short)(Signature.getKeyTag() & 0xffff);
      byte algorithm = (byte)(Signature.getAlgorithm() & 0xff);
      TElDNSPublicKeyRecord[] __dummyKey2 = new TElDNSPublicKeyRecord[1];
      __dummyKey2[0] = Key[0];
      FOnKeyNeeded.invoke(this, signer, keyTag, algorithm, __dummyKey2, Handled);
      Key[0] = __dummyKey2[0];
    }
  }

  /**
   * Asks the handler whether a self-signed key may be accepted; the answer defaults to false.
   * Without a handler it throws 42832. No method on the path from verifyKeys up to lookup catches
   * this, so the whole lookup fails.
   */
  public TSBBoolean doKeyValidate(TElDNSPublicKeyRecord key)
  {
    TSBBoolean Result = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(Result);
    if (FOnKeyValidate.method.method != null)
      FOnKeyValidate.invoke(this, key, Result);
    else
      throw new EElDNSSECError(42832, "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.");

    return Result;
  }

  /**
   * Resolves one name and type against a server list, trying the shared DNS cache first and
   * verifying the outcome when FUseSecurity is on. Codes: 0 with RRSet[0] filled for matching
   * answers, 42752 for the response-code ordinal 4 case, 42753 when a reply holds no matching
   * record and no name-server referral, 42754 for no usable reply or a referral, 42755 for
   * timeouts. Status[0] starts at 1 and is replaced only by a verification result.
   */
  public final int doLookup(TElStringList Servers, String domain, TSBDNSResourceType ResourceType, TElDNSResourceRecordSet[] RRSet, byte[] Status)
  {
    int result;
    TElDNSMessage M = null;
    int i;
    // a message taken from or added to the DNS cache is not freed here
    boolean fromCache = false;
    String fpcdomain = domain;
    RRSet[0] = null;
    Status[0] = 0;
    Status[0] = 1;
    try
    {
      // A cached message skips the network. Its response-code ordinal alone decides the code, and
      // an unexpected ordinal is treated like a cache miss.
      M = SBDNSSEC.dnsCache().find(domain, ResourceType);
      result = 42754;
      if (M != null)
      {
        fromCache = true;
        if (M.getResponseCode().fpcOrdinal() == 1)
          i = 0;
        else
          if (M.getResponseCode().fpcOrdinal() == 4)
            i = 42752;
          else
            i = 42754;
      }
      else
        i = 42754;

      if (i == 42754)
      {
        TElDNSMessage[] __dummyM1 = new TElDNSMessage[1];
        // Queries go to FTempServers only while doDSWorkaround has set it and either the type's
        // ordinal is 14 or the name equals FTempOwner. Otherwise they go to the given list.
        if ((FTempServers == null) || ((ResourceType.fpcOrdinal() != 14) && !SBStrUtils.sameText(FTempOwner, domain)))
          i = queryServers(Servers, domain, ResourceType, __dummyM1);
        else
          i = queryServers(FTempServers, domain, ResourceType, __dummyM1);
        M = __dummyM1[0];
      }

      // Stays 42755 unless verification completes. If verification runs out of time, an answer is
      // reported as 42755 even though RRSet[0] is filled.
      int FailResult = 42755;
      if ((i == 42752) && FUseSecurity)
      {
        // A 42779 from the non-existence proof turns the code into 42755. Any other proof result
        // only sets the status, and the code stays 42752.
        int SecurityCode = verifyNonExistenceOfName(Servers, M, domain, ResourceType);
        if (SecurityCode != 42779)
          Status[0] = (byte)(SBDNSSEC.vCodeToStatus(SecurityCode) & 0xff);
        else
          i = 42755;
      }

      if (i == 0)
      {
        if (M.getAnswers().getCount() > 0)
        {
          int DomainMappingVerification;
          // Type ordinal 3 skips the canonical-name walk. 42778 is what followCanonicalNames
          // returns for an empty chain, so below it means there is no mapping result to merge.
          if (ResourceType.fpcOrdinal() == 3)
            DomainMappingVerification = 42778;
          else
          {
            String[] SearchDomain = new String[1];
            SearchDomain[0] = domain;
            DomainMappingVerification = followCanonicalNames(Servers, M.getAnswers(), SearchDomain);
            fpcdomain = SearchDomain[0];
          }

          int Ind = M.getAnswers().find(fpcdomain, ResourceType, 0);
          if (Ind >= 0)
          {
            RRSet[0] = new TElDNSResourceRecordSet();
            try
            {
              // Copies every answer of the requested type owned by the final name into a new set,
              // which the caller owns.
              while (true)
              {
                RRSet[0].addCopy(M.getAnswers().getItem(Ind));
                Ind = M.getAnswers().find(fpcdomain, ResourceType, Ind + 1);
                if (Ind < 0)
                  break;
              }
            }
            catch (Throwable mincominc)
            {
              Object[] __dummyRRSet2 = new Object[1];
              __dummyRRSet2[0] = RRSet[0];
              SBUtils.freeAndNil(__dummyRRSet2);
              RRSet[0] = (TElDNSResourceRecordSet)__dummyRRSet2[0];
              throw mincominc;
            }

            if (FUseSecurity)
            {
              int SecurityCode = verify(Servers, M.getAnswers(), fpcdomain, ResourceType);
              if (SecurityCode != 42779)
              {
                Status[0] = (byte)(SBDNSSEC.vCodeToStatus(SecurityCode) & 0xff);
                // A canonical-name verification other than 42778 is merged with the answer's
                // status through SBDNSSEC.muxStatus.
                if (DomainMappingVerification != 42778)
                  Status[0] = (byte)(SBDNSSEC.muxStatus((byte)(Status[0] & 0xff), (byte)(SBDNSSEC.vCodeToStatus(DomainMappingVerification) & 0xff)) & 0xff);
                FailResult = i;
              }
            }
            else
              FailResult = i;

            // Only successful answers not taken from the cache are offered to it. The return value
            // says whether the cache kept the message; if it did, the message must not be freed
            // below.
            if (!fromCache && (FailResult == 0))
              fromCache = SBDNSSEC.dnsCache().add(M);
            return FailResult;
          }
        }

        // No answer matched. An empty authority section gives 42753. Authorities without a
        // name-server record call for a proof that the data does not exist. Authorities with one
        // leave the result at 42754.
        if (M.getAuthorities().getCount() <= 0)
          result = 42753;
        else
          if (M.getAuthorities().findAny(TSBDNSResourceType.dnsNameServer, 0) < 0)
          {
            if (FUseSecurity)
            {
              int SecurityCode = verifyNonExistenceOfData(Servers, M, fpcdomain, ResourceType);
              if (SecurityCode != 42779)
              {
                Status[0] = (byte)(SBDNSSEC.vCodeToStatus(SecurityCode) & 0xff);
                // A completed proof reports 42753 with its status. A proof that ran out of time
                // leaves FailResult, which is 42755 here.
                result = 42753;
              }
              else
                result = FailResult;
            }
            else
              result = 42753;
          }
      }
      else
      {
        // Negative answers with code 42752 are cached too; any other failure is not.
        if (!fromCache && (i == 42752))
          fromCache = SBDNSSEC.dnsCache().add(M);
        result = i;
      }
    }
    finally
    {
      // The message is freed only when the cache does not hold it.
      if (!fromCache)
      {
        Object[] oo = new Object[1];
        oo[0] = M;
        SBUtils.freeAndNil(oo);
        M = (TElDNSMessage)oo[0];
      }
    }

    return result;
  }

  /**
   * Reports an outgoing query's source, destination and question to the prepare handler, when one
   * is assigned.
   */
  public void doPrepare(String SourceName, String destAddr, short destPort, String Domain, TSBDNSResourceType ResourceType)
  {
    // The port travels as a short. Masking it and narrowing it again leaves its 16 bits unchanged.
    int dp = destPort & 0xffff;

    if (FOnPrepare.method.method != null)
      FOnPrepare.invoke(this, SourceName, destAddr, (short)dp, Domain, ResourceType);
  }

  public void doRequest(TElDNSMessage msg)
  {
    if (FOnRequest.method.method != null)
      FOnRequest.invoke(this, msg);
  }

  public void doResponse(TElDNSMessage msg)
  {
    if (FOnResponse.method.method != null)
      FOnResponse.invoke(this, msg);
  }

  /**
   * Turns the name-server records of RRSet1 into entries in Servers. For each host it looks in
   * RRSet2, or in RRSet1 when RRSet2 is null, for the first IPv6 record (only when FUseIPv6 is
   * set) and the first IPv4 record. It adds "host=address" for each record found, or the bare host
   * name when neither is found. Returns true when at least one name-server record exists. Example:
   * host ns1 with an IPv4 record gives the entry ns1=<that address>.
   */
  public final boolean extractNameServers(TElDNSResourceRecordSet RRSet1, TElDNSResourceRecordSet RRSet2, TElStringList Servers)
  {
    boolean result;
    String fpcns;
    int ipv6i;
    int ipv4i;
    boolean AddressFound;
    int i;
    result = false;
    if (RRSet1 != null)
    {
      result = false;
      if (RRSet2 == null)
        RRSet2 = RRSet1;
      i = RRSet1.findAny(TSBDNSResourceType.dnsNameServer, 0);
      while (i >= 0)
      {
        result = true;
        fpcns = ((TElDNSNameServerRecord)RRSet1.getItem(i)).getHostName();
        AddressFound = false;
        if (FUseIPv6)
        {
          ipv6i = RRSet2.find(fpcns, TSBDNSResourceType.dnsIPv6Address, 0);
          if (ipv6i >= 0)
          {
            String[] tempcmp = new String[3];
            tempcmp[0] = fpcns;
            tempcmp[1] = "=";
            tempcmp[2] = ((TElDNSIPv6AddressRecord)RRSet2.getItem(ipv6i)).getAddress();
            String[] tassn = new String[1];
            tassn[0] = "";
            ArrayHelper.concatAll(tassn, tempcmp);
            Servers.add(tassn[0]);
            AddressFound = true;
          }
        }
        // The IPv4 entry is added even when an IPv6 entry was, so one host can appear twice.
        ipv4i = RRSet2.find(fpcns, TSBDNSResourceType.dnsIPv4Address, 0);
        if (ipv4i < 0)
        {
          if (!AddressFound)
            Servers.add(fpcns);
        }
        else
        {
          String[] tempcmp = new String[3];
          tempcmp[0] = fpcns;
          tempcmp[1] = "=";
          tempcmp[2] = ((TElDNSIPv4AddressRecord)RRSet2.getItem(ipv4i)).getAddress();
          String[] tassn = new String[1];
          tassn[0] = "";
          ArrayHelper.concatAll(tassn, tempcmp);
          Servers.add(tassn[0]);
        }
        String[] dnsn = new String[1];
        dnsn[0] = fpcns;
        SBUtils.releaseString(dnsn);
        i = RRSet1.findAny(TSBDNSResourceType.dnsNameServer, i + 1);
      }

      // The whole list is sorted with NameServersComparer, including entries that were already in
      // it.
      if (Servers.getCount() > 0)
        Servers.sort(new NameServersComparer());
    }
    return result;
  }

  /**
   * Follows canonical-name records in RRSet from Domain[0], leaves Domain[0] at the chain's last
   * name, and returns a combined code. It returns 42778 with no canonical-name record, and 42780
   * when security is off. With security on, the first link's code is taken and later links merge
   * into it: 42780 replaces anything but 42782, 42781 replaces only 0, and 42782 replaces all. A
   * 42779 returns at once. Example: links verifying as 0 then 42781 give 42781.
   */
  public final int followCanonicalNames(TElStringList Servers, TElDNSResourceRecordSet RRSet, String[] Domain)
  {
    int result;
    int i;
    int subres;
    result = 42778;
    while (true)
    {
      i = RRSet.find(Domain[0], TSBDNSResourceType.dnsCanonicalName, 0);
      if (i < 0)
        break;

      if (FUseSecurity)
      {
        subres = verify(Servers, RRSet, Domain[0], TSBDNSResourceType.dnsCanonicalName);
        if (subres == 42779)
        {
          result = 42779;
          return result;
        }

        if (result == 42778)
          result = subres;
        else
        {
          if (subres < 42780)
          {
          }
          else
            switch (subres - 42780)
            {
              case (0):
                if (result != 42782)
                  result = 42780;
                break;
              case (1):
                if (result == 0)
                  result = 42781;
                break;
              default:
                if (subres - 42781 == 1)
                  result = 42782;
                break;
            }
        }
      }
      else
        result = 42780;

      Domain[0] = ((TElDNSCanonicalNameRecord)RRSet.getItem(i)).getDomain();
    }

    return result;
  }

  public TElX509CertificateValidator getCertValidator()
  {
    TElX509CertificateValidator result;
    result = FCertValidator;
    return result;
  }

  public TSBDNSOverTLSPolicy getDNSOverTLSPolicy()
  {
    TSBDNSOverTLSPolicy result;
    result = TSBDNSOverTLSPolicy.dotDontUse;
    result = FDNSOverTLSPolicy;
    return result;
  }

  /**
   * Returns a fresh copy made with fpcDeepCopy, so changing the returned object leaves the
   * resolver's handler as it was; setOnError changes it. The other event getters below work the
   * same way.
   */
  public TSBDNSErrorEvent getOnError()
  {
    TSBDNSErrorEvent result = new TSBDNSErrorEvent();
    FOnError.fpcDeepCopy(result);
    return result;
  }

  public TSBDNSKeyNeededEvent getOnKeyNeeded()
  {
    TSBDNSKeyNeededEvent result = new TSBDNSKeyNeededEvent();
    FOnKeyNeeded.fpcDeepCopy(result);
    return result;
  }

  public TSBDNSKeyValidateEvent getOnKeyValidate()
  {
    TSBDNSKeyValidateEvent result = new TSBDNSKeyValidateEvent();
    FOnKeyValidate.fpcDeepCopy(result);
    return result;
  }

  public TSBDNSResolverPrepareEvent getOnPrepare()
  {
    TSBDNSResolverPrepareEvent result = new TSBDNSResolverPrepareEvent();
    FOnPrepare.fpcDeepCopy(result);
    return result;
  }

  public TSBDNSResolverRequestEvent getOnRequest()
  {
    TSBDNSResolverRequestEvent result = new TSBDNSResolverRequestEvent();
    FOnRequest.fpcDeepCopy(result);
    return result;
  }

  public TSBDNSResolverResponseEvent getOnResponse()
  {
    TSBDNSResolverResponseEvent result = new TSBDNSResolverResponseEvent();
    FOnResponse.fpcDeepCopy(result);
    return result;
  }

  public short getPort()
  {
    short result;
    result = FPort;
    return result;
  }

  public int getQueryTimeout()
  {
    int result;
    result = FQueryTimeout;
    return result;
  }

  /**
   * Returns the live list itself, so edits made through it change the servers later lookups start
   * from.
   */
  public TElStringList getServers()
  {
    TElStringList result;
    result = FServers;
    return result;
  }

  public int getTotalTimeout()
  {
    int result;
    result = FTotalTimeout;
    return result;
  }

  public boolean getUseIPv6()
  {
    boolean result;
    result = FUseIPv6;
    return result;
  }

  public boolean getUseSecurity()
  {
    boolean result;
    result = FUseSecurity;
    return result;
  }

  /**
   * Dispatches a query according to the DNS-over-TLS policy. It returns the code of the transport
   * that ran last, and Response[0] holds that transport's message.
   */
  public final int queryServers(TElStringList servers, String name, TSBDNSResourceType type, TElDNSMessage[] Response)
  {
    int result = 0;
    TElDNSMessage[] __dummyResponse1 = new TElDNSMessage[1];
    TElDNSMessage[] __dummyResponse2 = new TElDNSMessage[1];
    TElDNSMessage[] __dummyResponse3 = new TElDNSMessage[1];
    Response[0] = null;

    Response[0] = null;

    switch (FDNSOverTLSPolicy.fpcOrdinal())
    {
      case (0):
        int __globalReturn = queryUdpServers(servers, name, type, __dummyResponse1);
        Response[0] = __dummyResponse1[0];
        result = __globalReturn;
        break;
      case (1):
        if (true)
        {
          int __globalReturn2 = queryTlsServers(servers, name, type, __dummyResponse2);
          Response[0] = __dummyResponse2[0];
          result = __globalReturn2;
          // Under the fallback policy, a TLS success or timeout is final. Any other TLS code
          // repeats the query over UDP with the same server list.
          if ((__globalReturn2 == 0) || (__globalReturn2 == 42755))
            return result;
          int __globalReturn3 = queryUdpServers(servers, name, type, __dummyResponse3);
          Response[0] = __dummyResponse3[0];
          result = __globalReturn3;
        }
        break;
      case (2):
        if (true)
        {
          int __globalReturn4 = queryTlsServers(servers, name, type, __dummyResponse2);
          Response[0] = __dummyResponse2[0];
          result = __globalReturn4;
          // Under the TLS-only policy, a missing certificate validator, reported as 42836, becomes
          // an exception instead of a code.
          if (__globalReturn4 == 42836)
            throw new EElDNSSECError(42836, "Cannot establish a TLS session without an X.509 certificate validator");
        }
        break;
      default:
        result = 42754;
    }

    return result;
  }

  /**
   * Tries servers over TLS, at most once per list entry, always querying the head of the list and
   * rotating after each try. The code starts at 42756 and becomes 42757 or 42754 when a server
   * gives that answer. Any other code except 42756 ends the loop and is returned directly. A spent
   * budget returns 42755. A server answering 42757 is asked again on the same client once its
   * domain names are known.
   */
  public final int queryTlsServers(TElStringList Servers, String name, TSBDNSResourceType type, TElDNSMessage[] Response)
  {
    int result;
    DnsSecQueryScope scope = new DnsSecQueryScope();
    TElCustomDNSClient Client;
    int i;
    int LastResult;
    int WorkResult;
    boolean Stop;
    String s;
    Response[0] = null;
    scope.resolver = this;

    Response[0] = null;

    i = 0;
    LastResult = 42756;
    result = 42756;
    while (Servers.getCount() > i)
    {
      // The budget is checked before acquiring a client, so an expired lookup contacts no more
      // servers.
      if (!scope.resolver.checkTimeLeft())
      {
        result = 42755;
        break;
      }

      // entries may have the form host=address; the address part is queried
      int p = SBStrUtils.stringIndexOf(Servers.getString(0), '=');
      if (p >= 1)
      {
        SBStrUtils.stringSubstring(Servers.getString(0), 1, p - 1);
        s = SBStrUtils.stringSubstring(Servers.getString(0), p + 1);
      }
      else
        s = Servers.getString(0);
      // The pool is asked for a TLS client. When it has none, the server is skipped and only the
      // rotation happens.
      Client = SBDNSSEC.dnsClientPool().acquireClient(s, true);
      if (Client != null)
      {
        // The client stays locked until it is unlocked and released, on the normal path and on the
        // failing path alike.
        Client.lock();
        // Each server gets fresh request parameters built around the resolver's certificate
        // validator. They are freed once that server is done.
        TElDNSOverTLSParameters RequestProps = new TElDNSOverTLSParameters(scope.resolver.FCertValidator);
        WorkResult = LastResult;
        try
        {
          if (!scope.resolver.checkTimeLeft())
          {
            WorkResult = 42755;
            Stop = true;
          }
          else
            while (true)
            {
              TElDNSMessage[] __dummyResponse1 = new TElDNSMessage[1];
              WorkResult = scope.resolver.queryServer(Client, name, type, RequestProps, __dummyResponse1);
              Response[0] = __dummyResponse1[0];
              if (WorkResult == 42757)
              {
                // Domain names already set on the parameters are used as they are; they are looked
                // up only when there are none.
                String[] Domains = RequestProps.getServerDomains();
                if ((Domains == null) || (Domains.length == 0))
                {
                  // the server's domain names are taken from its reverse DNS records
                  String[][] __dummyDomains2 = new String[1][];
                  ArrayHelper.initStringArrays(__dummyDomains2, 0);
                  // The name lookup runs over UDP against the same server list. If it finds names,
                  // the query is repeated with them. If it returns 42755, the whole method returns
                  // 42755.
                  LastResult = getServerDomains(scope, s, Servers, __dummyDomains2);
                  String[] NewDomains = __dummyDomains2[0];
                  if (LastResult == 42755)
                  {
                    WorkResult = 42755;
                    Stop = true;
                    break;
                  }
                  WorkResult = LastResult;
                  if ((NewDomains != null) && (NewDomains.length != 0))
                  {
                    RequestProps.setServerDomains(NewDomains);
                    continue;
                  }
                }
                // Without new names the server counts as failed. The method's code moves from
                // 42756 to 42757 but never overrides another code.
                if (result == 42756)
                  result = 42757;
              }
              else
                if (WorkResult == 42836)
                  throw new EElDNSClientError(42836, "Cannot establish a TLS session without an X.509 certificate validator");
                else
                  if (WorkResult == 42754)
                  {
                    if (result == 42756)
                      result = 42754;
                  }
                  else
                    if (WorkResult != 42756)
                    {
                      LastResult = WorkResult;
                      Stop = true;
                      break;
                    }
              LastResult = WorkResult;
              Stop = false;
              break;
            }
        }
        catch (Throwable e)
        {
          Object[] oo = new Object[1];
          oo[0] = RequestProps;
          SBUtils.freeAndNil(oo);
          Client.unlock();
          SBDNSSEC.dnsClientPool().releaseClient(Client, WorkResult != 42756);
          throw e;
        }

        // A stopping code becomes the result. releaseClient is told whether LastResult differs
        // from 42756.
        if (Stop)
          result = WorkResult;
        Object[] oo = new Object[1];
        oo[0] = RequestProps;
        SBUtils.freeAndNil(oo);
        RequestProps = (TElDNSOverTLSParameters)oo[0];
        Client.unlock();
        SBDNSSEC.dnsClientPool().releaseClient(Client, LastResult != 42756);
        if (Stop)
          return result;
      }

      i++;
      // Rotation moves the head to the end, so the next try uses the next server. After a full
      // pass, [A, B, C] is back in its starting order. On an early return the answering server
      // stays at the head, so the next query on the same list starts with it.
      if (Servers.getCount() > 1)
      {
        Servers.add(Servers.getString(0));
        Servers.removeAt(0);
      }
    }

    return result;
  }

  /**
   * Tries servers over UDP, head first, until one gives a code other than 42754 or 42755, for
   * example 0 or 42752, and returns that code; otherwise it returns the last try's code. Each try
   * goes through queryServer, so once the budget is spent every remaining entry returns 42755
   * without sending.
   */
  public final int queryUdpServers(TElStringList Servers, String name, TSBDNSResourceType type, TElDNSMessage[] Response)
  {
    int i = 0;
    String s;
    TElCustomDNSClient Client;
    int result;
    Response[0] = null;
    Response[0] = null;
    result = 42754;
    while (Servers.getCount() > i)
    {
      // entries may have the form host=address; the address part is queried
      int p = SBStrUtils.stringIndexOf(Servers.getString(0), '=');
      if (p >= 1)
      {
        SBStrUtils.stringSubstring(Servers.getString(0), 1, p - 1);
        s = SBStrUtils.stringSubstring(Servers.getString(0), p + 1);
      }
      else
        s = Servers.getString(0);
      // UDP clients are acquired without the TLS flag and are always released with false, whatever
      // the outcome.
      Client = SBDNSSEC.dnsClientPool().acquireClient(s, false);

      try
      {
        TElDNSMessage[] __dummyResponse1 = new TElDNSMessage[1];
        int __globalReturn = queryServer(Client, name, type, null, __dummyResponse1);
        Response[0] = __dummyResponse1[0];
        result = __globalReturn;
      }
      finally
      {
        SBDNSSEC.dnsClientPool().releaseClient(Client, false);
      }

      // Timeouts and unusable replies move on to the next server. Any other code, including the
      // client errors 42756 and 42757, stops the loop.
      if ((result != 42754) && (result != 42755))
        break;

      i++;
      // Same rotation as in queryTlsServers: the server that answered stays at the head for the
      // next query on this list.
      if (Servers.getCount() > 1)
      {
        Servers.add(Servers.getString(0));
        Servers.removeAt(0);
      }
    }

    return result;
  }

  public void setCertValidator(TElX509CertificateValidator value)
  {
    FCertValidator = value;
  }

  public void setDNSOverTLSPolicy(TSBDNSOverTLSPolicy value)
  {
    FDNSOverTLSPolicy = value;
  }

  public void setOnError(TSBDNSErrorEvent value)
  {
    value.fpcDeepCopy(FOnError);
  }

  public void setOnKeyNeeded(TSBDNSKeyNeededEvent value)
  {
    value.fpcDeepCopy(FOnKeyNeeded);
  }

  public void setOnKeyValidate(TSBDNSKeyValidateEvent value)
  {
    value.fpcDeepCopy(FOnKeyValidate);
  }

  public void setOnPrepare(TSBDNSResolverPrepareEvent value)
  {
    value.fpcDeepCopy(FOnPrepare);
  }

  public void setOnRequest(TSBDNSResolverRequestEvent value)
  {
    value.fpcDeepCopy(FOnRequest);
  }

  public void setOnResponse(TSBDNSResolverResponseEvent value)
  {
    value.fpcDeepCopy(FOnResponse);
  }

  /**
   * The mask leaves all 16 bits as they are, so any short is accepted.
   */
  public void setPort(short value)
  {
    FPort = (short)(value & 0xffff);
  }

  /**
   * lookup may raise this value to its per-server share of the total timeout.
   */
  public void setQueryTimeout(int value)
  {
    FQueryTimeout = value;
  }

  /**
   * Fills the resolver's own list from value through assign instead of keeping value itself.
   */
  public final void setServers(TElStringList value)
  {
    FServers.assign(value);
  }

  /**
   * Zero or a negative value removes the total limit for later lookups.
   */
  public void setTotalTimeout(int value)
  {
    FTotalTimeout = value;
  }

  public void setUseIPv6(boolean value)
  {
    FUseIPv6 = value;
  }

  public void setUseSecurity(boolean value)
  {
    FUseSecurity = value;
  }

  /**
   * Type ordinal 17 is checked with verifyKeys, which proves the key set itself. Every other type
   * goes through verifyRecords.
   */
  public final int verify(TElStringList servers, TElDNSResourceRecordSet rrset, String name, TSBDNSResourceType rrtype)
  {
    int result;
    if (rrtype.fpcOrdinal() != 17)
    {
      result = verifyRecords(servers, rrset, name, rrtype);
    }
    else
    {
      result = verifyKeys(servers, rrset, name);
    }
    return result;
  }

  /**
   * Decides whether the public-key records of domain in RRSet can be accepted. It tries four
   * proofs in order and adds the keys to FKeysCache on the first success: a signature by an
   * already cached key; a self-signature on a key the validation handler approves; a parent
   * delegation-signer record matching a self-signing key; a signature by a key fetched from the
   * signer's zone.
   */
  public final int verifyKeys(TElStringList Servers, TElDNSResourceRecordSet RRSet, String domain)
  {
    int i;
    DnsSecKeyScope scope = new DnsSecKeyScope();
    int SigInd;
    int result = 0;
    scope.resolver = this;
    scope.Criteria = domain;
    scope.RRset = RRSet;

    i = RRSet.findSignature(domain, TSBDNSResourceType.dnsPublicKey, 0);
    // A key set with no signature over its own keys cannot be proven and gets 42780.
    if (i < 0)
      return 42780;

    // signatures made with already trusted keys
    while (i >= 0)
    {
      TElDNSSignatureRecord sig = (TElDNSSignatureRecord)scope.RRset.getItem(i);
      // Cached keys are matched by signer, key tag and algorithm. Several keys may share these, so
      // each one is tried.
      int j = scope.resolver.FKeysCache.findKey(sig.getSigner(), (short)(sig.getKeyTag() & 0xffff), (byte)(sig.getAlgorithm() & 0xff), 0);
      while (j >= 0)
      {
        if (scope.RRset.verify(sig, (TElDNSPublicKeyRecord)scope.resolver.FKeysCache.getItem(j)) == 0)
        {
          result = 0;
          addKeysToCache(scope);
          return result;
        }
        j = scope.resolver.FKeysCache.findKey(sig.getSigner(), (short)(sig.getKeyTag() & 0xffff), (byte)(sig.getAlgorithm() & 0xff), j + 1);
      }

      i = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i + 1);
    }

    // self-signed keys accepted by the key validation handler
    i = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0);
    while (i >= 0)
    {
      TElDNSPublicKeyRecord key = (TElDNSPublicKeyRecord)scope.RRset.getItem(i);
      SigInd = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, key, 0);

      // Java evaluates both arguments before the call, so the validation handler is asked about
      // every key with this owner, and a missing handler throws here.
      if (TSBBoolean.and(SigInd >= 0, scope.resolver.doKeyValidate(key)))
      {
        while (SigInd >= 0)
        {
          // A key is accepted only if one of its own signatures over the set verifies with it.
          if (scope.RRset.verify((TElDNSSignatureRecord)scope.RRset.getItem(SigInd), key) != 0)
            SigInd = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, key, SigInd + 1);
          else
          {
            result = 0;
            addKeysToCache(scope);
            return result;
          }
        }
      }
      i = scope.RRset.find(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i + 1);
    }

    // keys confirmed by a delegation signer record of the parent zone
    TElDNSResourceRecordSet DS = new TElDNSResourceRecordSet();
    try
    {
      // The delegation proof runs only when some key signs the set itself. Otherwise the result is
      // 42780, and only the upper-level search can still succeed.
      if (scope.RRset.findSelfSignedSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0) >= 0)
      {
        TElDNSResourceRecordSet[] __dummyDS2 = new TElDNSResourceRecordSet[1];
        byte[] __dummyStatus3 = new byte[1];
        int ResponseCode = scope.resolver.doLookup(Servers, scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, __dummyDS2, __dummyStatus3);
        DS = __dummyDS2[0];
        int Status = __dummyStatus3[0] & 0xff;
        // When the delegation-signer lookup gives 42753, doDSWorkaround retries it through the
        // parent's name servers.
        if (ResponseCode == 42753)
        {
          byte[] __dummyStatus4 = new byte[1];
          ResponseCode = scope.resolver.doDSWorkaround(Servers, scope.Criteria, DS, __dummyStatus4);
          Status = __dummyStatus4[0] & 0xff;
        }

        // Running out of time ends the key check with 42779 before the upper-level search.
        if (ResponseCode == 42755)
        {
          result = 42779;
          return result;
        }

        // A 42752 code or status 4 gives 42782. A 42754 code, status 2, or code 42753 with status
        // 8 gives 42781. Status 1 gives 42780. Anything else means delegation-signer records came
        // back, and they are checked below.
        if ((ResponseCode == 42752) || (Status == 4))
          result = 42782;
        else
          if ((ResponseCode == 42754) || (Status == 2) || ((ResponseCode == 42753) && (Status == 8)))
            result = 42781;
          else
            if (Status == 1)
              result = 42780;
            else
            {
              result = 42782;
              // Starts at 42782 and succeeds only when a delegation-signer record validates a key
              // of this set and that same key verifies one of the set's signatures.
              for (i = DS.find(scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, 0); i >= 0; i = DS.find(scope.Criteria, TSBDNSResourceType.dnsDelegationSigner, i + 1))
              {
                TElDNSDelegationSignerRecord fpcal = (TElDNSDelegationSignerRecord)DS.getItem(i);
                for (int j = scope.RRset.findKey(fpcal.getName(), (short)(fpcal.getKeyTag() & 0xffff), (byte)(fpcal.getAlgorithm() & 0xff), 0); j >= 0; j = scope.RRset.findKey(fpcal.getName(), (short)(fpcal.getKeyTag() & 0xffff), (byte)(fpcal.getAlgorithm() & 0xff), j + 1))
                {
                  TElDNSPublicKeyRecord RR = (TElDNSPublicKeyRecord)scope.RRset.getItem(j);
                  if (fpcal.validate(RR) == 0)
                  {
                    for (int n = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, RR, 0); n >= 0; n = scope.RRset.findSignature(scope.Criteria, TSBDNSResourceType.dnsPublicKey, RR, n + 1))
                    {
                      if (scope.RRset.verify((TElDNSSignatureRecord)scope.RRset.getItem(n), RR) == 0)
                      {
                        addKeysToCache(scope);
                        result = 0;
                        return result;
                      }
                    }
                  }
                }
              }
            }
      }
      else
        result = 42780;
    }
    finally
    {
      // DS now refers to the set doLookup returned, and that set is freed here.
      Object[] oo4 = new Object[1];
      oo4[0] = DS;
      SBUtils.freeAndNil(oo4);
      DS = (TElDNSResourceRecordSet)oo4[0];
    }

    // signatures made with keys of an upper level zone
    TElDNSResourceRecordSet Keyset = new TElDNSResourceRecordSet();
    try
    {
      // Keyset keeps a signer's keys between iterations. It is fetched again only when it has no
      // key owned by the next signature's signer.
      search:
      for (i = scope.RRset.findSignatureByUpperLevel(scope.Criteria, TSBDNSResourceType.dnsPublicKey, 0); i >= 0; i = scope.RRset.findSignatureByUpperLevel(scope.Criteria, TSBDNSResourceType.dnsPublicKey, i + 1))
      {
        TElDNSSignatureRecord sig2 = (TElDNSSignatureRecord)scope.RRset.getItem(i);
        int KeyInd = Keyset.find(sig2.getSigner(), TSBDNSResourceType.dnsPublicKey, 0);
        if ((Keyset.getCount() == 0) || (KeyInd < 0))
        {
          Keyset.clear();

          TElDNSResourceRecordSet[] __dummyKeyset11 = new TElDNSResourceRecordSet[1];
          byte[] __dummyStatus12 = new byte[1];
          int ResponseCode = scope.resolver.doLookup(Servers, sig2.getSigner(), TSBDNSResourceType.dnsPublicKey, __dummyKeyset11, __dummyStatus12);
          Keyset = __dummyKeyset11[0];
          int Status3 = __dummyStatus12[0] & 0xff;
          // A timeout gives 42779 and ends the search. Other lookup outcomes fold into result,
          // where 42782 outranks 42781.
          if (ResponseCode == 42755)
          {
            result = 42779;
            break;
          }
          if ((ResponseCode == 42752) || (Status3 == 4))
            result = 42782;
          else
            if ((ResponseCode == 42754) || (Status3 == 2))
            {
              if (result != 42782)
                result = 42781;
            }
            else
              if ((ResponseCode == 42753) && (Status3 == 8))
              {
                if (result != 42782)
                  result = 42781;
              }
              else
                if ((Status3 == 1) && (result == 0))
                  result = 42780;
        }

        for (int j = Keyset.findKey(sig2.getSigner(), (short)(sig2.getKeyTag() & 0xffff), (byte)(sig2.getAlgorithm() & 0xff), 0); j >= 0; j = Keyset.findKey(sig2.getSigner(), (short)(sig2.getKeyTag() & 0xffff), (byte)(sig2.getAlgorithm() & 0xff), j + 1))
        {
          // The first signature that verifies with a fetched key proves the set. The set's keys
          // are cached and the search ends with 0.
          if (scope.RRset.verify(sig2, (TElDNSPublicKeyRecord)Keyset.getItem(j)) == 0)
          {
            addKeysToCache(scope);
            result = 0;
            break search;
          }
        }
      }
    }
    finally
    {
      Object[] oo4 = new Object[1];
      oo4[0] = Keyset;
      SBUtils.freeAndNil(oo4);
      Keyset = (TElDNSResourceRecordSet)oo4[0];
    }

    // Without a success, this returns the delegation proof's code as updated by the upper-level
    // search.
    return result;
  }

  /**
   * Checks a reply that says domain has no data of type. It needs a start-of-authority record in
   * the authorities, and returns 42782 without one. It verifies that record's signatures, then
   * tries next-secure proofs, then NSEC3 proofs. It returns 42780 when neither kind is present,
   * and returns a failing start-of-authority code unchanged.
   */
  public final int verifyNonExistenceOfData(TElStringList Servers, TElDNSMessage msg, String domain, TSBDNSResourceType type)
  {
    int result;
    String ZoneName;
    int i;
    i = msg.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
    if (i >= 0)
    {
      ZoneName = ((TElDNSStartOfAuthorityRecord)msg.getAuthorities().getItem(i)).getName();

      // FBypass is raised only around this one verifyRecords call and cleared right after it
      // returns.
      if (type.fpcOrdinal() == 14)
        FBypass = true;
      result = verifyRecords(Servers, msg.getAuthorities(), ZoneName, TSBDNSResourceType.dnsStartOfAuthority);
      FBypass = false;
      if (result == 0)
      {
        int[] __dummyResult1 = {result};
        boolean done = verifyNonExistenceOfDataUsingNSEC(Servers, msg, domain, ZoneName, type, __dummyResult1);
        result = __dummyResult1[0];
        if (!done)
        {
          int[] __dummyResult2 = {result};
          done = verifyNonExistenceOfDataUsingNSEC3(Servers, msg, domain, ZoneName, type, __dummyResult2);
          result = __dummyResult2[0];
          if (!done)
            result = 42780;
        }

        String[] dnsn = new String[1];
        dnsn[0] = ZoneName;
        SBUtils.releaseString(dnsn);
      }
    }
    else
      result = 42782;

    return result;
  }

  /**
   * Returns true when the authorities hold any next-secure record; that means this path has
   * decided, and the code is in Result[0]. False leaves Result[0] for the NSEC3 attempt. A record
   * owned by domain is verified and must not list the type, or the result is 42782. If the
   * signature's label count equals the owner's label count, the proof ends there with 0.
   */
  public final boolean verifyNonExistenceOfDataUsingNSEC(TElStringList Servers, TElDNSMessage msg, String domain, String ZoneName, TSBDNSResourceType type, int[] Result)
  {
    boolean result = false;
    String SearchName;
    int n;
    if (msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) >= 0)
    {
      result = true;

      n = msg.getAuthorities().find(domain, TSBDNSResourceType.dnsNextSecure, 0);
      if (n >= 0)
      {
        Result[0] = verifyRecords(Servers, msg.getAuthorities(), domain, TSBDNSResourceType.dnsNextSecure);
        if (Result[0] != 0)
          return result;
        if (((TElDNSNextSecureRecord)msg.getAuthorities().getItem(n)).getResourceByType(type))
        {
          Result[0] = 42782;
          return result;
        }
        int i = msg.getAuthorities().findSignature(domain, TSBDNSResourceType.dnsNextSecure, 0);
        if ((((TElDNSSignatureRecord)msg.getAuthorities().getItem(i)).getLabels() & 0xff) == SBDNSSECUtils.labelCount(((TElDNSNextSecureRecord)msg.getAuthorities().getItem(n)).getName()))
          return result;
      }

      // Otherwise every next-secure record is scanned for a record covering domain and a
      // wildcard-owned record that does not list the type. Each is verified once. Example:
      // a.example→c.example covering b.example plus a verified *.example record without the type
      // gives 0. Running out of records before finding both gives 42782.
      int t = msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0);
      boolean covered = false;
      boolean WildcardCovered = false;
      while (true)
      {
        if (t < 0)
        {
          Result[0] = 42782;
          break;
        }

        if (!covered
            && (SBDNSSECUtils.compareDomainNames(msg.getAuthorities().getItem(t).getName(), domain) < 0)
            && (SBStrUtils.sameText(((TElDNSNextSecureRecord)msg.getAuthorities().getItem(t)).getNextDomainName(), ZoneName) || (SBDNSSECUtils.compareDomainNames(domain, ((TElDNSNextSecureRecord)msg.getAuthorities().getItem(t)).getNextDomainName()) < 0)))
        {
          Result[0] = verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(t).getName(), TSBDNSResourceType.dnsNextSecure);
          if (Result[0] != 0)
            break;
          covered = true;
        }

        if (!WildcardCovered)
        {
          SearchName = msg.getAuthorities().getItem(t).getName();
          // A wildcard owner is recognised by a leading asterisk.
          if ((SearchName != null) && (SearchName.length() > 0) && (msg.getAuthorities().getItem(t).getName().charAt(0) == '*'))
          {
            Result[0] = verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(t).getName(), TSBDNSResourceType.dnsNextSecure);
            if (Result[0] != 0)
              break;
            if (((TElDNSNextSecureRecord)msg.getAuthorities().getItem(t)).getResourceByType(type))
            {
              Result[0] = 42782;
              break;
            }
            WildcardCovered = true;
          }
        }
        if (covered && WildcardCovered)
          break;
        t = msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, t + 1);
      }
    }
    return result;
  }

  /**
   * Makes the same decision with NSEC3 records and returns true once an NSEC3 record with hash
   * algorithm 1 exists; names in ZoneName are hashed with that record's salt and iteration count.
   * A record owned by the hash of domain must verify and list neither the type nor a canonical
   * name. Otherwise the closest-encloser proof must verify and be followed by a wildcard record
   * (type ordinal not 14) or an opt-out next-closer record (ordinal 14). Any failed condition sets
   * 42782.
   */
  public final boolean verifyNonExistenceOfDataUsingNSEC3(TElStringList Servers, TElDNSMessage msg, String domain, String ZoneName, TSBDNSResourceType type, int[] Result)
  {
    boolean result = false;
    String HashDomain = "";
    int i;
    String SearchName;
    TElNSEC3Hash zone;

    // first NSEC3 record that uses hash algorithm 1
    for (i = msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0); (i >= 0) && ((((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getAlgorithm() & 0xff) != 1); i = msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, i + 1))
    {
    }

    if (i >= 0)
    {
      zone = new TElNSEC3Hash
        (ZoneName, ZoneName,
         ((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getSalt(),
         (short)(((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getIterations() & 0xffff));

      String ClosestEncloser = "";
      try
      {
        // Hashed owner name used to find a record that matches domain exactly.
        SearchName = SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(domain, zone.getSalt(), zone.getIterations() & 0xffff), ZoneName, true);
        i = msg.getAuthorities().find(SearchName, TSBDNSResourceType.dnsNextSecure3, 0);
        if (i < 0)
        {
          int CER;
          int NextCloser;
          String[] dnsn = new String[1];
          dnsn[0] = ClosestEncloser;
          int[] __dummyCER1 = new int[1];
          int[] __dummyNextCloser2 = new int[1];
          boolean ceOK = SBDNSSEC.findClosestEncloser(msg.getAuthorities(), zone, domain, dnsn, __dummyCER1, __dummyNextCloser2);
          ClosestEncloser = dnsn[0];
          CER = __dummyCER1[0];
          NextCloser = __dummyNextCloser2[0];

          if (!ceOK)
            Result[0] = 42782;
          else
            if (((Result[0] = verifyRecords(Servers, msg.getAuthorities(), ((TElDNSNextSecure3Record)msg.getAuthorities().getItem(CER)).getName(), TSBDNSResourceType.dnsNextSecure3)) == 0)
                && ((Result[0] = verifyRecords(Servers, msg.getAuthorities(), ((TElDNSNextSecure3Record)msg.getAuthorities().getItem(NextCloser)).getName(), TSBDNSResourceType.dnsNextSecure3)) == 0))
            {
              if (type.fpcOrdinal() != 14)
              {
                // An empty closest encloser gives the bare wildcard "*". Otherwise "*." is put in
                // front of it before hashing.
                if ((ClosestEncloser == null) || (ClosestEncloser.length() == 0))
                  HashDomain = "*";
                else
                {
                  String[] concatdns = new String[1];
                  concatdns[0] = "";
                  ArrayHelper.concatPair("*.", ClosestEncloser, concatdns);
                  HashDomain = concatdns[0];
                }
                HashDomain = SBDNSSEC.nsec3HashToDomainName(SBDNSSEC.hashNSEC3ToBuffer(HashDomain, zone.getSalt(), zone.getIterations() & 0xffff), ZoneName, true);

                int Cover;
                // The wildcard's record must be owned by exactly the hashed name and use algorithm
                // 1. A record that merely covers the name is not accepted here.
                for (Cover = msg.getAuthorities().find(HashDomain, TSBDNSResourceType.dnsNextSecure3, 0); (Cover >= 0) && ((((TElDNSNextSecure3Record)msg.getAuthorities().getItem(Cover)).getAlgorithm() & 0xff) != 1); Cover = msg.getAuthorities().find(HashDomain, TSBDNSResourceType.dnsNextSecure3, Cover + 1))
                {
                }

                if (Cover < 0)
                  Result[0] = 42782;
                else
                {
                  Result[0] = verifyRecords(Servers, msg.getAuthorities(), HashDomain, TSBDNSResourceType.dnsNextSecure3);
                  if (Result[0] == 0)
                    if ((((TElDNSNextSecure3Record)msg.getAuthorities().getItem(Cover)).getResourceByType(type)) || (((TElDNSNextSecure3Record)msg.getAuthorities().getItem(Cover)).getResourceByType(TSBDNSResourceType.dnsCanonicalName)))
                      Result[0] = 42782;
                }
              }
              else
                if (!(((TElDNSNextSecure3Record)msg.getAuthorities().getItem(NextCloser)).getOptOut()))
                  Result[0] = 42782;
            }
        }
        else
        {
          Result[0] = verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(i).getName(), TSBDNSResourceType.dnsNextSecure3);
          if (Result[0] == 0)
            if (((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getResourceByType(type) || (((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getResourceByType(TSBDNSResourceType.dnsCanonicalName)))
              Result[0] = 42782;
          ClosestEncloser = "";
        }
      }
      finally
      {
        // The hash parameters are freed even when verification throws.
        Object[] oo = new Object[1];
        oo[0] = zone;
        SBUtils.freeAndNil(oo);
        zone = (TElNSEC3Hash)oo[0];
        String[] dmn = new String[1];
        dmn[0] = HashDomain;
        SBUtils.releaseString(dmn);
        dmn = new String[1];
        dmn[0] = ClosestEncloser;
        SBUtils.releaseString(dmn);
      }
      result = true;
    }

    return result;
  }

  /**
   * Checks a reply claiming that domain does not exist. A start-of-authority record must be
   * present and verify; without one the result is 42782. Next-secure records are used when any
   * exist; otherwise the first NSEC3 record with hash algorithm 1 is used, and 42780 is returned
   * if there is none. The result stays 42782 unless every required proof is found.
   */
  public final int verifyNonExistenceOfName(TElStringList Servers, TElDNSMessage msg, String domain, TSBDNSResourceType type)
  {
    DnsSecNameScope scope = new DnsSecNameScope();
    int result;
    int NextName;
    String HashDomain = "";
    int tempres;
    result = 42782;
    scope.hiddenZoneName = "";

    int i = msg.getAuthorities().findAny(TSBDNSResourceType.dnsStartOfAuthority, 0);
    if (i < 0)
      return result;

    scope.ZoneName = ((TElDNSStartOfAuthorityRecord)msg.getAuthorities().getItem(i)).getName();
    tempres = verifyRecords(Servers, msg.getAuthorities(), scope.ZoneName, TSBDNSResourceType.dnsStartOfAuthority);
    if (tempres != 0)
      return tempres;

    if (msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure, 0) < 0)
    {
      // first NSEC3 record that uses hash algorithm 1
      for (i = msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, 0); (i >= 0) && ((((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getAlgorithm() & 0xff) != 1); i = msg.getAuthorities().findAny(TSBDNSResourceType.dnsNextSecure3, i + 1))
      {
      }

      if (i < 0)
        return 42780;

      String ClosestEncloser = "";
      int CER;
      int NC;

      TElNSEC3Hash zone = new TElNSEC3Hash
        (scope.ZoneName, scope.ZoneName,
         ((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getSalt(),
         (short)(((TElDNSNextSecure3Record)msg.getAuthorities().getItem(i)).getIterations() & 0xffff));
      try
      {
        String[] dnsn = new String[1];
        dnsn[0] = ClosestEncloser;
        int[] __dummyCER1 = new int[1];
        int[] __dummyNC2 = new int[1];
        boolean ceRes = SBDNSSEC.findClosestEncloser(msg.getAuthorities(), zone, domain, dnsn, __dummyCER1, __dummyNC2);
        ClosestEncloser = dnsn[0];
        CER = __dummyCER1[0];
        NC = __dummyNC2[0];

        // The closest-encloser record must not list type code 39, and may list a name-server type
        // only together with a start-of-authority type. Failing either condition leaves 42782.
        if (ceRes
            && !((TElDNSNextSecure3Record)msg.getAuthorities().getItem(CER)).getResourceByCode(39)
            && ((!((TElDNSNextSecure3Record)msg.getAuthorities().getItem(CER)).getResourceByType(TSBDNSResourceType.dnsNameServer)) || (((TElDNSNextSecure3Record)msg.getAuthorities().getItem(CER)).getResourceByType(TSBDNSResourceType.dnsStartOfAuthority))))
        {
          tempres = verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(CER).getName(), TSBDNSResourceType.dnsNextSecure3);
          if (tempres == 0)
          {
            tempres = verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(NC).getName(), TSBDNSResourceType.dnsNextSecure3);
            if (tempres == 0)
            {
              if ((ClosestEncloser == null) || (ClosestEncloser.length() == 0))
                HashDomain = "*";
              else
              {
                String[] concatdns = new String[1];
                concatdns[0] = "";
                ArrayHelper.concatPair("*.", ClosestEncloser, concatdns);
                HashDomain = concatdns[0];
              }

              // An NSEC3 record must cover the wildcard below the closest encloser. When none
              // does, the result stays 42782.
              int Cover = SBDNSSEC.findCoveringNSEC3(msg.getAuthorities(), HashDomain, zone);
              if (Cover >= 0)
                result = verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(Cover).getName(), TSBDNSResourceType.dnsNextSecure3);
            }
            else
              result = tempres;
          }
          else
            result = tempres;
        }
      }
      finally
      {
        // The hash parameters are freed and the zone and derived names released, even on an
        // exception.
        Object[] oo = new Object[1];
        oo[0] = zone;
        SBUtils.freeAndNil(oo);
        zone = (TElNSEC3Hash)oo[0];
        String[] tempnsn = new String[1];
        tempnsn[0] = scope.ZoneName;
        SBUtils.releaseString(tempnsn);
        scope.ZoneName = tempnsn[0];
        tempnsn = new String[1];
        tempnsn[0] = ClosestEncloser;
        SBUtils.releaseString(tempnsn);
        tempnsn = new String[1];
        tempnsn[0] = HashDomain;
        SBUtils.releaseString(tempnsn);
      }
    }
    else
    {
      // On the next-secure path, one record must cover domain. Another must cover the wildcard
      // made of "*." and the labels-1 labels extractLabels returns, or just "*" for a single-label
      // name.
      NextName = findCoveringNSEC(scope, msg.getAuthorities(), domain);
      if (NextName >= 0)
      {
        tempres = verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(NextName).getName(), TSBDNSResourceType.dnsNextSecure);
        if (tempres == 0)
        {
          int labels = SBDNSSECUtils.labelCount(domain);
          if (labels != 1)
          {
            String[] concatdns = new String[1];
            concatdns[0] = "";
            ArrayHelper.concatPair("*.", SBDNSSECUtils.extractLabels(domain, labels - 1), concatdns);
            i = findCoveringNSEC(scope, msg.getAuthorities(), concatdns[0]);
          }
          else
            i = findCoveringNSEC(scope, msg.getAuthorities(), "*");

          // Without a wildcard cover the result stays 42782. A record that covers both names is
          // verified only once, so the first verification's 0 is returned. A second, different
          // record is verified and its code returned.
          if (i < 0)
            return result;

          if (NextName != i)
            return verifyRecords(Servers, msg.getAuthorities(), msg.getAuthorities().getItem(i).getName(), TSBDNSResourceType.dnsNextSecure);
        }
        // Reached when the covering record failed verification or covered both names.
        result = tempres;
      }
    }
    return result;
  }

  /**
   * Checks the signatures over the records of type owned by domain in RRSet, starting from 42780.
   * A signature that fails its own validation counts as 42782, unless the code is 42771 or 42772.
   * A valid signature is tried with cached keys, then with keys from the key-needed handler, then
   * with the signer's key set fetched through doLookup. Returns 42780 with no signature, 0 on the
   * first success, and 42779 when time runs out.
   */
  public final int verifyRecords(TElStringList Servers, TElDNSResourceRecordSet RRSet, String domain, TSBDNSResourceType type)
  {
    int result;
    TElDNSSignatureRecord sig;
    int n;
    int i;
    TElDNSResourceRecordSet Keyset = null;
    int tempres;
    int b = 1;
    try
    {
      n = RRSet.findSignature(domain, type, 0);
      if (n >= 0)
      {
        result = 42780;
        search:
        while (n >= 0)
        {
          sig = (TElDNSSignatureRecord)RRSet.getItem(n);
          tempres = sig.validate();
          if (tempres == 0)
          {
            // keys that are already trusted
            i = FKeysCache.findKey(sig.getSigner(), (short)(sig.getKeyTag() & 0xffff), (byte)(sig.getAlgorithm() & 0xff), 0);
            while (i >= 0)
            {
              if (RRSet.verify(sig, (TElDNSPublicKeyRecord)FKeysCache.getItem(i)) == 0)
              {
                result = 0;
                break search;
              }
              i = FKeysCache.findKey(sig.getSigner(), (short)(sig.getKeyTag() & 0xffff), (byte)(sig.getAlgorithm() & 0xff), i + 1);
            }

            // A handler key that verifies ends the check with 0, and a 42779 from the handler
            // (budget spent) ends it as well.
            tempres = verifyWithEvent(RRSet, sig);
            if ((tempres == 0) || (tempres == 42779))
            {
              result = tempres;
              break search;
            }

            // The signer's keys are fetched once, for the first signature that reaches this point,
            // and reused for every later signature.
            if (Keyset == null)
            {
              // With FBypass set, a signature of type ordinal 4 whose signer is the checked name
              // gets 42781, and the next signature is tried without fetching any key.
              if ((type.fpcOrdinal() == 4) && FBypass && SBStrUtils.sameText(domain, sig.getSigner()))
              {
                result = 42781;
                n = RRSet.findSignature(domain, type, n + 1);
                continue;
              }

              Keyset = new TElDNSResourceRecordSet();
              TElDNSResourceRecordSet[] __dummyKeyset1 = new TElDNSResourceRecordSet[1];
              byte[] statuscont = new byte[1];
              int tresult = doLookup(Servers, sig.getSigner(), TSBDNSResourceType.dnsPublicKey, __dummyKeyset1, statuscont);
              Keyset = __dummyKeyset1[0];
              b = statuscont[0] & 0xff;

              // Key lookup outcomes: 42755 gives 42779, 42754 gives 42781, and any other failure
              // or status 4 gives 42782.
              if (tresult == 42755)
              {
                result = 42779;
                break search;
              }

              if (tresult == 42754)
              {
                result = 42781;
                break search;
              }

              if ((tresult != 0) || (b == 4))
              {
                result = 42782;
                break search;
              }
            }

            // Keys are matched by signer, key tag and algorithm. A key that fails to verify sets
            // 42782. A key that verifies yields 0 only when the key set came back with status 8;
            // with status 2 it leaves the result as it was.
            for (i = Keyset.findKey(sig.getSigner(), (short)(sig.getKeyTag() & 0xffff), (byte)(sig.getAlgorithm() & 0xff), 0); i >= 0; i = Keyset.findKey(sig.getSigner(), (short)(sig.getKeyTag() & 0xffff), (byte)(sig.getAlgorithm() & 0xff), i + 1))
            {
              if (RRSet.verify(sig, (TElDNSPublicKeyRecord)Keyset.getItem(i)) != 0)
                result = 42782;
              else
              {
                if (b == 8)
                {
                  result = 0;
                  break search;
                }
                if ((b == 2) && (result == 42781))
                  result = 42781;
              }
            }
          }
          else
          {
            // A signature failing its own validation changes only the starting 42780, never a code
            // set earlier.
            if ((result == 42780) && (tempres != 42771) && (tempres != 42772))
              result = 42782;
          }
          n = RRSet.findSignature(domain, type, n + 1);
        }
      }
      else
        result = 42780;
    }
    finally
    {
      // The fetched key set is freed even when an exception is thrown.
      Object[] oo = new Object[1];
      oo[0] = Keyset;
      SBUtils.freeAndNil(oo);
      Keyset = (TElDNSResourceRecordSet)oo[0];
    }
    return result;
  }

  /**
   * Keeps asking the key-needed handler for keys until one verifies the signature (0) or the
   * handler returns no key or throws (42774). After a key that fails, it also stops with 42779 if
   * the budget is spent. A key the handler marks as handled is freed after its single use. An
   * exception the default handler chooses to rethrow propagates instead of ending the loop.
   */
  public final int verifyWithEvent(TElDNSResourceRecordSet RRSet, TElDNSSignatureRecord Signature)
  {
    int result;
    TSBBoolean Handled;
    Handled = new TSBBoolean();
    while (true)
    {
      // Handled is reset before each request so a previous answer does not carry over.
      TSBBoolean.assign(false).fpcDeepCopy(Handled);
      TElDNSPublicKeyRecord key;
      try
      {
        TElDNSPublicKeyRecord[] __dummyKey1 = new TElDNSPublicKeyRecord[1];
        __dummyKey1[0] = null;
        doKeyNeeded(Signature, __dummyKey1, Handled);
        key = __dummyKey1[0];
        if (key == null)
          break;
      }
      catch (Exception mincaminc)
      {
        if (SBBaseClasses.defaultExceptionHandler(mincaminc, getInternalObjectID()))
          throw mincaminc;
        break;
      }

      result = RRSet.verify(Signature, key);
      if (TSBBoolean.assign(Handled))
      {
        Object[] oo = new Object[1];
        oo[0] = key;
        SBUtils.freeAndNil(oo);
        key = (TElDNSPublicKeyRecord)oo[0];
      }
      if (result == 0)
        return result;
      // The budget is checked only after a key fails, so time is what stops a handler that keeps
      // supplying keys.
      if (!checkTimeLeft())
        return 42779;
    }

    return 42774;
  }

  /**
   * Creates a resolver through a CreateInvoker built from clazz and the method name
   * create__fpcvirtualclassmethod__. The instance comes from the static method of that name, as
   * the invoker resolves it for clazz.
   */
  public static TElDNSResolver create(Class clazz)
  {
    CreateInvoker fpcInvoker = new CreateInvoker();
    new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(fpcInvoker);
    return fpcInvoker.invoke();
  }

  /**
   * Implementation the invoker reaches for this class. It returns a resolver with the defaults of
   * the field initialisers.
   */
  public static TElDNSResolver create__fpcvirtualclassmethod__(Class clazz)
  {
    return new TElDNSResolver();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Binds a receiver, method name and parameter types through VirtualClassMethodInvoker, and casts
   * the call's result to TElDNSResolver.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker
  {
    public CreateInvoker()
    {
    }

    public CreateInvoker(Object receiver, String methodName, Class[] methodProfile)
    {
      super(receiver, methodName, methodProfile);
    }

    public final TElDNSResolver invoke()
    {
      // The call passes no arguments. A result of another type makes the cast throw
      // ClassCastException.
      return (TElDNSResolver)invokeObjectFunc(new Object[]{});
    }

    public CreateInvoker(MethodRecord aMethod)
    {
      super(aMethod);
    }
  }

  // initialization part
  static
  {
    // Runs the empty typed-constant initialiser once, when the class loads.
    fpc_init_typed_consts_helper();
  }
}
