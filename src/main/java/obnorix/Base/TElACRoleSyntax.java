/*
 * Reads and writes a role, made of a required role name and an optional role authority given as
 * general names. loadFromTag accepts a SEQUENCE with one or two children, identifies each child by
 * its context tag, and fails unless a role name was found. saveToTag writes the authority first,
 * when present, as tag 0x80, followed by the name as tag 0x81. FRoleName is created with the
 * object and reused across loads, while FRoleAuthority stays null until a load or setRoleAuthority
 * fills it. Destroy frees both.
 */
package obnorix.Base;

public class TElACRoleSyntax extends TSBBaseObject
{
    /**
     * Null means there is no authority, and saveToTag then writes only the name.
     */
    protected TElGeneralNames FRoleAuthority;
    protected TElGeneralName FRoleName = new TElGeneralName();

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
        Object[] objArray = new Object[]{FRoleName};
        SBUtils.freeAndNil(objArray);
        FRoleName = (TElGeneralName)objArray[0];

        objArray = new Object[]{FRoleAuthority};
        SBUtils.freeAndNil(objArray);
        FRoleAuthority = (TElGeneralNames)objArray[0];

        super.Destroy();
    }


    public TElGeneralNames getRoleAuthority()
    {
        return FRoleAuthority;
    }

    public TElGeneralName getRoleName()
    {
        return FRoleName;
    }

    public final void loadFromTag(TElASN1ConstrainedTag tag)
    {
        TElASN1ConstrainedTag localTag = null;
        boolean roleNameFound = false;

        if (!(tag.checkType((byte) 0x30, true)))
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }
        // A role has a name and at most one authority, so only one or two children are allowed.
        if (tag.getCount() != 1 && tag.getCount() != 2)
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }

        int i = tag.getCount() - 1;
        if (i >= 0)
        {
            int i1 = -1;
            do
            {
                i1++;
                // Each child is cast to a constructed tag before its id is checked.
                localTag = ((TElASN1ConstrainedTag) tag.getField(i1));
                // context tags [0] and [1], each either implicit or wrapped in a constructed tag
                switch (localTag.getTagId() & 0xFF)
                {
                    // An implicit [0] tag is parsed directly as the general names.
                    case 0x80:
                        {
                            // A new names object replaces the previous reference; if it fails to
                            // load, it is passed to freeAndNil before the error is thrown.
                            FRoleAuthority = new TElGeneralNames();
                            if (!(FRoleAuthority.loadFromTag(localTag, false)))
                            {
                                Object[] objArray = new Object[]{FRoleAuthority};
                                SBUtils.freeAndNil(objArray);
                                FRoleAuthority = (TElGeneralNames)objArray[0];
                                throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                            }
                            break;
                        }
						
                    case 0x81:
                    {
                        // An implicit [1] tag is parsed directly as a single general name.
                        if (!(FRoleName.loadFromTag(localTag)))
                        {
                            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                        }
                        roleNameFound = true;
                        break;
                    }
                    case 0xA1:
                    {
                            // An explicit [1] must wrap exactly one element, and that element is
                            // the name.
                            if (localTag.getCount() != 1)
                            {
                                throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                            }
                            // The result of the load sets roleNameFound directly, so a failed load
                            // leaves it false.
                            roleNameFound = FRoleName.loadFromTag(localTag.getField(0));
                            if (!(roleNameFound))
                            {
                                throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                            }
                        break;
                    }
					
                    case 0xA0:
                    {
                            if (localTag.getCount() != 1)
                            {
                                throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                            }
                            // An explicit [0] is unwrapped, and its single child is parsed as the
                            // names.
                            localTag = ((TElASN1ConstrainedTag) localTag.getField(0));
                            FRoleAuthority = new TElGeneralNames();
                            if (!(FRoleAuthority.loadFromTag(localTag, false)))
                            {
                                Object[] objArray = new Object[]{FRoleAuthority};
                                SBUtils.freeAndNil(objArray);
                                FRoleAuthority = (TElGeneralNames)objArray[0];
                                throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                            }
                        break;
                    }
					
                    default:
                    {
                            // Any other tag id is a format error.
                            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
                    }

                }
            }

            while (i > i1);
        }
        // For example, a SEQUENCE holding only an 0x80 child passes the count check but fails
        // here, because no name was read.
        if (!roleNameFound)
        {
            throw new EElAttrCertificateError(0x9201, "Wrong attribute certificate format");
        }
    }

    public final void saveToTag(TElASN1ConstrainedTag tag)        
    {
        // The tag id is always set to SEQUENCE, whatever id the tag had before.
        tag.setTagId((byte) 0x30);

        if (FRoleAuthority != null)
        {
            TElASN1ConstrainedTag T1 = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
            FRoleAuthority.saveToTag(T1);
            // The id is set after FRoleAuthority.saveToTag, so the field ends as implicit [0]
            // whatever id that call gave it.
            T1.setTagId((byte) 0x80);
        }
		
        TElASN1SimpleTag T2 = (TElASN1SimpleTag)tag.getField(tag.addField(false));
        FRoleName.saveToTag(T2);
        // Likewise, the name ends as 0x81, a primitive implicit [1] that matches the
        // addField(false) child.
        T2.setTagId((byte) 0x81);
    }
    
    public  void setRoleAuthority(TElGeneralNames aRoleAuthority)
    {
        // The reference is stored as given, and Destroy frees it, so this object takes ownership.
        FRoleAuthority = aRoleAuthority;
    }

}
