/*
 * Keeps an ordered list of target sets and maps it to a SEQUENCE with one child per target set.
 * The object owns every TElACTargets in its list, and Destroy frees each of them before freeing
 * the list itself. loadFromTag appends one parsed target set for each child of the SEQUENCE and
 * does not clear existing entries. saveToTag sets the tag id to SEQUENCE and writes one
 * constructed child per entry, in list order.
 */
package obnorix.Base;

public class TElACProxyInfo extends TSBBaseObject
{
    protected ArrayList FTargets = new ArrayList();

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }

    @Override
    public void Destroy()
    {
        // The do-while visits indexes 0 to count-1 and is skipped entirely when the list is empty.
        int i = FTargets.getCount() - 1;
        if (i >= 0)
        {
            int i1 = -1;
            do
            {
                i1++;
                ((TElACTargets)(FTargets.getItem(i1))).Free();
            }
            while (i > i1);
        }

        Object[] objArray = new Object[]{FTargets};
        SBUtils.freeAndNil(objArray);
        FTargets = (ArrayList)objArray[0];

        super.Destroy();
    }

    public final int addTargets(TElACTargets targets)
    {
        // The list takes over the given object, which Destroy later frees.
        return FTargets.add_2(targets);
    }

    public final TElACTargets getTarget(int index)
    {
        // An out-of-range index returns null instead of throwing.
        return index < 0 || FTargets.getCount() <= index  ? null : ((TElACTargets)FTargets.getItem(index));
    }

    public final int getTargetsCount()
    {
        return FTargets.getCount();
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        TElACTargets T1 = null;

        if (!tag.checkType((byte) 0x30, true))
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }
        int i = tag.getCount() - 1;
        if (i >= 0)
        {
            int i2 = -1;
            do
            {
                i2++;
                // A new target set is made for each child.
                T1 = new TElACTargets();
                try
                {
                    // If parsing throws, the entries already added for earlier children stay in
                    // the list.
                    T1.loadFromTag(((TElASN1ConstrainedTag) tag.getField(i2)));
                    FTargets.add_2(T1);
                }
                catch (Throwable e)
                {
                    // the list owns the item only once it was added
                    Object[] objArray = new Object[]{T1};
                    SBUtils.freeAndNil(objArray);
                    T1 = (TElACTargets)objArray[0];
                    throw e;
                }
            }
            while (i > i2);
        }
    }
    
    public final void removeTargets(int index)
    {
        // Out-of-range indexes are ignored.
        if (index >= 0 && FTargets.getCount() > index)
        {
            FTargets.removeAt(index);
        }
    }

    public final void saveToTag(TElASN1ConstrainedTag tag)
    {
        tag.setTagId((byte) 0x30);

        int i = FTargets.getCount() - 1;
        if (i >= 0)
        {
            int i1 = -1;
            do
            {
                i1++;
                // Each target set is written into its own new constructed child.
                TElASN1ConstrainedTag localTag = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
                ((TElACTargets)(FTargets.getItem(i1))).saveToTag(localTag);
            }
            while (i > i1);
        }
    }

}
