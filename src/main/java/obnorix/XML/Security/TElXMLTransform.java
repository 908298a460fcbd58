/*
 * Base for XML-DSig transforms that stores the algorithm URI, the reference node or nodes a
 * transform starts from, and the results it produces as bytes, one node or a node list. Subclasses
 * supply the three transformData overloads. Class-level answers, such as the default algorithm
 * URI, whether a URI is supported, and instance creation, are fetched by method name on a given
 * class through small invoker objects. The constructor and loadFromXML put these questions to the
 * runtime class rather than to this base. clearData resets inputs and outputs, and Destroy also
 * frees the loaded document.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public abstract class TElXMLTransform extends TElXMLCustomElement
{
  /**
   * Set of TransformProperty flags; clearData empties this same object in place rather than
   * replacing it.
   */
  protected EnumSet<TransformProperty> FTransformProperties = EnumSet.noneOf(TransformProperty.class);
  protected String FTransformAlgorithmURI;
  protected byte[] FTransformedData;
  /**
   * Input nodes; clearData drops these references without freeing the nodes.
   */
  protected TElXMLDOMNode[] FReferenceNodes;
  /**
   * Output node and node list; clearData, and through it Destroy, free whatever these fields hold.
   */
  protected TElXMLDOMNode FTransformedNode;
  protected TElXMLDOMNodeList FTransformedNodes;
  protected TElXMLDOMNode FReferenceNode;
  /**
   * Freed by Destroy only, not by clearData.
   */
  protected TElXMLDOMDocument FLoadedDocument;

  public void clearData()
  {
    FTransformedData = new byte[0];
    Object[] TransformedNodeHolder = {FTransformedNode};
    SBUtils.freeAndNil(TransformedNodeHolder);
    FTransformedNode = (TElXMLDOMNode) TransformedNodeHolder[0];
    Object[] TransformedNodesHolder = {FTransformedNodes};
    SBUtils.freeAndNil(TransformedNodesHolder);
    FTransformedNodes = (TElXMLDOMNodeList) TransformedNodesHolder[0];
    // Reference nodes are only unlinked, unlike the transformed outputs freed above.
    FReferenceNode = null;
    FReferenceNodes = new TElXMLDOMNode[0];
    String[] URIHolder = new String[1];
    ArrayHelper.initStringItem(URIHolder, 0);
    URIHolder[0] = FTransformAlgorithmURI;
    SBUtils.releaseString(URIHolder);
    FTransformAlgorithmURI = URIHolder[0];
    EnumSet<TransformProperty> EmptyProperties = EnumSet.noneOf(TransformProperty.class);
    // Clearing and then adding an empty set leaves the set empty while keeping the same object.
    final EnumSet<TransformProperty> Properties = FTransformProperties;
    Properties.clear();
    Properties.addAll(EmptyProperties);
  }

  public TElXMLTransform()
  {
    super();
    // Copies an empty set into the set made by the field initializer.
    ArrayHelper.copySet(EnumSet.noneOf(TransformProperty.class), FTransformProperties);
    // The default URI is requested for the runtime class via getClass(), not for this base class.
    FTransformAlgorithmURI = getDefaultTransformAlgorithmURI(getClass());
    FTransformedData = new byte[0];
    FReferenceNodes = new TElXMLDOMNode[0];
    FTransformedNode = null;
    FTransformedNodes = null;
    FReferenceNode = null;
    FLoadedDocument = null;
  }

  /**
   * Creates a transform object through the virtual class method of the given class.
   *
   * @param ClassType Class whose virtual class method creates the object
   *
   * @returns The created transform object
   */
  public static TElXMLTransform create(Class ClassType)
  {
    TransformCreateInvoker Invoker = new TransformCreateInvoker();
    // A temporary invoker bound to ClassType's create__fpcvirtualclassmethod__ with one Class
    // parameter is deep-copied into Invoker, which makes the call; the other two static lookups
    // below follow the same pattern.
    new TransformCreateInvoker(ClassType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(Invoker);
    return Invoker.invoke();
  }

  /**
   * This base version returns null.
   */
  public static TElXMLTransform create__fpcvirtualclassmethod__(Class ClassType)
  {
    return null;
  }

  /**
   * Wraps the creation lookup and casts its object result to a transform.
   */
  public static final class TransformCreateInvoker extends VirtualClassMethodInvoker
  {
    public TransformCreateInvoker(MethodRecord m)
    {
      super(m);
    }

    public TransformCreateInvoker(Object vmt, String vmtMethodName, Class[] vmtMethodParams)
    {
      super(vmt, vmtMethodName, vmtMethodParams);
    }

    public TransformCreateInvoker()
    {
      super();
    }

    public final TElXMLTransform invoke()
    {
        return (TElXMLTransform)invokeObjectFunc(new Object[]{});
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // clearData frees the transformed outputs first; the loaded document is then freed before the
    // superclass teardown.
    clearData();
    Object[] DocumentHolder = {FLoadedDocument};
    SBUtils.freeAndNil(DocumentHolder);
    FLoadedDocument = (TElXMLDOMDocument) DocumentHolder[0];
    super.Destroy();
  }

  @Override
  public void clear()
  {
    // Only the URI is reset here; transformed data and nodes remain until clearData.
    super.clear();
    FTransformAlgorithmURI = SBXMLDefs.EmptyXMLString;
  }

  public TElXMLTransform clone_2()
  {
    TElXMLTransform result = null;
    return result;
  }

  public boolean concatTransforms(TElXMLTransform ATransform, boolean Optimize)
  {
    boolean result = false;
    return result;
  }

  public TElXMLDOMNode getReferenceNode()
  {
    return FReferenceNode;
  }

  public TElXMLDOMNode[] getReferenceNodes()
  {
    return FReferenceNodes;
  }

  public String getTransformAlgorithmURI()
  {
    return FTransformAlgorithmURI;
  }

  public byte[] getTransformedData()
  {
    return FTransformedData;
  }

  public TElXMLDOMNode getTransformedNode()
  {
    return FTransformedNode;
  }

  public TElXMLDOMNodeList getTransformedNodes()
  {
    return FTransformedNodes;
  }

  @Override
  public void loadFromXML(TElXMLDOMElement AElement)
  {
    // clear runs before the null check, so even a failed call leaves the URI reset.
    clear();
    if (AElement == null)
    {
      throw new EElXMLTransformError(725003
        , "No XML element available.");
    }

    // The element and URI are stored before validation, so after a bad-algorithm error they still
    // refer to the rejected element.
    FXMLElement = AElement;
    FTransformAlgorithmURI = AElement.getAttribStrings("Algorithm");
    // Support is checked for the runtime class; the base method of that name returns false.
    if (!isTransformAlgorithmSupported(getClass(), FTransformAlgorithmURI))
    {
      throw new EElXMLTransformError(725508,
      "Bad transform algorithm.");
    }

  }

  /**
   * Implemented by each transformation to transform the given node.
   *
   * @param RootNode Node to transform
   * @param Context Reference node
   *
   * @returns Result code of the transformation
   */
  public abstract short transformData(TElXMLDOMNode RootNode, TElXMLDOMNode Context);

  /**
   * Implemented by each transformation to transform the given list of nodes.
   */
  public abstract short transformData(TElXMLDOMNodeList RootNodes, TElXMLDOMNode[] Context);

  /**
   * Implemented by each transformation to transform the given byte content.
   */
  public abstract short transformData(byte[] RootStream);

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
  {
    TElXMLDOMElement TransformElement;
    if (ADocument == null)
    {
      throw new EElXMLTransformError(725002,
        "No XML document available.");
    }
    TransformElement =
      ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Transform"
      );
    // The new element becomes this object's FXMLElement, replacing any loaded one.
    FXMLElement = TransformElement;

    // The Algorithm attribute is written even when the URI is empty.
    TransformElement.setAttribStrings("Algorithm", FTransformAlgorithmURI
      );

    return TransformElement;
  }

  public void setReferenceNode(TElXMLDOMNode Value)
  {
    FReferenceNode = Value;
  }

  public void setReferenceNodes(TElXMLDOMNode[] Value)
  {
    // Stored as given; clearData later replaces it with an empty array without freeing its nodes.
    FReferenceNodes = Value;
  }

  public void setTransformAlgorithmURI(String Value)
  {
    FTransformAlgorithmURI = Value;
  }

  public void setTransformedData(byte[] Value)
  {
    FTransformedData = Value;
  }

  public void setTransformedNode(TElXMLDOMNode Value)
  {
    // Replaces the reference without freeing the old node; clearData frees whatever node is stored
    // here.
    FTransformedNode = Value;
  }

  public void setTransformedNodes(TElXMLDOMNodeList Value)
  {
    FTransformedNodes = Value;
  }

  /**
   * Returns the default algorithm URI of the given transform class,
   * resolved through its virtual class method.
   */
  public static String getDefaultTransformAlgorithmURI(Class ClassType)
  {
    TransformDefaultUriInvoker Invoker = new TransformDefaultUriInvoker();
    new TransformDefaultUriInvoker(ClassType, "getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(Invoker);
    return Invoker.invoke();
  }

  public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class ClassType)
  {
    // Base answer: an empty string, which the constructor stores when the lookup reaches this
    // method.
    return SBXMLDefs.EmptyXMLString;
  }

  public static final class TransformDefaultUriInvoker extends VirtualClassMethodInvoker
  {
    public TransformDefaultUriInvoker(MethodRecord m)
    {
      super(m);
    }

    public TransformDefaultUriInvoker(Object vmt, String vmtMethodName, Class[] vmtMethodParams)
    {
      super(vmt, vmtMethodName, vmtMethodParams);
    }

    public TransformDefaultUriInvoker()
    {
      super();
    }

    public final String invoke()
    {
        return (String)invokeObjectFunc(new Object[]{});
    }
  }

  /**
   * Tells whether the given transform class supports the specified transformation
   * algorithm URI, resolved through its virtual class method.
   *
   * @param URI Transformation algorithm URI
   */
  public static boolean isTransformAlgorithmSupported(Class ClassType, String URI)
  {
    TransformSupportedInvoker Invoker = new TransformSupportedInvoker();
    new TransformSupportedInvoker(ClassType, "isTransformAlgorithmSupported__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(Invoker);
    return Invoker.invoke(URI);
  }

  public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class ClassType, String URI)
  {
    return false;
  }

  public static final class TransformSupportedInvoker extends VirtualClassMethodInvoker
  {
    public TransformSupportedInvoker(MethodRecord m)
    {
      super(m);
    }

    public TransformSupportedInvoker(Object vmt, String vmtMethodName, Class[] vmtMethodParams)
    {
      super(vmt, vmtMethodName, vmtMethodParams);
    }

    public TransformSupportedInvoker()
    {
      super();
    }

    public final boolean invoke(String URI)
    {
        // The result is unboxed to boolean, so a null result from the looked-up method raises
        // NullPointerException.
        return (Boolean)invokeObjectFunc(new Object[]{URI});
    }
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
