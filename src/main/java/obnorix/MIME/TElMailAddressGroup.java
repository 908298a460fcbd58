/*
 * Keeps a named list of TElMailAddress objects that it owns: clear, deleteAddress and Destroy free
 * the entries through freeAndNil, and clone_2 builds a new group from clones of each non-null
 * entry.
 */
package obnorix.MIME;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElMailAddressGroup extends TSBBaseObject {
protected ArrayList fAddresses;
protected String fName;
public TElMailAddressGroup() {
	fAddresses = new ArrayList();
	fName = "";
}

public final TElMailAddress addAddress(String Alias, String Address)  
{
TElMailAddress result;
result = new TElMailAddress(Alias, Address);
fAddresses.add_2(result);

return result;
}

/**
 * A null argument is ignored; once added, the object is freed by this group.
 */
public final void addAddress(TElMailAddress Address)  
{
if (Address != null)
fAddresses.add_2(Address);

}

/**
 * clear runs first because it needs fAddresses to reach and free each address before the list
 * itself is freed.
 */
@Override
public void Destroy()
  {
Object[] tempObj0 = new Object[1];
;
clear();
tempObj0[0] = fAddresses;
SBUtils.freeAndNil(tempObj0);
fAddresses = (ArrayList)tempObj0[0];
String[] tempArray1 = new String[1];
ArrayHelper.initStringArray(tempArray1, 0);
tempArray1[0] = fName;
SBUtils.releaseString(tempArray1);
fName = tempArray1[0];
super.Destroy();

}

public final void clear()
  {
int I;
TElMailAddress Addr;

fName = "";
if (fAddresses != null) 
{
// Each slot is set to null before its object is freed, so the list holds no reference to a freed
// entry.
for (I = fAddresses.getCount() - 1; I >= 0; I--)
{
Addr = (TElMailAddress)fAddresses.getItem(I);
fAddresses.setItem(I, null);
Object[] tempObj0 = new Object[1];
tempObj0[0] = Addr;
SBUtils.freeAndNil(tempObj0);
Addr = (TElMailAddress)tempObj0[0];
}

fAddresses.clear();
}

}

public final TElMailAddressGroup clone_2()
{
TElMailAddressGroup result;
int I;
TElMailAddress Addr;

result = new TElMailAddressGroup();
result.setName(getName());

for (I = 0; I <= fAddresses.getCount() - 1; I++)
{
Addr = (TElMailAddress)fAddresses.getItem(I);
if (Addr != null) 
result.addAddress(Addr.clone_2());
}

return result;
}

/**
 * The entry is removed and then freed, so other references to it must not be used afterwards.
 */
public final void deleteAddress(int Index)  
{
TElMailAddress addr;

addr = (TElMailAddress)fAddresses.getItem(Index);
fAddresses.removeAt(Index);
Object[] tempObj0 = new Object[1];
tempObj0[0] = addr;
SBUtils.freeAndNil(tempObj0);
addr = (TElMailAddress)tempObj0[0];

}

/**
 * Returns null rather than failing for a negative index or one at or past the count.
 */
public final TElMailAddress getAddress(int Index)
{
TElMailAddress result;
result = null;

if (Index < 0) 
{
return result;
}

if (fAddresses.getCount() > Index) 
result = (TElMailAddress)fAddresses.getItem(Index);

return result;
}

public final int getAddressesCount()
  {
return fAddresses.getCount();
}

public String getName()
{
return fName;
}

public final int indexOfAddress(TElMailAddress Address)  
{
int result;
result = fAddresses.indexOf(Address);

return result;
}

public void setName(String Value)  
{
fName = Value;

}

}
