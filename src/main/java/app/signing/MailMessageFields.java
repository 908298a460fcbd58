/*
 * Holds a mail message's text fields, flags, address stores, extra headers and parts, and converts
 * address headers between text and MailAddressEntry objects. The constructor calls reset, so a new
 * instance starts at the same defaults that reset gives. copyFrom fills this object's own
 * collection instances from another instance. parseAddresses turns header text into entries and
 * tags group members with groupName; formatAddressList buckets entries by that name and renders
 * each one through formatAddress, while setAddress parses a single address into the sender entry.
 */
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
   public String comments;
   /**
    * reset gives date the value fromOleDate(0.0) and clears hasDate; copyFrom copies both and
    * clones the date.
    */
   public Date date;
   public boolean hasDate;
   public boolean deliveryReceipt;
   public String htmlText;
   public String messageId;
   public boolean hasId;
   public String inReplyTo;
   public String keywords;
   public String mailer;
   public String plainText;
   /**
    * reset sets priority to 2 and copyFrom copies it as is; no range is enforced in this class.
    */
   public int priority;
   public boolean readReceipt;
   public String references;
   public String returnPath;
   public String subject;
   /**
    * Every collection field is final and built once per instance; reset and copyFrom change only
    * their contents, so references to these lists stay valid.
    */
   public final FileEntryList parts = new FileEntryList();
   public final MailAddressStore bcc = new MailAddressStore();
   public final MailAddressStore cc = new MailAddressStore();
   public final MailAddressStore from = new MailAddressStore();
   public final NameValuePairList headers = new NameValuePairList();
   public final MailAddressStore replyTo = new MailAddressStore();
   /**
    * Unlike the address stores, the sender is a single entry; setAddress fills it and reset
    * empties it through the entry's own reset.
    */
   public final MailAddressEntry sender = new MailAddressEntry();
   public final MailAddressStore sendTo = new MailAddressStore();

   /**
    * A non-empty displayName yields the quoted form: displayName Ann with address a@x gives "Ann"
    * <a@x>, and a null address leaves empty brackets. An empty name returns the bare address,
    * which can be null, and a null entry returns "".
    */
   public static String formatAddress(MailAddressEntry entry) {
      return entry != null && !entry.isComplete()
         ? (
            ValueUtils.isNullOrEmpty(entry.displayName)
               ? entry.address
               : "\"" + entry.displayName + "\" <" + (entry.address != null ? entry.address : "") + ">"
         )
         : "";
   }

   public final void reset() {
      // Each scalar field is assigned here; because the constructor calls reset, a field left out
      // would start as null, false or 0 and keep stale values across later resets.
      this.comments = "";
      this.date = ValueUtils.fromOleDate(0.0);
      this.hasDate = false;
      this.deliveryReceipt = false;
      this.htmlText = "";
      this.messageId = "";
      this.hasId = false;
      this.inReplyTo = "";
      this.keywords = "";
      this.mailer = "";
      this.plainText = "";
      this.priority = 2;
      this.readReceipt = false;
      this.references = "";
      this.returnPath = "";
      this.subject = "";
      // Each list is emptied by onClear and then clearElements, the same pair copyFrom uses when a
      // source list is null.
      this.parts.onClear();
      this.parts.clearElements();
      this.bcc.onClear();
      this.bcc.clearElements();
      this.cc.onClear();
      this.cc.clearElements();
      this.from.onClear();
      this.from.clearElements();
      this.headers.onClear();
      this.headers.clearElements();
      this.replyTo.onClear();
      this.replyTo.clearElements();
      this.sender.reset();
      this.sendTo.onClear();
      this.sendTo.clearElements();
   }

   /**
    * Builds one header value with grouped addresses in "name": a, b; form. Null input yields "".
    * Entries are bucketed by their groupName field, which parseAddresses fills with the group name.
    * The ungrouped bucket ("") is always first.
    */
   public static String formatAddressList(MailAddressStore collection) {
      if (collection == null) {
         return "";
      }

      // Addresses are grouped by their group name; the empty name holds ungrouped addresses
      TElStringList map = new TElStringList();
      // The lookup ignores letter case, so groups whose names differ only in case share one bucket
      // under the first spelling seen.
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

         // Addresses keep their input order within a bucket, and buckets keep the order in which
         // their group name first appeared, after the seeded empty one.
         bucket.add_2(entry);
      }

      String result = "";
      int count = map.getCount();

      // Example: a@x ungrouped plus b@y and c@z in group Team, none with a display name, give a@x,
      // "Team": b@y, c@z; as the result.
      for (int index = 0; index < count; index++) {
         // The test checks result rather than the index, so an empty ungrouped bucket adds no
         // leading comma before the first group.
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
            // A null from formatAddress, which can come from an entry with neither a name nor an
            // address, adds nothing to joined.
            if (formatted != null) {
               joined = joined + formatted;
            }
         }

         // The map's reference to the bucket is cleared once the bucket has been joined.
         map.setObject(index, null);
         result = result + joined;
         if (named) {
            result = result + ";";
         }
      }

      return result;
   }

   @Override
   public final CloneableState newInstance() {
      // Returns a new instance that the constructor has already brought to the reset defaults.
      return new MailMessageFields();
   }

   /**
    * Replaces the collection's contents with the addresses parsed from text. Ungrouped addresses
    * come first, then each group's members with groupName set to the group name.
    */
   public static void parseAddresses(String text, MailAddressStore collection) {
      TElMailAddressList util = new TElMailAddressList();
      int parsed = util.parse(text);
      // parse results 0 and 1 are both accepted; any other result throws the invalid-address error
      // before the collection is touched, which leaves its contents unchanged.
      if (parsed != 0 && parsed != 1) {
         ValueUtils.throwHexError(1048577, "Invalid mail address");
         throw null;
      }

      // The collection is cleared only after a successful parse, and with clearElements alone,
      // without the onClear call that reset makes.
      collection.clearElements();
      int addressCount = util.getCount();

      for (int index = 0; index < addressCount; index++) {
         TElMailAddress address = util.getAddress(index);
         MailAddressEntry entry = new MailAddressEntry(address.getAddress());
         // The alias is trimmed both before and after stripQuotes, the same treatment setAddress
         // gives the sender's display name.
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
            // Group names get the same trim and stripQuotes treatment; formatAddressList later
            // buckets on this field to rebuild the group.
            entry.groupName = SBStrUtils.stringTrim(ObnoRixHelper.stripQuotes(SBStrUtils.stringTrim(group.getName())));
            collection.add(entry);
         }
      }
   }

   @Override
   public final void copyFrom(CloneableState other) {
      // A null source resets this object instead of raising an error, so copyFrom(null) has the
      // same effect as reset().
      if (other == null) {
         this.reset();
      } else {
         if (!(other instanceof MailMessageFields)) {
            ValueUtils.throwInvalidObjectType();
            throw null;
         }

         this.comments = ((MailMessageFields) other).comments;
         // Strings and primitives are shared by assignment because they cannot change in place,
         // while the Date, which is mutable, goes through dateTimeClone.
         this.date = SBDateUtils.dateTimeClone(((MailMessageFields) other).date);
         this.hasDate = ((MailMessageFields) other).hasDate;
         this.deliveryReceipt = ((MailMessageFields) other).deliveryReceipt;
         this.htmlText = ((MailMessageFields) other).htmlText;
         this.messageId = ((MailMessageFields) other).messageId;
         this.hasId = ((MailMessageFields) other).hasId;
         this.inReplyTo = ((MailMessageFields) other).inReplyTo;
         this.keywords = ((MailMessageFields) other).keywords;
         this.mailer = ((MailMessageFields) other).mailer;
         this.plainText = ((MailMessageFields) other).plainText;
         this.priority = ((MailMessageFields) other).priority;
         this.readReceipt = ((MailMessageFields) other).readReceipt;
         this.references = ((MailMessageFields) other).references;
         this.returnPath = ((MailMessageFields) other).returnPath;
         this.subject = ((MailMessageFields) other).subject;
         // Each collection is copied into this object's own final list instead of being replaced.
         // The identity test skips copying a list onto itself, and a null source list empties the
         // target.
         if (((MailMessageFields) other).parts != this.parts) {
            if (((MailMessageFields) other).parts == null) {
               this.parts.onClear();
               this.parts.clearElements();
            } else {
               this.parts.copyFrom(((MailMessageFields) other).parts);
            }
         }

         if (((MailMessageFields) other).bcc != this.bcc) {
            if (((MailMessageFields) other).bcc == null) {
               this.bcc.onClear();
               this.bcc.clearElements();
            } else {
               this.bcc.copyFrom(((MailMessageFields) other).bcc);
            }
         }

         if (((MailMessageFields) other).cc != this.cc) {
            if (((MailMessageFields) other).cc == null) {
               this.cc.onClear();
               this.cc.clearElements();
            } else {
               this.cc.copyFrom(((MailMessageFields) other).cc);
            }
         }

         if (((MailMessageFields) other).from != this.from) {
            if (((MailMessageFields) other).from == null) {
               this.from.onClear();
               this.from.clearElements();
            } else {
               this.from.copyFrom(((MailMessageFields) other).from);
            }
         }

         if (((MailMessageFields) other).headers != this.headers) {
            if (((MailMessageFields) other).headers == null) {
               this.headers.onClear();
               this.headers.clearElements();
            } else {
               this.headers.copyFrom(((MailMessageFields) other).headers);
            }
         }

         if (((MailMessageFields) other).replyTo != this.replyTo) {
            if (((MailMessageFields) other).replyTo == null) {
               this.replyTo.onClear();
               this.replyTo.clearElements();
            } else {
               this.replyTo.copyFrom(((MailMessageFields) other).replyTo);
            }
         }

         // The sender entry follows the same pattern with its own reset and copyFrom.
         if (((MailMessageFields) other).sender != this.sender) {
            if (((MailMessageFields) other).sender == null) {
               this.sender.reset();
            } else {
               this.sender.copyFrom(((MailMessageFields) other).sender);
            }
         }

         if (((MailMessageFields) other).sendTo != this.sendTo) {
            if (((MailMessageFields) other).sendTo == null) {
               this.sendTo.onClear();
               this.sendTo.clearElements();
            } else {
               this.sendTo.copyFrom(((MailMessageFields) other).sendTo);
            }
         }
      }
   }

   /**
    * Null or empty text resets the sender instead of raising an error; any other text is parsed as
    * one address and stored in the sender entry.
    */
   public final void setAddress(String text) {
      if (ValueUtils.isNullOrEmpty(text)) {
         this.sender.reset();
      } else {
         MailAddressEntry entry = this.sender;
         ParsedMailAddress parsed = new ParsedMailAddress();
         // A parse failure throws before any sender field changes.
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

         // Only a non-empty address is stored, so after a successful call the sender's address is
         // set.
         entry.address = address;
      }
   }

   /**
    * Field initializers run before this body, so every collection already exists when reset
    * empties it.
    */
   public MailMessageFields() {
      this.reset();
   }
}
