/*
 * Models a SAML AssertionIDRequest: the base request type handles the request element, and this
 * class adds a list of AssertionIDRef children. loadFromXML lets the base class read the element,
 * then finds the AssertionIDRef children by a prefixed name that is bound to the assertion
 * namespace, and loads each one into a new reference object. saveToXML lets the base build the
 * element, appends the references in list order, and then calls doAfterSave. cleanup releases
 * every reference and empties the list, for use by clear and Destroy.
 */
package obnorix.SAMLCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAssertionIDRequestElement extends TElSAMLRequestAbstractType
{
	protected ArrayList FReferences;

	private void cleanup()
	{
		for (int i = 0; i < FReferences.getCount(); i++)
		{
			Object[] tempVar = {(TElSAMLAssertionIDRefElement)FReferences.getItem(i)};
			SBUtils.freeAndNil(tempVar);
			TElSAMLAssertionIDRefElement m = (TElSAMLAssertionIDRefElement)tempVar[0];
		}
		FReferences.clear();
	}

	@Override
	public void Destroy()
	{
		cleanup();
		Object[] tempVar = {FReferences};
		SBUtils.freeAndNil(tempVar);
		FReferences = (ArrayList)tempVar[0];
		super.Destroy();
	}

	/**
	 * Adds a new, empty reference and returns its list index; the caller fills it in through
	 * getReference.
	 */
	public final int addReference()
	{
		TElSAMLAssertionIDRefElement tmpReference = new TElSAMLAssertionIDRefElement();

		return FReferences.add_2(tmpReference);
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	/**
	 * Returns null for an index outside 0 to count-1; with 2 references, index 2 gives null.
	 */
	public final TElSAMLAssertionIDRefElement getReference(int index)
	{
		if ((index < 0) || (FReferences.getCount() <= index))
		{
			return null;
		}
		else
		{
			return (TElSAMLAssertionIDRefElement)FReferences.getItem(index);
		}
	}

	public final int getReferenceCount()
	{
		return FReferences.getCount();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem)
	{
		TElSAMLAssertionIDRefElement tmpReference = null;

		super.loadFromXML(elem);

		// The "saml" prefix is bound to the assertion namespace so that the query below only
		// matches AssertionIDRef elements in that namespace.
		TElXMLNamespaceMap nsMap = new TElXMLNamespaceMap();

		TElXMLNodeSet nodes = null;
		try
		{
			nsMap.addNamespace("saml","urn:oasis:names:tc:SAML:2.0:assertion");

			nodes = elem.selectNodes("saml:AssertionIDRef",nsMap);
			if (nodes != null)
			{
				// Each matched node is loaded into a new reference object and appended, which
				// keeps document order.
				for (int i = 0; i < nodes.getCount(); i++)
				{
					tmpReference = new TElSAMLAssertionIDRefElement();
					tmpReference.loadFromXML((TElXMLDOMElement)nodes.getNode(i));
					FReferences.add_2(tmpReference);
				}
			}
		}
		finally
		{
			// The finally block releases the node set and the namespace map even when a reference
			// fails to load; nodes may still be null here if the query was never reached.
			Object[] tempVar = {nodes};
			SBUtils.freeAndNil(tempVar);
			nodes = (TElXMLNodeSet)tempVar[0];
			Object[] tempVar2 = {nsMap};
			SBUtils.freeAndNil(tempVar2);
			nsMap = (TElXMLNamespaceMap)tempVar2[0];
		}
	}

	/**
	 * Out-of-range indexes are ignored without an error.
	 */
	public final void removeReference(int index)
	{
		if ((index < 0) || (FReferences.getCount() <= index))
		{

		}
		else
		{
			FReferences.removeAt(index);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement nd = null;

		// The base class creates the request element itself, and the references are appended to it
		// in list order.
		nd = super.saveToXML(doc,formatter);
		for (int i = 0; i < FReferences.getCount(); i++)
		{
			nd.appendChild(((TElSAMLAssertionIDRefElement)FReferences.getItem(i)).saveToXML(doc,formatter));
		}
		// doAfterSave runs only after all references are appended, so it receives the complete
		// element.
		doAfterSave(doc,nd);

		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && nd != null)
		{
			String[] strTempArray = new String[1];
			ArrayHelper.initStrings(strTempArray, 0);
			strTempArray[0] = "";
			ArrayHelper.concat(strTempArray, "Result: ", nd.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAssertionIDRequestElement", "SaveToXML", strTempArray[0]);
		}

		return nd;
	}

	public TElSAMLAssertionIDRequestElement()
	{
		FReferences = new ArrayList();

		// Sets the element name field inherited from the base request type for this request kind.
		FElementName = "AssertionIDRequest";
	}
	static
	{
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
