/*
 * Publishes, finds and deletes PGP public keys on an LDAP keyserver by extending the generic LDAP
 * client with keyserver-specific DNs, attributes and filters. Each operation first calls
 * findBaseKeyspaceDN, which reads the server-info entry once and caches the base DN, the server
 * software name and version, and the attribute name that holds the serialized key. add turns a key
 * into attribute arrays with buildAttrs and then replaces the record, or creates it if it does not
 * exist yet. The search overloads build an LDAP filter, or take one from a filter object, and
 * searchKey runs it with retries and loads every returned key blob into a keyring.
 */
package obnorix.PGP.LDAP;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.LDAP.EElLDAPSClientError;
import obnorix.LDAP.SBLDAPSCore;
import obnorix.LDAP.TElLDAPPartialAttribute;
import obnorix.LDAP.TElLDAPResponse;
import obnorix.LDAP.TElLDAPSClient;
import obnorix.LDAP.TElLDAPSearchEntryMessage;
import obnorix.LDAP.TSBLDAPModifyOperation;
import obnorix.LDAP.TSBLDAPScope;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;

/**
 * The cached fields are empty or null until findBaseKeyspaceDN succeeds. After that, every DN the
 * class builds has the form pgpCertID=<hex key id>,<base keyspace DN>.
 */
public class TElLDAPSKeyserverClient extends TElLDAPSClient
{
    /**
     * Text that isPGPUniversalServer looks for inside the server software name. It is set once in
     * the static initializer.
     */
    static String pgpUniversalServerTag;
    
    /**
     * Filled only by findBaseKeyspaceDN from the server-info entry. It stays unset if the server
     * does not return the attribute.
     */
    String FServerSoftwareName;
    String FServerSoftwareVersion;
    
    /**
     * An empty value means discovery has not run or has failed, so findBaseKeyspaceDN queries the
     * server. A non-empty value is reused and never queried again. Setting it up front therefore
     * skips discovery, which also leaves the software fields and the key attribute name at their
     * defaults.
     */
    String FBaseKeyspaceDN;
    /**
     * Name of the LDAP attribute that stores and returns the serialized key. buildAttrs writes it
     * and searchKey requests it, so both sides use the same name. It changes to pgpKeyV2 only in
     * the legacy server-info branch.
     */
    String FPGPKeyStr;
    /**
     * Maximum number of search requests searchKey sends while the server keeps returning no
     * entries.
     */
    int FKeySearchRetryCount;
    /**
     * The three include flags shape only the filter that search(String) builds. A filter passed as
     * a filter object is sent unchanged.
     */
    boolean FIncludeSubkeys;
    boolean FIncludeDisabledKeys;
    boolean FIncludeRevokedKeys;
    
    /**
     * Starts with no cached base DN, so the first keyserver operation triggers discovery. The
     * defaults allow two search attempts and exclude subkeys, disabled keys and revoked keys from
     * string searches.
     */
    public TElLDAPSKeyserverClient() {
        super();
        FBaseKeyspaceDN = "";
        FPGPKeyStr = "pgpKey";
        FKeySearchRetryCount = 2;
        FIncludeSubkeys = false;
        FIncludeDisabledKeys = false;
        FIncludeRevokedKeys = false;
    }
    
    /**
     * Sets the same defaults as the no-argument constructor and passes the owner on to the base
     * client.
     */
    public TElLDAPSKeyserverClient(TSBBaseObject _Owner) {
        super(_Owner);
        FBaseKeyspaceDN = "";
        FPGPKeyStr = "pgpKey";
        FKeySearchRetryCount = 2;
        FIncludeSubkeys = false;
        FIncludeDisabledKeys = false;
        FIncludeRevokedKeys = false;
    }
    
    /**
     * Clears the cached server data before the base client tears itself down.
     */
    @Override
    public void Destroy() {
        FBaseKeyspaceDN = "";
        FPGPKeyStr = "";
        FServerSoftwareName = "";
        FServerSoftwareVersion = "";
        super.Destroy();
    }
    
    /**
     * Publishes a key as an upsert. It tries an LDAP modify that replaces the attributes and falls
     * back to an LDAP add only when the record is missing. Both attribute arrays are built before
     * the DN is composed, because buildAttrs runs the base-DN discovery that the DN depends on.
     * key.keyID() must supply at least 8 bytes, or the copy throws.
     */
    public final void add(TElPGPPublicKey key) {
        byte [] keyID = new byte[8];
        TElLDAPPartialAttribute[] attrs_rep = new TElLDAPPartialAttribute[0];
        TElLDAPPartialAttribute[] attrs_add = new TElLDAPPartialAttribute[0];
        try
        {
            // Two arrays are needed because each attribute carries its modify operation. Replace
            // entries suit modify, and untagged (moNone) entries suit a plain add. This serializes
            // the key twice.
            attrs_rep = buildAttrs(key, TSBLDAPModifyOperation.moReplace);
            attrs_add = buildAttrs(key, TSBLDAPModifyOperation.moNone);
            
            // The DN uses the 8-byte id rendered with keyID2Str(..., false). This is the same form
            // that buildAttrs stores in pgpCertID and that remove(TElPGPPublicKey) uses, so all
            // three address the same entry.
            System.arraycopy(key.keyID(), 0, keyID, 0, 8);
            
            // compose key DN
            String DN = "pgpCertID=";
            DN = DN + SBPGPUtils.keyID2Str(keyID, false);
            DN = DN + "," + FBaseKeyspaceDN;
            
            // replacing key record with the same key id
            try
            {
                // Any modify failure other than noSuchObject (code 32) propagates unchanged, and
                // no add is attempted.
                modify(DN, attrs_rep);
            }
            catch (EElLDAPSClientError _E)
            {
                if (noSuchObject(_E))
                    add(DN, attrs_add);
                else
                    throw _E;
            }
        }
        finally
        {
            // Both arrays are freed even when modify or add throws. Each slot goes through a
            // one-element Object array so that freeAndNil can clear the slot, and the cleared
            // value is written back.
            for (int i = 0;i < (int)(attrs_rep != null ? attrs_rep.length : 0);i++)
            {
                Object[] os = { attrs_rep[i] };
                SBUtils.freeAndNil(os);
                attrs_rep[i] = (TElLDAPPartialAttribute)os[0];
            }
            
            for (int i = 0;i < (int)(attrs_add != null ? attrs_add.length : 0);i++)
            {
                Object[] os = { attrs_add[i] };
                SBUtils.freeAndNil(os);
                attrs_add[i] = (TElLDAPPartialAttribute)os[0];
            }
        }
    }
    
    
    /**
     * Builds the full attribute set for one key, each attribute tagged with the given operation.
     * The order is fixed: objectClass, status and id attributes, times, size, type, signers, user
     * ids, subkeys, the key blob, and finally 32-bit subkey ids for the Universal server. It can
     * hit the network, because it calls findBaseKeyspaceDN and isPGPUniversalServer. The caller
     * owns the returned attributes.
     */
    public final TElLDAPPartialAttribute[] buildAttrs(TElPGPPublicKey key, TSBLDAPModifyOperation operation) {
        byte [] keyID = new byte[8];
        TElLDAPPartialAttribute[] result = new TElLDAPPartialAttribute[0];

        // Debug output is written only when a dumper is installed and its level ordinal is
        // non-zero. The same guard is repeated before every dump in this class.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "BuildAttrs", "Operation: " + SBStrUtils.intToStr(operation.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "BuildAttrs",                 
                "Key BitsInKey: " + SBStrUtils.intToStr(key.getBitsInKey()));
        }

        ArrayList attrlist = new ArrayList();
        try
        {
            // Renders the key size as at least five zero-padded digits, so 2048 becomes "02048".
            // If the formatter left a space in front, the check after it writes a '0' in its
            // place.
            String sizestr = SBStrUtils.format("%05d", new Object[] { (Object)key.getBitsInKey() });
            if(sizestr.charAt(0) == ' ')
                sizestr = ArrayHelper.setChar(sizestr, 1, '0');

            // A single 8-byte buffer is reused below for the key's own id, signer ids and subkey
            // ids. Each use overwrites it before reading it.
            System.arraycopy(key.keyID(), 0, keyID, 0, 8);

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), 
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key KeyID: " + SBPGPUtils.keyID2Str(keyID, false));

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), 
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key Timestamp: " + SBDateUtils.dateTimeToString(key.getTimeStamp()));

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), 
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key Expires: " + SBStrUtils.intToStr(key.getExpires()));

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), 
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key Revoked: " + SBUtils.sbBoolToStr(key.getRevoked()));

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), 
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key PublicKeyAlgorithm: " + SBStrUtils.intToStr(key.getPublicKeyAlgorithm()));

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), 
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key SignatureCount: " + SBStrUtils.intToStr(key.getSignatureCount()));

                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), 
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key UserIDCount: " + SBStrUtils.intToStr(key.getUserIDCount()));


                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(),                     
                    "LDAP", 
                    "SBLDAPSKeyserverClient", 
                    "TElLDAPSKeyserverClient", 
                    "BuildAttrs", "Key SubkeyCount: " + SBStrUtils.intToStr(key.getSubkeyCount()));
            };

            // Every new record is written as not disabled ("0"), and a replace also resets the
            // disabled flag to "0".
            attrlist.add_2(SBLDAPSCore.attrFromString("objectClass", "pgpKeyInfo", operation));
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpDisabled", "0", operation));
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpCertID", SBPGPUtils.keyID2Str(keyID, false), operation));
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpKeyID", SBPGPUtils.keyID2Str(keyID, true), operation));
            // Creation and expiry times use the YYYYMMDDhhmmssZ form produced by
            // dateTime2LDAPTime.
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpKeyCreateTime", dateTime2LDAPTime(key.getTimeStamp()), operation));
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpKeySize", sizestr, operation));
            // A non-positive expiry value is stored as the fixed literal timestamp. Otherwise the
            // expiry is the creation time plus getExpires() days, so a value of 30 stores the
            // creation time moved 30 days later.
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpKeyExpireTime", key.getExpires() <= 0 ? "19700101000000Z" : dateTime2LDAPTime(SBDateUtils.addDays(key.getTimeStamp(), key.getExpires())), operation));
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpRevoked", (key.getRevoked()) ? "1":"0", operation));
            // Uses an unsigned comparison. Flipping the sign bit of (algorithm - 1) and comparing
            // against MIN_VALUE+3 tests whether (algorithm - 1), taken as unsigned, is at least 3.
            // So algorithms 1 to 3 give "RSA" (for 1: 0 ^ MIN_VALUE = MIN_VALUE, which is below
            // the bound). Everything else, including 0 and negative values, gives "DSS/DH" (for 0:
            // -1 ^ MIN_VALUE = MAX_VALUE).
            attrlist.add_2(SBLDAPSCore.attrFromString("pgpKeyType", ((key.getPublicKeyAlgorithm() - 1) ^ -2147483648) >= -2147483645 ? "DSS/DH" : "RSA", operation));

            TElLDAPPartialAttribute _attr;
            // A key with no signatures lists its own id (keyID2Str false form) as the single
            // signer. With signatures, each signer id is written in the keyID2Str true form, one
            // value per signature and in signature order.
            if(key.getSignatureCount() <= 0)
                _attr = SBLDAPSCore.attrFromString("pgpSignerID", SBPGPUtils.keyID2Str(keyID, false), operation);
            else
            {
                _attr = new TElLDAPPartialAttribute("pgpSignerID", operation);

                for(int i = 0; i <= key.getSignatureCount() - 1; i++)
                {
                    System.arraycopy(key.getSignatures(i).signerKeyID(), 0, keyID, 0, 8);
                    _attr.add(SBUtils.bytesOfString(SBPGPUtils.keyID2Str(keyID, true)));
                }
            };

            attrlist.add_2(_attr);

            // pgpUserID and pgpSubKeyID are added only when there is at least one value, so a key
            // without user ids or subkeys produces no empty attribute.
            if(key.getUserIDCount() > 0)
            {
                _attr = new TElLDAPPartialAttribute("pgpUserID", operation);

                for(int i = 0; i <= key.getUserIDCount() - 1; i++)
                {
                    _attr.add(SBUtils.bytesOfString(key.getUserID(i).getName()));
                }

                attrlist.add_2(_attr);
            };

            if(key.getSubkeyCount() > 0)
            {
                _attr = new TElLDAPPartialAttribute("pgpSubKeyID", operation);

                for(int i = 0; i <= key.getSubkeyCount() - 1; i++)
                {
                    System.arraycopy(key.getSubkey(i).keyID(), 0, keyID, 0, 8);
                    _attr.add(SBUtils.bytesOfString(SBPGPUtils.keyID2Str(keyID, false)));
                }

                attrlist.add_2(_attr);
            };

            // findBaseKeyspaceDN runs before the key attribute is named, so every call to
            // buildAttrs forces the server-info lookup, even for a key without subkeys. add()
            // relies on this to have FBaseKeyspaceDN filled before it composes the DN.
            findBaseKeyspaceDN();
            // Serializes the key with saveToStream(..., true) and copies only the first
            // getLength() bytes of the stream buffer. The attribute name comes from FPGPKeyStr,
            // which the discovery above may have switched to pgpKeyV2.
            TElMemoryStream pgpkeyStream = new TElMemoryStream();
            key.saveToStream(pgpkeyStream, true);
            byte [] pgpkey = SBBufferUtils.cloneArray(pgpkeyStream.getBuffer(), 0, (int)(pgpkeyStream.getLength()));
            attrlist.add_2(SBLDAPSCore.attrFromBuffer(FPGPKeyStr, pgpkey, operation));

            // The extra 32-bit subkey id attribute (keyID2Str true form) is written only for
            // servers whose software name contains the Universal tag.
            if(isPGPUniversalServer() && (key.getSubkeyCount() > 0))
            {
                _attr = new TElLDAPPartialAttribute("pgpSubKeyID32", operation);

                for(int i = 0; i <= key.getSubkeyCount() - 1; i++)
                {
                    System.arraycopy(key.getSubkey(i).keyID(), 0, keyID, 0, 8);
                    _attr.add(SBUtils.bytesOfString(SBPGPUtils.keyID2Str(keyID, true)));
                }

                attrlist.add_2(_attr);
            };

            // Sizes the result to exactly the number of collected attributes. The loop then copies
            // them over in insertion order.
            result = (TElLDAPPartialAttribute[])ArrayHelper.resizeArray(result, new TElLDAPPartialAttribute[attrlist.getCount()], false, true);

            for(int i = 0; i <= attrlist.getCount() - 1; i++)
                result[i] = (TElLDAPPartialAttribute)(attrlist.getItem(i));
        }
        finally
        {
            // Frees only the temporary list in every case. The attribute objects have already been
            // moved to the result.
            Object[] os = { attrlist };
            SBUtils.freeAndNil(os);
            attrlist = (ArrayList)os[0];
        }
        return result;
    }
    
    /**
     * Formats the Date with the deprecated java.util.Date getters. getYear counts from 1900 and
     * getMonth from 0, so both are shifted back. The result is four year digits, two digits each
     * for month, day, hour, minute and second, and a trailing 'Z'.
     */
    public final String dateTime2LDAPTime(Date DT) {
        String result;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "DateTime2LDAPTime", 
                "DT: " + SBDateUtils.dateTimeToString(DT));            
        }
        
        result = SBStrUtils.format(
            "%04d%02d%02d%02d%02d%02dZ", 
            new Object[] 
            { 
                (Object)(DT.getYear() + 1900), (Object)(DT.getMonth() + 1), (Object)DT.getDate(), (Object)DT.getHours(), (Object)DT.getMinutes(), (Object)DT.getSeconds()
            });
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "DateTime2LDAPTime", 
                "Result: " + result);            
        }
        
        return result;
    }
    
    /**
     * Classifies a search string by its shape. A '@' at a position after the first returns the
     * email type. Otherwise exactly 8 characters returns the short id type and exactly 16 returns
     * the long id type. Any other length throws error 2, and so does an empty or null string
     * without '@'. Only ID[0] is read.
     */
    public final TSBSearchRequestType detectSearchIDType(String[] ID) {
        TSBSearchRequestType result = TSBSearchRequestType.srtEmail;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "DetectSearchIDType", 
                "ID: " + ID[0]);
        }
        
        int len = (ID[0] == null) ? 0 : ID[0].length();
        // Positions in this string library appear to be 1-based, as the "0x" prefix checks
        // elsewhere compare against 1. So "> 1" rejects a '@' in the first place, and such a
        // string falls through to the length test.
        if (SBStrUtils.stringIndexOf(ID[0], '@') > 1)
            result = TSBSearchRequestType.srtEmail;
        else
            switch (len) {
                // Only the length is checked, not the characters, so any 8-character text is
                // treated as a short id.
                case 8:
                    result = TSBSearchRequestType.srtShortID;
                    break;
                    
                case 16:
                    result = TSBSearchRequestType.srtLongID;
                    break;
                    
                default:
                    throw new EElLDAPSKeyserverClientError(2, "Wrong search parameter (%s)", ID[0]);
            }
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "DetectSearchIDType", 
                "Result: " + SBStrUtils.intToStr(result.fpcOrdinal()));
        }
        
        return result;
    }
    
    /**
     * Discovers and caches the base keyspace DN and the server software details. It does nothing
     * once FBaseKeyspaceDN is non-empty. If discovery ends with no DN it throws error 1, so
     * callers may assume the DN is set afterwards. Some search failures propagate as LDAP client
     * errors.
     */
    public final void findBaseKeyspaceDN() {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "FindBaseKeyspaceDN", 
                "FBaseKeyspaceDN: " + FBaseKeyspaceDN);
        }
        
        if (SBStrUtils.stringIsEmpty(FBaseKeyspaceDN)) {
            // A base-scope search of the empty DN reads the root entry's namingContexts. The
            // branch taken depends on whether this returns an entry.
            TElLDAPResponse resp = search("", TSBLDAPScope.scBase, "", new java.lang.String[] { "namingContexts" }, false);
            try {
                if ((resp != null) && (resp.getCount() > 0)) {
                    TElLDAPPartialAttribute attr = ((TElLDAPSearchEntryMessage)resp.getMessage(0)).getAttributeByType("namingContexts");
                    if ((attr != null) && (attr.getCount() > 0)) {
                        // Each naming context is tried in order. The first cn=pgpServerInfo entry
                        // that yields a non-empty pgpBaseKeySpaceDN ends the loop. Version and
                        // name values read from an earlier context remain if a later context
                        // supplies them again or not at all.
                        for (int i = 0;i <= attr.getCount() - 1;i++) {
                            try {
                                String keyID = "cn=pgpServerInfo," + attr.getValue(i).toString();
                                TElLDAPResponse infoResp = search(keyID, TSBLDAPScope.scBase, "", new java.lang.String[] { "pgpBaseKeySpaceDN", "pgpVersion", "pgpSoftware" }, false);
                                try {
                                    if ((infoResp != null) && (infoResp.getCount() > 0)) {
                                        TElLDAPPartialAttribute attr0 = ((TElLDAPSearchEntryMessage)infoResp.getMessage(0)).getAttributeByType("pgpBaseKeySpaceDN");
                                        if ((attr0 != null) && (attr0.getCount() > 0))
                                            FBaseKeyspaceDN = attr0.getValue(0).toString();
                                        
                                        attr0 = ((TElLDAPSearchEntryMessage)infoResp.getMessage(0)).getAttributeByType("pgpVersion");
                                        if ((attr0 != null) && (attr0.getCount() > 0))
                                            FServerSoftwareVersion = attr0.getValue(0).toString();
                                        
                                        attr0 = ((TElLDAPSearchEntryMessage)infoResp.getMessage(0)).getAttributeByType("pgpSoftware");
                                        if ((attr0 != null) && (attr0.getCount() > 0))
                                            FServerSoftwareName = attr0.getValue(0).toString();
                                        
                                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
                                        {
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                                getInternalObjectID(), 
                                                "LDAP", 
                                                "SBLDAPSKeyserverClient", 
                                                "TElLDAPSKeyserverClient", 
                                                "FindBaseKeyspaceDN", 
                                                "FBaseKeyspaceDN: " + FBaseKeyspaceDN);
                                            
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                                getInternalObjectID(), 
                                                "LDAP", 
                                                "SBLDAPSKeyserverClient", 
                                                "TElLDAPSKeyserverClient", 
                                                "FindBaseKeyspaceDN", 
                                                "FServerSoftwareVersion: " + FServerSoftwareVersion);
                                            
                                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                                getInternalObjectID(), 
                                                "LDAP", 
                                                "SBLDAPSKeyserverClient", 
                                                "TElLDAPSKeyserverClient", 
                                                "FindBaseKeyspaceDN", 
                                                "FServerSoftwareName: " + FServerSoftwareName);
                                        };
                                    };
                                    
                                    // The break leaves the loop only after the inner finally has
                                    // freed this context's response.
                                    if (!SBStrUtils.stringIsEmpty(FBaseKeyspaceDN)) 
                                        break;
                                } finally {
                                    Object[] os = { infoResp };
                                    SBUtils.freeAndNil(os);
                                    infoResp = (TElLDAPResponse)os[0];
                                };
                            } catch (EElLDAPSClientError E) {
                                // A context without a server-info entry (noSuchObject) is skipped
                                // so the next context can be tried. Any other LDAP error aborts
                                // discovery.
                                if (!noSuchObject(E))
                                    throw E;
                            }
                        }
                    }
                } else {
                    // Used only when the root entry search returns nothing. It then reads a
                    // top-level cn=pgpServerInfo entry whose attribute names lack the pgp prefix.
                    TElLDAPResponse infoResp = null;
                    try {
                        infoResp = search("cn=pgpServerInfo", TSBLDAPScope.scBase, "", new java.lang.String[] { "baseKeySpaceDN", "version", "software" }, false);
                        if ((infoResp != null) && (infoResp.getCount() > 0)) {
                            TElLDAPPartialAttribute attr2 = ((TElLDAPSearchEntryMessage)infoResp.getMessage(0)).getAttributeByType("baseKeySpaceDN");
                            if ((attr2 != null) && (attr2.getCount() > 0))
                                FBaseKeyspaceDN = attr2.getValue(0).toString();
                            
                            attr2 = ((TElLDAPSearchEntryMessage)infoResp.getMessage(0)).getAttributeByType("version");
                            if ((attr2 != null) && (attr2.getCount() > 0)) {
                                FServerSoftwareVersion = attr2.getValue(0).toString();
                                // a positive numeric version selects the pgpKeyV2 attribute
                                try {
                                    // A version such as "2" switches the key attribute to
                                    // pgpKeyV2. "0" or a negative number leaves pgpKey.
                                    // Non-numeric text makes strToInt throw.
                                    if (SBStrUtils.strToInt(attr2.getValue(0).toString()) > 0)
                                        FPGPKeyStr = "pgpKeyV2";
                                } catch (Exception _E) {
                                    // Whether a non-numeric version aborts discovery is left to
                                    // the shared exception handler. If the exception is not
                                    // rethrown, FPGPKeyStr is left unchanged.
                                    if (SBBaseClasses.defaultExceptionHandler(_E, this.getInternalObjectID()))
                                        throw _E;
                                }
                            };
                            
                            attr2 = ((TElLDAPSearchEntryMessage)infoResp.getMessage(0)).getAttributeByType("software");
                            if ((attr2 != null) && (attr2.getCount() > 0))
                                FServerSoftwareName = attr2.getValue(0).toString();
                            
                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
                            {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "LDAP", 
                                    "SBLDAPSKeyserverClient", 
                                    "TElLDAPSKeyserverClient", 
                                    "FindBaseKeyspaceDN", 
                                    "FBaseKeyspaceDN: " + FBaseKeyspaceDN);
                                
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "LDAP", 
                                    "SBLDAPSKeyserverClient", 
                                    "TElLDAPSKeyserverClient", 
                                    "FindBaseKeyspaceDN", 
                                    "FServerSoftwareVersion: " + FServerSoftwareVersion);
                            }
                        }
                    } finally {
                        Object[] os = { infoResp };
                        SBUtils.freeAndNil(os);
                        infoResp = (TElLDAPResponse)os[0];
                    }
                }
            } finally {
                Object[] os = { resp };
                SBUtils.freeAndNil(os);
                resp = (TElLDAPResponse)os[0];
            };
            
            // Reached after either branch, including the case where the root entry has no
            // namingContexts attribute. This leaves nothing to try, so the error is raised.
            if (SBStrUtils.stringIsEmpty(FBaseKeyspaceDN))
                throw new EElLDAPSKeyserverClientError(1, "Can not get base keyspace DN");
        }
    }
    
    public boolean getIncludeDisabledKeys() {
        return FIncludeDisabledKeys;
    }
    
    public boolean getIncludeRevokedKeys() {
        return FIncludeRevokedKeys;
    }
    
    public boolean getIncludeSubkeys() {
        return FIncludeSubkeys;
    }
    
    public int getKeySearchRetryCount() {
        return FKeySearchRetryCount;
    }
    
    /**
     * May run discovery on first use and throw error 1. It returns whatever pgpSoftware or
     * software value was read, or the field's current value if none was.
     */
    public final String getServerSoftwareName() {
        String result;
        findBaseKeyspaceDN();
        result = FServerSoftwareName;
        return result;
    }
    
    public final String getServerSoftwareVersion() {
        String result;
        findBaseKeyspaceDN();
        result = FServerSoftwareVersion;
        return result;
    }
    
    /**
     * Runs discovery first, so the answer always reflects the cached server-info values.
     */
    public final boolean isPGPUniversalServer() {
        boolean result;
        findBaseKeyspaceDN();
        // Any position of 1 or higher counts as a match, so the tag may appear anywhere in the
        // software name.
        result = SBStrUtils.stringIndexOf(FServerSoftwareName, pgpUniversalServerTag) >= 1;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "IsPGPUniversalServer", 
                "Result: " + SBUtils.sbBoolToStr(result));
        }
        
        return result;
    }
    
    /**
     * Deletes by id text rather than by key object. It accepts an optional leading "0x" and
     * requires exactly 16 remaining characters, so "0x" followed by 16 hex digits is reduced to
     * the 16 digits. It calls super.remove with the composed DN so the request goes to the base
     * client's delete and not back into this override.
     */
    @Override
    public void remove(String keyID) {
        findBaseKeyspaceDN();
        
        String valKeyID;
        
        // The prefix counts only when "0x" is at the very start, so text containing it elsewhere
        // is kept whole.
        if (SBStrUtils.stringIndexOf(keyID, "0x") != 1)
            valKeyID = keyID;
        else
            valKeyID = SBStrUtils.stringRemove(keyID, 1, 2);
        
        // here we check if search parameter is ID and not email address
        if ((valKeyID == null) || (valKeyID.length() != 16))
            throw new EElLDAPSKeyserverClientError(2, "Wrong search parameter (%s)", keyID);
        
        // The 16-character value is placed into the DN as given, so its letter case must match the
        // stored pgpCertID for the delete to find the entry.
        String DN = "pgpCertID=" + valKeyID;
        DN = DN + "," + FBaseKeyspaceDN;
        
        super.remove(DN);
    }
    
    /**
     * Deletes the entry that add created for this key, because the DN is derived the same way from
     * the key's first 8 id bytes.
     */
    public final void remove(TElPGPPublicKey key) {
        byte [] keyID = new byte[8];
        
        findBaseKeyspaceDN();
        System.arraycopy(key.keyID(), 0, keyID, 0, 8);
        String DN = "pgpCertID=" + SBPGPUtils.keyID2Str(keyID, false);
        DN = DN + "," + FBaseKeyspaceDN;
        super.remove(DN);
    }
    
    /**
     * Maps an LDAP client error to a yes or no answer for add and findBaseKeyspaceDN, which treat
     * a missing entry as an expected case.
     */
    public final boolean noSuchObject(EElLDAPSClientError E) {
        boolean result;
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "NoSuchObject", 
                "ErrorCode: " + SBStrUtils.intToStr(E.getErrorCode()));
        }
        
        // LDAP result code noSuchObject
        result = E.getErrorCode() == 32;
        return result;
    }
    
    /**
     * Searches by a user string and exports matches into resultKeyring[0]. The one-element array
     * serves as the target holder. A leading "0x" is dropped, and the string is classified by
     * detectSearchIDType before it is escaped. With every flag false, a long-id search for v
     * becomes (&(pgpCertID=v)(pgpDisabled=0)(pgpRevoked=0)).
     */
    public final void search(TElPGPKeyring[] resultKeyring, String filterStr) {
        findBaseKeyspaceDN();

        // The "0x" prefix is stripped before classification, so "0x" plus 16 characters is sized
        // as a 16-character id.
        if (SBStrUtils.stringIndexOf(filterStr, "0x") == 1)
            filterStr = SBStrUtils.stringRemove(filterStr, 1, 2);
        
        String str3 = "";
        
        // Opens an AND group unless both disabled and revoked keys are allowed. The same condition
        // at the end closes it, so the parentheses always balance. With only one flag set, the
        // group holds the id clause and one status clause.
        if (!(FIncludeDisabledKeys && FIncludeRevokedKeys))
            str3 = str3 + "(&";

        // Classification sees the unescaped value. Escaping only changes the text placed in the
        // filter.
        TSBSearchRequestType type = detectSearchIDType( new String[] { filterStr });

        String idval = escapeFilterValue(filterStr);
        // Ordinal 0 matches user ids that contain the value anywhere, using wildcards on both
        // sides. Ordinals 1 and 2 match an exact id. With subkeys included, they OR the main id
        // attribute with the matching subkey attribute that buildAttrs writes.
        switch(type.fpcOrdinal())
        {
            case 0:

                 str3 += "(pgpUserID=*" + idval + "*)";
                 break;

            case 1:

                if(!FIncludeSubkeys)
                    str3 += "(pgpKeyID=" + idval + ")";
                else
                    str3 += "(|(pgpKeyID=" + idval + ")(pgpSubKeyID32=" + idval + "))";
                break;

            case 2:

                if(!FIncludeSubkeys)
                    str3 += "(pgpCertID=" + idval + ")";
                else
                    str3 += "(|(pgpCertID=" + idval + ")(pgpSubKeyID=" + idval + "))";
                break;
         }

         // Each status clause adds a restriction only when its include flag is off. A record
         // written by buildAttrs always has pgpDisabled=0.
         if(!FIncludeDisabledKeys)
            str3 = str3 + "(pgpDisabled=0)";

         if(!FIncludeRevokedKeys)
            str3 = str3 + "(pgpRevoked=0)";

         if(!(FIncludeDisabledKeys && FIncludeRevokedKeys))
            str3 += ")";

         // searchKey uses the current retry count and FPGPKeyStr. It adds the keys it finds to the
         // given keyring rather than replacing its contents.
         searchKey(resultKeyring[0], str3);
    }
    
    // Escapes LDAP filter special characters (RFC 4515)
    private static String escapeFilterValue(String value) {
        // A null value becomes empty, so the filter still parses but matches on empty text.
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        // Escapes one character at a time. For example, "a*b" becomes a\2ab, so the star is
        // matched literally and is not a wildcard.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Sends the caller's filter text unchanged and ignores the include flags. A filter with no
     * conditions fails with error 3 before any network call.
     */
    public final void search(TElPGPKeyring[] resultKeyring, TElLDAPSKeyserverSearchFilter filter) {
        if (filter.getIsEmpty())
            throw new EElLDAPSKeyserverClientError(3, "Can not use search filter without conditions");

        findBaseKeyspaceDN();
        searchKey(resultKeyring[0], filter.toString());
    }
    
    /**
     * Convenience form that creates a fresh keyring with no owner and returns it filled by the
     * string search.
     */
    public final TElPGPKeyring search(String filterStr) {
        findBaseKeyspaceDN();
        // The one-element array only adapts the new keyring to the overload that writes into
        // resultKeyring[0].
        TElPGPKeyring[] newK = new TElPGPKeyring[1];
        newK[0] = new TElPGPKeyring(null);
        
        search(newK, filterStr);
        return newK[0];
    }
    
    /**
     * Same as the filter-object overload, but it returns a new keyring instead of filling one
     * supplied by the caller.
     */
    public final TElPGPKeyring search(TElLDAPSKeyserverSearchFilter filter) {
        if (filter.getIsEmpty())
            throw new EElLDAPSKeyserverClientError(3, "Can not use search filter without conditions");
        
        findBaseKeyspaceDN();
        TElPGPKeyring result = new TElPGPKeyring(null);
        searchKey(result, filter.toString());
        return result;
    }
    
    /**
     * Runs filterStr as a subtree search under the cached base DN, asking only for the key
     * attribute. Keys are first loaded into a temporary keyring and exported to the caller's
     * keyring only after the loop ends. If a load throws, the caller's keyring is not changed. The
     * caller must have run findBaseKeyspaceDN already, because FBaseKeyspaceDN is used as is.
     */
    public final void searchKey(TElPGPKeyring keyring, String filterStr) {
        int retryCount;
        TElMemoryStream pgpkeyStream;
        byte [] pgpKey;
        TElLDAPResponse resp;
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                this.getInternalObjectID(), 
                "LDAP", 
                "SBLDAPSKeyserverClient", 
                "TElLDAPSKeyserverClient", 
                "SearchKey", 
                "FilterStr: " + filterStr);
        }
        
        // Each empty response uses up one attempt. With the default of 2, an empty result is
        // searched twice and then yields no keys. A retry count of zero or less sends no request
        // at all.
        retryCount = FKeySearchRetryCount;
        TElPGPKeyring keyRing = null;
        pgpkeyStream = null;
        try
        {
            keyRing = new TElPGPKeyring();
            
            // The loop ends after the first response that has entries, because retryCount is set
            // to 0, or when the attempts run out.
            while (retryCount > 0)
            {
                resp = null;
                try
                {
                    resp = search(FBaseKeyspaceDN, TSBLDAPScope.scSubTree, filterStr, new java.lang.String[] { FPGPKeyStr }, false);
                    
                    if ((resp != null) && (resp.getCount() > 0))
                    {
                        for (int i = 0;i <= resp.getCount() - 1;i++)
                        {
                            try
                            {
                                // Reads the first value of the key attribute from each entry. An
                                // entry returns exactly one blob here even if the attribute holds
                                // more.
                                pgpKey = ((TElLDAPSearchEntryMessage)(resp.getMessage(i))).getAttributeByType(FPGPKeyStr).getValue(0).getValue();
                                pgpkeyStream = new TElMemoryStream(pgpKey, 0, pgpKey != null ? pgpKey.length : 0);
                                
                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
                                {
                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, 
                                        getInternalObjectID(), 
                                        "LDAP", 
                                        "SBLDAPSKeyserverClient", 
                                        "TElLDAPSKeyserverClient", 
                                        "SearchKey", 
                                        "KeyRing Value:");
                                    
                                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, 
                                        getInternalObjectID(), 
                                        "LDAP", 
                                        "SBLDAPSKeyserverClient", 
                                        "TElLDAPSKeyserverClient", 
                                        "SearchKey", 
                                        pgpkeyStream);
                                }
                                
                                // Each entry's blob is loaded into the same temporary keyring, so
                                // keys from all entries accumulate there.
                                keyRing.load(pgpkeyStream, null, false);
                            }
                            finally
                            {
                                Object[] os = { pgpkeyStream };
                                SBUtils.freeAndNil(os);
                                pgpkeyStream = (TElMemoryStream)os[0];
                            }
                        }
                        // A response with entries is final. No further search is made even if it
                        // holds fewer keys than expected.
                        retryCount = 0;
                    }
                    else
                        retryCount--;
                }
                finally
                {
                    Object[] os = { resp };
                    SBUtils.freeAndNil(os);
                    resp = (TElLDAPResponse)os[0];
                }
            }
            // Copies the collected keys into the caller's keyring. An empty search reaches this
            // point too and exports nothing.
            keyRing.exportTo(keyring);
        }
        finally
        {
            // The temporary keyring is freed in every case, after the export or after a failure.
            Object[] os = { keyRing };
            SBUtils.freeAndNil(os);
            keyRing = (TElPGPKeyring)os[0];
        }
    }
    
    public void setIncludeDisabledKeys(boolean value) {
        FIncludeDisabledKeys = value;
    }
    
    public void setIncludeRevokedKeys(boolean value) {
        FIncludeRevokedKeys = value;
    }
    
    public void setIncludeSubkeys(boolean value) {
        FIncludeSubkeys = value;
    }
    
    /**
     * No range check is applied. A value of zero or less makes every searchKey call return without
     * querying the server.
     */
    public void setKeySearchRetryCount(int value) {
        FKeySearchRetryCount = value;
    }
    
    static {
        // Sets the tag that isPGPUniversalServer searches for. The helper called next has an empty
        // body.
        pgpUniversalServerTag = "PGP Universal Server";
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    
}
