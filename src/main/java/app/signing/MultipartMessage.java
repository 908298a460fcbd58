/*
 * Holds a multipart MIME message as a list of part records and also a list of name/value pairs,
 * and exposes a few settings as named string properties. For reading, loadFromStream buffers the
 * input and parseMultipart splits it into part records: known part headers go into record fields,
 * and each body goes into a byte array or a temporary file depending on its size. For writing,
 * writeBody serializes every record with a freshly generated boundary and leaves the matching
 * Content-Type value in contentType, so callers read that field only after writing. The name/value
 * list can be parsed from or joined into delimited text, a distinguished name string, or its
 * hex-encoded binary form. reset restores every default and is run by the constructor and by
 * reset5.
 */
package app.signing;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRDNConverter;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBEOLMarker;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMultiPartList;

public final class MultipartMessage extends ConfigPropertyHandler {
    /**
     * Byte limit for keeping a parsed part body in memory. parseMultipart only spills a larger
     * body to a file when tempPath is non-empty; the default set in reset is 102400.
     */
    public int maxInMemoryPartSize;
    /**
     * Filled by writeBody with a newly generated value on every call. parseMultipart never sets
     * it, and setProperty has no branch for it.
     */
    public String boundary;
    public String charset;
    /**
     * After parseMultipart this holds the parsed Content-Type value without its parameters. After
     * writeBody it holds the full header value, including boundary and any related parameters, to
     * send with the body.
     */
    public String contentType;
    public String relatedStart;
    public String relatedStartInfo;
    public String relatedType;
    /**
     * Directory for temporary files. When empty, input and all part bodies stay in memory whatever
     * their size.
     */
    public String tempPath;
    public ComponentMarker owner;
    /**
     * Pairs with key, value, an index flag (0 plain, 1 hex-encoded) and a label naming the ASN.1
     * string type or a numeric tag.
     */
    public final NameValuePairList nameValues;
    /**
     * Holds DocumentRecord entries, one per MIME part, in message order.
     */
    public final DocumentRecordList parts;

    public MultipartMessage(Object owner, Object context) {
        super(owner, context);
        // owner is stored only when it implements ComponentMarker. Otherwise the field stays
        // null.
        if (owner instanceof ComponentMarker) {
            this.owner = (ComponentMarker) owner;
        }
        this.nameValues = new NameValuePairList();
        this.parts = new DocumentRecordList();
        // Must run after both lists are created, because reset clears them and would fail on null
        // lists.
        reset();
    }

    @Override // app.signing.ConfigPropertyHandler
    public final void reset5() throws ClassNotFoundException {
        // The base class resets its own state first, then this class restores its lists and
        // defaults.
        super.reset5();
        reset();
    }

    @Override // app.signing.ConfigPropertyHandler
    public final String getProperty(String name) {
        // Property names are matched ignoring case, so "maxinmemorypartsize" reads the same field.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "MaxInMemoryPartSize")) {
            return Long.toString(this.maxInMemoryPartSize);
        }
        // Readable here, but setProperty has no matching branch, so a write of this name goes to
        // the base class.
        if (ValueUtils.equalsIgnoreCaseNullable(name, "MultipartBoundary")) {
            return this.boundary;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "MultipartCharset")) {
            return this.charset;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "RelatedStart")) {
            return this.relatedStart;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "RelatedStartInfo")) {
            return this.relatedStartInfo;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "RelatedType")) {
            return this.relatedType;
        }
        if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            return this.tempPath;
        }
        // Names not handled here fall through to the base class, which keeps the inherited
        // properties working.
        return super.getProperty(name);
    }

    @Override // app.signing.ConfigPropertyHandler
    public final void setProperty(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "MaxInMemoryPartSize")) {
            try {
                // The text is parsed as a long and narrowed to int.
                this.maxInMemoryPartSize = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                // Any parse failure is reported with the offending text, for example "Invalid
                // Int32 value (abc)".
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "MultipartCharset")) {
            this.charset = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "RelatedStart")) {
            this.relatedStart = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "RelatedStartInfo")) {
            this.relatedStartInfo = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "RelatedType")) {
            this.relatedType = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TempPath")) {
            this.tempPath = value;
        } else {
            super.setProperty(name, value);
        }
    }

    public final void reset() {
        LockableList lockableList = this.nameValues;
        // onClear runs before the elements are dropped, for both lists.
        lockableList.onClear();
        lockableList.clearElements();
        LockableList lockableList2 = this.parts;
        lockableList2.onClear();
        lockableList2.clearElements();
        this.maxInMemoryPartSize = 102400;
        this.boundary = "";
        this.charset = "";
        this.contentType = "";
        this.relatedStart = "";
        this.relatedStartInfo = "";
        this.relatedType = "";
        this.tempPath = "";
        // listDelimiter is an inherited field. It is set back to CRLF here along with this class's
        // own defaults.
        this.listDelimiter = "\r\n";
    }

    public final String getCombined(String format, String nameValueSeparator, String pairSeparator) {
        try {
            String result;
            // The two DN formats build a TElRelativeDistinguishedName from nameValues and then
            // serialize it. Any other format joins the pairs as text.
            if (ValueUtils.equalsIgnoreCaseNullable(format, "rdn")) {
                try {
                    TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
                    Throwable error;
                    try {
                        fillDistinguishedName(rdn);
                        result = rdn.saveToDNString();
                        error = null;
                    } catch (Throwable e) {
                        error = e;
                        result = null;
                    }
                    if (error != null) {
                        // Rethrowing here lets the catches below sort failures: OperationException
                        // passes through unchanged, other exceptions are wrapped as a DN error.
                        throw error;
                    }
                } catch (OperationException e) {
                    throw e;
                } catch (Exception e) {
                    // The return after throwError is never reached when throwError throws; it only
                    // gives the compiler a value for this path.
                    CodeUtils.throwError(52428802, "Failed to parse DN string", e);
                    return null;
                }
            } else if (ValueUtils.equalsIgnoreCaseNullable(format, "rdnbinary")) {
                try {
                    TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
                    Throwable error;
                    try {
                        fillDistinguishedName(rdn);
                        byte[] buffer = rdn.saveToBuffer();
                        // The binary DN is returned as hex text, which parseNameValues accepts
                        // back with format "rdnbinary".
                        result = ValueUtils.toHex(buffer, buffer != null ? buffer.length : 0);
                        error = null;
                    } catch (Throwable e) {
                        error = e;
                        result = null;
                    }
                    if (error != null) {
                        throw error;
                    }
                } catch (OperationException e) {
                    throw e;
                } catch (Exception e) {
                    CodeUtils.throwError(52428802, "Failed to parse DN string", e);
                    return null;
                }
            } else {
                // Starts from an empty string, so an empty list yields "" rather than null. Each
                // null check below keeps concatenation working if a separator, key or value is
                // null.
                result = "";
                int size = this.nameValues.items.size();
                for (int i = 0; i < size; i++) {
                    NameValuePair pair = this.nameValues.getAttribute(i);
                    if (i > 0) {
                        // The pair separator goes only between pairs. For pairs (a,1) and (b,2),
                        // separator "=" and pair separator ", " the result is "a=1, b=2".
                        if (result == null) {
                            result = pairSeparator;
                        } else if (pairSeparator != null) {
                            result = result.concat(pairSeparator);
                        }
                    }
                    String key = pair.key;
                    if (result == null) {
                        result = key;
                    } else if (key != null) {
                        result = result.concat(key);
                    }
                    if (result == null) {
                        result = nameValueSeparator;
                    } else if (nameValueSeparator != null) {
                        result = result.concat(nameValueSeparator);
                    }
                    // index 0 marks a plain value, otherwise the value is hex encoded UTF-8
                    String value;
                    if (pair.index == 0) {
                        value = pair.value;
                    } else {
                        // A pair marked hex, such as one added by addRdnFields for a value with
                        // control bytes, is decoded from hex and then read as UTF-8 before
                        // joining.
                        value = SBStrUtils.utf8ToStr(ValueUtils.hexToBytes(pair.value));
                    }
                    if (result == null) {
                        result = value;
                    } else if (value != null) {
                        result = result.concat(value);
                    }
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void loadFromStream(InputStream inputStream, String contentType) {
        try {
            if (ValueUtils.isNullOrEmpty(contentType)) {
                ValueUtils.throwHexError(1048577, "Content-Type must not be empty");
            }
            if (inputStream == null) {
                ValueUtils.throwHexError(1048577, "No input stream provided");
            }
            TElStream stream;
            if (ValueUtils.isNullOrEmpty(this.tempPath)) {
                stream = new TElMemoryStream(inputStream);
            } else {
                stream = new TElTempFileStream(this.tempPath, inputStream);
            }
            inputStream.close();
            SBStreams.streamRewind(stream);
            parseMultipart(contentType, stream);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final int setOrAddField(String key, String value) {
        // Keys are compared ignoring case, and only the first match is updated.
        int size = this.nameValues.items.size();
        for (int i = 0; i < size; i++) {
            NameValuePair nameValuePair = this.nameValues.getAttribute(i);
            if (ValueUtils.equalsIgnoreCaseNullable(nameValuePair.key, key)) {
                // Only the value changes; the existing pair keeps its index flag and label.
                nameValuePair.value = value;
                return i;
            }
        }
        LockableList lockableList = this.nameValues;
        // Appends a new pair with this key and value. The return value is what appendItem returns,
        // which addRdnFields uses as the new pair's index.
        return lockableList.appendItem(new NameValuePair(key, value));
    }

    public final void fillDistinguishedName(TElRelativeDistinguishedName rdn) {
        try {
            int size = this.nameValues.items.size();
            for (int i = 0; i < size; i++) {
                String typeName = this.nameValues.getAttribute(i).label;
                int tag;
                if (!ValueUtils.isNullOrEmpty(typeName)) {
                    tag = 0;
                    // Searches the first 50 entries of asn1TypeNames, ignoring case, for the
                    // label. The position found becomes the ASN.1 tag.
                    while (!ValueUtils.equalsIgnoreCaseNullable(typeName, ObnoRixHelper.asn1TypeNames[tag])) {
                        if (++tag == 50) {
                            tag = -1;
                            break;
                        }
                    }
                    // unknown type names may be given as a numeric tag
                    if (tag == -1) {
                        // A label that is not in the table is parsed as a number, for example "12"
                        // gives tag 12. Text that is not numeric gives -1.
                        tag = (int) ValueUtils.parseLongOrDefault(-1L, typeName);
                    }
                } else {
                    tag = -1;
                }
                // The value encoding depends on the pair. A hex-flagged pair (index 1) is decoded
                // from hex. Otherwise tag 28 uses strToWideStr, tag 19 uses bytesOfString, and
                // every other tag, including an unresolved -1, uses UTF-8.
                byte[] valueBytes = this.nameValues.getAttribute(i).index == 1 ? ValueUtils.hexToBytes(this.nameValues.getAttribute(i).value)
                        : tag == 28 ? SBStrUtils.strToWideStr(this.nameValues.getAttribute(i).value)
                        : tag == 19 ? SBUtils.bytesOfString(this.nameValues.getAttribute(i).value)
                        : SBStrUtils.strToUTF8(this.nameValues.getAttribute(i).value);
                if (tag == -1) {
                    // An unresolved tag becomes 0 only after the value bytes are chosen, so the
                    // UTF-8 fallback above still applies to it.
                    tag = 0;
                }
                String key = this.nameValues.getAttribute(i).key;
                Throwable error = null;
                byte[] oid = ValueUtils.resizeBytes(0, (byte[]) null);
                try {
                    // The key is turned into OID bytes in this order: dotted OID text, a name
                    // known to TElRDNConverter, hex text, and finally the key's UTF-8 bytes. Each
                    // later step runs only while the result is still null or empty.
                    oid = SBStrUtils.strToOID(key);
                } catch (Throwable ignored) {
                }
                if (oid == null || oid.length == 0) {
                    TElRDNConverter converter = new TElRDNConverter();
                    try {
                        oid = converter.getKnownOIDByName(key);
                    } catch (Throwable e) {
                        error = e;
                    }
                    if (error != null) {
                        // Unlike the other lookup steps, a failure of the known-name lookup is not
                        // swallowed. It aborts the whole fill.
                        throw error;
                    }
                }
                if (oid == null || oid.length == 0) {
                    try {
                        oid = ValueUtils.hexToBytes(key);
                    } catch (Throwable ignored) {
                    }
                }
                if (oid == null || oid.length == 0) {
                    try {
                        oid = SBStrUtils.strToUTF8(key);
                    } catch (Throwable ignored) {
                    }
                }
                // Each pair becomes one attribute, added in list order.
                rdn.add(oid, valueBytes, (byte) tag);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void writePartTo(int index, OutputStream outputStream) {
        try {
            Throwable error = null;
            // Both checks run before reading a record, so an empty message gets its own error
            // message instead of the range error.
            if (this.parts.items.size() == 0) {
                ValueUtils.throwHexError(1048577, "No parts in multipart message");
            }
            // Only the upper bound is checked here.
            if (index >= this.parts.items.size()) {
                ValueUtils.throwFormattedIndexError(1048577, "Part index if out of range: %d. Max part index is %d", new Object[]{Integer.valueOf(index), Integer.valueOf(this.parts.items.size() - 1)});
            }
            DocumentRecord documentRecord = (DocumentRecord) this.parts.items.get(index);
            TElStream stream = documentRecord.stream;
            // The part data comes from the first source present: an attached stream (set by
            // parseMultipart for spilled parts), then the file named by label, then the in-memory
            // content array.
            if (stream != null) {
                CodeUtils.saveStream(stream, "", outputStream, this.tempPath);
            } else if (!ValueUtils.isNullOrEmpty(documentRecord.label)) {
                // The file at label is opened with mode 66, the same mode savePartToFile and
                // getPartBytes use for reading a part file.
                TElFileStream fileStream = new TElFileStream(documentRecord.label, 66);
                try {
                    CodeUtils.saveStream(fileStream, "", outputStream, this.tempPath);
                } catch (Throwable e) {
                    error = e;
                }
                if (error != null) {
                    throw error;
                }
            } else {
                // The empty file name together with a non-null output stream tells saveData to
                // write to the stream; savePartToFile passes the reverse pair.
                CodeUtils.saveData(documentRecord.content, "", outputStream, this.tempPath);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void savePartToFile(int index, String fileName) {
        try {
            Throwable error = null;
            if (this.parts.items.size() == 0) {
                ValueUtils.throwHexError(1048577, "No parts in multipart message");
            }
            if (index >= this.parts.items.size()) {
                ValueUtils.throwFormattedIndexError(1048577, "Part index if out of range: %d. Max part index is %d", new Object[]{Integer.valueOf(index), Integer.valueOf(this.parts.items.size() - 1)});
            }
            DocumentRecord documentRecord = (DocumentRecord) this.parts.items.get(index);
            TElStream stream = documentRecord.stream;
            if (stream != null) {
                // Same source order as writePartTo, but the data goes to fileName, with a null
                // output stream.
                CodeUtils.saveStream(stream, fileName, null, this.tempPath);
            } else if (!ValueUtils.isNullOrEmpty(documentRecord.label)) {
                TElFileStream fileStream = new TElFileStream(documentRecord.label, 66);
                try {
                    CodeUtils.saveStream(fileStream, fileName, null, this.tempPath);
                } catch (Throwable e) {
                    error = e;
                }
                if (error != null) {
                    throw error;
                }
            } else {
                CodeUtils.saveData(documentRecord.content, fileName, (OutputStream) null, this.tempPath);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void parseNameValues(String text, String format, String nameValueSeparator, String pairSeparator, boolean trimValues) {
        try {
            LockableList lockableList = this.nameValues;
            // Existing pairs are always dropped first, so an empty or null text leaves the list
            // empty.
            lockableList.clearElements();
            int length = text != null ? text.length() : 0;
            if (length == 0) {
                return;
            }
            // With "rdn" the text is read as a DN string, with "rdnbinary" as hex of the binary
            // form. Any other format is split on the given separators.
            if (ValueUtils.equalsIgnoreCaseNullable(format, "rdn")) {
                try {
                    TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
                    Throwable error;
                    try {
                        rdn.loadFromDNString(text, true);
                        addRdnFields(rdn);
                        error = null;
                    } catch (Throwable e) {
                        error = e;
                    }
                    if (error != null) {
                        throw error;
                    }
                } catch (OperationException e) {
                    throw e;
                } catch (Exception e) {
                    CodeUtils.throwError(52428802, "Failed to parse DN string", e);
                }
            } else if (!ValueUtils.equalsIgnoreCaseNullable(format, "rdnbinary")) {
                // The loop walks pairSeparator-delimited segments. For "a=1;b=2" with ";" and "=":
                // the first segment "a=1" yields (a,1), then start moves to 4 and segment "b=2"
                // yields (b,2).
                int last = length - 1;
                int separatorIndex;
                // The next segment starts just past the separator that was found. A trailing
                // separator, as in "a=1;", moves start past last and ends the loop.
                for (int start = 0; start <= last; start = (pairSeparator != null ? pairSeparator.length() : 0) + separatorIndex) {
                    if (text == null) {
                        separatorIndex = -1;
                    } else {
                        separatorIndex = text.indexOf(pairSeparator, start);
                    }
                    String pairText;
                    if (separatorIndex < 0) {
                        // With no separator left, the rest of the text is the final segment.
                        pairText = ValueUtils.substringFrom(start, text);
                    } else {
                        pairText = ValueUtils.substringRange(start, separatorIndex - start, text);
                    }
                    if (!ValueUtils.isNullOrEmpty(pairText)) {
                        // Empty segments, as between ";;", are skipped. A non-empty segment
                        // without nameValueSeparator is an error.
                        int valueIndex = ValueUtils.indexOfString(pairText, nameValueSeparator);
                        if (valueIndex < 0) {
                            ValueUtils.throwFormattedIndexError(1048577, "Invalid name and value pair: %s", new Object[]{pairText});
                        }
                        // Names are always trimmed and must not be empty, so " =x" is rejected.
                        // Values are trimmed only when trimValues is set.
                        String name = ValueUtils.trimNullable(ValueUtils.substringRange(0, valueIndex, pairText));
                        if (ValueUtils.isNullOrEmpty(name)) {
                            ValueUtils.throwFormattedIndexError(1048577, "Invalid name and value pair: %s", new Object[]{pairText});
                        }
                        // Only the first nameValueSeparator splits the segment, so "a=b=c" gives
                        // name "a" and value "b=c".
                        String value = ValueUtils.substringFrom(valueIndex + (nameValueSeparator != null ? nameValueSeparator.length() : 0), pairText);
                        if (trimValues) {
                            value = ValueUtils.trimNullable(value);
                        }
                        LockableList lockableList2 = this.nameValues;
                        lockableList2.appendItem(new NameValuePair(name, value));
                    }
                    // Exits after the final segment, since there is no next separator to step
                    // over.
                    if (separatorIndex < 0) {
                        return;
                    }
                }
            } else {
                try {
                    byte[] buffer = ValueUtils.hexToBytes(text);
                    TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
                    Throwable error;
                    try {
                        // The trailing false argument to loadFromBuffer differs from the true
                        // passed to loadFromDNString in the "rdn" branch.
                        rdn.loadFromBuffer(buffer, 0, buffer != null ? buffer.length : 0, false);
                        addRdnFields(rdn);
                        error = null;
                    } catch (Throwable e) {
                        error = e;
                    }
                    if (error != null) {
                        throw error;
                    }
                } catch (OperationException e) {
                    throw e;
                } catch (Exception e) {
                    CodeUtils.throwError(52428802, "Failed to parse DN string", e);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void addRdnFields(TElRelativeDistinguishedName rdn) {
        // Appends one pair per attribute after any pairs already in the list. It is used by
        // parseNameValues right after that method clears the list.
        int count = rdn.getCount();
        for (int i = 0; i < count; i++) {
            String oid = SBStrUtils.oidToStr(rdn.getOID(i));
            byte[] value = rdn.getValue(i);
            int length = value != null ? value.length : 0;
            boolean binary = false;
            for (int j = 0; j < length; j++) {
                byte b = value[j];
                // Java bytes are signed, so bytes 0x80 and above are negative here and also mark
                // the value as binary. Any non-ASCII UTF-8 value is therefore stored as hex.
                if (b < 32 || b == Byte.MAX_VALUE) {
                    binary = true;
                    break;
                }
            }
            // values that are not printable text are kept hex encoded
            int hexEncoded = 1;
            String text;
            if (binary) {
                byte[] rawValue = rdn.getValue(i);
                text = ValueUtils.toHex(rawValue, rawValue != null ? rawValue.length : 0);
            } else {
                try {
                    text = SBStrUtils.utf8ToStr(rdn.getValue(i));
                    // The flag drops to 0 only when UTF-8 decoding succeeds. A decoding failure
                    // keeps the hex form.
                    hexEncoded = 0;
                } catch (Throwable e) {
                    byte[] rawValue = rdn.getValue(i);
                    text = ValueUtils.toHex(rawValue, rawValue != null ? rawValue.length : 0);
                }
            }
            LockableList lockableList = this.nameValues;
            int appendedIndex = lockableList.appendItem(new NameValuePair(oid, text));
            // The flag is set after appending, on the pair fetched back by the index appendItem
            // returned.
            this.nameValues.getAttribute(appendedIndex).index = hexEncoded;
            NameValuePair pair = this.nameValues.getAttribute(appendedIndex);
            byte tag = rdn.getTag(i);
            String tagName;
            // Tags outside the 50-entry name table, and table entries that are empty, fall back to
            // the tag number as text. fillDistinguishedName reads that number back as the tag.
            if (tag < 0 || tag >= 50) {
                tagName = "";
            } else {
                tagName = ObnoRixHelper.asn1TypeNames[tag];
            }
            if (ValueUtils.isNullOrEmpty(tagName)) {
                tagName = Integer.toString(tag);
            }
            pair.label = tagName;
        }
    }

    public final String encodeHeaderValue(String str) {
        // A null or all-printable-ASCII string (space through '~') is returned unchanged.
        int length = str != null ? str.length() : 0;
        for (int i = 0; i < length; i++) {
            // One character outside that range is enough to encode the whole string, not just that
            // character.
            if (str.charAt(i) < ' ' || str.charAt(i) > '~') {
                // non-ASCII text is sent as an RFC 2047 encoded word
                String charsetName = "utf-8";
                byte[] bytes;
                // An empty charset or "utf-8" in any case is written as the label "utf-8". Other
                // charsets keep the configured name and are encoded with it.
                if (ValueUtils.isNullOrEmpty(this.charset) || ValueUtils.equalsIgnoreCaseNullable(this.charset, "utf-8")) {
                    bytes = SBStrUtils.strToUTF8(str);
                } else {
                    charsetName = this.charset;
                    bytes = SBStrUtils.encodeString(str, charsetName);
                }
                // The result is an RFC 2047 encoded word. For example, "é" with an empty charset
                // becomes "=?utf-8?b?w6k=?=".
                String strConcat = "=?";
                if (charsetName != null) {
                    strConcat = "=?".concat(charsetName);
                }
                String strConcat2 = "?b?";
                if (strConcat != null) {
                    strConcat2 = strConcat.concat("?b?");
                }
                String strBase64EncodeArray = SBEncoding.base64EncodeArray(bytes, false);
                if (strConcat2 == null) {
                    strConcat2 = strBase64EncodeArray;
                } else if (strBase64EncodeArray != null) {
                    strConcat2 = strConcat2.concat(strBase64EncodeArray);
                }
                if (strConcat2 != null) {
                    return strConcat2.concat("?=");
                }
                return "?=";
            }
        }
        return str;
    }

    /** Writes all parts; mode 0 produces multipart/form-data, mode 1 multipart/related. */
    public final void writeBody(int mode, TElStream output) {
        try {
            // Only modes 0 and 1 are accepted, and the check runs before anything is written to
            // output.
            if (mode != 0 && mode != 1) {
                ValueUtils.throwHexError(1048577, "Unsupported HTTP multipart mode");
            }
            if (this.parts.items.size() == 0) {
                ValueUtils.throwHexError(1048578, "MultipartMessage does not contain any parts");
            }
            // Overwrites any previous boundary, so contentType from an earlier call does not match
            // this body.
            this.boundary = TElMultiPartList.generateBoundary();
            int size = this.parts.items.size();
            for (int i = 0; i < size; i++) {
                DocumentRecord documentRecord = (DocumentRecord) this.parts.items.get(i);
                // The CRLF before each later delimiter belongs to the delimiter, not to the
                // previous part's body. The first delimiter has no leading CRLF.
                String delimiter = i == 0 ? "--" : "\r\n--";
                if (this.boundary != null) {
                    delimiter = delimiter.concat(this.boundary);
                }
                SBStreams.streamWrite(output, SBUtils.bytesOfString(delimiter.concat("\r\n")));
                TElStringList headers = new TElStringList();
                // A form-data disposition is built from sender and the optional file name in body
                // only in mode 0 and only when host is empty. A non-empty host is written verbatim
                // in either mode. Mode 1 with an empty host writes no disposition.
                if (ValueUtils.isNullOrEmpty(documentRecord.host) && mode == 0) {
                    String encodedName = encodeHeaderValue(documentRecord.sender);
                    String disposition = "form-data; name=\"";
                    if (encodedName != null) {
                        disposition = "form-data; name=\"".concat(encodedName);
                    }
                    disposition = disposition.concat("\"");
                    if (!ValueUtils.isNullOrEmpty(documentRecord.body)) {
                        disposition = disposition.concat("; filename=\"");
                        String encodedFileName = encodeHeaderValue(documentRecord.body);
                        if (encodedFileName != null) {
                            disposition = disposition.concat(encodedFileName);
                        }
                        disposition = disposition.concat("\"");
                    }
                    // Name and file name pass through encodeHeaderValue, so non-ASCII names are
                    // sent as encoded words inside the quotes.
                    TElHTTPUtils.setHeaderByName(headers, "Content-Disposition", disposition);
                } else if (!ValueUtils.isNullOrEmpty(documentRecord.host)) {
                    TElHTTPUtils.setHeaderByName(headers, "Content-Disposition", documentRecord.host);
                }
                if (!ValueUtils.isNullOrEmpty(documentRecord.subject)) {
                    TElHTTPUtils.setHeaderByName(headers, "Content-Type", documentRecord.subject);
                }
                if (!ValueUtils.isNullOrEmpty(documentRecord.user)) {
                    TElHTTPUtils.setHeaderByName(headers, "Content-ID", documentRecord.user);
                }
                if (!ValueUtils.isNullOrEmpty(documentRecord.folder)) {
                    TElHTTPUtils.setHeaderByName(headers, "Content-Transfer-Encoding", documentRecord.folder);
                }
                if (!ValueUtils.isNullOrEmpty(documentRecord.name)) {
                    TElHTTPUtils.setHeaderByName(headers, "Content-Description", documentRecord.name);
                }
                // uid holds extra header lines as text, in the form parseMultipart stores them.
                // They are split into lines and merged into headers.
                if (!ValueUtils.isNullOrEmpty(documentRecord.uid)) {
                    TElStringList extraHeaders = new TElStringList();
                    extraHeaders.setText(documentRecord.uid);
                    TElHTTPUtils.mergeHeaders(extraHeaders, headers);
                }
                String headerText = "";
                // Each header entry is followed by CRLF.
                int count = headers.getCount();
                for (int j = 0; j < count; j++) {
                    Object line = headers.get(j);
                    String lineText = line == null ? null : line.toString();
                    if (headerText == null) {
                        headerText = lineText;
                    } else if (lineText != null) {
                        headerText = headerText.concat(lineText);
                    }
                    if (headerText == null) {
                        headerText = "\r\n";
                    } else {
                        headerText = headerText.concat("\r\n");
                    }
                }
                SBStreams.streamWrite(output, SBStrUtils.strToUTF8(headerText));
                // The extra CRLF after the header lines ends the part's header block.
                SBStreams.streamWrite(output, SBConstants.CRLFByteArray);
                byte[] content = documentRecord.content;
                // Body source order: a non-empty content array, then the attached stream, then
                // text as UTF-8 when label is empty, and otherwise the file named by label.
                if (content != null && content.length != 0) {
                    SBStreams.streamWrite(output, content);
                } else {
                    TElStream stream = documentRecord.stream;
                    if (stream != null) {
                        // The whole stream is copied from offset 0 to its size, whatever its
                        // current position.
                        SBStreams.copyStream(stream, output, 0L, SBStreams.streamSize(stream), false);
                    } else if (ValueUtils.isNullOrEmpty(documentRecord.label)) {
                        SBStreams.streamWrite(output, SBStrUtils.strToUTF8(documentRecord.text));
                    } else {
                        TElFileStream fileStream = new TElFileStream(documentRecord.label, 66);
                        SBStreams.copyStream(fileStream, output, 0L, SBStreams.streamSize(fileStream), false);
                    }
                }
            }
            // The closing delimiter gets "--" after the boundary, which ends the multipart body.
            String closing = "\r\n--";
            if (this.boundary != null) {
                closing = "\r\n--".concat(this.boundary);
            }
            closing = closing.concat("--");
            SBStreams.streamWrite(output, SBUtils.bytesOfString(closing.concat("\r\n")));
            String type;
            // The Content-Type value is built only after the whole body has been written.
            if (mode == 0) {
                type = "multipart/form-data; boundary=\"";
                if (this.boundary != null) {
                    type = type.concat(this.boundary);
                }
                type = type.concat("\"");
            } else {
                type = "multipart/related; boundary=\"";
                if (this.boundary != null) {
                    type = type.concat(this.boundary);
                }
                type = type.concat("\"");
                // The start, start-info and type parameters are added only in mode 1 and only when
                // set. With boundary XYZ and relatedStart "<root>" the value is multipart/related;
                // boundary="XYZ"; start="<root>".
                if (!ValueUtils.isNullOrEmpty(this.relatedStart)) {
                    type = type.concat("; start=\"");
                    if (this.relatedStart != null) {
                        type = type.concat(this.relatedStart);
                    }
                    type = type.concat("\"");
                }
                if (!ValueUtils.isNullOrEmpty(this.relatedStartInfo)) {
                    type = type.concat("; start-info=\"");
                    if (this.relatedStartInfo != null) {
                        type = type.concat(this.relatedStartInfo);
                    }
                    type = type.concat("\"");
                }
                if (!ValueUtils.isNullOrEmpty(this.relatedType)) {
                    type = type.concat("; type=\"");
                    if (this.relatedType != null) {
                        type = type.concat(this.relatedType);
                    }
                    type = type.concat("\"");
                }
            }
            // Callers send this value as the Content-Type header for the bytes written to output.
            this.contentType = type;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String encodeBase64(int lineLength, byte[] data) {
        // Uses the library's streaming Base64 steps with a null context: initialize with
        // lineLength and emNone, encode, finalize.
        SBEncoding.b64InitializeEncoding(null, lineLength, TSBEOLMarker.emNone, false);
        byte[][] buffer = ValueUtils.resizeByteRows((byte[][]) null);
        int[] encodedSize = ValueUtils.resizeInts((int[]) null, 1);
        int[] remainingSize = ValueUtils.resizeInts((int[]) null, 1);
        // The buffer is sized to the estimated encoded length for data.length bytes; a null data
        // counts as zero bytes.
        remainingSize[0] = SBEncoding.b64EstimateEncodedSize(null, data != null ? data.length : 0);
        buffer[0] = ValueUtils.resizeBytes(remainingSize[0], buffer[0]);
        encodedSize[0] = remainingSize[0];
        // On entry encodedSize holds the free capacity; on return it holds the bytes actually
        // written.
        SBEncoding.b64Encode(null, data, 0, data != null ? data.length : 0, buffer, 0, encodedSize);
        // remainingSize becomes the space left after the main encode, which is the room the
        // finalize step may use.
        remainingSize[0] -= encodedSize[0];
        // Finalize writes its tail starting at the offset just past the encoded bytes.
        SBEncoding.b64FinalizeEncoding(null, buffer, encodedSize[0], remainingSize);
        // The total length is the encoded bytes plus the tail.
        remainingSize[0] += encodedSize[0];
        // Trims the buffer from the estimate to the actual length before it is turned into a
        // string.
        buffer[0] = ValueUtils.resizeBytes(remainingSize[0], buffer[0]);
        return SBUtils.stringOfBytes(buffer[0]);
    }

    public final void parseMultipart(String contentTypeValue, TElStream input) {
        try {
            // Clears the values that come from the parsed header so nothing from an earlier
            // message remains. boundary, tempPath and maxInMemoryPartSize are left unchanged.
            this.contentType = "";
            this.charset = "";
            this.relatedStart = "";
            this.relatedStartInfo = "";
            this.relatedType = "";
            LockableList lockableList = this.parts;
            // Part records from any earlier parse are dropped before new ones are appended.
            lockableList.clearElements();
            TElMultiPartList multiPartList = new TElMultiPartList();
            TElMessageHeader messageHeader = new TElMessageHeader();
            // One-element array passed to the header parser alongside the header text, starting at
            // "utf-8".
            String[] charsets = {"utf-8"};
            String headerText = "Content-Type: ";
            if (contentTypeValue != null) {
                headerText = "Content-Type: ".concat(contentTypeValue);
            }
            // The given Content-Type is wrapped as a one-field header block, ending in a blank
            // line, so the MIME parser can read its boundary parameter.
            if (messageHeader.parse(SBUtils.ansiStringOfString(headerText.concat("\r\n\r\n")), charsets, false) != 0) {
                ValueUtils.throwHexError(1048580, "Failed to parse the header of a multipart message");
            }
            ValueUtils.unpackStringRef(charsets);
            // A non-zero result from either parse step becomes an error, and no parts are read.
            int parseResult = multiPartList.parse(messageHeader, input, "", "utf-8", "", (short) 17, false, false, false);
            multiPartList.getHeader();
            if (parseResult != 0) {
                ValueUtils.throwHexError(1048580, "Failed to parse the multipart message");
            }
            TElMessageHeaderField typeField = multiPartList.getHeader().getField("Content-Type", 0);
            // The assignment inside the condition sets contentType whenever the field exists. The
            // related parameters are read only when the value is multipart/related, ignoring case.
            if (typeField != null && ValueUtils.equalsIgnoreCaseNullable(this.contentType = typeField.getValue(), "multipart/related")) {
                this.relatedStart = typeField.getParamValue("start");
                this.relatedStartInfo = typeField.getParamValue("start-info");
                this.relatedType = typeField.getParamValue("type");
            }
            // One list is reused for every part. It is cleared after each part so lines do not
            // carry over into the next record.
            TElStringList extraHeaders = new TElStringList();
            int partsCount = multiPartList.getPartsCount();
            for (int i = 0; i < partsCount; i++) {
                TElMessagePart messagePart = multiPartList.getPart(i);
                DocumentRecord documentRecord = new DocumentRecord();
                // The record is appended before its fields are filled; the list holds the same
                // object, so later assignments still reach it.
                this.parts.appendItem(documentRecord);
                int fieldsCount = messagePart.getHeader().getFieldsCount();
                for (int j = 0; j < fieldsCount; j++) {
                    TElMessageHeaderField field = messagePart.getHeader().getField(j);
                    if (ValueUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Description")) {
                        documentRecord.name = field.getValue();
                    } else if (ValueUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Disposition")) {
                        // A plain form-data disposition is split into host, sender (the name
                        // parameter) and body (the filename parameter). Any other disposition is
                        // kept whole in host.
                        if (ValueUtils.equalsIgnoreCaseNullable(field.getValue(), "form-data")) {
                            documentRecord.host = field.getValue();
                            documentRecord.sender = field.getParamValue("name");
                            documentRecord.body = field.getParamValue("filename");
                        } else {
                            documentRecord.host = field.getBody();
                        }
                    } else if (ValueUtils.equalsIgnoreCaseNullable(field.getName(), "Content-ID")) {
                        documentRecord.user = field.getBody();
                    } else if (ValueUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Transfer-Encoding")) {
                        documentRecord.folder = field.getValue();
                    } else if (ValueUtils.equalsIgnoreCaseNullable(field.getName(), "Content-Type")) {
                        documentRecord.subject = field.getBody();
                    } else {
                        // Headers not mapped to a record field are kept as "Name: body" lines for
                        // uid. writeBody merges them back when writing.
                        String name = field.getName();
                        String line = ": ";
                        if (name != null) {
                            line = name.concat(": ");
                        }
                        String body = field.getBody();
                        if (line == null) {
                            line = body;
                        } else if (body != null) {
                            line = line.concat(body);
                        }
                        extraHeaders.add(line);
                    }
                }
                // A part with no extra headers leaves uid unset.
                if (extraHeaders.getCount() != 0) {
                    documentRecord.uid = extraHeaders.getText();
                    extraHeaders.clear();
                }
                // small parts stay in memory, larger ones go to a temporary file when a temp path is set
                if (ValueUtils.isNullOrEmpty(this.tempPath) || messagePart.getBodyLen() <= this.maxInMemoryPartSize) {
                    // Bodies up to the limit, or any body when tempPath is empty, are read from
                    // the part's start offset into an exact-size array. With the default limit a
                    // 102400-byte body stays in memory.
                    byte[][] buffer = {new byte[messagePart.getBodyLen()]};
                    SBStreams.setStreamPosition(input, messagePart.getStreamPosBegin());
                    SBStreams.streamRead(input, buffer);
                    documentRecord.content = buffer[0];
                } else {
                    String directory = this.tempPath;
                    // A separator is appended only when tempPath lacks one. For tempPath "/tmp"
                    // the file becomes "/tmp/SBB" followed by 20 random characters.
                    String separator = Character.toString((char) File.separatorChar);
                    String suffix;
                    if (separator == null) {
                        suffix = "";
                    } else {
                        suffix = "".concat(separator);
                    }
                    if (!SBStrUtils.stringEndsWith(directory, suffix)) {
                        if (directory == null) {
                            directory = suffix;
                        } else if (suffix != null) {
                            directory = directory.concat(suffix);
                        }
                    }
                    String filePath = "SBB";
                    if (directory != null) {
                        filePath = directory.concat("SBB");
                    }
                    String randomName = SBRandom.sbRndString(20);
                    if (filePath == null) {
                        filePath = randomName;
                    } else if (randomName != null) {
                        filePath = filePath.concat(randomName);
                    }
                    // The temporary file is created with mode 65, unlike the mode 66 used when
                    // reading part files.
                    TElFileStream fileStream = new TElFileStream(filePath, 65);
                    try {
                        SBStreams.copyStream(input, fileStream, messagePart.getStreamPosBegin(), messagePart.getBodyLen(), false);
                        // Rewound so later readers start at the beginning of the copied body.
                        SBStreams.streamRewind(fileStream);
                        documentRecord.stream = fileStream;
                    } catch (Exception e) {
                        CodeUtils.rethrow(e);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] getPartBytes(int index) {
        try {
            Throwable error = null;
            if (this.parts.items.size() == 0) {
                ValueUtils.throwHexError(1048577, "No parts in multipart message");
            }
            // Same checks and source order as writePartTo, but the bytes are returned to the
            // caller.
            if (index >= this.parts.items.size()) {
                ValueUtils.throwFormattedIndexError(1048577, "Part index if out of range: %d. Max part index is %d", new Object[]{Integer.valueOf(index), Integer.valueOf(this.parts.items.size() - 1)});
            }
            DocumentRecord documentRecord = (DocumentRecord) this.parts.items.get(index);
            TElStream stream = documentRecord.stream;
            byte[] data;
            if (stream != null) {
                // streamReadAll is called on the record's own stream, so the stream's position
                // afterward depends on that call.
                data = SBStreams.streamReadAll(stream);
            } else if (!ValueUtils.isNullOrEmpty(documentRecord.label)) {
                TElFileStream fileStream = new TElFileStream(documentRecord.label, 66);
                data = null;
                try {
                    data = CodeUtils.readAll(fileStream);
                } catch (Throwable e) {
                    error = e;
                }
                if (error != null) {
                    throw error;
                }
            } else {
                data = ValueUtils.cloneBytes(documentRecord.content);
            }
            return data;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void configureDns(TElSocket socket, int mode, String servers, int timeout) {
        // Static and unrelated to message state: it applies the server list and timeout to the
        // socket's DNS settings.
        ServerListUtils.assignServers(socket.getDNS().getServers(), servers);
        socket.getDNS().setTotalTimeout(timeout);
        // Mode 1 disables DNS. Modes 2 and 3 enable it with different allowed statuses, and only
        // mode 3 turns security on. Any other mode leaves the enabled flag as it was.
        switch (mode) {
            case 1:
                socket.getDNS().setEnabled(false);
                break;
            case 2:
                socket.getDNS().setEnabled(true);
                socket.getDNS().setAllowStatuses((byte) 11);
                socket.getDNS().setUseSecurity(false);
                break;
            case 3:
                socket.getDNS().setEnabled(true);
                socket.getDNS().setAllowStatuses((byte) 8);
                socket.getDNS().setUseSecurity(true);
                break;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at each call site, so checked exceptions pass without
        // a throws clause. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)"; the method never returns normally.
        throw (T) thrown;
    }
}
