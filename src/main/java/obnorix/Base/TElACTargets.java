/*
 * Holds an ordered list of targets and converts it to and from an ASN.1 SEQUENCE whose fields are
 * the targets' own tagged elements. The list owns its targets: Destroy frees each item and then
 * the list, and loadFromTag appends a new target per field.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElACTargets extends TSBBaseObject
{
    
    protected ArrayList FList;
    
    @Override
    public void Destroy()
    {
		Object[] TempObj;
		for (int i = 0, i_ub = (FList.getCount() - 1); i <= i_ub; i++)
		{
			TempObj = new Object[1];
			// Each item is freed through a one-slot holder before the list itself is freed.
			TempObj[0] = (DestructibleObject)(FList.getItem(i));
			SBUtils.freeAndNil(TempObj);
		}
			
		TempObj = new Object[1];
		TempObj[0] = FList;
		SBUtils.freeAndNil(TempObj);
		FList = (ArrayList)TempObj[0];
		super.Destroy();
    }
    
    public final int addTarget(TElACTarget target)
    {
        int result;
        result = FList.add_2(target);
        return result;
    }
    
    public final TElACTarget getTarget(int index)
    {
        TElACTarget result;
        // Negative or too-large indexes return null.
        if (index >= 0 && FList.getCount() > index)
            result = (TElACTarget)(FList.getItem(index));
        else
            result = null;
        return result;
    }
    
    public final int getTargetCount()
    {
        int result;
        result = FList.getCount();
        return result;
    }
    
    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        if (!tag.checkType((byte)(0x30), true))
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        // Loading appends to whatever the list already holds; fields are read in order and each
        // becomes one target.
        for (int i = 0, i_ub = (tag.getCount() - 1); i <= i_ub; i++)
        {
			TElACTarget target;
            target = null;
            try
            {
                target = new TElACTarget();
                target.loadFromTag((TElASN1SimpleTag)tag.getField(i));
                FList.add_2(target);
            }
            catch (Throwable _E)
            {
                // A target that fails to load is freed and the error rethrown; targets added from
                // earlier fields remain.
                Object[] TempObj = new Object[1];
                TempObj[0] = target;
                SBUtils.freeAndNil(TempObj);
                target = (TElACTarget)TempObj[0];
                throw _E;
            }
        }
    }
    
    public final void removeTarget(int index)
    {
        // Invalid indexes are ignored; a valid one only removes the entry from the list.
        if (index >= 0 && FList.getCount() > index)
            FList.removeAt(index);
    }
    
    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
		TElASN1SimpleTag szt;
        tag.setTagId((byte)(0x30));
        for (int i = 0, i_ub = (FList.getCount() - 1); i <= i_ub; i++)
        {
            // Each target sets its own tag id on the field it receives, so the fields here are
            // added as simple tags.
            szt = (TElASN1SimpleTag)tag.getField(tag.addField(false));
            ((TElACTarget)(FList.getItem(i))).saveToTag(szt);
        }
    }
    
	static
    {
		fpc_init_typed_consts_helper();
    }
    
    public TElACTargets() {
    		super();
    	FList = new ArrayList();}
    
		public static void fpc_init_typed_consts_helper() {
		}
}
