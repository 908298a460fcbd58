package app.signing;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;

/**
 * Message state that reset() returns to defaults and copyFrom() fills from another MailMessageFields.
 */
public final class MailMessageFields extends CloneableState {
   public String subject;
   public Date date;
   public boolean encrypted;
   public boolean signed;
   public String charset;
   public String transferEncoding;
   public boolean flagged;
   public String contentType;
   public String contentId;
   public String messageId;
   public String priority;
   public int importance;
   public boolean read;
   public String folder;
   public String comment;
   public String remarks;
   public final EntryList3 parts = new EntryList3();
   public final BlankRecord toRecipients = new BlankRecord();
   public final BlankRecord ccRecipients = new BlankRecord();
   public final BlankRecord bccRecipients = new BlankRecord();
   public final AttributeList2 headers = new AttributeList2();
   public final BlankRecord replyTo = new BlankRecord();
   public final MailAddressEntry sender = new MailAddressEntry();
   public final BlankRecord extras = new BlankRecord();

   public static String formatAddress(MailAddressEntry entry) {
      return entry != null && !entry.isComplete()
         ? (
            ValueUtils.isNullOrEmpty(entry.displayName)
               ? entry.address
               : "\"" + entry.displayName + "\" <" + (entry.address != null ? entry.address : "") + ">"
         )
         : "";
   }

   /**
    * The constructor and copyFrom(null) both call this. Each list gets onClear before
    * clearElements, the same order copyFrom uses for a null source list.
    */
   public final void reset() {
      this.subject = "";
      // An OLE date of 0.0 marks "no date" rather than null, so date is never left null here.
      this.date = ValueUtils.fromOleDate(0.0);
      this.encrypted = false;
      this.signed = false;
      this.charset = "";
      this.transferEncoding = "";
      this.flagged = false;
      this.contentType = "";
      this.contentId = "";
      this.messageId = "";
      this.priority = "";
      this.importance = 2;
      this.read = false;
      this.folder = "";
      this.comment = "";
      this.remarks = "";
      this.parts.onClear();
      this.parts.clearElements();
      this.toRecipients.onClear();
      this.toRecipients.clearElements();
      this.ccRecipients.onClear();
      this.ccRecipients.clearElements();
      this.bccRecipients.onClear();
      this.bccRecipients.clearElements();
      this.headers.onClear();
      this.headers.clearElements();
      this.replyTo.onClear();
      this.replyTo.clearElements();
      this.sender.reset();
      this.extras.onClear();
      this.extras.clearElements();
   }

   /**
    * Builds one header value with grouped addresses in "name": a, b; form. Null input yields "".
    * Entries are bucketed by their groupName field, which parseAddresses fills with the group name.
    * The ungrouped bucket ("") is always first.
    */
   public static String formatAddressList(BlankRecord collection) {
      if (collection == null) {
         return "";
      }

      // Addresses are grouped by their group name; the empty name holds ungrouped addresses
      TElStringList map = new TElStringList();
      // Group names match case-insensitively, so "Team" and "team" share one bucket under the
      // spelling seen first.
      map.setCaseSensitive(false);
      map.addObject("", new ArrayList());
      int size = collection.items.size();

      for (int index = 0; index < size; index++) {
         MailAddressEntry entry = (MailAddressEntry)collection.items.get(index);
         int found = map.indexOf(entry.groupName);
         ArrayList bucket;
         if (found >= 0) {
            Object value = map.getObject(found);
            bucket = !(value instanceof ArrayList) ? null : (ArrayList)value;
         } else {
            bucket = new ArrayList();
            map.addObject(entry.groupName, bucket);
         }

         bucket.add_2(entry);
      }

      String result = "";
      int count = map.getCount();

      for (int index = 0; index < count; index++) {
         // If the ungrouped bucket is empty, result is still "" here. The first named group then
         // gets no leading comma.
         if (!ValueUtils.isNullOrEmpty(result)) {
            result = result + ", ";
         }

         String groupName = map.getString(index);
         boolean named = !ValueUtils.isNullOrEmpty(groupName);
         if (named) {
            result = result + "\"" + groupName + "\": ";
         }

         Object value = map.getObject(index);
         ArrayList bucket = !(value instanceof ArrayList) ? null : (ArrayList)value;
         int bucketCount = bucket.getCount();
         String joined = "";

         for (int position = 0; position < bucketCount; position++) {
            if (!ValueUtils.isNullOrEmpty(joined)) {
               joined = joined + ", ";
            }

            Object item = bucket.get(position);
            String formatted = formatAddress(!(item instanceof MailAddressEntry) ? null : (MailAddressEntry)item);
            if (formatted != null) {
               joined = joined + formatted;
            }
         }

         // Drops the bucket from the map once its text has been appended.
         map.setObject(index, null);
         result = result + joined;
         // Only named groups are closed with ";". For example, ungrouped a@x plus group Team with
         // b@x gives: a@x, "Team": b@x;
         if (named) {
            result = result + ";";
         }
      }

      return result;
   }

   @Override
   public final CloneableState newInstance() {
      return new MailMessageFields();
   }

   /**
    * Replaces the collection's contents with the addresses parsed from text. Ungrouped addresses
    * come first, then each group's members with groupName set to the group name.
    */
   public static void parseAddresses(String text, BlankRecord collection) {
      TElMailAddressList util = new TElMailAddressList();
      int parsed = util.parse(text);
      // Only parse results 0 and 1 are accepted. Any other result throws before the collection is
      // cleared, so the old contents survive a failed parse.
      if (parsed != 0 && parsed != 1) {
         ValueUtils.throwHexError(1048577, "Invalid mail address");
         throw null;
      }

      collection.clearElements();
      int addressCount = util.getCount();

      for (int index = 0; index < addressCount; index++) {
         TElMailAddress address = util.getAddress(index);
         MailAddressEntry entry = new MailAddressEntry(address.getAddress());
         // The alias is trimmed, unquoted, then trimmed again, so whitespace inside the quotes is
         // removed too.
         entry.displayName = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(address.getAlias())));
         collection.add(entry);
      }

      int groupCount = util.getGroupsCount();

      for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
         TElMailAddressGroup group = util.getGroup(groupIndex);
         int memberCount = group.getAddressesCount();

         for (int memberIndex = 0; memberIndex < memberCount; memberIndex++) {
            TElMailAddress address = group.getAddress(memberIndex);
            MailAddressEntry entry = new MailAddressEntry(address.getAddress());
            entry.displayName = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(address.getAlias())));
            entry.groupName = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(group.getName())));
            collection.add(entry);
         }
      }
   }

   /**
    * A null source resets this message; a source of any other type is rejected. Strings are
    * shared, the date is cloned, and the lists copy through their own copyFrom.
    */
   @Override
   public final void copyFrom(CloneableState other) {
      if (other == null) {
         this.reset();
      } else {
         if (!(other instanceof MailMessageFields)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
         }

         this.subject = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).subject;
         // Cloned so the two messages never share one mutable Date.
         this.date = SBDateUtils.dateTimeClone((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).date);
         this.encrypted = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).encrypted;
         this.signed = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).signed;
         this.charset = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).charset;
         this.transferEncoding = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).transferEncoding;
         this.flagged = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).flagged;
         this.contentType = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).contentType;
         this.contentId = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).contentId;
         this.messageId = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).messageId;
         this.priority = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).priority;
         this.importance = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).importance;
         this.read = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).read;
         this.folder = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).folder;
         this.comment = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).comment;
         this.remarks = (!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).remarks;
         // The identity check skips copying a list onto itself.
         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).parts != this.parts) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).parts == null) {
               this.parts.onClear();
               this.parts.clearElements();
            } else {
               this.parts.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).parts);
            }
         }

         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).toRecipients != this.toRecipients) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).toRecipients == null) {
               this.toRecipients.onClear();
               this.toRecipients.clearElements();
            } else {
               this.toRecipients.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).toRecipients);
            }
         }

         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).ccRecipients != this.ccRecipients) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).ccRecipients == null) {
               this.ccRecipients.onClear();
               this.ccRecipients.clearElements();
            } else {
               this.ccRecipients.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).ccRecipients);
            }
         }

         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).bccRecipients != this.bccRecipients) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).bccRecipients == null) {
               this.bccRecipients.onClear();
               this.bccRecipients.clearElements();
            } else {
               this.bccRecipients.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).bccRecipients);
            }
         }

         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).headers != this.headers) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).headers == null) {
               this.headers.onClear();
               this.headers.clearElements();
            } else {
               this.headers.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).headers);
            }
         }

         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).replyTo != this.replyTo) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).replyTo == null) {
               this.replyTo.onClear();
               this.replyTo.clearElements();
            } else {
               this.replyTo.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).replyTo);
            }
         }

         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).sender != this.sender) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).sender == null) {
               this.sender.reset();
            } else {
               this.sender.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).sender);
            }
         }

         if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).extras != this.extras) {
            if ((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).extras == null) {
               this.extras.onClear();
               this.extras.clearElements();
            } else {
               this.extras.copyFrom((!(other instanceof MailMessageFields) ? null : (MailMessageFields)other).extras);
            }
         }
      }
   }

   /**
    * Sets the sender from text such as "Name" <addr>. Null or empty text resets the sender. Text
    * that fails to parse, or yields no address, throws.
    */
   public final void setAddress(String text) {
      if (ValueUtils.isNullOrEmpty(text)) {
         this.sender.reset();
      } else {
         MailAddressEntry entry = this.sender;
         ParsedMailAddress parsed = new ParsedMailAddress();
         if (!parsed.parseAddress(text)) {
            ValueUtils.throwHexError(1048577, "Invalid mail address");
            throw null;
         }

         // The name is stored before the address check below. Text with a name but no address
         // therefore changes displayName and then throws.
         entry.displayName = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(parsed.getAlias())));
         // The address is stored without its angle brackets in the address field, which
         // formatAddress reads back.
         String address = SBStrUtils.stringTrim(ObnoRixHelper.stripAngleBrackets(SBStrUtils.stringTrim(parsed.getAddress())));
         if (ValueUtils.isNullOrEmpty(address)) {
            ValueUtils.throwHexError(1048577, "A mail address is required");
            throw null;
         }

         entry.address = address;
      }
   }

   /**
    * Runs reset so every field starts from the same defaults as a cleared message.
    */
   public MailMessageFields() {
      this.reset();
   }
}
