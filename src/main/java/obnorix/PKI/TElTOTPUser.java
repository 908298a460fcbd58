/*
 * Holds one time-based OTP user: the inherited ID, key and password length, plus a hash algorithm
 * and a time step. It moves these values to and from XML user nodes. Defaults are set in the
 * constructor and restored by clear, and assign copies every field from another instance of this
 * class. loadFromXML reads back the child elements that saveToXML writes, and it checks the Type
 * attribute so that nodes for other user kinds are left alone.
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

public class TElTOTPUser extends TElOTPUser
{
	static
	{
		TElTOTPUser.fpc_init_typed_consts_helper();
	}
	/**
	 * Resolves the static create__fpcvirtualclassmethod__(Class) of typeClass by reflection and
	 * calls it, so a subclass declaring its own such method gets its own type back.
	 */
	public static TElTOTPUser create(Class typeClass)
	{
		TElTOTPUser.CreateInvoker invoker = new TElTOTPUser.CreateInvoker();
		// resolve the virtual constructor of the given class and copy it into the invoker
		new TElTOTPUser.CreateInvoker(typeClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke(); 
	}
	
	public static TElTOTPUser create__fpcvirtualclassmethod__(Class selfClass)
	{
		return new TElTOTPUser(); 
	}
	
	/**
	 * Numeric hash algorithm identifier. It is not validated here, only by the password generator
	 * when TElTOTPServer copies it in and generates.
	 */
	protected int FHashAlgorithm;
	/**
	 * Time step in seconds. No range check is made when it is assigned or loaded.
	 */
	protected int FTimeInterval;

	
			
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public TElTOTPUser()
	{
		super();
		// default hash algorithm identifier
		this.FHashAlgorithm = 29441;
		this.FTimeInterval = 30;
	}
	
	@Override
	public void Destroy() 
	{
		super.Destroy();
	}
	
	
	
	/**
	 *  Assigns one user to another. 
	 */
	@Override
	public void assign(TElOTPUser Value) 
	{
		// The type check runs before super.assign, so a wrong type fails without changing any
		// field of this user.
		if (!(Value instanceof TElTOTPUser))
		{
			throw new EElCertificateError("Invalid type cast");
		}
		super.assign(Value);
		this.FHashAlgorithm = ((TElTOTPUser)Value).FHashAlgorithm;
		this.FTimeInterval = ((TElTOTPUser)Value).FTimeInterval;
	}
	
	/**
	 *  Clears class data. 
	 */
	@Override
	public void clear() 
	{
		super.clear();
		// Uses the same defaults as the constructor, so a cleared user matches a fresh one in
		// these two fields.
		this.FHashAlgorithm = 29441;
		this.FTimeInterval = 30;
	}
	
	/**
	 *  Returns the user type name. 
	 */
	public static String getName(Class selfClass)
	{
		return TElOTPUser.getName(selfClass);
	}
	
	/**
	 *  Returns "TOTPUser" name. 
	 */
	public static String getName__fpcvirtualclassmethod__(Class selfClass)
	{
		// This literal is the tag that TElTOTPServer compares against when it picks a stored user
		// for a name.
		return "TOTPUser";
	}
	
	@Override
	public TElOTPUser createInstance()
	{
		return new TElTOTPUser();
	}
	
	/**
	 *  Hash algorithm. 
	 * 
	 *  Use the property to set hash algorithm used. 
	 */
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	
	/**
	 *  Time interval. 
	 * 
	 *  Use the property to set Time-based interval. 
	 */
	public int getTimeInterval()
	{
		return FTimeInterval;
	}
	
	public void setTimeInterval(int Value)
	{
		FTimeInterval = Value;
	}

	
	/**
	 *  Loads user from XML node. 
	 */
	@Override
	public void loadFromXML(TElXMLDOMNode node) 
	{
		TElDumper dumper = SBDumper.Dumper;
		// Traces the node's name, type, value and child flag, only when a dumper is set to a
		// non-zero level.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] nameMessage = new String[1];
			ArrayHelper.initString(nameMessage, 0);
			nameMessage[0] = "";
			ArrayHelper.concat("NodeName : ", node.getNodeName(), nameMessage);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElTOTPUser", "LoadFromXML", nameMessage[0]);
			String[] typeMessage = new String[1];
			ArrayHelper.initString(typeMessage, 0);
			typeMessage[0] = "";
			ArrayHelper.concat("NodeType : ", SBStrUtils.intToStr(node.getNodeType()), typeMessage);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElTOTPUser", "LoadFromXML", typeMessage[0]);
			String[] valueMessage = new String[1];
			ArrayHelper.initString(valueMessage, 0);
			valueMessage[0] = "";
			ArrayHelper.concat("NodeValue : ", node.getNodeValue(), valueMessage);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElTOTPUser", "LoadFromXML", valueMessage[0]);
			String[] childrenMessage = new String[1];
			ArrayHelper.initString(childrenMessage, 0);
			childrenMessage[0] = "";
			ArrayHelper.concat("HasChildNodes : ", SBUtils.sbBoolToStr(node.hasChildNodes()), childrenMessage);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "PKI", "SBOTPServer", "TElTOTPUser", "LoadFromXML", childrenMessage[0]);
		}
		// Names are upper-cased before comparison, so USER, User and user all match. Any other
		// node, or a Type attribute naming another user kind, is skipped with no field changed.
		if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(node.getNodeName()), "USER"))
		{
			if (((TElXMLDOMElement)node).getAttribute("Type").equals(TElTOTPUser.getName(this.getClass())))
			{
				if (node.hasChildNodes())
				{
					// Children are read in document order, and each recognised name overwrites one
					// field, so a repeated element leaves its last value. Unknown names are
					// ignored, and fields with no matching child keep their current values.
					for (int childI = 0; childI <= node.getChildNodes().getLength() - 1; childI++)
					{
						{
							TElXMLDOMNode child = node.getChildNodes().getItem(childI);
							try 
							{
								if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(child.getNodeName()), "USERID"))
								{
		                            final TElXMLDOMNode item = child;
		                            this.FUserID = ((TElXMLDOMElement)item).getTextContent();
								}
								if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(child.getNodeName()), "KEYSECRET"))
								{
									final TElXMLDOMNode item = child;
		                            // Must stay the inverse of saveToXML, or keys will not
		                            // round-trip. Without the Encoding mark the secret was saved
		                            // as UTF-8 text and reads as before.
		                            if (((TElXMLDOMElement)item).getAttribute("Encoding").equals("base64"))
		                                this.FKeySecret = SBEncoding.base64DecodeArray(((TElXMLDOMElement)item).getTextContent());
		                            else
		                                this.FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement)item).getTextContent());
								}
								if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(child.getNodeName()), "PASSWORDLEN"))
								{
									final TElXMLDOMNode item = child;
									// PasswordLen, TimeInterval and HashAlgorithm are stored as
									// decimal text, the form that saveToXML writes with intToStr.
									this.FPasswordLen = SBStrUtils.strToInt(((TElXMLDOMElement)item).getTextContent());
								}
								if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(child.getNodeName()), "TIMEINTERVAL"))
								{
									final TElXMLDOMNode item = child;
									this.FTimeInterval = SBStrUtils.strToInt(((TElXMLDOMElement)item).getTextContent());
								}
								if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(child.getNodeName()), "HASHALGORITHM"))
								{
									final TElXMLDOMNode item = child;
									this.FHashAlgorithm = SBStrUtils.strToInt(((TElXMLDOMElement)item).getTextContent());
								}
							}
							catch (Exception e)
							{
								// An exception from one child goes to the default handler. If the
								// handler returns false, that child is skipped and the loop goes
								// on, keeping the fields already read.
								boolean reraise = SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID());
								if (reraise)
									throw e;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 *  Saves user to XML node. 
	 */
	@Override
	public void saveToXML(TElXMLDOMNode node) 
	{
		((TElXMLDOMElement)node).setAttribute("Type", TElTOTPUser.getName(this.getClass()));
		{
			// Children are appended without removing existing ones, so if node already holds some,
			// a later loadFromXML keeps the last of each name. Load matches children by name, so
			// the order of these blocks does not matter.
			final TElXMLDOMNode child = node.appendChild(node.getOwnerDocument().createElement("UserID"));
			((TElXMLDOMElement)child).setTextContent(this.FUserID);
		}
		{
			// The key is always written as base64 with the Encoding mark, so loading takes the
			// decode branch. For example, the bytes 0x01 0x02 0x03 become AQID.
			final TElXMLDOMNode child = node.appendChild(node.getOwnerDocument().createElement("KeySecret"));
			((TElXMLDOMElement)child).setAttribute("Encoding", "base64");
			((TElXMLDOMElement)child).setTextContent(SBEncoding.base64EncodeArray(this.FKeySecret, false));
		}
		{
			final TElXMLDOMNode child = node.appendChild(node.getOwnerDocument().createElement("PasswordLen"));
			((TElXMLDOMElement)child).setTextContent(SBStrUtils.intToStr(this.FPasswordLen));
		}
		{
			final TElXMLDOMNode child = node.appendChild(node.getOwnerDocument().createElement("TimeInterval"));
			((TElXMLDOMElement)child).setTextContent(SBStrUtils.intToStr(this.FTimeInterval));
		}
		{
			final TElXMLDOMNode child = node.appendChild(node.getOwnerDocument().createElement("HashAlgorithm"));
			((TElXMLDOMElement)child).setTextContent(SBStrUtils.intToStr(this.FHashAlgorithm));
		}
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object classType, String methodName, Class[] parametersTypes)
		{
			super(classType, methodName, parametersTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		/**
		 * Calls the resolved factory with an empty argument list and casts its result.
		 */
		public final TElTOTPUser invoke()
		{
			return (TElTOTPUser)invokeObjectFunc(new Object[]{ });
		}
		
	}

}
