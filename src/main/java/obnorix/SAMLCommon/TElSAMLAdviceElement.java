package obnorix.SAMLCommon;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * <p>
 * Advice type generic
 */

public class TElSAMLAdviceElement extends TElSAMLElement
{

	// Variables
	protected ArrayList FAssertions;
	protected ArrayList FOthers;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Frees every item in both lists and then empties them. The lists themselves stay usable, so
	 * this serves both clear() and Destroy().
	 */
	private void cleanup()
	{
		for (int I = 0; I < FAssertions.getCount(); I++)
		{
			// scanning all assertions and freeing them
			Object K;
			Object[] tmpobject4 = new Object[1];
			// Every item in FAssertions is cast to TElSAMLAssertionType here, so only such objects
			// may be stored in that list.
			tmpobject4[0] = (TElSAMLAssertionType) FAssertions.getItem(I);
			obnorix.Base.SBUtils.freeAndNil(tmpobject4);
			K = tmpobject4[0];
		}
		for (int I = 0; I < FOthers.getCount(); I++)
		{
			// scanning all other elements and freeing them
			EventSender K;
			Object[] tmpobject5 = new Object[1];
			// Items in FOthers must be EventSender instances or this cast fails; this applies to
			// anything added through getOthers().
			tmpobject5[0] = (EventSender) FOthers.getItem(I);
			obnorix.Base.SBUtils.freeAndNil(tmpobject5);
			K = (EventSender) tmpobject5[0];
		}

		FAssertions.clear();
		FOthers.clear();

	}

	/**
	 * <p>
	 * The TElSAMLAdviceElement constructor creates the corresponding object 
	 * and sets its properties to their default values.
	 */
	public TElSAMLAdviceElement()
	{
		FAssertions = new ArrayList();
		FOthers = new ArrayList();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy()
	{
		Object[] tmpobject;

		// cleanup() reads both lists, so it must run before they are freed below.
		cleanup();
		tmpobject = new Object[] { FAssertions };
		SBUtils.freeAndNil(tmpobject);
		FAssertions = (ArrayList) tmpobject[0];
		tmpobject = new Object[] { FOthers };
		SBUtils.freeAndNil(tmpobject);
		FOthers = (ArrayList) tmpobject[0];

		super.Destroy();
	}

	/**
	 * <p>
	 * The AddAssertion method adds the given assertion to the advice element.
	 * 
	 * @param Assertion
	 *            The assertion that is beeing added.
	 * @return The index of the assertion in the advice element
	 */
	public final int addAssertion(TElSAMLAssertionType Assertion)
	{
		int result;
		// The list takes the assertion: cleanup() later frees it, so the caller must not free it
		// as well.
		result = FAssertions.add_2(Assertion);
		return result;
	}

	/**
	 * <p>
	 * The Clear method clears all the properties of the object.
	 */
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	} // proc Clear

	/**
	 * <p>
	 * Use the GetAssertion method to get the specified assertion.
	 * 
	 * @param Index
	 *            The zero-based index of the desired assertion.
	 * 
	 * @return The desired TElSAMLAssertionType object.
	 */
	public final TElSAMLAssertionType getAssertion(int Index)
	{
		TElSAMLAssertionType result;
		// An out-of-range index, negative or at least the count, yields null instead of an
		// exception.
		if (Index < 0 || FAssertions.getCount() <= Index)
		{
			result = null;
		}
		else
		{
			result = (TElSAMLAssertionType) FAssertions.getItem(Index);
		}
		return result;
	}

	/**
	 * <p>
	 * Call the GetAssertionCount method to get the number of assertions
	 * within the advice element.
	 * 
	 * @return The number of assertions within the advice element.
	 */
	public final int getAssertionCount()
	{
		int result;
		result = FAssertions.getCount();
		return result;
	}

	/**
	 * <p>
	 * Use the GetOthers method to get the list of other elements of the
	 * advice block.
	 * 
	 * @return The list of other elements of the advice block.
	 */
	public ArrayList getOthers()
	{
		ArrayList result;
		// This is the live list, not a copy; changes made through it are freed by cleanup().
		result = FOthers;
		return result;
	}

	/**
	 * <p>
	 * The LoadFromXML method loads the currently active object with the
	 * XMLElement parameter passed.
	 * 
	 * @param XMLElement
	 *            The XML element from which to load the object.
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement XMLElement)
	{
		obnorix.Base.TElDumper tmpobject1;
		tmpobject1 = obnorix.Base.SBDumper.Dumper;
		if (tmpobject1 != null && tmpobject1.getLevel().fpcOrdinal() != 0)
		{
			if (XMLElement != null)
			{
				obnorix.Base.TElDumper tmpobject2;
				tmpobject2 = obnorix.Base.SBDumper.Dumper;
				obnorix.Base.TSBDumperDetailLevel tmpdyn1 = obnorix.Base.TSBDumperDetailLevel.ddlTrace;
				String[] tmpdyn0 = new String[1];
				ArrayHelper.initStrings(tmpdyn0, 0);
				tmpdyn0[0] = "";
				ArrayHelper.concat(tmpdyn0, "Element: ", XMLElement.getInnerXML());
				tmpobject2.writeString(tmpdyn1, "SAMLCommon",
						"SBXMLSAMLCore",
						"TElSAMLAdviceElement", "LoadFromXML", tmpdyn0[0]);
			}
		}
		// Only a null element skips logging; here it is rejected before its name is read.
		if (null == XMLElement)
		{
			throw new obnorix.SAMLCommon.EElSAMLError(725003,
					"No XML element available.");
		}
		// Only the local name is checked, not the namespace.
		if (0 != ArrayHelper.compare(XMLElement.getLocalName(), "Advice"))
		{
			throw new obnorix.SAMLCommon.EElSAMLError(725009,
					"Invalid XML element.");
		}

		// Earlier assertions are freed before new ones are read, so repeated loads do not
		// accumulate.
		clear();
		FXMLElement = XMLElement;

		TElXMLDOMNode child;
		child = XMLElement.getFirstChild();

		while (null != child)
		{
			// Text, comments and elements outside the SAML assertion namespace are skipped without
			// error.
			if ((child instanceof obnorix.XML.TElXMLDOMElement)
					&& (0 == ArrayHelper.compare(child.getNamespaceURI(),
							"urn:oasis:names:tc:SAML:2.0:assertion")))
			{
				TElSAMLElement Element;
				if (0 == ArrayHelper.compare(child.getLocalName(),
						"AssertionIDRef"))
					Element = new TElSAMLAssertionIDRefElement();
				else if (0 == ArrayHelper.compare(child.getLocalName(),
						"AssertionURIRef"))
					Element = new TElSAMLAssertionURIRefElement();
				else if (0 == ArrayHelper.compare(child.getLocalName(), "Assertion"))
					Element = new TElSAMLAssertionElement();
				else if (0 == ArrayHelper.compare(child.getLocalName(),
						"EncryptedAssertion"))
					Element = new TElSAMLEncryptedAssertionElement();
				else
				{
					// An unknown SAML-namespace child aborts the load. Assertions read before it
					// remain in FAssertions.
					throw new obnorix.SAMLCommon.EElSAMLError(725009,
							"Invalid XML element.");
				}
				// The child is added only after it loads, so a child that throws is never stored.
				Element.loadFromXML((obnorix.XML.TElXMLDOMElement) child);
				FAssertions.add_2(Element);
			}

			child = child.getNextSibling();
		}

	} // proc LoadFromXML

	/**
	 * <p>
	 * The RemoveAssertion method removes the specified assertion from the
	 * advice element.
	 * 
	 * @param Index
	 *            The zero-based index of the assertion to be removed.
	 */
	public final void removeAssertion(int Index)
	{
		// Out-of-range indexes are ignored silently.
		if (Index >= 0 && FAssertions.getCount() > Index)
		{
			FAssertions.removeAt(Index);
		}
	}

	/**
	 * <p>
	 * The SaveToXML method saves the active SAML apertion element to the XML
	 * document Doc given as a parameter.
	 * 
	 * @param Doc
	 *            The XML document that this element will be saved to.
	 * 
	 * @return The specified XML element.
	 */

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result;
		TElDumper tmpobject1;
		tmpobject1 = SBDumper.Dumper;
		if (tmpobject1 != null && tmpobject1.getLevel().fpcOrdinal() != 0) {
			if (Doc != null) {
				TElDumper tmpobject2;
				tmpobject2 = SBDumper.Dumper;
				TSBDumperDetailLevel tmpdyn1 = TSBDumperDetailLevel.ddlTrace;
				String[] tmpdyn0 = new String[1];
				ArrayHelper.initStrings(tmpdyn0, 0);
				tmpdyn0[0] = "";
				ArrayHelper.concat(tmpdyn0, "Document: ", Doc.getInnerXML());
				tmpobject2.writeString(tmpdyn1, "SAMLCommon",
						"SBXMLSAMLCore", "TElSAMLAdviceElement",
						"SaveToXML", tmpdyn0[0]);
			}
		}

		result = SBXMLSAMLCore.createElementNS(Doc,
				"urn:oasis:names:tc:SAML:2.0:assertion", "Advice");
		// Children are written in list order.
		for (int I1 = 0; I1 < FAssertions.getCount(); I1++)
		{
			result.appendChild(((TElSAMLAssertionType) (FAssertions.getItem(I1)))
					.saveToXML(Doc, Formatter));
		}

		TElDumper tmpobject3;
		tmpobject3 = SBDumper.Dumper;
		if (tmpobject3 != null && tmpobject3.getLevel().fpcOrdinal() != 0) {
			if (result != null) {
				TElDumper tmpobject4;
				tmpobject4 = SBDumper.Dumper;
				TSBDumperDetailLevel tmpdyn3 = TSBDumperDetailLevel.ddlTrace;
				String[] tmpdyn2 = new String[1];
				ArrayHelper.initStrings(tmpdyn2, 0);
				tmpdyn2[0] = "";
				ArrayHelper.concat(tmpdyn2, "Result: ",
						result.getInnerXML());
				tmpobject4.writeString(tmpdyn3, "SAMLCommon",
						"SBXMLSAMLCore", "TElSAMLAdviceElement",
						"SaveToXML", tmpdyn2[0]);
			}
		}
		return result;
	} // proc SaveToXML

}
