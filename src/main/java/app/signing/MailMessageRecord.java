/*
 * Holds the summary of one mail message built from IMAP fetch responses. Flags, internal date,
 * size and UID come from the fetch items, and From, To, Date, Subject, priority and chosen extra
 * headers come from fetched header blocks. The constructor and reset give every field a default,
 * copyFrom copies another record, and parseFetchLine fills fields item by item. shouldStoreHeader
 * and hasHeader decide which extra headers enter the headers list. Its keys are header names with
 * hyphens removed and upper-cased.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.Mail.TElIMAPFetchResponseItem;
import obnorix.Mail.TElIMAPFetchResponseLine;

public final class MailMessageRecord extends CloneableState {

    /**
     * Defaults are both dates at the zero OLE date from ValueUtils, empty strings, zero numbers
     * and no header list. Priority is 2, the value parsePriority also uses when it finds no known
     * level.
     */
    public final void reset() {
        this.date = ValueUtils.fromOleDate(0.0);
        this.flags = 0;
        this.from = "";
        this.internalDate = ValueUtils.fromOleDate(0.0);
        this.sequenceNumber = 0L;
        this.priority = 2;
        this.to = "";
        this.size = 0L;
        this.subject = "";
        this.uid = 0;
        this.headers = null;
    }

    @Override
    public final void copyFrom(final CloneableState cloneableState) {
        // A null source resets this record instead of failing.
        if (cloneableState == null) {
            this.reset();
            return;
        }
        if (!(cloneableState instanceof MailMessageRecord)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
        }

        // Dates are cloned through SBDateUtils; every other field is assigned straight from the
        // source.
        this.date = SBDateUtils.dateTimeClone((((MailMessageRecord) ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null)).date));
        this.flags = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).flags;
        this.from = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).from;
        this.internalDate = SBDateUtils.dateTimeClone(((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).internalDate);
        this.sequenceNumber = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).sequenceNumber;
        this.priority = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).priority;
        this.to = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).to;
        this.size = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).size;
        this.subject = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).subject;
        this.uid = ((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).uid;
        // If both lists are null, ours stays null, and a null source list clears ours. Otherwise
        // our list is created if needed and filled from the source's, so an existing list object
        // is reused.
        if (this.headers == null) {
            if (((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).headers == null) {
                return;
            }
            this.headers = new NameValuePairList();
        } else if (((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).headers == null) {
            this.headers = null;
            return;
        }

        this.headers.copyFrom(((cloneableState instanceof MailMessageRecord) ? ((MailMessageRecord) cloneableState) : null).headers);
    }

    @Override
    public final CloneableState createEmpty() {
        return new MailMessageRecord();
    }

    /**
     * The array names the extra headers to keep: null or empty keeps none, and a single "*" keeps
     * any. A null line resets the record. Item names match ignoring case and unknown items are
     * skipped. A later call changes only the fields its line carries, and sequenceNumber keeps its
     * first value.
     */
    public final void parseFetchLine(final TElIMAPFetchResponseLine telIMAPFetchResponseLine, final String[] array) {
        try {
            if (telIMAPFetchResponseLine == null) {
                this.reset();
                return;
            }
            // Only the first line's ID is kept; 0 means not yet set.
            if (this.sequenceNumber == 0L) {
                this.sequenceNumber = telIMAPFetchResponseLine.getID();
            }
            final int count = telIMAPFetchResponseLine.getCount();
            if (count - 1 >= 0) {
                int n = 0;
                while (true) {
                    final TElIMAPFetchResponseItem value = telIMAPFetchResponseLine.get(n);
                    final String name = value.getName();
                    if (SBStrUtils.stringEqualsIgnoreCase(name, "FLAGS")) {
                        this.flags = ObnoRixHelper.toIntFlags((short) value.getFlags());
                    } else if (SBStrUtils.stringEqualsIgnoreCase(name, "INTERNALDATE")) {
                        this.internalDate = value.getDateTime();
                    } else if (SBStrUtils.stringEqualsIgnoreCase(name, "RFC822.SIZE")) {
                        this.size = value.getNumber();
                    } else if (SBStrUtils.stringEqualsIgnoreCase(name, "UID")) {
                        this.uid = (int) value.getNumber();
                    } else if (SBStrUtils.stringStartsWith(name, "BODY[HEADER]", true) || SBStrUtils.stringStartsWith(name, "BODY[HEADER.FIELDS", true)) {
                        final TElMessageHeader telMessageHeader = new TElMessageHeader();
                        telMessageHeader.parse(SBUtils.ansiStringOfString(value.getRawValue()), new String[]{"utf-8"}, false);
                        // Address-list headers are handled first, then plain fields. A name seen
                        // in both passes is stored once, because shouldStoreHeader rejects keys
                        // already in the list.
                        for (int mailAddressListCount = telMessageHeader.getMailAddressListCount(), i = 0; i < mailAddressListCount; ++i) {
                            final TElMailAddressList mailAddressList = telMessageHeader.getMailAddressList(i);
                            final String fieldName = mailAddressList.getFieldName();
                            if (SBStrUtils.stringEqualsIgnoreCase(fieldName, "From")) {
                                this.from = ObnoRixHelper.formatMailAddressList(mailAddressList);
                            } else if (SBStrUtils.stringEqualsIgnoreCase(fieldName, "To")) {
                                this.to = ObnoRixHelper.formatMailAddressList(mailAddressList);
                            } else if (this.shouldStoreHeader(fieldName, array)) {
                                final String formatMailAddressList = ObnoRixHelper.formatMailAddressList(mailAddressList);
                                if (this.headers == null) {
                                    this.headers = new NameValuePairList();
                                }
                                final LockableList headers = this.headers;
                                // Key form: Reply-To becomes REPLYTO, the same form hasHeader
                                // looks up.
                                final String stringReplace = SBStrUtils.stringReplace(fieldName, "-", "");
                                final String stringToUpper = SBStrUtils.stringToUpper(stringReplace);
                                headers.add(new NameValuePair(stringToUpper, formatMailAddressList));
                            }
                        }
                        for (int fieldsCount = telMessageHeader.getFieldsCount(), j = 0; j < fieldsCount; ++j) {
                            final TElMessageHeaderField field = telMessageHeader.getField(j);
                            final String name2 = field.getName();
                            if (SBStrUtils.stringEqualsIgnoreCase(name2, "Date")) {
                                final String value2 = field.getValue();
                                // One-slot array used as the out-parameter of the RFC 822 parser,
                                // seeded with the same zero date reset uses.
                                final Date[] dates = {ValueUtils.fromOleDate(0.0)};
                                SBDateUtils.parseRFC822TimeString(value2, dates);
                                this.date = ValueUtils.unpackDateRef(dates);
                            } else if (SBStrUtils.stringEqualsIgnoreCase(name2, "Subject")) {
                                this.subject = field.getValue();
                            } else if (SBStrUtils.stringEqualsIgnoreCase(name2, "X-Priority")) {
                                this.parsePriority(field.getValue());
                            } else if (this.shouldStoreHeader(name2, array)) {
                                // Other fields are stored in the form
                                // ObnoRixHelper.formatHeaderField gives, under the same
                                // hyphen-free upper-case key.
                                final String formatHeaderField = ObnoRixHelper.formatHeaderField(field);
                                if (this.headers == null) {
                                    this.headers = new NameValuePairList();
                                }
                                final LockableList headers2 = this.headers;
                                final String stringReplace2 = SBStrUtils.stringReplace(name2, "-", "");
                                final String stringToUpper2 = SBStrUtils.stringToUpper(stringReplace2);
                                headers2.add(new NameValuePair(stringToUpper2, formatHeaderField));
                            }
                        }
                    }
                    ++n;
                    if (n == count) {
                        break;
                    }
                }
            }
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Maps the first space-separated token of an X-Priority value: 1 gives 4, 2 gives 3, 4 gives 1
     * and 5 gives 0. A token of 3, any other token, and null or empty text keep the default 2.
     * Example: "1 (Highest)" splits to "1" and sets 4.
     */
    public final void parsePriority(final String stringValue) {
        this.priority = 2;
        if (!ValueUtils.isNullOrEmpty(stringValue)) {
            final String[] stringSplit = SBStrUtils.stringSplit(stringValue, ' ', true);
            if (stringSplit != null && stringSplit.length != 0) {
                final String first = stringSplit[0];
                if (first != null && first.equals(Character.toString('1'))) {
                    this.priority = 4;
                } else if (first != null && first.equals(Character.toString('2'))) {
                    this.priority = 3;
                } else if (first != null && first.equals(Character.toString('4'))) {
                    this.priority = 1;
                } else if (first != null && first.equals(Character.toString('5'))) {
                    this.priority = 0;
                }
            }
        }
    }

    /**
     * Case-insensitive linear search of stored header keys; with no list it returns false.
     */
    public final boolean hasHeader(final String name) {
        if (this.headers == null) {
            return false;
        }
        final int n = this.headers.items.size();
        if (n - 1 >= 0) {
            int n2 = 0;
            while (true) {
                if (SBStrUtils.stringEqualsIgnoreCase(name, this.headers.getAttribute(n2).key)) {
                    return true;
                }
                ++n2;
                if (n2 == n) {
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether header s goes into the list. It never does when names is null or empty, or
     * when its normalized key is already stored. A lone "*" accepts any header; otherwise a listed
     * name must match. For example, names {"Reply-To"} accepts "reply-to" as REPLYTO.
     */
    public final boolean shouldStoreHeader(final String s, final String[] names) {
        final int length;
        if (names == null) {
            length = 0;
        } else {
            length = names.length;
        }
        if (length == 0) {
            return false;
        }
        final String s2 = SBStrUtils.stringToUpper(SBStrUtils.stringReplace(s, "-", ""));
        if (length == 1 && names[0] != null && names[0].equals(Character.toString('*'))) {
            return !this.hasHeader(s2);
        }
        if (length - 1 >= 0) {
            int n = 0;
            while (true) {
                // Listed names only lose hyphens and are compared with the upper-cased header name
                // ignoring case.
                if (SBStrUtils.stringEqualsIgnoreCase(SBStrUtils.stringReplace(names[n], "-", ""), s2)) {
                    return !this.hasHeader(s2);
                }
                ++n;
                if (n == length) {
                    break;
                }
            }
        }
        return false;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    public long size;
    /**
     * Ranges 0 to 4 as set by parsePriority, 2 by default.
     */
    public int priority;
    public String from;
    public String subject;
    public Date date;
    public Date internalDate;
    /**
     * Flag bits from ObnoRixHelper.toIntFlags applied to the FLAGS item.
     */
    public int flags;
    public int uid;
    /**
     * 0 until parseFetchLine stores the first line's ID.
     */
    public long sequenceNumber;
    public String to;
    /**
     * Null until a header is stored or copied; keys are upper-case and hyphen-free.
     */
    public NameValuePairList headers = null;

    /**
     * Runs reset so no string field starts as null.
     */
    public MailMessageRecord() {
        this.reset();
    }
}
