/*
 * Holds an ordered, owned list of TElTSLOtherTSLPointer nodes and reads and writes them as
 * OtherTSLPointer children of one XML element. Pointers enter through add, insert, assign or
 * loadFromXML. They leave through delete, clearPointers or Destroy, each of which frees them.
 * assign deep-copies every source pointer. saveToXML stamps its own TSL version on each pointer
 * before appending it, so every child shares the parent's namespace.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLOtherTSLPointers extends TElTSLNode {

  /**
   * Stores only TElTSLOtherTSLPointer instances, which getOtherTSLPointer returns directly and
   * which this collection frees when removing them.
   */
  protected ArrayList FPointers = new ArrayList();

  static {
    fpc_init_typed_consts_helper();
  }

  public TElTSLOtherTSLPointers() {
    super("PointersToOtherTSL");
  }

  /**
   * The default constructor already names the new pointer OtherTSLPointer; the result is the index
   * that add_2 reports.
   */
  public final int add() {
    return FPointers.add_2(new TElTSLOtherTSLPointer());
  }

  public TElTSLOtherTSLPointers(String AName) {
    super(AName);
  }

  public final int add(TElTSLOtherTSLPointer ANode) {
    int Result;
    if (ANode != null) {
      // The node is renamed so it saves as OtherTSLPointer whatever name it was created with; a
      // null node is not stored and yields -1.
      ANode.FXMLName = "OtherTSLPointer";
      Result = FPointers.add_2(ANode);
    }
    else {
      Result = -1;
    }

    return Result;
  }

  public static TElTSLOtherTSLPointers create(Class Self, String AName) {
    // dispatches to the class's create__fpcvirtualclassmethod__ by reflection
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(Self, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class, String.class}).fpcDeepCopy(invoker);
    return invoker.invoke(AName);
  }

  public static TElTSLOtherTSLPointers create__fpcvirtualclassmethod__(Class Self, String AName) {
    return new TElTSLOtherTSLPointers(AName);
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {
    // Each pointer is freed before the list itself is released.
    clearPointers();
    {
      Object[] ref = new Object[]{FPointers};
      SBUtils.freeAndNil(ref);
      FPointers = (ArrayList) ref[0];
    }
    super.Destroy();
  }

  @Override
  public void assign(TElTSLNode ASource) {
    int I;
    TElTSLOtherTSLPointer P;
    if (!(ASource instanceof TElTSLOtherTSLPointers)) {
      throw (new EElTSLError(741381, "Invalid type cast"));
    }

    super.assign(ASource);
    // Held pointers are freed first, then each source pointer is copied into a new instance, so
    // the two collections share no pointer objects; a source with 0 pointers leaves this one
    // empty.
    clearPointers();
    for (I = 0; I <= ((TElTSLOtherTSLPointers) ASource).getCount() - 1; I++) {
      P = new TElTSLOtherTSLPointer();
      P.assign(((TElTSLOtherTSLPointers) ASource).getOtherTSLPointer(I));
      FPointers.add_2(P);
    }

  }

  @Override
  public void clear() {
    super.clear();
    clearPointers();
  }

  public final void clearPointers() {
    int I;
    for (I = 0; I <= FPointers.getCount() - 1; I++) {
      ((TElTSLOtherTSLPointer) FPointers.getItem(I)).Free();
      // The slot is nulled after Free so the list holds no reference to a freed pointer before
      // clear empties it.
      FPointers.setItem(I, null);
    }

    FPointers.clear();
  }

  public final void delete(int AIndex) {
    // Valid indexes run from 0 to getCount()-1; with 3 pointers, index 3 or -1 raises error 741379
    // with the index in the message.
    if (AIndex < 0 || getCount() <= AIndex) {
      throw (new EElTSLError(741379, "Index out of bounds (%d).", AIndex));
    }

    ((TElTSLOtherTSLPointer) FPointers.getItem(AIndex)).Free();
    // The pointer is freed before it is removed, so an instance obtained earlier from
    // getOtherTSLPointer for this index must not be used afterwards.
    FPointers.removeAt(AIndex);
  }

  public final int getCount() {
    return FPointers.getCount();
  }

  public final TElTSLOtherTSLPointer getOtherTSLPointer(int AIndex) {
    if (AIndex < 0 || getCount() <= AIndex) {
      throw (new EElTSLError(741379, "Index out of bounds (%d).", AIndex));
    }

    return ((TElTSLOtherTSLPointer) FPointers.getItem(AIndex));
  }

  /**
   * Unlike delete and add(ANode), this does no bounds check here and does not rename the node; it
   * still becomes owned and is freed by delete or clearPointers.
   */
  public final void insert(int AIndex, TElTSLOtherTSLPointer ANode) {
    FPointers.insert(AIndex, ANode);
  }

  @Override
  public boolean isEmpty() {
    return FPointers.getCount() == 0;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement ANode, short ATSLVersion) {
    TElXMLDOMNode N;
    TElTSLOtherTSLPointer P;
    super.loadFromXML(ANode, ATSLVersion);
    N = ANode.getFirstChild();
    while (N != null) {
      // Node type 1 is an element node; only the local name is compared and other children are
      // skipped, and loaded pointers are appended after any already held.
      if (N.getNodeType() == 1 && !!N.getLocalName().equals("OtherTSLPointer")) {
        P = new TElTSLOtherTSLPointer();
        // On a failed load the partly built pointer is freed and the error rethrown, so it never
        // enters the list, while pointers from earlier siblings stay.
        try {
          P.loadFromXML((TElXMLDOMElement) N, ATSLVersion);
          FPointers.add_2(P);
        }
        catch (Throwable e)
        {
          {
            Object[] ref = new Object[]{P};
            SBUtils.freeAndNil(ref);
          }
          throw e;
        }
      }

      N = N.getNextSibling();
    }

  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AFormatter) {
    TElXMLDOMElement Result;
    int I;
    Result = super.saveToXML(ADoc, AFormatter);
    for (I = 0; I <= FPointers.getCount() - 1; I++) {
      ((TElTSLOtherTSLPointer) FPointers.getItem(I)).FTSLVersion = FTSLVersion;
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, Result, ((TElTSLOtherTSLPointer) FPointers.getItem(I)), ADoc);
    }

    return Result;
  }

  static public final class CreateInvoker extends VirtualClassMethodInvoker {
    public CreateInvoker(MethodRecord record) {
      super(record);
    }

    public CreateInvoker(Object o, String name, Class[] paramTypes) {
      super(o, name, paramTypes);
    }

    public CreateInvoker() {
      super();
    }

    /**
     * The result of invokeObjectFunc is cast to this type, so the method found on Self must return
     * such an instance.
     */
    public final TElTSLOtherTSLPointers invoke(String AName) {
      return (TElTSLOtherTSLPointers) invokeObjectFunc(new Object[]{AName});
    }
  }

}
