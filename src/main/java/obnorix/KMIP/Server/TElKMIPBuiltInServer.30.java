package obnorix.KMIP.Server;

import java.util.Arrays;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPLinkAttribute;

public class TElKMIPBuiltInServer   extends TElKMIPBaseServer 
{
/**
 * valueIndex picks one of several values stored under the same name; it is passed both to the read
 * and to the parse.
 */
public final TElKMIPAttribute getKMIPAttribute(short objKind, int index, String name, int valueIndex) {
  return attributeFromByteArray(name, getAttributeValue(objKind, index, name, valueIndex), valueIndex);
}

/**
 * Returns the stored KMIP state of the object and moves it forward by its dates, writing any
 * change back, so this read can modify storage. Kind 0 reads from certificates, 1 from keys, and
 * any other value, negative included, from generic objects. Any failure while reading the state
 * yields 0.
 */
public final int getObjectState(short objKind, int index) {

int Result;
TSBBoolean v;
int state;

byte[] val = new byte[0];

v= new TSBBoolean();
Result = (int)0;
try
{
  if ( objKind >= 0 )
    switch ( objKind )
    {
    case ((short) 0):
        Result = getIntegerValue( FStorage.getCertAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
        break;
    case ((short) 1):
        Result = getIntegerValue( FStorage.getKeyAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
        break;
    default:
        Result = getIntegerValue( FStorage.getObjectAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
        break;
    }
  else
    Result = getIntegerValue( FStorage.getObjectAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
       
  // A date equal to now counts as reached, since only a date strictly after now keeps the object
  // Pre-Active. An unparsable date is ignored and the stored state stays as it is.
  if ( Result == 1 /*Pre-Active*/ )
  {
    val = getAttributeValue(objKind, index, "Activation Date", (int)(0));
    if ( (val != null) && (val.length > 0)  )
    {
      try
      {
        if (!SBDateUtils.dateTimeAfter(getDateTimeValue(val), SBDateUtils.dateTimeNow()))
        {
          state = 2 /*Active*/;
          val = setIntegerValue(state);
          setAttributeValue(objKind, index, "State", (int)(0), val);
          Result = state;
        }
      }
      catch (java.lang.Throwable tempException3)
      {
      }

    }

  }

  // This check runs after the Pre-Active step on purpose: an object whose activation and
  // deactivation dates have both passed goes from 1 to 2 to 3 in a single call, and each state is
  // written.
  if ( Result == 2 /*Active*/ )
  {
    // A missing or empty Deactivation Date leaves the object Active.
    val = getAttributeValue(objKind, index, "Deactivation Date", 0);
    if ( val != null )
    {
      if ( (val.length > 0)  )
      {
        try
        {
          if (!SBDateUtils.dateTimeAfter(getDateTimeValue(val), SBDateUtils.dateTimeNow()))
          {
            state = 3 /*Deactivated*/;
            val = setIntegerValue(state);
            setAttributeValue(objKind, index, "State", (int)(0), val);
            Result = state;
          }
        }
        catch (java.lang.Throwable tempException4)
        {
        }

      }

    }

  }

}
catch (java.lang.Throwable tempException5)
{
  Result = (int)0;
}

return Result;
}

/**
 * Returns how many objects of the kind pass every filter and puts their indexes, ascending, into
 * resList[0], so resList needs at least one slot. Filters run in order: state, Unique Identifier
 * for keys, freshness, then search params, each only narrowing what earlier ones kept.
 */
public final int getObjectList(final short objKind, final short state, final boolean onlyFresh, final ArrayList searchParams, int[][/*var*/] resList) {

int Result;

ObjectListContext localThisRef = new ObjectListContext();

boolean[] conds = new boolean[0];
int cnt;

localThisRef.self = this;
if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
{
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", "Input parameters: " );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Object Kind: " + SBStrUtils.intToStr(objKind) ) );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Object Status: " + SBStrUtils.intToStr(state) ) );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Only Fresh Object: " + SBUtils.sbBoolToStr(onlyFresh) ) );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", "Search Params:" );
  for ( cnt = 0; cnt <= searchParams.getCount() - 1; cnt++ )
    SBKMIPBuiltInServer.dumperKMIPSearchParam(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", (TElKMIPSearchParam)(searchParams.getItem(cnt)));

}

// step 1. Get objects count
cnt = localThisRef.self.objectCount(objKind);

// step 2. Filter by object status
conds= Arrays.copyOf(conds, cnt);
// conds starts all false after copyOf; state 0 selects every object, 1 only non-archived ones and
// 2 only archived ones.
for ( int cnt1 = 0; cnt1 <= cnt - 1; cnt1++ )
{
  switch ( state )
  {
  case ((short) -1):
      break;
  case ((short) 0):
      conds[cnt1] = true;
      break;
  case ((short) 1):
      if (!localThisRef.self.isArchivedObject(objKind, cnt1))
        conds[cnt1] = true;
      else
        conds[cnt1] = false;
      break;
  case ((short) 2):
      if (localThisRef.self.isArchivedObject(objKind, cnt1))
        conds[cnt1] = true;
      else
        conds[cnt1] = false;
      break;
  }
}

// Keys without a non-empty Unique Identifier are dropped, whatever the state filter decided.
if ( objKind == 1 )
{
  byte[] val = new byte[0];
  for ( int cnt2 = 0; cnt2 <= cnt - 1; cnt2++ )
  {
    if ( conds[cnt2] )
    {
      val = localThisRef.self.getAttributeValue(objKind, cnt2, "Unique Identifier", (int)(0));
      if (!((val != null) && (val.length > 0)))
        conds[cnt2] = false;
      else
        conds[cnt2] = true;
    }
  }
}

// Keeps only objects whose Fresh attribute reads as true.
if ( onlyFresh )
{
  for ( int cnt3 = 0; cnt3 <= cnt - 1; cnt3++ )
    if ( conds[cnt3] )
    {
      if (localThisRef.self.getBooleanValue(localThisRef.self.getAttributeValue(objKind, cnt3, "Fresh", (int)(0))))
        conds[cnt3] = true;
      else
        conds[cnt3] = false;
    }
}

// step 3. parse search params
for ( int cnt4 = 0; cnt4 <= cnt - 1; cnt4++ )
{
  if ( conds[cnt4] )
    try
    {
      int attrCnt;
      // Search params are combined with AND: the loop stops at the first param the object fails.
      for ( int cnt5 = 0; cnt5 <= searchParams.getCount() - 1; cnt5++ )
      {
        if (!conds[cnt4])
          break;
        TElKMIPSearchParam kmipSearchParam = (TElKMIPSearchParam)(searchParams.getItem(cnt5));
        // For a multi-valued param the object matches if any value matches. Value indexes 0, 1,
        // ... are read until an empty or missing value or the first match, so an object with no
        // values fails the param.
        if ( kmipSearchParam.getMultiple() )
        {
          conds[cnt4] = false;
          attrCnt = (int)(0);
          byte[] val = new byte[0];
          do
          {
            val = localThisRef.self.getAttributeValue(objKind, cnt4, kmipSearchParam.getName(), (int)(attrCnt));
            attrCnt++;
            if (val != null && val.length > 0)
              conds[cnt4] = compareParam(localThisRef, kmipSearchParam, val);
          }
          while(!(val == null || val.length == 0 || conds[cnt4]));
        }
        else
          conds[cnt4] = compareParam(localThisRef, kmipSearchParam, localThisRef.self.getAttributeValue(objKind, cnt4, kmipSearchParam.getName(), (int)(0)));
      }
    }
    catch (java.lang.Throwable tempException6)
    {
      // An exception while matching excludes this object instead of aborting the whole list.
      conds[cnt4] = false;
    }

}

// step 4. Prepare result. Just copy all 'true' indexes into new array
resList[0]= new int[cnt];
// Example: with 5 objects and conds T,F,T,T,F, resList[0] becomes [0, 2, 3] and 3 is returned. The
// array is sized to cnt first and trimmed to resCnt afterwards.
int resCnt = (int)0;
for ( int cnt6 = 0; cnt6 <= cnt - 1; cnt6++ )
  if ( conds[cnt6] )
  {
    resList[0][resCnt] = cnt6;
    resCnt++;
  }
resList[0]= Arrays.copyOf(resList[0], resCnt);
Result = resCnt;
if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
{
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Result: " + SBStrUtils.intToStr(resCnt) ) );
  // The guard is needed because the last-element access below would fail on an empty list. The
  // loop writes every index but the last followed by ", ", giving e.g. "ResList: 0, 2, 3".
  if ( resCnt > 0 )
  {
    String msg = "ResList: ";
    for ( int cnt7 = 0; cnt7 <= resList[0].length - 1 - 1; cnt7++ )
      msg = new StringBuilder(msg).append(SBStrUtils.intToStr(resList[0][cnt7])).append(", ").toString();
    msg = new StringBuilder(msg).append(SBStrUtils.intToStr(resList[0][resList[0].length - 1])).toString();
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", msg );
  }

}

return Result;
}

/**
 * Returns the object identifier of the first Link value whose link type equals linkType, or ""
 * when none does. Values are read at index 0, 1, ... until an empty or missing value or a match.
 */
public final String getLinkIdentifier(short objKind, int index, int linkType) {

String Result;
byte[] attrVal = new byte[0];
TElKMIPAttribute attr;
int ind;
  
Result = "";
ind = 0;
do
{
  
  attrVal = getAttributeValue(objKind, index, "Link", ind);
  if ( (attrVal != null) && (attrVal.length > 0) )
    if ( attrVal != null )
    {
      attr = attributeFromByteArray("Link", attrVal, (int)(ind));
      if ( attr != null )
      {
        if ( attr instanceof TElKMIPLinkAttribute )
        {
          if ( ((TElKMIPLinkAttribute)(attr)).getLinkType() == linkType )
            Result = ((TElKMIPLinkAttribute)(attr)).getObjectIdentifier();
        }

        // Each parsed attribute is freed once its identifier has been read, so only the string
        // outlives the loop.
        Object[] attrRef = {attr};
        SBUtils.freeAndNil(attrRef);
        attr= (TElKMIPAttribute)attrRef[0];
      }

    }

  ind++;
}
while(!((attrVal == null) || (attrVal.length == 0) || (!SBStrUtils.stringIsEmpty(Result))));
return Result;
}

/**
 * The custom attribute names are stored as one ";"-separated value. Empty tokens are dropped, so
 * "a;;b;" gives a and b. The tokenizer is freed even if reading fails.
 */
public final TElStringList getObjectCustomAttributeNames(short objKind, int index) {

TElStringTokenizer attrList = new TElStringTokenizer();
String attrStr = "";
byte[] sVal = new byte[0];
try
{
  attrList.setReturnEmptyTokens(false);
  attrList.setDelimiters(";");
  sVal = getAttributeValue(objKind, index, "Custom Attribute List", (int)(0));
  attrStr= SBUtils.stringOfBytes(sVal);
  attrList.setSourceString(attrStr); 
  return attrList.getAll();
}
finally
{
  Object[] attrListRef = {attrList};
  SBUtils.freeAndNil(attrListRef);
  attrList= (TElStringTokenizer)attrListRef[0];
}
}

/**
 * Each event getter returns a new event object filled from the stored handler by fpcDeepCopy, not
 * the field itself.
 */
public /*event*/ TSBKMIPBuiltInAfterAddAttributeEvent getOnAfterAddAttribute() {
  TSBKMIPBuiltInAfterAddAttributeEvent ev = new TSBKMIPBuiltInAfterAddAttributeEvent();
  FOnAfterAddAttribute.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterAddCertificateEvent getOnAfterAddCertificate() {
  TSBKMIPBuiltInAfterAddCertificateEvent ev = new TSBKMIPBuiltInAfterAddCertificateEvent();
  FOnAfterAddCertificate.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterAddKeyEvent getOnAfterAddKey() {
  TSBKMIPBuiltInAfterAddKeyEvent ev = new TSBKMIPBuiltInAfterAddKeyEvent();
  FOnAfterAddKey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterDecryptEvent getOnAfterDecrypt() {
  TSBKMIPBuiltInAfterDecryptEvent ev = new TSBKMIPBuiltInAfterDecryptEvent();
  FOnAfterDecrypt.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterDeriveKeyEvent getOnAfterDeriveKey() {
  TSBKMIPBuiltInAfterDeriveKeyEvent ev = new TSBKMIPBuiltInAfterDeriveKeyEvent();
  FOnAfterDeriveKey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterEncryptEvent getOnAfterEncrypt() {
  TSBKMIPBuiltInAfterEncryptEvent ev = new TSBKMIPBuiltInAfterEncryptEvent();
  FOnAfterEncrypt.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGenerateCertificateEvent getOnAfterGenerateCertificate() {
  TSBKMIPBuiltInAfterGenerateCertificateEvent ev = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
  FOnAfterGenerateCertificate.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGenerateKeyEvent getOnAfterGenerateKey() {
  TSBKMIPBuiltInAfterGenerateKeyEvent ev = new TSBKMIPBuiltInAfterGenerateKeyEvent();
  FOnAfterGenerateKey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGenerateKeyPairEvent getOnAfterGenerateKeyPair() {
  TSBKMIPBuiltInAfterGenerateKeyPairEvent ev = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
  FOnAfterGenerateKeyPair.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGetAttributesEvent getOnAfterGetAttributes() {
  TSBKMIPBuiltInAfterGetAttributesEvent ev = new TSBKMIPBuiltInAfterGetAttributesEvent();
  FOnAfterGetAttributes.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGetObjectEvent getOnAfterGetObject() {
  TSBKMIPBuiltInAfterGetObjectEvent ev = new TSBKMIPBuiltInAfterGetObjectEvent();
  FOnAfterGetObject.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterHashEvent getOnAfterHash() {
  TSBKMIPBuiltInAfterHashEvent ev = new TSBKMIPBuiltInAfterHashEvent();
  FOnAfterHash.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterListEvent getOnAfterList() {
  TSBKMIPBuiltInAfterListEvent ev = new TSBKMIPBuiltInAfterListEvent();
  FOnAfterList.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterMACEvent getOnAfterMAC() {
  TSBKMIPBuiltInAfterMACEvent ev = new TSBKMIPBuiltInAfterMACEvent();
  FOnAfterMAC.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterModifyAttributeEvent getOnAfterModifyAttribute() {
  TSBKMIPBuiltInAfterModifyAttributeEvent ev = new TSBKMIPBuiltInAfterModifyAttributeEvent();
  FOnAfterModifyAttribute.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterObtainLeaseEvent getOnAfterObtainLease() {
  TSBKMIPBuiltInAfterObtainLeaseEvent ev = new TSBKMIPBuiltInAfterObtainLeaseEvent();
  FOnAfterObtainLease.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterReCertifyEvent getOnAfterReCertify() {
  TSBKMIPBuiltInAfterReCertifyEvent ev = new TSBKMIPBuiltInAfterReCertifyEvent();
  FOnAfterReCertify.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterRekeyEvent getOnAfterRekey() {
  TSBKMIPBuiltInAfterRekeyEvent ev = new TSBKMIPBuiltInAfterRekeyEvent();
  FOnAfterRekey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterRekeyKeyPairEvent getOnAfterRekeyKeyPair() {
  TSBKMIPBuiltInAfterRekeyKeyPairEvent ev = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
  FOnAfterRekeyKeyPair.fpcDeepCopy(ev);
  return ev;
}

protected /*event*/ TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
protected /*event*/ TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
protected /*event*/ TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
protected /*event*/ TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent();
protected /*event*/ TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent();
protected /*event*/ TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent();
protected /*event*/ TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();
protected /*event*/ TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
protected /*event*/ TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();
protected /*event*/ TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();
protected /*event*/ TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();
protected /*event*/ TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();
protected /*event*/ TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent();
protected /*event*/ TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();
protected /*event*/ TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent();
protected /*event*/ TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent();
protected /*event*/ TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();
protected /*event*/ TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();
protected /*event*/ TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();
/**
 * Certificates, keys and other objects are read from this storage through separate accessors
 * chosen by object kind.
 */
protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();
}
