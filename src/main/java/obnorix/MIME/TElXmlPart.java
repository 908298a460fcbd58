/*
 * Defines a message part whose content type and subtype are set from SBMIME.cwsText and
 * SBMIME.cwsXml. Among the kind checks, only isText answers true. Assembly and parsing are
 * inherited unchanged. The static create overloads construct parts by class: an invoker calls a
 * static method named create__fpcvirtualclassmethod__ looked up on the given class, so a subclass
 * that declares its own method with that name can be created through the same call.
 */
package obnorix.MIME;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElXmlPart extends TElMessagePart
{
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * The type is set before the subtype, and both calls pass true.
   */
  public TElXmlPart()
  {
    super();
    setContentType(SBMIME.cwsText, true);
    setContentSubtype(SBMIME.cwsXml, true);
  }
  
  /**
   * Builds an invoker for cls, copies it into the empty one with fpcDeepCopy, and returns what the
   * found method gives back.
   */
  public static TElXmlPart create(Class cls)
  {
    NoArgCreator invoker = new NoArgCreator();
    new NoArgCreator(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }
  
  public static TElXmlPart create__fpcvirtualclassmethod__(Class type)
  {
    return new TElXmlPart();
  }
  
  /**
   * Attaches the part to the given message and parent, then sets the same text and XML values as
   * the no-argument constructor.
   */
  public TElXmlPart(TElMessage message, TElMessagePart parent)
  {
    super(message, parent);
    setContentType(SBMIME.cwsText, true);
    setContentSubtype(SBMIME.cwsXml, true);
  }
  
  /**
   * Same dispatch as create(Class), but the target method takes the message and the parent, and
   * both are passed through to it.
   */
  public static TElXmlPart create(Class cls, TElMessage message, TElMessagePart parent)
  {
    MessagePartCreator invoker = new MessagePartCreator();
    new MessagePartCreator(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElMessage.class, TElMessagePart.class}).fpcDeepCopy(invoker);
    return invoker.invoke(message, parent);
  }
  
  public static TElXmlPart create__fpcvirtualclassmethod__(Class type, TElMessage message, TElMessagePart parent)
  {
    return new TElXmlPart(message, parent);
  }
  
  /**
   * Builds a part with the same message and parent, then lets copyParam fill it; when copyParam
   * reports false, the clone is freed and whatever freeAndNil leaves is returned.
   */
  @Override
  public TElMessagePart clone_2()
  {
    TElMessagePart clone = new TElXmlPart(fMessage, fParent);
    if (!copyParam(clone))
    {
      Object[] cloneRef = {clone};
      SBUtils.freeAndNil(cloneRef);
      clone = (TElMessagePart) cloneRef[0];
    }
    return clone;
  }
  
  @Override
  public int assemble(TElStream stream, String currentBoundary, TElHeaderEncoding headerEncoding, String charset, String bodyEncoding, boolean allowRecursive)
  {
    return super.assemble(stream, currentBoundary, headerEncoding, charset, bodyEncoding, allowRecursive);
  }
  
  @Override
  public boolean isTextHtml()
  {
    return false;
  }
  
  @Override
  public boolean isTextPlain()
  {
    return false;
  }
  
  @Override
  public boolean isImage()
  {
    return false;
  }
  
  /**
   * The only kind check that answers true for this part.
   */
  @Override
  public boolean isText()
  {
    return true;
  }
  
  @Override
  public boolean isAudio()
  {
    return false;
  }
  
  @Override
  public boolean isVideo()
  {
    return false;
  }
  
  @Override
  public boolean isMultipart()
  {
    return false;
  }
  
  @Override
  public boolean isMessage()
  {
    return false;
  }
  
  @Override
  public int parse(TElMessageHeader header, TElStream stream, String currentBoundary, String charset, String bodyEncoding, short autodetectOptions, boolean isPartial, boolean allowPartial, boolean loadData)
  {
    return super.parse(header, stream, currentBoundary, charset, bodyEncoding, autodetectOptions, isPartial, allowPartial, loadData);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Calls the looked-up creator with no arguments and casts the result to TElXmlPart.
   */
  public static final class NoArgCreator extends VirtualClassMethodInvoker
  {
    public NoArgCreator(MethodRecord record) {
    super(record);
  }
    public NoArgCreator(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }
    public NoArgCreator() {
    super();
  }
    public final TElXmlPart invoke()
    {
      return (TElXmlPart) invokeObjectFunc(new Object[] {});
    }
  }
  
  /**
   * Passes the message and parent to the looked-up creator, in that order, and casts the result to
   * TElXmlPart.
   */
  public static final class MessagePartCreator extends VirtualClassMethodInvoker
  {
    public MessagePartCreator(MethodRecord record) {
    super(record);
  }
    public MessagePartCreator(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }
    public MessagePartCreator() {
    super();
  }
    public final TElXmlPart invoke(TElMessage message, TElMessagePart parent)
    {
      return (TElXmlPart) invokeObjectFunc(new Object[] {message, parent});
    }
  }
  
}
