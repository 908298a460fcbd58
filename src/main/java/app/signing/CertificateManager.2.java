package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TSBString;
import obnorix.PKI.TSBCSRRemoteSignEvent;
import obnorix.PKI.TSBCertRemoteSignEvent;

/**
 * This component holds the certificate specs whose extensions are read through string property
 * names. It is also the callback target for the library's remote signing of certificates and
 * certificate requests.
 */
public final class CertificateManager extends BaseComponent
        implements
            TSBCSRRemoteSignEvent.Callback,
            TSBCertRemoteSignEvent.Callback {
    public CertificateSpec certificate, altCertificate;

    // "State" yields 1 for a critical extension, 2 for a non-critical one and 0 when it is not included.
    public final String getExtensionProperty(String AAttributeName) {
        String attrName = AAttributeName;
        // Only `certificate` is consulted here; altCertificate plays no part in this lookup.
        CertificateSpec certSpec = certificate;

        if (certSpec == null)
        {
            // fail() always throws
            Utils.fail(1048578, "No certificate provided");
            throw null;
        }

        TElCertificateExtensions data = null;

        // Source 1 reads the extensions of a built certificate and source 2 those of a certificate
        // request. Any other source fails with the same message as a missing certificate.
        if (certSpec.source == 1)
            data = certSpec.getCertificate().getExtensions();
        else if (certSpec.source == 2)
            data =  certSpec.certificateRequest.getExtensions();
        else
        {
            Utils.fail(1048578, "No certificate provided");
            throw null;
        }

        TSBString attrValue = new TSBString();
        // With no '[' the whole string is the name and the selector is empty. An empty selector
        // means "the content" for most extensions and "all entries" for name lists.
        int pos = SBStrUtils.stringIndexOf(attrName, '[');
        if (pos >= 1)
        {
            // Positions here are 1-based, as the pos >= 1 test and the length arithmetic show. For
            // "SubjAlternativeName[2]" (22 chars), '[' sits at 20, so this takes 22 - 20 - 1 = 1
            // char from position 21. That gives "2" and drops the closing bracket.
            attrValue.value = SBStrUtils.stringSubstring(attrName,pos + 1, (attrName != null ? attrName.length() : 0) - pos - 1);
            // This keeps the 19 chars before the bracket, so the name becomes
            // "SubjAlternativeName". Every later comparison sees the name without its selector.
            attrName = SBStrUtils.stringSubstring(attrName,1, pos-1);
        }
        else
            attrValue.value = "";

        String ProductResult;
        int index;

        // Authority key identifier extension
        long rc = 0;

        String buf;
        int el_cnt;

        // The three authority key names share one extension, so they share one included bit and
        // one "State" answer.
        if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthKeyId") || SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthCertIssuer") ||
                SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthCertSerial"))
        {
            // Each extension tests its own bit in the included mask. A clear bit short-circuits
            // every read of that extension to "0", "" or "False" before any getter of the
            // extension object is touched.
            boolean attrIncluded = FlagUtils.hasFlags(1,  data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getAuthorityKeyIdentifier().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    // When the extension is present, "Value" returns the raw value bytes for any
                    // of the three names. Otherwise the name chooses between the key id, the
                    // issuer list and the serial.
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getAuthorityKeyIdentifier().getValue());
                    else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthKeyId"))
                        return SBBufferUtils.binaryToString(data.getAuthorityKeyIdentifier().getKeyIdentifier());
                    else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthCertIssuer"))
                    {
                        // An empty selector returns every issuer name joined together. A numeric
                        // selector returns only the entry at that index.
                        if (SBStrUtils.stringIsEmpty(attrValue.value))
                        {
                            el_cnt = data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = CryptoMappings.generalNameToString(data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(0));
                                // This joins all issuer names with "|". A null name still gets its
                                // separator, so names "A", null, "C" give "A||C". One name gives
                                // no separator, and no names give "".
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = "|";
                                    else
                                        buf = buf.concat("|");
                                    ProductResult = CryptoMappings.generalNameToString(data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(index));
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else
                        {
                            try
                            {
                                // The selector must parse as a number below the issuer count to
                                // return a single issuer name.
                                index = Utils.parseIntValue(attrValue.value);
                                if (index < data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getCount())
                                    return CryptoMappings.generalNameToString(data.getAuthorityKeyIdentifier().getAuthorityCertIssuer().getName(index));
                                else
                                {
                                    Utils.fail(1048577, "Property index out of bound");
                                    throw null;
                                }
                            }
                            catch (Throwable ee)
                            {
                                Utils.fail(1048577, "Invalid extension name");
                                throw null;
                            }
                        }
                    }
                    else
                        return SBBufferUtils.binaryToString(data.getAuthorityKeyIdentifier().getAuthorityCertSerial());
                }
                else
                    return "";
            }
        }

        // Subject key identifier extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "SubjKeyId"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(2, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getSubjectKeyIdentifier().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getSubjectKeyIdentifier().getValue());
                    else
                        return SBBufferUtils.binaryToString(data.getSubjectKeyIdentifier().getKeyIdentifier());
                }
                else
                    return "";
            }
        }

        // Key usage extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "KeyUsage"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(4, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getKeyUsage().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getKeyUsage().getValue());
                    else
                    {
                        // Key usage flags are packed into one number: DigitalSignature 1,
                        // NonRepudiation 2, KeyEncipherment 4, DataEncipherment 8, KeyAgreement
                        // 16, KeyCertSign 32, CRLSign 64, EncipherOnly 128, DecipherOnly 256.
                        // Digital signature plus certificate signing gives 1 | 32 = 33, returned
                        // as "33".
                        rc = 0;
                        if (data.getKeyUsage().getDigitalSignature())
                            rc |= 1;
                        if (data.getKeyUsage().getNonRepudiation())
                            rc |= 2;
                        if (data.getKeyUsage().getKeyEncipherment())
                            rc |= 4;
                        if (data.getKeyUsage().getDataEncipherment())
                            rc |= 8;
                        if (data.getKeyUsage().getKeyAgreement())
                            rc |= 16;
                        if (data.getKeyUsage().getKeyCertSign())
                            rc |= 32;
                        if (data.getKeyUsage().getCRLSign())
                            rc |= 64;
                        if (data.getKeyUsage().getEncipherOnly())
                            rc |= 128;
                        if (data.getKeyUsage().getDecipherOnly())
                            rc |= 256;
                        return Long.toString(rc);
                    }
                }
                else
                    return "";
            }
        }

        // Private key usage period extension
        else if (SBStrUtils.stringStartsWith(attrName, "PrivKeyValid", true))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(8, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getPrivateKeyUsagePeriod().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getPrivateKeyUsagePeriod().getValue());
                    else
                    {
                        // "PrivKeyValid" is 12 chars, so the 1-based suffix from 13 turns
                        // "PrivKeyValidFrom" into "From" and "PrivKeyValidTo" into "To".
                        ProductResult = SBStrUtils.stringSubstring(attrName,13);
                        if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "From"))
                            return Utils.formatDateTime(data.getPrivateKeyUsagePeriod().getNotBefore());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "To"))
                            return Utils.formatDateTime(data.getPrivateKeyUsagePeriod().getNotAfter());
                        else
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Certificate policy extension
        else if (SBStrUtils.stringStartsWith(attrName, "CertPolicy", true))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(16, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getCertificatePolicies().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                // "Count" answers "0" rather than "" when the extension is absent, so the result
                // always parses as a number.
                if (attrIncluded)
                    return Long.toString(data.getCertificatePolicies().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getCertificatePolicies().getValue());
                    else
                    {
                        try
                        {
                            // The selector must be a policy index below the policy count. The
                            // suffix of the name then chooses which field of that policy is read.
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getCertificatePolicies().getCount())
                            {
                                // "CertPolicy" is 10 chars, so the suffix from 11 gives "Id",
                                // "URI", "Org", "Text" or "Numbers". For example,
                                // "CertPolicyURI[0]" reads the URI of the first policy.
                                ProductResult = SBStrUtils.stringSubstring(attrName,11);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Id"))
                                    return SBStrUtils.oidToStr(data.getCertificatePolicies().getPolicyInformation(index).getPolicyIdentifier());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "URI"))
                                {
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    // The URI comes from the first qualifier whose CPS URI is
                                    // non-empty. If no qualifier has one, the result is "".
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                        if (!SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            buf = data.getCertificatePolicies().getPolicyInformation(index).
                                                    getPolicyQualifier(i).getCPSURI();
                                            break;
                                        }
                                    return buf;
                                }
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Org"))
                                {
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    // The organization comes from the first qualifier with an
                                    // empty CPS URI, which is read as a user notice. Later
                                    // qualifiers are ignored, and "" is returned when none
                                    // qualifies.
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                        if (SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            buf = data.getCertificatePolicies().getPolicyInformation(index).
                                                    getPolicyQualifier(i).getUserNotice().getOrganization();
                                            break;
                                        }
                                    return buf;
                                }
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Text"))
                                {
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    // The explicit text is taken the same way, from the first
                                    // qualifier with an empty CPS URI. If there is none, the
                                    // result is "".
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                        if (SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            buf = data.getCertificatePolicies().getPolicyInformation(index).
                                                    getPolicyQualifier(i).getUserNotice().getExplicitText();
                                            break;
                                        }
                                    return buf;
                                }
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Numbers"))
                                {
                                    el_cnt = data.getCertificatePolicies().getPolicyInformation(index).getQualifierCount();
                                    buf = "";
                                    // Only the first qualifier with an empty CPS URI is read. Its
                                    // notice numbers are joined by commas, so numbers 1 and 3 give
                                    // "1,3". If that qualifier has no numbers, the loop still
                                    // stops and "" is returned.
                                    for (int i = 0; i<=el_cnt - 1; i++)
                                    {
                                        if (SBStrUtils.stringIsEmpty(data.getCertificatePolicies().getPolicyInformation(index).
                                                getPolicyQualifier(i).getCPSURI()))
                                        {
                                            if (data.getCertificatePolicies().getPolicyInformation(index).getPolicyQualifier(i).
                                                    getUserNotice().getNoticeNumbersCount() > 0)
                                            {
                                                buf = Integer.toString(data.getCertificatePolicies().getPolicyInformation(index).
                                                        getPolicyQualifier(i).getUserNotice().
                                                        getNoticeNumber(0));
                                                for (int k = 1; k <= data.getCertificatePolicies().getPolicyInformation(index).
                                                        getPolicyQualifier(i).getUserNotice().getNoticeNumbersCount() - 1; k++)
                                                {
                                                    if (buf == null)
                                                        buf = ",";
                                                    else
                                                        buf = buf.concat(",");
                                                    ProductResult = Integer.toString(data.getCertificatePolicies().
                                                            getPolicyInformation(index).getPolicyQualifier(i).getUserNotice().
                                                            getNoticeNumber(k));
                                                    if (buf == null)
                                                        buf = ProductResult;
                                                    else if (ProductResult != null)
                                                        buf = buf.concat(ProductResult);
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    return buf;
                                }
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Domain policies extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "IssuerDomainPolicy") || SBStrUtils.stringEqualsIgnoreCase(attrName, "SubjDomainPolicy"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(32, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getPolicyMappings().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getPolicyMappings().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getPolicyMappings().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            // IssuerDomainPolicy and SubjDomainPolicy read the two OIDs of the
                            // same mapping entry at the given index.
                            if (index < data.getPolicyMappings().getCount())
                            {
                                if (SBStrUtils.stringEqualsIgnoreCase(attrName, "IssuerDomainPolicy"))
                                    return SBStrUtils.oidToStr(data.getPolicyMappings().getPolicy(index).getIssuerDomainPolicy());
                                else
                                    return SBStrUtils.oidToStr(data.getPolicyMappings().getPolicy(index).getSubjectDomainPolicy());
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Subject alternative name extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "SubjAlternativeName"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(64, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getSubjectAlternativeName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getSubjectAlternativeName().getContent().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getSubjectAlternativeName().getValue());
                    else if (SBStrUtils.stringIsEmpty(attrValue.value))
                    {
                        // An empty selector returns every name, while a numeric selector returns
                        // one. "Count" gives the number of entries a caller can index.
                        el_cnt = data.getSubjectAlternativeName().getContent().getCount();
                        buf = "";
                        if (el_cnt > 0)
                        {
                            buf = CryptoMappings.generalNameToString(data.getSubjectAlternativeName().getContent().getName(0));
                            // All subject alternative names are joined with "|", with the same
                            // rule: a null entry leaves its separator, so "A", null, "C" give
                            // "A||C".
                            for (index = 1; index <= el_cnt - 1; index++)
                            {
                                if (buf == null)
                                    buf = "|";
                                else
                                    buf = buf.concat("|");
                                ProductResult = CryptoMappings.generalNameToString(data.getSubjectAlternativeName().getContent().getName(index));
                                if (buf == null)
                                    buf = ProductResult;
                                else if (ProductResult != null)
                                    buf = buf.concat(ProductResult);
                            }
                        }
                        return buf;
                    }
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getSubjectAlternativeName().getContent().getCount())
                                return CryptoMappings.generalNameToString(data.getSubjectAlternativeName().getContent().getName(index));
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Issuer alternative name extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "IssuerAlternativeName"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(128, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getIssuerAlternativeName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getIssuerAlternativeName().getContent().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getIssuerAlternativeName().getValue());
                    else if (SBStrUtils.stringIsEmpty(attrValue.value))
                    {
                        el_cnt = data.getIssuerAlternativeName().getContent().getCount();
                        buf = "";
                        if (el_cnt > 0)
                        {
                            buf = CryptoMappings.generalNameToString(data.getIssuerAlternativeName().getContent().getName(0));
                            // All issuer alternative names are joined with "|" in index order. An
                            // empty list returns "", and a null entry still leaves its separator.
                            for (index = 1; index <= el_cnt - 1; index++)
                            {
                                if (buf == null)
                                    buf = "|";
                                else
                                    buf = buf.concat("|");
                                ProductResult = CryptoMappings.generalNameToString(data.getIssuerAlternativeName().getContent().getName(index));
                                if (buf == null)
                                    buf = ProductResult;
                                else if (ProductResult != null)
                                    buf = buf.concat(ProductResult);
                            }
                        }
                        return buf;
                    }
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getIssuerAlternativeName().getContent().getCount())
                                return CryptoMappings.generalNameToString(data.getIssuerAlternativeName().getContent().getName(index));
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Basic constraints extension
        else if (SBStrUtils.stringStartsWith(attrName, "BasicConstraint", true))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(256, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getBasicConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getBasicConstraints().getValue());
                    else
                    {
                        // "BasicConstraint" is 15 chars, and the suffix from 16 gives "CA" or
                        // "PathLen". For example, "BasicConstraintCA" yields "True" or "False".
                        ProductResult = SBStrUtils.stringSubstring(attrName,16);
                        if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CA"))
                        {
                            if (data.getBasicConstraints().getCA())
                                return "True";
                            else
                                return "False";
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "PathLen"))
                            return Long.toString(data.getBasicConstraints().getPathLenConstraint());
                        else
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Name constraints excluded subtrees extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "ExclConstraint"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(512, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNameConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getNameConstraints().getExcludedCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNameConstraints().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getNameConstraints().getExcludedCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,15);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Name"))
                                    return CryptoMappings.generalNameToString(data.getNameConstraints().getExcludedSubtree(index).getBase());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Min"))
                                    return Long.toString(data.getNameConstraints().getExcludedSubtree(index).getMinimum());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Max"))
                                    return Long.toString(data.getNameConstraints().getExcludedSubtree(index).getMaximum());
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Name constraints permitted subtrees extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "PermConstraint"))
        {
            // Permitted and excluded subtrees share one included bit (512) and one criticality
            // flag. So "State" answers the same for "PermConstraint" and "ExclConstraint"; only
            // "Count" and the indexed reads differ.
            boolean attrIncluded =  FlagUtils.hasFlags(512, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNameConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getNameConstraints().getPermittedCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNameConstraints().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getNameConstraints().getPermittedCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,15);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Name"))
                                    return CryptoMappings.generalNameToString(data.getNameConstraints().getPermittedSubtree(index).getBase());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Min"))
                                    return Long.toString(data.getNameConstraints().getPermittedSubtree(index).getMinimum());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Max"))
                                    return Long.toString(data.getNameConstraints().getPermittedSubtree(index).getMaximum());
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Policy constraints extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "RequireExplicitPolicy") || SBStrUtils.stringEqualsIgnoreCase(attrName, "InhibitPolicyMapping"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(1024, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getPolicyConstraints().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getPolicyConstraints().getValue());
                    else
                    {
                        // Both names share the one policy constraints extension. Any name other
                        // than RequireExplicitPolicy reads InhibitPolicyMapping.
                        if (SBStrUtils.stringEqualsIgnoreCase(attrName, "RequireExplicitPolicy"))
                            return Long.toString(data.getPolicyConstraints().getRequireExplicitPolicy());
                        else
                            return Long.toString(data.getPolicyConstraints().getInhibitPolicyMapping());
                    }
                }
                else
                    return "";
            }
        }

        // Extended key usage extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "ExtendedKeyUsage"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(2048, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getExtendedKeyUsage().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getExtendedKeyUsage().getValue());
                    else
                    {
                        // Extended key usage bits start at 512 and double up to 131072. Server and
                        // client authentication together give 512 | 1024 = 1536, returned as
                        // "1536".
                        rc = 0L;

                        if (data.getExtendedKeyUsage().getServerAuthentication())
                            rc |= 512L;

                        if (data.getExtendedKeyUsage().getClientAuthentication())
                            rc |= 1024L;

                        if (data.getExtendedKeyUsage().getCodeSigning())
                            rc |= 2048L;

                        if (data.getExtendedKeyUsage().getEmailProtection())
                            rc |= 4096L;

                        if (data.getExtendedKeyUsage().getTimeStamping())
                            rc |= 8192L;

                        if (data.getExtendedKeyUsage().getOCSPSigning())
                            rc |= 16384L;

                        if (data.getExtendedKeyUsage().getSmartCardLogon())
                            rc |= 32768L;

                        if (data.getExtendedKeyUsage().getKeyPurposeClientAuth())
                            rc |= 65536L;

                        if (data.getExtendedKeyUsage().getKeyPurposeKDC())
                            rc |= 131072L;

                        return Long.toString(rc);
                    }
                }
                else
                    return "";
            }
        }

        // Authority information access extension
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "AuthInfoAccess"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(8192, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getAuthorityInformationAccess().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getAuthorityInformationAccess().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getAuthorityInformationAccess().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getAuthorityInformationAccess().getCount())
                            {
                                ProductResult = SBStrUtils.stringSubstring(attrName,15);

                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Method"))
                                    return SBStrUtils.oidToStr(data.getAuthorityInformationAccess().getAccessDescription(index).getAccessMethod());
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Location"))
                                    return CryptoMappings.generalNameToString(data.getAuthorityInformationAccess().getAccessDescription(index).getAccessLocation());
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }

        // Netscape extensions
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeCertType"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(16384, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeCertType().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeCertType().getValue());
                    else
                    {
                        rc = 0L;
                        data.getNetscapeCertType().getCertType();

                        if (FlagUtils.hasAllFlags(2, data.getNetscapeCertType().getCertType()))
                            rc |= 1L;

                        if (FlagUtils.hasAllFlags(4, data.getNetscapeCertType().getCertType()))
                            rc |= 2L;

                        if (FlagUtils.hasAllFlags(8, data.getNetscapeCertType().getCertType()))
                            rc |= 3L;

                        if (FlagUtils.hasAllFlags(16, data.getNetscapeCertType().getCertType()))
                            rc |= 4L;

                        if (FlagUtils.hasAllFlags(32, data.getNetscapeCertType().getCertType()))
                            rc |= 5L;

                        if (FlagUtils.hasAllFlags(64, data.getNetscapeCertType().getCertType()))
                            rc |= 6L;

                        return Long.toString(rc);
                    }
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeComment"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(2097152, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeComment().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeComment().getValue());
                    else
                        return data.getNetscapeComment().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeBaseURL"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(32768, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeBaseURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeBaseURL().getValue());
                    else
                        return data.getNetscapeBaseURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeRevokeURL"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(65536, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeRevokeURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeRevokeURL().getValue());
                    else
                        return data.getNetscapeRevokeURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeCARevokeURL"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(131072, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeCARevokeURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeCARevokeURL().getValue());
                    else
                        return data.getNetscapeCARevokeURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeRenewalURL"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(262144, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeRenewalURL().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeRenewalURL().getValue());
                    else
                        return data.getNetscapeRenewalURL().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeCAPolicy"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(524288, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeCAPolicy().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeCAPolicy().getValue());
                    else
                        return data.getNetscapeCAPolicy().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "NetscapeServerName"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(1048576, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getNetscapeServerName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getNetscapeServerName().getValue());
                    else
                        return data.getNetscapeServerName().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "CommonName"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(4194304, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getCommonName().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getCommonName().getValue());
                    else
                        return data.getCommonName().getContent();
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringStartsWith(attrName, "SubjDirAttr", true))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(8388608, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getSubjectDirectoryAttributes().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Count"))
            {
                if (attrIncluded)
                    return Long.toString(data.getSubjectDirectoryAttributes().getAttributes().getCount());
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getSubjectDirectoryAttributes().getValue());
                    else
                    {
                        try
                        {
                            index = Utils.parseIntValue(attrValue.value);
                            if (index < data.getSubjectDirectoryAttributes().getAttributes().getCount())
                            {
                                // "SubjDirAttr" is 11 chars, so the suffix from 12 selects "Name"
                                // or "Value" for the attribute at the given index.
                                ProductResult = SBStrUtils.stringSubstring(attrName,12);
                                if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Name"))
                                    return SBStrUtils.oidToStr(data.getSubjectDirectoryAttributes().getAttributes().getAttribute(index));
                                else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Value"))
                                {
                                    // Only the first value of the attribute is returned. An
                                    // attribute with no values yields "".
                                    if (data.getSubjectDirectoryAttributes().getAttributes().getValue(index).getCount() > 0)
                                        return SBBufferUtils.binaryToString(data.getSubjectDirectoryAttributes().getAttributes().getValue(index).getItem(0));
                                    else
                                        return "";
                                }
                                else
                                {
                                    Utils.fail(1048577, "Invalid extension name");
                                    throw null;
                                }
                            }
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        catch (Throwable ee)
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }
                    }
                }
                else
                    return "";
            }
        }
        else if (SBStrUtils.stringEqualsIgnoreCase(attrName, "OCSPNoCheck"))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(16777216, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getOCSPNoCheck().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                // Unlike the other extensions, absence here yields "False" and presence "True",
                // rather than "" and the content.
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getOCSPNoCheck().getValue());
                    else
                        return "True";
                }
                else
                    return "False";
            }
        }
        else if (SBStrUtils.stringStartsWith(attrName, "QualifiedStatement", true))
        {
            boolean attrIncluded =  FlagUtils.hasFlags(33554432, data.getIncluded());

            if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "State"))
            {
                if (attrIncluded)
                {
                    if (data.getQualifiedStatements().getCritical())
                        return "1";
                    else
                        return "2";
                }
                else
                    return "0";
            }
            else
            {
                if (attrIncluded)
                {
                    if (SBStrUtils.stringEqualsIgnoreCase(attrValue.value, "Value"))
                        return SBBufferUtils.binaryToString(data.getQualifiedStatements().getValue());
                    else
                    {
                        // "QualifiedStatement" is 18 chars, and the suffix from 19 picks the
                        // field. For example, "QualifiedStatementSSCD" gives "SSCD" and
                        // "QualifiedStatementCustomID[0]" gives "CustomID".
                        ProductResult = SBStrUtils.stringSubstring(attrName,19);

                        if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Compliance"))
                        {
                            if (data.getQualifiedStatements().getEuQcCompliance())
                                return "True";
                            else
                                return "False";
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "LimitCurrency"))
                            return data.getQualifiedStatements().getEuQcLimitValueCurrency();
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "LimitAmount"))
                            return Long.toString(data.getQualifiedStatements().getEuQcLimitValueAmount());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "LimitExponent"))
                            return Long.toString(data.getQualifiedStatements().getEuQcLimitValueExponent());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "RetentionPeriod"))
                            return Long.toString(data.getQualifiedStatements().getEuQcRetentionPeriod());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "SSCD"))
                        {
                            if (data.getQualifiedStatements().getEuQcSSCD())
                                return "True";
                            else
                                return "False";
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "PdsLocations"))
                        {
                            // PDS locations are joined with ';', so two locations "L1" and "L2"
                            // give "L1;L2". None gives "".
                            el_cnt = data.getQualifiedStatements().getEuQcPdsLocations().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = data.getQualifiedStatements().getEuQcPdsLocations().getString(0);
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = ";";
                                    else
                                        buf = buf.concat(";");
                                    ProductResult = data.getQualifiedStatements().getEuQcPdsLocations().getString(index);
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CertTypes") || SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Types"))
                        {
                            // "CertTypes" and "Types" are accepted as the same property. The
                            // entries are joined with ';' in index order.
                            el_cnt = data.getQualifiedStatements().getEuQcCertTypes().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = data.getQualifiedStatements().getEuQcCertTypes().getString(0);
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = ";";
                                    else
                                        buf = buf.concat(";");
                                    ProductResult = data.getQualifiedStatements().getEuQcCertTypes().getString(index);
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "Legislations"))
                        {
                            // Legislations are joined with ';' in index order, and an empty list
                            // returns "".
                            el_cnt = data.getQualifiedStatements().getEuQcLegislations().getCount();
                            buf = "";
                            if (el_cnt > 0)
                            {
                                buf = data.getQualifiedStatements().getEuQcLegislations().getString(0);
                                for (index = 1; index <= el_cnt - 1; index++)
                                {
                                    if (buf == null)
                                        buf = ";";
                                    else
                                        buf = buf.concat(";");
                                    ProductResult = data.getQualifiedStatements().getEuQcLegislations().getString(index);
                                    if (buf == null)
                                        buf = ProductResult;
                                    else if (ProductResult != null)
                                        buf = buf.concat(ProductResult);
                                }
                            }
                            return buf;
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "TrConformity"))
                            return data.getQualifiedStatements().getTrQcConformity();
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CustomCount"))
                            return Long.toString(data.getQualifiedStatements().getOtherCount());
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CustomID"))
                        {
                            // parseLongOr falls back to -1 for a selector it cannot parse, so a
                            // bad selector lands in the out-of-bound branch. The cast to int keeps
                            // only the low 32 bits of the parsed long.
                            index = (int)Utils.parseLongOr(-1L, attrValue.value);
                            if ((index >= 0) && (index < data.getQualifiedStatements().getOtherCount()))
                                return SBStrUtils.oidToStr(data.getQualifiedStatements().getOtherQualifiedStatement(index).getStatementId());
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        else if (SBStrUtils.stringEqualsIgnoreCase(ProductResult, "CustomInfo"))
                        {
                            // The index is parsed the same way as for CustomID. The statement info
                            // bytes are rendered over their full length, or zero bytes when the
                            // info is null.
                            index = (int)Utils.parseLongOr(-1L, attrValue.value);
                            if ((index >= 0) && (index < data.getQualifiedStatements().getOtherCount()))
                                return SBBufferUtils.binaryToString(data.getQualifiedStatements().getOtherQualifiedStatement(index).getStatementInfo(),0,(data.getQualifiedStatements().getOtherQualifiedStatement(index).
                                        getStatementInfo()) != null ? (data.getQualifiedStatements().getOtherQualifiedStatement(index).
                                        getStatementInfo()).length : 0);
                            else
                            {
                                Utils.fail(1048577, "Property index out of bound");
                                throw null;
                            }
                        }
                        else
                        {
                            Utils.fail(1048577, "Invalid extension name");
                            throw null;
                        }

                    }
                }
                else
                    return "";
            }
        }
        else
        {
            // A name that matches no known extension fails here, whatever its selector.
            Utils.fail(1048577, "Invalid extension name");
            throw null;
        }

    }
};
