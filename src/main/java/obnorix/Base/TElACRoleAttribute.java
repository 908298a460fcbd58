/*
 * A role attribute that keeps two lists: the decoded TElACRoleSyntax objects in FRoles and their
 * encoded bytes in the inherited FValues. addRole encodes the role at once and appends to both
 * lists. loadFromTag lets the base class fill FValues, then decodes each entry into FRoles.
 * removeRole deletes the same index from both lists so their positions stay paired. saveToTag only
 * calls the base class, which works from FValues as stored, so a role changed after it was added
 * is saved in the form it had when added.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElACRoleAttribute extends  TElACAttribute
{
    /**
     * The list owns its role objects; Destroy frees each one before freeing the list.
     */
    protected ArrayList FRoles = new ArrayList();

    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElACRoleAttribute()
    {
        super();
        // Fixes the attribute type to the role OID before any value is added.
        FType =  TByteArrayConst.assign_2(SBAttrCert.SB_OID_AC_AT_ROLE);
    }

    public static void fpc_init_typed_consts_helper()
    {
        return;
    }

    @Override
    public void Destroy()
    {
        int i = FRoles.getCount() - 1;
        if (i >= 0)
        {
            int i1 = -1;

            do
            {
                i1++;
                ((TElACRoleSyntax)(FRoles.getItem(i1))).Free();
            }
            while (i > i1);
        }

        Object[] objArray = new Object[]{FRoles};
        SBUtils.freeAndNil(objArray);
        FRoles = (ArrayList)objArray[0];

        super.Destroy();
    }
    
    public final int addRole(TElACRoleSyntax role)
    {
        byte[] buffer = new byte[]{};
        int[] size = new int[]{0};
        int[] size1 = new int[1];
        TElASN1ConstrainedTag T1 = TElASN1ConstrainedTag.createInstance();

        try
        {
            // The role is first serialized into a temporary tag.
            role.saveToTag(T1);
            // first pass reports the encoded size, second pass writes the encoding
            byte[][] refArr0 = new byte[1][];
            ArrayHelper.clearElement(refArr0, 0);
            refArr0[0] = buffer;
            // The buffer is still empty here, so this pass only fills size[0].
            T1.saveToBuffer(refArr0, 0, size);
            buffer = refArr0[0];
            size1[0] = size[0];
            buffer = (byte[])ArrayHelper.resize(buffer, new byte[size[0]], false, true);
            byte[][] refArr1 = new byte[1][];
            ArrayHelper.clearElement(refArr1, 0);
            refArr1[0] = buffer;
            T1.saveToBuffer(refArr1, 0, size1);
            buffer = refArr1[0];
            // The buffer is trimmed to the byte count the writing pass stored in size1.
            buffer = (byte[])ArrayHelper.resize(buffer, new byte[size1[0]], false, true);
            // The encoded bytes are appended before the role object, so both lists grow by one
            // entry per call.
            FValues.add(buffer);
        }
        finally
        {
            Object[] objArray = new Object[]{T1};
            SBUtils.freeAndNil(objArray);
            T1 = (TElASN1ConstrainedTag)objArray[0];
        }

        // The role object itself is kept in the list and freed in Destroy.
        return FRoles.add_2(role);
    }

    public final TElACRoleSyntax getRole(int index)
    {
        return index < 0 || FRoles.getCount() <= index  ? null : ((TElACRoleSyntax)(FRoles.getItem(index)));
    }

    public final int getRoleCount()
    {
        return FRoles.getCount();
    }

    @Override
    public void loadFromTag(TElASN1ConstrainedTag tag)
    {
        TElASN1ConstrainedTag localTag = null;
        TElACRoleSyntax T2 = null;

        super.loadFromTag(tag);

        // Each raw value is parsed on its own; a buffer that fails to parse, or that parses to a
        // tree with no children, stops the load with a format error.
        int i = FValues.getCount() - 1;
        if (i >= 0)
        {
            int i1 = -1;
            do
            {
                i1++;
                localTag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    byte[] localArray = FValues.getItem(i1);
                    if ((!localTag.loadFromBuffer(localArray,0, localArray != null ? localArray.length : 0)) || (localTag.getCount() == 0))
                    {
                        throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                    }

                    // The first child of each parsed tree is taken as the RoleSyntax.
                    TElASN1ConstrainedTag T1 = (TElASN1ConstrainedTag) localTag.getField(0);
                    
                    T2 = new TElACRoleSyntax();
                    try
                    {
                        T2.loadFromTag(T1);
                        FRoles.add_2(T2);
                    }
                    catch (Throwable e)
                    {
                        // the list owns the role only once it was added
                        Object[] objArray = new Object[]{T2};
                        SBUtils.freeAndNil(objArray);
                        T2 = (TElACRoleSyntax)objArray[0];
                        throw e;
                    }
                }

                finally 
                {
                    // The temporary tree is freed for each value, on both success and failure.
                    Object[] objArray = new Object[]{localTag};
                    SBUtils.freeAndNil(objArray);
                    localTag = (TElASN1ConstrainedTag)objArray[0];
                }
            }
            while (i > i1);
        }

    }

    public final void removeRole(int index)
    {
        // A valid index removes the role and its encoded bytes at the same position; other indexes
        // are ignored.
        if (index >= 0 && FRoles.getCount() > index)
        {
            FRoles.removeAt(index);
            FValues.delete(index);
        }
    }

    @Override
    public void saveToTag(TElASN1ConstrainedTag tag)
    {
        // Nothing is re-encoded here; FValues is saved as built by addRole or loadFromTag.
        super.saveToTag(tag);
    }

}
