/*
 * Keeps an ordered list of message-part handler classes, which callers add, remove, count and
 * fetch by index. The list is owned here and freed in Destroy.
 */
package obnorix.MIME;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElRegisteredMessagePartHandlers extends TSBBaseObject {
  protected ArrayList fList = new ArrayList();

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void Destroy() {
    // freeAndNil works on a one-element array, so the cleared reference is copied back into fList.
    Object[] array_ = new Object[]{fList};
    SBUtils.freeAndNil(array_);
    fList = (ArrayList) (array_[0]);
    super.Destroy();
  }

  public void addHandler(Class<? extends TElMessagePartHandler> handlerClass) {
    fList.add(handlerClass);
  }

  public Class getHandlerClass(int index) {
    return (Class) fList.getItem(index);
  }

  public int getHandlersCount() {
    return fList.getCount();
  }

  public void removeHandler(Class<? extends TElMessagePartHandler> handlerClass) {
    // Removes the matching class object from the list.
    fList.remove(handlerClass);
  }

  public TElRegisteredMessagePartHandlers() {}

}
