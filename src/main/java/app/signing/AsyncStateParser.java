/*
 * Converts serialized async signing state, XML or JSON, into a TElDCAsyncState. normalizeStateXml
 * first rewrites some multi-state inputs into one collection document. loadAsyncState then reads
 * the result from an in-memory UTF-8 stream. For a collection, it picks the state whose operation
 * response answers a request for the given document ID.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCAsyncStateCollection;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElMemoryStream;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;

public abstract class AsyncStateParser {

    /**
     * The json flag selects the encoding for both normalization and loading. documentId matters
     * only for collections, where a missing match raises an error rather than returning null.
     */
    public static TElDCAsyncState loadAsyncState(final String s, final String documentId, final boolean json) {
        try {
            final String normalized = normalizeStateXml(s, json);
            // A collection is recognized by its name appearing, ignoring case, after index 0 of
            // the normalized text.
            final boolean isCollection = SBStrUtils.stringIndexOf(SBStrUtils.stringToLower(normalized), "secureblackboxasyncstatecollection") > 0;
            TElDCAsyncState telDCAsyncState = null;
            final TElMemoryStream telMemoryStream = new TElMemoryStream();
            final byte[] str2UTF8 = SBStrUtils.strToUTF8(normalized);
            // A null conversion result writes zero bytes.
            telMemoryStream.write(str2UTF8, 0, (str2UTF8 != null) ? str2UTF8.length : 0);
            // Rewind so the load below reads from the first byte rather than from the end of the
            // stream.
            telMemoryStream.setPosition(0L);
            if (isCollection) {
                if (SBStrUtils.stringIsEmpty(documentId)) {
                    ValueUtils.throwHexError(0x1B0001A, "Async document ID is empty");
                    // Reached only if the helper returns; throw null then raises a
                    // NullPointerException.
                    throw null;
                }
                final TElDCAsyncStateCollection telDCAsyncStateCollection = new TElDCAsyncStateCollection(true);
                telDCAsyncStateCollection.loadFromStream(telMemoryStream, json ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
                final int count = telDCAsyncStateCollection.getCount();
                // An empty collection skips the search and falls through to the error below with a
                // null result.
                if (count - 1 >= 0) {
                    int n3 = 0;
                    while (true) {
                        final TElDCAsyncState states = telDCAsyncStateCollection.getStates(n3);
                        final TElDCOperationResponseMessage elDCOperationResponseMessage = new TElDCOperationResponseMessage();
                        // The new instance only supplies the response message class to look for.
                        final TElDCBaseMessage findMessageByType = states.findMessageByType(elDCOperationResponseMessage.getClass());
                        // A state matches when its operation response has an operation request as
                        // original message with the same document ID; the first match ends the
                        // search.
                        if (findMessageByType != null && findMessageByType.getOriginalMessage() instanceof TElDCOperationRequestMessage && SBStrUtils.stringEquals(((findMessageByType.getOriginalMessage() instanceof TElDCOperationRequestMessage) ? ((TElDCOperationRequestMessage) findMessageByType.getOriginalMessage()) : null).getDocumentID(), documentId)) {
                            telDCAsyncState = telDCAsyncStateCollection.getStates(n3).clone_2();
                            break;
                        }
                        ++n3;
                        if (n3 == count) {
                            break;
                        }
                    }
                }
                if (telDCAsyncState == null) {
                    ValueUtils.throwHexError(0x1B0001B, "Invalid async document ID");
                    throw null;
                }
            } else {
                telDCAsyncState = new TElDCAsyncState();
                telDCAsyncState.loadFromStream(telMemoryStream, json ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
            }
            return telDCAsyncState;
        } catch (final Throwable thrown) {
            // The original throwable is rethrown as is, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the text unchanged unless it has one of the two multi-state shapes checked below, in
     * which case it is rebuilt as one collection document.
     */
    public static String normalizeStateXml(String s, final boolean json) {
        final String stringToLower = SBStrUtils.stringToLower(s);
        done:
        {
            if (!json) {
                int stateIndex = SBStrUtils.stringIndexOf(stringToLower, "<secureblackboxasyncstate>");
                // XML is rewrapped only if the lower-cased text starts with the collection start
                // tag and a second state start tag follows the first one.
                if (SBStrUtils.stringIndexOf(stringToLower, "<secureblackboxasyncstatecollection>") != 0 || SBStrUtils.stringIndexOf(stringToLower, "<secureblackboxasyncstate>", stateIndex + 1) <= 0) {
                    break done;
                }
                // Deletes each XML declaration found after index 0, from its start through the
                // first ?> in the text.
                for (int declStart = SBStrUtils.stringIndexOf((String)s, "<?xml "); declStart > 0 && SBStrUtils.stringIndexOf((String)s, "?>") > 0; declStart = SBStrUtils.stringIndexOf((String)s, "<?xml ")) {
                    s = SBStrUtils.stringRemove((String)s, declStart, SBStrUtils.stringIndexOf((String)s, "?>") - declStart + 2);
                }
                // Wraps the text in a generic collection root with empty UserData and the content
                // inside States; null input gives an empty States element.
                String string = "<ObnoRixAsyncStateCollection>";
                final String s2 = string + "<Type>StateCollection.Generic</Type>";
                final String string2 = s2 + "<UserData></UserData>";
                if (s != null) {
                    string = string2 + "<States>" + s;
                }
                else {
                    string = string2 + "<States>";
                }
                s = string + "</States></ObnoRixAsyncStateCollection>";
            }
            else {
                int separatorIndex = SBStrUtils.stringIndexOf((String)s, "}{");
                // JSON is rebuilt only if the lower-cased text has the quoted collection key at
                // index 0 and a }{ join after the start.
                if (SBStrUtils.stringIndexOf(stringToLower, "\"secureblackboxasyncstatecollection\"") != 0 || separatorIndex <= 0) {
                    break done;
                }
                // Opens a collection whose States holds an array; each piece cut from the text is
                // appended with a trailing comma.
                String concat = "{\"SecureBlackboxAsyncStateCollection\":{\"Type\":\"StateCollection.Generic\",\"UserData\":\"\",\"States\":{\"SecureBlackboxAsyncState\":[";
                while (true) {
                    final String stringSubstring = SBStrUtils.stringSubstring((String)s, 29, separatorIndex - 29);
                    if (concat == null) {
                        concat = stringSubstring;
                    }
                    else if (stringSubstring != null) {
                        concat += stringSubstring;
                    }
                    if (concat == null) {
                        concat = ",";
                    }
                    else {
                        concat += ",";
                    }
                    // Drops the text up to the join so the next search finds the following }{.
                    s = SBStrUtils.stringRemove((String)s, 1, separatorIndex);
                    separatorIndex = SBStrUtils.stringIndexOf((String)s, "}{");
                    if (separatorIndex == 0) {
                        break;
                    }
                }
                // The piece after the last join is appended with no trailing comma, then the array
                // and enclosing objects are closed.
                final String stringSubstring2 = SBStrUtils.stringSubstring((String)s, 29);
                if (concat == null) {
                    concat = stringSubstring2;
                }
                else if (stringSubstring2 != null) {
                    concat += stringSubstring2;
                }
                final String stringRemove = SBStrUtils.stringRemove(concat, (concat != null) ? concat.length() : 0);
                if (stringRemove == null) {
                    s = "]}}}";
                }
                else {
                    s = stringRemove + "]}}}";
                }
            }
        }
        return s;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
