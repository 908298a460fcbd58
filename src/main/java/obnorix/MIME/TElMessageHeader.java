/*
 * Holds one message header as two owned collections: generic header fields and parsed mail address
 * lists. parse walks raw header bytes field by field until an empty line, tracks the charset
 * announced by the first Content-Type field, then calls postProcessFields. postProcessFields moves
 * address fields that parse cleanly into the address lists and normalizes the parameters or
 * non-ASCII values of the rest. Lookups, deletes and setters by name count only matching entries,
 * so index 1 means the second field of that name. assemble writes address lists first and other
 * fields second, letting an optional handler skip items or stop at each stage.
 */
package obnorix.MIME;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public class TElMessageHeader extends TSBBaseObject
{
    /**
     * Start at -1 from the constructor and change only through setters and clone_2; nothing in
     * this class reads them otherwise.
     */
    protected int fStreamPosBegin;
    protected int fBodyLen;
    /**
     * Owns its TElMessageHeaderField items: deleteField, setField, postProcessFields,
     * getMailAddressList and clear free the fields they remove.
     */
    protected ArrayList fHeaderFields;
    /**
     * Owns its TElMailAddressList items; address fields moved here by postProcessFields or
     * getMailAddressList are no longer in fHeaderFields, and assemble writes them before the
     * generic fields.
     */
    protected ArrayList fAddressList;
    /**
     * Copied into each field created by parse, setField and addField, and passed to each address
     * list's assemble; changing it does not update fields that already exist.
     */
    protected boolean fAllowLongHeaderLines;

    public boolean getAllowLongLines()
    {
        return fAllowLongHeaderLines;
    }

    public void setAllowLongLines(boolean value)
    {
        fAllowLongHeaderLines = value;
    }
    
    /**
     * When false, postProcessFields leaves every address field in fHeaderFields instead of moving
     * it into fAddressList.
     */
    protected boolean fParseAddresses;

    public boolean getParseAddresses()
    {
        return fParseAddresses;
    }

    public void setParseAddresses(boolean value)
    {
        fParseAddresses = value;
    }
    
    /**
     * When true, postProcessFields calls combineParameters on fields that are neither address list
     * nor unstructured fields; when false, every kept field gets convertNonAsciiValues instead.
     */
    protected boolean FCombineParameters;

    public boolean getCombineParameters()
    {
        return FCombineParameters;
    }

    public void setCombineParameters(boolean value)
    {
        FCombineParameters = value;
    }

    /**
     * Deletes the specified Field from the Message object.
     */
    public final void deleteField(int index)
    {
        TElMessageHeaderField field;

        // The item is removed from the list before it is freed, so the list never holds a freed
        // field; the index must address an existing item.
        field = (TElMessageHeaderField)fHeaderFields.getItem(index);
        fHeaderFields.removeAt(index);
        
        Object[] tmpObjectArray;
        // The one-element array passes the reference by slot to SBUtils.freeAndNil; the local is
        // then read back from that slot. The same pattern is used for every release in this class.
        tmpObjectArray = new Object[1]; tmpObjectArray[0] = field; SBUtils.freeAndNil(tmpObjectArray); field = (TElMessageHeaderField)tmpObjectArray[0];
    }

    /**
     * Deletes the specified mail address list from the Message object.
     */
    public final void deleteMailAddressList(int index)
    {
        TElMailAddressList list;

        list = (TElMailAddressList)fAddressList.getItem(index);
        fAddressList.removeAt(index);
        
        Object[] tmpObjectArray1;
        tmpObjectArray1 = new Object[1]; tmpObjectArray1[0] = list; SBUtils.freeAndNil(tmpObjectArray1); list = (TElMailAddressList)tmpObjectArray1[0];
    }

    /**
     * Returns the Field object specified by the Index.
     */
    public final TElMessageHeaderField getField(int index)
    {
        TElMessageHeaderField result;

        result = null;

        // An index at or past the count yields null instead of reaching getItem.
        if (fHeaderFields.getCount() <= index)
            return result;

        result = (TElMessageHeaderField)fHeaderFields.getItem(index);
        return result;
    }

    /**
     * Returns the mail address list defined by the Index in the Message Object.
     */
    public final TElMailAddressList getMailAddressList(int index)
    {
        TElMailAddressList result;

        result = null;
        // Both a negative index and one past the end yield null.
        if ((index < 0) || (fAddressList.getCount() <= index))
            return result;

        result = (TElMailAddressList)fAddressList.getItem(index);
        return result;
    }

    /**
     * Parses the header fields of the Message Object from the given data.
     */
    public final int parse(AnsiString data, String[] charset, boolean strict)
    {
        int result;
        boolean isCType;
        TElMessageHeaderField aField;
        int parseRes;
        int p;
        String cht;

        isCType = false;
        result = 0;
        // Starts from the caller's charset; a Content-Type charset parameter found later replaces
        // it for the fields parsed after it.
        cht = charset[0];
        clear();
        // p is a one-based byte position, so byteAt(p - 1) is the byte at p and byteAt(p) is the
        // next one. A CR LF pair at the start of a field marks the empty line that ends the
        // header; null or exhausted data also ends the loop.
        p = 1;
        while (true)
        {
            // the header ends at the data end or at an empty line
            if ((((data == null) ? 0 : data.length())  <= p) || (((data.byteAt(p - 1) & 0xff) == (int)'\r') && ((data.byteAt(p) & 0xff) == (int)'\n')))
                break;

            aField = new TElMessageHeaderField();
            try
            {
                // Set before parsing so the field's own parser can honour it.
                aField.fAllowLongHeaderLines = getAllowLongLines();
                int[] tmpP = new int[]{ p };
                // The field parser moves p past what it consumed, passed through a one-element
                // array; the loop then continues from there.
                parseRes = aField.parse(data, tmpP, cht, strict);
                p = tmpP[0];

                // A field that came out without a name is freed and dropped, but p has still
                // advanced past its bytes.
                if (SBStrUtils.stringIsEmpty(aField.getName()))
                {
                    Object[] tmpObjectArray2;
                    tmpObjectArray2 = new Object[1]; tmpObjectArray2[0] = aField; SBUtils.freeAndNil(tmpObjectArray2); aField = (TElMessageHeaderField)tmpObjectArray2[0];
                    continue;
                }
            }
            catch (Throwable e)
            {
                // On any failure the half-built field is freed before rethrowing, because it was
                // never added to fHeaderFields.
                Object[] tmpObjectArray2;
                tmpObjectArray2 = new Object[1]; tmpObjectArray2[0] = aField; SBUtils.freeAndNil(tmpObjectArray2); aField = (TElMessageHeaderField)tmpObjectArray2[0];
                throw e;
            }

            fHeaderFields.add_2(aField);
            if (!isCType)
            {
                // Only the first Content-Type field is inspected; once isCType is true, later
                // Content-Type fields cannot change cht.
                isCType = SBMIME.wideSameText(aField.getName(), SBMIME.cwsContentType);
                if (isCType)
                {
                    int pIdx = aField.getParamIndexByName(SBMIME.cwsCharset);
                    if (pIdx >= 0)
                        cht = aField.getParamValue(pIdx);
                }
            }

            // Keeps the first result above 1 and otherwise 1 if any field returned 1. Example:
            // field results 1, 3, 2 give result 1, then 3, and 3 stays because result is no longer
            // at most 1.
            if ((parseRes == 1) && (result == 0))
            {
                result = 1;
            }
            else if ((parseRes > 1) && (result <= 1))
            {
                result = parseRes;
            }

        }
        // The caller's charset is overwritten only when a Content-Type field was seen and the
        // resulting charset is not empty.
        if (isCType && (!SBStrUtils.stringIsEmpty(cht)))
            charset[0] = cht;
        // Runs after all fields are collected, using the charset that may have just been updated.
        postProcessFields(charset[0], strict);
        return result;
    }

    public final TElMessageHeaderField setField(String aName, String value, int index, boolean deleteAdditional)
    {
        TElMessageHeaderField result;
        int i;

        result = null;
        // index counts only fields whose name matches, so index 0 updates the first such field;
        // deleteAdditional also clears that field's parameters.
        for (i = 0; i <= fHeaderFields.getCount() - 1; i++)
        {
            if (!SBMIME.wideSameText(((TElMessageHeaderField)fHeaderFields.getItem(i)).getName(), aName))
                continue;

            if (index == (int)0)
            {
                result = (TElMessageHeaderField)fHeaderFields.getItem(i);
                result.setValue(value);
                if (deleteAdditional)
                    result.clearParams();
                return result;
            }
            else
            {
                index--;
            }

        }
        // With fewer matches than index + 1 a new field is appended, whatever index was. Example:
        // two Received fields and index 5 add a third.
        result = new TElMessageHeaderField(aName, value);
        result.fAllowLongHeaderLines = fAllowLongHeaderLines;
        fHeaderFields.add_2(result);
        return result;
    }

    /**
     * Deletes a header field of the specified name and index from the message header.
     */
    public final void deleteField(String aName, int index)
    {
        int i;
        TElMessageHeaderField field;

        // A null or empty name deletes nothing.
        if ((aName == null) || (aName.length() == 0))
            return;

        for (i = 0; i <= fHeaderFields.getCount() - 1; i++)
        {
            field = (TElMessageHeaderField)fHeaderFields.getItem(i);
            if (!SBMIME.wideSameText(field.getName(), aName))
                continue;

            // Only the index-th match is removed; if there are fewer matches the header is left
            // unchanged.
            if (index == (int)0)
            {
                fHeaderFields.removeAt(i);
                
                Object[] tmpObjectArray3;
                tmpObjectArray3 = new Object[1]; tmpObjectArray3[0] = field; SBUtils.freeAndNil(tmpObjectArray3); field = (TElMessageHeaderField)tmpObjectArray3[0];
                return;
            }
            else
            {
                index--;
            }

        }
    }

    /**
     * Deletes a mail address list of the specified field name and index from the message header.
     */
    public final void deleteMailAddressList(String aName, int index)
    {
        int i;
        TElMailAddressList list;

        for (i = 0; i <= fAddressList.getCount() - 1; i++)
        {
            list = (TElMailAddressList)fAddressList.getItem(i);
            if (!SBMIME.wideSameText(list.getFieldName(), aName))
                continue;

            if (index == (int)0)
            {
                fAddressList.removeAt(i);
                
                Object[] tmpObjectArray4;
                tmpObjectArray4 = new Object[1]; tmpObjectArray4[0] = list; SBUtils.freeAndNil(tmpObjectArray4); list = (TElMailAddressList)tmpObjectArray4[0];
                return;
            }
            else
            {
                index--;
            }

        }
    }

    /**
     * Returns a particular Field defined by the Name and Index in the Message Object. The
     * fields are identified by index as there may be more than one field of the same name present.
     */
    public final TElMessageHeaderField getField(String aName, int index)
    {
        TElMessageHeaderField result;
        int i;

        result = null;
        for (i = 0; i <= fHeaderFields.getCount() - 1; i++)
        {
            // Null slots in the list are skipped, so they neither match nor use up an index.
            if ((fHeaderFields.getItem(i) == null) || !SBMIME.wideSameText(((TElMessageHeaderField)fHeaderFields.getItem(i)).getName(), aName))
                continue;

            if (index == (int)0)
            {
                result = (TElMessageHeaderField)fHeaderFields.getItem(i);
                return result;
            }
            else
            {
                index--;
            }

        }

        return result;
    }

    /**
     * Returns a particular mail address list defined by the field Name and Index in the Message Object.
     * If no such list exists yet, a matching header field is parsed into a new list.
     */
    public final TElMailAddressList getMailAddressList(String aName, int index)
    {
        TElMailAddressList result;
        int i;
        TElMessageHeaderField aField;

        result = null;
        // Existing address lists are searched first; each matching list decrements index.
        for (i = 0; i <= fAddressList.getCount() - 1; i++)
        {
            result = (TElMailAddressList)fAddressList.getItem(i);
            if (!SBMIME.wideSameText(result.getFieldName(), aName))
                continue;

            if (index == (int)0)
            {
                return result;
            }
            else
            {
                index--;
            }

        }

        // result is reset because the loop leaves it pointing at the last list examined.
        result = null;
        // The decremented index continues into the unparsed fields, so lists and raw fields of one
        // name share a single sequence. Example: one To list exists and index 1 is requested;
        // index is 0 here and the first To field is parsed.
        aField = getField(aName, index);
        if (aField == null)
            return result;

        result = new TElMailAddressList();
        try
        {
            // The field body is parsed without charset or strictness; only after parsing succeeds
            // is the field removed, freed and replaced by the named list.
            result.parse(aField.getBody());
            fHeaderFields.remove(aField);
            
            Object[] tmpObjectArray5;
            tmpObjectArray5 = new Object[1]; tmpObjectArray5[0] = aField; SBUtils.freeAndNil(tmpObjectArray5); aField = (TElMessageHeaderField)tmpObjectArray5[0];
            result.setFieldName(aName);
            fAddressList.add_2(result);
        }
        catch (Exception e)
        {
            // SBBaseClasses.defaultExceptionHandler decides whether the error is rethrown;
            // otherwise the partial list is freed and result is read back from the slot.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            
            Object[] tmpObjectArray6;
            tmpObjectArray6 = new Object[1]; tmpObjectArray6[0] = result; SBUtils.freeAndNil(tmpObjectArray6); result = (TElMailAddressList)tmpObjectArray6[0];
        }

        return result;
    }

    public final void setField(TElMessageHeaderField field)
    {
        int i;

        // Walks backwards so deleting at i does not shift entries that are still to be checked;
        // every same-name field is freed.
        for (i = fHeaderFields.getCount() - 1; i >= 0; i--)
        {
            if (SBMIME.wideSameText(((TElMessageHeaderField)fHeaderFields.getItem(i)).getName(), field.getName()))
                deleteField(i);
        }

        // The header takes ownership of the passed field.
        fHeaderFields.add_2(field);
    }

    /**
     * Assembles the content of the Message object pulling out the information
     * from all of its components.
     */
    public final int assemble(AnsiString[] sOut, String charset, TElHeaderEncoding encoding, TElMessagePartHandler handler)
    {
        int result;
        TSBBoolean skip = new TSBBoolean();
        TSBBoolean stop = new TSBBoolean();
        TAnsiStringMIMEStream stream;
        int i;
        TElMailAddressList list;
        TElMessageHeaderField field;
        AnsiString tmpOut;
        AnsiString oldOut;

        result = 0;
        tmpOut = null;
        // skip and stop are mutable flags the handler sets; skip is reset to false before each
        // callback so a request applies only to that stage or item.
        TSBBoolean.assign(false).fpcDeepCopy(stop);
        stream = new TAnsiStringMIMEStream();
        try
        {
            /* Call handler */
            TSBBoolean.assign(false).fpcDeepCopy(skip);
            // The handler runs at six kinds of stages: before, per item and after address lists,
            // then the same three for header fields.
            if (handler != null)
            {
                result = handler.onAssemble(stream, charset, encoding, "", "", TElOnAssembleState.astAddressFieldBefore, -1, "", skip, stop);
                // On stop the method returns the handler's result at once; nothing is appended to
                // sOut, and the finally block still frees the stream.
                if (TSBBoolean.assign(stop))
                    return result;
            }

            /* Assemble Addresses */
            if (TSBBoolean.not(skip))
            {
                // Skipping at the address-before stage omits all address lists; skipping at an
                // item stage omits only that item.
                for (i = 0; i <= fAddressList.getCount() - 1; i++)
                {
                    TSBBoolean.assign(false).fpcDeepCopy(skip);
                    if (handler != null)
                    {
                        result = handler.onAssemble(stream, charset, encoding, "", "", TElOnAssembleState.astAddressFieldItem, i, "", skip, stop);
                        if (TSBBoolean.assign(stop))
                            return result;
                    }

                    if (TSBBoolean.not(skip))
                    {
                        list = (TElMailAddressList)fAddressList.getItem(i);
                        // Lists with neither addresses nor groups produce no output line.
                        if ((list.getCount() != 0) || (list.getGroupsCount() != 0))
                        {
                            AnsiString tmpEmpty = SBUtils.emptyAnsiString();
                            String tmpString1 = list.getFieldName();
                            AnsiString[] tmpSOut = new AnsiString[1];
                            ArrayHelper.initialize(tmpSOut, 0);
                            tmpSOut[0] = tmpEmpty;
                            // Each handler call overwrites result, while a component's result is
                            // kept only when result is still 0.
                            int tmpAssemble = list.assemble(tmpString1, tmpSOut, charset, encoding, fAllowLongHeaderLines);
                            tmpOut = tmpSOut[0];
                            if (result == 0)
                                result = tmpAssemble;
                            SBMIMEStream.writeStringToStream(tmpOut, stream, 1, -1);
                            AnsiString[] tmpRelease = new AnsiString[1];
                            ArrayHelper.initialize(tmpRelease, 0);
                            tmpRelease[0] = tmpOut;
                            SBUtils.releaseString(tmpRelease);
                            tmpOut = tmpRelease[0];
                        }

                    }

                }

            }

            // The skip flag returned from after-stage callbacks is not consulted.
            if (handler != null)
            {
                TSBBoolean.assign(false).fpcDeepCopy(skip);
                result = handler.onAssemble(stream, charset, encoding, "", "", TElOnAssembleState.astAddressFieldAfter, -1, "", skip, stop);
                if (TSBBoolean.assign(stop))
                    return result;
            }

            /* Assemble Fields */
            TSBBoolean.assign(false).fpcDeepCopy(skip);
            if (handler != null)
            {
                result = handler.onAssemble(stream, charset, encoding, "", "", TElOnAssembleState.astHeaderFieldsBefore, -1, "", skip, stop);
                if (TSBBoolean.assign(stop))
                    return result;
            }

            // Header fields are written after all address lists.
            if (TSBBoolean.not(skip))
            {
                for (i = 0; i <= fHeaderFields.getCount() - 1; i++)
                {
                    TSBBoolean.assign(false).fpcDeepCopy(skip);
                    if (handler != null)
                    {
                        result = handler.onAssemble(stream, charset, encoding, "", "", TElOnAssembleState.astHeaderFieldItem, i, "", skip, stop);
                        if (TSBBoolean.assign(stop))
                            return result;
                    }

                    if (TSBBoolean.not(skip))
                    {
                        field = (TElMessageHeaderField)fHeaderFields.getItem(i);
                        // Null slots are passed over here too.
                        if (field != null)
                        {
                            AnsiString[] tmpSOut = new AnsiString[1];
                            ArrayHelper.initialize(tmpSOut, 0);
                            tmpSOut[0] = tmpOut;
                            int tmpAssemble1 = field.assemble(tmpSOut, charset, encoding);
                            tmpOut = tmpSOut[0];
                            if (result == 0)
                                result = tmpAssemble1;
                            SBMIMEStream.writeStringToStream(tmpOut, stream, 1, -1);
                            AnsiString[] tmpRelease = new AnsiString[1];
                            ArrayHelper.initialize(tmpRelease, 0);
                            tmpRelease[0] = tmpOut;
                            SBUtils.releaseString(tmpRelease);
                            tmpOut = tmpRelease[0];
                        }

                    }

                }

            }

            if (handler != null)
            {
                TSBBoolean.assign(false).fpcDeepCopy(skip);
                result = handler.onAssemble(stream, charset, encoding, "", "", TElOnAssembleState.astHeaderFieldsAfter, -1, "", skip, stop);
                if (TSBBoolean.assign(stop))
                    return result;
            }

            // The assembled header is appended to whatever sOut[0] already holds, and only when
            // something was written.
            if (stream.getSize() != 0)
            {
                oldOut = sOut[0];
                sOut[0] = SBStrUtils.sbConcatAnsiStrings(oldOut, stream.getAnsiData());
                AnsiString[] tmpRelease = new AnsiString[1];
                ArrayHelper.initialize(tmpRelease, 0);
                tmpRelease[0] = oldOut;
                SBUtils.releaseString(tmpRelease);
            }

        }
        finally
        {
            // Runs on normal return, early stop and exceptions alike.
            Object[] tmpObjectArray7;
            tmpObjectArray7 = new Object[1]; tmpObjectArray7[0] = stream; SBUtils.freeAndNil(tmpObjectArray7); stream = (TAnsiStringMIMEStream)tmpObjectArray7[0];
        }

        return result;
    }

    /**
     * Removes and frees all header fields and mail address lists.
     */
    public final void clear()
    {
        int i;

        // Null checks let clear run even if a list reference is null.
        if (fHeaderFields != null)
        {
            for (i = 0; i <= fHeaderFields.getCount() - 1; i++)
            {
                TElMessageHeaderField tmpFreeAndNil1 = (TElMessageHeaderField)fHeaderFields.getItem(i);
                // The slot is emptied before the item is freed, so the list never holds a freed
                // object between iterations.
                fHeaderFields.setItem(i, null);
                
                Object[] tmpObjectArray8;
                tmpObjectArray8 = new Object[1]; tmpObjectArray8[0] = tmpFreeAndNil1; SBUtils.freeAndNil(tmpObjectArray8); tmpFreeAndNil1 = (TElMessageHeaderField)tmpObjectArray8[0];
            }

            fHeaderFields.clear();
        }

        if (fAddressList != null)
        {
            for (i = 0; i <= fAddressList.getCount() - 1; i++)
            {
                TElMailAddressList tmpFreeAndNil2 = (TElMailAddressList)fAddressList.getItem(i);
                fAddressList.setItem(i, null);
                
                Object[] tmpObjectArray9;
                tmpObjectArray9 = new Object[1]; tmpObjectArray9[0] = tmpFreeAndNil2; SBUtils.freeAndNil(tmpObjectArray9); tmpFreeAndNil2 = (TElMailAddressList)tmpObjectArray9[0];
            }

            fAddressList.clear();
        }
    }

    /**
     * Used to create a copy of the current object and retrieve a reference to it. The new
     * object is returned and can be destroyed when it is no longer required.
     */
    public final TElMessageHeader clone_2()
    {
        TElMessageHeader result;
        int i;
        TElMessageHeaderField aField;
        TElMailAddressList aList;

        result = new TElMessageHeader();
        try
        {
            // Copies these flags and positions, then clones every field and address list one by
            // one.
            result.fAllowLongHeaderLines = fAllowLongHeaderLines;
            result.fStreamPosBegin = fStreamPosBegin;
            result.fBodyLen = fBodyLen;
            result.fParseAddresses = fParseAddresses;
            for (i = 0; i <= fHeaderFields.getCount() - 1; i++)
            {
                aField = ((TElMessageHeaderField)fHeaderFields.getItem(i)).clone_2();
                // If one clone comes back null, the partial copy is freed and its slot value
                // returned instead of a half-filled header.
                if (aField == null)
                {
                    Object[] tmpObjectArray10;
                    tmpObjectArray10 = new Object[1]; tmpObjectArray10[0] = result; SBUtils.freeAndNil(tmpObjectArray10); result = (TElMessageHeader)tmpObjectArray10[0];
                    return result;
                }

                result.fHeaderFields.add_2(aField);
            }

            for (i = 0; i <= fAddressList.getCount() - 1; i++)
            {
                aList = ((TElMailAddressList)fAddressList.getItem(i)).clone_2();
                if (aList == null)
                {
                    Object[] tmpObjectArray10;
                    tmpObjectArray10 = new Object[1]; tmpObjectArray10[0] = result; SBUtils.freeAndNil(tmpObjectArray10); result = (TElMessageHeader)tmpObjectArray10[0];
                    return result;
                }

                result.fAddressList.add_2(aList);
            }

            return result;
        }
        catch (Throwable e)
        {
            // The partial copy is freed before the error goes on to the caller.
            Object[] tmpObjectArray10;
            tmpObjectArray10 = new Object[1]; tmpObjectArray10[0] = result; SBUtils.freeAndNil(tmpObjectArray10); result = (TElMessageHeader)tmpObjectArray10[0];
            throw e;
        }
    }

    /**
     * Used to assign the previously acquired copy of the TElMessageHeader object to the
     * current object.
     */
    public final void assign(TElMessageHeader source)
    {
        int i;

        // Existing fields and lists are freed first; stream position and body length are left as
        // they are.
        clear();
        fAllowLongHeaderLines = source.fAllowLongHeaderLines;
        fParseAddresses = source.fParseAddresses;
        FCombineParameters = source.FCombineParameters;
        // Every field and list is cloned, so this header never shares items with source.
        for (i = 0; i <= source.fHeaderFields.getCount() - 1; i++)
            fHeaderFields.add_2(((TElMessageHeaderField)source.fHeaderFields.getItem(i)).clone_2());

        for (i = 0; i <= source.fAddressList.getCount() - 1; i++)
            fAddressList.add_2(((TElMailAddressList)source.fAddressList.getItem(i)).clone_2());
    }

    /**
     * Returns true if a field by the given name exists in the Message Object.
     */
    public final boolean fieldExists(String aName)
    {
        boolean result;
        int i;

        result = false;
        for (i = 0; i <= fHeaderFields.getCount() - 1; i++)
        {
            // Returns on the first match; an empty list gives false.
            result = SBMIME.wideSameText(((TElMessageHeaderField)fHeaderFields.getItem(i)).getName(), aName);
            if (result)
                return result;
        }

        return result;
    }

    /**
     * Adds a field to the Message Object. The FieldName and FieldValue need to be passed to
     * formulate the actual field. If WriteOnce is set to true and if there is a field on that name
     * present in the message then that field is overwritten with the new information.
     */
    public final TElMessageHeaderField addField(String fName, String value, boolean writeOnce)
    {
        TElMessageHeaderField result;

        result = null;
        if (!writeOnce)
        {
            result = new TElMessageHeaderField(fName, value);
            result.fAllowLongHeaderLines = fAllowLongHeaderLines;
            fHeaderFields.add_2(result);
        }
        else
        {
            // With writeOnce only the first same-name field is reused; further fields of that name
            // stay.
            result = getField(fName, 0);
            if (result != null)
            {
                result.clear();
                // The name is reset after clear, so the stored spelling becomes the caller's.
                result.fName = fName;
                result.setValue(value);
            }
            else
                result = addField(fName, value, false);
        }

        return result;
    }

    /**
     * Adds an address to the message by directly passing an address list to the method.
     * This allows addresses to be set directly rather using only a String format.
     */
    public final void addMailAddressList(TElMailAddressList addrList)
    {
        // A null list is ignored; a non-null one becomes owned by this header.
        if (addrList != null)
            fAddressList.add_2(addrList);
    }

    public ArrayList getAddressList()
    {
        // Returns the internal list itself, so changes made through it alter this header.
        return fAddressList;
    }

    public int getBodyLen()
    {
        return fBodyLen;
    }

    public void setBodyLen(int value)
    {
        fBodyLen = value;
    }

    public final int getFieldsCount()
    {
        return fHeaderFields.getCount();
    }

    public ArrayList getHeaderFields()
    {
        return fHeaderFields;
    }

    /**
     * The number of TElMailAddressList objects in the Message Object.
     */
    public final int getMailAddressListCount()
    {
        return fAddressList.getCount();
    }

    public int getStreamPosBegin()
    {
        return fStreamPosBegin;
    }

    public void setStreamPosBegin(int value)
    {
        fStreamPosBegin = value;
    }

    public TElMessageHeader()
    {
        super();
        // Both values stay -1 until set through their setters.
        fStreamPosBegin = -1;

        fBodyLen = -1;

        fHeaderFields = new ArrayList();
        fAddressList = new ArrayList();
        fAllowLongHeaderLines = false;
        fParseAddresses = true;
        FCombineParameters = true;
    }

    public final boolean parseAddressListField(TElMessageHeaderField field, String charset, boolean strict)
    {
        boolean result;
        TElMailAddressList list;

        // The list is named after the field and parsed from its value with the given charset and
        // strictness.
        list = new TElMailAddressList();
        result = true;
        try
        {
            list.setFieldName(field.getName());
            list.parse(field.getValue(), charset, strict);
            // The list is added only after parsing succeeds.
            fAddressList.add_2(list);
        }
        catch (Exception e)
        {
            // If the exception handler does not rethrow, false tells postProcessFields to keep the
            // field as a plain header field.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
            result = false;
            
            Object[] tmpObjectArray11;
            tmpObjectArray11 = new Object[1]; tmpObjectArray11[0] = list; SBUtils.freeAndNil(tmpObjectArray11); list = (TElMailAddressList)tmpObjectArray11[0];
        }

        return result;
    }

    public final void postProcessFields(String charset, boolean strict)
    {
        int i;
        TElMessageHeaderField field;

        i = 0;
        // The count is read on every pass because removals shrink the list.
        while (i <= fHeaderFields.getCount() - 1)
        {
            field = (TElMessageHeaderField)fHeaderFields.getItem(i);
            // address list fields that parse successfully are moved to the address lists
            if ((!fParseAddresses || !SBMIME.isAddressListField(field.getName(), false)) || !parseAddressListField(field, charset, strict))
            {
                // fParsing is set only around combineParameters or convertNonAsciiValues. Example:
                // To parsed cleanly is moved away; Subject, an unstructured field, gets
                // convertNonAsciiValues; Content-Type gets combineParameters when
                // FCombineParameters is true.
                field.fParsing = true;
                if (FCombineParameters &&
                    !SBMIME.isAddressListField(field.getName(), false) && !SBMIME.isUnstructuredField(field.getName()))
                    field.combineParameters(charset, strict);
                else
                    field.convertNonAsciiValues(charset, strict);
                // i advances only when the field stays; after a removal the next field has shifted
                // into slot i.
                i++;
                field.fParsing = false;
            }
            else
            {
                // The field's data now lives in the address list, so the field is removed and
                // freed.
                fHeaderFields.removeAt(i);
                
                Object[] tmpObjectArray12;
                tmpObjectArray12 = new Object[1]; tmpObjectArray12[0] = field; SBUtils.freeAndNil(tmpObjectArray12); field = (TElMessageHeaderField)tmpObjectArray12[0];
            }

        }
    }

    @Override
    public void Destroy()
    {
        // clear frees every owned field and list before the two containers themselves are
        // released.
        clear();
        
        Object[] tmpObjectArray13;
        tmpObjectArray13 = new Object[1]; tmpObjectArray13[0] = fHeaderFields; SBUtils.freeAndNil(tmpObjectArray13); fHeaderFields = (ArrayList)tmpObjectArray13[0];
    
        Object[] tmpObjectArray14;
        tmpObjectArray14 = new Object[1]; tmpObjectArray14[0] = fAddressList; SBUtils.freeAndNil(tmpObjectArray14); fAddressList = (ArrayList)tmpObjectArray14[0];

        super.Destroy();
    }

}
