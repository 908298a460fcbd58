/*
 * Holds one WebDAV property as namespace, name and value, together with its status text, a list of
 * href strings, a description and an inited flag, all set through plain accessors. The
 * three-argument constructor creates the hrefs list that this object owns, and Destroy releases
 * the strings and frees that list.
 */
package obnorix.DAVCommon;

import app.crypto.support.EventSender;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElWebDAVPropertyInfo extends EventSender
{
 protected boolean FInited;
 protected String FNS;
 protected String FName;
 protected String FValue;
 protected String FStatus;
 protected TElStringList FHrefs;
 protected String FDescription;

 static
 {
  fpc_init_typed_consts_helper();
 }

 /**
  * Copies namespace, name, value, status and hrefs into the fresh object; description and inited
  * are not copied, so the copy has an empty description and inited set to false.
  */
 public final TElWebDAVPropertyInfo clone_2()
 {
  TElWebDAVPropertyInfo result;
  result = new TElWebDAVPropertyInfo(getNS(), getName(), getValue());
  result.FStatus = FStatus;
  // assign fills the clone's own newly created list, so the two objects do not share one list.
  result.FHrefs.assign(FHrefs);
  return result;
 }

 public boolean getInited()
 {
  boolean result = false;
  result = FInited;
  return result;
 }

 public String getNS()
 {
  String result = SBStrUtils.EmptyString;
  result = FNS;
  return result;
 }

 public String getName()
 {
  String result = SBStrUtils.EmptyString;
  result = FName;
  return result;
 }

 public String getStatus()
 {
  String result = SBStrUtils.EmptyString;
  result = FStatus;
  return result;
 }

 public String getValue()
 {
  String result = SBStrUtils.EmptyString;
  result = FValue;
  return result;
 }

 public void setDescription(String AValue)
 {
  FDescription = AValue;
 }

 public void setInited(boolean AValue)
 {
  FInited = AValue;
 }

 public void setNS(String AValue)
 {
  FNS = AValue;
 }

 public void setName(String AValue)
 {
  FName = AValue;
 }

 public void setStatus(String AValue)
 {
  FStatus = AValue;
 }

 public void setValue(String AValue)
 {
  FValue = AValue;
 }

 public String getDescription()
 {
  return FDescription;
 }

 public TElStringList getHrefs()
 {
  return FHrefs;
 }

 /**
  * Leaves hrefs null, while clone_2 expects an object built with the three-argument constructor.
  */
 public TElWebDAVPropertyInfo()
 {
  super();
 }

 public TElWebDAVPropertyInfo(String ANS, String AName, String AValue)
 {
  super();
  // Status and description start as empty strings rather than null.
  FInited = false;
  FNS = ANS;
  FName = AName;
  FValue = AValue;
  FStatus = SBStrUtils.EmptyString;
  FHrefs = new TElStringList();
  FDescription = SBStrUtils.EmptyString;
 }

 @Override
 public void Destroy()
 {
  String[] ss = {FNS};
  SBUtils.releaseString(ss);
  FNS = ss[0];
  String[] ss1 = {FName};
  SBUtils.releaseString(ss1);
  FName = ss1[0];
  String[] ss2 = {FValue};
  SBUtils.releaseString(ss2);
  FValue = ss2[0];
  String[] ss3 = {FStatus};
  SBUtils.releaseString(ss3);
  FStatus = ss3[0];
  String[] ss4 = {FDescription};
  SBUtils.releaseString(ss4);
  FDescription = ss4[0];
  // The hrefs list is owned by this object and freed here.
  Object[] o = {FHrefs};
  SBUtils.freeAndNil(o);
  FHrefs = (TElStringList)(o[0]);
  super.Destroy();
 }
 public static void fpc_init_typed_consts_helper()
 {
 }
}
