/*
 * Groups cookies under one domain string in a list. clear and Destroy free every stored cookie,
 * while deleteCookie and removeCookie only drop the reference. addCookie skips an instance already
 * present. findSameCookie finds a stored cookie matching another by name and domain ignoring case,
 * and by exact path and port.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElCookieDomain extends DestructibleObject
{
	

  protected java.lang.String FDomain;

  protected ArrayList FCookies = new ArrayList();


/**
 * The cookies are freed before the list that holds them, and the inherited Destroy runs last.
 */
@Override
public void Destroy()
    {
  this.clear();
  this.FDomain = "";
  Object[] holder = new Object[1];
  holder[0] = FCookies;
  SBUtils.freeAndNil(holder);
  FCookies = (ArrayList)holder[0];
  super.Destroy();
}


/**
 * The duplicate check uses indexOf on the instance, so a different object with equal fields is
 * still added.
 */
public final void addCookie(TElCookie cookie)
{
  if (FCookies.indexOf(cookie) == -1)
    FCookies.add(cookie);
}
		

/**
 * Each cookie is freed before the list is emptied, so references to these cookies held elsewhere
 * must not be used afterwards.
 */
public final void clear()
{
 int tmpForVar2;
  tmpForVar2 = FCookies.getCount() - 1;
  for (int i = 0; i <= tmpForVar2 ; i++)
  {
    Object[] holder = new Object[1];
    holder[0] = FCookies.getItem(i);
    SBUtils.freeAndNil(holder);
    TElCookie cookie = (TElCookie)holder[0];
  }
  FCookies.clear();
}


 public final void deleteCookie(int index)
{
  // An index outside 0 to count minus 1 returns without change; the removed cookie is not freed.
  if (index < 0 || getCookieCount() <= index)
    return;
  FCookies.removeAt(index);
}


public final TElCookie findSameCookie(TElCookie cookie)
{
  TElCookie result;
  String name, domain;
 int tmpForVar3;
  name = SBStrUtils.upperCase(cookie.getName());
  domain = SBStrUtils.upperCase(cookie.getDomain());
  result = null;

  tmpForVar3 = this.getCookieCount() - 1;
  // Returns the first match or null. A stored cookie named SID for domain A.Host matches a query
  // for sid at a.host only when both paths and both ports are equal strings.
  for (int i = 0; i <= tmpForVar3 ; i++)
    if (!!SBStrUtils.upperCase(this.getCookies(i).getName()).equals(name) && 
        !!SBStrUtils.upperCase(this.getCookies(i).getDomain()).equals(domain) && 
        !!this.getCookies(i).getPath().equals(cookie.getPath()) && 
        !!this.getCookies(i).getPort().equals(cookie.getPort()))
    {
      result = (TElCookie)FCookies.getItem(i);
      break;
    }
  return result;
}


 public final int getCookieCount()
{
  return FCookies.getCount();
}


public final TElCookie getCookies(int Index)
{
  TElCookie result;
  result = (TElCookie)FCookies.getItem(Index);
  return result;
}


 public java.lang.String getDomain()
{
  return FDomain;
}


public final void removeCookie(TElCookie cookie)
{
  FCookies.remove(cookie);
}
  
  
public void setDomain(java.lang.String value)
{
		FDomain = value;
}

}
