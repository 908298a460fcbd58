package obnorix.DAVServer;
import java.util.Date;

import rtl.ArrayHelper;
import rtl.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.Cloud.KMIPCertificateValueReader;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElDirInfoAttribute;
import obnorix.DAVCommon.TElDirInfoPropertiesList;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElWebDAVServer extends TElTransportControlBase {
    protected TElHTTPServerRequestParams FCurrentRequest;

    protected TElCustomFileSystemAdapter FFSAdapter;

    protected TElWebDAVCustomLockList FGlobalLockList;

    protected boolean FRedirectToAddressBook;

    protected boolean FRedirectToCalendar;

    protected TElMemoryStream FData = new TElMemoryStream();

    protected boolean FUseWellKnownURIs;

    /**
     * Supplies the Win32 last-access time of url as a string built by win32DateTimeToStr. result
     * ends false when the file system adapter cannot read the entry.
     */
    public final void doWin32LastAccessTimeReadValue(EventSender sender, String url, String namespace, String name,
            TSBString value, TElXMLDOMElement element, TSBBoolean result) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "URL: ", url);
            dumper1.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastAccessTimeReadValue", text[0]);
        }

        // The read-property event gets the first chance to supply the value. If a handler sets
        // result, the adapter is not consulted and the trailing debug output is skipped.
        doReadProperty(sender, url, namespace, name, value, element, result);

        if (TSBBoolean.assign(result)) {
            return;
        }

        TElVFSEntryInformation information = new TElVFSEntryInformation();
        try {
            TSBBoolean success;
            // a non-zero code means the entry could not be read
            if (FFSAdapter.getEntryInformation(url, information) != 0) {
                success = TSBBoolean.assign(false);
            } else {
                TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(information.getDateAccessed())).fpcDeepCopy(value);
                success = TSBBoolean.assign(true);
            }
            // The outcome is copied into the caller's result object rather than replacing the
            // reference, so the caller sees it.
            success.fpcDeepCopy(result);
        } finally {
            // freeAndNil takes a one-element holder so it can clear the reference. The finally
            // block releases the entry information even if the adapter throws.
            Object[] holder = { information };
            SBUtils.freeAndNil(holder);
            information = (TElVFSEntryInformation) holder[0];
        }

        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper2 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TSBString valueText = new TSBString();
            dumper2.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastAccessTimeReadValue",
                    KMIPCertificateValueReader.concatValue("Value: ", value, valueText, valueText));

            TElDumper dumper3 = SBDumper.Dumper;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
            dumper3.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastAccessTimeReadValue", text[0]);
        }
    }

    /**
     * Same flow as the access-time reader, but it reports the entry's modification time.
     */
    public final void doWin32LastModifiedTimeReadValue(EventSender sender, String url, String namespace, String name,
            TSBString value, TElXMLDOMElement element, TSBBoolean result) {
        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "URL: ", url);
            dumper1.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastModifiedTimeReadValue", text[0]);

        }

        doReadProperty(sender, url, namespace, name, value, element, result);

        if (TSBBoolean.assign(result)) {
            return;
        }

        TElVFSEntryInformation information = new TElVFSEntryInformation();
        try {
            TSBBoolean success;
            // a non-zero code means the entry could not be read
            if (FFSAdapter.getEntryInformation(url, information) != 0) {
                success = TSBBoolean.assign(false);
            } else {
                TSBString.assign(SBWebDAVCommon.win32DateTimeToStr(information.getDateModified())).fpcDeepCopy(value);
                success = TSBBoolean.assign(true);
            }
            success.fpcDeepCopy(result);
        } finally {
            Object[] holder = { information };
            SBUtils.freeAndNil(holder);
            information = (TElVFSEntryInformation) holder[0];
        }

        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper2 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            TSBString valueText = new TSBString();
            dumper2.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastModifiedTimeReadValue",
                    KMIPCertificateValueReader.concatValue("Value: ", value, valueText, valueText));

            TElDumper dumper3 = SBDumper.Dumper;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
            dumper3.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
                    "DoWin32LastModifiedTimeReadValue", text[0]);
        }
    }

    /**
     * Either sets one redirect flag for a well-known URL, or dispatches to exactly one process*Req
     * handler. Anything unmatched goes to processUnknownReq.
     */
    public final void processRequest() throws Exception {
        $SBWebDAVServer$$_fpc_nestedvars$1219 nested = new $SBWebDAVServer$$_fpc_nestedvars$1219();
        nested.$self = this;
        boolean isWellKnown;
        boolean isAddressBook;
        boolean isCalendar;

        {
            boolean[] addressBookFlag = { false };
            boolean[] calendarFlag = { false };
            // The helper reports the address-book and calendar matches through one-element arrays.
            isWellKnown = $processRequest$3573$isWellKnownURL(nested, addressBookFlag, calendarFlag);
            isAddressBook = addressBookFlag[0];

            isCalendar = calendarFlag[0];
        }

        // Well-known URLs are acted on here only when both well-known URIs and ACL are enabled.
        // Otherwise they go through normal method dispatch.
        if (isWellKnown && nested.$self.FUseWellKnownURIs && nested.$self.getACLOptions().getUseACL()) {
            // The address book is tested before the calendar, so it wins when the URL matches
            // both.
            if (nested.$self.getCardDAVOptions().getUseCardDAV() && isAddressBook) {
                nested.$self.FRedirectToAddressBook = true;
                return;
            }

            if (nested.$self.getCalDAVOptions().getUseCalDAV() && isCalendar) {
                nested.$self.FRedirectToCalendar = true;
                return;
            }

            // A well-known URL that matches neither enabled service stops here. No redirect flag
            // is set and no handler runs.
            return;
        }

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
            TElDumper dumper1 = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            String[] text = new String[1];
            ArrayHelper.initStrings(text, 0);
            text[0] = "";
            ArrayHelper.concatStrings(text, "FCurrentRequest Method: ",
                    SBStrUtils.intToStr(nested.$self.FCurrentRequest.getMethod().fpcOrdinal()));
            dumper1.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest",
                    text[0]);
        }

        // dispatch by the request method's ordinal; unhandled methods fall through to processUnknownReq
        switch (nested.$self.FCurrentRequest.getMethod().fpcOrdinal()) {
        case 0:

            nested.$self.processGetReq();
            return;

        case 1:

            nested.$self.processPutReq();
            return;

        case 2:

            nested.$self.processHeadReq();
            return;

        case 3:

            nested.$self.processOptionsReq();
            return;

        case 4:

            nested.$self.processDeleteReq();
            return;

        // Ordinal 6 goes to the same handler as ordinal 1.
        case 6:

            nested.$self.processPutReq();
            return;

        case 8:

            // Upper-cased with the invariant culture, so custom method names match whatever casing
            // the client used.
            String customMethod = SBStrUtils.stringToUpperInvariant(nested.$self.FCurrentRequest.getCustomMethod());

            TElDumper dumper1 = SBDumper.Dumper;
            if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0)) {
                TElDumper dumper2 = SBDumper.Dumper;
                TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
                String[] text = new String[1];
                ArrayHelper.initStrings(text, 0);
                text[0] = "";
                ArrayHelper.concatStrings(text, "FCurrentRequest CustomMethod: ", customMethod);
                dumper2.writeString(ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessRequest",
                        text[0]);
            }

            if (ArrayHelper.compareStrings(customMethod, "LOCK") == 0) {
                // a LOCK request without a body refreshes an existing lock
                if (nested.$self.FData.getLength() > 0) {
                    nested.$self.processLockReq();
                } else {
                    nested.$self.processRefreshLockReq();
                }
                return;
            }

            if (customMethod.equals("MKCOL")) {
                nested.$self.processMkColReq();
                return;
            }

            if (customMethod.equals("MOVE")) {
                nested.$self.processCopyReq(true);
                return;
            }

            if (customMethod.equals("COPY")) {
                nested.$self.processCopyReq(false);
                return;
            }

            if (customMethod.equals("UNLOCK")) {
                nested.$self.processUnlockReq();
                return;
            }

            if (customMethod.equals("PROPFIND")) {
                nested.$self.processPropfindReq();
                return;
            }

            if (customMethod.equals("PROPPATCH")) {
                nested.$self.processProppatchReq();
                return;
            }

            if (customMethod.equals("ACL")) {
                nested.$self.processACLReq();
                return;
            }

            if (customMethod.equals("REPORT")) {
                nested.$self.processReportReq();
                return;
            }

            if (customMethod.equals("MKCALENDAR")) {
                nested.$self.processMkCalendarReq();
                return;
            }

            break;

        default:

            break;

        }

        nested.$self.processUnknownReq();
    }

    /**
     * Builds the property list for address-data. For names ["FN","EMAIL"] it yields
     * ["C:/VCARD","P:/VCARD/FN","P:/VCARD/EMAIL"].
     */
    public static final TElStringList $doAddressDataReadValue$3238$preparePropNames(
            $SBWebDAVServer$$_fpc_nestedvars$1148 nested, TElStringList names) {
        TElStringList propList = new TElStringList();

        // With no names, the result is an empty list that does not even hold the "C:/VCARD" entry.
        if (names.getCount() == 0) {
            return propList;
        }

        propList.add("C:/VCARD");

        // i starts at -1 and is pre-incremented, so every index from 0 to count-1 is read exactly
        // once.
        int index = names.getCount() - 1;
        if (index >= 0) {
            int i = -1;
            do {
                String[] text = new String[1];
                ArrayHelper.initStrings(text, 0);
                text[0] = "";
                ArrayHelper.concatStrings(text, "P:/VCARD/", names.getString(++i));

                propList.add(text[0]);
            } while (index > i);
        }

        return propList;
    }

    /**
     * Builds one DAV: supported-privilege element. It holds the privilege name, an optional
     * abstract marker and a description.
     */
    public static final TElXMLDOMElement $doSupportedPrivilegeSetReadValue$3007$createPrivilegeElem(
            $SBWebDAVServer$$_fpc_nestedvars$1122 nested, TElXMLDOMDocument document, short privilege) {
        TSBString description = new TSBString();
        TSBString language = new TSBString();

        TElXMLDOMElement supportedPrivilege = document.createElementNS("DAV:",
                nested.$self.appendPrefix("DAV:", "supported-privilege"));

        TElXMLDOMNode privilegeElement = document.createElementNS("DAV:", nested.$self.appendPrefix("DAV:", "privilege"));
        supportedPrivilege.appendChild(privilegeElement);

        privilegeElement.appendChild(document.createElementNS("DAV:",
                nested.$self.appendPrefix("DAV:", SBWebDAVServer.privilegeToStr(privilege))));

        // abstract is a child of supported-privilege, not of privilege. It sits before
        // description.
        if (nested.$self.isPrivilegeAbstract(privilege)) {
            supportedPrivilege.appendChild(
                    document.createElementNS("DAV:", nested.$self.appendPrefix("DAV:", "abstract")));
        }

        // The description element is always emitted, even when the handler leaves the text or
        // language empty.
        nested.$self.doGetPrivilegeDescription(privilege, description, language);

        TElXMLDOMElement descriptionElement = document.createElementNS("DAV:",
                nested.$self.appendPrefix("DAV:", "description"));
        // The language goes into the xml:lang attribute of the description.
        descriptionElement.setAttributeNS("http://www.w3.org/XML/1998/namespace", "lang",
                TSBString.assign(language));
        descriptionElement.setTextContent(TSBString.assign(description));

        supportedPrivilege.appendChild(descriptionElement);

        return supportedPrivilege;
    }

    /**
     * ANDs every state of one If-header resource and stops at the first state that fails. A
     * resource with no states evaluates to true.
     */
    public static final boolean $evaluateIfHeader$2879$subEvaluate(
            $SBWebDAVServer$$_fpc_nestedvars$1099 nested, TElWebDAVIfResource resource) {
        TSBString etag = new TSBString();
        TSBBoolean found = new TSBBoolean();

        boolean subEvaluate = true;
        int i = -1;
        int count = resource.getCount() - 1;
        if (count >= 0) {
            do {
                i++;
                // state type 0 is a lock token, 1 is an entity tag
                switch (resource.getStateByIndex(i).getAType().fpcOrdinal()) {
                case 0:
                    TElWebDAVLock lock = nested.$self.FGlobalLockList.find(resource.getStateByIndex(i).getValue());
                    if (lock == null) {
                        // An unknown lock token fails a plain condition and satisfies a negated
                        // one.
                        subEvaluate = !resource.getStateByIndex(i).getCondition();
                    } else {
                        if (resource.getStateByIndex(i).getCondition()) {
                            // A known lock counts only if it covers the request URL. A negated
                            // condition inverts that.
                            subEvaluate = lock.locksURL(nested.Header.getURL());
                        } else {
                            subEvaluate = lock.locksURL(nested.Header.getURL()) == false;
                        }
                    }

                    break;

                case 1:
                    nested.$self.doReadProperty(nested.$self, nested.Header.getURL(), "DAV:", "getetag", etag, null,
                            found);

                    // With no etag available, the state fails whether or not it is negated.
                    if (TSBBoolean.not(found)) {
                        subEvaluate = false;
                    } else {
                        if (resource.getStateByIndex(i).getCondition()) {
                            subEvaluate = TSBString.equal(etag, resource.getStateByIndex(i).getValue());
                        } else {
                            subEvaluate = TSBString.not_equal(etag, resource.getStateByIndex(i).getValue());
                        }
                    }
                    break;

                default:

                    break;

                }
            } while (subEvaluate && (count > i));
        }

        return subEvaluate;
    }

    /**
     * Shifts date by a duration, with weeks counted as 7 days. For example, neg with weeks=1,
     * days=2, hours=3 moves the date back 9 days and 3 hours.
     */
    public static final Date $evaluateTimeRange$3484$addDuration(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, Date date, boolean neg, int weeks, int days, int hours,
            int minutes, int seconds) {
        if (!neg) {
            return SBUtils.dateTimeAddSeconds(SBUtils
                    .dateTimeAddMinutes(
                            SBUtils.dateTimeAddHours(
                                    SBUtils.dateTimeAddDays(
                                            SBUtils.dateTimeAddDays(date, weeks * 7), days),
                                    hours), minutes),
                    seconds);
        }

        return SBUtils.dateTimeAddSeconds(SBUtils
                .dateTimeAddMinutes(
                        SBUtils.dateTimeAddHours(SBUtils.dateTimeAddDays(SBUtils.dateTimeAddDays(date, -weeks * 7), -days),
                                -hours),
                        -minutes),
                -seconds);
    }

    /**
     * Reads the single property as a date or a date-time. isDateTime[0] reports which form was
     * found.
     */
    public static final Date $evaluateTimeRange$3484$parseDateTime(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, TElDirInfoPropertiesList properties, boolean[] isDateTime) {
        Date result = new Date(0L);

        String value = properties.getSingleProperty().getValue();
        TElDirInfoAttribute attribute = properties.getSingleProperty().attributeByName("VALUE");

        // Only an explicit VALUE=DATE attribute selects the date-only form. Without the attribute,
        // the value is parsed as a date-time.
        if ((attribute != null) && SBStrUtils.stringEquals(attribute.getValue(), "DATE")) {
            // a plain date in the YYYYMMDD form
            isDateTime[0] = false;
            // Substring positions are 1-based: characters 1–4 are the year, 5–6 the month and 7–8
            // the day. The time is set to midnight.
            String year = SBStrUtils.stringSubstring(value, 1, 4);
            String month = SBStrUtils.stringSubstring(value, 5, 2);
            String day = SBStrUtils.stringSubstring(value, 7, 2);

            result = SBUtils.sbEncodeDateTime(SBStrUtils.strToInt(year), SBStrUtils.strToInt(month),
                    SBStrUtils.strToInt(day), 0, 0, 0, 0);
        } else {
            isDateTime[0] = true;

            result = SBWebDAVCommon.calDAVTimeToDateTime(value);
        }

        return result;
    }

    // Parses a duration such as "-P1W2DT3H4M5S" into its sign and components.
    public static final boolean $evaluateTimeRange$3484$parseDuration(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, String duration, boolean[] negative, int[] weeks,
            int[] days, int[] hours, int[] minutes, int[] seconds) {
        // Every early return below hands back this false.
        boolean result = false;

        Exception e;

        // A null or empty duration returns false and leaves all the outputs untouched.
        int len = (duration == null ? 0 : duration.length());

        if (len != 0) {
            weeks[0] = 0;
            days[0] = 0;
            hours[0] = 0;
            minutes[0] = 0;
            seconds[0] = 0;

            String digits = SBStrUtils.EmptyString;
            // Only a leading '-' marks the duration negative. A leading '+' or no sign means
            // positive.
            if (duration.charAt(0) != '-') {
                negative[0] = false;
            } else {
                negative[0] = true;
            }

            if ((duration.charAt(0) == '-') || (duration.charAt(0) == '+')) {
                // The 1-based substring from position 2 drops the sign character.
                duration = SBStrUtils.stringSubstring(duration, 2);
            }

            // After the optional sign, the text must start with 'P'. Otherwise the result stays
            // false.
            if (duration.charAt(0) == 'P') {
                // i starts at 1 and is incremented before reading charAt(i-1), so the first
                // character read is index 1, just past 'P'.
                int i = 1;
                len = duration.length();
                if (len >= 2) {
                    do {
                        i++;
                        char cur = duration.charAt(i - 1);
                        // Digits build up in digits until a unit letter stores them and resets the
                        // buffer. A repeated unit overwrites its earlier value.
                        if (((cur < '0') || (cur > '9'))) {
                            // A non-digit below 'D', such as '.' or ',', ends the parse with
                            // false, so fractional values are rejected.
                            if (cur >= 'D') {
                                // Offsets from 'D' select the unit: 0 is 'D' (days), 4 is 'H', 9
                                // is 'M', 15 is 'S' and 19 is 'W'.
                                switch (cur - 'D') {
                                case 0:

                                    try {
                                        days[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 4:

                                    try {
                                        hours[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 9:

                                    try {
                                        minutes[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 15:

                                    try {
                                        seconds[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                case 19:

                                    try {
                                        weeks[0] = SBStrUtils.strToInt(digits);
                                        digits = SBStrUtils.EmptyString;
                                    } catch (Exception e_) {
                                        e = e_;
                                        TElDumper dumper = SBDumper.Dumper;
                                        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
                                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,
                                                    "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "EvaluateTimeRange",
                                                    e);
                                        }

                                        return result;
                                    }

                                    break;

                                default:

                                    return result;

                                }

                            } else {
                                return result;
                            }
                        } else {
                            String[] text = new String[1];
                            ArrayHelper.initStrings(text, 0);
                            text[0] = digits;
                            ArrayHelper.concatStrings(text, digits, ArrayHelper.charToString(duration.charAt(i - 1)));
                            digits = text[0];
                        }
                    } while (len > i);
                }

                // Digits left over with no unit letter make the duration invalid. For example,
                // "-P1W2D" gives negative, 1 week, 2 days and true, while "P5" gives false. A bare
                // "P" gives true with every component zero.
                if ((digits == null ? 0 : digits.length()) <= 0) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Parses a free-busy period "start/end". start and end are written whenever there are exactly
     * two parts, even if the result is false.
     */
    public static final boolean $evaluateTimeRange$3484$parseFreeBusy(
            $SBWebDAVServer$$_fpc_nestedvars$1188 nested, String text, Date[] start, Date[] end) {
        String s = text;
        String[] vals = {};
        ArrayHelper.initStrings(vals, 0);

        boolean result = false;

        vals = SBStrUtils.stringSplit(s, '/');

        // The text must split on '/' into exactly two parts. More or fewer parts return false.
        if ((vals != null ? vals.length : 0) == 2) {
            start[0] = SBWebDAVCommon.calDAVTimeToDateTime(vals[0]);
            end[0] = SBWebDAVCommon.calDAVTimeToDateTime(vals[1]);

            // true only when neither part converts to the empty date-time.
            if (!SBUtils.dateTimeEquals(start[0], SBUtils.emptyDateTime())
                    && !SBUtils.dateTimeEquals(end[0], SBUtils.emptyDateTime())) {
                result = true;
            }
        }

        return result;
    }
}
