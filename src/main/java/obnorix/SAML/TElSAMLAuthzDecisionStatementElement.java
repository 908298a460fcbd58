/*
 * Models an authorization decision statement: a required resource string, a
 * Permit/Deny/Indeterminate decision, an optional evidence element and a list of action elements.
 * loadFromXML fills these fields from an AuthzDecisionStatement element in the SAML 2.0 assertion
 * namespace, after clearing any earlier state. saveToXML rebuilds such an element from the same
 * fields. cleanup is shared by clear and Destroy and frees the listed actions and the evidence, so
 * an evidence object passed to setEvidence, or an action created by addAction, is owned and later
 * freed by this statement.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLAuthzDecisionStatementElement extends TElSAMLStatementAbstractType
{
	/**
	 * Contains the resource URI.
	 */
	protected String FResource;

	/**
	 * Specifies the decision expressed by the statement.
	 */
	protected TSBSAMLDecision FDecision;

	/**
	 * Contains the assertion's evidence.
	 * Unassigned if no evidence is associated with the assertion.
	 */
	protected TElSAMLEvidenceElement FEvidence;

	/**
	 * The list of the action elements describing the permissions and obligations of the assertion.
	 */
	protected ArrayList FActions = new ArrayList();

	/**
	 * Parses the Decision attribute text with exact, case-sensitive matching, so "permit" or "
	 * Permit" is rejected rather than guessed.
	 */
	public final TSBSAMLDecision strToDecision(String str)
	{
		// This initial value is always overwritten or abandoned by the throw below; it does not
		// act as a fallback.
		TSBSAMLDecision result = TSBSAMLDecision.sadnPermit;
		if (str.equals("Permit"))
		{
			result = TSBSAMLDecision.sadnPermit;
		}
		else if (str.equals("Deny"))
		{
			result = TSBSAMLDecision.sadnDeny;
		}
		else if (str.equals("Indeterminate"))
		{
			result = TSBSAMLDecision.sadnIndeterminate;
		}
		else
		{
			// Any other text aborts the load with the same code used for a wrong element name.
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		return result;
	}

	/**
	 * Frees the array of actions, the evidence element, if assigned, and the resource string.
	 */
	private final void cleanup()
	{
		// Each action is freed before the list is emptied, because clearing the list alone would
		// only drop the references.
		for (int i = 0, stop = FActions.getCount() - 1; i <= stop; i++)
		{
			Object[] os2 = new Object[1];
			os2[0] = (TElSAMLActionElement)(FActions.getItem(i));
			SBUtils.freeAndNil(os2);
		}
		FActions.clear();
		Object[] os3 = new Object[1];
		os3[0] = FEvidence;
		// freeAndNil leaves null in the slot, so FEvidence is null afterwards and saveToXML skips
		// it until new evidence is assigned.
		SBUtils.freeAndNil(os3);
		FEvidence = (TElSAMLEvidenceElement)(os3[0]);
		String[] ss = new String[1];
		ArrayHelper.init(ss, 0);
		ss[0] = FResource;
		SBUtils.releaseString(ss);
		FResource = ss[0];
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// cleanup empties the list but keeps it, so the list object itself is freed here and only
		// on destruction, not on clear.
		cleanup();
		Object[] os = new Object[1];
		os[0] = FActions;
		SBUtils.freeAndNil(os);
		FActions = (ArrayList)(os[0]);
		super.Destroy();
	}

	public final int addAction()
	{
		TElSAMLActionElement item = new TElSAMLActionElement();
		return FActions.add_2(item);
	}

	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	public final String decisionToStr(TSBSAMLDecision decision)
	{
		// Maps by ordinal position: 0 to "Permit", 1 to "Deny", 2 to "Indeterminate", the inverse
		// of strToDecision.
		switch (decision.fpcOrdinal())
		{
		case 0:
			return "Permit";
		case 1:
			return "Deny";
		case 2:
			return "Indeterminate";
		default:
			// An unexpected ordinal yields an empty string, which saveToXML would write as an
			// empty Decision attribute.
			return "";
		}
	}

	public final TElSAMLActionElement getAction(int Index)
	{
		// Out-of-range indexes return null instead of throwing, so callers must check the result.
		if (Index < 0 || FActions.getCount() <= Index)
		{
			return null;
		}
		else
		{
			return (TElSAMLActionElement)(FActions.getItem(Index));
		}
	}

	public final int getActionCount()
	{
		return FActions.getCount();
	}

	public TSBSAMLDecision getDecision()
	{
		TSBSAMLDecision result = TSBSAMLDecision.sadnPermit;
		result = FDecision;
		return result;
	}

	/**
	 * Returns the evidence element.
	 * <p/>
	 * Use this property to access the assertion's evidence.
	 */
	public TElSAMLEvidenceElement getEvidence()
	{
		return FEvidence;
	}

	/**
	 * Returns the resource to which access authorization is sought.
	 * <p/>
	 * This property holds the identifier of the resource to which access authorization is sought.
	 */
	public String getResource()
	{
		return FResource;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement XML)
	{
		if (XML == null)
		{
			throw new EElSAMLError(725003, "No XML element available.");
		}
		if (!XML.getLocalName().equals("AuthzDecisionStatement"))
		{
			throw new EElSAMLError(725009, "Invalid XML element.");
		}
		// Clearing first frees any actions and evidence from an earlier load, so reloading does
		// not append to old data.
		clear();

		// The source element is kept before the attribute checks, so it stays set even if a later
		// check throws.
		FXMLElement = XML;


		TElXMLDOMNode attr = XML.getAttributes().getNamedItem("Resource");

		if (attr != null)
		{
			FResource = ((TElXMLDOMAttr)attr).getValue();
		}
		else
		{
			// Resource and Decision are both required; either one missing aborts the load after
			// clear has already run.
			throw new EElSAMLError("Missing required attribute");
		}


		attr = XML.getAttributes().getNamedItem("Decision");

		if (attr != null)
		{
			FDecision = strToDecision(((TElXMLDOMAttr)attr).getValue());
		}
		else
		{
			throw new EElSAMLError("Missing required attribute");
		}

		// Only the first matching Evidence child in the assertion namespace is read; when none
		// exists FEvidence stays null.
		TElXMLDOMElement evidenceXML = SBXMLSAMLCore.samlFindChildElement(XML, "Evidence", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (evidenceXML != null)
		{
			FEvidence = new TElSAMLEvidenceElement();
			FEvidence.loadFromXML(evidenceXML);
		}

		TElXMLNamespaceMap NSMan = new TElXMLNamespaceMap();
		TElXMLNodeSet nodes = null;
		try
		{
			NSMan.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			// The "saml" prefix is bound in NSMan only so this query matches Action children in
			// the assertion namespace, whatever prefix the document uses. For three matches, stop
			// is 2 and the loop loads indexes 0, 1 and 2 in document order.
			nodes = XML.selectNodes("saml:Action", NSMan);
			int i;
			int stop;
			if (nodes != null)
			{
				stop = nodes.getCount() - 1;
				if (stop >= 0)
				{
					i = -1;
					do
					{
						i++;
						TElSAMLActionElement action = new TElSAMLActionElement();
						action.loadFromXML((TElXMLDOMElement)(nodes.getNode(i)));
						FActions.add_2(action);
					}
					while (stop > i);
				}
			}
		}
		finally
		{
			// The node set and namespace map are freed here, even when an action fails to load and
			// the exception propagates.
			Object[] os = new Object[1];
			os[0] = nodes;
			SBUtils.freeAndNil(os);
			nodes = (TElXMLNodeSet)(os[0]);
			Object[] os2 = new Object[1];
			os2[0] = NSMan;
			SBUtils.freeAndNil(os2);
			NSMan = (TElXMLNamespaceMap)(os2[0]);
		}
	}


	public final void removeAction(int idx)
	{
		if ((idx >= 0) && (idx < FActions.getCount()))
		{
			FActions.removeAt(idx);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument XMLDoc, TElXMLCustomFormatter Formatter)
	{
		// Traces the whole target document before the new element is built, only when a dumper is
		// active with a nonzero level.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && XMLDoc != null)
		{
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace,
				"",
				"SAMLCommon",
				"SBXMLSAMLCore",
				"TElSAMLAuthzDecisionStatementElement",
				"SaveToXML",
				"Document: " + XMLDoc.getInnerXML() + "");
		}


		// Resource and Decision are always written, even when FResource is null or the decision
		// text is empty.
		TElXMLDOMElement Result = SBXMLSAMLCore.createElementNS(XMLDoc, "urn:oasis:names:tc:SAML:2.0:assertion", "AuthzDecisionStatement", FCustomPrefix);
		Result.setAttribute("Resource", FResource);
		Result.setAttribute("Decision", decisionToStr(FDecision));


		// The statement's custom prefix is pushed onto each child before saving, so the whole
		// subtree uses one prefix. Evidence is appended before the actions.
		if (FEvidence != null)
		{
			FEvidence.setCustomPrefix(FCustomPrefix);
			Result.appendChild(FEvidence.saveToXML(XMLDoc, Formatter));
		}

		for (int i = 0, stop = FActions.getCount() - 1; i <= stop; i++)
		{
			((TElSAMLActionElement)(FActions.getItem(i))).setCustomPrefix(FCustomPrefix);
			Result.appendChild(((TElSAMLActionElement)(FActions.getItem(i))).saveToXML(XMLDoc, Formatter));
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlTrace,
				"",
				"SAMLCommon",
				"SBXMLSAMLCore",
				"TElSAMLAuthzDecisionStatementElement",
				"SaveToXML",
				"Result: " + Result.getInnerXML() + "");
		}

		return Result;
	}

	public void setDecision(TSBSAMLDecision value)
	{
		FDecision = value;
	}

	/**
	 * Assigns the evidence element.
	 * <p/>
	 * Use this property to supply known assertion evidence to the SAML service.
	 * It can also be used as a reference to the used evidence.
	 *
	 * @param value Evidence element.
	 */
	public void setEvidence(TElSAMLEvidenceElement value)
	{
		// The new reference replaces the old one without freeing it; the new object is freed by
		// the next clear or Destroy.
		FEvidence = value;
	}

	public void setResource(String value)
	{
		FResource = value;
	}
}
