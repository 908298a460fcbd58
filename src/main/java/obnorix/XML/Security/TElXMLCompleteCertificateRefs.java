/*
 * Models the XAdES CompleteCertificateRefs element: an optional Id attribute plus a CertRefs list
 * of certificate identifiers. loadFromXML reads the Id, then the Cert children of CertRefs, each
 * into its own TElXMLCertID. saveToXML writes the Id only when it is non-empty and always writes a
 * CertRefs wrapper. assign always throws, while clear and isEmpty treat the Id and the list
 * together.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public  class TElXMLCompleteCertificateRefs extends TElXMLAdESElement 
{
	/**
	 * These entries are owned by this element, filled by loadFromXML and released in Destroy.
	 */
	protected TElXMLCertIDList FCertRefs;

	/**
	 * A null or empty value counts as no Id, both in isEmpty and in saveToXML.
	 */
	protected String FID;

	public TElXMLCompleteCertificateRefs(short archiveType) 
	{
		super(archiveType, "CompleteCertificateRefs", false);
		FCertRefs = new TElXMLCertIDList();
		FID = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) 
	{
		TElXMLDOMNode child;
		TElXMLDOMElement child2;
		TElXMLCertID cert;
		super.loadFromXML(element);
		// The Id is read before CertRefs is looked up, so it is replaced even when CertRefs is
		// missing.
		FID = element.getAttribStrings("Id");
		child2 = SBXMLSec.findChildElementXAdES(element, "CertRefs", FNamespaceURI);
		// A missing CertRefs child returns early, and existing entries in FCertRefs are kept.
		if (child2 == null)
			return;
		child = child2.getFirstChild();
		while (child != null) 
		{
			// node type 1 is an element node
			if (child.getNodeType() == 1)
				if (XMLNodeNameMatcher.matchesLocalName(child, "cert")) 
				{
					// Each entry uses this element's FVersion as its archive type.
					cert = new TElXMLCertID(FVersion);
					// On a load failure, only the current entry is freed and the error is
					// rethrown. Entries added before it remain.
					try 
					{
						((TElXMLAdESElement)cert).loadFromXML((TElXMLDOMElement)child);
						FCertRefs.add(cert);
					}
					catch (Throwable e) 
					{
						SBUtils.freeAndNil(new Object[]{cert});
						throw e;
					}
				}
			child = child.getNextSibling();
		}
	}

	public TElXMLCompleteCertificateRefs(short archiveType, String elementName) 
	{
		super(archiveType, elementName, false);
		FCertRefs = new TElXMLCertIDList();
		FID = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLCompleteCertificateRefs(short archiveType, String elementName, boolean fakeOverload) 
	{
		super(archiveType, elementName, fakeOverload);
		FCertRefs = new TElXMLCertIDList();
		FID = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLCompleteCertificateRefs() 
	{
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class reference.
	public static TElXMLCompleteCertificateRefs create(Class classRef, short archiveType, 
		String elementName, boolean fakeOverload) 
	{
		CreateMethodInvoker invoker = new CreateMethodInvoker();
		new CreateMethodInvoker(classRef, "create__fpcvirtualclassmethod__", 
			new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(archiveType, elementName, fakeOverload);
	}

	public static TElXMLCompleteCertificateRefs create__fpcvirtualclassmethod__(Class classRef, 
		short archiveType, String elementName, boolean fakeOverload) 
	{
		return new TElXMLCompleteCertificateRefs(archiveType, elementName, fakeOverload);
	}

	@Override
	public void Destroy() 
	{
		Object[] holder = {FCertRefs};
		SBUtils.freeAndNil(holder);
		FCertRefs = (TElXMLCertIDList)holder[0];
		// FID goes through a one-element array so releaseString can act on it, and the array's
		// value is written back to the field.
		String[] strings = new String[1];
		ArrayHelper.initStrings(strings, 0);
		strings[0] = FID;
		SBUtils.releaseString(strings);
		FID = strings[0];
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement src) 
	{
		// Every call throws, so copies of this element cannot be made through assign.
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public void clear() 
	{
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		// Unlike loadFromXML, clear resets both the Id and the entries.
		FCertRefs.clear();
	}

	@Override
	public TElXMLAdESElement createInstance(short archiveType) 
	{
		return (TElXMLAdESElement)(new TElXMLCompleteCertificateRefs(archiveType));
	}

	public TElXMLCertIDList getCertRefs() 
	{
		return FCertRefs;
	}

	public String getID() 
	{
		return FID;
	}

	@Override
	public boolean isEmpty() 
	{
		// For example, an Id of "" with zero entries gives true, while Id "R1" with zero entries
		// gives false.
		return ((FID == null || FID.length() == 0) && FCertRefs.getCount() == 0);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDoc, TElXMLCustomFormatter customFormatter) 
	{
		TElXMLDOMElement certRefsElement;
		int i;
		TElXMLDOMElement result = super.saveToXML(xmlDoc, customFormatter);
		if (FID != null && FID.length() > 0)
			result.setAttribStrings("Id", FID);
		// CertRefs is always written, even with zero entries, unlike the optional qualifiers
		// wrapper of the commitment indication.
		certRefsElement = xmlDoc.createElementNS(FNamespaceURI, "CertRefs");
		// push and pop must stay paired around the appends into certRefsElement, which is attached
		// to result only after pop.
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, 
			customFormatter, result);
		i = 0;
		while ((i < FCertRefs.getCount())) 
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, 
				customFormatter, certRefsElement, FCertRefs.getCertID(i), xmlDoc);
			i++;
		}
		TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, 
			customFormatter);
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, 
			customFormatter, result, certRefsElement);
		return result;
	}

	public void setID(String value) 
	{
		// Any string is accepted, including null, which is later treated as no Id.
		FID = value;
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

		public final TElXMLCompleteCertificateRefs invoke(short archiveType, String elementName, boolean fakeOverload) 
		{
			return (TElXMLCompleteCertificateRefs)invokeObjectFunc(new Object[]{archiveType, elementName, fakeOverload});
		}
	}

}
