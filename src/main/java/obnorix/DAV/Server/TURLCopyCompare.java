/*
 * Orders URL strings for copying. Whether a URL is a collection, as judged by
 * SBWebDAVCommon.collectionURL, decides the order first. The slash count from
 * SBWebDAVServer.slashCount breaks ties.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.DAV.SBWebDAVCommon;

class TURLCopyCompare extends DestructibleObject implements Comparator { 

 public TURLCopyCompare() {}

 // collection URLs come first, then URLs with fewer slashes
 @Override
 public final int compare(Object Obj1, Object Obj2) {
// Both arguments are cast to String, so any other element type throws ClassCastException. Example:
// two non-collection URLs with slash counts 3 and 2 give 1, which sorts the second one first.
int result;

 if (SBWebDAVCommon.collectionURL(((String)(Obj1)))&&!SBWebDAVCommon.collectionURL(((String)(Obj2))))
   result = -1;
  else 
  if (SBWebDAVCommon.collectionURL(((String)(Obj2)))&&!SBWebDAVCommon.collectionURL(((String)(Obj1))))
   result = 1;
  else 
  if (SBWebDAVServer.slashCount(((String)(Obj2)))<SBWebDAVServer.slashCount(((String)(Obj1))))
   result = 1;
  else 
   if (SBWebDAVServer.slashCount(((String)(Obj2)))>SBWebDAVServer.slashCount(((String)(Obj1))))
    result = -1;
   else
    result = 0;

return result;
}

static {fpc_init_typed_consts_helper(); }
/**
 * Has an empty body; the static block above calls it once, when the class initializes.
 */
public static void fpc_init_typed_consts_helper() {
} }
;
