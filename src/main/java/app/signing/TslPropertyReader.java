/*
 * Answers named queries against one trust service status list, one of its trust service providers,
 * one service of that provider and, optionally, a history instance of that service. The caller
 * sets these in public fields and then calls getProperty. getProperty compares the requested name,
 * ignoring case, against a fixed chain of names and returns at the first match. Results are plain
 * text, decimal numbers, formatted dates or the outer XML of the matching element; bracketed names
 * pick one entry by language or index. The two manager logs need no loaded list, and reset clears
 * the references and flags so the reader can be pointed at another list.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.Security.SBTrustedList;
import obnorix.XML.Security.TElTSLInternationalNames;
import obnorix.XML.Security.TElTSLMultiLangStringList;
import obnorix.XML.Security.TElTSLMultiLangURIList;
import obnorix.XML.Security.TElTSLServiceHistoryInstance;
import obnorix.XML.Security.TElTSLTSPService;
import obnorix.XML.Security.TElTSLTSPType;
import obnorix.XML.Security.TElTrustServiceStatusList;

public final class TslPropertyReader extends CloneableState {

    /**
     * Neither getProperty nor reset reads or changes this flag, so its value survives a reset.
     */
    public boolean enabled = true;
    /**
     * Created once with the reader and never replaced; reset does not empty it, so its contents
     * carry over when the reader is reused.
     */
    public final TElStringList stringList = new TElStringList();
    /**
     * Set back to 0 by reset; getProperty ignores it and uses its own local index for bracketed
     * lookups.
     */
    public int index = 0;
    /**
     * Both loaded and failed go back to false on reset; getProperty consults neither flag and
     * answers from whatever references are currently set.
     */
    public boolean loaded = false;
    public boolean failed = false;
    /**
     * Source of the scheme-level properties. It must be non-null, along with tspType and
     * tspService, for any property other than the two manager logs; otherwise getProperty returns
     * an empty string.
     */
    public TElTrustServiceStatusList trustServiceStatusList = null;
    /**
     * The provider whose TSLTSP name, trade name, address, information URI and extension
     * properties are read.
     */
    public TElTSLTSPType tspType = null;
    /**
     * The service whose TSLTSPService properties, qualifiers and current status are read.
     */
    public TElTSLTSPService tspService = null;
    /**
     * Optional. When set, QualifiedStatus reports this instance's status and the
     * TSLTSPHistoryInstance names can be answered. When null, any name that reaches the history
     * section raises an error.
     */
    public TElTSLServiceHistoryInstance historyInstance = null;


    // Names are matched case-insensitively; "Name[arg]" forms pick an entry by language or index.
    public final String getProperty(String propName) {
        // The four fields are read once into locals, so every branch below works from the same set
        // of references for the whole call.
        TElTrustServiceStatusList trustedList = trustServiceStatusList;
        TElTSLTSPType tspInformation = tspType;
        TElTSLTSPService serviceInformation = tspService;
        TElTSLServiceHistoryInstance serviceHistoryInstance = historyInstance;

        // buf carries the requested name. For bracketed forms, buf.get with the matching prefix
        // yields the argument, which is then used as a language or an index.
        PathNavigableBuffer buf = new PathNavigableBuffer();
        buf.path = propName;

        // Both manager logs are checked before the null guard, so they can be read even when no
        // list, provider or service is set.
        if (SBStrUtils.stringEquals(propName, "TSLsRetrieveLog", true))
            return SBTrustedList.tslManager().getRetrieveLog().getText();
        if (SBStrUtils.stringEquals(buf.path, "TSLsValidationLog", true))
            return SBTrustedList.tslManager().getValidationLog().getText();

        String propValue = "";
        // propValue doubles as the empty-string result for every "not available" outcome below,
        // including out-of-range indexes and unmatched languages.
        if (trustedList == null || tspInformation == null || serviceInformation == null)
            return propValue;

        // History status takes precedence: with a history instance set, this returns its status;
        // otherwise it returns the service's current status.
        if (SBStrUtils.stringEquals(buf.path, "QualifiedStatus", true)) {
            if (serviceHistoryInstance != null)
                return serviceHistoryInstance.getServiceStatus();
            else
                return serviceInformation.getServiceInformation().getServiceStatus();
        }
        // Outer XML of the list document's root element, i.e. the whole list serialized.
        if (SBStrUtils.stringEquals(buf.path, "TSLXML", true)) {
            return trustedList.getXMLDocument().getDocumentElement().getOuterXML();
        }

        // Numeric fields come back as decimal strings; a sequence number of 42 becomes "42".
        if (SBStrUtils.stringEquals(buf.path, "TSLVersionIdentifier", true))
            return Integer.toString(trustedList.getSchemeInformation().getTSLVersionIdentifier());
        if (SBStrUtils.stringEquals(buf.path, "TSLSequenceNumber", true))
            return Integer.toString(trustedList.getSchemeInformation().getTSLSequenceNumber());
        if (SBStrUtils.stringEquals(buf.path, "TSLType", true))
            return trustedList.getSchemeInformation().getTSLType();
        // Plain names return the outer XML of the whole multi-language element. When that element
        // is null, the name matches nothing here and the chain continues. The bracketed tests need
        // the literal "[", so a plain name never enters them.
        if (SBStrUtils.stringEquals(buf.path, "TSLSchemeName", true) && trustedList.getSchemeInformation().getSchemeName().getXMLElement() != null)
            return trustedList.getSchemeInformation().getSchemeName().getXMLElement().getOuterXML();
        // The bracket argument is a language code; TslUtils.getNameByLanguage chooses the entry
        // from the names list.
        if (SBStrUtils.stringStartsWith(buf.path, "TSLSchemeName[", true)) {
            TElTSLInternationalNames names = trustedList.getSchemeInformation().getSchemeName();
            String lang = buf.get("TSLSchemeName[");
            return TslUtils.getNameByLanguage(names, lang);
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLSchemeOperatorName", true) && trustedList.getSchemeInformation().getSchemeOperatorName().getXMLElement() != null)
            return trustedList.getSchemeInformation().getSchemeOperatorName().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLSchemeOperatorName[", true)) {
            TElTSLInternationalNames names = trustedList.getSchemeInformation().getSchemeOperatorName();
            String lang = buf.get("TSLSchemeOperatorName[");
            return TslUtils.getNameByLanguage(names, lang);
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLSchemeOperatorAddress", true) && trustedList.getSchemeInformation().getSchemeOperatorAddress().getXMLElement() != null)
            return trustedList.getSchemeInformation().getSchemeOperatorAddress().getXMLElement().getOuterXML();
        // URI lists follow the name lists: the plain form gives the element's XML, and the
        // bracketed form selects by language through TslUtils.getUriByLanguage.
        if (SBStrUtils.stringEquals(buf.path, "TSLSchemeInformationURI", true) && trustedList.getSchemeInformation().getSchemeInformationURI().getXMLElement() != null)
            return trustedList.getSchemeInformation().getSchemeInformationURI().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLSchemeInformationURI[", true)) {
            TElTSLMultiLangURIList names = trustedList.getSchemeInformation().getSchemeInformationURI();
            String lang = buf.get("TSLSchemeInformationURI[");
            return TslUtils.getUriByLanguage(names, lang);
        }
        // Returned as stored, without XML wrapping, like the list type and territory.
        if (SBStrUtils.stringEquals(buf.path, "TSLStatusDeterminationApproach", true))
            return trustedList.getSchemeInformation().getStatusDeterminationApproach();
        if (SBStrUtils.stringEquals(buf.path, "TSLSchemeTypeCommunityRules", true) && trustedList.getSchemeInformation().getSchemeTypeCommunityRules().getXMLElement() != null)
            return trustedList.getSchemeInformation().getSchemeTypeCommunityRules().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLSchemeTypeCommunityRules[", true)) {
            TElTSLMultiLangURIList names = trustedList.getSchemeInformation().getSchemeTypeCommunityRules();
            String lang = buf.get("TSLSchemeTypeCommunityRules[");
            return TslUtils.getUriByLanguage(names, lang);
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLSchemeTerritory", true))
            return trustedList.getSchemeInformation().getSchemeTerritory();
        // Joins the outer XML of every policy URI in list order, with no separator. With entries A
        // and B the result is "AB"; with none it is the empty string.
        if (SBStrUtils.stringEquals(buf.path, "TSLPolicies", true)) {
            int n = trustedList.getSchemeInformation().getPolicyOrLegalNotice().getTSLPolicies().getCount();
            for (int i = 0; i < n; ++i) {
                String value = trustedList.getSchemeInformation().getPolicyOrLegalNotice().getTSLPolicies().getURI(i).getXMLElement().getOuterXML();
                if (propValue == null)
                    propValue = value;
                else if (value != null)
                    propValue = propValue.concat(value);
            }
            return propValue;
        }
        if (SBStrUtils.stringStartsWith(buf.path, "TSLPolicies[", true)) {
            TElTSLMultiLangURIList names = trustedList.getSchemeInformation().getPolicyOrLegalNotice().getTSLPolicies();
            String lang = buf.get("TSLPolicies[");
            return TslUtils.getUriByLanguage(names, lang);
        }
        // Same joining as for policies, applied to the legal notice strings.
        if (SBStrUtils.stringEquals(buf.path, "TSLLegalNotices", true)) {
            int n = trustedList.getSchemeInformation().getPolicyOrLegalNotice().getTSLLegalNotices().getCount();
            for (int i = 0; i < n; ++i) {
                String value = trustedList.getSchemeInformation().getPolicyOrLegalNotice().getTSLLegalNotices().getString(i).getXMLElement().getOuterXML();
                if (propValue == null)
                    propValue = value;
                else if (value != null)
                    propValue = propValue.concat(value);
            }
            return propValue;
        }
        // Legal notices are matched inline rather than through TslUtils. The first entry whose
        // language equals the argument, ignoring case, supplies its value; if none matches, the
        // result is "".
        if (SBStrUtils.stringStartsWith(buf.path, "TSLLegalNotices[", true)) {
            TElTSLMultiLangStringList names = trustedList.getSchemeInformation().getPolicyOrLegalNotice().getTSLLegalNotices();
            String lang = buf.get("TSLLegalNotices[");
            int n = names.getCount();
            for (int i = 0; i < n; ++i)
                if (SBStrUtils.stringEquals(names.getString(i).getLanguage(), lang, true))
                    return names.getString(i).getValue();
            return propValue;
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLHistoricalInformationPeriod", true))
            return Integer.toString(trustedList.getSchemeInformation().getHistoricalInformationPeriod());
        // Dates go through ValueUtils.formatDateTime; next update is unwrapped with getValue
        // first.
        if (SBStrUtils.stringEquals(buf.path, "TSLListIssueDateTime", true))
            return ValueUtils.formatDateTime(trustedList.getSchemeInformation().getListIssueDateTime());
        if (SBStrUtils.stringEquals(buf.path, "TSLNextUpdate", true))
            return ValueUtils.formatDateTime(trustedList.getSchemeInformation().getNextUpdate().getValue());
        if (SBStrUtils.stringEquals(buf.path, "TSLDistributionPoints", true) && trustedList.getSchemeInformation().getDistributionPoints().getXMLElement() != null)
            return trustedList.getSchemeInformation().getDistributionPoints().getXMLElement().getOuterXML();
        // The argument is a zero-based index, and anything outside 0 to count-1 returns "". With
        // three distribution points, "[3]" and "[-1]" both give "". A hit returns the URI string
        // itself, not XML.
        if (SBStrUtils.stringStartsWith(buf.path, "TSLDistributionPoints[", true)) {
            String indexString = buf.get("TSLDistributionPoints[");
            // The long result is narrowed with an int cast, so a value beyond int range wraps
            // before the bounds check; 4294967296 becomes 0.
            int index = (int)ValueUtils.parseLongOr(-1L, indexString);
            if (index < 0 || index >= trustedList.getSchemeInformation().getDistributionPoints().getCount())
                return propValue;
            return trustedList.getSchemeInformation().getDistributionPoints().getURI(index);
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLSchemeExtensions", true) && trustedList.getSchemeInformation().getSchemeExtensions().getXMLElement() != null)
            return trustedList.getSchemeInformation().getSchemeExtensions().getXMLElement().getOuterXML();
        // Same index rule as for distribution points, but a hit returns the outer XML of the
        // chosen extension.
        if (SBStrUtils.stringStartsWith(buf.path, "TSLSchemeExtensions[", true)) {
            String indexString = buf.get("TSLSchemeExtensions[");
            int index = (int)ValueUtils.parseLongOr(-1L, indexString);
            if (index < 0 || index >= trustedList.getSchemeInformation().getSchemeExtensions().getCount())
                return propValue;
            return trustedList.getSchemeInformation().getSchemeExtensions().getExtension(index).getXMLElement().getOuterXML();
        }

        // If the provider has no XML element, this branch returns nothing and the name falls
        // through to later checks.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPXML", true)) {
            if (tspInformation.getXMLElement() != null)
                return tspInformation.getXMLElement().getOuterXML();
        }
        // Provider-level properties start here and are read from the TSP information block of
        // tspInformation.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPName", true) && tspInformation.getTSPInformation().getTSPName().getXMLElement() != null)
            return tspInformation.getTSPInformation().getTSPName().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPName[", true)) {
            TElTSLInternationalNames names = tspInformation.getTSPInformation().getTSPName();
            String lang = buf.get("TSLTSPName[");
            return TslUtils.getNameByLanguage(names, lang);
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPTradeName", true) && tspInformation.getTSPInformation().getTSPTradeName().getXMLElement() != null)
            return tspInformation.getTSPInformation().getTSPTradeName().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPTradeName[", true)) {
            TElTSLInternationalNames names = tspInformation.getTSPInformation().getTSPTradeName();
            String lang = buf.get("TSLTSPTradeName[");
            return TslUtils.getNameByLanguage(names, lang);
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPInformationURI", true) && tspInformation.getTSPInformation().getTSPInformationURI().getXMLElement() != null)
            return tspInformation.getTSPInformation().getTSPInformationURI().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPInformationURI[", true)) {
            TElTSLMultiLangURIList names = tspInformation.getTSPInformation().getTSPInformationURI();
            String lang = buf.get("TSLTSPInformationURI[");
            return TslUtils.getUriByLanguage(names, lang);
        }
        // The address has only the plain XML form; there is no bracketed variant.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPAddress", true) && tspInformation.getTSPInformation().getTSPAddress().getXMLElement() != null)
            return tspInformation.getTSPInformation().getTSPAddress().getXMLElement().getOuterXML();
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPInformationExtensions", true) && tspInformation.getTSPInformation().getTSPInformationExtensions().getXMLElement() != null)
            return tspInformation.getTSPInformation().getTSPInformationExtensions().getXMLElement().getOuterXML();
        // Index rule as above: values outside the extension count give "".
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPInformationExtensions[", true)) {
            String indexString = buf.get("TSLTSPInformationExtensions[");
            int index = (int)ValueUtils.parseLongOr(-1L, indexString);
            if (index < 0 || index >= tspInformation.getTSPInformation().getTSPInformationExtensions().getCount())
                return propValue;
            return tspInformation.getTSPInformation().getTSPInformationExtensions().getExtension(index).getXMLElement().getOuterXML();
        }

        // Service-level properties start here; as with TSLTSPXML, a null element falls through.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceXML", true)) {
            if (serviceInformation.getXMLElement() != null)
                return serviceInformation.getXMLElement().getOuterXML();
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceTypeIdentifier", true))
            return serviceInformation.getServiceInformation().getServiceTypeIdentifier();
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceName", true) && serviceInformation.getServiceInformation().getServiceName().getXMLElement() != null)
            return serviceInformation.getServiceInformation().getServiceName().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPServiceName[", true)) {
            TElTSLInternationalNames names = serviceInformation.getServiceInformation().getServiceName();
            String lang = buf.get("TSLTSPServiceName[");
            return TslUtils.getNameByLanguage(names, lang);
        }
        // Unlike QualifiedStatus, this reports the service's current status even when a history
        // instance is set.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceStatus", true))
            return serviceInformation.getServiceInformation().getServiceStatus();
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceStatusStartingTime", true))
            return ValueUtils.formatDateTime(serviceInformation.getServiceInformation().getStatusStartingTime());
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPSchemeServiceDefinitionURI", true) && serviceInformation.getServiceInformation().getSchemeServiceDefinitionURI().getXMLElement() != null)
            return serviceInformation.getServiceInformation().getSchemeServiceDefinitionURI().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPSchemeServiceDefinitionURI[", true)) {
            TElTSLMultiLangURIList names = serviceInformation.getServiceInformation().getSchemeServiceDefinitionURI();
            String lang = buf.get("TSLTSPSchemeServiceDefinitionURI[");
            return TslUtils.getUriByLanguage(names, lang);
        }
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceDefinitionURI", true) && serviceInformation.getServiceInformation().getTSPServiceDefinitionURI().getXMLElement() != null)
            return serviceInformation.getServiceInformation().getTSPServiceDefinitionURI().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPServiceDefinitionURI[", true)) {
            TElTSLMultiLangURIList names = serviceInformation.getServiceInformation().getTSPServiceDefinitionURI();
            String lang = buf.get("TSLTSPServiceDefinitionURI[");
            return TslUtils.getUriByLanguage(names, lang);
        }
        // Supply points have only the plain XML form.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceSupplyPoints", true) && serviceInformation.getServiceInformation().getServiceSupplyPoints().getXMLElement() != null)
            return serviceInformation.getServiceInformation().getServiceSupplyPoints().getXMLElement().getOuterXML();
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceInformationExtensions", true) && serviceInformation.getServiceInformation().getServiceInformationExtensions().getXMLElement() != null)
            return serviceInformation.getServiceInformation().getServiceInformationExtensions().getXMLElement().getOuterXML();
        // Same bounds check against the service's extension count before selecting one by index.
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPServiceInformationExtensions[", true)) {
            String indexString = buf.get("TSLTSPServiceInformationExtensions[");
            int index = (int)ValueUtils.parseLongOr(-1L, indexString);
            if (index < 0 || index >= serviceInformation.getServiceInformation().getServiceInformationExtensions().getCount())
                return propValue;
            return serviceInformation.getServiceInformation().getServiceInformationExtensions().getExtension(index).getXMLElement().getOuterXML();
        }
        // TslUtils derives qualifiers and additional information from the current service's
        // extensions; the history variants below pass the history instance's extensions instead.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPServiceQualifiers", true))
            return TslUtils.getQualifierUris(serviceInformation.getServiceInformation().getServiceInformationExtensions());
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPAdditionalServiceInformation", true))
            return TslUtils.getAdditionalServiceUris(serviceInformation.getServiceInformation().getServiceInformationExtensions());

        // Answered before the check below, so callers can test for a history instance, getting
        // "True" or "False", without triggering the unknown-name error.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstance", true))
            return serviceHistoryInstance != null ? "True" : "False";
        // Every name not matched so far lands here, including plain names that fell through
        // because their XML element was null. With no history instance, such a name is reported as
        // unknown via ValueUtils.throwError.
        if (serviceHistoryInstance == null) {
            String name = buf.path;
            ValueUtils.throwError(name != null
                    ? "Unknown config property name: ".concat(name)
                    : "Unknown config property name: ");
            throw null; // not reached: throwError always throws
        }
        // From here on the history instance is non-null, and its properties mirror the
        // service-level ones under the TSLTSPHistoryInstance prefix.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceQualifiers", true))
            return TslUtils.getQualifierUris(serviceHistoryInstance.getServiceInformationExtensions());
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceAdditionalServiceInformation", true))
            return TslUtils.getAdditionalServiceUris(serviceHistoryInstance.getServiceInformationExtensions());
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceXML", true) && serviceHistoryInstance.getXMLElement() != null)
            return serviceHistoryInstance.getXMLElement().getOuterXML();
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceServiceTypeIdentifier", true))
            return serviceHistoryInstance.getServiceTypeIdentifier();
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceServiceName", true) && serviceHistoryInstance.getServiceName().getXMLElement() != null)
            return serviceHistoryInstance.getServiceName().getXMLElement().getOuterXML();
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPHistoryInstanceServiceName[", true)) {
            TElTSLInternationalNames names = serviceHistoryInstance.getServiceName();
            String lang = buf.get("TSLTSPHistoryInstanceServiceName[");
            return TslUtils.getNameByLanguage(names, lang);
        }
        // Unlike QualifiedStatus, this name reads only the history instance and never the current
        // service.
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceServiceStatus", true))
            return serviceHistoryInstance.getServiceStatus();
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceServiceStatusStartingTime", true))
            return ValueUtils.formatDateTime(serviceHistoryInstance.getStatusStartingTime());
        if (SBStrUtils.stringEquals(buf.path, "TSLTSPHistoryInstanceServiceInformationExtensions", true) && serviceHistoryInstance.getServiceInformationExtensions().getXMLElement() != null)
            return serviceHistoryInstance.getServiceInformationExtensions().getXMLElement().getOuterXML();
        // Same index rule as the other extension lists, applied to the history instance's
        // extensions.
        if (SBStrUtils.stringStartsWith(buf.path, "TSLTSPHistoryInstanceServiceInformationExtensions[", true)) {
            String indexString = buf.get("TSLTSPHistoryInstanceServiceInformationExtensions[");
            int index = (int)ValueUtils.parseLongOr(-1L, indexString);
            if (index < 0 || index >= serviceHistoryInstance.getServiceInformationExtensions().getCount())
                return propValue;
            return serviceHistoryInstance.getServiceInformationExtensions().getExtension(index).getXMLElement().getOuterXML();
        }
        // Reached only when a history instance is set, so an unmatched name here yields "" rather
        // than an error.
        return propValue;
    }

    /**
     * Clears the per-query state so the reader can be reused; enabled and stringList are left as
     * they are. After reset, getProperty returns "" for every name except the two manager logs,
     * because the null guard fires first.
     */
    public final void reset() {
        this.index = 0;
        this.loaded = false;
        this.failed = false;
        this.trustServiceStatusList = null;
        this.tspType = null;
        this.tspService = null;
        this.historyInstance = null;
    }
}
