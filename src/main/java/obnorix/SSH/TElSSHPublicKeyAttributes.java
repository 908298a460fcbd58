/*
 * Holds an ordered list of public-key attributes, each a name, a value and a mandatory flag kept
 * in a TPubKeyAttr. The index-based getters and setters read and write the entry at that position
 * in place, add appends a new entry, remove and clear drop entries, and Destroy frees the list.
 */
package obnorix.SSH;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElSSHPublicKeyAttributes extends DestructibleObject
{
protected ArrayList FAttrs = new ArrayList();

    public static void fpc_init_typed_consts_helper() { }
public final String getAttrName(int Index)
{
	String result;
    // The index goes straight to the list, with no range check here.
    result = ((TPubKeyAttr)FAttrs.getItem(Index)).FName;
    return result;
}

public final void setAttrName(int Index, String value)
{
    ((TPubKeyAttr)FAttrs.getItem(Index)).FName = value;
}

public final String getAttrValue(int Index)
{
	String result;
    result = ((TPubKeyAttr)FAttrs.getItem(Index)).FValue;
    return result;
}

public final void setAttrValue(int Index, String value)
{
    ((TPubKeyAttr)FAttrs.getItem(Index)).FValue = value;
}

public final boolean getAttrMandatory(int Index)
{
	boolean result;
    result = ((TPubKeyAttr)FAttrs.getItem(Index)).FMandatory;
    return result;
}

public final void setAttrMandatory(int Index, boolean value)
{
    ((TPubKeyAttr)FAttrs.getItem(Index)).FMandatory = value;
}

public final int getCount()
{
	int result;
    result = FAttrs.getCount();
    return result;
}

public final void clear()
{
    FAttrs.clear();
}

public final void remove(int Index)
{
    FAttrs.removeAt(Index);
}

public final void add(String AName, String AValue, boolean AMandatory)
{
	TPubKeyAttr FAttr;
    FAttr = new TPubKeyAttr();
    // The entry is appended before its fields are set, so after the call it sits at index
    // getCount() - 1.
    FAttrs.add_2(FAttr);
    FAttr.FName = AName;
    FAttr.FValue = AValue;
    FAttr.FMandatory = AMandatory;
}

@Override
public void Destroy()
{
    // freeAndNil takes an array slot so it can null it, and the slot is copied back into FAttrs.
    Object[] os = {FAttrs};
    SBUtils.freeAndNil(os);
    FAttrs = (ArrayList) os[0];
    super.Destroy();
}

static
{
    fpc_init_typed_consts_helper();
}

}
