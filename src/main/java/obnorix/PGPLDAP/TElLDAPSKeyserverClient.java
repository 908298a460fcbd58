/*
 * Extends the LDAP client to store, delete and find PGP public keys on an LDAP keyserver. Key
 * operations reach findBaseKeyspaceDN before they use the server. That method reads the server
 * info entry once and caches four things: the keyspace DN, the software name and version, and the
 * attribute name that holds key data. DN building and attribute choices later depend on those
 * cached fields. add converts a key to attributes with buildAttrs and tries a modify, falling back
 * to an add when the entry is missing. Searches turn an e-mail or hex ID into a filter, and
 * searchKey loads every matching key blob into a keyring.
 */
package obnorix.PGPLDAP;

import java.util.Date;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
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

public class TElLDAPSKeyserverClient extends TElLDAPSClient {
    /**
     * Substring looked for in the discovered software name. When it occurs, isPGPUniversalServer
     * reports true and buildAttrs adds pgpSubKeyID32 values.
     */
    static String PGP_UNIVERSAL_SERVER_TAG = "PGP Universal Server";

    /**
     * Name and version text read by findBaseKeyspaceDN from the server info entry. Each stays null
     * until an entry supplies that attribute, and their getters run discovery before returning
     * them.
     */
    String FServerSoftwareName;
    String FServerSoftwareVersion;
    /**
     * Empty means the keyspace has not been found yet. findBaseKeyspaceDN only queries the server
     * while this is empty, so a non-empty value acts as the cache. Every entry DN is built as
     * pgpCertID=<id>,<this value>.
     */
    String FBaseKeyspaceDN = "";
    /**
     * Attribute that holds the binary key: buildAttrs writes it, and searchKey requests and reads
     * it. findBaseKeyspaceDN switches it to pgpKeyV2 when the fallback info entry reports a
     * positive numeric version.
     */
    String FPGPKeyStr = "pgpKey";

    /**
     * Number of searches searchKey sends before giving up on an empty result. With 2, a filter
     * that matches nothing is sent twice; a value of 0 or less sends no search at all.
     */
    int FKeySearchRetryCount = 2;

    /**
     * All three default to false. Searches then match only primary key IDs and add the
     * (pgpDisabled=0) and (pgpRevoked=0) conditions.
     */
    boolean FIncludeSubkeys;
    boolean FIncludeDisabledKeys;
    boolean FIncludeRevokedKeys;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Has an empty body; the static block calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Empties the cached discovery results and the key attribute name before handing over to
        // the parent's Destroy.
        FBaseKeyspaceDN = "";
        FPGPKeyStr = "";
        FServerSoftwareName = "";
        FServerSoftwareVersion = "";
        super.Destroy();
    }

    /**
     * Stores a key as an upsert. It first sends a modify that replaces the attributes of
     * pgpCertID=<key ID>,<base DN>; only when the server answers noSuchObject does it add an entry
     * with the same values. Both attribute arrays are built up front, so the fallback needs no
     * second build, and the finally block frees them whether or not a call failed.
     */
    public final void add(TElPGPPublicKey PublicKey) {
        byte[] keyID = new byte[8];

        TElLDAPPartialAttribute[] replaceAttrs_  = new TElLDAPPartialAttribute[0];
        TElLDAPPartialAttribute[] noneAttrs_  = new TElLDAPPartialAttribute[0];

        try {
            // buildAttrs runs findBaseKeyspaceDN, so FBaseKeyspaceDN is set by the time the DN is
            // assembled below. Assembling the DN before this call could, on first use, give a DN
            // ending in an empty base.
            replaceAttrs_ = buildAttrs(PublicKey, TSBLDAPModifyOperation.moReplace);
            // The moReplace copy feeds modify and the moNone copy feeds the add fallback.
            noneAttrs_ = buildAttrs(PublicKey, TSBLDAPModifyOperation.moNone);
            ArrayHelper.copyBytes(PublicKey.keyID(), keyID);
            String[] dn = new String[1];
            ArrayHelper.initStrings(dn, 0);
            dn[0] = "";
            String[] parts = new String[4];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = "pgpCertID=";
            // The false form of keyID2Str is the form stored in pgpCertID, so this DN matches the
            // one remove(TElPGPPublicKey) builds.
            parts[1] = SBPGPUtils.keyID2Str(keyID, false);
            parts[2] = ",";
            parts[3] = FBaseKeyspaceDN;
            ArrayHelper.concatMulti(dn, parts);
            boolean needAdd = false;
            // Only error code 32 (noSuchObject) leads to an add. Any other LDAP error propagates
            // and no add is attempted.
            try {
                modify(dn[0], replaceAttrs_);
            } catch (EElLDAPSClientError E) {
                if (noSuchObject(E))
                    needAdd = true;
                else
                    throw E;
            }
            if (needAdd) {
                add(dn[0], noneAttrs_);
            }
        } finally {
            // Each attribute goes to freeAndNil in a holder array, and the slot's value is written
            // back. Both arrays are cleaned even when modify or add threw; if buildAttrs itself
            // threw, the arrays are still empty and the loops do nothing.
            for (int i = 0; i < (replaceAttrs_ != null ? replaceAttrs_.length : 0); i++) {
                Object[] os = {replaceAttrs_[i]};
                SBUtils.freeAndNil(os);
                replaceAttrs_[i] = (TElLDAPPartialAttribute) os[0];
            }
            for (int i = 0; i < (noneAttrs_ != null ? noneAttrs_.length : 0); i++) {
                Object[] os = {noneAttrs_[i]};
                SBUtils.freeAndNil(os);
                noneAttrs_[i] = (TElLDAPPartialAttribute) os[0];
            }
        }
    }

    /**
     * Maps a public key to the keyserver's pgpKeyInfo attributes, each tagged with Op so the same
     * list serves modify (moReplace) and add (moNone). Attributes are collected in a temporary
     * list that is freed on exit, while the returned array holds the attribute objects; the caller
     * frees them, as add does. The output depends on server discovery: the key blob's attribute
     * name and the pgpSubKeyID32 values follow the cached server info.
     */
    public final TElLDAPPartialAttribute[] buildAttrs(TElPGPPublicKey PublicKey, TSBLDAPModifyOperation Op) {
        byte[] keyID = new byte[8];

        String keySize;
        Date dt;
        TElLDAPPartialAttribute attr;
        TElLDAPPartialAttribute[] Result = new TElLDAPPartialAttribute[0];
        String[] msg;

        TElDumper dumper = SBDumper.Dumper;
        // Debug text is built only when a global dumper exists and its level ordinal is not 0, so
        // the string work is skipped otherwise. The same guard repeats before each dumper call in
        // this class.
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            // The one-element arrays carry the ArrayHelper result back to the caller through
            // msg[0]; the same holder pattern builds filters and DNs elsewhere.
            ArrayHelper.concat(msg, "Operation: ", SBStrUtils.intToStr(Op.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Key BitsInKey: ", SBStrUtils.intToStr(PublicKey.getBitsInKey()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
        }

        ArrayList Attributes  = new ArrayList();
        try {
            // Key size text for pgpKeySize, formatted five wide. A leading space left by the
            // formatter is overwritten with '0' through setChar.
            keySize = SBStrUtils.format("%05d", new Object[]{Integer.valueOf(PublicKey.getBitsInKey())});
            if (keySize.charAt(0) == ' ') {
                keySize = ArrayHelper.setChar(keySize, 1, '0');
            }

            // keyID is a scratch buffer: it holds the primary ID here and is overwritten by signer
            // and subkey IDs further down. Every use of the primary ID must therefore come before
            // those loops.
            ArrayHelper.copyBytes(PublicKey.keyID(), keyID);
            dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key KeyID: ", SBPGPUtils.keyID2Str(keyID, false));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key Timestamp: ", SBUtils.dateTimeToString(PublicKey.getTimeStamp()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key Expires: ", SBStrUtils.intToStr(PublicKey.getExpires()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key Revoked: ", SBUtils.sbBoolToStr(PublicKey.getRevoked()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key PublicKeyAlgorithm: ", SBStrUtils.intToStr(PublicKey.getPublicKeyAlgorithm()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key SignatureCount: ", SBStrUtils.intToStr(PublicKey.getSignatureCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key UserIDCount: ", SBStrUtils.intToStr(PublicKey.getUserIDCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
                msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat(msg, "Key SubkeyCount: ", SBStrUtils.intToStr(PublicKey.getSubkeyCount()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", msg[0]);
            }

            // pgpDisabled is always written as 0, so re-sending a key through add's replace also
            // resets that flag on the stored entry.
            Attributes.add_2(SBLDAPSCore.attrFromString("objectClass", "pgpKeyInfo", Op));
            Attributes.add_2(SBLDAPSCore.attrFromString("pgpDisabled", "0", Op));
            Attributes.add_2(SBLDAPSCore.attrFromString("pgpCertID", SBPGPUtils.keyID2Str(keyID, false), Op));
            // pgpKeyID holds the true form of the same ID and pgpCertID the false form.
            // remove(String) expects 16 characters for a pgpCertID value.
            Attributes.add_2(SBLDAPSCore.attrFromString("pgpKeyID", SBPGPUtils.keyID2Str(keyID, true), Op));

            dt = PublicKey.getTimeStamp();
            Attributes.add_2(SBLDAPSCore.attrFromString("pgpKeyCreateTime", dateTime2LDAPTime(dt), Op));

            Attributes.add_2(SBLDAPSCore.attrFromString("pgpKeySize", keySize, Op));
            // An expiry of 0 or less is stored as the fixed value below instead of a computed
            // time. Otherwise the expiry is added as a day count to the creation time; for
            // example, 365 gives the creation instant plus 365 days, formatted by
            // dateTime2LDAPTime.
            if (PublicKey.getExpires() <= 0) {
                Attributes.add_2(SBLDAPSCore.attrFromString("pgpKeyExpireTime", "19700101000000Z", Op));
            } else {
                dt = SBUtils.addDays(PublicKey.getTimeStamp(), PublicKey.getExpires());
                Attributes.add_2(SBLDAPSCore.attrFromString("pgpKeyExpireTime", dateTime2LDAPTime(dt), Op));
            }

            if (PublicKey.getRevoked()) {
                Attributes.add_2(SBLDAPSCore.attrFromString("pgpRevoked", "1", Op));
            } else {
                Attributes.add_2(SBLDAPSCore.attrFromString("pgpRevoked", "0", Op));
            }

            // unsigned comparison: algorithms 1..3 are RSA, everything else DSS/DH
            if (((PublicKey.getPublicKeyAlgorithm() - 1) ^ 0x80000000) >= -2147483645) {
                // Trace of the test above: algorithm 1 gives 0 ^ 0x80000000 = -2147483648, which
                // is below -2147483645, so RSA. Algorithm 4 gives -2147483645 and lands here.
                // Algorithm 0 gives -1 ^ 0x80000000 = 2147483647 and also lands here.
                Attributes.add_2(SBLDAPSCore.attrFromString("pgpKeyType", "DSS/DH", Op));
            } else {
                Attributes.add_2(SBLDAPSCore.attrFromString("pgpKeyType", "RSA", Op));
            }

            // With no signatures, pgpSignerID still gets one value: the key's own ID in the false
            // form. Otherwise it lists each signer's ID in the true form, one value per signature,
            // with repeats kept.
            if (PublicKey.getSignatureCount() <= 0) {
                Attributes.add_2(SBLDAPSCore.attrFromString("pgpSignerID", SBPGPUtils.keyID2Str(keyID, false), Op));
            } else {
                attr = new TElLDAPPartialAttribute("pgpSignerID", Op);
                for (int i = 0; i <= PublicKey.getSignatureCount() - 1; i++) {
                    ArrayHelper.copyBytes(PublicKey.getSignatures(i).signerKeyID(), keyID);
                    attr.add(SBUtils.bytesOfString(SBPGPUtils.keyID2Str(keyID, true)));
                }
                Attributes.add_2(attr);
            }

            // User IDs and subkey IDs are written only when present, so a key without them
            // produces no empty pgpUserID or pgpSubKeyID attribute.
            if (PublicKey.getUserIDCount() > 0) {
                attr = new TElLDAPPartialAttribute("pgpUserID", Op);
                for (int i = 0; i <= PublicKey.getUserIDCount() - 1; i++) {
                    attr.add(SBUtils.bytesOfString(PublicKey.getUserID(i).getName()));
                }
                Attributes.add_2(attr);
            }

            if (PublicKey.getSubkeyCount() > 0) {
                attr = new TElLDAPPartialAttribute("pgpSubKeyID", Op);
                for (int i = 0; i <= PublicKey.getSubkeyCount() - 1; i++) {
                    ArrayHelper.copyBytes(PublicKey.getSubkey(i).keyID(), keyID);
                    attr.add(SBUtils.bytesOfString(SBPGPUtils.keyID2Str(keyID, false)));
                }
                Attributes.add_2(attr);
            }

            // Discovery must run before the key blob is added. It may change FPGPKeyStr to
            // pgpKeyV2, and it sets the software name that isPGPUniversalServer reads a few lines
            // below.
            findBaseKeyspaceDN();
            TElMemoryStream memoryStream = new TElMemoryStream();
            PublicKey.saveToStream(memoryStream, true);
            // Only the first getLength() bytes of the stream's buffer are copied, so the attribute
            // carries exactly the bytes saveToStream wrote.
            Attributes.add_2(SBLDAPSCore.attrFromBuffer(FPGPKeyStr, SBUtils.cloneArray(memoryStream.getBuffer(), 0, (int) memoryStream.getLength()), Op));

            // Universal servers also get pgpSubKeyID32, the true form of each subkey ID, which the
            // ID-based search matches when IncludeSubkeys is set.
            if (isPGPUniversalServer() && (PublicKey.getSubkeyCount() > 0)) {
                attr = new TElLDAPPartialAttribute("pgpSubKeyID32", Op);
                for (int i = 0; i <= PublicKey.getSubkeyCount() - 1; i++) {
                    ArrayHelper.copyBytes(PublicKey.getSubkey(i).keyID(), keyID);
                    attr.add(SBUtils.bytesOfString(SBPGPUtils.keyID2Str(keyID, true)));
                }
                Attributes.add_2(attr);
            }

            // Copies the list into an array sized to its count. The finally block then frees only
            // the list container.
            Result = (TElLDAPPartialAttribute[]) ArrayHelper.setLength(Result, new TElLDAPPartialAttribute[Attributes.getCount()], false, true);
            for (int i = 0; i <= Attributes.getCount() - 1; i++) {
                Result[i] = (TElLDAPPartialAttribute) Attributes.getItem(i);
            }
            return Result;

        } finally {
            Object[] os = {Attributes};
            SBUtils.freeAndNil(os);
            Attributes = (ArrayList) os[0];
        }
    }

    /**
     * Formats a Date as LDAP generalized time: year, month, day, hour, minute, second, then Z. The
     * java.util.Date getters return the year minus 1900 and a month counting from 0, hence the
     * +1900 and +1; day, hour, minute and second are used as returned.
     */
    public final String dateTime2LDAPTime(Date DT) {
        Integer Year;
        Integer Month;
        Integer Day;
        Integer Hour;
        Integer Min;
        Integer Sec;
        String s;
        String[] msg;

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "DT: ", SBUtils.dateTimeToString(DT));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DateTime2LDAPTime", msg[0]);
        }
        Year = DT.getYear() + 1900;
        Month = DT.getMonth() + 1;
        Day = DT.getDate();
        Hour = DT.getHours();
        Min = DT.getMinutes();
        Sec = DT.getSeconds();
        // With the zero padding the pattern asks for, month 1 prints as 01 and second 5 as 05. The
        // result is always 14 digits plus the trailing Z.
        s = SBStrUtils.format("%04d%02d%02d%02d%02d%02dZ", new Object[]{Year, Month, Day, Hour, Min, Sec});

        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Result: ", s);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DateTime2LDAPTime", msg[0]);
        }
        return s;
    }

    /**
     * Classifies the search text in ID[0]. If stringIndexOf reports an '@' at a result above 1,
     * the text is an e-mail. Otherwise the length alone decides: 16 characters means a long ID, 8
     * a short one, and any other length fails with error 2. The characters are not checked as hex,
     * so any 8- or 16-character text that is not taken as an e-mail is accepted as an ID.
     */
    public final TSBSearchRequestType detectSearchIDType(String[] ID) {
        TSBSearchRequestType Result = TSBSearchRequestType.srtEmail;
        int len;
        String[] msg;

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ID: ", ID[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DetectSearchIDType", msg[0]);
        }
        len = (ID[0] == null ? 0 : ID[0].length());

        // An '@' reported at 1 or less does not count, and that text falls through to the length
        // check. For example, a 16-character text with no '@' becomes a long ID.
        if (SBStrUtils.stringIndexOf(ID[0], '@') > 1) {
            Result = TSBSearchRequestType.srtEmail;
        } else {
            switch (len) {
                case 16: {
                    Result = TSBSearchRequestType.srtLongID;
                    break;
                }
                case 8: {
                    Result = TSBSearchRequestType.srtShortID;
                    break;
                }
                default: {
                    throw new EElLDAPSKeyserverClientError(2, "Wrong search parameter (%s)", ID[0]);
                }
            }
        }

        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(Result.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DetectSearchIDType", msg[0]);
        }
        return Result;
    }

    /**
     * Discovers the keyspace once. While FBaseKeyspaceDN is empty, it reads the root DSE's
     * namingContexts and then looks for cn=pgpServerInfo under each naming context. When the root
     * DSE returns nothing, it looks at the bare DN instead, using the unprefixed attribute names.
     * It fills the DN, version and software fields, and fails with error 1 if no DN was found.
     * Once the DN is non-empty, later calls return at once without contacting the server.
     */
    public final void findBaseKeyspaceDN() {
        TElLDAPResponse InfoResp;
        TElLDAPResponse KeyspaceResp;
        TElLDAPPartialAttribute contexts;
        TElLDAPPartialAttribute attr;
        boolean InfoMissing;
        String[] msg;
        InfoResp = null;

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "FBaseKeyspaceDN: ", FBaseKeyspaceDN);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", msg[0]);
        }
        if (SBStrUtils.stringIsEmpty(FBaseKeyspaceDN)) {

            // A base-scope search of the empty DN, which LDAP answers with the root DSE entry.
            KeyspaceResp = search("", TSBLDAPScope.scBase, "", new String[]{"namingContexts"}, false);
            try {
                if ((KeyspaceResp == null) || (KeyspaceResp.getCount() <= 0)) {
                    // no naming contexts: read the server info entry at its fixed DN
                    try {
                        // This path reads baseKeySpaceDN, version and software. A noSuchObject
                        // error here is not caught, so it propagates out of discovery after the
                        // finally blocks free the responses.
                        InfoResp = search("cn=pgpServerInfo", TSBLDAPScope.scBase, "", new String[]{"baseKeySpaceDN", "version", "software"}, false);
                        if ((InfoResp != null) && (InfoResp.getCount() > 0)) {
                            attr = ((TElLDAPSearchEntryMessage) InfoResp.getMessage(0)).getAttributeByType("baseKeySpaceDN");

                            if ((attr != null) && (attr.getCount() > 0)) {
                                FBaseKeyspaceDN = attr.getValue(0).toString();
                            }
                            attr = ((TElLDAPSearchEntryMessage) InfoResp.getMessage(0)).getAttributeByType("version");

                            if ((attr != null) && (attr.getCount() > 0)) {
                                FServerSoftwareVersion = attr.getValue(0).toString();

                                try {
                                    // Only this fallback path switches FPGPKeyStr: a version that
                                    // parses to a positive integer selects pgpKeyV2, so "2" does
                                    // and "0" does not. A non-numeric version raises, and
                                    // defaultExceptionHandler decides whether that exception is
                                    // rethrown.
                                    if (SBStrUtils.strToInt(attr.getValue(0).toString()) > 0) {
                                        FPGPKeyStr = "pgpKeyV2";
                                    }
                                } catch (Exception e) {
                                    if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
                                }
                            }
                            attr = ((TElLDAPSearchEntryMessage) InfoResp.getMessage(0)).getAttributeByType("software");

                            if ((attr != null) && (attr.getCount() > 0)) {
                                FServerSoftwareName = attr.getValue(0).toString();
                            }

                            dumper = SBDumper.Dumper;
                            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                msg = new String[1];
                                ArrayHelper.initStrings(msg, 0);
                                msg[0] = "";
                                ArrayHelper.concat(msg, "FBaseKeyspaceDN: ", FBaseKeyspaceDN);
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", msg[0]);
                                msg = new String[1];
                                ArrayHelper.initStrings(msg, 0);
                                msg[0] = "";
                                ArrayHelper.concat(msg, "FServerSoftwareVersion: ", FServerSoftwareVersion);
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", msg[0]);
                            }
                        }
                    } finally {
                        // Frees the info response on both success and failure, writing the
                        // helper's slot value back into InfoResp.
                        Object[] os = {InfoResp};
                        SBUtils.freeAndNil(os);
                        InfoResp = (TElLDAPResponse) os[0];
                    }
                } else {
                    // Naming contexts are tried in order, and the first whose info entry yields a
                    // non-empty pgpBaseKeySpaceDN ends the loop.
                    contexts = ((TElLDAPSearchEntryMessage) KeyspaceResp.getMessage(0)).getAttributeByType("namingContexts");

                    // last is -1 when the attribute is absent. The loop body then never runs, and
                    // the empty-DN check after the loops raises error 1.
                    int last = (contexts != null) ? contexts.getCount() - 1 : -1;
                    for (int i = 0; i <= last; i++) {
                        try {
                            String[] dn = new String[1];
                            ArrayHelper.initStrings(dn, 0);
                            dn[0] = "";
                            ArrayHelper.concat(dn, "cn=pgpServerInfo,", contexts.getValue(i).toString());
                            // This path reads pgpBaseKeySpaceDN, pgpVersion and pgpSoftware. The
                            // version is stored but does not change FPGPKeyStr here.
                            InfoResp = search(dn[0], TSBLDAPScope.scBase, "", new String[]{"pgpBaseKeySpaceDN", "pgpVersion", "pgpSoftware"}, false);
                            if (InfoResp != null) {
                                if (InfoResp.getCount() > 0) {
                                    attr = ((TElLDAPSearchEntryMessage) InfoResp.getMessage(0)).getAttributeByType("pgpBaseKeySpaceDN");

                                    if ((attr != null) && (attr.getCount() > 0)) {
                                        FBaseKeyspaceDN = attr.getValue(0).toString();
                                    }
                                    attr = ((TElLDAPSearchEntryMessage) InfoResp.getMessage(0)).getAttributeByType("pgpVersion");

                                    if ((attr != null) && (attr.getCount() > 0)) {
                                        FServerSoftwareVersion = attr.getValue(0).toString();
                                    }
                                    attr = ((TElLDAPSearchEntryMessage) InfoResp.getMessage(0)).getAttributeByType("pgpSoftware");

                                    if ((attr != null) && (attr.getCount() > 0)) {
                                        FServerSoftwareName = attr.getValue(0).toString();
                                    }

                                    dumper = SBDumper.Dumper;
                                    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                        msg = new String[1];
                                        ArrayHelper.initStrings(msg, 0);
                                        msg[0] = "";
                                        ArrayHelper.concat(msg, "FBaseKeyspaceDN: ", FBaseKeyspaceDN);
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", msg[0]);
                                        msg = new String[1];
                                        ArrayHelper.initStrings(msg, 0);
                                        msg[0] = "";
                                        ArrayHelper.concat(msg, "FServerSoftwareVersion: ", FServerSoftwareVersion);
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", msg[0]);
                                        msg = new String[1];
                                        ArrayHelper.initStrings(msg, 0);
                                        msg[0] = "";
                                        ArrayHelper.concat(msg, "FServerSoftwareName: ", FServerSoftwareName);
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", msg[0]);
                                    }
                                }
                            }
                            // The loop ends only once a DN is found. A context with no info entry
                            // (InfoMissing) moves on, and so does an entry that exists but lacks
                            // the DN attribute.
                            InfoMissing = false;
                        } catch (EElLDAPSClientError E) {
                            // Only noSuchObject is skipped. Other LDAP errors abort discovery once
                            // the finally block has freed the response.
                            if (noSuchObject(E))
                                InfoMissing = true;
                            else
                                throw E;
                        } finally {
                            Object[] os = {InfoResp};
                            SBUtils.freeAndNil(os);
                            InfoResp = (TElLDAPResponse) os[0];
                        }

                        if (!InfoMissing && !SBStrUtils.stringIsEmpty(FBaseKeyspaceDN)) {
                            break;
                        }
                    }
                }

            } finally {
                Object[] os = {KeyspaceResp};
                SBUtils.freeAndNil(os);
                KeyspaceResp = (TElLDAPResponse) os[0];
            }

            // Reached after either path. An empty DN here means neither the bare info entry nor
            // any naming context supplied one.
            if (SBStrUtils.stringIsEmpty(FBaseKeyspaceDN)) {
                throw new EElLDAPSKeyserverClientError(1, "Can not get base keyspace DN");
            }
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
     * Runs discovery first so the name is populated; this may contact the server and may throw
     * error 1.
     */
    public final String getServerSoftwareName() {
        findBaseKeyspaceDN();
        return FServerSoftwareName;
    }

    /**
     * Runs discovery first so the version is populated; this may contact the server and may throw
     * error 1.
     */
    public final String getServerSoftwareVersion() {
        findBaseKeyspaceDN();
        return FServerSoftwareVersion;
    }


    /**
     * Runs discovery, then reports whether PGP_UNIVERSAL_SERVER_TAG occurs in the software name,
     * treating a stringIndexOf result of 1 or more as found. buildAttrs calls this for every key
     * it converts.
     */
    public final boolean isPGPUniversalServer() {
        boolean Result;
        String[] msg;

        findBaseKeyspaceDN();

        if (SBStrUtils.stringIndexOf(FServerSoftwareName, PGP_UNIVERSAL_SERVER_TAG) < 1) {
            Result = false;
        } else {
            Result = true;
        }

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "Result: ", SBUtils.sbBoolToStr(Result));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "IsPGPUniversalServer", msg[0]);
        }
        return  Result;
    }

    /**
     * Returns true only for LDAP result code 32, noSuchObject. add and findBaseKeyspaceDN use it
     * to tell a missing entry apart from other failures.
     */
    public final boolean noSuchObject(EElLDAPSClientError E) {
        boolean Result;
        String[] msg;

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "ErrorCode: ", SBStrUtils.intToStr(E.getErrorCode()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "NoSuchObject", msg[0]);
        }
        if (E.getErrorCode() != 32)
            Result = false;
          else
            Result = true;

        return Result;
    }


    @Override
    public void remove(String ID) {
        findBaseKeyspaceDN();
        String ID1;

        // A stringIndexOf result of 1 marks a leading 0x, and stringRemove(ID, 1, 2) drops those
        // two characters. A 0x found at any other position leaves the ID unchanged.
        if (SBStrUtils.stringIndexOf(ID, "0x") != 1) {
            ID1 = ID;
        } else {
            ID1 = SBStrUtils.stringRemove(ID, 1, 2);
        }

        int len;
        len = (ID1 == null ? 0 : ID1.length());

        if (len != 16) {
            throw new EElLDAPSKeyserverClientError(2, "Wrong search parameter (%s)", ID);
        }

        String[] dn = new String[1];
        ArrayHelper.initStrings(dn, 0);
        dn[0] = "";
        String[] parts = new String[4];
        ArrayHelper.initStrings(parts, 0);
        parts[0] = "pgpCertID=";
        parts[1] = ID1;
        parts[2] = ",";
        parts[3] = FBaseKeyspaceDN;
        ArrayHelper.concatMulti(dn, parts);
        super.remove(dn[0]);
    }

    /**
     * Deletes by the key's own ID in the same DN form that add writes, so a key stored through add
     * can be removed through this method without any string handling.
     */
    public final void remove(TElPGPPublicKey PublicKey) {
        byte[] keyID = new byte[8];

        findBaseKeyspaceDN();
        ArrayHelper.copyBytes(PublicKey.keyID(), keyID);

        String[] dn = new String[1];
        ArrayHelper.initStrings(dn, 0);
        dn[0] = "";
        String[] parts = new String[4];
        ArrayHelper.initStrings(parts, 0);
        parts[0] = "pgpCertID=";
        parts[1] = SBPGPUtils.keyID2Str(keyID, false);
        parts[2] = ",";
        parts[3] = FBaseKeyspaceDN;
        ArrayHelper.concatMulti(dn, parts);
        super.remove(dn[0]);
    }

    /**
     * Creates the keyring the caller receives and passes it in a one-element array to
     * search(TElPGPKeyring[], String), which fills it through searchKey.
     */
    public final TElPGPKeyring search(String ID) {
        findBaseKeyspaceDN();

        TElPGPKeyring[] keyring  = new TElPGPKeyring[1];
        keyring[0] = new TElPGPKeyring(null);
        
        search(keyring, ID);
        
        return keyring[0];
    }

    /**
     * Rejects a filter with no conditions (error 3) before any server access. Otherwise the
     * filter's text goes to searchKey as is, without the disabled, revoked or subkey options that
     * the ID-based search adds.
     */
    public final TElPGPKeyring search(TElLDAPSKeyserverSearchFilter SearchFilter) {
        if (SearchFilter.getIsEmpty() == true) {
            throw new EElLDAPSKeyserverClientError(3, "Can not use search filter without conditions");
        }

        findBaseKeyspaceDN();
        TElPGPKeyring Result = new TElPGPKeyring(null);

        searchKey(Result, SearchFilter.toString());
        return Result;
    }

    /**
     * Builds an LDAP filter from an ID and the three include flags, then loads the matches into
     * Keyring[0]. With all flags false, the filter is "(&" + ID term +
     * "(pgpDisabled=0)(pgpRevoked=0))". With all three flags set, it is the ID term alone.
     */
    public final void search(TElPGPKeyring[] Keyring, String ID) {
        boolean noFilter;
        String[] res;
        String[] parts;

        findBaseKeyspaceDN();

        if (SBStrUtils.stringIndexOf(ID, "0x") == 1) {
            ID = SBStrUtils.stringRemove(ID, 1, 2);
        }

        String Filter = "";
        // noFilter is true when any exclusion applies. It opens an AND group that the identical
        // test further down closes, so the parentheses stay balanced.
        noFilter = !FIncludeDisabledKeys || !FIncludeRevokedKeys;
        if (noFilter == true) {
            res = new String[1];
            ArrayHelper.initStrings(res, 0);
            res[0] = "";
            ArrayHelper.concat(res, "", "(&");
            Filter = res[0];
        }

        String[] str1 = new String[1];
        ArrayHelper.initStrings(str1, 0);
        str1[0] = ID;
        // Type detection sees the raw ID, and escaping happens only afterwards, so escaping cannot
        // change the ID's length class. An unsupported length throws error 2 before any search is
        // sent.
        TSBSearchRequestType type1 = detectSearchIDType(str1);
        ID = escapeFilterValue(str1[0]);

        // The case numbers follow the detected type's ordinal. Case 0 matches the text as a
        // substring of pgpUserID, case 1 tests pgpKeyID and case 2 tests pgpCertID. With
        // IncludeSubkeys set, cases 1 and 2 also test pgpSubKeyID32 or pgpSubKeyID in an OR group.
        switch (type1.fpcOrdinal()) {
            case 0: {
                // e-mail
                res = new String[1];
                ArrayHelper.initStrings(res, 0);
                res[0] = Filter;
                parts = new String[4];
                ArrayHelper.initStrings(parts, 0);
                parts[0] = Filter;
                parts[1] = "(pgpUserID=*";
                parts[2] = ID;
                parts[3] = "*)";
                ArrayHelper.concatMulti(res, parts);
                Filter = res[0];
                break;
            }
            case 1: {
                // 32-bit key ID
                if (!FIncludeSubkeys) {
                    res = new String[1];
                    ArrayHelper.initStrings(res, 0);
                    res[0] = Filter;
                    parts = new String[4];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = Filter;
                    parts[1] = "(pgpKeyID=";
                    parts[2] = ID;
                    parts[3] = ")";
                    ArrayHelper.concatMulti(res, parts);
                    Filter = res[0];
                } else {
                    res = new String[1];
                    ArrayHelper.initStrings(res, 0);
                    res[0] = Filter;
                    parts = new String[6];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = Filter;
                    parts[1] = "(|(pgpKeyID=";
                    parts[2] = ID;
                    parts[3] = ")(pgpSubKeyID32=";
                    parts[4] = ID;
                    parts[5] = "))";
                    ArrayHelper.concatMulti(res, parts);
                    Filter = res[0];
                }
                break;
            }
            case 2: {
                if (!FIncludeSubkeys) {
                    res = new String[1];
                    ArrayHelper.initStrings(res, 0);
                    res[0] = Filter;
                    parts = new String[4];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = Filter;
                    parts[1] = "(pgpCertID=";
                    parts[2] = ID;
                    parts[3] = ")";
                    ArrayHelper.concatMulti(res, parts);
                    Filter = res[0];
                } else {
                    res = new String[1];
                    ArrayHelper.initStrings(res, 0);
                    res[0] = Filter;
                    parts = new String[6];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = Filter;
                    parts[1] = "(|(pgpCertID=";
                    parts[2] = ID;
                    parts[3] = ")(pgpSubKeyID=";
                    parts[4] = ID;
                    parts[5] = "))";
                    ArrayHelper.concatMulti(res, parts);
                    Filter = res[0];
                }
                break;
            }
        }
        if (!FIncludeDisabledKeys) {
            res = new String[1];
            ArrayHelper.initStrings(res, 0);
            res[0] = Filter;
            ArrayHelper.concat(res, Filter, "(pgpDisabled=0)");
            Filter = res[0];
        }

        if (!FIncludeRevokedKeys) {
            res = new String[1];
            ArrayHelper.initStrings(res, 0);
            res[0] = Filter;
            ArrayHelper.concat(res, Filter, "(pgpRevoked=0)");
            Filter = res[0];
        }

        if (!FIncludeDisabledKeys || !FIncludeRevokedKeys) {
            res = new String[1];
            ArrayHelper.initStrings(res, 0);
            res[0] = Filter;
            ArrayHelper.concat(res, Filter, ")");
            Filter = res[0];
        }
        searchKey(Keyring[0], Filter);
    }

    /**
     * Applies the same empty-filter check (error 3) and discovery as
     * search(TElLDAPSKeyserverSearchFilter), but fills the caller's Keyring[0] instead of a new
     * keyring.
     */
    public final void search(TElPGPKeyring[] Keyring, TElLDAPSKeyserverSearchFilter SearchFilter) {
        if (SearchFilter.getIsEmpty()==true) {
            throw new EElLDAPSKeyserverClientError(3, "Can not use search filter without conditions");
        }

        findBaseKeyspaceDN();
        searchKey(Keyring[0], SearchFilter.toString());
    }

    /**
     * Runs a subtree search under the cached base DN for FilterStr, requesting only the key
     * attribute, and loads the first value of that attribute from each returned entry into a
     * temporary keyring. An empty response uses up one retry and searches again; when no retries
     * remain, the loop ends with nothing loaded. The loaded keys are then exported into Keyring
     * and the temporary keyring is freed. FBaseKeyspaceDN must already be discovered, and every
     * caller in this class runs findBaseKeyspaceDN first.
     */
    public final void searchKey(TElPGPKeyring Keyring, String FilterStr) {
        boolean Done;
        TElLDAPResponse KeySearchResp;
        TElMemoryStream KeyStream;
        int i;
        TElPGPKeyring Result;
        String[] msg;

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat(msg, "FilterStr: ", FilterStr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "SearchKey", msg[0]);
        }
        i = FKeySearchRetryCount;


        Result = null;
        try {
            Result = new TElPGPKeyring();
            Done = false;
            // Trace with the default count of 2: an empty first response sets i to 1 and a second
            // search runs. Another empty response sets i to 0, and the next pass sets Done without
            // searching, so Keyring receives no keys.
            do {
                KeySearchResp = null;
                try {
                    if (i > 0) {
                        KeySearchResp = search(FBaseKeyspaceDN, TSBLDAPScope.scSubTree, FilterStr, new String[]{FPGPKeyStr}, false);
                        if ((KeySearchResp != null) && (KeySearchResp.getCount() > 0)) {
                            for (int j = 0; j <= KeySearchResp.getCount() - 1; j++) {
                                KeyStream = null;
                                try {
                                    // Only value 0 of the key attribute is read from each entry.
                                    // All entries load into one keyring, so a filter that matches
                                    // several keys returns them together.
                                    byte[] bStr = ((TElLDAPSearchEntryMessage) KeySearchResp.getMessage(j)).getAttributeByType(FPGPKeyStr).getValue(0).getValue();
                                    KeyStream = new TElMemoryStream(bStr,0,bStr == null ? 0 : bStr.length);
                                    dumper = SBDumper.Dumper;
                                    if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "SearchKey", "KeyRing Value:");
                                        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "SearchKey", KeyStream);
                                    }
                                    Result.load(KeyStream, null, false);
                                } finally {
                                    Object[] os = {KeyStream};
                                    SBUtils.freeAndNil(os);
                                    KeyStream = (TElMemoryStream) os[0];
                                }
                            }
                            Done = true;
                        } else {
                            --i;
                            // continue jumps to the while test, where Done is still false, so the
                            // loop repeats; the finally block frees this response first.
                            continue;
                        }
                    } else {
                        Done = true;
                    }
                } finally {
                    Object[] os = {KeySearchResp};
                    SBUtils.freeAndNil(os);
                    KeySearchResp = (TElLDAPResponse) os[0];
                }
            } while (!Done);
            // Export must come before the finally block frees the temporary keyring that holds the
            // loaded keys.
            Result.exportTo(Keyring);
        } finally {
            Object[] os = {Result};
            SBUtils.freeAndNil(os);
            Result = (TElPGPKeyring) os[0];
        }
    }


    public void setIncludeDisabledKeys(boolean Value) {
        FIncludeDisabledKeys = Value;
    }

    public void setIncludeRevokedKeys(boolean Value) {
        FIncludeRevokedKeys = Value;
    }

    public void setIncludeSubkeys(boolean Value) {
        FIncludeSubkeys = Value;
    }

    /**
     * No range check is made; 0 or a negative value makes searchKey finish without querying the
     * server.
     */
    public void setKeySearchRetryCount(int Value) {
        FKeySearchRetryCount = Value;
    }

    // escapes characters that would change the structure of an LDAP search filter
    private static String escapeFilterValue(String value) {
        // A null value is returned unchanged. Otherwise backslash, parentheses and NUL become a
        // backslash plus two hex digits of the character's code, so "a(b" becomes "a\28b"; every
        // other character is copied as is.
        if (value == null) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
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


}
