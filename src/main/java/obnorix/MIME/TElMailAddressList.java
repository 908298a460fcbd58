/*
 * Parses and rebuilds the address list of a mail header field, keeping top-level addresses and
 * named groups in two lists that this object owns. parse feeds the field body one character at a
 * time through doParse. doParse is a recursive state machine: it switches on context.State, calls
 * itself for quoted strings, comments, encoded words, address parts and groups, and adds
 * TElMailAddress and TElMailAddressGroup objects as it goes. assemble walks the same two lists in
 * order and writes everything into one AnsiString buffer, folding with CRLF and a space when the
 * text grows past 81. It writes each address through assembleAddress and each group name through
 * SBMIME.assemblePart.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import obnorix.Base.ListEndAccessor;
import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Owns every address and group in its two lists: clear, deleteAddress, both deleteGroup overloads
 * and Destroy release them with SBUtils.freeAndNil. An entry must not be freed elsewhere while it
 * is still listed.
 */
public class TElMailAddressList extends TSBBaseObject {
   /**
    * Header field name, copied by clone_2 and released in Destroy. assemble takes its own
    * fieldName argument and does not read this field.
    */
   protected String fFieldName;
   /**
    * Raw text most recently passed to parse(String, String, boolean), stored as given. clone_2
    * does not copy it.
    */
   protected String fFieldBody;
   /**
    * Top-level addresses in header order. getCount, getAddress and indexOfAddress see only this
    * list, while getTotalCount and getAddressFromAll also count group members.
    */
   protected ArrayList fAddresses = new ArrayList();
   /**
    * Named groups in header order, each holding its own member addresses. assemble writes them
    * after all top-level addresses.
    */
   protected ArrayList fGroups = new ArrayList();

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Writes the whole field into buffer[0], replacing its previous value rather than appending,
    * and returns a status taken from the assembled parts. charset is the target of the UTF-16
    * converter; encoding and lenient are passed on to assembleAddress. With no addresses and no
    * groups the result is 0, and the buffer holds fieldName and a colon, followed by CRLF when
    * fieldName is non-empty.
    */
   public final int assemble(String fieldName, AnsiString[] buffer, String charset, TElHeaderEncoding encoding, boolean lenient) {
      buffer[0] = SBUtils.emptyAnsiString();
      AnsiString sfname = SBUtils.ansiStringOfString(fieldName);
      // The colon is appended whatever fieldName holds, so the buffer always starts with it; only
      // the closing CRLF depends on fieldName being non-empty.
      buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(":"));
      // Each append builds a new AnsiString, and the previous value is handed to
      // SBUtils.releaseString in a one-element array. The same pattern follows every append in
      // this method and in assembleAddress.
      AnsiString[] toRelease = new AnsiString[1];
      ArrayHelper.initArray((Object[]) toRelease, 0);
      toRelease[0] = sfname;
      SBUtils.releaseString(toRelease);
      // One converter and one stream serve every part. Both are created here and freed in the
      // finally block, so nothing may hold them after this method returns.
      TElConverter uconv = new TElConverter("utf-16", charset);
      TWideStringMIMEStream wstream = null;
      int result;

      try {
         wstream = new TWideStringMIMEStream(0L);
         // cnt1 is the last index; -1 means there are no top-level addresses, and the loop is
         // skipped with result 0.
         int cnt1 = fAddresses.getCount() - 1;
         // keeps the last non-zero result of the assembled parts
         int lastResult;
         if(cnt1 >= 0) {
            lastResult = 0;
            int cnt2 = -1;

            while(true) {
               ++cnt2;
               // Each address is preceded by one space, which gives the form "name: a, b" after
               // the colon and after each comma.
               sfname = buffer[0];
               buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(" "));
               toRelease = new AnsiString[1];
               ArrayHelper.initArray((Object[]) toRelease, 0);
               toRelease[0] = sfname;
               SBUtils.releaseString(toRelease);
               TElMailAddress address = (TElMailAddress)fAddresses.getItem(cnt2);
               AnsiString[] holder = new AnsiString[1];
               ArrayHelper.initArray((Object[]) holder, 0);
               holder[0] = buffer[0];
               // assembleAddress reads and writes the buffer through this holder and may fold it
               // before the address.
               result = assembleAddress(wstream, address, holder, charset, uconv, encoding, lenient);
               buffer[0] = holder[0];
               // A zero from this address keeps the earlier status: with results 2 and then 0, the
               // loop ends with 2.
               if(result == 0) {
                  result = lastResult;
               }

               // Commas go between top-level addresses, and after the last one when groups follow.
               if(fAddresses.getCount() - 1 > cnt2 || fGroups.getCount() > 0) {
                  sfname = buffer[0];
                  buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(","));
                  toRelease = new AnsiString[1];
                  ArrayHelper.initArray((Object[]) toRelease, 0);
                  toRelease[0] = sfname;
                  SBUtils.releaseString(toRelease);
               }

               // The exit test comes after the comma step, so the last address still gets its
               // trailing comma when groups follow. lastResult is only advanced for addresses that
               // have a successor.
               if(cnt1 <= cnt2) {
                  break;
               }

               lastResult = result;
            }
         } else {
            result = 0;
            lastResult = 0;
         }

         // Each group is written as " name: member, member;" in list order, after all top-level
         // addresses.
         int grpLast = fGroups.getCount() - 1;
         if(grpLast >= 0) {
            int cnt2 = -1;

            do {
               ++cnt2;
               sfname = buffer[0];
               buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(" "));
               toRelease = new AnsiString[1];
               ArrayHelper.initArray((Object[]) toRelease, 0);
               toRelease[0] = sfname;
               SBUtils.releaseString(toRelease);
               TElMailAddressGroup agrp = (TElMailAddressGroup)fGroups.getItem(cnt2);
               String grpname = agrp.getName();
               // An empty or null group name writes neither name nor colon, so only the members
               // and the closing ';' appear.
               if(grpname != null && grpname.length() > 0) {
                  grpname = agrp.getName();
                  // For encoding ordinals 2 and 3, a name that SBMIME.isEncodingRequired flags is
                  // left unquoted for assemblePart to handle. In every other case the name is put
                  // in quotation marks first.
                  if(encoding.fpcOrdinal() != 2 && encoding.fpcOrdinal() != 3 || !SBMIME.isEncodingRequired(grpname)) {
                     String[] quoted = new String[1];
                     ArrayHelper.initStringArray(quoted, 0);
                     quoted[0] = grpname;
                     SBMIME.setInQuotationMarks(quoted);
                     grpname = quoted[0];
                  }

                  // The name, quoted or not, becomes the stream content that assemblePart converts
                  // and appends below.
                  wstream.setWideData(grpname);
                  String[] nameRelease = new String[1];
                  ArrayHelper.initStringArray(nameRelease, 0);
                  nameRelease[0] = grpname;
                  SBUtils.releaseString(nameRelease);
                  // The fold test adds the unquoted name length from getName to
                  // SBMIME.getCharCount of the buffer. With a count of 75 and a 10-character name,
                  // 85 exceeds 81, so CRLF and a space are inserted first.
                  int len1 = SBMIME.getCharCount(buffer[0]);
                  String name2 = agrp.getName();
                  if((name2 == null?0:name2.length()) + len1 > 81) {
                     sfname = buffer[0];
                     buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString("\r\n "));
                     toRelease = new AnsiString[1];
                     ArrayHelper.initArray((Object[]) toRelease, 0);
                     toRelease[0] = sfname;
                     SBUtils.releaseString(toRelease);
                  }

                  AnsiString[] holder = new AnsiString[1];
                  ArrayHelper.initArray((Object[]) holder, 0);
                  holder[0] = buffer[0];
                  // Group names are always assembled with lenient false, while addresses receive
                  // the caller's flag.
                  result = SBMIME.assemblePart(wstream, holder, charset, uconv, encoding, false);
                  sfname = holder[0];
                  buffer[0] = sfname;
                  if(result == 0) {
                     result = lastResult;
                  }

                  // The colon separates the group name from its members.
                  buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(":"));
                  toRelease = new AnsiString[1];
                  ArrayHelper.initArray((Object[]) toRelease, 0);
                  toRelease[0] = sfname;
                  SBUtils.releaseString(toRelease);
               }

               // A cnt3Last of -1 means the group is empty, so only its name and colon, followed
               // by ';', are written.
               int cnt3Last = agrp.getAddressesCount() - 1;
               if(cnt3Last >= 0) {
                  // lastResult is refreshed here so that a zero from the first member falls back
                  // to the status of the group name or of the previous address.
                  lastResult = result;
                  int cnt3 = -1;

                  while(true) {
                     ++cnt3;
                     sfname = buffer[0];
                     buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(" "));
                     toRelease = new AnsiString[1];
                     ArrayHelper.initArray((Object[]) toRelease, 0);
                     toRelease[0] = sfname;
                     SBUtils.releaseString(toRelease);
                     TElMailAddress address = agrp.getAddress(cnt3);
                     AnsiString[] holder = new AnsiString[1];
                     ArrayHelper.initArray((Object[]) holder, 0);
                     holder[0] = buffer[0];
                     // Group members go through the same assembleAddress path as top-level
                     // addresses and share the same converter and stream.
                     result = assembleAddress(wstream, address, holder, charset, uconv, encoding, lenient);
                     buffer[0] = holder[0];
                     if(result == 0) {
                        result = lastResult;
                     }

                     // Inside a group, commas go between members only. None follows the last
                     // member, because the ';' comes next.
                     if(agrp.getAddressesCount() - 1 != cnt3) {
                        sfname = buffer[0];
                        buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(","));
                        toRelease = new AnsiString[1];
                        ArrayHelper.initArray((Object[]) toRelease, 0);
                        toRelease[0] = sfname;
                        SBUtils.releaseString(toRelease);
                     }

                     // Same exit-after-separator order as in the top-level loop.
                     if(cnt3Last <= cnt3) {
                        break;
                     }

                     lastResult = result;
                  }
               }

               sfname = buffer[0];
               buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(";"));
               toRelease = new AnsiString[1];
               ArrayHelper.initArray((Object[]) toRelease, 0);
               toRelease[0] = sfname;
               // The ';' closes the group even when it has no members. A comma follows it when
               // another group comes next.
               SBUtils.releaseString(toRelease);
               if(fGroups.getCount() - 1 > cnt2) {
                  sfname = buffer[0];
                  buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString(","));
                  toRelease = new AnsiString[1];
                  ArrayHelper.initArray((Object[]) toRelease, 0);
                  toRelease[0] = sfname;
                  SBUtils.releaseString(toRelease);
               }
            } while(grpLast > cnt2);
         }

         // A non-empty fieldName means a complete header line is built, so CRLF ends it. With an
         // empty name the caller gets the text without a line end.
         if(fieldName != null && fieldName.length() > 0) {
            sfname = buffer[0];
            buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString("\r\n"));
            toRelease = new AnsiString[1];
            ArrayHelper.initArray((Object[]) toRelease, 0);
            toRelease[0] = sfname;
            SBUtils.releaseString(toRelease);
         }
      } finally {
         // Runs even when assembling throws and frees the converter and stream created above.
         // freeAndNil receives and returns each reference through a one-element array.
         Object[] refs = new Object[]{uconv};
         SBUtils.freeAndNil(refs);
         uconv = (TElConverter)refs[0];
         refs = new Object[]{wstream};
         SBUtils.freeAndNil(refs);
         wstream = (TWideStringMIMEStream)refs[0];
      }

      // result is assigned on every path: 0 when there are no top-level addresses and no named
      // group, otherwise a status from assembleAddress or assemblePart.
      return result;
   }

   /**
    * Appends one address to buffer[0]. It returns the status of its assemblePart call, 0 for an
    * ordinary address without alias, or 1 when isAddress() is false. An ordinary address is
    * written as an optional alias followed by the address, which is bracketed when an alias
    * exists. A raw-mode address is written as text through assemblePart and is quoted or left for
    * encoding like an alias.
    */
   public final int assembleAddress(TWideStringMIMEStream wstream, TElMailAddress address, AnsiString[] buffer, String charset, TElConverter uconv, TElHeaderEncoding encoding, boolean lenient) {
      int result = 1;
      // When isAddress() is false, everything below is skipped and 1 is returned with the buffer
      // unchanged, though assemble has already written the space before it.
      if(address.isAddress()) {
         if(!address.getRawMode()) {
            String ualias;
            // Without an alias only the address itself is written, and the status is 0 because
            // assemblePart is not called.
            if(!address.isAlias()) {
               ualias = "";
               result = 0;
            } else {
               String alias = address.getAlias();
               int len = alias == null?0:alias.length();
               // Folds before the alias when it would pass 81: a count of 70 and a 15-character
               // alias give 85, so CRLF and a space go in first. The length tested is that of the
               // alias before quoting.
               if(SBMIME.getCharCount(buffer[0]) + len > 81) {
                  AnsiString sfname = buffer[0];
                  buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString("\r\n "));
                  AnsiString[] toRelease = new AnsiString[1];
                  ArrayHelper.initArray((Object[]) toRelease, 0);
                  toRelease[0] = sfname;
                  SBUtils.releaseString(toRelease);
               }

               ualias = address.getAlias();
               TElHeaderEncoding bkenc;
               // For ordinal 0, an alias that needs no encoding is quoted and assembled as he8bit,
               // while one that needs encoding keeps ordinal 0. Ordinal 1 always quotes. Any other
               // ordinal quotes only when no encoding is required and otherwise leaves the alias
               // bare for assemblePart.
               if(encoding.fpcOrdinal() != 0) {
                  if(encoding.fpcOrdinal() == 1 || !SBMIME.isEncodingRequired(ualias)) {
                     String[] quoted = new String[1];
                     ArrayHelper.initStringArray(quoted, 0);
                     quoted[0] = ualias;
                     SBMIME.setInQuotationMarks(quoted);
                     ualias = quoted[0];
                  }

                  bkenc = encoding;
               } else if(!SBMIME.isEncodingRequired(ualias)) {
                  bkenc = TElHeaderEncoding.he8bit;
                  String[] quoted = new String[1];
                  ArrayHelper.initStringArray(quoted, 0);
                  quoted[0] = ualias;
                  SBMIME.setInQuotationMarks(quoted);
                  ualias = quoted[0];
               } else {
                  bkenc = encoding;
               }

               // The alias, quoted or bare, becomes the stream content, and assemblePart converts
               // it with bkenc and appends the outcome to the buffer.
               wstream.setWideData(ualias);
               String[] aliasRelease = new String[1];
               ArrayHelper.initStringArray(aliasRelease, 0);
               aliasRelease[0] = ualias;
               SBUtils.releaseString(aliasRelease);
               ualias = aliasRelease[0];
               AnsiString[] holder = new AnsiString[1];
               ArrayHelper.initArray((Object[]) holder, 0);
               holder[0] = buffer[0];
               result = SBMIME.assemblePart(wstream, holder, charset, uconv, bkenc, lenient);
               buffer[0] = holder[0];
            }

            // The address is tested for folding on its own, after the alias has already been
            // written.
            String addr = address.getAddress();
            int len = addr == null?0:addr.length();
            if(SBMIME.getCharCount(buffer[0]) + len <= 81) {
               AnsiString current = buffer[0];
               if(current != null && current.length() > 0) {
                  // separate from the preceding text unless it already ends with a space
                  if((current.byteAt(current.length() - 1) & 0xff) != 32) {
                     buffer[0] = SBStrUtils.sbConcatAnsiStrings(buffer[0], AnsiString.fromString(" "));
                  }
               }
            } else {
               AnsiString sfname = buffer[0];
               buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString("\r\n "));
               AnsiString[] toRelease = new AnsiString[1];
               ArrayHelper.initArray((Object[]) toRelease, 0);
               toRelease[0] = sfname;
               SBUtils.releaseString(toRelease);
            }

            String aalias;
            // Without an alias the bare address is used. With one, the angle-bracket parts around
            // the address are joined with ArrayHelper.concatAll, and the alias text has already
            // reached the buffer through assemblePart.
            if(!address.isAlias()) {
               aalias = address.getAddress();
            } else {
               String[] joined = new String[1];
               ArrayHelper.initStringArray(joined, 0);
               joined[0] = ualias;
               String[] parts = new String[3];
               ArrayHelper.initStringArray(parts, 0);
               parts[0] = "<";
               parts[1] = address.getAddress();
               parts[2] = ">";
               ArrayHelper.concatAll(joined, parts);
               aalias = joined[0];
            }

            // The address text is turned into an AnsiString with ArrayHelper.toAnsiString and
            // appended directly, without the converter or header encoding that the alias goes
            // through.
            AnsiString ansiAddress = ArrayHelper.toAnsiString(aalias);
            buffer[0] = SBStrUtils.sbConcatAnsiStrings(buffer[0], ansiAddress);
         } else {
            // Raw mode: the whole address text is handled like an alias. It is folded, then quoted
            // or left for encoding by the same ordinal rules, and gets no angle brackets.
            String addr = address.getAddress();
            int len = addr == null?0:addr.length();
            if(SBMIME.getCharCount(buffer[0]) + len > 81) {
               AnsiString sfname = buffer[0];
               buffer[0] = SBStrUtils.sbConcatAnsiStrings(sfname, AnsiString.fromString("\r\n "));
               AnsiString[] toRelease = new AnsiString[1];
               ArrayHelper.initArray((Object[]) toRelease, 0);
               toRelease[0] = sfname;
               SBUtils.releaseString(toRelease);
            }

            String rawAddress = address.getAddress();
            TElHeaderEncoding bkenc;
            // Same ordinal rules as for the alias above.
            if(encoding.fpcOrdinal() != 0) {
               if(encoding.fpcOrdinal() == 1 || !SBMIME.isEncodingRequired(rawAddress)) {
                  String[] strarr = new String[1];
                  ArrayHelper.initStringArray(strarr, 0);
                  strarr[0] = rawAddress;
                  SBMIME.setInQuotationMarks(strarr);
                  rawAddress = strarr[0];
               }

               bkenc = encoding;
            } else if(!SBMIME.isEncodingRequired(rawAddress)) {
               bkenc = TElHeaderEncoding.he8bit;
               String[] strarr = new String[1];
               ArrayHelper.initStringArray(strarr, 0);
               strarr[0] = rawAddress;
               SBMIME.setInQuotationMarks(strarr);
               rawAddress = strarr[0];
            } else {
               bkenc = encoding;
            }

            wstream.setWideData(rawAddress);
            String[] addressRelease = new String[1];
            ArrayHelper.initStringArray(addressRelease, 0);
            addressRelease[0] = rawAddress;
            SBUtils.releaseString(addressRelease);
            AnsiString[] holder = new AnsiString[1];
            ArrayHelper.initArray((Object[]) holder, 0);
            holder[0] = buffer[0];
            // The status from assemblePart for the raw text becomes the method's result.
            result = SBMIME.assemblePart(wstream, holder, charset, uconv, bkenc, lenient);
            buffer[0] = holder[0];
         }
      }

      return result;
   }

   /**
    * Reads the group before removing it, so the object can still be freed after its slot is gone.
    */
   public final void deleteGroup(int index) {
      TElMailAddressGroup grp = (TElMailAddressGroup)fGroups.getItem(index);
      fGroups.removeAt(index);
      Object[] refs = new Object[]{grp};
      SBUtils.freeAndNil(refs);
      grp = (TElMailAddressGroup)refs[0];
   }

   /**
    * Recursive parse step. The switch on context.State picks top level (0), comment (2), quoted
    * string (3), group (6), address part (7) or encoded word (8). A nested state is entered by
    * setting context.State and calling doParse with a new one-element buffer. buffer[0] carries
    * collected text in and out. offset[0] works as a flag that is set to 1 on irregular input and
    * is also passed to SBMIME.convertString, which may update it.
    */
   public final void doParse(TElParseContext context, String[] buffer, int[] offset, String charset, boolean lenient) {
      // previous starts as char 0 in every call. States 3, 7 and 8 update it per character; in
      // states 0 and 6 it only serves as the end character used when an address part comes back
      // empty.
      char previous = (char) 0;
      switch(context.State.fpcOrdinal()) {
      case 0: {
         // top level of the address list
         buffer[0] = "";
         // isNewA is 1 while the latest address can still get an alias from a following '<', for
         // example after "a@b " or after a comment. A ',' or a completed '<' sets it back to 0.
         int isNewA = 0;
         int ccoffs = 0;
         // last holds the previously read character. It is used to collapse spaces and to detect
         // escapes and the '=' that opens an encoded word.
         char last = previous;
         TElMailAddress address = null;
         TElLexToken ltoken;

         while(true) {
            int[] offsRef = {ccoffs};
            // getLexToken advances context.Offset by one and returns the position as ccoffs, which
            // is read with charAt(ccoffs - 1). A ccoffs of 0 means the input is used up.
            ltoken = getLexToken(context, offsRef);
            ccoffs = offsRef[0];
            if(ltoken.fpcOrdinal() == 4 || ccoffs == 0) {
               break;
            }

            int pos = ccoffs - 1;
            char ch = context.Source.charAt(pos);
            switch(ch) {
            case '\t':
            case ' ': {
               String current = buffer[0];
               // Leading whitespace, and whitespace after '.', ':' or other whitespace, is
               // dropped. So "a  b" collects as "a b", and "x. y" keeps no space after the dot.
               if(current == null || current.length() == 0 || last == '.' || (last == ':' || SBMIME.isTabOrSpace(last))) {
                  break;
               }

               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
               buffer[0] = res[0];
               break;
            }
            case '"': {
               // A quotation mark after a backslash is plain text, not the start of a quoted
               // string.
               if(last == '\\') {
                  String[] res = new String[1];
                  ArrayHelper.initStringArray(res, 0);
                  res[0] = buffer[0];
                  ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
                  buffer[0] = res[0];
                  break;
               }

               // The quoted string is collected with its opening mark plus the closing one that
               // state 3 appends. Any text collected earlier is kept in front, joined by one
               // space.
               context.State = TElParseState.psQuotedString;
               String before = buffer[0];
               buffer[0] = "\"";
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = buffer[0];
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               buffer[0] = sub[0];
               offset[0] = subOffset[0];
               // With no earlier text, the quoted string alone becomes the buffer.
               if(before == null || before.length() == 0) {
                  break;
               }

               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               String[] parts = new String[3];
               ArrayHelper.initStringArray(parts, 0);
               parts[0] = before;
               parts[1] = " ";
               parts[2] = buffer[0];
               ArrayHelper.concatAll(res, parts);
               buffer[0] = res[0];
               String[] toRelease = new String[1];
               ArrayHelper.initStringArray(toRelease, 0);
               toRelease[0] = before;
               SBUtils.releaseString(toRelease);
               break;
            }
            case '(': {
               // The comment text comes back in sub without its outer parentheses and is only ever
               // stored as a comment.
               context.State = TElParseState.psComment;
               String emptyText = SBStrUtils.EmptyString;
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = emptyText;
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               String comment = sub[0];
               offset[0] = subOffset[0];
               // A comment that arrives before any address creates one, and the trimmed text
               // collected so far becomes its alias, with isNewA set so a following '<' completes
               // that address. The address is created even when no text precedes the comment.
               if(address == null) {
                  address = new TElMailAddress();
                  fAddresses.add(address);
                  String trimmed = SBStrUtils.wideTrimRight(buffer[0]);
                  buffer[0] = trimmed;
                  if(trimmed != null && trimmed.length() != 0) {
                     String aliasText = buffer[0];
                     int[] aliasOffset = {offset[0]};
                     String converted = SBMIME.convertString(aliasText, charset, lenient, aliasOffset);
                     offset[0] = aliasOffset[0];
                     address.fAlias = converted;
                     String[] aliasRelease = new String[1];
                     ArrayHelper.initStringArray(aliasRelease, 0);
                     aliasRelease[0] = buffer[0];
                     SBUtils.releaseString(aliasRelease);
                     buffer[0] = aliasRelease[0];
                     isNewA = 1;
                  }
               }

               int[] convOffset = {offset[0]};
               // buffer[0] is overwritten with the converted comment and, once it is stored,
               // handed to releaseString.
               buffer[0] = SBMIME.convertString(comment, charset, lenient, convOffset);
               offset[0] = convOffset[0];
               String[] commentRelease = new String[1];
               ArrayHelper.initStringArray(commentRelease, 0);
               commentRelease[0] = comment;
               SBUtils.releaseString(commentRelease);
               String comments = address.getComments();
               String str;
               // Several comments on one address are joined with CRLF: comments x and y give x,
               // CRLF, y.
               if(comments == null || comments.length() == 0) {
                  str = buffer[0];
               } else {
                  String[] res = new String[1];
                  ArrayHelper.initStringArray(res, 0);
                  res[0] = "";
                  String[] parts = new String[3];
                  ArrayHelper.initStringArray(parts, 0);
                  parts[0] = address.getComments();
                  parts[1] = "\r\n";
                  parts[2] = buffer[0];
                  ArrayHelper.concatAll(res, parts);
                  str = res[0];
               }

               address.setComments(str);
               String[] bufferRelease = new String[1];
               ArrayHelper.initStringArray(bufferRelease, 0);
               bufferRelease[0] = buffer[0];
               SBUtils.releaseString(bufferRelease);
               buffer[0] = bufferRelease[0];
               // ccoffs is taken from context.Offset so that last is read from the final character
               // the comment scan consumed, not from the opening parenthesis.
               ccoffs = context.Offset;
               break;
            }
            // A comma only closes the current address to later aliases; the collected buffer is
            // not cleared here.
            case ',':
               isNewA = 0;
               break;
            // The text before ':' becomes the group name. State 6 reads members up to and
            // including ';', and whatever that call leaves in the buffer is discarded here.
            case ':': {
               context.State = TElParseState.psGroup;
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = buffer[0];
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               buffer[0] = sub[0];
               offset[0] = subOffset[0];
               buffer[0] = "";
               break;
            }
            // Outside a group, a ';' appends any pending text to the open address's alias and then
            // closes that address, so the next text starts a new one.
            case ';': {
               String current = buffer[0];
               if(current == null || current.length() <= 0) {
                  break;
               }

               if(address != null) {
                  String alias = address.getAlias();
                  String newAlias;
                  if(alias == null || alias.length() <= 0) {
                     newAlias = buffer[0];
                  } else {
                     String[] res = new String[1];
                     ArrayHelper.initStringArray(res, 0);
                     res[0] = "";
                     ArrayHelper.concat(address.getAlias(), buffer[0], res);
                     newAlias = res[0];
                  }

                  address.setAlias(newAlias);
               }

               buffer[0] = "";
               address = null;
               break;
            }
            case '<': {
               // Unless the previous address is still open for an alias, a new address is created,
               // and the pending text, trimmed and unquoted, becomes its alias. For "\"Ann\"
               // <a@b>" the buffer holds the quoted name and a space, which becomes Ann before
               // convertString.
               if(isNewA == 0 || fAddresses.getCount() == 0) {
                  address = new TElMailAddress();
                  fAddresses.add(address);
                  buffer[0] = SBStrUtils.wideTrimRight(buffer[0]);
                  if(SBMIME.isInQuotationMarks(buffer[0])) {
                     String[] unquoted = new String[1];
                     ArrayHelper.initStringArray(unquoted, 0);
                     unquoted[0] = buffer[0];
                     SBMIME.deleteQuotationMarks(unquoted);
                     buffer[0] = unquoted[0];
                  }

                  String aliasText = buffer[0];
                  if(aliasText != null && aliasText.length() > 0) {
                     String source = buffer[0];
                     int[] convOffset = {offset[0]};
                     String converted = SBMIME.convertString(source, charset, lenient, convOffset);
                     offset[0] = convOffset[0];
                     address.setAlias(converted);
                  }
               } else {
                  // the preceding text belongs to the last address: it becomes its alias
                  address = (TElMailAddress)ListEndAccessor.getItemFromEnd(fAddresses, 1);
                  // For "a@b <c@d>", the address "a@b" read before '<' moves into the alias and
                  // its address is emptied, so the entry ends with alias a@b and address c@d.
                  if(!SBStrUtils.stringIsEmpty(address.fAddress)) {
                     String source = address.fAddress;
                     int[] convOffset = {offset[0]};
                     String converted = SBMIME.convertString(source, charset, lenient, convOffset);
                     offset[0] = convOffset[0];
                     address.fAlias = converted;
                     address.fAddress = SBStrUtils.EmptyString;
                  }

                  isNewA = 0;
               }

               // State 7 reads the address between the brackets and appends the character that
               // stopped it, normally '>'.
               buffer[0] = "";
               context.State = TElParseState.psNameAddr;
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = buffer[0];
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               String parsed = sub[0];
               buffer[0] = parsed;
               offset[0] = subOffset[0];
               char endChar;
               // An empty result means the input ended right after '<'. endChar is then char 0,
               // and the flag is set below.
               if(parsed == null || parsed.length() <= 0) {
                  endChar = previous;
               } else {
                  String current = buffer[0];
                  endChar = current.charAt((current == null?0:current.length()) - 1);
               }

               // A '>' is stripped. A ';' is stripped as well, and the next character is read as a
               // peek; context.Offset steps back unless that character is '>' or the input has
               // ended. Any other final character, such as ',' or the last character before the
               // end of input, sets the flag, and a ',' stays in the stored address.
               if(endChar != '>') {
                  if(endChar != ';') {
                     offset[0] = 1;
                  } else {
                     String[] trimmed = new String[1];
                     ArrayHelper.initStringArray(trimmed, 0);
                     trimmed[0] = buffer[0];
                     String current = buffer[0];
                     ArrayHelper.setLength(trimmed, (current == null?0:current.length()) - 1);
                     buffer[0] = trimmed[0];
                     int[] nextRef = {ccoffs};
                     TElLexToken nextToken = getLexToken(context, nextRef);
                     ccoffs = nextRef[0];
                     if(nextToken.fpcOrdinal() != 4 && ccoffs != 0 && context.Source.charAt(ccoffs - 1) != '>') {
                        --context.Offset;
                     }
                  }
               } else {
                  String[] trimmed = new String[1];
                  ArrayHelper.initStringArray(trimmed, 0);
                  trimmed[0] = buffer[0];
                  String current = buffer[0];
                  ArrayHelper.setLength(trimmed, (current == null?0:current.length()) - 1);
                  buffer[0] = trimmed[0];
               }

               // fAddress is assigned directly rather than through setAddress, and the buffer is
               // then cleared for the next entry.
               address.fAddress = buffer[0];
               buffer[0] = "";
               break;
            }
            case '?': {
               // "=?" opens an encoded word. The '=' is already in the buffer from the default
               // case, so joining it with the "?...?=" text from state 8 rebuilds the word
               // unchanged.
               if(last == '=') {
                  context.State = TElParseState.psEncodedWord;
                  String before = buffer[0];
                  buffer[0] = "?";
                  String[] sub = new String[1];
                  ArrayHelper.initStringArray(sub, 0);
                  sub[0] = buffer[0];
                  int[] subOffset = {offset[0]};
                  doParse(context, sub, subOffset, charset, lenient);
                  buffer[0] = sub[0];
                  offset[0] = subOffset[0];
                  if(before != null && before.length() != 0) {
                     String[] res = new String[1];
                     ArrayHelper.initStringArray(res, 0);
                     res[0] = buffer[0];
                     ArrayHelper.concat(before, buffer[0], res);
                     buffer[0] = res[0];
                     String[] toRelease = new String[1];
                     ArrayHelper.initStringArray(toRelease, 0);
                     toRelease[0] = before;
                     SBUtils.releaseString(toRelease);
                  }
               } else {
                  String[] res = new String[1];
                  ArrayHelper.initStringArray(res, 0);
                  res[0] = buffer[0];
                  ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
                  buffer[0] = res[0];
               }
               break;
            }
            // A bare address: whitespace before '@' is trimmed and state 7 reads the rest, so "a
            // @b" collects as "a@b". Any other pending text stays in front of the '@'.
            case '@': {
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(SBStrUtils.wideTrimRight(buffer[0]), "@", res);
               buffer[0] = res[0];
               context.State = TElParseState.psNameAddr;
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = buffer[0];
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               String parsed = sub[0];
               buffer[0] = parsed;
               offset[0] = subOffset[0];
               // parsed always holds at least the '@' placed above, because state 7 only appends,
               // so reading its last character stays in range.
               char endChar = parsed.charAt((parsed == null?0:parsed.length()) - 1);
               // ccoffs follows context.Offset so that last reflects the final address character,
               // even when state 7 stepped back over a space.
               ccoffs = context.Offset;
               // If the part ended with ',', ';' or '>', that character is stripped and the
               // address is closed. If it stopped at a space or at the end of input, isNewA is set
               // so a following '<' can turn this address into an alias.
               if(endChar != ',' && endChar != ';' && endChar != '>') {
                  isNewA = 1;
               } else {
                  String[] trimmed = new String[1];
                  ArrayHelper.initStringArray(trimmed, 0);
                  trimmed[0] = buffer[0];
                  String current = buffer[0];
                  ArrayHelper.setLength(trimmed, (current == null?0:current.length()) - 1);
                  buffer[0] = trimmed[0];
                  isNewA = 0;
               }

               address = new TElMailAddress();
               fAddresses.add(address);
               address.fAddress = buffer[0];
               buffer[0] = "";
               break;
            }
            default: {
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
               buffer[0] = res[0];
               break;
            }
            }

            // Updated after every character this loop handles, including after nested states, from
            // the position in ccoffs.
            last = context.Source.charAt(ccoffs - 1);
         }

         if(ltoken.fpcOrdinal() != 4) {
            return;
         }

         // End of input: the state moves to psEnd. Pending text becomes either a raw-mode address,
         // when no address is open, or an addition to the open address's alias.
         context.State = TElParseState.psEnd;
         String rest = buffer[0];
         if(rest == null || rest.length() <= 0) {
            return;
         }

         // Input "Team" with no '@', '<' or comment ends as one raw-mode address whose text is
         // "Team".
         if(address == null) {
            TElMailAddress rawAddress = new TElMailAddress();
            fAddresses.add(rawAddress);
            rawAddress.fAddress = buffer[0];
            rawAddress.FRawMode = true;
         } else {
            String alias = address.getAlias();
            String newAlias;
            if(alias == null || alias.length() <= 0) {
               newAlias = buffer[0];
            } else {
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = "";
               ArrayHelper.concat(address.getAlias(), buffer[0], res);
               newAlias = res[0];
            }

            address.setAlias(newAlias);
         }

         buffer[0] = "";
         return;
      }
      case 2: {
         // comment: collect text up to the matching ')'
         int ccoffs = 0;
         // comlevel counts nesting, so "(a (b) c)" collects "a (b) c": inner parentheses are kept
         // and only the outermost closing one is dropped. At the end of input, whatever was
         // collected is returned.
         int comlevel = 1;

         while(true) {
            int[] offsRef = {ccoffs};
            TElLexToken ltoken = getLexToken(context, offsRef);
            ccoffs = offsRef[0];
            if(ltoken.fpcOrdinal() == 4 || ccoffs == 0) {
               return;
            }

            char ch = context.Source.charAt(ccoffs - 1);
            if(ch != ')') {
               if(ch == '(') {
                  ++comlevel;
               }
            } else if(--comlevel == 0) {
               return;
            }

            String[] res = new String[1];
            ArrayHelper.initStringArray(res, 0);
            res[0] = buffer[0];
            ArrayHelper.concat(buffer[0], ArrayHelper.charToString(ch), res);
            buffer[0] = res[0];
         }
      }
      case 3: {
         // quoted string: runs of whitespace are collapsed
         int ccoffs = 0;

         while(true) {
            int[] offsRef = {ccoffs};
            TElLexToken ltoken = getLexToken(context, offsRef);
            ccoffs = offsRef[0];
            if(ltoken.fpcOrdinal() == 4 || ccoffs == 0) {
               return;
            }

            int pos = ccoffs - 1;
            // A quotation mark ends the string unless the character before it was a backslash, in
            // which case both are kept in the text. The closing mark is added after the loop, so a
            // string that is never closed comes back without one.
            if(context.Source.charAt(pos) == '"' && previous != '\\') {
               break;
            }

            if(!SBMIME.isTabOrSpace(context.Source.charAt(pos))) {
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
               buffer[0] = res[0];
            } else if(!SBMIME.isTabOrSpace(previous)) {
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
               buffer[0] = res[0];
            }

            previous = context.Source.charAt(pos);
         }

         String[] res = new String[1];
         ArrayHelper.initStringArray(res, 0);
         res[0] = buffer[0];
         ArrayHelper.concat(buffer[0], "\"", res);
         buffer[0] = res[0];
         return;
      }
      case 6: {
         // group: the collected text is the group name, addresses follow up to ';'
         TElMailAddress address = null;
         // The group is added to fGroups before any member is parsed, so it is kept even if it
         // turns out empty. Its name is the collected text passed through convertString.
         TElMailAddressGroup group = new TElMailAddressGroup();
         fGroups.add(group);
         String source = buffer[0];
         int[] nameOffset = {offset[0]};
         String name = SBMIME.convertString(source, charset, lenient, nameOffset);
         offset[0] = nameOffset[0];
         group.setName(name);
         String[] nameRelease = new String[1];
         ArrayHelper.initStringArray(nameRelease, 0);
         nameRelease[0] = buffer[0];
         SBUtils.releaseString(nameRelease);
         buffer[0] = nameRelease[0];
         // Starting last at ':' means whitespace right after the colon is ignored, as at the top
         // level.
         char last = ':';
         int ccoffs = 0;
         // indx does for the group's list what isNewA does at the top level.
         int indx = 0;

         while(true) {
            // last becomes ';' when an address part ended with it, which closes the group without
            // reading further.
            if(last == ';') {
               return;
            }

            int[] offsRef = {ccoffs};
            TElLexToken ltoken = getLexToken(context, offsRef);
            ccoffs = offsRef[0];
            if(ltoken.fpcOrdinal() == 4 || ccoffs == 0 || last == ';') {
               return;
            }

            int pos = ccoffs - 1;
            // The ';' that closes the group is consumed here, so the top-level loop never sees it.
            if(context.Source.charAt(pos) == ';') {
               return;
            }

            char ch = context.Source.charAt(pos);
            switch(ch) {
            case '\t':
            case ' ': {
               String current = buffer[0];
               if(current == null || current.length() == 0) {
                  break;
               }

               if(last != '.' && (last != ':' && !SBMIME.isTabOrSpace(last))) {
                  String[] res = new String[1];
                  ArrayHelper.initStringArray(res, 0);
                  res[0] = buffer[0];
                  ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
                  buffer[0] = res[0];
               }
               break;
            }
            case '"': {
               if(last == '\\') {
                  String[] res = new String[1];
                  ArrayHelper.initStringArray(res, 0);
                  res[0] = buffer[0];
                  ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
                  buffer[0] = res[0];
                  break;
               }

               context.State = TElParseState.psQuotedString;
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(buffer[0], "\"", res);
               buffer[0] = res[0];
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = buffer[0];
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               buffer[0] = sub[0];
               offset[0] = subOffset[0];
               break;
            }
            case '(': {
               context.State = TElParseState.psComment;
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = "";
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               String comment = sub[0];
               offset[0] = subOffset[0];
               // Same comment handling as at the top level, but a newly created address joins the
               // group's list.
               if(address == null) {
                  address = new TElMailAddress();
                  group.fAddresses.add(address);
                  String trimmed = SBStrUtils.wideTrimRight(buffer[0]);
                  buffer[0] = trimmed;
                  if(trimmed != null && trimmed.length() != 0) {
                     String aliasText = buffer[0];
                     int[] aliasOffset = {offset[0]};
                     String converted = SBMIME.convertString(aliasText, charset, lenient, aliasOffset);
                     offset[0] = aliasOffset[0];
                     address.fAlias = converted;
                     String[] aliasRelease = new String[1];
                     ArrayHelper.initStringArray(aliasRelease, 0);
                     aliasRelease[0] = buffer[0];
                     SBUtils.releaseString(aliasRelease);
                     buffer[0] = aliasRelease[0];
                     indx = 1;
                  }
               }

               int[] convOffset = {offset[0]};
               buffer[0] = SBMIME.convertString(comment, charset, lenient, convOffset);
               offset[0] = convOffset[0];
               String[] commentRelease = new String[1];
               ArrayHelper.initStringArray(commentRelease, 0);
               commentRelease[0] = comment;
               SBUtils.releaseString(commentRelease);
               String comments = address.getComments();
               String str;
               if(comments == null || comments.length() == 0) {
                  str = buffer[0];
               } else {
                  String[] res = new String[1];
                  ArrayHelper.initStringArray(res, 0);
                  res[0] = "";
                  String[] parts = new String[3];
                  ArrayHelper.initStringArray(parts, 0);
                  parts[0] = address.getComments();
                  parts[1] = "\r\n";
                  parts[2] = buffer[0];
                  ArrayHelper.concatAll(res, parts);
                  str = res[0];
               }

               address.setComments(str);
               String[] bufferRelease = new String[1];
               ArrayHelper.initStringArray(bufferRelease, 0);
               bufferRelease[0] = buffer[0];
               SBUtils.releaseString(bufferRelease);
               buffer[0] = bufferRelease[0];
               ccoffs = context.Offset;
               break;
            }
            case ',':
               indx = 0;
               break;
            case ';':
               return;
            // Same bracket handling as at the top level, applied to the group's list. The continue
            // below skips the update of last, so the next iteration tests the end character of the
            // address part.
            case '<': {
               if(indx == 0 || group.fAddresses.getCount() == 0) {
                  address = new TElMailAddress();
                  group.fAddresses.add(address);
                  buffer[0] = SBStrUtils.wideTrimRight(buffer[0]);
                  if(SBMIME.isInQuotationMarks(buffer[0])) {
                     String[] unquoted = new String[1];
                     ArrayHelper.initStringArray(unquoted, 0);
                     unquoted[0] = buffer[0];
                     SBMIME.deleteQuotationMarks(unquoted);
                     buffer[0] = unquoted[0];
                  }

                  String aliasText = buffer[0];
                  if(aliasText != null && aliasText.length() > 0) {
                     String aliasSource = buffer[0];
                     int[] convOffset = {offset[0]};
                     String converted = SBMIME.convertString(aliasSource, charset, lenient, convOffset);
                     offset[0] = convOffset[0];
                     address.setAlias(converted);
                  }
               } else {
                  // the preceding text belongs to the last address: it becomes its alias
                  address = (TElMailAddress)ListEndAccessor.getItemFromEnd(group.fAddresses, 1);
                  if(!SBStrUtils.stringIsEmpty(address.fAddress)) {
                     String aliasSource = address.fAddress;
                     int[] convOffset = {offset[0]};
                     String converted = SBMIME.convertString(aliasSource, charset, lenient, convOffset);
                     offset[0] = convOffset[0];
                     address.fAlias = converted;
                     address.fAddress = SBStrUtils.EmptyString;
                  }

                  indx = 0;
               }

               buffer[0] = "";
               context.State = TElParseState.psNameAddr;
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = buffer[0];
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               String parsed = sub[0];
               buffer[0] = parsed;
               offset[0] = subOffset[0];
               if(parsed == null || parsed.length() <= 0) {
                  last = previous;
               } else {
                  String current = buffer[0];
                  last = current.charAt((current == null?0:current.length()) - 1);
               }

               if(last != '>') {
                  if(last != ';') {
                     offset[0] = 1;
                  } else {
                     String[] trimmed = new String[1];
                     ArrayHelper.initStringArray(trimmed, 0);
                     trimmed[0] = buffer[0];
                     String current = buffer[0];
                     ArrayHelper.setLength(trimmed, (current == null?0:current.length()) - 1);
                     buffer[0] = trimmed[0];
                     int[] nextRef = {ccoffs};
                     TElLexToken nextToken = getLexToken(context, nextRef);
                     ccoffs = nextRef[0];
                     if(nextToken.fpcOrdinal() != 4 && ccoffs != 0 && context.Source.charAt(ccoffs - 1) != '>') {
                        --context.Offset;
                     }
                  }
               } else {
                  String[] trimmed = new String[1];
                  ArrayHelper.initStringArray(trimmed, 0);
                  trimmed[0] = buffer[0];
                  String current = buffer[0];
                  ArrayHelper.setLength(trimmed, (current == null?0:current.length()) - 1);
                  buffer[0] = trimmed[0];
               }

               address.fAddress = buffer[0];
               buffer[0] = "";
               continue;
            }
            case '@': {
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(SBStrUtils.wideTrimRight(buffer[0]), "@", res);
               buffer[0] = res[0];
               context.State = TElParseState.psNameAddr;
               String[] sub = new String[1];
               ArrayHelper.initStringArray(sub, 0);
               sub[0] = buffer[0];
               int[] subOffset = {offset[0]};
               doParse(context, sub, subOffset, charset, lenient);
               String parsed = sub[0];
               buffer[0] = parsed;
               offset[0] = subOffset[0];
               last = parsed.charAt((parsed == null?0:parsed.length()) - 1);
               if(last != ',' && last != ';' && last != '>') {
                  indx = 1;
               } else {
                  String[] trimmed = new String[1];
                  ArrayHelper.initStringArray(trimmed, 0);
                  trimmed[0] = buffer[0];
                  String current = buffer[0];
                  ArrayHelper.setLength(trimmed, (current == null?0:current.length()) - 1);
                  buffer[0] = trimmed[0];
                  indx = 0;
               }

               // setAddress is used here, while the top-level '@' case assigns fAddress directly.
               address = new TElMailAddress();
               group.fAddresses.add(address);
               address.setAddress(buffer[0]);
               buffer[0] = "";
               // continue keeps last as the stripped end character. For "G: a@b;" last is ';', and
               // the loop returns on its next check.
               continue;
            }
            default: {
               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
               buffer[0] = res[0];
               break;
            }
            }

            last = context.Source.charAt(ccoffs - 1);
         }
      }
      case 7: {
         // address part, ends at a space, ',', ';' or '>'
         int ccoffs = 0;

         while(true) {
            int[] offsRef = {ccoffs};
            TElLexToken ltoken = getLexToken(context, offsRef);
            ccoffs = offsRef[0];
            if(ltoken.fpcOrdinal() == 4 || ccoffs == 0) {
               return;
            }

            int pos = ccoffs - 1;
            // A space ends the part without being added. context.Offset steps back so that the
            // caller reads the space itself.
            if(context.Source.charAt(pos) == ' ') {
               --context.Offset;
               return;
            }

            // A quotation mark starts a quoted section: it is appended, state 3 collects the rest,
            // and the state returns to 7 so reading continues.
            if(context.Source.charAt(pos) != '"') {
               // ',', ';' and '>' end the part and are appended, leaving the caller to inspect and
               // strip them.
               if(context.Source.charAt(pos) != ',' && context.Source.charAt(pos) != ';' && context.Source.charAt(pos) != '>') {
                  // Whitespace other than a plain space, which already returned above, is never
                  // added. A non-space character after it, or such whitespace right after '@' or
                  // '.', sets the flag; a tab after '@' is one example.
                  if(!SBMIME.isTabOrSpace(context.Source.charAt(pos))) {
                     if(SBMIME.isTabOrSpace(previous)) {
                        offset[0] = 1;
                     }

                     String[] res = new String[1];
                     ArrayHelper.initStringArray(res, 0);
                     res[0] = buffer[0];
                     ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
                     buffer[0] = res[0];
                  } else if(previous == '@' || previous == '.') {
                     offset[0] = 1;
                  }

                  previous = context.Source.charAt(pos);
                  continue;
               }

               String[] res = new String[1];
               ArrayHelper.initStringArray(res, 0);
               res[0] = buffer[0];
               ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
               buffer[0] = res[0];
               return;
            }

            String[] res = new String[1];
            ArrayHelper.initStringArray(res, 0);
            res[0] = buffer[0];
            ArrayHelper.concat(buffer[0], ArrayHelper.charToString(context.Source.charAt(pos)), res);
            buffer[0] = res[0];
            context.State = TElParseState.psQuotedString;
            String[] sub = new String[1];
            ArrayHelper.initStringArray(sub, 0);
            sub[0] = buffer[0];
            int[] subOffset = {offset[0]};
            doParse(context, sub, subOffset, charset, lenient);
            buffer[0] = sub[0];
            offset[0] = subOffset[0];
            context.State = TElParseState.psNameAddr;
         }
      }
      case 8: {
         // encoded word, ends with "?="
         int ccoffs = 0;

         while(true) {
            int[] offsRef = {ccoffs};
            TElLexToken ltoken = getLexToken(context, offsRef);
            ccoffs = offsRef[0];
            if(ltoken.fpcOrdinal() == 4 || ccoffs == 0) {
               return;
            }

            int pos = ccoffs - 1;
            // The '?' before the closing '=' is already in the buffer, and the '=' is added after
            // the loop. The returned text therefore runs from the opening '?' through the closing
            // "?=", and at the end of input a partial word comes back without it.
            if(context.Source.charAt(pos) == '=' && previous == '?') {
               break;
            }

            previous = context.Source.charAt(pos);
            String[] res = new String[1];
            ArrayHelper.initStringArray(res, 0);
            res[0] = buffer[0];
            ArrayHelper.concat(buffer[0], ArrayHelper.charToString(previous), res);
            buffer[0] = res[0];
         }

         String[] res = new String[1];
         ArrayHelper.initStringArray(res, 0);
         res[0] = buffer[0];
         ArrayHelper.concat(buffer[0], "=", res);
         buffer[0] = res[0];
         return;
      }
      }

      // Reached only for states this method has no case for. The input is then flagged, and
      // nothing is collected.
      offset[0] = 1;
   }

   /**
    * Parses with an empty charset and lenient false and returns the flag from the three-argument
    * parse.
    */
   public final int parse(String text) {
      return this.parse(text, SBStrUtils.EmptyString, false);
   }

   public TElMailAddressList() {}

   /**
    * Parses text while constructing; the returned flag is discarded here.
    */
   public TElMailAddressList(String text) {
      this();
      this.parse(text);
   }

   /**
    * clear frees the entries first, then both lists are freed and the field name is released.
    * fFieldBody is not released here.
    */
   @Override
   public void Destroy() {
      this.clear();
      Object[] refs = new Object[]{fAddresses};
      SBUtils.freeAndNil(refs);
      fAddresses = (ArrayList)refs[0];
      refs = new Object[]{fGroups};
      SBUtils.freeAndNil(refs);
      fGroups = (ArrayList)refs[0];
      String[] nameRef = new String[1];
      ArrayHelper.initStringArray(nameRef, 0);
      nameRef[0] = fFieldName;
      SBUtils.releaseString(nameRef);
      fFieldName = nameRef[0];
      super.Destroy();
   }

   /**
    * Creates a top-level address and appends it; the list owns it from then on.
    */
   public final TElMailAddress addAddress(String address, String alias) {
      TElMailAddress result = new TElMailAddress(address, alias);
      fAddresses.add(result);
      return result;
   }

   /**
    * With makeCopy, the list stores and returns a clone and the caller keeps the original.
    * Otherwise the given instance itself is stored, and clear or deleteGroup will free it.
    */
   public final TElMailAddressGroup addGroup(TElMailAddressGroup group, boolean makeCopy) {
      TElMailAddressGroup result = null;
      if(makeCopy) {
         group = group.clone_2();
         result = group;
      } else {
         result = group;
      }

      fGroups.add(result);
      return result;
   }

   /**
    * Frees every address and group, setting each slot to null before freeing it, then empties both
    * lists. The null checks cover lists that have already been set to null.
    */
   public final void clear() {
      int cnt = 0;
      TElMailAddress addr = null;
      TElMailAddressGroup grp = null;
      if(fAddresses != null) {
         cnt = fAddresses.getCount() - 1;
         if(cnt >= 0) {
            int cntvar1 = -1;

            do {
               ++cntvar1;
               addr = (TElMailAddress)fAddresses.getItem(cntvar1);
               fAddresses.setItem(cntvar1, (Object)null);
               Object[] refs = new Object[]{addr};
               SBUtils.freeAndNil(refs);
               addr = (TElMailAddress)refs[0];
            } while(cnt > cntvar1);
         }

         fAddresses.clear();
      }

      if(fGroups != null) {
         cnt = fGroups.getCount() - 1;
         if(cnt >= 0) {
            int cntvar1 = -1;

            do {
               ++cntvar1;
               grp = (TElMailAddressGroup)fGroups.getItem(cntvar1);
               fGroups.setItem(cntvar1, (Object)null);
               Object[] refs = new Object[]{grp};
               SBUtils.freeAndNil(refs);
               grp = (TElMailAddressGroup)refs[0];
            } while(cnt > cntvar1);
         }

         fGroups.clear();
      }

   }

   /**
    * Addresses and groups are copied from the last to the first, each inserted at the front, so
    * the clone keeps their order. Null entries are skipped.
    */
   public final TElMailAddressList clone_2() {
      TElMailAddressList result = new TElMailAddressList();
      // Only the field name is carried over; fFieldBody stays null in the clone.
      result.setFieldName(this.getFieldName());
      if(fAddresses.getCount() > 0) {
         int cnt = fAddresses.getCount();
         if(cnt - 1 >= 0) {
            do {
               --cnt;
               TElMailAddress addr = (TElMailAddress)fAddresses.getItem(cnt);
               if(addr != null) {
                  addr = addr.clone_2();
                  result.fAddresses.insert(0, addr);
               }
            } while(cnt > 0);
         }
      }

      if(fGroups.getCount() > 0) {
         int cnt = fGroups.getCount();
         if(cnt - 1 >= 0) {
            do {
               --cnt;
               TElMailAddressGroup grp = (TElMailAddressGroup)fGroups.getItem(cnt);
               if(grp != null) {
                  grp = grp.clone_2();
                  result.fGroups.insert(0, grp);
               }
            } while(cnt > 0);
         }
      }

      return result;
   }

   /**
    * Removes the top-level address at index and frees it; group members cannot be reached through
    * this index.
    */
   public final void deleteAddress(int index) {
      TElMailAddress addr = (TElMailAddress)fAddresses.getItem(index);
      fAddresses.removeAt(index);
      Object[] refs = new Object[]{addr};
      SBUtils.freeAndNil(refs);
      addr = (TElMailAddress)refs[0];
   }

   /**
    * Frees only the first group whose name SBMIME.wideSameText matches; later groups with the same
    * name remain. With no match the list is unchanged.
    */
   public final void deleteGroup(String name) {
      int cnt = 0;
      int cntvar1 = 0;
      TElMailAddressGroup grp = null;
      cnt = fGroups.getCount() - 1;
      if(cnt >= 0) {
         cntvar1 = -1;

         do {
            ++cntvar1;
            grp = (TElMailAddressGroup)fGroups.getItem(cntvar1);
            if(SBMIME.wideSameText(grp.getName(), name)) {
               fGroups.removeAt(cntvar1);
               Object[] refs = new Object[]{grp};
               SBUtils.freeAndNil(refs);
               grp = (TElMailAddressGroup)refs[0];
               return;
            }
         } while(cnt > cntvar1);
      }

   }

   /**
    * Any index out of range, negative ones included, returns null instead of failing.
    */
   public final TElMailAddress getAddress(int index) {
      return index >= 0 && fAddresses.getCount() > index?(TElMailAddress)fAddresses.getItem(index):null;
   }

   /**
    * Indexes count top-level addresses first, then each group's members in list order. With 2
    * top-level addresses and a first group of 3, index 3 gives boffs 2 and returns that group's
    * member 1. Indexes at or beyond getTotalCount give null.
    */
   public final TElMailAddress getAddressFromAll(int index) {
      int cnt1 = 0;
      int cnt2 = 0;
      int boffs = 0;
      TElMailAddressGroup agrp = null;
      if(index >= 0) {
         if(fAddresses.getCount() > index) {
            return (TElMailAddress)fAddresses.getItem(index);
         }

         if(this.getTotalCount() > index) {
            boffs = fAddresses.getCount();
            cnt1 = fGroups.getCount() - 1;
            if(cnt1 >= 0) {
               cnt2 = -1;

               do {
                  ++cnt2;
                  agrp = (TElMailAddressGroup)fGroups.getItem(cnt2);
                  if(index - boffs < agrp.getAddressesCount()) {
                     return agrp.getAddress(index - boffs);
                  }

                  boffs += agrp.getAddressesCount();
               } while(cnt1 > cnt2);
            }
         }
      }

      return null;
   }

   /**
    * Counts top-level addresses only, and returns 0 when the list is null.
    */
   public final int getCount() {
      return fAddresses == null?0:fAddresses.getCount();
   }

   public String getFieldBody() {
      return fFieldBody;
   }

   public String getFieldName() {
      return fFieldName;
   }

   public final TElMailAddressGroup getGroup(int index) {
      return index >= 0 && fGroups.getCount() > index?(TElMailAddressGroup)fGroups.getItem(index):null;
   }

   /**
    * An index out of range gives an empty string; otherwise the result is whatever getName
    * returns.
    */
   public final String getGroupName(int index) {
      TElMailAddressGroup grp = null;
      String result = "";
      if(index >= 0 && fGroups.getCount() > index) {
         grp = (TElMailAddressGroup)fGroups.getItem(index);
         result = grp.getName();
      } else {
         result = "";
      }

      return result;
   }

   public final int getGroupsCount() {
      return fGroups == null?0:fGroups.getCount();
   }

   /**
    * Gives one character position per call. At the end, when Offset equals Length, it returns
    * ltEos with offset 0; otherwise ltChar with SouceOffset plus the offset from before advancing.
    * With SouceOffset 1 and Offset 0 the result is 1, so charAt(1 - 1) reads the first character.
    */
   public final TElLexToken getLexToken(TElParseContext context, int[] offset) {
      TElLexToken result = TElLexToken.ltChar;
      if(context.Offset == context.Length) {
         offset[0] = 0;
         result = TElLexToken.ltEos;
      } else {
         offset[0] = context.SouceOffset + context.Offset;
         context.Offset = context.Offset + 1;
         result = TElLexToken.ltChar;
      }

      return result;
   }

   /**
    * Top-level addresses plus the members of every non-null group.
    */
   public final int getTotalCount() {
      int cnt = fAddresses.getCount();
      TElMailAddressGroup grp = null;
      int lastGroup = fGroups.getCount() - 1;
      if(lastGroup >= 0) {
         int cntvar1 = -1;

         do {
            ++cntvar1;
            grp = (TElMailAddressGroup)fGroups.getItem(cntvar1);
            if(grp != null) {
               cnt = grp.getAddressesCount() + cnt;
            }
         } while(lastGroup > cntvar1);
      }

      return cnt;
   }

   /**
    * Searches top-level addresses only; group members are not found here.
    */
   public final int indexOfAddress(TElMailAddress address) {
      return fAddresses.indexOf(address);
   }

   public void setFieldName(String value) {
      fFieldName = value;
   }

   /**
    * Adds the addresses and groups found in body to the existing lists, which are not cleared
    * first. It returns the flag built by doParse and convertString, which is 0 when nothing was
    * flagged.
    */
   public final int parse(String body, String charset, boolean lenient) {
      TElParseContext context = new TElParseContext();
      fFieldBody = body;
      // doParse is called until context.State reaches ordinal 9, and the collected text and the
      // flag are passed through each call.
      SBMIME.initParseContext(context, body, 1);
      String s = "";
      int offset = 0;

      while(context.State.fpcOrdinal() != 9) {
         String[] textRef = new String[1];
         ArrayHelper.initStringArray(textRef, 0);
         textRef[0] = s;
         int[] offsetRef = {offset};
         this.doParse(context, textRef, offsetRef, charset, lenient);
         s = textRef[0];
         offset = offsetRef[0];
      }

      // Fallback for input that produced no top-level address: leftover text with '@' at a
      // position above 1 becomes a plain address, but only when no irregularity was flagged.
      if(offset == 0 && fAddresses.getCount() == 0 && s != null && s.length() > 0 && SBStrUtils.stringIndexOf(s, '@') > 1) {
         TElMailAddress address = new TElMailAddress();
         address.setAddress(s);
         fAddresses.add(address);
      }

      // Quotation marks are removed from group names and group member aliases after parsing,
      // walking groups and members from last to first. Top-level aliases were already unquoted by
      // the '<' case.
      int cnt = fGroups.getCount();
      if(cnt - 1 >= 0) {
         do {
            --cnt;
            TElMailAddressGroup grp = (TElMailAddressGroup)fGroups.getItem(cnt);
            String salias = grp.getName();
            String[] unquoted = new String[1];
            ArrayHelper.initStringArray(unquoted, 0);
            unquoted[0] = salias;
            SBMIME.deleteQuotationMarks(unquoted);
            String groupName = unquoted[0];
            grp.setName(groupName);
            String[] toRelease = new String[1];
            ArrayHelper.initStringArray(toRelease, 0);
            toRelease[0] = groupName;
            SBUtils.releaseString(toRelease);
            int cntvar1 = grp.getAddressesCount();
            if(cntvar1 - 1 >= 0) {
               do {
                  --cntvar1;
                  TElMailAddress address = grp.getAddress(cntvar1);
                  salias = address.getAlias();
                  unquoted = new String[1];
                  ArrayHelper.initStringArray(unquoted, 0);
                  unquoted[0] = salias;
                  SBMIME.deleteQuotationMarks(unquoted);
                  salias = unquoted[0];
                  address.setAlias(salias);
                  toRelease = new String[1];
                  ArrayHelper.initStringArray(toRelease, 0);
                  toRelease[0] = salias;
                  SBUtils.releaseString(toRelease);
               } while(cntvar1 > 0);
            }
         } while(cnt > 0);
      }

      return offset;
   }

   public static void fpc_init_typed_consts_helper() {}
}
