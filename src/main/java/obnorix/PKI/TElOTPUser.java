/*
 * Describes one OTP user by user ID, password length and key secret, and converts it to and from
 * an XML USER element. saveToStream builds a document with a USER root and fills it through
 * saveToXML. loadFromStream clears the object, parses the stream and hands the document's first
 * child node to loadFromXML, which reads the fields back. getName and create resolve static
 * methods by class, so the Type attribute written to XML and the name that TElOTPUserFactory
 * matches both come from getName.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElOTPUser extends TSBBaseObject {
	public static final class GetNameInvoker extends VirtualClassMethodInvoker {
		public GetNameInvoker(MethodRecord record) {
			super(record);
		}

		public GetNameInvoker(Object target, String name, Class[] parameterTypes) {
			super(target, name, parameterTypes);
		}

		public GetNameInvoker() {
		}

		public final String invoke() {
			return (String)invokeObjectFunc(new Object[0]);
		}
	}

	// Dispatches to the getName__fpcvirtualclassmethod__ of the given class
	public static String getName(Class c) {
		// Resolves getName__fpcvirtualclassmethod__ on the given class; for this class the result
		// is "OTPUser".
		TElOTPUser.GetNameInvoker inv = new TElOTPUser.GetNameInvoker();
		new GetNameInvoker(c, "getName__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(inv);
		return inv.invoke();
	}
	public static String getName__fpcvirtualclassmethod__(Class c) { 
		return "OTPUser";
	}
	
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String name, Class[] parameterTypes) {
			super(target, name, parameterTypes);
		}

		public CreateInvoker() {
		}

		public final TElOTPUser invoke() {
			return (TElOTPUser)invokeObjectFunc(new Object[0]);
		}
	}

	// Dispatches to the create__fpcvirtualclassmethod__ of the given class
	public static TElOTPUser create(Class c) {
		TElOTPUser.CreateInvoker inv = new TElOTPUser.CreateInvoker();
		new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(inv);
		return inv.invoke();
	}
	public static TElOTPUser create__fpcvirtualclassmethod__(Class c) { 
		return new TElOTPUser();
	}

    static {
      fpc_init_typed_consts_helper();
    }

	/**
	 * Starts with an empty ID, a zero length and an empty secret, close to the state clear sets.
	 */
	public TElOTPUser() {
		super();
        FUserID = SBStrUtils.EmptyString;
        FPasswordLen = 0;
        FKeySecret = new byte[0];
    }

	public static void fpc_init_typed_consts_helper() {
	}
    protected String FUserID;
    protected int FPasswordLen;
    protected byte[] FKeySecret;
  
    @Override
    public void Destroy() {
      // releaseArray works on a one-element holder so it can replace the slot; the field is read
      // back from it.
      byte[][] Dt0newDim1 = new byte[1][];
      ArrayHelper.initElements(Dt0newDim1, 0);
      Dt0newDim1[0] = FKeySecret; 
      byte[][] SBUtils_unit1 = Dt0newDim1;
      SBUtils.releaseArray(SBUtils_unit1);
      FKeySecret = Dt0newDim1[0]; 
      super.Destroy();
    }
  
    public TElOTPUser createInstance() {
      throw new EElOTPError("Not implemented");
    }
  
    public final byte[] getKeySecret() {
      byte[] result;
      result = FKeySecret;
      return result;
    }
  
    public int getPasswordLen() {
      int result;
      result = FPasswordLen;
      return result;
    }
  
    public String getUserID() {
      String result;
      result = FUserID;
      return result;
    }
  
    public final void setKeySecret(byte[] value) {
      FKeySecret = SBBufferUtils.cloneArray(value);
    }
  
    public void setPasswordLen(int value) {
      FPasswordLen = value;
    }
  
    public void setUserID(String value) {
      FUserID = value;
    }
  
    /**
     * Copies all three fields, taking the secret through cloneArray and sharing the string; a null
     * source throws NullPointerException.
     */
    public void assign(TElOTPUser source) {
      FUserID = source.FUserID;
      FPasswordLen = source.FPasswordLen;
      FKeySecret = SBBufferUtils.cloneArray(source.FKeySecret);
    }
  
    public void clear() {
      FUserID = SBStrUtils.EmptyString;
      byte[] SBUtils_unit1 = SBUtils.emptyArray();
      FKeySecret = SBUtils_unit1;
      FPasswordLen = 0;
    }
  
    /**
     * The copy's class is whatever createInstance returns; assign then fills it from this object.
     */
    public TElOTPUser clone_2() {
      TElOTPUser result;
      result = createInstance();
      result.assign(this);
      return result;
    }
  
    public final void loadFromStream(TElStream src) {
      // Clearing first means any element missing from the XML leaves its field at the empty value
      // rather than the previous one.
      this.clear();
      TElXMLDOMDocument xmldoc = new TElXMLDOMDocument();
      try
      {
        xmldoc.loadFromStream(src);
        // Takes item 0 of the document's children as the USER element; if that node has another
        // name, loadFromXML reads nothing and the object stays cleared.
        loadFromXML(xmldoc.getChildNodes().getItem(0));
      }
      finally
      {
          Object[] Dt0 = {xmldoc};
          SBUtils.freeAndNil(Dt0);
          xmldoc = (TElXMLDOMDocument)Dt0[0];
      }
    }
  
    public void loadFromXML(TElXMLDOMNode node) {
      TElXMLDOMNode subnode = null;
      // Names are compared after upper-casing, so user, User and USER all match; a node with any
      // other name is ignored.
      if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(node.getNodeName()), "USER"))
      { 
        if (node.hasChildNodes())
        { 
          // Children with unknown names are skipped, and if an element appears twice the later one
          // wins.
          for (int i = 1; i <= node.getChildNodes().getLength(); i++)
          { 
            subnode = node.getChildNodes().getItem(i - 1);
            try
            {
              if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(subnode.getNodeName()), "USERID"))
              { 
                FUserID = ((TElXMLDOMElement)subnode).getTextContent();;
              } 
              if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(subnode.getNodeName()), "KEYSECRET"))
              { 
                // Must stay the inverse of saveToXML, or the key does not survive a save and load.
                // Without the Encoding mark the secret was saved as UTF-8 text and reads as before.
                if (((TElXMLDOMElement)subnode).getAttribute("Encoding").equals("base64"))
                  FKeySecret = SBEncoding.base64DecodeArray(((TElXMLDOMElement)subnode).getTextContent());
                else
                  FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement)subnode).getTextContent());
              } 
              if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(subnode.getNodeName()), "PASSWORDLEN"))
              { 
                // Example: PasswordLen text 6 sets FPasswordLen to 6.
                FPasswordLen = SBStrUtils.strToInt(((TElXMLDOMElement)subnode).getTextContent());;
              } 
            }
            catch (Exception E)
            { 
              // A failure while reading one child goes to defaultExceptionHandler and is rethrown
              // only when the handler returns true; otherwise the loop moves on to the next child.
              if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
              { 
                throw E;
              } 
            }
          } 
        } 
      } 
    }
  
    public final void saveToStream(TElStream dest) {
      TElXMLDOMDocument xmldoc = new TElXMLDOMDocument();
      try
      {
        // The root is named USER so that loadFromXML accepts it when reading it back.
        TElXMLDOMNode elem = xmldoc.appendChild(xmldoc.createElement("USER"));
        saveToXML(elem);
        xmldoc.saveToStream(dest);
      }
      finally
      {
          Object[] Dt0 = {xmldoc};
          SBUtils.freeAndNil(Dt0);
          xmldoc = (TElXMLDOMDocument)Dt0[0];
      }
    }
  
    public void saveToXML(TElXMLDOMNode node) {
      // Resolved against the runtime class, so the Type attribute names the class the factory
      // should rebuild.
      String classname = TElOTPUser.getName(this.getClass());
      ((TElXMLDOMElement)node).setAttribute("Type", classname);
      ((TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("UserID"))).setTextContent(FUserID);;
      // The secret is any bytes, so it is saved as Base64 and marked so.
      TElXMLDOMElement secret = (TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("KeySecret"));
      secret.setAttribute("Encoding", "base64");
      // Example: a secret of the bytes 0x00 and 0xFF is written as AP8=.
      secret.setTextContent(SBEncoding.base64EncodeArray(FKeySecret, false));
      ((TElXMLDOMElement)node.appendChild(node.getOwnerDocument().createElement("PasswordLen"))).setTextContent(SBStrUtils.intToStr(FPasswordLen));;
    }
}
