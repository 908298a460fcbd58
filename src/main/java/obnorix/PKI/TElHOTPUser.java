/*
 * Represents a counter-based one-time-password user: the inherited ID, key secret and password
 * length, plus FCounter, where -1 marks an unset counter. The type name "HOTPUser" ties three
 * places together: the Type attribute written by saveToXML, the Type check in loadFromXML, and the
 * server's lookup by class name. saveToXML writes a Type attribute and four child elements into
 * the given node, and loadFromXML reads them back by upper-cased name. A saved user therefore
 * comes back with its key, length and counter. assign, clear and createInstance extend the base
 * versions so that they carry or reset the counter.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EElCertificateError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElHOTPUser extends obnorix.PKI.TElOTPUser {
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Counter hashed for the next password; -1 means not set, and the generator rejects negative
	 * counters, so it must be set before verification.
	 */
	protected int FCounter;
	/**
	 * Builds the user through the create__fpcvirtualclassmethod__ found on class c, invoked via
	 * CreateInvoker.
	 */
	static public TElHOTPUser create(Class c) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})
			.fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	static public TElHOTPUser create__fpcvirtualclassmethod__(Class c) {
		return new TElHOTPUser();
	}
	
	static public void fpc_init_typed_consts_helper() {
		
	}
	
	static public String getName(Class c) {
		return obnorix.PKI.TElOTPUser.getName(c);
	}
	
	/**
	 * Returns the name matched against the XML Type attribute and by the server's user lookup.
	 */
	static public String getName__fpcvirtualclassmethod__(Class c) {
		return "HOTPUser";
	}
	
	public TElHOTPUser() {
		super();
		
		FCounter = -1;
		
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	@Override
	public void assign(obnorix.PKI.TElOTPUser Source) {
		if (!(Source instanceof TElHOTPUser)) {
			throw new EElCertificateError("Invalid type cast");
		}
		super.assign(Source);
		FCounter = ((TElHOTPUser)Source).FCounter;
		
	}
	
	@Override
	public void clear() {
		// Resets the counter to the same -1 that the constructor sets.
		super.clear();
		FCounter = -1;
		
	}
	
	@Override
	public obnorix.PKI.TElOTPUser createInstance() {
		TElOTPUser result;
		result = new TElHOTPUser();
		return result;
	}
	
	public int getCounter() {
		return FCounter;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMNode Node) {
		TElXMLDOMNode DOMNode = null;
		TElDumper Dumper = SBDumper.Dumper;
		// Debug output only: when a dumper exists with a nonzero level, the node's name, type,
		// value and child flag are each written as a separate debug line.
		if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
			String[] nodeNameText = new String[1];
			ArrayHelper.initStringElement(nodeNameText, 0);
			nodeNameText[0] = "";
			ArrayHelper.concatInto("NodeName : ", Node.getNodeName(), nodeNameText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", nodeNameText[0]);
			String[] nodeTypeText = new String[1];
			ArrayHelper.initStringElement(nodeTypeText, 0);
			nodeTypeText[0] = "";
			ArrayHelper.concatInto("NodeType : ", SBStrUtils.intToStr(Node.getNodeType()), nodeTypeText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", nodeTypeText[0]);
			String[] nodeValueText = new String[1];
			ArrayHelper.initStringElement(nodeValueText, 0);
			nodeValueText[0] = "";
			ArrayHelper.concatInto("NodeValue : ", Node.getNodeValue(), nodeValueText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", nodeValueText[0]);
			String[] hasChildNodesText = new String[1];
			ArrayHelper.initStringElement(hasChildNodesText, 0);
			hasChildNodesText[0] = "";
			ArrayHelper.concatInto("HasChildNodes : ", SBUtils.sbBoolToStr(Node.hasChildNodes()), hasChildNodesText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElHOTPUser", "LoadFromXML", hasChildNodesText[0]);
		}
		// Nodes not named USER in any letter case, or whose Type attribute differs from this
		// class's name, are ignored and leave the object unchanged.
		if (!(SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getNodeName()), "USER"))) {
			return;
		}
		if (!(((TElXMLDOMElement)Node).getAttribute("Type").equals(getName(getClass())))) {
			return;
		}
		if (Node.hasChildNodes()) {
			// Children are matched by upper-cased name, so "Counter" and "COUNTER" both load;
			// unknown children are skipped, and a later duplicate overwrites an earlier one.
			int stop = Node.getChildNodes().getLength() - 1;
			for (int ziNode = 0; ziNode <= stop; ziNode++) {
				DOMNode = Node.getChildNodes().getItem(ziNode);
				try {
					if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(DOMNode.getNodeName()), "USERID")) {
						FUserID = ((TElXMLDOMElement)DOMNode).getTextContent();
					}
					if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(DOMNode.getNodeName()), "KEYSECRET")) {
						// Base64 when saveToXML marked it so; a secret saved as UTF-8 text reads as before.
						if (((TElXMLDOMElement)DOMNode).getAttribute("Encoding").equals("base64")) {
							FKeySecret = SBEncoding.base64DecodeArray(((TElXMLDOMElement)DOMNode).getTextContent());
						} else {
							FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement)DOMNode).getTextContent());
						}
					}
					if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(DOMNode.getNodeName()), "PASSWORDLEN")) {
						// Non-numeric text gives length 0, which makes generatePassword throw.
						FPasswordLen = SBStrUtils.strToIntDef(((TElXMLDOMElement)DOMNode).getTextContent(), 0);
					}
					if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(DOMNode.getNodeName()), "COUNTER")) {
						// Non-numeric text gives -1, the unset marker.
						FCounter = SBStrUtils.strToIntDef(((TElXMLDOMElement)DOMNode).getTextContent(), -1);
					}
				} catch (Exception e) {
					// An exception from one child is rethrown only when the default handler
					// returns true; otherwise it is dropped and the loop goes on to the next
					// child.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
						throw e;
					}
				}
			}
		}
		
	}
	
	public void setCounter(int Value) {
		FCounter = Value;
	}

	/**
	 * Writes the Type attribute that loadFromXML checks, then the four children in order. The key
	 * is stored as base64 with Encoding set to "base64", so loadFromXML decodes it back to the
	 * same bytes.
	 */
	@Override
	public void saveToXML(TElXMLDOMNode Node) {
		TElXMLDOMElement DOMElement = null;
		((TElXMLDOMElement)Node).setAttribute("Type", getName(getClass()));
		DOMElement = (TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("UserID"));
		DOMElement.setTextContent(FUserID);
		DOMElement = (TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("KeySecret"));
		DOMElement.setAttribute("Encoding", "base64");
		DOMElement.setTextContent(SBEncoding.base64EncodeArray(FKeySecret, false));
		DOMElement = (TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("PasswordLen"));
		DOMElement.setTextContent(SBStrUtils.intToStr(FPasswordLen));
		DOMElement = (TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("Counter"));
		// An unset counter is written as "-1" and reads back as -1.
		DOMElement.setTextContent(SBStrUtils.intToStr(FCounter));
		
	}

	// Calls create__fpcvirtualclassmethod__ on the class passed to create
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord record) {
			super(record);
		}

		public CreateInvoker(Object target, String methodName, Class[] paramTypes) {
			super(target, methodName, paramTypes);
		}

		public CreateInvoker() {
		}

		public final TElHOTPUser invoke() {
			return (TElHOTPUser)invokeObjectFunc(new Object[0]);
		}
	}
}
