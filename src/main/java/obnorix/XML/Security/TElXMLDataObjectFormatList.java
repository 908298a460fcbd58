/*
 * Keeps an ordered list of TElXMLDataObjectFormat objects that the list owns and frees. add
 * appends non-null items and assign rebuilds the list from clones of another list's items. clear,
 * delete and Destroy free each item they take out. getDataObjectFormat and delete check the index
 * first and throw EElXMLAdESError with code 724995 when it is out of range.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;

public class TElXMLDataObjectFormatList extends DestructibleObject
{
    
    protected ArrayList FDataObjectFormats = new obnorix.Base.ArrayList();
    
    static { fpc_init_typed_consts_helper(); }
    
    public         TElXMLDataObjectFormatList ()
    {
        
    }
    public static void fpc_init_typed_consts_helper(){}
    
    public final int add(TElXMLDataObjectFormat format)
    {
        // -1 is what a caller gets for a null format, and nothing is stored in that case.
        int result = -1;
        if (format == null)
            return result;
        result = FDataObjectFormats.add_2(format);
        return result;
    }
    
    public final void assign(TElXMLDataObjectFormatList list)
    {
        int i;
        
        // The items already held are freed first, so assigning a list to itself would free the
        // very items it then tries to clone.
        clear();
        for (i  = 0; i <= list.getCount() - 1; ++i)
        {
            // Each item is cloned rather than shared, so freeing one list's items leaves the other
            // list's items intact.
            add((TElXMLDataObjectFormat)((TElXMLDataObjectFormat)list.FDataObjectFormats.getItem(i)).clone_2() );
        }
    }
    
    public final void clear()
    {
        int i;
        
        for (i  = 0; i <= FDataObjectFormats.getCount() - 1; ++i)
        {
            ((TElXMLDataObjectFormat)FDataObjectFormats.getItem(i)).Free();
            // The slot is nulled right after Free, so no freed object stays reachable before the
            // final clear.
            FDataObjectFormats.setItem(i,null);
        }
        
        FDataObjectFormats.clear();
    }
    
    @Override
    public void Destroy()
    {
        clear();
        // freeAndNil takes the reference through a one-element holder
        Object[] holder = {FDataObjectFormats};
        SBUtils.freeAndNil(holder);
        // The list field takes back whatever freeAndNil left in the holder.
        FDataObjectFormats = (ArrayList)holder[0];
        super.Destroy();
    }
    
    public final void delete(int index)
    {
        // Valid indexes run from 0 to count-1; with 3 items, index 3 or -1 throws.
        if ((index < 0) || (getCount() <= index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        ((TElXMLDataObjectFormat)FDataObjectFormats.getItem(index)).Free();
        FDataObjectFormats.removeAt(index);
    }
    
    public final void insert(int index, TElXMLDataObjectFormat format)
    {
        FDataObjectFormats.insert(index, format);
    }
    
    public final int getCount()
    {
        int result;
        
        result = FDataObjectFormats.getCount();
        return result;
    }
    
    public final TElXMLDataObjectFormat getDataObjectFormat(int index)
    {
        TElXMLDataObjectFormat result;
        if ((index < 0) || (getCount() <= index))
            throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
        result = ((TElXMLDataObjectFormat)FDataObjectFormats.getItem(index));
        return result;
    }
} // class TElXMLDataObjectFormatList
