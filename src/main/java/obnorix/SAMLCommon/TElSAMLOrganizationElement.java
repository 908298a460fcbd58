/*
 * Reads and writes a SAML 2.0 metadata Organization element as four lists: extensions,
 * organization names, display names and URLs. loadFromXML validates the element and clears the
 * object, then fills each list from the matching metadata children. It throws 725009 if the names,
 * display names or URLs end up empty. saveToXML writes Extensions, then names, display names and
 * URLs in that order, with the same non-empty checks. clear() and Destroy() share cleanup(), and
 * Destroy() then frees the list objects themselves before the base teardown.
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
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLOrganizationElement extends TElSAMLElement
{
	/**
	 * Holds TElSAMLElement entries built from the non-metadata children of md:Extensions; the
	 * Extensions wrapper is written only when this list has entries.
	 */
	protected ArrayList FExtensions;
	/**
	 * Holds TElSAMLOrganizationNameElement entries; both loading and saving require at least one.
	 */
	protected ArrayList FOrganizationNames;
	/**
	 * Holds TElSAMLOrganizationDisplayNameElement entries; both loading and saving require at
	 * least one.
	 */
	protected ArrayList FOrganizationDisplayNames;
	/**
	 * Holds TElSAMLOrganizationURLElement entries; both loading and saving require at least one.
	 */
	protected ArrayList FOrganizationURLs;

	public TElSAMLOrganizationElement()
	{
		super();
		FExtensions = new ArrayList();
		FOrganizationNames = new ArrayList();
		FOrganizationDisplayNames = new ArrayList();
		FOrganizationURLs = new ArrayList();
	}

	/**
	 * Passes each list to freeList; clear() and Destroy() both rely on it, so any new list field
	 * must be added here too.
	 */
	private final void cleanup()
	{
		SBXMLSAMLCore.freeList(FExtensions);
		SBXMLSAMLCore.freeList(FOrganizationNames);
		SBXMLSAMLCore.freeList(FOrganizationDisplayNames);
		SBXMLSAMLCore.freeList(FOrganizationURLs);
	}

	/**
	 * The lists are emptied by cleanup() before the lists themselves are freed. Each field goes
	 * through a one-element array so freeAndNil can replace it, and the value is copied back
	 * afterwards.
	 */
	@Override
	public void Destroy()
	{
		cleanup();
		Object[] extensionsRef = new Object[1];
		extensionsRef[0] = FExtensions;
		SBUtils.freeAndNil(extensionsRef);
		FExtensions = (ArrayList)(extensionsRef[0]);
		Object[] namesRef = new Object[1];
		namesRef[0] = FOrganizationNames;
		SBUtils.freeAndNil(namesRef);
		FOrganizationNames = (ArrayList)(namesRef[0]);
		Object[] displayNamesRef = new Object[1];
		displayNamesRef[0] = FOrganizationDisplayNames;
		SBUtils.freeAndNil(displayNamesRef);
		FOrganizationDisplayNames = (ArrayList)(displayNamesRef[0]);
		Object[] urlsRef = new Object[1];
		urlsRef[0] = FOrganizationURLs;
		SBUtils.freeAndNil(urlsRef);
		FOrganizationURLs = (ArrayList)(urlsRef[0]);
		super.Destroy();
	}

	/**
	 * loadFromXML calls this before parsing, so reloading replaces the list contents rather than
	 * appending to them.
	 */
	@Override
	public void clear()
	{
		cleanup();
		super.clear();
	}

	/**
	 * Returns the live list rather than a copy, so items a caller adds here are written by
	 * saveToXML.
	 */
	public ArrayList getExtensions()
	{
		return FExtensions;
	}

	public ArrayList getOrganizationDisplayNames()
	{
		return FOrganizationDisplayNames;
	}

	public ArrayList getOrganizationNames()
	{
		return FOrganizationNames;
	}

	public ArrayList getOrganizationURLs()
	{
		return FOrganizationURLs;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement AElement)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && AElement != null)
		{
			String[] dumpText = new String[1];
			ArrayHelper.reset(dumpText, 0);

			dumpText[0] = "";
			ArrayHelper.concat(dumpText, ("Element: "), AElement.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata",
				"TElSAMLOrganizationElement", "LoadFromXML", (dumpText[0]));
		}
		if (AElement == null)
			throw new EElSAMLError(725003, ("No XML element available."));
		if (ArrayHelper.compare(AElement.getLocalName(), "Organization") != 0)
			throw new EElSAMLError(725009, "Invalid XML element.");
		// State is cleared before the child checks run. A later failure leaves the object partly
		// filled: for example, names are loaded but display names stay empty when no
		// OrganizationDisplayName exists.
		clear();
		FXMLElement = AElement;

		// Only the single element this lookup returns is scanned; each qualifying child is loaded
		// as a generic TElSAMLElement.
		TElXMLDOMElement extensionsElement = SBXMLSAMLCore.samlFindChildElement(AElement, "Extensions", "urn:oasis:names:tc:SAML:2.0:metadata");
		if (extensionsElement != null)
		{
			// Text, comment and other non-element nodes fail the instanceof test below and are
			// skipped.
			TElXMLDOMNode firstChild = extensionsElement.getFirstChild();
			for (TElXMLDOMNode child = firstChild; child != null;
				child = child.getNextSibling())
			{
				// only child elements outside the metadata namespace are taken as extensions
				if ((child instanceof TElXMLDOMElement) && ArrayHelper.compare(((TElXMLDOMElement)child).getNamespaceURI(), "urn:oasis:names:tc:SAML:2.0:metadata") != 0)
				{
					TElSAMLElement extension = new TElSAMLElement();
					extension.loadFromXML((TElXMLDOMElement)child);
					FExtensions.add_2(extension);
				}
			}
		}
		// Each query uses its own map that binds the md prefix to the metadata namespace. The
		// finally blocks free the node set and the map even when loading a child throws.
		TElXMLNamespaceMap nameMap = new TElXMLNamespaceMap();
		try
		{
			nameMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

			TElXMLNodeSet nameNodes = null;
			try
			{
				nameNodes = AElement.selectNodes("md:OrganizationName", nameMap);
				if (nameNodes != null)
				{
					// The do-while starts index at -1 and increments first. With 3 nodes,
					// lastIndex is 2 and the loop loads indexes 0, 1 and 2, stopping once 2 <= 2.
					// The lastIndex >= 0 guard keeps an empty set from running the body.
					int lastIndex = nameNodes.getCount() - 1;
					if (lastIndex >= 0)
					{
						int index = -1;
						do
						{
							index++;
							TElSAMLLocalizedNameType name = new TElSAMLOrganizationNameElement();
							name.loadFromXML((TElXMLDOMElement)(nameNodes.getNode(index)));
							FOrganizationNames.add_2(name);
						} while (!(lastIndex <= index));
					}
				}
			}
			finally
			{
				Object[] nodesRef = new Object[1];
				nodesRef[0] = nameNodes;
				SBUtils.freeAndNil(nodesRef);
				nameNodes = (TElXMLNodeSet)(nodesRef[0]);
			}
		}
		finally
		{
			Object[] mapRef = new Object[1];
			mapRef[0] = nameMap;
			SBUtils.freeAndNil(mapRef);
			nameMap = (TElXMLNamespaceMap)(mapRef[0]);
		}
		// Checked only after the node set and map are freed, so the exception leaves no query
		// objects behind.
		if (FOrganizationNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");

		TElXMLNamespaceMap displayNameMap = new TElXMLNamespaceMap();
		try
		{
			displayNameMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

			TElXMLNodeSet displayNameNodes = null;
			try
			{
				displayNameNodes = AElement.selectNodes("md:OrganizationDisplayName", displayNameMap);
				if (displayNameNodes != null)
				{
					int lastIndex = displayNameNodes.getCount() - 1;
					if (lastIndex >= 0)
					{
						int index = -1;
						do
						{
							index++;
							TElSAMLLocalizedNameType displayName = new TElSAMLOrganizationDisplayNameElement();
							displayName.loadFromXML((TElXMLDOMElement)(displayNameNodes.getNode(index)));
							FOrganizationDisplayNames.add_2(displayName);
						} while (!(lastIndex <= index));
					}
				}
			}
			finally
			{
				Object[] nodesRef = new Object[1];
				nodesRef[0] = displayNameNodes;
				SBUtils.freeAndNil(nodesRef);
				displayNameNodes = (TElXMLNodeSet)(nodesRef[0]);
			}
		}
		finally
		{
			Object[] mapRef = new Object[1];
			mapRef[0] = displayNameMap;
			SBUtils.freeAndNil(mapRef);
			displayNameMap = (TElXMLNamespaceMap)(mapRef[0]);
		}
		// Same rule as for names: an Organization with no OrganizationDisplayName is rejected with
		// 725009.
		if (FOrganizationDisplayNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");

		TElXMLNamespaceMap urlMap = new TElXMLNamespaceMap();
		try
		{
			urlMap.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");

			TElXMLNodeSet urlNodes = null;
			try
			{
				urlNodes = AElement.selectNodes("md:OrganizationURL", urlMap);
				if (urlNodes != null)
				{
					int lastIndex = urlNodes.getCount() - 1;
					if (lastIndex >= 0)
					{
						int index = -1;
						do
						{
							index++;
							TElSAMLLocalizedURIType url = new TElSAMLOrganizationURLElement();
							url.loadFromXML((TElXMLDOMElement)(urlNodes.getNode(index)));
							FOrganizationURLs.add_2(url);
						} while (!(lastIndex <= index));
					}
				}
			}
			finally
			{
				Object[] nodesRef = new Object[1];
				nodesRef[0] = urlNodes;
				SBUtils.freeAndNil(nodesRef);
				urlNodes = (TElXMLNodeSet)(nodesRef[0]);
			}
		}
		finally
		{
			Object[] mapRef = new Object[1];
			mapRef[0] = urlMap;
			SBUtils.freeAndNil(mapRef);
			urlMap = (TElXMLNamespaceMap)(mapRef[0]);
		}
		// Same rule for OrganizationURL, checked last, so the names and display names are already
		// loaded when this throws.
		if (FOrganizationURLs.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter ACustomFormatter)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && ADocument != null)
		{
			String[] dumpText = new String[1];
			ArrayHelper.reset(dumpText, 0);

			dumpText[0] = "";
			ArrayHelper.concat(dumpText, ("Document: "), ADocument.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata",
				"TElSAMLOrganizationElement", "SaveToXML", (dumpText[0]));
		}
		TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:metadata", "Organization");

		// The Extensions wrapper is omitted entirely when there are no extensions. Inside this
		// branch the count is at least 1, so the inner lastExtension guard always passes.
		if (FExtensions.getCount() > 0)
		{
			TElXMLDOMNode extensionsNode = SBXMLSAMLCore.createElementNS(ADocument, "urn:oasis:names:tc:SAML:2.0:metadata", "Extensions");
			result.appendChild(extensionsNode);
			int lastExtension = FExtensions.getCount() - 1;
			if (lastExtension >= 0)
			{
				int index = -1;
				do
				{
					index++;
					extensionsNode.appendChild(((TElSAMLElement)(FExtensions.getItem(index))).saveToXML(ADocument));
				} while (!(lastExtension <= index));
			}
		}

		// These checks run while the result is being built, so a failure discards the partly
		// filled Organization element instead of returning it.
		if (FOrganizationNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		int lastName = FOrganizationNames.getCount() - 1;
		if (lastName >= 0)
		{
			int index = -1;
			do
			{
				index++;
				result.appendChild(((TElSAMLElement)(FOrganizationNames.getItem(index))).saveToXML(ADocument));
			} while (!(lastName <= index));
		}

		if (FOrganizationDisplayNames.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		int lastDisplayName = FOrganizationDisplayNames.getCount() - 1;
		if (lastDisplayName >= 0)
		{
			int index = -1;
			do
			{
				index++;
				result.appendChild(((TElSAMLElement)(FOrganizationDisplayNames.getItem(index))).saveToXML(ADocument));
			} while (!(lastDisplayName <= index));
		}

		if (FOrganizationURLs.getCount() < 1)
			throw new EElSAMLError(725009, "Invalid XML element.");
		int lastURL = FOrganizationURLs.getCount() - 1;
		if (lastURL >= 0)
		{
			int index = -1;
			do
			{
				index++;
				result.appendChild(((TElSAMLElement)(FOrganizationURLs.getItem(index))).saveToXML(ADocument));
			} while (!(lastURL <= index));
		}
		// The output trace shows the complete element only because it runs after all four lists
		// have been appended.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && result != null)
		{
			String[] dumpText = new String[1];
			ArrayHelper.reset(dumpText, 0);

			dumpText[0] = "";
			ArrayHelper.concat(dumpText, ("Result: "), result.getInnerXML());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLCommon", "SBXMLSAMLMetadata",
				"TElSAMLOrganizationElement", "SaveToXML", (dumpText[0]));
		}
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
