/*
 * Models a XAdES CommitmentTypeIndication element, which holds a commitment type identifier, a
 * list of object-reference strings, an all-signed-data-objects flag and a list of qualifiers.
 * loadFromXML fills these from a DOM element and saveToXML writes them back through a custom
 * formatter. On save, the flag decides which one is written: either the AllSignedDataObjects
 * marker or the ObjectReference entries, never both. assign, clear and isEmpty treat the same four
 * members as one unit, and Destroy frees the three owned objects before the base class.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public  class TElXMLCommitmentTypeIndication extends TElXMLAdESElement 
{
	protected TElXMLObjectIdentifier FCommitmentTypeId;

	protected TElXMLAnyTypeList FCommitmentTypeQualifiers;

	protected TElStringList FObjectReference;

	/**
	 * When true, saveToXML writes an empty AllSignedDataObjects element in place of the
	 * ObjectReference entries, so stored references are kept in memory but not saved.
	 */
	protected boolean FAllSignedDataObjects;

	public TElXMLCommitmentTypeIndication(short archiveType, String elementName) 
	{
		// All three arguments pass through unchanged, with false as the last one; the three owned
		// members are created here, so every later method can use them without null checks.
		super(archiveType, elementName, false);
		FCommitmentTypeId = new TElXMLObjectIdentifier(archiveType, "CommitmentTypeId");
		FCommitmentTypeQualifiers = new TElXMLAnyTypeList();
		FObjectReference = new TElStringList();
		FAllSignedDataObjects = false;
	}

	public TElXMLCommitmentTypeIndication(short archiveType, String elementName, boolean fakeOverload) 
	{
		super(archiveType, elementName, fakeOverload);
		FCommitmentTypeId = new TElXMLObjectIdentifier(archiveType, "CommitmentTypeId");
		FCommitmentTypeQualifiers = new TElXMLAnyTypeList();
		FObjectReference = new TElStringList();
		FAllSignedDataObjects = false;
	}

	public TElXMLCommitmentTypeIndication() 
	{
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		TElXMLDOMElement child;
		TElXMLDOMNode child2;
		TElXMLDOMElement child3;
		TElXMLCommitmentTypeQualifier qual;
		super.loadFromXML(element);
		// A missing CommitmentTypeId child leaves the current identifier as it was rather than
		// clearing it.
		child = SBXMLSec.findChildElementXAdES(element, "CommitmentTypeId", FNamespaceURI);
		if (child != null)
			FCommitmentTypeId.loadFromXML(child);
		// The child element's presence alone sets the flag; its content is ignored. If the child
		// is absent, the flag keeps whatever value it already had.
		if (SBXMLSec.findChildElementXAdES(element, "AllSignedDataObjects", FNamespaceURI) != null)
			FAllSignedDataObjects = true;
		// ObjectReference children are found by local name through XMLNodeNameMatcher, not by
		// FNamespaceURI. Every match is appended in document order, and duplicates are kept.
		child2 = element.getFirstChild();
		while (child2 != null) 
		{
			// node type 1 is an element node
			if (child2.getNodeType() == 1)
				if (XMLNodeNameMatcher.matchesLocalName(child2, "objectreference"))
					FObjectReference.add(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child2)));
			child2 = child2.getNextSibling();
		}
		child3 = SBXMLSec.findChildElementXAdES(element, "CommitmentTypeQualifiers", FNamespaceURI);
		if (child3 != null) 
		{
			child2 = child3.getFirstChild();
			while (child2 != null) 
			{
				if (child2.getNodeType() == 1)
					if (XMLNodeNameMatcher.matchesLocalName(child2, "commitmenttypequalifier")) 
					{
						// Each qualifier is built with this element's FVersion as its archive
						// type, so it matches the parent.
						qual = new TElXMLCommitmentTypeQualifier(FVersion);
						// If one qualifier fails to load, only that one is freed and the error is
						// rethrown. Qualifiers added earlier stay in the list.
						try 
						{
							qual.loadFromXML((TElXMLDOMElement)child2);
							FCommitmentTypeQualifiers.add((TElXMLAnyType)qual);
						}
						catch (Throwable e) 
						{
							SBUtils.freeAndNil(new Object[]{qual});
							throw e;
						}
					}
				child2 = child2.getNextSibling();
			}
		}
	}

	public TElXMLCommitmentTypeIndication(short archiveType) 
	{
		this(archiveType, "CommitmentTypeIndication");
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class reference.
	public static TElXMLCommitmentTypeIndication create(Class classRef, short archiveType, 
		String elementName, boolean fakeOverload) 
	{
		// A temporary invoker bound to classRef's create__fpcvirtualclassmethod__ is deep-copied
		// into the empty invoker, which then makes the call with the three remaining arguments.
		CreateMethodInvoker invoker = new CreateMethodInvoker();
		new CreateMethodInvoker(classRef, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(archiveType, elementName, fakeOverload);
	}

	public static TElXMLCommitmentTypeIndication create__fpcvirtualclassmethod__(Class classRef, 
		short archiveType, String elementName, boolean fakeOverload) 
	{
		return new TElXMLCommitmentTypeIndication(archiveType, elementName, fakeOverload);
	}

	@Override
	public void Destroy() 
	{
		// Each owned object goes through a one-element holder so freeAndNil can act on the slot;
		// whatever it leaves in the slot is written back to the field.
		Object[] holder = {FObjectReference};
		SBUtils.freeAndNil(holder);
		FObjectReference = (TElStringList)holder[0];
		Object[] holder1 = {FCommitmentTypeId};
		SBUtils.freeAndNil(holder1);
		FCommitmentTypeId = (TElXMLObjectIdentifier)holder1[0];
		Object[] holder2 = {FCommitmentTypeQualifiers};
		SBUtils.freeAndNil(holder2);
		FCommitmentTypeQualifiers = (TElXMLAnyTypeList)holder2[0];
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement src) 
	{
		TElXMLCommitmentTypeIndication s;
		// The type check runs before super.assign, so a wrong type or a null src throws before any
		// field is changed.
		if (!(src instanceof TElXMLCommitmentTypeIndication))
			throw new EElXMLAdESError(726275, "Invalid type cast");
		super.assign(src);
		s = (TElXMLCommitmentTypeIndication)src;
		FCommitmentTypeId.assign(s.FCommitmentTypeId);
		// The qualifiers are rebuilt using this instance's FVersion, not the source's.
		FCommitmentTypeQualifiers.assign(s.FCommitmentTypeQualifiers, FVersion);
		// The whole reference list is replaced through a text round trip instead of copying items
		// one by one.
		FObjectReference.setText(s.FObjectReference.getText());
		FAllSignedDataObjects = s.FAllSignedDataObjects;
	}

	@Override
	public void clear() 
	{
		super.clear();
		FCommitmentTypeId.clear();
		FCommitmentTypeQualifiers.clear();
		FObjectReference.clear();
		FAllSignedDataObjects = false;
	}

	@Override
	public TElXMLAdESElement createInstance(short archiveType) 
	{
		// The new instance always uses the default element name, whatever name this instance has.
		return (TElXMLAdESElement)(new TElXMLCommitmentTypeIndication(archiveType));
	}

	public boolean getAllSignedDataObjects() 
	{
		return FAllSignedDataObjects;
	}

	public TElXMLObjectIdentifier getCommitmentTypeId() 
	{
		return FCommitmentTypeId;
	}

	public TElXMLAnyTypeList getCommitmentTypeQualifiers() 
	{
		return FCommitmentTypeQualifiers;
	}

	public TElStringList getObjectReference() 
	{
		return FObjectReference;
	}

	@Override
	public boolean isEmpty() 
	{
		// This returns true only when all four members are empty, so setting the flag alone makes
		// the element non-empty.
		return (!FAllSignedDataObjects && FCommitmentTypeId.isEmpty() && 
		FCommitmentTypeQualifiers.getCount() == 0 && FObjectReference.getCount() == 0);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, TElXMLCustomFormatter customFormatter) 
	{
		TElXMLDOMElement qualsElement;
		int i;
		// The child order is fixed: identifier first, then references or the marker, then the
		// qualifiers wrapper.
		TElXMLDOMElement result = super.saveToXML(xmlDoc, customFormatter);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, 
			customFormatter, result, FCommitmentTypeId, xmlDoc);
		if (!FAllSignedDataObjects) 
		{
			i = 0;
			while ((i < FObjectReference.getCount())) 
			{
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, 
					customFormatter, result, (TElXMLDOMElement)(xmlDoc.createElementNS(FNamespaceURI, "ObjectReference")), FObjectReference.getString(i), 
					(short)0);
				i++;
			}
		}
		else
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, 
				customFormatter, result, xmlDoc.createElementNS(FNamespaceURI, "AllSignedDataObjects"));
		// No CommitmentTypeQualifiers wrapper is written when the list is empty.
		if (FCommitmentTypeQualifiers.getCount() > 0) 
		{
			qualsElement = xmlDoc.createElementNS(FNamespaceURI, "CommitmentTypeQualifiers");
			// push and pop bracket the appends into qualsElement, and they must stay paired. The
			// wrapper is attached to result only after pop.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
				customFormatter, result);
			i = 0;
			while ((i < FCommitmentTypeQualifiers.getCount())) 
			{
				// This overwrites each stored item's FName, so every qualifier is saved as
				// CommitmentTypeQualifier whatever name it was given. The stored items themselves
				// are changed.
				FCommitmentTypeQualifiers.getItem(i).FName = "CommitmentTypeQualifier";
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, 
					customFormatter, qualsElement, FCommitmentTypeQualifiers.getItem(i), xmlDoc);
				i++;
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, 
				customFormatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, 
				customFormatter, result, qualsElement);
		}
		return result;
	}

	public void setAllSignedDataObjects(boolean value) 
	{
		FAllSignedDataObjects = value;
	}

	public static final class CreateMethodInvoker extends VirtualClassMethodInvoker 
	{
		public CreateMethodInvoker(MethodRecord record) 
		{
			super(record);
		}

		public CreateMethodInvoker(Object target, String methodName, Class[] parameterTypes) 
		{
			super(target, methodName, parameterTypes);
		}

		public CreateMethodInvoker() 
		{
		}

		public final TElXMLCommitmentTypeIndication invoke(short archiveType, String elementName, boolean fakeOverload) 
		{
			return (TElXMLCommitmentTypeIndication)invokeObjectFunc(new Object[]{archiveType, elementName, fakeOverload});
		}
	}

}
