/*
 * Presents certificates held in one LDAP entry through the custom certificate storage interface,
 * keeping a local cache of parsed certificates. The first read or write calls loadFromLDAP, which
 * binds, searches and parses every certificate value into FCertificateList, and then never loads
 * again. add and remove rebuild the whole attribute from the cache through toAttribute and send it
 * to the client's base DN, then set FRebuildChains. FSharedResource read and write locks guard the
 * cache. The LDAPS client must be set before any access.
 */
package obnorix.LDAP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateValidityInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;

public class TElLDAPCertStorage extends TElCustomCertStorage 
{

    /**
     * Set in loadFromLDAP's finally block, so a failed search still counts as loaded and is not
     * repeated.
     */
    boolean FLoaded = false;

    /* The name of the attribute that certificates are written to. */
    String FCertAttributeName = "userCertificate;binary";

    /* Stores the certificates that have been loaded. */
    TSBObjectList FCertificateList = new TSBObjectList();

    /* The LDAP client to send the queries to */
    TElLDAPSClient FLDAPSClient;

    /**
     * Both class methods defer to the base storage with no LDAP-specific rule.
     */
    public static boolean isReadOnly(java.lang.Class cls)
    {
        return TElCustomCertStorage.isReadOnly(cls);
    }

    public static boolean isReadOnly__fpcvirtualclassmethod__(java.lang.Class cls)
    {
        return TElCustomCertStorage.isReadOnly__fpcvirtualclassmethod__(cls);
    }

    static {
        fpc_init_typed_consts_helper();
    }


    public TElLDAPCertStorage()
    {
    }

    /**
     * The owner is neither stored nor passed to the base constructor.
     */
    public TElLDAPCertStorage(TSBBaseObject owner)
    {
    }

    /**
     * Frees every cached certificate and then the list under the write lock, so it waits for
     * running readers; the attribute name is released after the lock is dropped, and the base
     * destructor runs last.
     */
    @Override
    public void Destroy()
    {
        FSharedResource.waitToWrite();
        try 
        {
            while (FCertificateList.getCount() > 0)
            {
                // Each pass takes item 0 out of the list and frees it.
                Object[] certHolder = {(TElX509Certificate)FCertificateList.extract((DestructibleObject)FCertificateList.getItem(0))};
                SBUtils.freeAndNil(certHolder);
            }
            Object[] listHolder = {FCertificateList};
            SBUtils.freeAndNil(listHolder);
            // The holder's value is written back so the field reflects what freeAndNil left in it.
            FCertificateList = (TSBObjectList)listHolder[0];
        }
        finally
        {
            FSharedResource.done();
        }
        String[] nameHolder = new String[1];
        ArrayHelper.initStringAt(nameHolder, 0);
        nameHolder[0] = FCertAttributeName;
        SBUtils.releaseString(nameHolder);
        FCertAttributeName = nameHolder[0];
        super.Destroy();
    }

    @Override
    public void add(TElX509Certificate certificate, boolean buildChain)
    {
        final TElLDAPPartialAttribute[] attributes = new TElLDAPPartialAttribute[0];
        // Loading first makes the duplicate check below see the directory's certificates.
        loadFromLDAP();
        // Copying the empty array into a new one-element array gives a single null slot, which the
        // finally block frees on every path.
        final TElLDAPPartialAttribute[] attributes1 = (TElLDAPPartialAttribute[])ArrayHelper.copyArray(attributes, new TElLDAPPartialAttribute[1], false, true);
        FSharedResource.waitToWrite();
        try 
        {
            // Linear scan using equals; a certificate that is already cached makes the method
            // return without writing anything.
            int lastIndex = FCertificateList.getCount() - 1; 
            if (lastIndex >= 0)
            {
                int index = -1;
                do 
                {
                    index++;
                    TElX509Certificate cert = (TElX509Certificate)FCertificateList.getItem(index);
                    if (certificate.equals(cert))
                    {
                        return;
                    }
                }
                while (lastIndex > index);
            }
            // The replace attribute holds every cached certificate plus the new one, so with 2
            // cached the directory value becomes 3 certificates.
            attributes1[0] = toAttribute(certificate, TSBLDAPModifyOperation.moReplace);
            FLDAPSClient.bind();
            try 
            {
                FLDAPSClient.modify(FLDAPSClient.getBaseDN(), attributes1);
            }
            catch (EElLDAPSClientError E)
            {
                // 32 is the LDAP noSuchObject result: the entry is added instead
                if (E.getErrorCode() != 32)
                {
                    // Only error code 32 falls through to the add path; every other client error
                    // propagates.
                    throw E;
                }
                // The replace attribute is freed before building the moNone attribute in the same
                // slot, so the finally block frees only the second one.
                Object[] attributeHolder = {attributes1[0]};
                SBUtils.freeAndNil(attributeHolder);
                attributes1[0] = (TElLDAPPartialAttribute)attributeHolder[0];
                attributes1[0] = toAttribute(certificate, TSBLDAPModifyOperation.moNone);
                FLDAPSClient.add(FLDAPSClient.getBaseDN(), attributes1);
            }
            // The cache is updated only after the directory write succeeds; if it throws, the
            // certificate is not cached.
            FCertificateList.add(certificate);
            FRebuildChains = true;
        }
        finally
        {
            Object[] attributeHolder = {attributes1[0]};
            SBUtils.freeAndNil(attributeHolder);
            attributes1[0] = (TElLDAPPartialAttribute)attributeHolder[0];
            FLDAPSClient.unbind();
            FSharedResource.done();
        }
    }

    public String getCertAttributeName()
    {
        return FCertAttributeName;
    }

    @Override
    public TElX509Certificate getCertificate(int certIndex)
    {
        // An out-of-range index gives null rather than an exception.
        TElX509Certificate result = null;
        loadFromLDAP();
        FSharedResource.waitToRead();
        try 
        {
            if (certIndex >= 0 && FCertificateList.getCount() > certIndex)
            {
                result = (TElX509Certificate)FCertificateList.getItem(certIndex);
            }
        }
        finally
        {
            FSharedResource.done();
        }
        return result;
    }

    @Override
    public int getCount()
    {
        int result = 0;
        // Load failures go through the default exception handler and are rethrown only when it
        // returns true; otherwise the count reflects whatever was cached, possibly 0.
        try 
        {
            loadFromLDAP();
        }
        catch (Exception E)
        {
            if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
            {
                throw E;
            }
        }
        FSharedResource.waitToRead();
        try 
        {
            result = FCertificateList.getCount();
        }
        finally
        {
            FSharedResource.done();
        }
        return result;
    }

    public TElLDAPSClient getLDAPSClient()
    {
        return FLDAPSClient;
    }

    /**
     * The unlocked FLoaded test is repeated under the write lock, and the lock is released early
     * if another thread completed the load in between.
     */
    public final void loadFromLDAP()
    {
        if (FLDAPSClient == null)
        {
            // Thrown before any lock is taken.
            throw new EElLDAPCertStorageError("You must set LDAPSClient property first");
        }
        if (!FLoaded)
        {
            FSharedResource.waitToWrite();
            if (FLoaded)
            {
                FSharedResource.done();
                return;
            }
            TElLDAPResponse response = null;
            try 
            {
                FLDAPSClient.bind();
                response = FLDAPSClient.search();
                if (response != null && response.getCount() > 0)
                {
                    // Every message in the response is visited; only search entries are parsed and
                    // the rest are skipped.
                    int lastMessage = response.getCount() - 1;
                    if (lastMessage >= 0)
                    {
                        int messageIndex = -1;
                        do 
                        {
                            messageIndex++;
                            // 100 is the code of a search result entry
                            if (response.getMessage(messageIndex).getCode() == 100)
                            {
                                TElLDAPSearchEntryMessage msg = (TElLDAPSearchEntryMessage)response.getMessage(messageIndex);
                                // The binary-suffixed name is preferred and the plain name is only
                                // a fallback; both names are literals, so setCertAttributeName
                                // changes what is written but not what is read.
                                TElLDAPPartialAttribute attr = msg.getAttributeByType("userCertificate;binary");
                                if (attr == null)
                                {
                                    attr = msg.getAttributeByType("userCertificate");
                                }
                                if (attr != null)
                                {
                                    int lastValue = attr.getCount() - 1;
                                    if (lastValue >= 0)
                                    {
                                        int valueIndex = -1;
                                        do 
                                        {
                                            valueIndex++;
                                            // Each value of the attribute is parsed as one
                                            // certificate.
                                            byte[] data = attr.getValue(valueIndex).getValue();
                                            TElDumper dumper = SBDumper.Dumper;
                                            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                                            {
                                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "LoadFromLDAP", "Cert Value:");
                                                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "LoadFromLDAP", data, 0, data != null ? data.length : 0);
                                            }
                                            TElX509Certificate cert = new TElX509Certificate();
                                            try 
                                            {
                                                // If a value fails to parse and the handler returns
                                                // false, that certificate is freed and the loop
                                                // moves on to the next value.
                                                cert.loadFromBuffer(data, 0, data != null ? data.length : 0);
                                                FCertificateList.add(cert);
                                            }
                                            catch (Exception E)
                                            {
                                                if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
                                                {
                                                    throw E;
                                                }
                                                Object[] certHolder = {cert};
                                                SBUtils.freeAndNil(certHolder);
                                            }
                                        }
                                        while (lastValue > valueIndex);
                                    }
                                }
                            }
                        }
                        while (lastMessage > messageIndex);
                    }
                }
            }
            finally
            {
                // Runs even when the search throws: it marks the storage loaded, frees the
                // response, unbinds and releases the write lock.
                FLoaded = true;
                Object[] responseHolder = {response};
                SBUtils.freeAndNil(responseHolder);
                FLDAPSClient.unbind();
                FSharedResource.done();
            }
        }
    }

    @Override
    public void remove(int certIndex)
    {
        final TElLDAPPartialAttribute[] attributes = new TElLDAPPartialAttribute[0];
        loadFromLDAP();
        final TElLDAPPartialAttribute[] attributes1 = (TElLDAPPartialAttribute[])ArrayHelper.copyArray(attributes, new TElLDAPPartialAttribute[1], false, true);
        FSharedResource.waitToWrite();
        try 
        {
            if (certIndex >= 0 && FCertificateList.getCount() > certIndex)
            {
                TElX509Certificate cert = (TElX509Certificate)FCertificateList.getItem(certIndex);
                // The certificate is removed from the cache before the directory is modified.
                FCertificateList.remove(cert);
                // With a null certificate, toAttribute sends only the remaining cached
                // certificates, so removing index 1 of 3 replaces the directory value with 2
                // certificates.
                attributes1[0] = toAttribute(null, TSBLDAPModifyOperation.moReplace);
                FLDAPSClient.bind();
                FLDAPSClient.modify(FLDAPSClient.getBaseDN(), attributes1);
                FRebuildChains = true;
            }
        }
        finally
        {
            Object[] attributeHolder = {attributes1[0]};
            SBUtils.freeAndNil(attributeHolder);
            attributes1[0] = (TElLDAPPartialAttribute)attributeHolder[0];
            FLDAPSClient.unbind();
            FSharedResource.done();
        }
    }

    public void setCertAttributeName(String value)
    {
        // Takes effect on the next toAttribute call.
        FCertAttributeName = value;
    }

    public final void setLDAPSClient(TElLDAPSClient value)
    {
        FLDAPSClient = value;
    }

    /* Converts the stored certificates, plus an optional new one, to an LDAP attribute object. */
    public final TElLDAPPartialAttribute toAttribute(TElX509Certificate certificate, TSBLDAPModifyOperation modifyOperation)
    {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String internalObjectID = getInternalObjectID();
            String[] operationText = new String[1];
            ArrayHelper.initStringAt(operationText, 0);
            operationText[0] = "";
            ArrayHelper.concatTo("ModifyOperation: ", SBStrUtils.intToStr(modifyOperation.fpcOrdinal()), operationText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "ToAttribute", operationText[0]);
        }
        // Takes no lock of its own; add and remove call it while holding the write lock.
        TElLDAPPartialAttribute result = new TElLDAPPartialAttribute(FCertAttributeName, modifyOperation);
        byte[] certBytes = SBUtils.emptyArray();
        // Cached certificates are encoded in list order.
        int lastIndex = FCertificateList.getCount() - 1;
        if (lastIndex >= 0)
        {
            int index = -1;
            do 
            {
                index++;
                TElX509Certificate cert = (TElX509Certificate)FCertificateList.getItem(index);
                byte[][] buffer = new byte[1][];
                ArrayHelper.initBytesAt(buffer, 0);
                buffer[0] = certBytes;
                int[] size = new int[1];
                int[] requiredSize = {0};
                // Two-pass encoding: the first call reports the needed length in requiredSize, the
                // buffer is resized to exactly that (1200 bytes for a 1200-byte certificate), and
                // the second call fills it; the previous certificate's bytes serve as the starting
                // buffer.
                cert.saveToBuffer(buffer, requiredSize);
                certBytes = buffer[0];
                size[0] = requiredSize[0];
                certBytes = (byte[])ArrayHelper.copyArray(certBytes, new byte[size[0]], false, true);
                byte[][] sizedBuffer = new byte[1][];
                ArrayHelper.initBytesAt(sizedBuffer, 0);
                sizedBuffer[0] = certBytes;
                cert.saveToBuffer(sizedBuffer, size);
                // The final copy trims the buffer to the length reported by the second call.
                certBytes = (byte[])ArrayHelper.copyArray(sizedBuffer[0], new byte[size[0]], false, true);
                result.add(certBytes);
            }
            while (lastIndex > index);
        }
        // The new certificate is appended last and only when non-null.
        if (certificate != null)
        {
            byte[][] buffer = new byte[1][];
            ArrayHelper.initBytesAt(buffer, 0);
            buffer[0] = certBytes;
            int[] size = new int[1];
            int[] requiredSize = {0};
            certificate.saveToBuffer(buffer, requiredSize);
            certBytes = buffer[0];
            size[0] = requiredSize[0];
            certBytes = (byte[])ArrayHelper.copyArray(certBytes, new byte[size[0]], false, true);
            byte[][] sizedBuffer = new byte[1][];
            ArrayHelper.initBytesAt(sizedBuffer, 0);
            sizedBuffer[0] = certBytes;
            certificate.saveToBuffer(sizedBuffer, size);
            certBytes = (byte[])ArrayHelper.copyArray(sizedBuffer[0], new byte[size[0]], false, true);
            TElDumper traceDumper = SBDumper.Dumper;
            if (traceDumper != null && traceDumper.getLevel().fpcOrdinal() != 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "ToAttribute", "NewCert Value:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCertStorage", "TElLDAPCertStorage", "ToAttribute", certBytes, 0, certBytes != null ? certBytes.length : 0);
            }
            result.add(certBytes);
        }
        return result;
    }

    @Override
    public TElCertificateValidityInfo validate(TElX509Certificate certificate, boolean calculateChain, Date validationTime)
    {
        // Loading first means the base validation can use certificates from the directory; its
        // result is deep-copied into a new info object.
        TElCertificateValidityInfo result = new TElCertificateValidityInfo();
        loadFromLDAP();
        super.validate(certificate, calculateChain, validationTime).fpcDeepCopy(result);
        return result;
    }

    /**
     * Empty hook run from the static initializer.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
