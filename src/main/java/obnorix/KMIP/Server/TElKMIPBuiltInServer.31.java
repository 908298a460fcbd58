package obnorix.KMIP.Server;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TElKMIPNonce;

/**
 * KMIP server that keeps one handler object per built-in operation hook and the name of the file
 * its store is kept in.
 */
public class  TElKMIPBuiltInServer extends  TElKMIPBaseServer
{
    /**
     * Every event field is created with the instance, so the getters below have a source for
     * fpcDeepCopy from construction on.
     */
    protected   TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();

    protected   TSBKMIPBuiltInGetSavingEncryptCryptoEvent FOnGetSavingEncryptCrypto = new  TSBKMIPBuiltInGetSavingEncryptCryptoEvent();

    protected   TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new  TSBKMIPBuiltInBeforeGenerateCertificateEvent();

    protected   TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new  TSBKMIPBuiltInBeforeGenerateKeyEvent();

    protected   TSBKMIPBuiltInBeforeGenerateKeyPairEvent FOnBeforeGenerateKeyPair = new  TSBKMIPBuiltInBeforeGenerateKeyPairEvent();

    protected   TSBKMIPBuiltInBeforeAddCertificateEvent FOnBeforeAddCertificate = new  TSBKMIPBuiltInBeforeAddCertificateEvent();

    protected   TSBKMIPBuiltInBeforeAddKeyEvent FOnBeforeAddKey = new  TSBKMIPBuiltInBeforeAddKeyEvent();

    protected   TSBKMIPBuiltInBeforeDeriveKeyEvent FOnBeforeDeriveKey = new  TSBKMIPBuiltInBeforeDeriveKeyEvent();

    protected   TSBKMIPBuiltInBeforeRekeyEvent FOnBeforeRekey = new  TSBKMIPBuiltInBeforeRekeyEvent();

    protected   TSBKMIPBuiltInBeforeRekeyKeyPairEvent FOnBeforeRekeyKeyPair = new  TSBKMIPBuiltInBeforeRekeyKeyPairEvent();

    protected   TSBKMIPBuiltInBeforeReCertifyEvent FOnBeforeReCertify = new  TSBKMIPBuiltInBeforeReCertifyEvent();

    protected   TSBKMIPBuiltInBeforeListEvent FOnBeforeList = new  TSBKMIPBuiltInBeforeListEvent();

    protected   TSBKMIPBuiltInBeforeGetObjectEvent FOnBeforeGetObject = new  TSBKMIPBuiltInBeforeGetObjectEvent();

    protected   TSBKMIPBuiltInBeforeRemoveObjectEvent FOnBeforeRemoveObject = new  TSBKMIPBuiltInBeforeRemoveObjectEvent();

    protected   TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new  TSBKMIPBuiltInAfterRemoveObjectEvent();

    protected   TSBKMIPBuiltInBeforeGetAttributesEvent FOnBeforeGetAttributes = new  TSBKMIPBuiltInBeforeGetAttributesEvent();

    protected   TSBKMIPBuiltInBeforeAddAttributeEvent FOnBeforeAddAttribute = new  TSBKMIPBuiltInBeforeAddAttributeEvent();

    protected   TSBKMIPBuiltInBeforeModifyAttributeEvent FOnBeforeModifyAttribute = new  TSBKMIPBuiltInBeforeModifyAttributeEvent();

    protected   TSBKMIPBuiltInBeforeEncryptEvent FOnBeforeEncrypt = new  TSBKMIPBuiltInBeforeEncryptEvent();

    protected   TSBKMIPBuiltInBeforeDecryptEvent FOnBeforeDecrypt = new  TSBKMIPBuiltInBeforeDecryptEvent();

    protected   TSBKMIPBuiltInBeforeSignEvent FOnBeforeSign = new  TSBKMIPBuiltInBeforeSignEvent();

    protected   TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new  TSBKMIPBuiltInAfterSignEvent();

    protected   TSBKMIPBuiltInBeforeVerifyEvent FOnBeforeVerify = new  TSBKMIPBuiltInBeforeVerifyEvent();

    protected   TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new  TSBKMIPBuiltInAfterVerifyEvent();

    protected   TSBKMIPBuiltInBeforeHashEvent FOnBeforeHash = new  TSBKMIPBuiltInBeforeHashEvent();

    protected   TSBKMIPBuiltInBeforeMACEvent FOnBeforeMAC = new  TSBKMIPBuiltInBeforeMACEvent();

    protected   TSBKMIPBuiltInBeforeVerifyMACEvent FOnBeforeVerifyMAC = new  TSBKMIPBuiltInBeforeVerifyMACEvent();

    protected   TSBKMIPBuiltInAfterVerifyMACEvent FOnAfterVerifyMAC = new  TSBKMIPBuiltInAfterVerifyMACEvent();

    protected   TSBKMIPBuiltInBeforeObtainLeaseEvent FOnBeforeObtainLease = new  TSBKMIPBuiltInBeforeObtainLeaseEvent();


    /**
     * Default store file name, used until initServer stores the name passed to it.
     */
    protected   String FStoreFileName = "kmip.tmp";

    /**
     * Each getter builds a new event object on every call and fills it with fpcDeepCopy from the
     * stored field. The caller never receives the field itself.
     */
    public TSBKMIPBuiltInAfterRemoveObjectEvent getOnAfterRemoveObject() {
        TSBKMIPBuiltInAfterRemoveObjectEvent t = new TSBKMIPBuiltInAfterRemoveObjectEvent();
        FOnAfterRemoveObject.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInAfterSignEvent getOnAfterSign() {
        TSBKMIPBuiltInAfterSignEvent t = new TSBKMIPBuiltInAfterSignEvent();
        FOnAfterSign.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInAfterVerifyEvent getOnAfterVerify() {
        TSBKMIPBuiltInAfterVerifyEvent t = new TSBKMIPBuiltInAfterVerifyEvent();
        FOnAfterVerify.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInAfterVerifyMACEvent getOnAfterVerifyMAC() {
        TSBKMIPBuiltInAfterVerifyMACEvent t = new TSBKMIPBuiltInAfterVerifyMACEvent();
        FOnAfterVerifyMAC.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPAuthenticationValidateEvent getOnAuthenticationValidate() {
        TSBKMIPAuthenticationValidateEvent t = new TSBKMIPAuthenticationValidateEvent();
        FOnAuthenticationValidate.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeAddAttributeEvent getOnBeforeAddAttribute() {
        TSBKMIPBuiltInBeforeAddAttributeEvent t = new TSBKMIPBuiltInBeforeAddAttributeEvent();
        FOnBeforeAddAttribute.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeAddCertificateEvent getOnBeforeAddCertificate() {
        TSBKMIPBuiltInBeforeAddCertificateEvent t = new TSBKMIPBuiltInBeforeAddCertificateEvent();
        FOnBeforeAddCertificate.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeAddKeyEvent getOnBeforeAddKey() {
        TSBKMIPBuiltInBeforeAddKeyEvent t = new TSBKMIPBuiltInBeforeAddKeyEvent();
        FOnBeforeAddKey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeDecryptEvent getOnBeforeDecrypt() {
        TSBKMIPBuiltInBeforeDecryptEvent t = new TSBKMIPBuiltInBeforeDecryptEvent();
        FOnBeforeDecrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeDeriveKeyEvent getOnBeforeDeriveKey() {
        TSBKMIPBuiltInBeforeDeriveKeyEvent t = new TSBKMIPBuiltInBeforeDeriveKeyEvent();
        FOnBeforeDeriveKey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeEncryptEvent getOnBeforeEncrypt() {
        TSBKMIPBuiltInBeforeEncryptEvent t = new TSBKMIPBuiltInBeforeEncryptEvent();
        FOnBeforeEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGenerateCertificateEvent getOnBeforeGenerateCertificate() {
        TSBKMIPBuiltInBeforeGenerateCertificateEvent t = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
        FOnBeforeGenerateCertificate.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGenerateKeyEvent getOnBeforeGenerateKey() {
        TSBKMIPBuiltInBeforeGenerateKeyEvent t = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
        FOnBeforeGenerateKey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGenerateKeyPairEvent getOnBeforeGenerateKeyPair() {
        TSBKMIPBuiltInBeforeGenerateKeyPairEvent t = new TSBKMIPBuiltInBeforeGenerateKeyPairEvent();
        FOnBeforeGenerateKeyPair.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGetAttributesEvent getOnBeforeGetAttributes() {
        TSBKMIPBuiltInBeforeGetAttributesEvent t = new TSBKMIPBuiltInBeforeGetAttributesEvent();
        FOnBeforeGetAttributes.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGetObjectEvent getOnBeforeGetObject() {
        TSBKMIPBuiltInBeforeGetObjectEvent t = new TSBKMIPBuiltInBeforeGetObjectEvent();
        FOnBeforeGetObject.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeHashEvent getOnBeforeHash() {
        TSBKMIPBuiltInBeforeHashEvent t = new TSBKMIPBuiltInBeforeHashEvent();
        FOnBeforeHash.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeListEvent getOnBeforeList() {
        TSBKMIPBuiltInBeforeListEvent t = new TSBKMIPBuiltInBeforeListEvent();
        FOnBeforeList.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeMACEvent getOnBeforeMAC() {
        TSBKMIPBuiltInBeforeMACEvent t = new TSBKMIPBuiltInBeforeMACEvent();
        FOnBeforeMAC.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeModifyAttributeEvent getOnBeforeModifyAttribute() {
        TSBKMIPBuiltInBeforeModifyAttributeEvent t = new TSBKMIPBuiltInBeforeModifyAttributeEvent();
        FOnBeforeModifyAttribute.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeObtainLeaseEvent getOnBeforeObtainLease() {
        TSBKMIPBuiltInBeforeObtainLeaseEvent t = new TSBKMIPBuiltInBeforeObtainLeaseEvent();
        FOnBeforeObtainLease.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeReCertifyEvent getOnBeforeReCertify() {
        TSBKMIPBuiltInBeforeReCertifyEvent t = new TSBKMIPBuiltInBeforeReCertifyEvent();
        FOnBeforeReCertify.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeRekeyEvent getOnBeforeRekey() {
        TSBKMIPBuiltInBeforeRekeyEvent t = new TSBKMIPBuiltInBeforeRekeyEvent();
        FOnBeforeRekey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeRekeyKeyPairEvent getOnBeforeRekeyKeyPair() {
        TSBKMIPBuiltInBeforeRekeyKeyPairEvent t = new TSBKMIPBuiltInBeforeRekeyKeyPairEvent();
        FOnBeforeRekeyKeyPair.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeRemoveObjectEvent getOnBeforeRemoveObject() {
        TSBKMIPBuiltInBeforeRemoveObjectEvent t = new TSBKMIPBuiltInBeforeRemoveObjectEvent();
        FOnBeforeRemoveObject.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeSignEvent getOnBeforeSign() {
        TSBKMIPBuiltInBeforeSignEvent t = new TSBKMIPBuiltInBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeVerifyEvent getOnBeforeVerify() {
        TSBKMIPBuiltInBeforeVerifyEvent t = new TSBKMIPBuiltInBeforeVerifyEvent();
        FOnBeforeVerify.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeVerifyMACEvent getOnBeforeVerifyMAC() {
        TSBKMIPBuiltInBeforeVerifyMACEvent t = new TSBKMIPBuiltInBeforeVerifyMACEvent();
        FOnBeforeVerifyMAC.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingEncryptCryptoEvent getOnGetSavingEncryptCrypto() {
        TSBKMIPBuiltInGetSavingEncryptCryptoEvent t = new TSBKMIPBuiltInGetSavingEncryptCryptoEvent();
        FOnGetSavingEncryptCrypto.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingEncryptDataEvent getOnGetSavingEncryptData() {
        TSBKMIPBuiltInGetSavingEncryptDataEvent t = new TSBKMIPBuiltInGetSavingEncryptDataEvent();
        FOnGetSavingEncryptData.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingEncryptIVEvent getOnGetSavingEncryptIV() {
        TSBKMIPBuiltInGetSavingEncryptIVEvent t = new TSBKMIPBuiltInGetSavingEncryptIVEvent();
        FOnGetSavingEncryptIV.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingHashHashFuncEvent getOnGetSavingHashHashFunc() {
        TSBKMIPBuiltInGetSavingHashHashFuncEvent t = new TSBKMIPBuiltInGetSavingHashHashFuncEvent();
        FOnGetSavingHashHashFunc.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingSignCryptoEvent getOnGetSavingSignCrypto() {
        TSBKMIPBuiltInGetSavingSignCryptoEvent t = new TSBKMIPBuiltInGetSavingSignCryptoEvent();
        FOnGetSavingSignCrypto.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingSignHashFuncEvent getOnGetSavingSignHashFunc() {
        TSBKMIPBuiltInGetSavingSignHashFuncEvent t = new TSBKMIPBuiltInGetSavingSignHashFuncEvent();
        FOnGetSavingSignHashFunc.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInModifySavingEncryptEvent getOnModifySavingEncrypt() {
        TSBKMIPBuiltInModifySavingEncryptEvent t = new TSBKMIPBuiltInModifySavingEncryptEvent();
        FOnModifySavingEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInNewSavingEncryptEvent getOnNewSavingEncrypt() {
        TSBKMIPBuiltInNewSavingEncryptEvent t = new TSBKMIPBuiltInNewSavingEncryptEvent();
        FOnNewSavingEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInNewSavingHashEvent getOnNewSavingHash() {
        TSBKMIPBuiltInNewSavingHashEvent t = new TSBKMIPBuiltInNewSavingHashEvent();
        FOnNewSavingHash.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInNewSavingSignEvent getOnNewSavingSign() {
        TSBKMIPBuiltInNewSavingSignEvent t = new TSBKMIPBuiltInNewSavingSignEvent();
        FOnNewSavingSign.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPOperationAttemptEvent getOnOperationAttempt() {
        TSBKMIPOperationAttemptEvent t = new TSBKMIPOperationAttemptEvent();
        FOnOperationAttempt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInRemoveSavingEncryptEvent getOnRemoveSavingEncrypt() {
        TSBKMIPBuiltInRemoveSavingEncryptEvent t = new TSBKMIPBuiltInRemoveSavingEncryptEvent();
        FOnRemoveSavingEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInRemoveSavingHashEvent getOnRemoveSavingHash() {
        TSBKMIPBuiltInRemoveSavingHashEvent t = new TSBKMIPBuiltInRemoveSavingHashEvent();
        FOnRemoveSavingHash.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInRemoveSavingSignEvent getOnRemoveSavingSign() {
        TSBKMIPBuiltInRemoveSavingSignEvent t = new TSBKMIPBuiltInRemoveSavingSignEvent();
        FOnRemoveSavingSign.fpcDeepCopy(t);
        return t;
    }

    public String getStoreFileName() {
        return FStoreFileName;
    }

    /**
     * Reads one attribute instance and converts its bytes with SBUtils.stringOfBytes.
     * AttributeIndex, Name and dFormat are passed through to getAttributeValue unchanged.
     */
    public final String getStringAttributeValue(short AttributeType, int AttributeIndex, String Name, int dFormat)
    {
        String result = "";
        // Any exception from the lookup or the conversion is swallowed and the empty string is
        // returned. An empty result can therefore mean an absent attribute, an empty value or a
        // failed read.
        try  
        {
            byte[] pv = getAttributeValue(AttributeType, AttributeIndex, Name, dFormat);
            result = SBUtils.stringOfBytes(pv);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Base initialization runs first. Then the store name is replaced and the three saving lists
     * are emptied, so no saving entry from an earlier initialization survives.
     */
    public final void initServer(String AStoreFileName, int AMajorVersion, int AMinorVersion, TElKMIPNonce ANonce)
    {
        super.initServer(AMajorVersion, AMinorVersion, ANonce);
        // Logging happens only when a dumper exists and its level ordinal is non-zero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "InitServer", "StoreFileName: " +   AStoreFileName);
        
        if (SBStrUtils.stringIsEmpty(FStoreFileName))
            throw new EElKMIPError("StoreFileName must not be empty");
        
        FStoreFileName = AStoreFileName;
        // The encrypt, sign and hash saving lists are cleared on every call, even when the same
        // store file name is passed again.
        FSavingEncryptList.clear();
        FSavingSignList.clear();
        FSavingHashList.clear();
    }

    /**
     * Takes the object type and index and looks up that object's Archive Date attribute.
     */
    public final boolean isArchivedObject(short AObjectType, int AObjectIndex)
    {
        boolean result = false;
        // Every failure in here is swallowed, so a caller cannot tell an unreadable Archive Date
        // from an object that is not archived.
        try 
        {
            // Format 0 is requested for the archive date. The returned bytes are then turned into
            // a date by getDateTimeValue.
            byte[] pv = getAttributeValue(AObjectType, AObjectIndex, "Archive Date", 0);
            // An object counts as archived once its Archive Date is now or already past. A date
            // still in the future, a missing or empty value, or an exception while reading or
            // parsing it all give false.
            if ((pv != null) && (pv.length > 0))
                result = !SBDateUtils.dateTimeAfter(getDateTimeValue(pv), SBDateUtils.dateTimeNow());
            
        } catch (Throwable e) {
        }
        return result;
    }

    // Splits the name into the attribute name and its index; without an index part, the index is 0.
    public final String kmipAttributeName(String Name, int[] OutIndex)
    {
        String result = "";
        // One-element arrays serve as out parameters for the split.
        String[] PVar = new String[] { "" };
        String[] PVal = new String[] { "" };
        // OutIndex must hold at least one element. Slot 0 is written on both branches, so the
        // caller always gets an index back.
        boolean P = SBStrUtils.stringSplitPV(Name, PVar, PVal);
        if (!P)
        {
            result = Name;
            OutIndex[0] = 0;
        }
        else
        {
            result = PVar[0];
            // A non-numeric index part also yields 0. A malformed index therefore silently selects
            // the first instance.
            OutIndex[0] = SBStrUtils.strToIntDef(PVal[0], 0);
        }
        return result;
    }
}
