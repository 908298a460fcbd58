/*
 * Reads the XAdES qualifying properties of an XML signature handed over by a TElXMLVerifier,
 * gathers the timestamps they carry into six per-category lists of TElClientTSPInfo, and validates
 * the signer certificate and those timestamps. load must run first: it copies the signature parts
 * into inherited fields, picks out the signing certificates and fills the lists through
 * loadUnsignedSignatureProperties. validate then walks the lists in a fixed stage order through
 * internalValidateTimestamps and validateTimestamps, which check each info against its XML
 * timestamp element with checkTimestamp and raise the start and result events. The add...Timestamp
 * methods extend the unsigned properties through the inherited processor, and clearTSPInfos and
 * Destroy free the infos the lists hold.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNodeSet;

/**
 * Most inherited fields read here, such as FQualifyingProperties, FReferences and FXAdESVersion,
 * are filled by load, so getters and checks called before load return only default values.
 */
public class TElXAdESVerifier extends TElXAdESProcessor
{
	/**
	 * Appends every entry of src to the combined list in scope, in order and without skipping
	 * nulls or duplicates; an empty src leaves it unchanged. The do-while starts its index at -1
	 * and runs only when the count minus one is at least 0.
	 */
	public static final void addToTSPInfos(TimestampDataScope scope, ArrayList src) {
    int __NN_counter_0 = src.getCount() - 1;
    int __NN_itr_0 = -1;
    if (__NN_counter_0 >= 0)
    {
      do
      {
        ++__NN_itr_0;
        scope.TSPInfos.add_2((Object)src.getItem(__NN_itr_0));
      } while (__NN_counter_0 > __NN_itr_0);
    }
  }
	
	/**
	 * Copies into scope.Certs the certificates of each timestamp info whose last validation result
	 * is 0, skipping certificates already found by indexOf, so calling it for several lists that
	 * share one store adds each certificate once.
	 */
	public static final void extractTimestampCertificates(CertExtractionScope scope, ArrayList list) {
    int __NN_counter_0 = list.getCount() - 1;
    int __NN_itr_0 = -1;
    if (__NN_counter_0 >= 0)
    {
      do
      {
        ++__NN_itr_0;
        TElClientTSPInfo i = ((TElClientTSPInfo)((TElClientTSPInfo)list.getItem(__NN_itr_0)));
        // A null entry jumps to the loop condition, so the remaining items are still visited.
        if (i == null) { continue; }
        
        if (i.getLastValidationResult() == 0)
        {
          int __NN_counter_1 = i.getCertificates().getCount() - 1;
          int cert_i = -1;
          if (__NN_counter_1 >= 0)
          {
            do
            {
              ++cert_i;
              if (scope.Certs.indexOf(i.getCertificates().getCertificate(cert_i)) < 0)
                scope.Certs.add((TElX509Certificate)i.getCertificates().getCertificate(cert_i), true);
            } while (__NN_counter_1 > cert_i);
          }
        }
      } while (__NN_counter_0 > __NN_itr_0);
    }
  }
	
  /**
   * Validates one category of timestamps and folds the outcome into shared one-element arrays:
   * befores holds the running validity, befores1 and befores2 the earliest and latest times of
   * valid timestamps, and scope.Reasons the reason bits. stage is passed to both events so a
   * handler can tell categories apart, and the two flag arguments are the bits set for invalid and
   * incomplete results. The validity only gets worse: invalid forces xsvInvalid, incomplete turns
   * xsvValid into xsvIncomplete, and valid leaves it as it was.
   */
  public static final void validateTimestamps(ValidationScope scope, ArrayList tspInfos, int stage, TSBXAdESValidity[] befores, Date[] befores1, Date[] befores2, int invalidReasonFlag, int incompleteReasonFlag) {
    // Every path that reads this value first assigns it from the chain decision or sets it to
    // valid.
    TSBXAdESValidity curValidity = TSBXAdESValidity.xsvInvalid;
    boolean validateTimestamp = false; boolean validateChain = false;
    int __NN_counter_0 = tspInfos.getCount() - 1;
    int __NN_itr_0 = -1;
    if (__NN_counter_0 >= 0)
    {
      do
      {
        ++__NN_itr_0;
        TElClientTSPInfo i = ((TElClientTSPInfo)((TElClientTSPInfo)tspInfos.getItem(__NN_itr_0)));
        // Without a start handler both checks are on; with one, the handler receives both flags
        // set to true and may clear either for this timestamp only.
        if (scope.owner.FOnTimestampValidationStart.method.method == null)
        {
          validateTimestamp = true;
          validateChain = true;
        }
        else
        {
          TElXAdESTimestampValidationStartEventParams ps = new  TElXAdESTimestampValidationStartEventParams();
          try
          {
            ps.ValidateSignature = true;
            ps.ValidateChain = true;
            scope.owner.FOnTimestampValidationStart.invoke(scope.owner, i, stage, (TElXAdESTimestampValidationStartEventParams)ps);
            validateTimestamp = ps.ValidateSignature;
            validateChain = ps.ValidateChain;
          }
          finally
          {
            // The params object lives only for this call and is released in finally even if the
            // handler throws.
            Object [] __NN_tmpf_0 = new Object []{ps};
            SBUtils.freeAndNil(__NN_tmpf_0);
            ps = (TElXAdESTimestampValidationStartEventParams)__NN_tmpf_0[0];
          }
        }
        // A handler that turned off the signature check gets a result event with false and
        // cvChainUnvalidated, and the timestamp changes neither the validity nor the reason bits.
        if (!validateTimestamp)
        {
          if (scope.owner.FOnTimestampValidationResult.method.method != null)
            scope.owner.FOnTimestampValidationResult.invoke(scope.owner, i, stage, false, TSBCertificateValidity.cvChainUnvalidated, 0);
          continue;
        }
        // A null entry makes the whole stage invalid; the result event still fires, with the null
        // info.
        if (i == null)
        {
          scope.Reasons[0] |= invalidReasonFlag;
          befores[0] = TSBXAdESValidity.xsvInvalid;
          if (scope.owner.FOnTimestampValidationResult.method.method != null)
            scope.owner.FOnTimestampValidationResult.invoke(scope.owner, i, stage, false, TSBCertificateValidity.cvChainUnvalidated, 0);
          continue;
        }
        // A timestamp dated after the validation moment scope.VM is skipped with no event, flag or
        // change in validity; with VM at 12:00, a timestamp at 12:05 is ignored.
        if (SBUtils.dateTimeCompare(i.getTime(), scope.VM) > 0)
        {
          continue;
        }
        // The stored last validation result must be 0 and checkTimestamp must confirm the info
        // against its XML element; failing either leads to the invalid branch below.
        if (i.getLastValidationResult() == 0 && scope.owner.checkTimestamp(i))
        {
          // With the chain check turned off by the handler, the owner's last certificate validity
          // is reset so the result event reports cvChainUnvalidated, and the timestamp counts as
          // valid.
          if (!validateChain)
          {
            scope.owner.FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
            scope.owner.FLastCertificateValidityReason = 0;
            curValidity = TSBXAdESValidity.xsvValid;
          }
          else
            curValidity = scope.owner.validateCertificate(i.getSignerCertificate());
          // The event passes true because the timestamp itself checked out, together with the
          // owner's last certificate validity and reason as they stand after the chain decision
          // above.
          if (scope.owner.FOnTimestampValidationResult.method.method != null)
            scope.owner.FOnTimestampValidationResult.invoke(scope.owner, i, stage, true, scope.owner.FLastCertificateValidity, scope.owner.FLastCertificateValidityReason);
          // An incomplete chain sets the incomplete bit and downgrades only a running xsvValid; a
          // running xsvInvalid stays invalid.
          if (((curValidity.fpcOrdinal()) == (TSBXAdESValidity.xsvIncomplete.fpcOrdinal())))
          {
            scope.Reasons[0] |= incompleteReasonFlag;
            if (((befores[0].fpcOrdinal()) == (TSBXAdESValidity.xsvValid.fpcOrdinal())))
              befores[0] = TSBXAdESValidity.xsvIncomplete;
            continue;
          }
          else if (((curValidity.fpcOrdinal()) == (TSBXAdESValidity.xsvInvalid.fpcOrdinal())))
          {
            // An invalid chain sets the invalid bit and forces xsvInvalid whatever earlier stages
            // produced.
            scope.Reasons[0] |= invalidReasonFlag;
            befores[0] = TSBXAdESValidity.xsvInvalid;
            continue;
          }
          else
          {
            // keep the earliest and the latest time of the valid timestamps
            if ((SBUtils.dateTimeEquals(befores1[0], SBUtils.emptyDateTime())) || SBUtils.dateTimeCompare(befores1[0], i.getTime()) > 0) befores1[0] = (Date)i.getTime();
            // An empty date counts as unset, so the first valid time fills both slots; with valid
            // times 10:00 then 09:00, befores1 ends at 09:00 and befores2 at 10:00.
            if ((SBUtils.dateTimeEquals(befores2[0], SBUtils.emptyDateTime())) || SBUtils.dateTimeCompare(befores2[0], i.getTime()) < 0) befores2[0] = (Date)i.getTime();
            continue;
          }
        }
        else
        {
          // Failing either check marks the stage invalid and reports false with cvChainUnvalidated
          // to the result handler.
          scope.Reasons[0] |= invalidReasonFlag;
          befores[0] = TSBXAdESValidity.xsvInvalid;
          if (scope.owner.FOnTimestampValidationResult.method.method != null)
            scope.owner.FOnTimestampValidationResult.invoke(scope.owner, i, stage, false, TSBCertificateValidity.cvChainUnvalidated, 0);
          continue;
        }
      } while (__NN_counter_0 > __NN_itr_0);
    }
  }
	
	/**
	 * Set by load from the signed properties; null before that, which getCertIDV2Count reports as
	 * 0 and getCertIDV2 rejects for every index.
	 */
	protected TElXMLCertIDListV2 FCertIDV2s;
	
	/**
	 * Used with FCertIDV2s in load to pick matching certificates into FSigningCertificates; null
	 * before load.
	 */
	protected TElXMLCertIDList FCertIDs;
	
	/**
	 * Caller-supplied store that load searches first for certificates matching the
	 * signing-certificate IDs; held by reference and not freed in Destroy, so it must be set
	 * before load to take effect.
	 */
	protected TElCustomCertStorage FCertStorage;
	
	/**
	 * Earliest time among valid signature, SigAndRefs and archive timestamps, written by
	 * internalValidateTimestamps; the empty date means none was found, and clearTSPInfos resets
	 * it.
	 */
	protected Date FCertifiedSigningTime = SBUtils.emptyDateTime();
	
	/**
	 * Signature timestamp info chosen by loadUnsignedSignatureProperties; it points into
	 * FSignatureTSPInfos and is not freed on its own, so clearTSPInfos only nulls it.
	 */
	protected TElClientTSPInfo FTSPInfo;
	
	/**
	 * Set only by load(TElXMLProcessor); validate and loadPKICache act on it only when it is a
	 * TElXMLVerifier.
	 */
	protected TElXMLProcessor FVerifier;
	
	/**
	 * Latest time among valid archive timestamps, written by internalValidateTimestamps and reset
	 * by clearTSPInfos.
	 */
	protected Date FLastArchivalTime = SBUtils.emptyDateTime();
	
	/**
	 * A handler is present when its method field is not null, which validateTimestamps checks
	 * before each invoke.
	 */
	protected TSBXAdESTimestampValidationStartEvent FOnTimestampValidationStart = new TSBXAdESTimestampValidationStartEvent();
	
	protected TSBXAdESTimestampValidationResultEvent FOnTimestampValidationResult = new TSBXAdESTimestampValidationResultEvent();
	
	/**
	 * Per-category timestamp infos filled by loadUnsignedSignatureProperties; the lists own their
	 * infos, since clearTSPInfos frees each one and Destroy frees the lists.
	 */
	protected ArrayList FIndividualDataObjectsTSPInfos = new ArrayList();
	
	protected ArrayList FAllDataObjectsTSPInfos = new ArrayList();
	
	protected ArrayList FSignatureTSPInfos = new ArrayList();
	
	/**
	 * Holds infos from both the older and the V2 refs-only XML lists, older ones first, and
	 * checkTimestamp relies on that order; the SigAndRefs and archive lists below are filled the
	 * same way.
	 */
	protected ArrayList FRefsOnlyTSPInfos = new ArrayList();
	
	protected ArrayList FSigAndRefsTSPInfos = new ArrayList();
	
	protected ArrayList FArchiveTSPInfos = new ArrayList();
	
	/**
	 * Frees every info in all six lists, empties them, and resets the chosen signature timestamp
	 * and both derived times. FTSPInfo is nulled first because the info it points to is freed
	 * below. Each slot is set to null right after Free, before the list is cleared.
	 */
	public final void clearTSPInfos() {
    FTSPInfo = null;
    int __NN_counter_0 = FIndividualDataObjectsTSPInfos.getCount() - 1;
    int __NN_itr_0 = -1;
    if (__NN_counter_0 >= 0)
    {
      do
      {
        ++__NN_itr_0;
        ((TElClientTSPInfo)((TElClientTSPInfo)FIndividualDataObjectsTSPInfos.getItem(__NN_itr_0))).Free();
        FIndividualDataObjectsTSPInfos.setItem(__NN_itr_0, null);
      } while (__NN_counter_0 > __NN_itr_0);
    }
    FIndividualDataObjectsTSPInfos.clear();
    int __NN_counter_1 = FAllDataObjectsTSPInfos.getCount() - 1;
    int __NN_itr_1 = -1;
    if (__NN_counter_1 >= 0)
    {
      do
      {
        ++__NN_itr_1;
        ((TElClientTSPInfo)((TElClientTSPInfo)FAllDataObjectsTSPInfos.getItem(__NN_itr_1))).Free();
        FAllDataObjectsTSPInfos.setItem(__NN_itr_1, null);
      } while (__NN_counter_1 > __NN_itr_1);
    }
    FAllDataObjectsTSPInfos.clear();
    int __NN_counter_2 = FSignatureTSPInfos.getCount() - 1;
    int __NN_itr_2 = -1;
    if (__NN_counter_2 >= 0)
    {
      do
      {
        ++__NN_itr_2;
        ((TElClientTSPInfo)((TElClientTSPInfo)FSignatureTSPInfos.getItem(__NN_itr_2))).Free();
        FSignatureTSPInfos.setItem(__NN_itr_2, null);
      } while (__NN_counter_2 > __NN_itr_2);
    }
    FSignatureTSPInfos.clear();
    int __NN_counter_3 = FRefsOnlyTSPInfos.getCount() - 1;
    int __NN_itr_3 = -1;
    if (__NN_counter_3 >= 0)
    {
      do
      {
        ++__NN_itr_3;
        ((TElClientTSPInfo)((TElClientTSPInfo)FRefsOnlyTSPInfos.getItem(__NN_itr_3))).Free();
        FRefsOnlyTSPInfos.setItem(__NN_itr_3, null);
      } while (__NN_counter_3 > __NN_itr_3);
    }
    FRefsOnlyTSPInfos.clear();
    int __NN_counter_4 = FSigAndRefsTSPInfos.getCount() - 1;
    int __NN_itr_4 = -1;
    if (__NN_counter_4 >= 0)
    {
      do
      {
        ++__NN_itr_4;
        ((TElClientTSPInfo)((TElClientTSPInfo)FSigAndRefsTSPInfos.getItem(__NN_itr_4))).Free();
        FSigAndRefsTSPInfos.setItem(__NN_itr_4, null);
      } while (__NN_counter_4 > __NN_itr_4);
    }
    FSigAndRefsTSPInfos.clear();
    int __NN_counter_5 = FArchiveTSPInfos.getCount() - 1;
    int __NN_itr_5 = -1;
    if (__NN_counter_5 >= 0)
    {
      do
      {
        ++__NN_itr_5;
        ((TElClientTSPInfo)((TElClientTSPInfo)FArchiveTSPInfos.getItem(__NN_itr_5))).Free();
        FArchiveTSPInfos.setItem(__NN_itr_5, null);
      } while (__NN_counter_5 > __NN_itr_5);
    }
    FArchiveTSPInfos.clear();
    // Both times were derived from the freed infos, so they go back to the empty date that means
    // unset.
    FCertifiedSigningTime = SBUtils.emptyDateTime();
    FLastArchivalTime = SBUtils.emptyDateTime();
  }
	
	/**
	 * Throws EElXMLAdESError 724995 with the index for a negative index or one at or past the
	 * count; with 2 entries, indexes 0 and 1 are valid and 2 throws. Every indexed timestamp
	 * getter below uses the same check.
	 */
	public final TElClientTSPInfo getAllDataObjectsTimestamp(int index) {
    if (index < 0 || FAllDataObjectsTSPInfos.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return (TElClientTSPInfo)FAllDataObjectsTSPInfos.getItem(index);
  }
	
	public final int getAllDataObjectsTimestampCount() {
    return FAllDataObjectsTSPInfos.getCount();
  }
	
	/**
	 * Plural alias that delegates, bounds check included; the other plural getters do the same.
	 */
	public final TElClientTSPInfo getAllDataObjectsTimestamps(int index) {
    return getAllDataObjectsTimestamp(index);
  }
	
	public final TElClientTSPInfo getArchiveTimestamp(int index) {
    if (index < 0 || FArchiveTSPInfos.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return (TElClientTSPInfo)FArchiveTSPInfos.getItem(index);
  }
	
	public final int getArchiveTimestampCount() {
    return FArchiveTSPInfos.getCount();
  }
	
	public final TElClientTSPInfo getArchiveTimestamps(int index) {
    return getArchiveTimestamp(index);
  }
	
	/**
	 * A null list throws for every index, matching getCertIDCount returning 0 before load.
	 */
	public final TElXMLCertID getCertID(int index) {
    if (FCertIDs == null || index < 0 || FCertIDs.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return FCertIDs.getCertID(index);
  }
	
	public final int getCertIDCount() {
    if (FCertIDs == null)
    {
      return 0;
    }
    return FCertIDs.getCount();
  }
	
	public final TElXMLCertIDV2 getCertIDV2(int index) {
    if (FCertIDV2s == null || index < 0 || FCertIDV2s.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return FCertIDV2s.getCertID(index);
  }
	
	public final int getCertIDV2Count() {
    if (FCertIDV2s == null)
    {
      return 0;
    }
    return FCertIDV2s.getCount();
  }
	
	public final TElXMLCertIDV2 getCertIDV2s(int index) {
    return getCertIDV2(index);
  }
	
	public final TElXMLCertID getCertIDs(int index) {
    return getCertID(index);
  }
	
	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}
	
	public Date getCertifiedSigningTime()
	{
		return FCertifiedSigningTime;
	}
	
	/**
	 * Bit set built by load: 0x1 signer role, 0x2 production place, 0x4 signer role V2, 0x8
	 * production place V2, each bit present only when that property is non-empty.
	 */
	public int getIncluded()
	{
		return FIncluded;
	}
	
	public final TElClientTSPInfo getIndividualDataObjectsTimestamp(int index) {
    if (index < 0 || FIndividualDataObjectsTSPInfos.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return (TElClientTSPInfo)FIndividualDataObjectsTSPInfos.getItem(index);
  }
	
	public final int getIndividualDataObjectsTimestampCount() {
    return FIndividualDataObjectsTSPInfos.getCount();
  }
	
	public final TElClientTSPInfo getIndividualDataObjectsTimestamps(int index) {
    return getIndividualDataObjectsTimestamp(index);
  }
	
	/**
	 * True only when qualifying properties are loaded and non-empty; null or empty properties give
	 * false.
	 */
	public final boolean getIsEnabled() {
    return (FQualifyingProperties != null && !FQualifyingProperties.isEmpty());
  }
	
	public Date getLastArchivalTime()
	{
		return FLastArchivalTime;
	}
	
	/**
	 * Returns a fresh event object filled by fpcDeepCopy rather than the field itself, so
	 * rebinding the returned object does not touch the verifier's handler; the other event getters
	 * work the same way.
	 */
	public TSBXAdESRetrieveCRLEvent getOnRetrieveCRL() {
    TSBXAdESRetrieveCRLEvent ev = new TSBXAdESRetrieveCRLEvent();
    FOnRetrieveCRL.fpcDeepCopy(ev);
    return ev;
  }
	
	public TSBXAdESRetrieveCertificateEvent getOnRetrieveCertificate() {
    TSBXAdESRetrieveCertificateEvent ev = new TSBXAdESRetrieveCertificateEvent();
    FOnRetrieveCertificate.fpcDeepCopy(ev);
    return ev;
  }
	
	public TSBXAdESRetrieveCertificateV2Event getOnRetrieveCertificateV2() {
    TSBXAdESRetrieveCertificateV2Event ev = new TSBXAdESRetrieveCertificateV2Event();
    FOnRetrieveCertificateV2.fpcDeepCopy(ev);
    return ev;
  }
	
	public TSBXAdESRetrieveOCSPResponseEvent getOnRetrieveOCSPResponse() {
    TSBXAdESRetrieveOCSPResponseEvent ev = new TSBXAdESRetrieveOCSPResponseEvent();
    FOnRetrieveOCSPResponse.fpcDeepCopy(ev);
    return ev;
  }
	
	public TSBXAdESTimestampValidationResultEvent getOnTimestampValidationResult() {
    TSBXAdESTimestampValidationResultEvent ev = new TSBXAdESTimestampValidationResultEvent();
    FOnTimestampValidationResult.fpcDeepCopy(ev);
    return ev;
  }
	
	public TSBXAdESTimestampValidationStartEvent getOnTimestampValidationStart() {
    TSBXAdESTimestampValidationStartEvent ev = new TSBXAdESTimestampValidationStartEvent();
    FOnTimestampValidationStart.fpcDeepCopy(ev);
    return ev;
  }
	
	public TElXMLSignaturePolicyId getPolicyId()
	{
		return FPolicyId;
	}
	
	public TElXMLSignatureProductionPlace getProductionPlace()
	{
		return FProductionPlace;
	}
	
	public TElXMLSignatureProductionPlaceV2 getProductionPlaceV2()
	{
		return FProductionPlaceV2;
	}
	
	public TElXMLQualifyingProperties getQualifyingProperties()
	{
		return FQualifyingProperties;
	}
	
	public TElXMLQualifyingPropertiesReferenceList getQualifyingPropertiesReferences()
	{
		return FQualifyingPropertiesReferences;
	}
	
	public final TElClientTSPInfo getRefsOnlyTimestamp(int index) {
    if (index < 0 || FRefsOnlyTSPInfos.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return (TElClientTSPInfo)FRefsOnlyTSPInfos.getItem(index);
  }
	
	public final int getRefsOnlyTimestampCount() {
    return FRefsOnlyTSPInfos.getCount();
  }
	
	public final TElClientTSPInfo getRefsOnlyTimestamps(int index) {
    return getRefsOnlyTimestamp(index);
  }
	
	public final TElClientTSPInfo getSigAndRefsTimestamp(int index) {
    if (index < 0 || FSigAndRefsTSPInfos.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return (TElClientTSPInfo)FSigAndRefsTSPInfos.getItem(index);
  }
	
	public final int getSigAndRefsTimestampCount() {
    return FSigAndRefsTSPInfos.getCount();
  }
	
	public final TElClientTSPInfo getSigAndRefsTimestamps(int index) {
    return getSigAndRefsTimestamp(index);
  }
	
	public final TElClientTSPInfo getSignatureTimestamp(int index) {
    if (index < 0 || FSignatureTSPInfos.getCount() <= index)
    {
      throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
    }
    return (TElClientTSPInfo)FSignatureTSPInfos.getItem(index);
  }
	
	public final int getSignatureTimestampCount() {
    return FSignatureTSPInfos.getCount();
  }
	
	public final TElClientTSPInfo getSignatureTimestamps(int index) {
    return getSignatureTimestamp(index);
  }
	
	public TElXMLSignerRole getSignerRole()
	{
		return FSignerRole;
	}
	
	public TElXMLSignerRoleV2 getSignerRoleV2()
	{
		return FSignerRoleV2;
	}
	
	public TElCustomCertStorage getSigningCertificates()
	{
		return FSigningCertificates;
	}
	
	public Date getSigningTime()
	{
		return FSigningTime;
	}
	
	@Override
	public TElXMLTimeStampValidationDataList getTimeStampValidationDataList()
	{
		return super.getTimeStampValidationDataList();
	}
	
	/**
	 * Null until loadUnsignedSignatureProperties finds a signature timestamp it can match.
	 */
	public TElClientTSPInfo getTimestamp()
	{
		return FTSPInfo;
	}
	
	/**
	 * Form code set by load from the unsigned properties, then adjusted for V2 properties and for
	 * an empty policy identifier.
	 */
	public short getXAdESForm()
	{
		return FXAdESForm;
	}
	
	/**
	 * Version code from the qualifying properties; load raises 3 to 4 when newer lists are
	 * present, and upgradeToXAdESv141 does the same on demand.
	 */
	public short getXAdESVersion()
	{
		return FXAdESVersion;
	}
	
	/**
	 * Copies the given handler into the existing field object instead of replacing the field; the
	 * other setters below do the same.
	 */
	public void setOnRetrieveCRL(TSBXAdESRetrieveCRLEvent value) {
    value.fpcDeepCopy(FOnRetrieveCRL);
  }
	
	public void setOnRetrieveCertificate(TSBXAdESRetrieveCertificateEvent value) {
    value.fpcDeepCopy(FOnRetrieveCertificate);
  }
	
	public void setOnRetrieveCertificateV2(TSBXAdESRetrieveCertificateV2Event value) {
    value.fpcDeepCopy(FOnRetrieveCertificateV2);
  }
	
	public void setOnRetrieveOCSPResponse(TSBXAdESRetrieveOCSPResponseEvent value) {
    value.fpcDeepCopy(FOnRetrieveOCSPResponse);
  }
	
	public void setOnTimestampValidationResult(TSBXAdESTimestampValidationResultEvent value) {
    value.fpcDeepCopy(FOnTimestampValidationResult);
  }
	
	public void setOnTimestampValidationStart(TSBXAdESTimestampValidationStartEvent value) {
    value.fpcDeepCopy(FOnTimestampValidationStart);
  }
	
	public TElXAdESVerifier() {
    this(null);
  }
	
	/**
	 * The signing-certificate store created here is marked as owned and is freed by Destroy.
	 */
	public TElXAdESVerifier(EventSender owner) {
    FSigningCertificates = new TElMemoryCertStorage(null);
    FOwnSigningCertificates = true;
  }
	
	/**
	 * Objects taken from the qualifying properties are only dereferenced, while the
	 * signing-certificate store and the six lists are freed. clearTSPInfos must run before the
	 * lists are freed because it walks them to free each info, and super.Destroy runs last so
	 * inherited state is still present during this cleanup.
	 */
	@Override
	public void Destroy() {
    FCertIDs = null;
    FCertIDV2s = null;
    FPolicyId = null;
    FProductionPlace = null;
    FProductionPlaceV2 = null;
    FSignerRole = null;
    FSignerRoleV2 = null;
    FQualifyingPropertiesReferences = null;
    Object [] __NN_tmpf_0 = new Object []{FSigningCertificates};
    SBUtils.freeAndNil(__NN_tmpf_0);
    FSigningCertificates = (TElCustomCertStorage)__NN_tmpf_0[0];
    clearTSPInfos();
    Object [] __NN_tmpf_1 = new Object []{FIndividualDataObjectsTSPInfos};
    SBUtils.freeAndNil(__NN_tmpf_1);
    FIndividualDataObjectsTSPInfos = (ArrayList)__NN_tmpf_1[0];
    Object [] __NN_tmpf_2 = new Object []{FAllDataObjectsTSPInfos};
    SBUtils.freeAndNil(__NN_tmpf_2);
    FAllDataObjectsTSPInfos = (ArrayList)__NN_tmpf_2[0];
    Object [] __NN_tmpf_3 = new Object []{FSignatureTSPInfos};
    SBUtils.freeAndNil(__NN_tmpf_3);
    FSignatureTSPInfos = (ArrayList)__NN_tmpf_3[0];
    Object [] __NN_tmpf_4 = new Object []{FRefsOnlyTSPInfos};
    SBUtils.freeAndNil(__NN_tmpf_4);
    FRefsOnlyTSPInfos = (ArrayList)__NN_tmpf_4[0];
    Object [] __NN_tmpf_5 = new Object []{FSigAndRefsTSPInfos};
    SBUtils.freeAndNil(__NN_tmpf_5);
    FSigAndRefsTSPInfos = (ArrayList)__NN_tmpf_5[0];
    Object [] __NN_tmpf_6 = new Object []{FArchiveTSPInfos};
    SBUtils.freeAndNil(__NN_tmpf_6);
    FArchiveTSPInfos = (ArrayList)__NN_tmpf_6[0];
    super.Destroy();
  }
	
	/**
	 * Requires qualifying properties with an XML element, otherwise throws 726285; code 7 is the
	 * same value checkTimestamp assigns to an archive stamp found in the older list.
	 */
	@Override
	public int addArchiveTimestamp(TElCustomTSPClient timestamper, TElXMLCustomFormatter formatter) {
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    return addUnsignedPropertiesTimestamp(timestamper, 7, formatter);
  }
	
	public final int addArchiveTimestampV141(TElCustomTSPClient timestamper) {
    return addArchiveTimestampV141(timestamper, null);
  }
	
	/**
	 * upgradeToXAdESv141 runs before the property check, so a version other than 3 or 4 throws
	 * 726273 even when properties exist, and version 3 is raised to 4 even if the check then
	 * throws.
	 */
	public final int addArchiveTimestampV141(TElCustomTSPClient timestamper, TElXMLCustomFormatter formatter) {
    upgradeToXAdESv141();
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    return addUnsignedPropertiesTimestamp(timestamper, 7, formatter);
  }
	
	@Override
	public void addCounterSignature(TElXMLProcessor signingProcessor, TElXMLCustomFormatter formatter) {
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    super.addCounterSignature(signingProcessor, formatter);
  }
	
	@Override
	public int addRefsOnlyTimestamp(TElCustomTSPClient timestamper, TElXMLCustomFormatter formatter) {
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    // Code 2 matches the value checkTimestamp uses for a refs-only stamp in the older list.
    return addUnsignedPropertiesTimestamp(timestamper, 2, formatter);
  }
	
	public final int addRefsOnlyTimestampV2(TElCustomTSPClient timestamper) {
    return addRefsOnlyTimestampV2(timestamper, null);
  }
	
	public final int addRefsOnlyTimestampV2(TElCustomTSPClient timestamper, TElXMLCustomFormatter formatter) {
    upgradeToXAdESv141();
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    // 64 is the value checkTimestamp switches to when a refs-only stamp sits in the V2 list.
    return addUnsignedPropertiesTimestamp(timestamper, 64, formatter);
  }
	
	@Override
	public int addSigAndRefsTimestamp(TElCustomTSPClient timestamper, TElXMLCustomFormatter formatter) {
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    // Code 3 matches the value checkTimestamp uses for a SigAndRefs stamp in the older list.
    return addUnsignedPropertiesTimestamp(timestamper, 3, formatter);
  }
	
	public final int addSigAndRefsTimestampV2(TElCustomTSPClient timestamper) {
    return addSigAndRefsTimestampV2(timestamper, null);
  }
	
	public final int addSigAndRefsTimestampV2(TElCustomTSPClient timestamper, TElXMLCustomFormatter formatter) {
    upgradeToXAdESv141();
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    // 65 is the value checkTimestamp switches to when a SigAndRefs stamp sits in the V2 list.
    return addUnsignedPropertiesTimestamp(timestamper, 65, formatter);
  }
	
	@Override
	public int addSignatureTimestamp(TElCustomTSPClient timestamper, TElXMLCustomFormatter formatter) {
    if (FQualifyingProperties == null || FQualifyingProperties.getXMLElement() == null)
    {
      throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");
    }
    // Code 1 matches the value checkTimestamp uses for signature timestamps.
    return addUnsignedPropertiesTimestamp(timestamper, 1, formatter);
  }
	
	/**
	 * Resets the last certificate validity, then merges all six lists into a temporary list in the
	 * order individual, all-data, signature, refs-only, SigAndRefs, archive, and returns what the
	 * list-based overload reports for it, called with an empty string.
	 */
	@Override
	public TSBXAdESValidity addTimestampValidationData(boolean lookInIndividualTimestamps, boolean lookInTimestamps, boolean lookInSignatureTimestamps, boolean lookInRefsOnlyTimestamps, boolean lookInSigAndRefsTimestamps, boolean lookInArchiveTimestamps, TElXMLCustomFormatter formatter) {
    TimestampDataScope scope = new  TimestampDataScope();
    scope.hiddenTspInfos = null;
    TSBXAdESValidity result = TSBXAdESValidity.xsvIncomplete;
    FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    FLastCertificateValidityReason = 0;
    // When the first three look-in flags are all false it returns xsvIncomplete without collecting
    // anything, whatever the refs-only, SigAndRefs and archive flags say.
    if (!(lookInIndividualTimestamps) && !(lookInTimestamps) && !(lookInSignatureTimestamps))
      return result;
    scope.TSPInfos = new ArrayList();
    try
    {
      addToTSPInfos(scope, FIndividualDataObjectsTSPInfos);
      addToTSPInfos(scope, FAllDataObjectsTSPInfos);
      addToTSPInfos(scope, FSignatureTSPInfos);
      addToTSPInfos(scope, FRefsOnlyTSPInfos);
      addToTSPInfos(scope, FSigAndRefsTSPInfos);
      addToTSPInfos(scope, FArchiveTSPInfos);
      result = addTimestampValidationData(scope.TSPInfos, "", lookInIndividualTimestamps, lookInTimestamps, lookInSignatureTimestamps, lookInRefsOnlyTimestamps, lookInSigAndRefsTimestamps, lookInArchiveTimestamps, formatter);
    }
    finally
    {
      // The temporary combined list is released here, also when the overload throws.
      Object [] __NN_tmpf_0 = new Object []{scope.TSPInfos};
      SBUtils.freeAndNil(__NN_tmpf_0);
      scope.TSPInfos = (ArrayList)__NN_tmpf_0[0];
    }
    return result;
  }
	
	/**
	 * Finds the category list that holds the given info, by reference, locates the XML timestamp
	 * element it came from, binds that element's includes to parts of the current signature
	 * according to the XAdES version, and checks the info against it. Lists are searched in a
	 * fixed order and the first match wins; globalIndex records the category as a code (16
	 * individual, 8 all-data, 1 signature, 2 refs-only, 3 SigAndRefs, 7 archive) that later
	 * decides which data is covered. Returns false when the info is in no list, no element
	 * matches, or the element has the wrong type for the version.
	 */
	public final boolean checkTimestamp(TElClientTSPInfo timestamp) {
    int startIndex = -1; int globalIndex = -1;
    // ts is the older XML list of the matched category and indts the newer one; indts stays null
    // for categories that have a single list.
    TElXMLCustomTimestampList ts = null; TElXMLCustomTimestampList indts = null; TElXMLDOMElement ssigr = null; int __NN_counter_0 = FIndividualDataObjectsTSPInfos.getCount() - 1;
    int __NN_itr_0 = -1;
    if (__NN_counter_0 >= 0)
    {
      do
      {
        ++__NN_itr_0;
        if (((TElClientTSPInfo)FIndividualDataObjectsTSPInfos.getItem(__NN_itr_0)) == timestamp)
        {
          ts = (TElXMLCustomTimestampList)FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps();
          startIndex = __NN_itr_0;
          globalIndex = 16;
          break;
        }
      } while (__NN_counter_0 > __NN_itr_0);
    }
    if (startIndex < 0)
    {
      int __NN_counter_1 = FAllDataObjectsTSPInfos.getCount() - 1;
      int __NN_itr_1 = -1;
      if (__NN_counter_1 >= 0)
      {
        do
        {
          ++__NN_itr_1;
          if (((TElClientTSPInfo)FAllDataObjectsTSPInfos.getItem(__NN_itr_1)) == timestamp)
          {
            ts = (TElXMLCustomTimestampList)FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps();
            startIndex = __NN_itr_1;
            globalIndex = 8;
            break;
          }
        } while (__NN_counter_1 > __NN_itr_1);
      }
    }
    if (startIndex < 0)
    {
      int __NN_counter_2 = FSignatureTSPInfos.getCount() - 1;
      int __NN_itr_2 = -1;
      if (__NN_counter_2 >= 0)
      {
        do
        {
          ++__NN_itr_2;
          if (((TElClientTSPInfo)FSignatureTSPInfos.getItem(__NN_itr_2)) == timestamp)
          {
            ts = (TElXMLCustomTimestampList)FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimestamps();
            startIndex = __NN_itr_2;
            globalIndex = 1;
            break;
          }
        } while (__NN_counter_2 > __NN_itr_2);
      }
    }
    if (startIndex < 0)
    {
      int __NN_counter_3 = FRefsOnlyTSPInfos.getCount() - 1;
      int __NN_itr_3 = -1;
      if (__NN_counter_3 >= 0)
      {
        do
        {
          ++__NN_itr_3;
          if (((TElClientTSPInfo)FRefsOnlyTSPInfos.getItem(__NN_itr_3)) == timestamp)
          {
            ts = (TElXMLCustomTimestampList)FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestamps();
            indts = (TElXMLCustomTimestampList)FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2();
            startIndex = __NN_itr_3;
            globalIndex = 2;
            break;
          }
        } while (__NN_counter_3 > __NN_itr_3);
      }
    }
    if (startIndex < 0)
    {
      int __NN_counter_4 = FSigAndRefsTSPInfos.getCount() - 1;
      int __NN_itr_4 = -1;
      if (__NN_counter_4 >= 0)
      {
        do
        {
          ++__NN_itr_4;
          if (((TElClientTSPInfo)FSigAndRefsTSPInfos.getItem(__NN_itr_4)) == timestamp)
          {
            ts = (TElXMLCustomTimestampList)FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestamps();
            indts = (TElXMLCustomTimestampList)FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2();
            startIndex = __NN_itr_4;
            globalIndex = 3;
            break;
          }
        } while (__NN_counter_4 > __NN_itr_4);
      }
    }
    if (startIndex < 0)
    {
      int __NN_counter_5 = FArchiveTSPInfos.getCount() - 1;
      int __NN_itr_5 = -1;
      if (__NN_counter_5 >= 0)
      {
        do
        {
          ++__NN_itr_5;
          if (((TElClientTSPInfo)FArchiveTSPInfos.getItem(__NN_itr_5)) == timestamp)
          {
            ts = (TElXMLCustomTimestampList)FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimestamps();
            indts = (TElXMLCustomTimestampList)FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimestampsV141();
            startIndex = __NN_itr_5;
            globalIndex = 7;
            break;
          }
        } while (__NN_counter_5 > __NN_itr_5);
      }
    }
    if (startIndex >= 0)
    {
      TElXMLCustomTimestamp foundTimestamp = null;
      // In generic lists one XML timestamp can carry several infos, so the flat position is turned
      // into an element by subtracting each element's info count: with startIndex 3 and elements
      // holding 2 and 2 infos, the first step leaves 1 and the second element is found. A position
      // past the older list continues into indts with the remainder, matching the older-first
      // order used when the lists were loaded.
      if (ts instanceof TElXMLGenericTimestampList)
      {
        TElXMLGenericTimestampList gts = ((TElXMLGenericTimestampList)(TElXMLCustomTimestampList)ts);
        int i = 0;
        for ( ; gts.getCount() > i && gts.getTimestamp_2(i).getTimestampInfoCount() <= startIndex; i += 1)
        {
          startIndex -= gts.getTimestamp_2(i).getTimestampInfoCount();
        }
        if (gts.getCount() > i)
        {
          foundTimestamp = gts.getTimestamp_2(i);
        }
        else
        {
          gts = ((TElXMLGenericTimestampList)(TElXMLCustomTimestampList)indts);
          i = 0;
          for ( ; gts.getCount() > i && gts.getTimestamp_2(i).getTimestampInfoCount() <= startIndex; i += 1)
          {
            startIndex -= gts.getTimestamp_2(i).getTimestampInfoCount();
          }
          if (gts.getCount() > i)
          {
            foundTimestamp = gts.getTimestamp_2(i);
            // the timestamp was found in the newer form of the list
            switch (globalIndex)
            {
              case 2: 
                globalIndex = 64;
                break;
              case 3: 
                globalIndex = 65;
                break;
              case 7: 
                globalIndex = 39;
                break;
            }
          }
        }
      }
      else
      {
        // Other list types map positions to elements one to one.
        if (ts.getCount() > startIndex)
          foundTimestamp = ts.getTimestamp(startIndex);
      }
      if (foundTimestamp != null)
      {
        // Ids are resolved against the whole document that contains the qualifying properties, not
        // only the signature element.
        ssigr = FQualifyingProperties.getXMLElement().getOwnerDocument().getDocumentElement();
        if (ssigr == null)
        {
          return false;
        }
        boolean result = false;
        // Holds the last extracted id and is released before returning.
        String URIid = "";
        {
          short switcher39 = FXAdESVersion;
          // Version 1 stamps bind each HashDataInfo: a local URI is resolved by its id, and an
          // empty or null URI binds the whole document element.
          if (switcher39 == 1)
          {
            if (!((foundTimestamp instanceof TElXMLTimestamp))) return false;
            int __NN_counter_6 = ((TElXMLTimestamp)foundTimestamp).getHashDataInfos().getCount() - 1;
            int __NN_itr_6 = -1;
            if (__NN_counter_6 >= 0)
            {
              do
              {
                ++__NN_itr_6;
                String uri = ((TElXMLTimestamp)foundTimestamp).getHashDataInfos().getHashDataInfo(__NN_itr_6).getURI();
                if (uri != null && uri.length() != 0)
                {
                  String [] __NN_tmpf_7 = new String [1];
                  ArrayHelper.initStrings(__NN_tmpf_7, 0);
                  // When no id can be extracted, or it is empty, the HashDataInfo is left unbound.
                  boolean extracted = SBXMLUtils.extractIdFromLocalURI(((TElXMLTimestamp)foundTimestamp).getHashDataInfos().getHashDataInfo(__NN_itr_6).getURI(), __NN_tmpf_7);
                  URIid = __NN_tmpf_7[0];
                  if (extracted && URIid != null && URIid.length() > 0)
                  {
                    ((TElXMLTimestamp)foundTimestamp).getHashDataInfos().getHashDataInfo(__NN_itr_6).setURINode(SBXMLUtils.findElementById(ssigr, URIid));
                  }
                }
                else
                  ((TElXMLTimestamp)foundTimestamp).getHashDataInfos().getHashDataInfo(__NN_itr_6).setURINode(ssigr);

              } while (__NN_counter_6 > __NN_itr_6);
            }
            result = ((TElXMLTimestamp)foundTimestamp).checkTimestamp(timestamp, FCryptoProviderManager, null);
          }
          else if (switcher39 == 2)
          {
            // Version 2 stamps bind their Include entries the same way as version 1 binds
            // HashDataInfos.
            if (!((foundTimestamp instanceof TElXMLTimestamp_v1_2_2))) return false;
            int __NN_counter_8 = ((TElXMLTimestamp_v1_2_2)foundTimestamp).getIncludes().getCount() - 1;
            int __NN_itr_8 = -1;
            if (__NN_counter_8 >= 0)
            {
              do
              {
                ++__NN_itr_8;
                String uri = ((TElXMLTimestamp_v1_2_2)foundTimestamp).getIncludes().getInclude(__NN_itr_8).getURI();
                if (uri != null && uri.length() != 0)
                {
                  String [] __NN_tmpf_9 = new String [1];
                  ArrayHelper.initStrings(__NN_tmpf_9, 0);
                  boolean extracted = SBXMLUtils.extractIdFromLocalURI(((TElXMLTimestamp_v1_2_2)foundTimestamp).getIncludes().getInclude(__NN_itr_8).getURI(), __NN_tmpf_9);
                  URIid = __NN_tmpf_9[0];
                  if (extracted && URIid != null && URIid.length() > 0)
                  {
                    ((TElXMLTimestamp_v1_2_2)foundTimestamp).getIncludes().getInclude(__NN_itr_8).setURINode(SBXMLUtils.findElementById(ssigr, URIid));
                  }
                }
                else
                  ((TElXMLTimestamp_v1_2_2)foundTimestamp).getIncludes().getInclude(__NN_itr_8).setURINode(ssigr);

              } while (__NN_counter_8 > __NN_itr_8);
            }
            result = ((TElXMLTimestamp_v1_2_2)foundTimestamp).checkTimestamp(timestamp, FCryptoProviderManager, null);
          }
          else if (switcher39 == 3 || switcher39 == 4)
          {
            // Versions 3 and 4 share TElXMLGenericTimestamp; here an include without an
            // extractable id stays unbound instead of being bound to the document.
            if (!((foundTimestamp instanceof TElXMLGenericTimestamp))) return false;
            int __NN_counter_10 = ((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getCount() - 1;
            int __NN_itr_10 = -1;
            if (__NN_counter_10 >= 0)
            {
              do
              {
                ++__NN_itr_10;
                String [] __NN_tmpf_11 = new String [1];
                ArrayHelper.initStrings(__NN_tmpf_11, 0);
                boolean extracted = SBXMLUtils.extractIdFromLocalURI(((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getInclude(__NN_itr_10).getURI(), __NN_tmpf_11);
                URIid = __NN_tmpf_11[0];
                if (extracted && URIid != null && URIid.length() > 0)
                {
                  // An include marked as referenced data is first matched to a signature reference
                  // with the same ID; it falls back to the element with that id only when it is
                  // not referenced data or no reference matched.
                  if (((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getInclude(__NN_itr_10).getReferencedData())
                  {
                    int __NN_counter_12 = FReferences.getCount() - 1;
                    int __NN_itr_12 = -1;
                    if (__NN_counter_12 >= 0)
                    {
                      do
                      {
                        ++__NN_itr_12;
                        if (ArrayHelper.compare(FReferences.getReference(__NN_itr_12).getID(), URIid) == 0)
                        {
                          ((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getInclude(__NN_itr_10).setURIReference(FReferences.getReference(__NN_itr_12));
                          break;
                        }
                      } while (__NN_counter_12 > __NN_itr_12);
                    }
                  }
                  if (!((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getInclude(__NN_itr_10).getReferencedData() || ((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getInclude(__NN_itr_10).getURIReference() == null)
                  {
                    ((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getInclude(__NN_itr_10).setURINode(SBXMLUtils.findElementById(ssigr, URIid));
                  }
                }
              } while (__NN_counter_10 > __NN_itr_10);
            }
            // With explicit includes the element checks itself; without any, the covered data is
            // rebuilt from the signature through startTimestampCheck, the addTimestampData calls
            // in order, and finishTimestampCheck, and that sequence must be kept.
            if (((TElXMLGenericTimestamp)foundTimestamp).getIncludes().getCount() > 0)
              result = ((TElXMLGenericTimestamp)foundTimestamp).checkTimestamp(timestamp, FCryptoProviderManager, null);
            else
            {
              ((TElXMLGenericTimestamp)foundTimestamp).setCryptoProviderManager(FCryptoProviderManager);
              // Data-object timestamps (16 and 8) take no unsigned objects, so contentReferences
              // stays null for them.
              TElXMLNodeSet contentReferences = (globalIndex == 16 || globalIndex == 8) ? null : getUnsignedObjectsForTimestamping(FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties(), (TElXMLGenericTimestamp)foundTimestamp, globalIndex);
              try
              {
                ((TElXMLGenericTimestamp)foundTimestamp).startTimestampCheck(timestamp);
                // Archive codes 7 and 39 both pass the mask (39 & 7 = 7), as does 8; codes 1, 2,
                // 3, 64 and 65 do not (65 & 7 = 1), so those stamps cover only the unsigned
                // objects added below.
                if (((globalIndex & 7) == 7) || globalIndex == 8)
                {
                  int __NN_counter_13 = FReferences.getCount() - 1;
                  int __NN_itr_13 = -1;
                  if (__NN_counter_13 >= 0)
                  {
                    do
                    {
                      ++__NN_itr_13;
                      // the reference to the signed properties is not covered by the timestamp
                      if ((globalIndex == 8) && (FQualifyingProperties.getSignedProperties().getXMLElement() == FReferences.getReference(__NN_itr_13).getURINode()))
                        continue;
                      // A reference whose URI is still unresolved is compared through its id, so a
                      // reference to the signed properties is skipped in that case too.
                      if ((globalIndex == 8) && !FReferences.getReference(__NN_itr_13).isURIResolved())
                      {
                        String [] __NN_tmpf_14 = new String [1];
                        ArrayHelper.initStrings(__NN_tmpf_14, 0);
                        boolean extractedRef = SBXMLUtils.extractIdFromLocalURI(FReferences.getReference(__NN_itr_13).getURI(), __NN_tmpf_14);
                        URIid = __NN_tmpf_14[0];
                        if (extractedRef && URIid != null && URIid.length() > 0 && FQualifyingProperties.getSignedProperties().getXMLElement() == SBXMLUtils.findElementById(ssigr, URIid))
                        {
                          continue;
                        }
                      }
                      ((TElXMLGenericTimestamp)foundTimestamp).addTimestampData(FReferences.getReference(__NN_itr_13));
                    } while (__NN_counter_13 > __NN_itr_13);
                  }
                }
                // Every code except 16 and 8 then adds the unsigned objects obtained above, after
                // any references.
                if (!(globalIndex == 16 || globalIndex == 8))
                {
                  int __NN_counter_15 = contentReferences.getCount() - 1;
                  int __NN_itr_15 = -1;
                  if (__NN_counter_15 >= 0)
                  {
                    do
                    {
                      ++__NN_itr_15;
                      ((TElXMLGenericTimestamp)foundTimestamp).addTimestampData(contentReferences.getNode(__NN_itr_15));
                    } while (__NN_counter_15 > __NN_itr_15);
                  }
                }
                result = ((TElXMLGenericTimestamp)foundTimestamp).finishTimestampCheck();
              }
              finally
              {
                // The node set is released even if the check throws.
                Object [] __NN_tmpf_16 = new Object []{contentReferences};
                SBUtils.freeAndNil(__NN_tmpf_16);
                contentReferences = (TElXMLNodeSet)__NN_tmpf_16[0];
              }
            }
          }
        }
        String [] __NN_tmpf_17 = new String []{URIid};
        SBUtils.releaseString(__NN_tmpf_17);
        return result;
      }
    }
    // Reached when the info is in no list or no XML element corresponds to its position.
    return false;
  }
	
	/**
	 * Adds the inherited certificates to storage, then the certificates of each timestamp in all
	 * six lists whose last validation result is 0, skipping any already in storage.
	 */
	@Override
	public void extractAllCertificates(TElCustomCertStorage storage) {
    CertExtractionScope scope = new  CertExtractionScope();
    scope.Certs = (TElCustomCertStorage)storage;
    super.extractAllCertificates(storage);
    extractTimestampCertificates(scope, FIndividualDataObjectsTSPInfos);
    extractTimestampCertificates(scope, FAllDataObjectsTSPInfos);
    extractTimestampCertificates(scope, FSignatureTSPInfos);
    extractTimestampCertificates(scope, FRefsOnlyTSPInfos);
    extractTimestampCertificates(scope, FSigAndRefsTSPInfos);
    extractTimestampCertificates(scope, FArchiveTSPInfos);
  }
	
	/**
	 * Accepts only a TElXMLVerifier, otherwise throws 726295, and keeps it in FVerifier, which
	 * validate and loadPKICache read and no other shown method sets. The signature's parts are
	 * then passed to the detailed overload.
	 */
	public final void load(TElXMLProcessor processor) {
    if (!((processor instanceof TElXMLVerifier)))
    {
      throw new EElXMLAdESError(726295, "Verifier processor expected");
    }
    FVerifier = (TElXMLProcessor)processor;
    TElXMLVerifier verifier = (TElXMLVerifier)FVerifier;
    TElXMLSignature signature = verifier.getSignature();
    load(signature.getQualifyingProperties(), signature.getQualifyingPropertiesReferences(), signature.getSignedInfo().getXMLElement(), signature.getSignatureValue().getXMLElement(), signature.getKeyInfo(), verifier.getReferences(), signature.getObjects());
  }
	
	public final void load(TElXMLQualifyingProperties qualifyingProperties, TElXMLQualifyingPropertiesReferenceList qualifyingPropertiesReferences, TElXMLDOMElement signedInfoElement, TElXMLDOMElement signatureValueElement, TElXMLKeyInfo xmlKeyInfo, TElXMLReferenceList references, Object objects) {
    // Clearing first keeps infos and cached certificates of a previously loaded signature from
    // mixing with this one.
    clearTSPInfos();
    clearPKICache();
    FQualifyingProperties = qualifyingProperties;
    // The properties belong to the caller's signature, so they are marked as not owned here.
    FOwnQualifyingProperties = false;
    FQualifyingPropertiesReferences = qualifyingPropertiesReferences;
    FSignedInfoElement = signedInfoElement;
    FSignatureValueElement = signatureValueElement;
    FKeyInfo = xmlKeyInfo;
    FReferences = references;
    FObjects = objects;
    // The signing-certificate store is emptied on every load and gets the current crypto provider
    // manager before certificates are added.
    FSigningCertificates.clear();
    FSigningCertificates.setCryptoProviderManager(FCryptoProviderManager);
    // With null or empty qualifying properties loading stops here: the signing-certificate store
    // stays empty and no timestamp lists are filled.
    if (FQualifyingProperties == null || FQualifyingProperties.isEmpty())
      return;
    FXAdESVersion = FQualifyingProperties.getXAdESVersion();
    TElXMLUnsignedSignatureProperties unsigned = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
    // A version 3 signature that already carries timestamp validation data or any V2 or V141
    // timestamp list is treated as version 4.
    if (FXAdESVersion == 3)
    {
      if ((unsigned.getTimeStampValidationDataList() != null && unsigned.getTimeStampValidationDataList().getCount() > 0) || (unsigned.getRefsOnlyTimestampsV2() != null && unsigned.getRefsOnlyTimestampsV2().getCount() > 0) || (unsigned.getSigAndRefsTimestampsV2() != null && unsigned.getSigAndRefsTimestampsV2().getCount() > 0) || (unsigned.getArchiveTimestampsV141() != null && unsigned.getArchiveTimestampsV141().getCount() > 0))
      {
        FXAdESVersion = 4;
      }
    }
    TElXMLSignedSignatureProperties signed = FQualifyingProperties.getSignedProperties().getSignedSignatureProperties();
    FProductionPlace = signed.getSignatureProductionPlace();
    FProductionPlaceV2 = signed.getSignatureProductionPlaceV2();
    FSignerRole = signed.getSignerRole();
    FSignerRoleV2 = signed.getSignerRoleV2();
    // Without unsigned signature properties the form is 3, or 1 for version 1; otherwise the
    // unsigned properties report it.
    if (FQualifyingProperties.getUnsignedProperties().isEmpty() || FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().isEmpty())
    {
      if (FQualifyingProperties.getXAdESVersion() != 1)
        FXAdESForm = 3;
      else
        FXAdESForm = 1;
    }
    else
      FXAdESForm = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getXAdESForm();
    // Any non-empty V2 signing certificate, production place or signer role moves the form to its
    // extended code, and extended form 15 with no V2 refs-only or SigAndRefs timestamps becomes
    // 14.
    if (!(signed.isEmpty()) && (!(signed.getSigningCertificateV2().isEmpty()) || !(FProductionPlaceV2.isEmpty()) || !(FSignerRoleV2.isEmpty())))
    {
      FXAdESForm = SBXMLAdES.xAdESFormToExtendedForm(FXAdESForm);
      if (((FXAdESForm) == (15)) && FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimestampsV2().getCount() == 0 && FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimestampsV2().getCount() == 0)
        FXAdESForm = 14;
    }
    // Forms 3 and 10 drop to 2 and 9 when the signature policy identifier is empty.
    if ((FXAdESForm == 3) && signed.getSignaturePolicyIdentifier().isEmpty())
      FXAdESForm = 2;
    if ((FXAdESForm == 10) && signed.getSignaturePolicyIdentifier().isEmpty())
      FXAdESForm = 9;
    // A signature with a signer role and a V2 production place gets 0x1 + 0x8 = 9.
    FIncluded = 0;
    if (!FSignerRole.isEmpty())
      FIncluded += 0x1;
    if (!FSignerRoleV2.isEmpty())
      FIncluded += 0x4;
    if (!FProductionPlace.isEmpty())
      FIncluded += 0x2;
    if (!FProductionPlaceV2.isEmpty())
      FIncluded += 0x8;
    // An implied policy leaves FPolicyId null; otherwise the explicit policy id is kept.
    if (!signed.getSignaturePolicyIdentifier().getSignaturePolicyImplied())
      FPolicyId = signed.getSignaturePolicyIdentifier().getSignaturePolicyId();
    else
      FPolicyId = null;
    // If reading the signing time throws, it becomes the empty date unless the default handler
    // asks for the exception to be rethrown.
    try
    {
      FSigningTime = signed.getSignedTimeUTC();
    }
    catch (java.lang.Exception e70) { if (SBBaseClasses.defaultExceptionHandler(e70)) throw e70;
      FSigningTime = SBUtils.emptyDateTime();
    }
    FCertIDs = signed.getSigningCertificate();
    FCertIDV2s = signed.getSigningCertificateV2();
    // Certificates from the caller's store may match either ID list; isPresent is checked before
    // each add, so a certificate matching both lists is added once.
    if (FCertStorage != null)
    {
      int __NN_counter_0 = FCertStorage.getCount() - 1;
      int i = -1;
      if (__NN_counter_0 >= 0)
      {
        do
        {
          ++i;
          if ((FCertIDs.hasCertificate(FCertStorage.getCertificate(i)) >= 0) && (!FSigningCertificates.isPresent(FCertStorage.getCertificate(i))))
          {
            FSigningCertificates.add((TElX509Certificate)FCertStorage.getCertificate(i), true);
          }
          if ((FCertIDV2s.hasCertificate(FCertStorage.getCertificate(i)) >= 0) && (!FSigningCertificates.isPresent(FCertStorage.getCertificate(i))))
          {
            FSigningCertificates.add((TElX509Certificate)FCertStorage.getCertificate(i), true);
          }
        } while (__NN_counter_0 > i);
      }
    }
    // If fewer certificates were found than V1 IDs, the certificates extracted from the signature
    // are searched as well. The timestamp lists are still empty here, since
    // loadUnsignedSignatureProperties runs later, so the override contributes no timestamp
    // certificates.
    if (FSigningCertificates.getCount() < FCertIDs.getCount())
    {
      TElMemoryCertStorage store = new  TElMemoryCertStorage(null);
      try
      {
        extractAllCertificates(store);
        int __NN_counter_1 = store.getCount() - 1;
        int j = -1;
        if (__NN_counter_1 >= 0)
        {
          do
          {
            ++j;
            if ((FCertIDs.hasCertificate(store.getCertificate(j)) >= 0) && (!FSigningCertificates.isPresent(store.getCertificate(j))))
            {
              FSigningCertificates.add((TElX509Certificate)store.getCertificate(j), true);
            }
          } while (__NN_counter_1 > j);
        }
      }
      finally
      {
        // The temporary store is released in finally.
        Object [] __NN_tmpf_2 = new Object []{store};
        SBUtils.freeAndNil(__NN_tmpf_2);
        store = (TElMemoryCertStorage)__NN_tmpf_2[0];
      }
    }
    // The same search repeats for the V2 IDs, with the count taken after the V1 pass.
    if (FSigningCertificates.getCount() < FCertIDV2s.getCount())
    {
      TElMemoryCertStorage store = new  TElMemoryCertStorage(null);
      try
      {
        extractAllCertificates(store);
        int __NN_counter_3 = store.getCount() - 1;
        int i = -1;
        if (__NN_counter_3 >= 0)
        {
          do
          {
            ++i;
            if ((FCertIDV2s.hasCertificate(store.getCertificate(i)) >= 0) && (!FSigningCertificates.isPresent(store.getCertificate(i))))
            {
              FSigningCertificates.add((TElX509Certificate)store.getCertificate(i), true);
            }
          } while (__NN_counter_3 > i);
        }
      }
      finally
      {
        Object [] __NN_tmpf_4 = new Object []{store};
        SBUtils.freeAndNil(__NN_tmpf_4);
        store = (TElMemoryCertStorage)__NN_tmpf_4[0];
      }
    }
    // Timestamp lists are filled only after the signing certificates have been chosen.
    loadUnsignedSignatureProperties();
    // A PKI cache marked as loaded at this point is dropped again.
    if (FCacheLoaded)
      clearPKICache();
  }
	
	/**
	 * Builds the cache once; later calls return at once while FCacheLoaded is set. After the
	 * inherited load it adds the XML verifier's signer certificate unless that certificate is
	 * already cached.
	 */
	@Override
	public void loadPKICache() {
    if (FCacheLoaded)
      return;
    super.loadPKICache();
    if (FVerifier != null && (FVerifier instanceof TElXMLVerifier) && ((TElXMLVerifier)FVerifier).getSignerCertificate() != null && FCachedCertificates.contains(((TElXMLVerifier)FVerifier).getSignerCertificate()) == false)
    {
      FCachedCertificates.add((TElX509Certificate)((TElXMLVerifier)FVerifier).getSignerCertificate(), true);
    }
  }
	
	/**
	 * Fills the six category lists from the XML timestamp lists and chooses FTSPInfo, the
	 * signature timestamp covering the SignatureValue element, by matching that element's Id
	 * attribute against the ids the timestamps reference. It expects loaded, non-empty qualifying
	 * properties, which load ensures before calling it.
	 */
	public final void loadUnsignedSignatureProperties() {
    int index = -1;
    String targetId = "";
    String URIid = "";
    targetId = FSignatureValueElement.getAttribStrings("Id");
    TElXMLUnsignedSignatureProperties unsigned = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
    loadTimestampInfos(FIndividualDataObjectsTSPInfos, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
    loadTimestampInfos(FAllDataObjectsTSPInfos, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
    loadTimestampInfos(FSignatureTSPInfos, unsigned.getSignatureTimestamps());
    // For refs-only, SigAndRefs and archive, the older list is loaded first and the newer one
    // appended to the same info list; checkTimestamp maps positions back in this order.
    loadTimestampInfos(FRefsOnlyTSPInfos, unsigned.getRefsOnlyTimestamps());
    loadTimestampInfos(FRefsOnlyTSPInfos, unsigned.getRefsOnlyTimestampsV2());
    loadTimestampInfos(FSigAndRefsTSPInfos, unsigned.getSigAndRefsTimestamps());
    loadTimestampInfos(FSigAndRefsTSPInfos, unsigned.getSigAndRefsTimestampsV2());
    loadTimestampInfos(FArchiveTSPInfos, unsigned.getArchiveTimestamps());
    loadTimestampInfos(FArchiveTSPInfos, unsigned.getArchiveTimestampsV141());
    TElXMLCustomTimestampList ts = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimestamps();
    {
      short switcher40 = FXAdESVersion;
      if (switcher40 == 1)
      {
        // find the signature timestamp that covers the SignatureValue element
        int __NN_counter_0 = ts.getCount() - 1;
        if (__NN_counter_0 >= 0)
        {
          int tsIndex = -1;
          index = -1;
          do
          {
            ++tsIndex;
            int __NN_counter_1 = ((TElXMLTimestamp)ts.getTimestamp(tsIndex)).getHashDataInfos().getCount() - 1;
            int itr = -1;
            if (__NN_counter_1 >= 0)
            {
              do
              {
                ++itr;
                String [] __NN_tmpf_2 = new String [1];
                ArrayHelper.initStrings(__NN_tmpf_2, 0);
                boolean extracted = SBXMLUtils.extractIdFromLocalURI(((TElXMLTimestamp)ts.getTimestamp(tsIndex)).getHashDataInfos().getHashDataInfo(itr).getURI(), __NN_tmpf_2);
                URIid = __NN_tmpf_2[0];
                // Ids are compared as strings via ArrayHelper.compare; the first timestamp with a
                // matching HashDataInfo wins, because the outer loop stops once index is set.
                if (extracted && ArrayHelper.compare(URIid, targetId) == 0)
                {
                  index = tsIndex;
                  break;
                }
              } while (__NN_counter_1 > itr);
            }
          } while (index < 0 && __NN_counter_0 > tsIndex);
        }
      }
      else if (switcher40 == 2)
      {
        // Version 2 runs the same search over Include URIs.
        int __NN_counter_3 = ts.getCount() - 1;
        if (__NN_counter_3 >= 0)
        {
          int tsIndex = -1;
          index = -1;
          do
          {
            ++tsIndex;
            int __NN_counter_4 = ((TElXMLTimestamp_v1_2_2)ts.getTimestamp(tsIndex)).getIncludes().getCount() - 1;
            int itr = -1;
            if (__NN_counter_4 >= 0)
            {
              do
              {
                ++itr;
                String [] __NN_tmpf_5 = new String [1];
                ArrayHelper.initStrings(__NN_tmpf_5, 0);
                boolean extracted = SBXMLUtils.extractIdFromLocalURI(((TElXMLTimestamp_v1_2_2)ts.getTimestamp(tsIndex)).getIncludes().getInclude(itr).getURI(), __NN_tmpf_5);
                URIid = __NN_tmpf_5[0];
                if (extracted && ArrayHelper.compare(URIid, targetId) == 0)
                {
                  index = tsIndex;
                  break;
                }
              } while (__NN_counter_4 > itr);
            }
          } while (index < 0 && __NN_counter_3 > tsIndex);
        }
      }
      else if (switcher40 == 3 || switcher40 == 4)
      {
        // the first signature timestamp is used when any of them has no explicit includes
        int __NN_counter_6 = ts.getCount() - 1;
        if (__NN_counter_6 >= 0)
        {
          // With three timestamps of which only the second has no includes, noIncludesIndex
          // becomes 0 and FTSPInfo is the first info; if all have includes, index ends at -1 and
          // FTSPInfo stays null.
          int noIncludesIndex = -1;
          do
          {
            ++index;
            if (((TElXMLGenericTimestamp)ts.getTimestamp(index)).getIncludes().getCount() == 0)
              noIncludesIndex = 0;
          } while (__NN_counter_6 > index);
          index = noIncludesIndex;
        }
      }
    }
    // The XML position is used directly as a position in FSignatureTSPInfos, and the count check
    // keeps it in range.
    if (!(index < 0) && FSignatureTSPInfos.getCount() > index)
    {
      FTSPInfo = (TElClientTSPInfo)FSignatureTSPInfos.getItem(index);
    }
    String [] __NN_tmpf_7 = new String []{targetId};
    SBUtils.releaseString(__NN_tmpf_7);
    String [] __NN_tmpf_8 = new String []{URIid};
    SBUtils.releaseString(__NN_tmpf_8);
  }
	
	/**
	 * The inherited reload runs first; then the cache and the old infos are dropped before the
	 * lists are rebuilt.
	 */
	@Override
	public void reloadUnsignedSignatureProperties() {
    super.reloadUnsignedSignatureProperties();
    clearPKICache();
    clearTSPInfos();
    loadUnsignedSignatureProperties();
  }
	
	/**
	 * Stores the reference only: the store is neither copied nor freed here, and load reads it
	 * when collecting signing certificates.
	 */
	public final void setCertStorage(TElCustomCertStorage value) {
    if (FCertStorage != value)
    {
      FCertStorage = (TElCustomCertStorage)value;
    }
  }
	
	/**
	 * Validates the six categories as stages 1 to 6, passing each stage's validity into the next
	 * so it can only stay the same or get worse, and carrying the latest valid time forward as the
	 * seed for later stages. Each stage has its own pair of reason bits, from 65536 and 131072 for
	 * stage 1, doubling each time, up to 67108864 and 134217728 for stage 6. Stages 3, 5 and 6
	 * also update FCertifiedSigningTime with their earliest valid time, and stage 6 updates
	 * FLastArchivalTime with its latest.
	 */
	public final TSBXAdESValidity internalValidateTimestamps(int[] reasons) {
    ValidationScope scope = new ValidationScope();
    TSBXAdESValidity lastValidity = TSBXAdESValidity.xsvInvalid;
	  scope.hiddenValidationMoment = null;
    scope.Reasons = reasons;
    scope.owner = this;
    TSBXAdESValidity validity = TSBXAdESValidity.xsvValid;
    Date outValidationMoment = SBUtils.emptyDateTime();
    // An empty FValidationMoment means the current UTC time; timestamps after this moment are
    // skipped by validateTimestamps.
    if (SBUtils.dateTimeEquals(scope.owner.FValidationMoment, SBUtils.emptyDateTime()))
      outValidationMoment = SBUtils.utcNow();
    else
      outValidationMoment = (Date)scope.owner.FValidationMoment;
    scope.VM = (Date)outValidationMoment;
    // Each one-element array is filled with xsvInvalid and then overwritten with the running
    // validity, so the stage starts from the validity reached so far.
    TSBXAdESValidity[] localparam_aux_0 = new TSBXAdESValidity []{TSBXAdESValidity.xsvInvalid};
    ArrayHelper.fill(localparam_aux_0, 0, TSBXAdESValidity.xsvInvalid);
    localparam_aux_0[0] = validity;
    Date[] localparam_aux_1 = new Date []{SBUtils.emptyDateTime()};
    Date[] localparam_aux_2 = new Date []{SBUtils.emptyDateTime()};
    validateTimestamps(scope, scope.owner.FIndividualDataObjectsTSPInfos, 1, localparam_aux_0, localparam_aux_1, localparam_aux_2, 65536, 131072);
    validity = localparam_aux_0[0];
    // Only stage 1's latest valid time is carried on; it seeds both slots of stage 2, so an empty
    // date stays empty until a valid timestamp is found.
    Date lastValidityTime = (Date)localparam_aux_2[0];
    TSBXAdESValidity[] localparam_aux_3 = new TSBXAdESValidity []{TSBXAdESValidity.xsvInvalid};
    ArrayHelper.fill(localparam_aux_3, 0, TSBXAdESValidity.xsvInvalid);
    localparam_aux_3[0] = validity;
    Date[] localparam_aux_4 = new Date []{lastValidityTime};
    Date[] localparam_aux_5 = new Date []{lastValidityTime};
    validateTimestamps(scope, scope.owner.FAllDataObjectsTSPInfos, 2, localparam_aux_3, localparam_aux_4, localparam_aux_5, 262144, 524288);
    validity = localparam_aux_3[0];
    lastValidityTime = (Date)localparam_aux_5[0];
    TSBXAdESValidity[] localparam_aux_6 = new TSBXAdESValidity []{TSBXAdESValidity.xsvInvalid};
    ArrayHelper.fill(localparam_aux_6, 0, TSBXAdESValidity.xsvInvalid);
    localparam_aux_6[0] = validity;
    // Stage 3's earliest slot starts from the stored certified signing time, so the result is the
    // earlier of that time and the earliest valid signature timestamp: a stored 10:00 with valid
    // stamps at 11:00 and 09:30 gives 09:30.
    Date[] localparam_aux_7 = new Date []{scope.owner.FCertifiedSigningTime};
    Date[] localparam_aux_8 = new Date []{lastValidityTime};
    validateTimestamps(scope, scope.owner.FSignatureTSPInfos, 3, localparam_aux_6, localparam_aux_7, localparam_aux_8, 1048576, 2097152);
    validity = localparam_aux_6[0];
    scope.owner.FCertifiedSigningTime = (Date)localparam_aux_7[0];
    lastValidityTime = (Date)localparam_aux_8[0];
    TSBXAdESValidity[] localparam_aux_9 = new TSBXAdESValidity []{TSBXAdESValidity.xsvInvalid};
    ArrayHelper.fill(localparam_aux_9, 0, TSBXAdESValidity.xsvInvalid);
    localparam_aux_9[0] = validity;
    Date[] localparam_aux_10 = new Date []{lastValidityTime};
    Date[] localparam_aux_11 = new Date []{lastValidityTime};
    validateTimestamps(scope, scope.owner.FRefsOnlyTSPInfos, 4, localparam_aux_9, localparam_aux_10, localparam_aux_11, 4194304, 8388608);
    validity = localparam_aux_9[0];
    lastValidityTime = (Date)localparam_aux_11[0];
    TSBXAdESValidity[] localparam_aux_12 = new TSBXAdESValidity []{TSBXAdESValidity.xsvInvalid};
    ArrayHelper.fill(localparam_aux_12, 0, TSBXAdESValidity.xsvInvalid);
    localparam_aux_12[0] = validity;
    Date[] localparam_aux_13 = new Date []{scope.owner.FCertifiedSigningTime};
    Date[] localparam_aux_14 = new Date []{lastValidityTime};
    validateTimestamps(scope, scope.owner.FSigAndRefsTSPInfos, 5, localparam_aux_12, localparam_aux_13, localparam_aux_14, 16777216, 33554432);
    validity = localparam_aux_12[0];
    scope.owner.FCertifiedSigningTime = (Date)localparam_aux_13[0];
    TSBXAdESValidity[] localparam_aux_15 = new TSBXAdESValidity []{TSBXAdESValidity.xsvInvalid};
    ArrayHelper.fill(localparam_aux_15, 0, TSBXAdESValidity.xsvInvalid);
    localparam_aux_15[0] = validity;
    Date[] localparam_aux_16 = new Date []{scope.owner.FCertifiedSigningTime};
    // Stage 6 seeds its latest slot with FLastArchivalTime rather than the carried time, so the
    // archive time comes from archive timestamps and any earlier stored value only.
    Date[] localparam_aux_17 = new Date []{scope.owner.FLastArchivalTime};
    validateTimestamps(scope, scope.owner.FArchiveTSPInfos, 6, localparam_aux_15, localparam_aux_16, localparam_aux_17, 67108864, 134217728);
    validity = localparam_aux_15[0];
    scope.owner.FCertifiedSigningTime = (Date)localparam_aux_16[0];
    scope.owner.FLastArchivalTime = (Date)localparam_aux_17[0];
    return validity;
  }
	
	/**
	 * Validates with no trusted certificate, checking both the chain and the timestamps.
	 */
	public final TElXAdESVerifierResult validate() {
    return validate(null, true, true);
  }
	
	public final TElXAdESVerifierResult validate(TElX509Certificate trustedSignerCert) {
    return validate(trustedSignerCert, true, true);
  }
	
	/**
	 * Returns a validity with reason bits: 2 when there are no qualifying properties or FVerifier
	 * is not a TElXMLVerifier, 4 when no signer certificate is found, 64 when it differs from the
	 * XML verifier's signer certificate, 0x10 or 0x20 for an incomplete or invalid chain on top of
	 * the timestamp bits, and 1 when an exception is swallowed.
	 */
	public final TElXAdESVerifierResult validate(TElX509Certificate trustedSignerCert, boolean validateChain, boolean validateTimestamps) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    FLastCertificateValidityReason = 0;
    TElXAdESVerifierResult verifierResult = new  TElXAdESVerifierResult();
    if ((FQualifyingProperties != null) && (FQualifyingProperties.getXMLElement() != null) && (FVerifier instanceof TElXMLVerifier))
    {
      try
      {
        loadPKICache();
        TElX509Certificate signerCertificate = (TElX509Certificate)trustedSignerCert;
        if (signerCertificate == null)
        {
          // Without a trusted certificate the inherited lookup supplies one; a null result ends
          // with reason 4 and xsvInvalid.
          signerCertificate = getSignerCertificate();
          if (signerCertificate == null)
          {
            verifierResult.Reasons = 4;
            result = TSBXAdESValidity.xsvInvalid;
          }
          else
          {
            TElX509Certificate chainSignerCert = ((TElXMLVerifier)FVerifier).getSignerCertificate();
            // A certificate that differs from the one the XML verifier used gives reason 64 and
            // xsvInvalid without checking timestamps.
            if ((chainSignerCert != null) && (!signerCertificate.equals(chainSignerCert)))
            {
              verifierResult.Reasons = 64;
              result = TSBXAdESValidity.xsvInvalid;
            }
            else
            {
              verifierResult.Reasons = 0;
              // Skipped timestamps count as valid, so the chain result alone decides.
              if (!validateTimestamps)
                verifierResult.Validity = TSBXAdESValidity.xsvValid;
              else
              {
                int[] localparam_aux_0 = new int []{0};
                result = internalValidateTimestamps(localparam_aux_0);
                verifierResult.Reasons = localparam_aux_0[0];
                verifierResult.Validity = result;
              }
              // Without the chain check the timestamp outcome is returned as it stands.
              if (!validateChain)
                return verifierResult;
              // A valid chain returns through the final else with the timestamp validity
              // unchanged.
              result = validateCertificate(signerCertificate);
              // An incomplete chain adds 0x10; if the timestamps were already incomplete or
              // invalid that value is returned, otherwise the result becomes xsvIncomplete.
              if (((result.fpcOrdinal()) == (TSBXAdESValidity.xsvIncomplete.fpcOrdinal())))
              {
                verifierResult.Reasons |= 0x10;
                if (((verifierResult.Validity.fpcOrdinal()) != (TSBXAdESValidity.xsvValid.fpcOrdinal())))
                  return verifierResult;
                result = TSBXAdESValidity.xsvIncomplete;
              }
              else if (((result.fpcOrdinal()) == (TSBXAdESValidity.xsvInvalid.fpcOrdinal())))
              {
                // An invalid chain adds 0x20 and overrides the timestamp validity.
                verifierResult.Reasons |= 0x20;
                result = TSBXAdESValidity.xsvInvalid;
              }
              else
                return verifierResult;
            }
          }
        }
        else
        {
          // The trusted-certificate branch repeats the comparison and the steps of the branch
          // above.
          TElX509Certificate chainSignerCert = ((TElXMLVerifier)FVerifier).getSignerCertificate();
          if ((chainSignerCert != null) && (!signerCertificate.equals(chainSignerCert)))
          {
            verifierResult.Reasons = 64;
            result = TSBXAdESValidity.xsvInvalid;
          }
          else
          {
            verifierResult.Reasons = 0;
            if (!validateTimestamps)
              verifierResult.Validity = TSBXAdESValidity.xsvValid;
            else
            {
              int[] localparam_aux_1 = new int []{0};
              result = internalValidateTimestamps(localparam_aux_1);
              verifierResult.Reasons = localparam_aux_1[0];
              verifierResult.Validity = result;
            }
            if (!validateChain)
              return verifierResult;
            result = validateCertificate(signerCertificate);
            if (((result.fpcOrdinal()) == (TSBXAdESValidity.xsvIncomplete.fpcOrdinal())))
            {
              verifierResult.Reasons |= 0x10;
              if (((verifierResult.Validity.fpcOrdinal()) != (TSBXAdESValidity.xsvValid.fpcOrdinal())))
                return verifierResult;
              result = TSBXAdESValidity.xsvIncomplete;
            }
            else if (((result.fpcOrdinal()) == (TSBXAdESValidity.xsvInvalid.fpcOrdinal())))
            {
              verifierResult.Reasons |= 0x20;
              result = TSBXAdESValidity.xsvInvalid;
            }
            else
              return verifierResult;
          }
        }
        // Reached for reasons 4 and 64 and for incomplete or invalid chains.
        verifierResult.Validity = result;
        return verifierResult;
      }
      catch (java.lang.Exception e71) { if (SBBaseClasses.defaultExceptionHandler(e71)) throw e71;
        // The default handler decides whether to rethrow; otherwise the reason is replaced by 1,
        // dropping any bits set before the exception.
        verifierResult.Reasons = 1;
      }
    }
    else
      verifierResult.Reasons = 2;
    verifierResult.Validity = TSBXAdESValidity.xsvInvalid;
    return verifierResult;
  }
	
	/**
	 * Version 4 is left as it is, 3 is raised to 4, and any other version throws 726273; the V2
	 * and V141 adders call this first.
	 */
	public final void upgradeToXAdESv141() {
    switch (FXAdESVersion)
    {
      case 4: 
        return;
      case 3: 
        FXAdESVersion = 4;
        break;
      default: 
        throw new EElXMLAdESError(726273, "Invalid XAdES version");
    }
  }
	
	/**
	 * Has an empty body; the static block calls it once when the class is initialised.
	 */
	public static void fpc_init_typed_consts_helper()
  {
  }

	static
	{
		fpc_init_typed_consts_helper();
	}
}
