/*
 * Keeps a PDF dictionary as a list of named child objects on top of the array base class, and
 * keeps its rendered bytes in step with every edit. Adding or setting an entry links the child to
 * this dictionary as its parent, then calls refresh. When rendering is on, refresh writes each
 * "/name value" pair through writeChildren into a memory stream and wraps the result in "<<" and
 * ">>" inside FData. The typed add methods resolve an existing entry through a reference, then
 * either update that object in place or build a new entry through SBPDFCore helpers.
 */
package obnorix.PDF;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;

public class TElPDFDictionary extends TElPDFArray
{

    public TElPDFDictionary(TElPDFFile file)
    {
        super(file);
    }

    public TElPDFDictionary()
    {
    }

    /**
     * Unlike setItemByName, this does not look the name up first, so a repeated name is handled
     * however the list's addObject handles it; obj must not be null because its parent field is
     * written directly.
     */
    public void add(String name, TElPDFObject obj)
    {
        flist.addObject(name, obj);
        obj.FParent = this;
        // Re-renders so FData includes the new entry when rendering is enabled.
        this.refresh();
    }
    
    /**
     * A new string entry is built through SBPDFCore when useExisting is false or the resolved
     * entry is not a string. Otherwise the existing string object is changed in place, so every
     * holder of that object sees the new value.
     */
    public final void addString(String name, String value, TPDFStringEncoding encoding, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            // An unresolved reference leaves obj as the reference itself, and the type check below
            // is then made against the reference.
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFString) || !useExisting)
            SBPDFCore.addStringObjectToDictionary(this, name, SBUtils.bytesOfString(value), encoding);
        else
        {
            TElPDFString str = (TElPDFString)obj;
            str.setEncoding(encoding);
            str.setStr(value);
            // The child is refreshed before the dictionary, so the dictionary re-renders from the
            // child's updated state.
            str.refresh();
            this.refresh();
        }
    }
			
    /**
     * Returns null when the name is absent.
     */
    public final TElPDFObject getItemByName(String name)
    {
        int i = this.flist.indexOf(name);
        if (i < 0)
            return null;
        else
            return (TElPDFObject)this.flist.getObject(i);
    }
    
    /**
     * An existing name keeps its position and only its object is replaced; a new name is appended
     * and the object is attached at the index that add returns.
     */
    public final void setItemByName(String name, TElPDFObject obj)
    {
        int i = this.flist.indexOf(name);
        if (i < 0)
        {
            i = this.flist.add(name);
            this.flist.setObject(i, obj);
        }
        else
            this.flist.setObject(i, obj);
        obj.FParent = this;
        this.refresh();
    }

    /**
     * Converts the byte name with stringOfBytes, so it shares one key space with the String
     * overload.
     */
    public void add(byte[] name, TElPDFObject obj)
    {
        flist.addObject(SBUtils.stringOfBytes(name), obj);
        obj.FParent = this;
        this.refresh();
    }
    
    /**
     * Same flow as the String overload, but an existing string receives the raw bytes through
     * setBinaryValue.
     */
    public final void addString(String name, byte[] value, TPDFStringEncoding encoding, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFString) || !useExisting)
            SBPDFCore.addStringObjectToDictionary(this, name, value, encoding);
        else
        {
            TElPDFString str = (TElPDFString)obj;
            str.setEncoding(encoding);
            str.setBinaryValue(value);
            str.refresh();
            this.refresh();
        }
    }
			
    public final TElPDFObject getItemByName(byte[] name)
    {
        return getItemByName(SBUtils.stringOfBytes(name));
    }
    
    public final void setItemByName(byte[] name, TElPDFObject obj)
    {
         setItemByName(SBUtils.stringOfBytes(name), obj);
    }

    /**
     * Reuses an existing boolean only when useExisting is set and the resolved entry is a
     * TElPDFBoolean; otherwise a new boolean entry is added.
     */
    public final void addBoolean(String name, boolean value, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFBoolean) || !useExisting)
            SBPDFCore.addBooleanObjectToDictionary(this, name, value);
        else
        {
            TElPDFBoolean bl = (TElPDFBoolean)obj;
            bl.setBool(value);
            bl.refresh();
            this.refresh();
        }
    }

    /**
     * An existing entry counts as a match when it is a TElPDFReal, which also holds integers
     * through setIntValue. The new-entry path narrows value to int, so 4294967297 becomes 1, while
     * the in-place path keeps the full long.
     */
    public final void addInt(String name, long value, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFReal) || !useExisting)
            SBPDFCore.addIntObjectToDictionary(this, name, (int)value);
        else
        {
            TElPDFReal r = (TElPDFReal)obj;
            r.setIntValue((long)value);
            r.refresh();
            this.refresh();
        }
    }

    /**
     * Reuses an existing name object only when useExisting is set; otherwise the value goes in as
     * a new name entry.
     */
    public final void addName(String name, String value, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFName) || !useExisting)
            SBPDFCore.addNameObjectToDictionary(this, name, value);
        else
        {
            TElPDFName n = (TElPDFName)obj;
            n.setName(value);
            n.refresh();
            this.refresh();
        }
    }

    /**
     * Updates an existing TElPDFReal in place when useExisting is set; otherwise a new real entry
     * is added.
     */
    public final void addReal(String name, double value, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFReal) || !useExisting)
            SBPDFCore.addRealObjectToDictionary(this, name, value);
        else
        {
            TElPDFReal r = (TElPDFReal)obj;
            r.setRealValue(value);
            r.refresh();
            this.refresh();
        }
    }

    /**
     * An existing array is reused only if it has exactly four real items. Any other shape, such as
     * three items, is cleared and refilled with four fresh reals. Values go in the order left,
     * top, right, bottom.
     */
    public final void addRealRect(String name, double left, double top, double right, double bottom, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFArray) || !useExisting)
            SBPDFCore.addRealRectangleObjectToDictionary(this, name, left, top, right, bottom);
        else
        {
            TElPDFArray a = (TElPDFArray)obj;
            if (a.getCount() != 4 || !(a.getItem(0) instanceof TElPDFReal) ||
                     !(a.getItem(1) instanceof TElPDFReal) ||
                     !(a.getItem(2) instanceof TElPDFReal) ||
                     !(a.getItem(3) instanceof TElPDFReal))
            {
                a.clear();
                for (int i = 0; i <= 3; i++)
                    a.add(new TElPDFReal(FFile));
            }
            ((TElPDFReal)a.getItem(0)).setRealValue(left);
            ((TElPDFReal)a.getItem(1)).setRealValue(top);
            ((TElPDFReal)a.getItem(2)).setRealValue(right);
            ((TElPDFReal)a.getItem(3)).setRealValue(bottom);
            // Refreshes run from the inside out, items first, then the array, then this
            // dictionary, so each level renders from its already updated children.
            a.getItem(0).refresh();
            a.getItem(1).refresh();
            a.getItem(2).refresh();
            a.getItem(3).refresh();
            a.refresh();
            this.refresh();
        }
    }

    /**
     * Same rules as addRealRect, but each item is set with setIntValue.
     */
    public final void addRect(String name, int left, int top, int right, int bottom, boolean useExisting)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj instanceof TElPDFRef)
        {
            TElPDFRef r = (TElPDFRef)obj;
            if (r.getObj() != null)
                obj = r.getObj().getObj();
        }
        if (!(obj instanceof TElPDFArray) || !useExisting)
            SBPDFCore.addRectangleObjectToDictionary(this, name, left, top, right, bottom);
        else
        {
            TElPDFArray a = (TElPDFArray)obj;
            if (a.getCount() != 4 || !(a.getItem(0) instanceof TElPDFReal) ||
                     !(a.getItem(1) instanceof TElPDFReal) ||
                     !(a.getItem(2) instanceof TElPDFReal) ||
                     !(a.getItem(3) instanceof TElPDFReal))
            {
                a.clear();
                for (int i = 0; i <= 3; i++)
                    a.add(new TElPDFReal(FFile));
            }
            ((TElPDFReal)a.getItem(0)).setIntValue(left);
            ((TElPDFReal)a.getItem(1)).setIntValue(top);
            ((TElPDFReal)a.getItem(2)).setIntValue(right);
            ((TElPDFReal)a.getItem(3)).setIntValue(bottom);
            a.getItem(0).refresh();
            a.getItem(1).refresh();
            a.getItem(2).refresh();
            a.getItem(3).refresh();
            a.refresh();
            this.refresh();
        }
    }

    /**
     * Copies children in order under the same names and points each copy's parent at the new
     * dictionary. fRender is forced on, so the copy is rendered whatever the source's flag was.
     */
    @Override
    public TElPDFObject createCopy()
    {
        TElPDFDictionary result = new TElPDFDictionary(FFile);
        this.copyBaseProps(result);
        for (int I = 0, stop = (int)this.getCount(); I < stop; I++)
        {
            TElPDFObject oc = this.getItem(I).createCopy();
            result.flist.addObject(this.getNames(I), oc);
            oc.FParent = result;
        }
        result.fRender = true;
        result.refresh();
        return result;
    }

    /**
     * Index is narrowed to int for the list lookup.
     */
    public final String getNames(long Index)
    {
        return this.flist.getString((int)Index);
    }

    /**
     * When fRender is false, FData keeps its old bytes. Otherwise it is rebuilt in two passes: the
     * children go to a memory stream first, then are copied into FData after "<<" and sp_before.
     */
    @Override
    public void refresh()
    {
        byte[] s = new byte[0];

        if (fRender)
        {
            try
            {
                TElMemoryStream stream = new TElMemoryStream();
                try
                {
                    this.writeChildren(stream);
                    // The buffer is sized from the stream, and the position is reset because
                    // writing leaves it at the end.
                    s = new byte[(int)SBStreams.streamSize(stream)];
                    stream.setPosition(0);
                    byte[][] buffer = {s};
                    SBStreams.streamRead(stream, buffer);
                    s = buffer[0];
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {stream});
                }
                // 128 bytes is only the starting capacity; addB may replace the array with a
                // larger one.
                FData = new byte[128];
                // addB appends at the given position, may replace the array and returns the new end position
                byte[][] data = {FData};
                int pos = SBPDFCore.addB(data, 0, SBUtils.bytesOfString("<<"));
                FData = data[0];
                pos = SBPDFCore.addB(data, pos, sp_before);
                FData = data[0];
                // child offsets are shifted by the dictionary prefix
                for (int I = 0, stop = (int)this.flist.getCount() - 1; I <= stop; I++)
                    ((TElPDFObject)this.flist.getObject(I)).FOffset += pos;
                // With an empty sp_before, pos is 2 here, so a child that started at offset 0 in
                // the children bytes now sits at offset 2.
                pos = SBPDFCore.addB(data, pos, s);
                FData = data[0];
                pos = SBPDFCore.addB(data, pos, SBUtils.bytesOfString(">>"));
                FData = data[0];
                // Trims FData to pos, dropping the unused capacity.
                FData = (byte[])ArrayHelper.resize(FData, new byte[pos], false, true);
            }
            finally
            {
                SBUtils.releaseArray(new byte[][] {s});
            }
        }
        else
            return;
    }

    /**
     * Does nothing when the name is absent; otherwise removes the entry by object identity through
     * the base class.
     */
    public final void removeItemByName(String name)
    {
        TElPDFObject obj = this.getItemByName(name);
        if (obj != null)
            this.remove(obj);
    }

    /**
     * Each entry is written as "/", the formatted name and one space, then the child's own write.
     * Entries follow one another directly, so anything between a value and the next slash comes
     * from the child.
     */
    @Override
    public void writeChildren(TElStream stream)
    {

        byte[] nameB = new byte[0];

        byte[] s = SBUtils.bytesOfString(AnsiString.fromString("/").toString());
        for (int I = 0, stop = this.flist.getCount() - 1; I <= stop; I++)
        {
            SBStreams.streamWrite(stream, s);
            String str = SBPDFCore.formatName(this.flist.getString(I));
            nameB = SBUtils.bytesOfString(str);
            SBStreams.streamWrite(stream, (byte[])nameB);
            SBUtils.releaseArray(new byte[][] {nameB});
            SBUtils.releaseString(new String[] {str});
            byte[] space = SBUtils.bytesOfString(AnsiString.fromString(" ").toString());
            SBStreams.streamWrite(stream, (byte[])space);
            SBUtils.releaseArray(new byte[][] {space});
            ((TElPDFObject)this.flist.getObject(I)).write(stream);
        }
    }

    /**
     * The helper called here has an empty body, so loading the class triggers nothing further.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    static public void fpc_init_typed_consts_helper()
    {
    }

}
