/*
 * Models an XML Encryption 1.1 DerivedKey element. loadFromXML fills the fields from a DOM
 * element, and saveToXML builds a new element from them. derive runs the current key-derivation
 * method over a master key and stores the result in the symmetric key material. The static create
 * overloads use the nested invoker classes to call a create__fpcvirtualclassmethod__ factory
 * looked up by name on a given class. The key material and derivation method are replaced by
 * loading or by setters, and Destroy releases them.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoDerivedKeyData extends TElXMLKeyInfoData 
{




	
	/**
	 * Receives the bytes produced by derive, and its IV is filled by generateIV; Destroy frees it.
	 */
	protected TElSymmetricKeyMaterial FKey;

	/**
	 * Both constructors set this to ConcatKDF. A KeyDerivationMethod child in loadFromXML or a
	 * call to setKeyDerivationMethod replaces it; saveToXML and derive read it without a null
	 * check.
	 */
	protected TElXMLKeyInfoKeyDerivationMethod FKeyDerivationMethod;

	/**
	 * The name strings and attributes start as SBXMLDefs.EmptyXMLString; saveToXML writes each one
	 * only when it is non-empty.
	 */
	protected String FDerivedKeyName;

	protected String FMasterKeyName;

	protected String FRecipient;

	protected String FId;

	protected String FType;

	// Dispatches through reflection to create__fpcvirtualclassmethod__ of the given class
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static TElXMLKeyInfoDerivedKeyData create(Class klass, boolean isSender)
	{
		TElXMLKeyInfoDerivedKeyData instance = null;
		// An empty creator is filled through fpcDeepCopy from one bound to the factory named on
		// klass, then invoked with isSender alone.
		DerivedKeyDataCreator creator = new DerivedKeyDataCreator();
		new DerivedKeyDataCreator(klass, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, boolean.class}).fpcDeepCopy(creator);
		instance = creator.invoke(isSender);
		return instance;
	}

	public static TElXMLKeyInfoDerivedKeyData create__fpcvirtualclassmethod__(Class klass, boolean isSender)
	{
		// This is the factory that create finds by name on the class it is given; here it returns
		// a plain instance of this class.
		return new TElXMLKeyInfoDerivedKeyData(isSender);
	}

	public TElXMLKeyInfoDerivedKeyData(boolean isSender)
	{
		super(isSender);
		// This overload passes null to the key material; the provider overload passes mgr and prov
		// instead.
		FKey = new TElSymmetricKeyMaterial(null);
		FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
		FDerivedKeyName = SBXMLDefs.EmptyXMLString;
		FMasterKeyName = SBXMLDefs.EmptyXMLString;
		FRecipient = SBXMLDefs.EmptyXMLString;
		FId = SBXMLDefs.EmptyXMLString;
		FType = SBXMLDefs.EmptyXMLString;
	}

	// Dispatches through reflection to create__fpcvirtualclassmethod__ of the given class
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static TElXMLKeyInfoDerivedKeyData create(Class klass, boolean isSender, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov)
	{
		TElXMLKeyInfoDerivedKeyData instance = null;
		// Same steps as the one-argument create, but the lookup signature and invoke carry the
		// manager and provider as well.
		DerivedKeyDataCreatorWithProvider creator = new DerivedKeyDataCreatorWithProvider();
		new DerivedKeyDataCreatorWithProvider(klass, "create__fpcvirtualclassmethod__",
				new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class,
				TElCustomCryptoProvider.class}).fpcDeepCopy(creator);
		instance = creator.invoke(isSender, mgr, prov);
		return instance;
	}

	public static TElXMLKeyInfoDerivedKeyData create__fpcvirtualclassmethod__(Class klass, boolean isSender, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov)
	{
		return new TElXMLKeyInfoDerivedKeyData(isSender, mgr, prov);
	}

	public TElXMLKeyInfoDerivedKeyData(boolean isSender, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov)
	{
		super(isSender, mgr, prov);
		FKey = new TElSymmetricKeyMaterial(mgr, prov);
		FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
		FDerivedKeyName = SBXMLDefs.EmptyXMLString;
		FMasterKeyName = SBXMLDefs.EmptyXMLString;
		FRecipient = SBXMLDefs.EmptyXMLString;
		FId = SBXMLDefs.EmptyXMLString;
		FType = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		{
			// Each owned object and string goes through a one-element array so the helper can
			// replace the reference, and the result is copied back into the field.
			Object __tempObj[] = {FKey};
			SBUtils.freeAndNil(__tempObj);
			FKey = (TElSymmetricKeyMaterial)__tempObj[0];
		}
		{
			Object __tempObj[] = {FKeyDerivationMethod};
			SBUtils.freeAndNil(__tempObj);
			FKeyDerivationMethod = (TElXMLKeyInfoKeyDerivationMethod)__tempObj[0];
		}
		{
			String __s[] = new String[1];
			ArrayHelper.initStringArray(__s, 0);
			__s[0] = FDerivedKeyName;
			SBUtils.releaseString(__s);
			FDerivedKeyName = __s[0];
		}
		{
			String __s[] = new String[1];
			ArrayHelper.initStringArray(__s, 0);
			__s[0] = FMasterKeyName;
			SBUtils.releaseString(__s);
			FMasterKeyName = __s[0];
		}
		{
			String __s[] = new String[1];
			ArrayHelper.initStringArray(__s, 0);
			__s[0] = FRecipient;
			SBUtils.releaseString(__s);
			FRecipient = __s[0];
		}
		{
			String __s[] = new String[1];
			ArrayHelper.initStringArray(__s, 0);
			__s[0] = FId;
			SBUtils.releaseString(__s);
			FId = __s[0];
		}
		{
			String __s[] = new String[1];
			ArrayHelper.initStringArray(__s, 0);
			__s[0] = FType;
			SBUtils.releaseString(__s);
			FType = __s[0];
		}
		// The base class is destroyed only after this class's own fields are released.
		super.Destroy();
	}

	public final void derive(byte [] masterKey, int keyType)
	{
		// Only the two built-in method classes are accepted. If the field is null, both instanceof
		// tests fail, so derive throws 726042; this happens after the no-argument constructor.
		if (!(FKeyDerivationMethod instanceof TElXMLKeyInfoConcatKDFDerivationMethod) && !(
				FKeyDerivationMethod instanceof TElXMLKeyInfoPBKDF2DerivationMethod))
			throw new EElXMLError(726042, "Specified key derivation method is not supported");
		// keyType is passed to the method unchanged, and the returned bytes replace the key value
		// in FKey.
		FKey.setKey(FKeyDerivationMethod.derive(masterKey, keyType));
	}

	public final void generateIV(int mode)
	{
		// Delegates to the key material with the mode unchanged.
		FKey.generateIV(mode);
	}

	public String getAType()
	{
		return FType;
	}

	public String getDerivedKeyName()
	{
		return FDerivedKeyName;
	}

	public String getId()
	{
		return FId;
	}

	public TElSymmetricKeyMaterial getKey()
	{
		return FKey;
	}

	public TElXMLKeyInfoKeyDerivationMethod getKeyDerivationMethod()
	{
		return FKeyDerivationMethod;
	}

	public String getMasterKeyName()
	{
		return FMasterKeyName;
	}

	public String getRecipient()
	{
		return FRecipient;
	}

	@Override
	public void loadFromXML(TElXMLDOMNode element)
	{
		if (element == null)
			throw new EElXMLError(725003, "No XML element available.");
		// The element must be named DerivedKey and either sit in the xmlenc11 namespace or use the
		// xenc11 prefix. For example, an element with prefix xenc11 but a different namespace URI
		// still passes.
		if (!(element instanceof TElXMLDOMElement) || !(element.getLocalName().equals("DerivedKey")
				&& (element.getNamespaceURI().equals("http://www.w3.org/2009/xmlenc11#")
				|| element.getPrefix().equals("xenc11"))))
			throw new EElXMLError(725009, 
					"Invalid XML element: expected %s:%s element", "xenc11", "DerivedKey");
		TElXMLDOMElement XMLElement = (TElXMLDOMElement) element;
		// All three attributes are read unconditionally, so values set earlier are overwritten
		// even when the attribute is absent.
		FId = XMLElement.getAttribStrings("Id");
		FType = XMLElement.getAttribStrings("Type");
		FRecipient = XMLElement.getAttribStrings("Recipient");
		element = element.getFirstChild();
		while (element != null)
		{
			// Only nodes of type 1 (elements) in the xmlenc11 namespace or with the xenc11 prefix
			// are handled. Text, comments and elements from other namespaces are skipped without
			// error.
			if (!(element.getNodeType() != 1 || !(element.getNamespaceURI().equals(
					"http://www.w3.org/2009/xmlenc11#") || element.getPrefix().equals("xenc11"))))
			{
				String elementName = element.getLocalName();
				if (elementName.equals("KeyDerivationMethod"))
				{
					String algorithm;

					XMLElement = (TElXMLDOMElement) element;
					algorithm = XMLElement.getAttribStrings("Algorithm");
					// The Algorithm URI alone chooses the method class; any other value throws
					// 725009 before the new method is parsed.
					if (SBStrUtils.stringEquals(algorithm, "http://www.w3.org/2009/xmlenc11#ConcatKDF"))
						FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
					else if (SBStrUtils.stringEquals(algorithm, "http://www.w3.org/2009/xmlenc11#pbkdf2"))
						FKeyDerivationMethod = new TElXMLKeyInfoPBKDF2DerivationMethod();
					else
						throw new EElXMLError(725009, "Invalid XML element.");
					// The new method parses its own element, including any parameters inside it.
					FKeyDerivationMethod.loadFromXML(XMLElement);
				}
				else if (elementName.equals("DerivedKeyName"))
				{
					// A repeated DerivedKeyName or MasterKeyName child overwrites the earlier
					// value, so the last one wins.
					FDerivedKeyName = ((TElXMLDOMElement) element).getTextContent();
				}
				else if (elementName.equals("MasterKeyName"))
				{
					FMasterKeyName = ((TElXMLDOMElement) element).getTextContent();
				}
				else
					throw new EElXMLError(725009, "Invalid XML element.");
			}
			element = element.getNextSibling();
		}
	}

	public void setAType(String value)
	{
		FType = value;
	}

	public void setDerivedKeyName(String value)
	{
		FDerivedKeyName = value;
	}

	public void setId(String value)
	{
		FId = value;
	}

	public void setKey(TElSymmetricKeyMaterial value)
	{
		FKey = value;
	}

	public final void setKeyDerivationMethod(TElXMLKeyInfoKeyDerivationMethod value)
	{
		// The current method is freed before the new one is stored.
		if (FKeyDerivationMethod != null)
		{
			Object __tempObj[] = {FKeyDerivationMethod};
			SBUtils.freeAndNil(__tempObj);
			FKeyDerivationMethod = (TElXMLKeyInfoKeyDerivationMethod)__tempObj[0];
		}
		FKeyDerivationMethod = value;
	}

	public void setMasterKeyName(String value)
	{
		FMasterKeyName = value;
	}

	public void setRecipient(String value)
	{
		FRecipient = value;
	}

	@Override
	public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		if (document == null)
			throw new EElXMLError(725002, "No XML document available.");
		TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "DerivedKey");
		// The element is created with the xenc11 namespace and prefix declarations are added for
		// xenc11, so its children are written under that namespace.
		SBXMLUtils.addPrefixes(element, "xenc11", "http://www.w3.org/2009/xmlenc11#");
		// Empty or null attribute values are left out of the output.
		if (FId != null && FId.length() > 0)
			element.setAttribute("Id", FId);
		if (FType != null && FType.length() > 0)
			element.setAttribute("Type", FType);
		if (FRecipient != null && FRecipient.length() > 0)
			element.setAttribute("Recipient", FRecipient);
		// The derivation method element is always written, and always before the names, so the
		// output order is KeyDerivationMethod, DerivedKeyName, MasterKeyName.
		element.appendChild(FKeyDerivationMethod.saveToXML(document, formatter));
		TElXMLDOMElement subElement;

		// A name is written only when stringIsEmpty reports it as non-empty. An empty name is
		// therefore left out and comes back as the empty string after reloading.
		if (!SBStrUtils.stringIsEmpty(FDerivedKeyName))
		{
			subElement = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "DerivedKeyName");
			subElement.setTextContent(FDerivedKeyName);
			element.appendChild(subElement);
		}
		if (!SBStrUtils.stringIsEmpty(FMasterKeyName))
		{
			subElement = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "MasterKeyName");
			subElement.setTextContent(FMasterKeyName);
			element.appendChild(subElement);
		}
		return element;
	}

	/**
	 * Wraps the reflective call: invoke boxes isSender into a one-element parameter array and
	 * casts the returned object to this class.
	 */
	public static final class DerivedKeyDataCreator extends VirtualClassMethodInvoker {
		public DerivedKeyDataCreator(Object target, String methodName, Class[] args) {
			super(target, methodName, args);
		}

		public DerivedKeyDataCreator(MethodRecord record) {
			super(record);
		}

		public DerivedKeyDataCreator() {
			super();
		}

		public final TElXMLKeyInfoDerivedKeyData invoke(boolean isSender) {
			TElXMLKeyInfoDerivedKeyData result;
			Object[] params = new Object[1];
			params[0] = isSender;
			result = (TElXMLKeyInfoDerivedKeyData)invokeObjectFunc(params);
			return result;
		}
	}


	public static final class DerivedKeyDataCreatorWithProvider extends VirtualClassMethodInvoker {
		public DerivedKeyDataCreatorWithProvider(Object target, String methodName, Class[] args) {
			super(target, methodName, args);
		}

		public DerivedKeyDataCreatorWithProvider(MethodRecord record) {
			super(record);
		}

		public DerivedKeyDataCreatorWithProvider() {
			super();
		}

		/**
		 * Parameters are placed in the order isSender, mgr, prov, matching the factory signature
		 * after its class argument.
		 */
		public final TElXMLKeyInfoDerivedKeyData invoke(boolean isSender, TElCustomCryptoProviderManager mgr, TElCustomCryptoProvider prov) {
			TElXMLKeyInfoDerivedKeyData result;
			Object[] params = new Object[3];
			params[0] = isSender;
			params[1] = mgr;
			params[2] = prov;
			result = (TElXMLKeyInfoDerivedKeyData)invokeObjectFunc(params);
			return result;
		}
	}

	/**
	 * Leaves every field null. Until the fields are set, derive throws 726042, and saveToXML fails
	 * when it reaches the derivation method.
	 */
	public TElXMLKeyInfoDerivedKeyData() {

	}
	/**
	 * The body is empty; the static initializer below calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper(){
	}
	static{
		fpc_init_typed_consts_helper();
	}
}
