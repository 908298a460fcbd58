/*
 * Adjusts the X.509 key info of an XML signer while a SAML signature is being prepared, choosing
 * which certificate details go into it from the includeOptions text. The constructor registers
 * this object as the signer-prepared handler of its own signatureHandler field, which the field
 * initializer creates before the constructor body runs. When that handler fires with X.509 key
 * data and a non-empty includeOptions, the include flags are cleared and rebuilt; otherwise the
 * signer passes back untouched.
 */
package app.signing;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLSigner;
import app.crypto.support.EventSender;

public final class SamlSignerKeyInfoConfigurer extends MessageBase implements TSBSAMLXMLSignerPreparedEvent.Callback
{
    public TElSAMLSignatureHandler signatureHandler = new TElSAMLSignatureHandler();
    public TElX509Certificate certificate = new TElX509Certificate(null);
    public final TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
    /**
     * Options are found by substring search, so separators and order don't matter;
     * IssuerSerial;Certificate gives flags 1 | 8 = 9.
     */
    public String includeOptions;

    @Override
    public final TElXMLSigner tsbsamlxmlSignerPreparedEventCallback(EventSender sender, TElXMLSigner signer)
    {
        // Both conditions must hold; otherwise the signer's key data, including its current
        // include flags, is returned unchanged.
        if (signer.getKeyData() instanceof TElXMLKeyInfoX509Data
            && includeOptions != null
            && includeOptions.length() > 0)
        {
            // The include flags are cleared to 0 below before any option is added, so the result
            // depends only on includeOptions, not on flags the signer arrived with.
            TElXMLKeyInfoData keyData0 = signer.getKeyData();
            if (!(keyData0 instanceof TElXMLKeyInfoX509Data))
            {
                keyData0 = null;
            }
            ((TElXMLKeyInfoX509Data)keyData0).setIncludeDataParams((short)0);
            // Each option found ORs one bit into the current value: IssuerSerial 1, SKI 2,
            // SubjectName 4, Certificate 8, CRL 16.
            if (ValueUtils.indexOfString(includeOptions, "IssuerSerial") >= 0)
            {
                // The value is read back and rewritten with the extra bit, so bits set by earlier
                // blocks stay.
                TElXMLKeyInfoData keyData1 = signer.getKeyData();
                if (!(keyData1 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData1 = null;
                }
                TElXMLKeyInfoData keyData2 = signer.getKeyData();
                if (!(keyData2 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData2 = null;
                }
                ((TElXMLKeyInfoX509Data)keyData1).setIncludeDataParams(
                    (short)(((TElXMLKeyInfoX509Data)keyData2).getIncludeDataParams() | 1));
            }
            if (ValueUtils.indexOfString(includeOptions, "SKI") >= 0)
            {
                TElXMLKeyInfoData keyData1 = signer.getKeyData();
                if (!(keyData1 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData1 = null;
                }
                TElXMLKeyInfoData keyData2 = signer.getKeyData();
                if (!(keyData2 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData2 = null;
                }
                ((TElXMLKeyInfoX509Data)keyData1).setIncludeDataParams(
                    (short)(((TElXMLKeyInfoX509Data)keyData2).getIncludeDataParams() | 2));
            }
            if (ValueUtils.indexOfString(includeOptions, "SubjectName") >= 0)
            {
                TElXMLKeyInfoData keyData1 = signer.getKeyData();
                if (!(keyData1 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData1 = null;
                }
                TElXMLKeyInfoData keyData2 = signer.getKeyData();
                if (!(keyData2 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData2 = null;
                }
                ((TElXMLKeyInfoX509Data)keyData1).setIncludeDataParams(
                    (short)(((TElXMLKeyInfoX509Data)keyData2).getIncludeDataParams() | 4));
            }
            if (ValueUtils.indexOfString(includeOptions, "Certificate") >= 0)
            {
                TElXMLKeyInfoData keyData1 = signer.getKeyData();
                if (!(keyData1 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData1 = null;
                }
                TElXMLKeyInfoData keyData2 = signer.getKeyData();
                if (!(keyData2 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData2 = null;
                }
                ((TElXMLKeyInfoX509Data)keyData1).setIncludeDataParams(
                    (short)(((TElXMLKeyInfoX509Data)keyData2).getIncludeDataParams() | 8));
            }
            // CRL adds 0x10, the highest bit used here; with every option present the flags total
            // 0x1F.
            if (ValueUtils.indexOfString(includeOptions, "CRL") >= 0)
            {
                TElXMLKeyInfoData keyData1 = signer.getKeyData();
                TElXMLKeyInfoX509Data x509Data1 = null;
                if (!(keyData1 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData1 = x509Data1;
                }
                TElXMLKeyInfoData keyData2 = signer.getKeyData();
                if (!(keyData2 instanceof TElXMLKeyInfoX509Data))
                {
                    keyData2 = x509Data1;
                }
                ((TElXMLKeyInfoX509Data)keyData1).setIncludeDataParams(
                    (short)(((TElXMLKeyInfoX509Data)keyData2).getIncludeDataParams() | 0x10));
            }
        }
        // The same signer instance is returned, with its key data changed in place.
        return signer;
    }

    public SamlSignerKeyInfoConfigurer()
    {
        super();
        TElSAMLSignatureHandler handler = signatureHandler;
        if (!(handler instanceof TElSAMLSignatureHandler))
        {
            handler = null;
        }
        // Wraps this object as the callback, so tsbsamlxmlSignerPreparedEventCallback runs
        // whenever the handler prepares a signer.
        handler.setOnSignerPrepared(new TSBSAMLXMLSignerPreparedEvent(this));
    }
}
