/*
 * Holds an ordered list of name/value attributes, each flagged as mandatory or not, and addressed
 * by position. add appends a TPubKeyAttr record; each getter and setter reads or changes one field
 * of the record at the given index, and remove and clear drop records from the list.
 */
package obnorix.SSHCommon;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElSSHPublicKeyAttributes extends EventSender
{
    protected ArrayList FAttrs = new ArrayList();
    public TElSSHPublicKeyAttributes()
    {
        super();
    }
    @Override
    public void Destroy()
    {
        Object[] os = {FAttrs};
        SBUtils.freeAndNil(os);
        FAttrs = (ArrayList) os[0];
        super.Destroy();
    }
    public final void add(String name, String value, boolean mandatory)
    {
        TPubKeyAttr attr = null;
        attr = new TPubKeyAttr();
        // The record is appended to the list first, and its three fields are filled right after,
        // so the entry is complete when add returns.
        FAttrs.add_2(attr);
        attr.FName = name;
        attr.FValue = value;
        attr.FMandatory = mandatory;
    }
    public final void clear()
    {
        FAttrs.clear();
    }
    public final boolean getAttrMandatory(int index)
    {
        boolean result;
        // The index goes to FAttrs.getItem as it is, so that method's range rules apply to every
        // getter and setter here.
        result = ((TPubKeyAttr) FAttrs.getItem(index)).FMandatory;
        return result;
    }
    public final String getAttrName(int index)
    {
        String result;
        result = ((TPubKeyAttr) FAttrs.getItem(index)).FName;
        return result;
    }
    public final String getAttrValue(int index)
    {
        String result;
        result = ((TPubKeyAttr) FAttrs.getItem(index)).FValue;
        return result;
    }
    public final int getCount()
    {
        int result;
        result = FAttrs.getCount();
        return result;
    }
    public final void remove(int index)
    {
        // Removing shifts later entries down by one, so indexes a caller held for them move down
        // as well.
        FAttrs.removeAt(index);
    }
    public final void setAttrMandatory(int index, boolean __value)
    {
        ((TPubKeyAttr) FAttrs.getItem(index)).FMandatory = __value;
    }
    public final void setAttrName(int index, String __value)
    {
        ((TPubKeyAttr) FAttrs.getItem(index)).FName = __value;
    }
    public final void setAttrValue(int index, String __value)
    {
        ((TPubKeyAttr) FAttrs.getItem(index)).FValue = __value;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
