/*
 * Keeps an ordered list of TElJAdESQArrayItem objects that it owns, and maps it to and from a JSON
 * array of objects. Items that are added or inserted become owned by the list: clear and delete
 * free them, and Destroy calls clear before freeing the list itself. loadFromJSON replaces the
 * contents with one freshly parsed item per array element, and saveToJSON emits each item's object
 * in list order.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;

public class TElJAdESQArrays extends TElJAdESBaseArray
{
    ArrayList FItems;
    public TElJAdESQArrays()
    {
        super();
        FItems = new ArrayList();
    }
    
    @Override
    public void Destroy()
    {
        this.clear();
        Object[] tempVar = {FItems};
        SBUtils.freeAndNil(tempVar);
        FItems = (ArrayList)tempVar[0];
        super.Destroy();
    }
    
    /**
     * Returns the new index from the list, or -1 when item is null, in which case nothing is
     * stored.
     */
    public final int add(TElJAdESQArrayItem item)
    {
        int result;
        if (item == null)
            result = -1;
        else
            result = FItems.add_2(item);
        
        return result;
    }
    
    @Override
    public void clear()
    {
        int I;
        TElJAdESQArrayItem item;
        
        int tempVar_1 = 0;
        // The last index bounds a do-while that starts at -1 and pre-increments, so it visits 0
        // through count-1. With count 0 the bound is -1 and the loop is skipped.
        int tempVar = FItems.getCount() - 1;
        if (!(tempVar < tempVar_1))
        {
            I = -1;
             do
            {
                I++;
                item = (TElJAdESQArrayItem)FItems.getItem(I);
                // The slot is nulled before the item is freed, so the list never holds a reference
                // to a destroyed item.
                FItems.setItem(I, null);
                Object[] tempVar2 = {item};
                SBUtils.freeAndNil(tempVar2);
                item = (TElJAdESQArrayItem)tempVar2[0];
            }
            while (tempVar > I);
        }
        
        FItems.clear();
    }
    
    public final void delete(int index)
    {
        if (index < 0 || FItems.getCount() <= index)
        {
			{
				throw new EElJAdESError(738563,"Index out of bounds (%d).",index);
			}
		}
        
        // The item is freed first and its slot removed afterwards, so the indexes above it shift
        // down by one. Deleting index 1 of three items moves the old index 2 to 1.
        Object[] tempVar = {(TElJAdESQArrayItem)FItems.getItem(index)};
        SBUtils.freeAndNil(tempVar);
        TElJAdESQArrayItem tempVar_1 = (TElJAdESQArrayItem)tempVar[0];
        FItems.removeAt(index);
    }
    
    public final int getCount()
    {
        int result;
        result = FItems.getCount();
        return result;
    }
    
    public final TElJAdESQArrayItem getItem(int index)
    {
        TElJAdESQArrayItem result;
        if (index < 0 || FItems.getCount() <= index)
        {
			{
				throw new EElJAdESError(738563,"Index out of bounds (%d).",index);
			}
		}
        
        result = (TElJAdESQArrayItem)FItems.getItem(index);
        return result;
    }
    
    public final void insert(int index, TElJAdESQArrayItem item)
    {
        // A null item is ignored without error, and since there is no return value the caller
        // cannot tell. Range checking of index is left to ArrayList.insert.
        if (item != null)
            FItems.insert(index, item);
        
    }
    
    @Override
    public boolean isEmpty()
    {
        return FItems.getCount() == 0;
    }
    
    @Override
    public void loadFromJSON(TElJsonArray jArray, short jOSERequired)
    {
        TElJAdESQArrayItem item;
        // Existing items are freed before the null check, so a null array empties the list and
        // then throws.
        this.clear();
        if (jArray == null)
        {
			{
				throw new EElJAdESError(738566,"No JSON array available.");
			}
		}
        
        int tempVar_1 = 0;
        int tempVar = jArray.getLength() - 1;
        if (!(tempVar < tempVar_1))
        {
            int I;
            I = -1;
             do
            {
                I++;
                item = new TElJAdESQArrayItem();
                try
                {
                    item.loadFromJSON(jArray.getObject(I), jOSERequired);
                    FItems.add_2(item);
                }
                catch(Throwable e)
                {
                    // On a parse failure only the item being built is freed, and items already
                    // added stay. A failure at element 2 of 3 leaves elements 0 and 1 loaded.
                    Object[] tempVar2 = {item};
                    SBUtils.freeAndNil(tempVar2);
                    item = (TElJAdESQArrayItem)tempVar2[0];
                    throw e;
                }
            }
            while (tempVar > I);
        }
        
    }
    
    @Override
    public TElJsonArray saveToJSON(short jOSEProduced)
    {
        TElJsonArray result;
        result = new TElJsonArray();
        int tempVar_1 = 0;
        int tempVar = FItems.getCount() - 1;
        if (!(tempVar < tempVar_1))
        {
            int I;
            I = -1;
             do
            {
                I++;
                result.append(((TElJAdESQArrayItem)FItems.getItem(I)).saveToJSON(jOSEProduced));
            }
            while (tempVar > I);
        }
        
        return result;
    }
    
    static public void fpc_init_typed_consts_helper()
    {
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
}
