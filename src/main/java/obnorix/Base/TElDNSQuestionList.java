/*
 * Keeps an ordered list of TElDNSQuestion objects that the list itself creates and frees. add and
 * insert build the new question inside the list and return it for the caller to fill in; if the
 * list operation throws, they free it again. clear, delete and Destroy free the questions they
 * drop. assign turns this list into a copy of another: it clears this list, then adds one fresh
 * question per source item and copies each with the question's own assign. create binds an invoker
 * to the static create__fpcvirtualclassmethod__ of the given class, copies it into a fresh invoker
 * and calls that to obtain the instance.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSQuestionList extends TSBBaseObject {
  /**
   * Backing list; every non-null entry is a TElDNSQuestion owned by this list.
   */
  ArrayList FList = new ArrayList();
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static TElDNSQuestionList create(Class objType) {
    TElDNSQuestionList.CreateInvoker newInst = new CreateInvoker();
    TElDNSQuestionList.CreateInvoker methodRef = new CreateInvoker(objType, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    methodRef.fpcDeepCopy(newInst);
    return newInst.invoke();
  }
  
  public static TElDNSQuestionList create__fpcvirtualclassmethod__(Class objType) {
    return new TElDNSQuestionList();
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  @Override
  public void Destroy() {
    // The questions are freed first, while FList still exists, and only then is the list itself
    // released.
    clear();
    Object[] copyOfargs = {FList};
    SBUtils.freeAndNil(copyOfargs);
    FList = (ArrayList) copyOfargs[0];
    super.Destroy();
  }
  
  public final TElDNSQuestion add() {
    TElDNSQuestion result;
    result = new TElDNSQuestion();
    try {
      FList.add_2(result);
    } catch (Throwable e) {
      Object[] copyOfargs1 = {result};
      SBUtils.freeAndNil(copyOfargs1);
      TElDNSQuestion copyOfresult = (TElDNSQuestion) copyOfargs1[0];
      throw e;
    }
    return result;
  }
  
  public void assign(TElDNSQuestionList value) {
    int i = 0;
    clear();
    i = 0;
    // With an empty source, stop is -1, so the loop is skipped and this list ends up empty.
    int stop = value.getCount() - 1;
    if (i <= stop) {
      do {
        add().assign(value.getItem(i));
        i += 1;
      } while (!(i > stop));
    }
  }
  
  public final void clear() {
    int i = 0;
    if (FList.getCount() > 0) {
      i = FList.getCount() - 1;
      if (i >= 0) {
        // Walks from the last index down to 0 and nulls each slot before freeing its question, so
        // the list never holds a freed object; FList.clear() then drops the emptied slots.
        do {
          if (FList.getItem(i) != null) {
            TElDNSQuestion o = (TElDNSQuestion) (FList.getItem(i));
            FList.setItem(i, null);
            Object[] copyOfargs = {o};
            SBUtils.freeAndNil(copyOfargs);
            TElDNSQuestion copyOfo = (TElDNSQuestion) copyOfargs[0];
          }
          i -= 1;
        } while (!(i < 0));
      }
      FList.clear();
    }
  }
  
  public final void delete(int index) {
    TElDNSQuestion o = (TElDNSQuestion) (FList.getItem(index));
    FList.removeAt(index);
    Object[] copyOfargs = {o};
    SBUtils.freeAndNil(copyOfargs);
    TElDNSQuestion copyOfo = (TElDNSQuestion) copyOfargs[0];
  }
  
  public final int getCount() {
    int result = 0;
    result = FList.getCount();
    return result;
  }
  
  public final TElDNSQuestion getItem(int index) {
    TElDNSQuestion result;
    result = (TElDNSQuestion) (FList.getItem(index));
    return result;
  }
  
  public final int indexOf(TElDNSQuestion question) {
    int result = 0;
    result = FList.indexOf(question);
    return result;
  }
  
  public final TElDNSQuestion insert(int index) {
    TElDNSQuestion result;
    result = new TElDNSQuestion();
    try {
      FList.insert(index, result);
    } catch (Throwable e) {
      Object[] copyOfargs1 = {result};
      SBUtils.freeAndNil(copyOfargs1);
      TElDNSQuestion copyOfresult = (TElDNSQuestion) copyOfargs1[0];
      throw e;
    }
    return result;
  }
  
  /**
   * Only unlinks the question and returns the index it had, or the negative indexOf result when it
   * is absent; unlike delete it does not free it, so the caller keeps ownership.
   */
  public final int remove(TElDNSQuestion question) {
    int result = 0;
    result = FList.indexOf(question);
    if (result >= 0)
      FList.removeAt(result);
    return result;
  }
  
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord p) {
      super(p);
    }
    
    public CreateInvoker(Object p, String methodName, Class[] parameterTypes) {
      super(p, methodName, parameterTypes);
    }
    
    public CreateInvoker() {
      super();
    }
    
    public final TElDNSQuestionList invoke() {
      return (TElDNSQuestionList) invokeObjectFunc(new Object[] {});
    }
  }
}
