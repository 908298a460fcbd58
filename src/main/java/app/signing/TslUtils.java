/*
 * Static helpers for trusted-list data from the obnorix XML security classes: a status-URI-to-code
 * map, lookups of a name or URI by language, collectors of qualifier and additional-service URIs
 * from extension XML, and conversion between a string list and one comma-separated string. The
 * joiners append each item plus a comma and then cut the final character. splitList drops empty
 * items, so joining and then splitting loses empty entries. XML failures are rethrown unchecked
 * through sneakyThrow.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.Security.TElTSLExtensionList;
import obnorix.XML.Security.TElTSLInternationalNames;
import obnorix.XML.Security.TElTSLMultiLangURIList;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public abstract class TslUtils {

    // Maps an ETSI trusted-list service status URI to its numeric code: 1 for a missing URI, 0 for an unknown one.
    public static int toStatusCode(String status) {
        // Matching uses equals, so every character counts, and an empty string is treated like
        // null, giving 1. Codes do not follow the order of the checks, e.g.
        // recognisedatnationallevel gives 6 and deprecatedbynationallaw gives 5; the last five
        // URIs use the shorter /TrstSvc/Svcstatus/ path.
        return status != null && status.length() != 0
                ? (status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/undersupervision") ? 8
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionincessation") ? 9
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionceased") ? 10
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/supervisionrevoked") ? 11
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accredited") ? 12
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationceased") ? 13
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/accreditationrevoked") ? 14
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted") ? 2
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/withdrawn") ? 3
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/setbynationallaw") ? 4
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel") ? 6
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedbynationallaw") ? 5
                : status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedatnationallevel") ? 7
                : status.equals("http://uri.etsi.org/TrstSvc/Svcstatus/inaccord") ? 15
                : status.equals("http://uri.etsi.org/TrstSvc/Svcstatus/expired") ? 16
                : status.equals("http://uri.etsi.org/TrstSvc/Svcstatus/suspended") ? 17
                : status.equals("http://uri.etsi.org/TrstSvc/Svcstatus/revoked") ? 18
                : status.equals("http://uri.etsi.org/TrstSvc/Svcstatus/notinaccord") ? 19
                : 0)
                : 1;
    }

    // Joins the list items into one comma-separated string.
    public static String joinList(TElStringList list) {
        String result = "";
        if (list != null) {
            int tsl_stringListIndex = 0;
            int tsl_stringListLimit = list.getCount();
            // Skips the loop for an empty list, which then returns "".
            if (tsl_stringListLimit - 1 >= 0) {
                boolean hasNext = true;
                while (hasNext) {
                    final Object item = list.get(tsl_stringListIndex);
                    String element = item == null ? null : item.toString();
                    // Each item adds its text and then a comma, and a null item adds only the
                    // comma, so ["a", null, "b"] builds "a,,b," and returns "a,,b".
                    result = (result == null) ? element : (element != null) ? result.concat(element) : result;
                    result = (result == null) ? "," : result.concat(",");
                    tsl_stringListIndex++;
                    hasNext = (tsl_stringListIndex != tsl_stringListLimit);
                }
            }
            // Cuts the comma appended after the last item; with no items result is still "" and
            // nothing is cut.
            if (!ValueUtils.isNullOrEmpty(result)) {
                final int endIndex = (result != null) ? result.length() : 0;
                result = ValueUtils.substringRange(0, endIndex - 1, result);
            }
        }
        return result;
    }

    /**
     * Returns the uri attributes of the Qualifier elements under the extension list's XML element,
     * comma-joined. extensions must be non-null, since getXMLElement is called on it unguarded,
     * and a null XML element gives "".
     */
    public static String getQualifierUris(TElTSLExtensionList extensions) {
        String result = "";
        if (extensions.getXMLElement() != null) {
            // The prefixes registered here must match the tsl and ext prefixes used in the XPath
            // expression below.
            final TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
            Throwable error_ = null;
            try {
                nsMap.addNamespace("tsl", "http://uri.etsi.org/02231/v2#");
                nsMap.addNamespace("ext", "http://uri.etsi.org/TrstSvc/SvcInfoExt/eSigDir-1999-93-EC-TrustedList/#");
                final TElXMLNodeSet nodes = extensions.getXMLElement().selectNodes("tsl:Extension/ext:Qualifications/ext:QualificationElement/ext:Qualifiers/ext:Qualifier", nsMap);
                final int cnt = nodes.getCount();
                if (cnt - 1 >= 0) {
                    boolean hasNext = true;
                    int i = 0;
                    while (hasNext) {
                        // A failure while reading one node is stored and ends the loop. The outer
                        // catch covers namespace setup and the selection itself, and both paths
                        // rethrow at the shared check after the try.
                        try {
                            final TElXMLDOMNode node = nodes.getNode(i);
                            // Non-element nodes are skipped but still advance the index.
                            if ((node instanceof TElXMLDOMElement)) {
                                final String value = ((node instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node : null).getAttribStrings("uri");
                                // Empty or missing uri values add nothing, so uris "a", "" and "b"
                                // give "a,b"; joinList instead keeps a slot for a null item.
                                if (!ValueUtils.isNullOrEmpty(value)) {
                                    result = ((result == null) ? value : result.concat(value));
                                    result = (result == null) ? "," : result.concat(",");
                                }
                            }
                            i++;
                            hasNext = (i != cnt);
                        }
                        catch (final Throwable ex) {
                            error_ = ex;
                            break;
                        }
                    }
                }
            }
            catch (final Throwable ex) {
                error_ = ex;
            }
            if (error_ != null) {
                // sneakyThrow never returns; wrapping it in throw only marks this path as ending,
                // and the error leaves unchanged and undeclared.
                throw sneakyThrow(error_);
            }
            if (!ValueUtils.isNullOrEmpty(result)) {
                final int endIndex = (result != null) ? result.length() : 0;
                result = ValueUtils.substringRange(0, endIndex - 1, result);
            }
            return result;
        }
        return "";
    }

    /**
     * Scans names in index order and returns the value of the first entry whose language
     * SBStrUtils.stringEquals matches, with its flag set. An empty list or no match gives "", and
     * names must be non-null.
     */
    public static String getNameByLanguage(TElTSLInternationalNames names, String language) {
        int tsl_arrayIndex = 0;
        final int tsl_arrayLimit = names.getCount();
        if (tsl_arrayLimit - 1 >= 0) {
            boolean hasNext = true;
            while (hasNext) {
                if (SBStrUtils.stringEquals(names.getName(tsl_arrayIndex).getLanguage(), language, true)) {
                    return names.getName(tsl_arrayIndex).getValue();
                }
                tsl_arrayIndex++;
                hasNext = (tsl_arrayIndex != tsl_arrayLimit);
            }
        }
        return "";
    }

    /**
     * Same scan as getNameByLanguage, but over a multi-language URI list, returning the first
     * matching URI or "".
     */
    public static String getUriByLanguage(TElTSLMultiLangURIList uris, String language) {
        int tsl_multiLangURIListIndex = 0;
        final int tsl_multiLangURIListLimit = uris.getCount();
        if (tsl_multiLangURIListLimit - 1 >= 0) {
            boolean hasNext = true;
            while (hasNext) {
                if (SBStrUtils.stringEquals(uris.getURI(tsl_multiLangURIListIndex).getLanguage(), language, true)) {
                    return uris.getURI(tsl_multiLangURIListIndex).getURI();
                }
                tsl_multiLangURIListIndex++;
                hasNext = (tsl_multiLangURIListIndex != tsl_multiLangURIListLimit);
            }
        }
        return "";
    }

    // Splits a comma-separated string into trimmed, non-empty items.
    public static void splitList(String list, TElStringList destList) {
        if (destList != null) {
            destList.clear();
            while (list != null && list.length() > 0) {
                // Trace for "a, ,b,": "a" is taken and " ,b," remains; " " trims to empty and is
                // dropped; "b" is taken; the empty remainder ends the loop.
                final int commaPos = ValueUtils.indexOfString(list, ",");
                String element;
                String nextList;
                if (commaPos >= 0) {
                    element = ValueUtils.substringRange(0, commaPos, list);
                    nextList = ValueUtils.substringFrom(commaPos + 1, list);
                } else {
                    // Without a comma the whole remainder is the last item, and the next pass sees
                    // an empty string, ending the loop.
                    nextList = "";
                    element = list;
                }
                element = ValueUtils.trimNullable(element);
                if (!ValueUtils.isNullOrEmpty(element)) {
                    destList.add(element);
                }
                list = nextList;
            }
        }
    }

    /**
     * Same collection as getQualifierUris, but over AdditionalServiceInformation/URI elements in
     * the tsl namespace only, taking each element's text content rather than an attribute.
     */
    public static String getAdditionalServiceUris(TElTSLExtensionList extensions) {
        String result = "";
        if (extensions.getXMLElement() != null) {
            final TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();
            Throwable error_ = null;
            try {
                nsMap.addNamespace("tsl", "http://uri.etsi.org/02231/v2#");
                final TElXMLNodeSet nodes = extensions.getXMLElement().selectNodes("tsl:Extension/tsl:AdditionalServiceInformation/tsl:URI", nsMap);
                final int cnt = nodes.getCount();
                if (cnt - 1 >= 0) {
                    boolean hasNext = true;
                    int i = 0;
                    while (hasNext) {
                        try {
                            final TElXMLDOMNode node = nodes.getNode(i);
                            if ((node instanceof TElXMLDOMElement)) {
                                final String value = ((node instanceof TElXMLDOMElement) ? (TElXMLDOMElement) node : null).getTextContent();
                                if (!ValueUtils.isNullOrEmpty(value)) {
                                    result = ((result == null) ? value : result.concat(value));
                                    result = (result == null) ? "," : result.concat(",");
                                }
                            }
                            i++;
                            hasNext = (i != cnt);
                        }
                        catch (final Throwable ex) {
                            error_ = ex;
                            break;
                        }
                    }
                }
            }
            catch (final Throwable ex) {
                error_ = ex;
            }
            if (error_ != null) {
                throw sneakyThrow(error_);
            }
            if (!ValueUtils.isNullOrEmpty(result)) {
                final int endIndex = (result != null) ? result.length() : 0;
                result = ValueUtils.substringRange(0, endIndex - 1, result);
            }
            return result;
        }
        return "";
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
