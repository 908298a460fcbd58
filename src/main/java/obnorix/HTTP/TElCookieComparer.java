/*
 * Adapts TElCookie.compareTo to java.util.Comparator, so sorting puts deeper paths first, then
 * orders by name and domain.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TElCookieComparer extends DestructibleObject implements Comparator
{
  

public TElCookieComparer()
{
  super();
}

@Override
public final int compare(Object o1, Object o2)
    {return ((TElCookie)o1).compareTo((DestructibleObject)o2);}
}
