/*
 * Models a revocation-values element that holds three owned lists (CRL values, OCSP values and
 * other values) plus an optional Id attribute. loadFromXML reads the CRLValues, OCSPValues and
 * OtherValues child groups into the lists and accepts both the plain and the Encapsulated child
 * names. saveToXML writes back only the groups that have items, naming CRL and OCSP items with the
 * Encapsulated names. clear empties the lists in place while Destroy frees them, and the getters
 * return these owned lists themselves rather than copies.
 */
package obnorix.XML.Security;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLRevocationValues extends TElXMLAdESElement
{
	/**
	 * Frees the three owned lists and releases the Id string before the base destroy runs. Each
	 * helper call goes through a one-element array so the helper can write the cleared reference
	 * back into the field.
	 */
	@Override
	public void Destroy()
	{
		{
			Object[] tempVar = {FCRLValues};
			SBUtils.freeAndNil(tempVar);
			FCRLValues = (TElXMLCRLValues)tempVar[0];
		}
		{
			Object[] tempVar1 = {FOCSPValues};
			SBUtils.freeAndNil(tempVar1);
			FOCSPValues = (TElXMLOCSPValues)tempVar1[0];
		}
		{
			Object[] tempVar2 = {FOtherValues};
			SBUtils.freeAndNil(tempVar2);
			FOtherValues = (TElXMLAnyTypeList)tempVar2[0];
		}
		{
			String[] tempVar3 = new String[1];
			ArrayHelper.initStrings(tempVar3, 0);
			tempVar3[0] = FID;
			SBUtils.releaseString(tempVar3);
			FID = tempVar3[0];
		}
		
		super.Destroy();
	}
	
	/**
	 * Fixes the element name to RevocationValues and marks the element not mandatory. Each
	 * constructor that takes a version allocates all three lists and sets the Id to the empty XML
	 * string, so the other methods can use these fields without null checks.
	 */
	public TElXMLRevocationValues(short version)
	{
		super(version, "RevocationValues", false);
		FCRLValues = new TElXMLCRLValues();
		FOCSPValues = new TElXMLOCSPValues();
		FOtherValues = new TElXMLAnyTypeList();
		FID = SBXMLDefs.EmptyXMLString;
	}
	
	protected TElXMLCRLValues FCRLValues;
	protected TElXMLOCSPValues FOCSPValues;
	protected TElXMLAnyTypeList FOtherValues;
	protected String FID;
	
	@Override
	public void assign(TElXMLAdESElement value)
	{
		throw new EElXMLAdESError("Not implemented");
	}
	
	/**
	 * Keeps the same list objects and only empties them, so lists obtained earlier from the
	 * getters are still the ones this element uses.
	 */
	@Override
	public void clear()
	{
		super.clear();
		
		FCRLValues.clear();
		FOCSPValues.clear();
		FOtherValues.clear();
		FID = SBXMLDefs.EmptyXMLString;
	}
	
	@Override
	public TElXMLAdESElement createInstance(short version)
	{
		TElXMLAdESElement Result = new TElXMLRevocationValues(version);
		return Result;
	}
	
	public TElXMLCRLValues getCRLValues()
	{
		TElXMLCRLValues Result = FCRLValues;
		return Result;
	}
	
	public String getID()
	{
		String Result = FID;
		return Result;
	}
	
	public TElXMLOCSPValues getOCSPValues()
	{
		TElXMLOCSPValues Result = FOCSPValues;
		return Result;
	}
	
	public TElXMLAnyTypeList getOtherValues()
	{
		TElXMLAnyTypeList Result = FOtherValues;
		return Result;
	}
	
	@Override
	public boolean isEmpty()
	{
		// True only when the Id is null or empty and all three lists have zero items, so a single
		// OCSP value makes it false.
		boolean Result = (FID == null || FID.length() == 0) && FCRLValues.getCount() == 0 && FOCSPValues.getCount() == 0 && FOtherValues.getCount() == 0;
		return Result;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aOwner, obnorix.XML.TElXMLCustomFormatter additionalData)
	{
		Class<TElXMLCustomFormatter> additionalDataClass = TElXMLCustomFormatter.class;
		TElXMLDOMElement el = null;
		TElXMLDOMElement subel = null;
		int i = 0;
		
		el = super.saveToXML(aOwner, additionalData);
		// The Id attribute is written only when it is non-empty, which matches the isEmpty test.
		if (FID != null && FID.length() > 0)
		{
			el.setAttribStrings("Id", FID);
		}
		
		// Each group is emitted only when it has items, so an empty list produces no CRLValues
		// wrapper at all.
		if (FCRLValues.getCount() > 0)
		{
			subel = aOwner.createElementNS(FNamespaceURI, "CRLValues");
			// el is pushed onto the formatter while the children are appended into subel, and
			// popped before subel itself is appended to el. The push and pop must stay paired
			// around the loop.
			TElXMLCustomFormatter.push(additionalDataClass, additionalData, el);
			for (i = 0; i <= FCRLValues.getCount() - 1; i++)
			{
				// Renames each stored item before writing it, so a value loaded under the plain
				// CRLValue name is saved as EncapsulatedCRLValue. The change is made to the item
				// itself, not just to the output.
				FCRLValues.getPKIData(i).FName = "EncapsulatedCRLValue";
				TElXMLCustomFormatter.appendElement(additionalDataClass, additionalData, subel, FCRLValues.getPKIData(i), aOwner);
			}
			
			TElXMLCustomFormatter.pop(additionalDataClass, additionalData);
			TElXMLCustomFormatter.appendElement(additionalDataClass, additionalData, el, subel);
		}
		
		if (FOCSPValues.getCount() > 0)
		{
			subel = aOwner.createElementNS(FNamespaceURI, "OCSPValues");
			TElXMLCustomFormatter.push(additionalDataClass, additionalData, el);
			for (i = 0; i <= FOCSPValues.getCount() - 1; i++)
			{
				// OCSP items are renamed the same way: each is written as EncapsulatedOCSPValue
				// whatever name it was loaded with.
				FOCSPValues.getPKIData(i).FName = "EncapsulatedOCSPValue";
				TElXMLCustomFormatter.appendElement(additionalDataClass, additionalData, subel, FOCSPValues.getPKIData(i), aOwner);
			}
			
			TElXMLCustomFormatter.pop(additionalDataClass, additionalData);
			TElXMLCustomFormatter.appendElement(additionalDataClass, additionalData, el, subel);
		}
		
		if (FOtherValues.getCount() > 0)
		{
			subel = aOwner.createElementNS(FNamespaceURI, "OtherValues");
			TElXMLCustomFormatter.push(additionalDataClass, additionalData, el);
			for (i = 0; i <= FOtherValues.getCount() - 1; i++)
			{
				// Every other value is written under the OtherValue name.
				FOtherValues.getItem(i).FName = "OtherValue";
				TElXMLCustomFormatter.appendElement(additionalDataClass, additionalData, subel, FOtherValues.getItem(i), aOwner);
			}
			
			TElXMLCustomFormatter.pop(additionalDataClass, additionalData);
			TElXMLCustomFormatter.appendElement(additionalDataClass, additionalData, el, subel);
		}
		
		return el;
	}
	
	public void setID(String value)
	{
		FID = value;
	}
	
	@Override
	public void loadFromXML(TElXMLDOMElement el)
	{
		TElXMLDOMNode subel = null;
		TElXMLDOMElement part = null;
		TElXMLAnyType anyType = null;
		TElXMLEncapsulatedPKIData encapsulatedPKIData = null;
		super.loadFromXML(el);
		// The Id is replaced by whatever the attribute lookup returns, so loading overwrites an Id
		// set earlier.
		FID = el.getAttribStrings("Id");
		
		// On a load failure the partly loaded item is freed and the error rethrown
		part = SBXMLSec.findChildElementXAdES(el, "CRLValues", FNamespaceURI);
		// Loaded items are appended to the lists' current contents, because nothing in this method
		// empties the lists first.
		if (part != null)
		{
			subel = part.getFirstChild();
			while (subel != null)
			{
				// Node type 1 is the DOM element type, so text, comment and other nodes between
				// entries are skipped. A plain crlvalue child becomes a generic encapsulated item
				// named CRLValue, while an encapsulatedcrlvalue child becomes the dedicated CRL
				// subclass.
				if (subel.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(subel, "crlvalue"))
				{
					encapsulatedPKIData = new TElXMLEncapsulatedPKIData(FVersion, "CRLValue");
					try
					{
						encapsulatedPKIData.loadFromXML((TElXMLDOMElement)subel);
						// The item is added only after it loads fully, so a child that fails to
						// load never enters the list.
						FCRLValues.add(encapsulatedPKIData);
					}
					catch (Throwable e)
					{
						{
							Object[] tempObj = {encapsulatedPKIData};
							SBUtils.freeAndNil(tempObj);
							encapsulatedPKIData = (TElXMLEncapsulatedPKIData)tempObj[0];
						}
						throw e;
					}
				}
				else if (subel.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(subel, "encapsulatedcrlvalue"))
				{
					encapsulatedPKIData = new TElXMLEncapsulatedCRLValue(FVersion);
					try
					{
						encapsulatedPKIData.loadFromXML((TElXMLDOMElement)subel);
						FCRLValues.add(encapsulatedPKIData);
					}
					catch (Throwable e)
					{
						{
							Object[] tempObj1 = {encapsulatedPKIData};
							SBUtils.freeAndNil(tempObj1);
							encapsulatedPKIData = (TElXMLEncapsulatedPKIData)tempObj1[0];
						}
						throw e;
					}
				}
				
				// Children whose local name matches neither form are passed over without error.
				subel = subel.getNextSibling();
			}
		}
		
		part = SBXMLSec.findChildElementXAdES(el, "OCSPValues", FNamespaceURI);
		if (part != null)
		{
			subel = part.getFirstChild();
			while (subel != null)
			{
				// OCSP children follow the same two-name scheme as the CRL group, giving either a
				// generic item named OCSPValue or the dedicated OCSP subclass.
				if (subel.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(subel, "ocspvalue"))
				{
					encapsulatedPKIData = new TElXMLEncapsulatedPKIData(FVersion, "OCSPValue");
					try
					{
						encapsulatedPKIData.loadFromXML((TElXMLDOMElement)subel);
						FOCSPValues.add(encapsulatedPKIData);
					}
					catch (Throwable e)
					{
						{
							Object[] tempObj2 = {encapsulatedPKIData};
							SBUtils.freeAndNil(tempObj2);
							encapsulatedPKIData = (TElXMLEncapsulatedPKIData)tempObj2[0];
						}
						throw e;
					}
				}
				else if (subel.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(subel, "encapsulatedocspvalue"))
				{
					encapsulatedPKIData = new TElXMLEncapsulatedOCSPValue(FVersion);
					try
					{
						encapsulatedPKIData.loadFromXML((TElXMLDOMElement)subel);
						FOCSPValues.add(encapsulatedPKIData);
					}
					catch (Throwable e)
					{
						{
							Object[] tempObj3 = {encapsulatedPKIData};
							SBUtils.freeAndNil(tempObj3);
							encapsulatedPKIData = (TElXMLEncapsulatedPKIData)tempObj3[0];
						}
						throw e;
					}
				}
				
				subel = subel.getNextSibling();
			}
		}
		
		part = SBXMLSec.findChildElementXAdES(el, "OtherValues", FNamespaceURI);
		if (part != null)
		{
			subel = part.getFirstChild();
			while (subel != null)
			{
				// Only othervalue children are read here, and each becomes an any-type item named
				// OtherValue.
				if (subel.getNodeType() == 1 && XMLNodeNameMatcher.matchesLocalName(subel, "othervalue"))
				{
					anyType = new TElXMLAnyType(FVersion, "OtherValue");
					try
					{
						anyType.loadFromXML((TElXMLDOMElement)subel);
						FOtherValues.add(anyType);
					}
					catch (Throwable e)
					{
						{
							Object[] tempObj4 = {anyType};
							SBUtils.freeAndNil(tempObj4);
							anyType = (TElXMLAnyType)tempObj4[0];
						}
						throw e;
					}
				}
				
				subel = subel.getNextSibling();
			}
		}
	}
	
	/**
	 * Lets the caller choose the element name; the three-argument form also sets whether the
	 * element is mandatory.
	 */
	public TElXMLRevocationValues(short version, String name)
	{
		super(version, name, false);
		FCRLValues = new TElXMLCRLValues();
		FOCSPValues = new TElXMLOCSPValues();
		FOtherValues = new TElXMLAnyTypeList();
		FID = SBXMLDefs.EmptyXMLString;
	}
	
	public TElXMLRevocationValues(short version, String name, boolean isMandatory)
	{
		super(version, name, isMandatory);
		FCRLValues = new TElXMLCRLValues();
		FOCSPValues = new TElXMLOCSPValues();
		FOtherValues = new TElXMLAnyTypeList();
		FID = SBXMLDefs.EmptyXMLString;
	}
	
	public TElXMLRevocationValues()
	{
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord aMethodRec)
		{
			super(aMethodRec);
		}
		
		public CreateInvoker(Object aObj, String aMethodName, Class<?>[] aTypes)
		{
			super(aObj, aMethodName, aTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElXMLRevocationValues invoke(short version, String name, boolean isMandatory)
		{
			return (TElXMLRevocationValues)invokeObjectFunc(new Object [] {new Short((short)(version)), name, new Boolean(isMandatory)});
		}
	}
	
	/**
	 * Reflective target used by create. It ignores Self and always builds this exact class.
	 */
	public static TElXMLRevocationValues create__fpcvirtualclassmethod__(Class Self, short version, String name, boolean isMandatory)
	{
		return new TElXMLRevocationValues(version, name, isMandatory);
	}
	
	// Dispatches by reflection to create__fpcvirtualclassmethod__ of the given class
	public static TElXMLRevocationValues create(Class Self, short version, String name, boolean isMandatory)
	{
		TElXMLRevocationValues.CreateInvoker invoker = new TElXMLRevocationValues.CreateInvoker();
		// The type array must list the same types, in the same order, as the declared signature of
		// create__fpcvirtualclassmethod__: Class, short, String, boolean. The configured invoker
		// is deep-copied into the fresh one before it is invoked.
		new TElXMLRevocationValues.CreateInvoker(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(invoker);
		return invoker.invoke(version, name, isMandatory);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
