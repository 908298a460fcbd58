/*
 * Carries a signature type string, raw signature bytes, a list of signature parameters and a list
 * of targets. Both constructors start every field empty instead of null, so load, save and assign
 * can use the fields directly. assign copies from another message of the same class, and clone
 * builds a fresh instance and then assigns into it. customSaveToNode writes the four fields as
 * child nodes and customLoadFromNode reads them back under the same names; when a dumper is active
 * at a nonzero level, both also log each field. Destroy releases the two lists, so the object must
 * not be used afterwards.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDCSignatureMessage extends TElDCBaseMessage {

  /**
   * Routes construction through CreateInvoker bound to the given class, then casts the result of
   * invoke to this type.
   */
  public static TElDCSignatureMessage create(Class aClass) {
    CreateInvoker invoker = new CreateInvoker();
    new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
    return invoker.invoke();
  }

  public static TElDCSignatureMessage create__fpcvirtualclassmethod__(Class aClass) {
    return new TElDCSignatureMessage();
  }

  /**
   * The message owns both string lists; they are created in the constructors and released only in
   * Destroy.
   */
  protected TElStringList FTargets;
  protected String FSignatureType;
  /**
   * Starts as an empty array; setSignature replaces this reference directly.
   */
  protected byte[] FSignature;
  protected TElStringList FSignatureParams;

  public TElDCSignatureMessage() {
    super();
    FTargets = new TElStringList();
    FSignatureType = "";
    FSignature = SBUtils.emptyArray();
    FSignatureParams = new TElStringList();
  }

  public TElDCSignatureMessage(TElDCBaseMessage anObj) {
    super(anObj);
    FTargets = new TElStringList();
    FSignatureType = "";
    FSignature = SBUtils.emptyArray();
    FSignatureParams = new TElStringList();
  }

  @Override
  public void Destroy() {
	// freeAndNil takes a one-slot array so it can change the slot; the field is then read back
	// from the slot, so it holds whatever freeAndNil left there.
	Object[] _freeAndNil_tmpVar = { FTargets };
	SBUtils.freeAndNil(_freeAndNil_tmpVar);
	FTargets = (TElStringList)_freeAndNil_tmpVar[0];
	Object[] _freeAndNil_tmpVar1 = { FSignatureParams };
	SBUtils.freeAndNil(_freeAndNil_tmpVar1);
	FSignatureParams = (TElStringList)_freeAndNil_tmpVar1[0];
	// The base teardown runs last, after the owned lists have been released.
	super.Destroy();
  }

  @Override
  public void assign(TElDCBaseMessage anObj) {
    // A type mismatch throws before super.assign runs, so this message is left untouched.
    if (!((anObj instanceof TElDCSignatureMessage))) 
      throw new EElDCMessageError("Bad object type");
    super.assign(anObj);
    // The lists are filled through assign on this message's own list objects, so the two messages
    // keep separate list instances.
    FTargets.assign(((TElDCSignatureMessage)anObj).getTargets());
    FSignatureType = ((TElDCSignatureMessage)anObj).getSignatureType();
    // The signature goes through cloneArray, while the type string is only referenced, which is
    // enough because Java strings are immutable.
    FSignature = SBBufferUtils.cloneArray(((TElDCSignatureMessage)anObj).getSignature());
    FSignatureParams.assign(((TElDCSignatureMessage)anObj).getSignatureParams());
  }

  @Override
  public TElDCBaseMessage clone() {
    TElDCSignatureMessage result = new TElDCSignatureMessage();
    result.assign(this);
    return result;
  }

  @Override
  public TElDCBaseMessage createInstance() {
    TElDCSignatureMessage result = new TElDCSignatureMessage();
    return result;
  }

  @Override
  public void customLoadFromNode(TElDCNode node) {
    int i = 0;

    // Each field is read under the same name that customSaveToNode writes, with an empty string
    // passed as the default value.
    FTargets.clear();
    FSignatureType = node.readString("SigType", "", false);
    // SigValue is stored as text and decoded as base16 into bytes; for example "0A1B" becomes the
    // two bytes 0x0A and 0x1B.
    FSignature = SBEncoding.base16DecodeString(node.readString("SigValue", "", false));
    node.readStringList("SigParams", FSignatureParams, false);
    node.readStringList("Targets", FTargets, false);


    // Logging runs only when a dumper exists and its level ordinal is not zero. It reads the
    // fields that were just loaded, so it has to stay after the reads.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {

      // concatStrings writes its joined result into text[0], so a one-element array serves as its
      // output slot.
      String[] text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("SignatureType: ", FSignatureType, text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomLoadFromNode",
		  text[0]);

      text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("Signature: ", SBBufferUtils.binaryToString(FSignature), text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomLoadFromNode",
		  text[0]);

      text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("SignatureParams: ", SBStrUtils.intToStr(FSignatureParams.getCount()), text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomLoadFromNode",
		  text[0]);

      i = 0;
      // i runs from 0 to count minus 1; for an empty list the bound is -1 and the body never runs.
      while (i <= (FSignatureParams.getCount() - 1)) 
      {
        SBDumper.Dumper.
              writeString(
              TSBDumperDetailLevel.ddlDebug,
              getInternalObjectID(),
              "Base",
              "SBDC",
              "TElDCSignatureMessage",
              "CustomLoadFromNode",
              FSignatureParams.
              getString(i));
        i++;
      }

      text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("Targets: ", SBStrUtils.intToStr(FTargets.getCount()), text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomLoadFromNode",
		  text[0]);

      i = 0;
      while (i <= (FTargets.getCount() - 1)) 
      {
        SBDumper.Dumper.
              writeString(
              TSBDumperDetailLevel.ddlDebug,
              getInternalObjectID(),
              "Base",
              "SBDC",
              "TElDCSignatureMessage",
              "CustomLoadFromNode",
              FTargets.
              getString(i));
        i++;
      }

    }

  }

  @Override
  public void customSaveToNode(TElDCNode node) {
    int i = 0;

    // The same dump as in customLoadFromNode, but it runs before the node is written, so it shows
    // the values about to be saved.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) 
    {

      String[] text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("SignatureType: ", FSignatureType, text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomSaveToNode",
		  text[0]);

      text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("Signature: ", SBBufferUtils.binaryToString(FSignature), text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomSaveToNode",
		  text[0]);

      text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("SignatureParams: ", SBStrUtils.intToStr(FSignatureParams.getCount()), text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomSaveToNode",
		  text[0]);

      i = 0;
      while (i <= (FSignatureParams.getCount() - 1)) 
      {
        SBDumper.Dumper.
              writeString(
              TSBDumperDetailLevel.ddlDebug,
              getInternalObjectID(),
              "Base",
              "SBDC",
              "TElDCSignatureMessage",
              "CustomSaveToNode",
              FSignatureParams.
              getString(i));
        i++;
      }

      text = new String[1];
      ArrayHelper.initStringArray(text, 0);
      text[0] = "";
      ArrayHelper.concatStrings("Targets: ", SBStrUtils.intToStr(FTargets.getCount()), text);
      SBDumper.Dumper.
          writeString(
          TSBDumperDetailLevel.ddlDebug,
          getInternalObjectID(),
          "Base",
          "SBDC",
          "TElDCSignatureMessage",
          "CustomSaveToNode",
		  text[0]);

      i = 0;
      while (i <= (FTargets.getCount() - 1)) 
      {
        SBDumper.Dumper.
              writeString(
              TSBDumperDetailLevel.ddlDebug,
              getInternalObjectID(),
              "Base",
              "SBDC",
              "TElDCSignatureMessage",
              "CustomSaveToNode",
              FTargets.
              getString(i));
        i++;
      }

    }

    // The signature is written as binaryToString text, which customLoadFromNode turns back into
    // bytes with base16DecodeString.
    node.addNode("SigType", FSignatureType);
    node.addNode("SigValue", SBBufferUtils.binaryToString(FSignature));
    // The list nodes name each item element "Param" or "Target".
    node.addNode("SigParams", FSignatureParams, "Param");
    node.addNode("Targets", FTargets, "Target");

  }

  @Override
  public java.lang.String getMessageTypeID() {
    return "Message.Sig";
  }

  /**
   * The internal array is returned, not a copy, so changes a caller makes to it reach the message.
   */
  public byte[] getSignature()
  {
    return FSignature;
  }

  /**
   * No setter exists for either list; callers change the contents through the returned reference.
   */
  public TElStringList getSignatureParams()
  {
    return FSignatureParams;
  }

  public java.lang.String getSignatureType()
  {
    return FSignatureType;
  }

  public TElStringList getTargets()
  {
    return FTargets;
  }

  /**
   * Stores the caller's array as is; assign is where a clone is made.
   */
  public void setSignature(byte[] newValue)
  {
    FSignature = newValue;
  }

  public void setSignatureType(java.lang.String newValue)
  {
    FSignatureType = newValue;
  }

  /**
   * Binds to a class and method name and returns that call's result as a TElDCSignatureMessage.
   */
  public static final class CreateInvoker extends VirtualClassMethodInvoker {
  	
  	public CreateInvoker() {
  		super();
  	}
  	
  	public CreateInvoker(Object classType, String method, Class[] params) {
  		super(classType, method, params);
  	}
  	
  	public CreateInvoker(MethodRecord rec) {
  		super(rec);
  	}
  	
    public final TElDCSignatureMessage invoke() {
      return (TElDCSignatureMessage)invokeObjectFunc(new Object[] {});
    }
    
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }


}
