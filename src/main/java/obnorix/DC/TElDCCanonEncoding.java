/*
 * Serializes a TElDCNode tree to bytes and parses it back, as the encoding whose name is
 * "Canonical". Each field is a 4-byte big-endian length followed by that many bytes. A node is one
 * length-prefixed block holding its UTF-8 name, its UTF-8 value, one length-prefixed block of
 * parameter strings and one length-prefixed block of child nodes. encode goes through encodeNode,
 * which recurses over children using encodeString and encodeArray, and decode goes through
 * decodeNode, which recurses the same way using readStringFromStream and readUInt32FromStream.
 * Each read gets a byte budget from its caller and throws EElDCEncodingError when a declared
 * length would pass it, so a nested field cannot claim more bytes than its enclosing block.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EElDCEncodingError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCCanonEncoding extends TElDCEncoding
{
    public TElDCCanonEncoding()

    {

    }


    /**
     * Decodes one node from the current stream position into node; the processed holder is local,
     * so the byte count that decodeNode gathers is dropped. With processedCount 0 and 50 bytes
     * left in the stream, the budget is 50.
     */
    @Override
    public void  decode(TElDCNode node, TElStream stream, int processedCount)
    {
        int[] processed = new int[1];

        processed[0] = 0;

        // A positive processedCount is used as the budget;
        // otherwise the budget is every byte left in the stream.
        decodeNode(node, stream, (processedCount > 0) ? processedCount : (int)(SBStreams.streamBytesRemaining(stream)), processed);
    }

    @Override
    public void  encode(TElDCNode node, TElStream stream)
    {
        // Writes the whole encoded tree in one call, starting with the outer length prefix that
        // encodeNode puts first.
        SBStreams.streamWrite(
            stream, encodeNode(node));
    }

    @Override
    public String  getDescription()
    {
        return "Canonical DC encoding";
    }

    @Override
    public String  getName()
    {
        return "Canonical";
    }

    /**
     * Reads one node written by encodeNode, fills in node's name, value, parameters and children
     * in stream order, and stores in processedCount[0] the bytes consumed. The outer length must
     * fit in parentLength minus its own 4 bytes. The name and value are read within that length,
     * the parameter block must fit what is left after its 4-byte size, and the child block is read
     * from the rest. Parameters and children are appended to whatever node already holds.
     */
    public final void  decodeNode(TElDCNode node, TElStream stream, int parentLength, int[] processedCount)
    {
        // Scratch counter that each helper call overwrites with the bytes it consumed.
        int[] processed = new int[1];
        int length;
        String str;
        int len;
        int totalEntriesSize;
        int submoduleIndex;

        TElDumper dbgDumper = SBDumper.Dumper;
        // Logging runs only when a dumper is installed and its level ordinal is not zero.
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            { TElDumper d = SBDumper.Dumper; if (d != null) { if (stream != null) { d.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", "Stream:"); d.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", stream);} } } 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", 
                "Count: " + SBStrUtils.intToStr(parentLength)); 
            
        }

        processedCount[0] = 0;

        // Outer block length; a value with the top bit set comes back negative and is rejected
        // below.
        length = readUInt32FromStream(stream, parentLength);

        // For parentLength 20 the node body may be at most 16 bytes, since the length field itself
        // takes 4.
        if ((length < 0) || (parentLength - 4 < length))
        {
            throw new EElDCEncodingError("Invalid format");
        }

        processedCount[0] += 4;

        // Extracting name.
        processed[0] = 0;

        // The name's budget is the whole body length; processed[0] becomes 4 plus the name's byte
        // count.
        str = readStringFromStream(stream, length, processed);

        len = processed[0];
        processedCount[0] += len;

        node.setName(str);

        // length now holds what remains of the body for the value, the parameters and the
        // children.
        length -= len;

        // Read object value.
        processed[0] = len;

        // readStringFromStream sets processed[0] to zero first, so the value stored just above
        // does not carry over.
        str = readStringFromStream(stream, length, processed);

        len = processed[0];
        processedCount[0] += len;

        node.setValue(str);

        length -= len;

        // Getting length of the all entries (i.e. parameters).
        totalEntriesSize = readUInt32FromStream(stream, length);

        // The 4-byte size field is taken out before the check, so the parameter block must fit
        // within what is left after it.
        length -= 4;

        if ((totalEntriesSize < 0) || (length < totalEntriesSize))
        {
            throw new EElDCEncodingError("Invalid format");
        }

        processedCount[0] += 4;

        // The size is unsigned: loop until it is used up
        while (totalEntriesSize != 0)
        {
            processed[0] = len;
         
            // Extracting parameter.
            str = readStringFromStream(stream, totalEntriesSize, processed);
            // len is 4 plus the string's byte count, which readStringFromStream kept within
            // totalEntriesSize, so the counter cannot go below zero and shrinks by at least 4 on
            // each pass.
            len = processed[0];

            node.getParams().add(str);

            totalEntriesSize -= len;

            // length shrinks as well, so the child block is later checked against the bytes left
            // after the parameters.
            length -= len;

            processedCount[0] += len;
        }

        // Accessing size of submodules collection.
        totalEntriesSize = readUInt32FromStream(stream, length);

        // Unlike the parameter size, this 4-byte field is not taken out of length; the 4 is
        // subtracted inside the check instead.
        if ((totalEntriesSize < 0) || (length - 4 < totalEntriesSize))
        {
            throw new EElDCEncodingError("Invalid format");
        }

        processedCount[0] += 4;

        // Retrieving sub-nodes.
        while (totalEntriesSize != 0)
        {
            // addNode returns the index of a new child, which the recursive call then fills in
            // place.
            submoduleIndex = node.addNode();

            // Decoding a sub-module.
            decodeNode(node.getNode(submoduleIndex), stream, totalEntriesSize, processed);
            // A child takes at least 20 bytes (five 4-byte fields), and the bounds checked inside
            // it keep it within its budget, so this loop ends at zero or throws.
            len = processed[0];

            totalEntriesSize -= len;
            processedCount[0] += len;
        }

        dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", 
                "Node Name: " + node.getName()); 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", 
                "Node Value: " + node.getValue()); 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", 
                "Node NodeCount: " + SBStrUtils.intToStr(node.getNodeCount())); 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "DecodeNode", 
                "Processed: " + SBStrUtils.intToStr(processedCount[0] & 0xffffffffL)); 
            
        }
    }

    /**
     * Reads a 4-byte big-endian value as a signed int after checking that parentLength leaves room
     * for it. Bytes 00 00 01 02 give 258, while 80 00 00 00 gives a negative int, which callers
     * treat as invalid. It throws when fewer than 4 bytes arrive from the stream.
     */
    public final int readUInt32FromStream(TElStream value, int parentLength)
    {
        byte[] arr = new byte[0];
        byte[] v = new byte[4];
        int read;
        int result;

        TElDumper dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            { TElDumper d = SBDumper.Dumper; if (d != null) { if (value != null) { d.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", "Stream:"); d.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", value);} } } 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", 
                "MaxCount: " + SBStrUtils.intToStr(parentLength)); 
            
        }

        // Checked before reading, so no bytes are consumed when the budget is already too small.
        if (parentLength < 4)
        {
            throw new EElDCEncodingError("Invalid format");
        }

        // arr takes the size of v, four bytes, so the read below asks for exactly the length
        // field.
        arr = (byte[])ArrayHelper.resizeArray(arr, v, false, true);

        { TElStream stream = value; byte[][] buffer = new byte[1][]; ArrayHelper.initElements(buffer, 0); buffer[0] = arr; read = SBStreams.streamReadAvailable(stream, buffer); arr = buffer[0]; };

        // A short read, such as at end of stream, is a format error rather than a partial value.
        if (read != 4)
        {
            throw new EElDCEncodingError("Invalid format");
        }

        result = SBBufferUtils.getDWordFromByteArrayBE(arr, 0);

        dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadUInt32FromStream", "Result: " + SBStrUtils.intToStr(result & 0xffffffffL)); 
        

        return result;
    }

    /**
     * Reads a length-prefixed UTF-8 string and sets processedCount[0] to 4 plus its byte length.
     * With parentLength 10, a prefix of 6 is accepted and consumes 10 bytes. A prefix of 7 is
     * rejected, because only 6 bytes remain after the prefix.
     */
    public final String readStringFromStream(TElStream value, int parentLength, int[] processedCount)
    {
        String result = "";
        byte[] arr = new byte[0];
        int len;
        int read;

        TElDumper dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            { TElDumper d = SBDumper.Dumper; if (d != null) { if (value != null) { d.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", "Stream:"); d.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", value);} } } 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", 
                "MaxCount: " + SBStrUtils.intToStr(parentLength)); 
            
        }

        processedCount[0] = 0;

        len = readUInt32FromStream(value, parentLength);
        processedCount[0] += 4;

        if ((len < 0) || (parentLength - 4 < len))
        {
            throw new EElDCEncodingError("Invalid format");
        }

        // The buffer is sized to the declared length, so the read asks for exactly the string's
        // bytes and no more.
        arr = (byte[])ArrayHelper.resizeArray(arr, new byte[len], false, true);

        { TElStream stream = value; byte[][] buffer = new byte[1][]; ArrayHelper.initElements(buffer, 0); buffer[0] = arr; read = SBStreams.streamReadAvailable(stream, buffer); arr = buffer[0]; };

        if (read != len)
        {
            throw new EElDCEncodingError("Invalid format");
        }

        processedCount[0] += len;

        // Bytes are decoded as UTF-8, matching the strToUTF8 conversion in encodeString.
        result = SBStrUtils.utf8ToStr(arr);

        dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", 
                "Read: " + SBStrUtils.intToStr(processedCount[0] & 0xffffffffL)); 
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "ReadStringFromStream", 
                "Result: " + result); 
            
        }

        return result;
    }

    /**
     * Prefixes value with its length as 4 big-endian bytes, so {AA, BB} becomes 00 00 00 02 AA BB;
     * a null value gets length zero. encodeNode uses it to wrap the parameter block, the child
     * block and the whole node body.
     */
    public final byte[] encodeArray(byte[] value)
    {
        byte[] result;

        TElDumper dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            { TElDumper d = SBDumper.Dumper; if (d != null) { d.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", "Arr:"); d.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", value, 0, (value != null) ? value.length : 0 ); } } 
            
        }

        result = SBBufferUtils.sbConcatArrays(
            SBBufferUtils.getByteArrayFromDWordBE(
            (value != null) ? value.length : 0), value);

        dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            { TElDumper d = SBDumper.Dumper; if (d != null) { d.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", "Result:"); d.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeArray", result, 0, (result != null) ? result.length : 0 ); } } 
            
        }

        return result;
    }

    /**
     * Converts value to UTF-8 and prefixes the byte count, not the character count. A
     * two-character string whose second character takes two UTF-8 bytes therefore gets length 3.
     */
    public final byte[] encodeString(String value)
    {
        byte[] toBeEncoded;
        byte[] result;

        TElDumper dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeString", 
                "S: " + value);
        }

        toBeEncoded = SBStrUtils.strToUTF8(value);

        result = SBBufferUtils.sbConcatArrays(
            SBBufferUtils.getByteArrayFromDWordBE(
            (toBeEncoded != null) ? toBeEncoded.length : 0), toBeEncoded);

        dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            { TElDumper d = SBDumper.Dumper; if (d != null) { d.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeString", "Result:"); d.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeString", result, 0, (result != null) ? result.length : 0 ); } } 
            
        }

        return result;
    }

    /**
     * Builds the name, value, parameter block and child block in that order, then wraps them in
     * one length prefix that decodeNode reads back. Parameters and children are each encoded first
     * and then sorted, so nodes that differ only in the order of their parameters or children
     * encode identically. Decoding keeps stream order, so a round trip returns parameters and
     * children in this sorted order rather than in their original order.
     */
    public final byte[] encodeNode(TElDCNode node)
    {
        byte[] result;
        byte[] parameters;
        byte[] subNodes;
        TElByteArrayList list = null;

        TElDumper dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            if (node != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", 
                    "Node Name: " + node.getName()); 
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", 
                    "Node Value: " + node.getValue()); 
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", 
                    "Node NodeCount: " + SBStrUtils.intToStr(node.getNodeCount())); 
                    
            }
        }

        try
        {
            // One list serves both passes: it is cleared between them and released in the finally
            // block even when encoding throws.
            list = new TElByteArrayList();
            parameters = SBUtils.emptyArray();

            for (int i = 0, last = node.getParams().getCount() - 1; i <= last; i++)
            {
                list.add(encodeString(node.getParams().getString(i)));
            }

            // The items sorted here are encoded forms, length prefixes included.
            list.sort();

            for (int i = 0, last = list.getCount() - 1; i <= last; i++)
            {
                parameters = SBBufferUtils.sbConcatArrays(
                    parameters, list.getItem(i));
            }

            // Wraps the joined parameters in the size field that decodeNode reads as
            // totalEntriesSize; with no parameters the block is 00 00 00 00.
            parameters = encodeArray(parameters);

            list.clear();

            subNodes = SBUtils.emptyArray();

            for (int i = 0, last = node.getNodeCount() - 1; i <= last; i++)
            {
                // Each child is fully encoded, with its own outer prefix, before the sort.
                list.add(encodeNode(node.getNode(i)));
            }

            list.sort();

            for (int i = 0, last = list.getCount() - 1; i <= last; i++)
            {
                subNodes = SBBufferUtils.sbConcatArrays(
                    subNodes, list.getItem(i));
            }

            subNodes = encodeArray(subNodes);

            // Field order must match the read order in decodeNode: name, value, parameters,
            // children.
            parameters = SBBufferUtils.sbConcatArrays(
                SBBufferUtils.sbConcatArrays(
                    encodeString(node.getName()),
                    encodeString(node.getValue()), parameters), subNodes);

            // The outer prefix covers all four fields, and decodeNode checks it against its
            // budget.
            result = encodeArray(parameters);
        }
        finally
        {
            { if (list != null) { Object[] listRef = {list}; SBUtils.freeAndNil(listRef); list = (TElByteArrayList) listRef[0]; } };
        }

        dbgDumper = SBDumper.Dumper;
        if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0))
        {
            { TElDumper d = SBDumper.Dumper; if (d != null) { d.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", "Result:"); d.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DC", "SBDCCanonEnc", "TElDCCanonEncoding", "EncodeNode", result, 0, (result != null) ? result.length : 0 ); } } 
            
        }

        return result;
    }

    /**
     * Has an empty body; the static block below calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }


    static {
        fpc_init_typed_consts_helper();
    }
}
