package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Query asking whether a subject may perform the listed actions on a resource. Resource is
 * required when loading; Actions and Evidence are optional children.
 */
public class TElSAMLAuthzDecisionQueryElement extends TElSAMLSubjectQueryAbstractType
{
	/**
	 * Contains the assertion's evidence.
	 * Unassigned if no evidence is associated with the assertion.
	 */
	protected TElSAMLEvidenceElement FEvidence;

	/**
	 * Contains the resource URI.
	 */
	protected String FResource;

	/**
	 * The list of the action elements describing the permissions and obligations of the assertion.
	 */
	protected ArrayList FActions = new ArrayList();

	/**
	 * Frees the array of actions, the resource string and the evidence element, if assigned.
	 */
	private final void cleanup()
	{
		// Empties the action list but keeps the list object. Destroy frees the list itself after
		// this call.
		SBXMLSAMLCore.freeList(FActions);
		String[] ss = new String[1];
		ArrayHelper.init(ss, 0);
		ss[0] = FResource;
		// The one-element array lets the helper replace the reference, and the result is written
		// back to the field.
		SBUtils.releaseString(ss);
		FResource = ss[0];
		Object[] os = new Object[1];
		os[0] = FEvidence;
		SBUtils.freeAndNil(os);
		FEvidence = (TElSAMLEvidenceElement)(os[0]);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSAMLAuthzDecisionQueryElement()
	{
		super();
		FElementName = "AuthzDecisionQuery";
	}

	@Override
	public void Destroy()
	{
		cleanup();
		Object[] os = new Object[1];
		os[0] = FActions;
		SBUtils.freeAndNil(os);
		FActions = (ArrayList)(os[0]);
		super.Destroy();
	}

	/**
	 * Appends an empty action and returns its index, for example 0 for the first one. Fill it in
	 * through getAction.
	 */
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

	public final void clearActions()
	{
		SBXMLSAMLCore.freeList(FActions);
	}

	/**
	 * An out-of-range index returns null rather than throwing.
	 */
	public final TElSAMLActionElement getAction(int Index)
	{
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
	 * Returns the URI identifying the resource to which access authorization is sought.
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
		// The base class reads the subject part first. A missing Resource attribute then aborts
		// the load with EElSAMLError.
		super.loadFromXML(XML);
		TElXMLDOMNode tempStrInternalNode = null;
		tempStrInternalNode = XML.getAttributes().getNamedItem("Resource");
		if (tempStrInternalNode == null)
		{
			throw new EElSAMLError("Missing required attribute: Resource");
		}
		else
		{
			FResource = ((TElXMLDOMAttr)tempStrInternalNode).getValue();
		}
		TElXMLNamespaceMap NSMan = new TElXMLNamespaceMap();
		TElXMLNodeSet nodes = null;
		try
		{
			NSMan.addNamespace("saml", "urn:oasis:names:tc:SAML:2.0:assertion");
			nodes = XML.selectNodes("saml:Action", NSMan);
			int i;
			int stop;
			if (nodes != null)
			{
				// An absent or empty node set skips the loop. With 3 nodes, stop is 2 and i runs
				// 0, 1, 2.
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
					while (!(stop <= i));
				}
			}
		}
		finally
		{
			// Runs even when an action fails to load, so the node set and namespace map are always
			// released.
			Object[] os = new Object[1];
			os[0] = nodes;
			SBUtils.freeAndNil(os);
			nodes = (TElXMLNodeSet)(os[0]);
			Object[] os2 = new Object[1];
			os2[0] = NSMan;
			SBUtils.freeAndNil(os2);
			NSMan = (TElXMLNamespaceMap)(os2[0]);
		}
		// XML is reused to hold the Evidence child. If there is none, FEvidence keeps its current
		// value.
		XML = SBXMLSAMLCore.samlFindChildElement(XML, "Evidence", "urn:oasis:names:tc:SAML:2.0:assertion");
		if (XML != null)
		{
			FEvidence = new TElSAMLEvidenceElement();
			FEvidence.loadFromXML(XML);
		}
	}

	/**
	 * Invalid indices are ignored silently.
	 */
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
		TElXMLDOMElement Result = super.saveToXML(XMLDoc, Formatter);
		// Children are written in SAML 2.0 order: all Action elements, then the optional Evidence.
		Result.setAttribute("Resource", FResource);
		int stop = FActions.getCount() - 1;
		int i;
		if (stop >= 0)
		{
			i = -1;
			do
			{
				i++;
				Result.appendChild((((TElSAMLActionElement)(FActions.getItem(i))).saveToXML(XMLDoc, Formatter)));
			}
			while (!(stop <= i));
		}
		if (FEvidence != null)
		{
			Result.appendChild(FEvidence.saveToXML(XMLDoc, Formatter));
		}
		// The inner XML is rendered only when a dumper is set with a non-zero level.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			String[] ss = new String[1];
			ArrayHelper.init(ss, 0);
			ss[0] = "";
			dumper.writeString(ddlTrace, "", "SAMLCommon", "SBXMLSAMLProtocol", "TElSAMLAuthzDecisionQueryElement", "SaveToXML", ss[0]
				 + "Result: " + Result.getInnerXML() + "");
		}
		return Result;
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
		// Stores the reference as given. clear() and Destroy() release whatever object is held
		// here.
		FEvidence = value;
	}

	/**
	 * Assigns the URI identifying the resource to which access authorization is sought.
	 * <p/>
	 * This property holds the identifier of the resource to which access authorization is sought.
	 *
	 * @param value URI identifying the resource to which access authorization is sought.
	 */
	public void setResource(String value)
	{
		FResource = value;
	}
}
