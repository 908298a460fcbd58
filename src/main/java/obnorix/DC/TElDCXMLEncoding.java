/*
 * Converts a tree of DC nodes to and from XML. encode builds a DOM whose root element takes the
 * root node's name and writes it without a byte-order mark, while decode parses the stream as
 * UTF-8 and fills the given node from the document element. loadNode and saveNode recurse in step,
 * mapping child elements to child nodes, text to the node value and attributes to name=value
 * parameter strings. Each call owns its DOM document and frees it in a finally block.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.TElDCEncoding;

/**
 * A class implementing XML DC encoding.
 */
public class TElDCXMLEncoding extends TElDCEncoding
{
	/**
	 * @exclude
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final void loadNode(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLDOMElement element, obnorix.Base.TElDCNode node)
	{
		// The local name is used, so any namespace prefix is dropped on load.
		node.setName(element.getLocalName());
		String ts = "";
		int i =  -1;
		int i_to = element.getAttributes().getCount() - 1;
		if ((i) < (i_to))
			do
			{
				i++;
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = ts;
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = element.getAttributes().getItem_2(i).getLocalName();
				parts[1] = "=";
				parts[2] = element.getAttributes().getItem_2(i).getNodeValue();
				ArrayHelper.concatMulti(joined, parts);
				ts = joined[0];
				node.getParams().add(ts);
			}
			while (!((i) >= (i_to)));
		// Text children set the value, so with several text children the last one wins; element
		// children append a new child node and recurse into it, and other node kinds are skipped.
		if (element.getChildNodes() != null)
		{
			int j =  -1;
			int j_to = element.getChildNodes().getLength() - 1;
			if ((j) < (j_to))
				do
				{
					j++;
					if (element.getChildNodes().getItem(j) instanceof obnorix.XML.TElXMLDOMText)
						node.setValue(((obnorix.XML.TElXMLDOMText)element.getChildNodes().getItem(j)).getData());
					else
					if (element.getChildNodes().getItem(j) instanceof obnorix.XML.TElXMLDOMElement)
					{
						int k = node.addNode();
						loadNode(document, ((obnorix.XML.TElXMLDOMElement)element.getChildNodes().getItem(j)), node.getNode(k));
					}
				}
				while (!((j) >= (j_to)));
		}
	}
	
	public final void saveNode(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLDOMElement element, obnorix.Base.TElDCNode node)
	{
		String nodeValue = node.getValue();
		// Child elements are written only when the value is empty and children exist; otherwise
		// the value becomes one text node, so a node holding both a value and children is saved
		// with its value only.
		if (((nodeValue == null) || (nodeValue.length() <= 0)) && (node.getNodeCount() != 0))
		{
			int i =  -1;
			int i_to = node.getNodeCount() - 1;
			if ((i) < (i_to))
				do
				{
					i++;
					obnorix.XML.TElXMLDOMElement newElement = document.createElement(node.getNode(i).getName());
					element.appendChild(newElement);
					saveNode(document, newElement, node.getNode(i));
				}
				while (!((i) >= (i_to)));
		}
		else
		element.appendChild(document.createTextNode(node.getValue()));
		// Each parameter string is split by stringSplitPV into name and value and set as an
		// attribute, the reverse of the name=value joining in loadNode.
		int j =  -1;
		int j_to = node.getParams().getCount() - 1;
		if ((j) < (j_to))
			do
			{
				j++;
				String temp = node.getParams().getString(j);
				String[] name = new String[1];
				ArrayHelper.initStrings(name, 0);
				String[] value = new String[1];
				ArrayHelper.initStrings(value, 0);
				obnorix.Base.SBStrUtils.stringSplitPV(temp, name, value);
				element.setAttribStrings(name[0], value[0]);
			}
			while (!((j) >= (j_to)));
	}
	
	/**
	 * Decodes the node from the stream.
	 */
	@Override
	public void decode(obnorix.Base.TElDCNode node, obnorix.Base.TElStream stream, int length)
	{
		obnorix.XML.TElXMLDOMDocument document = new obnorix.XML.TElXMLDOMDocument();
		try
		{
			// The stream is parsed as UTF-8, and the document element is mapped onto the caller's
			// node, which is filled in place rather than returned.
			document.loadFromStream(stream, false, (short)(int)4, "utf-8", false);
			loadNode(document, document.getDocumentElement(), node);
		}
		finally
		{
			obnorix.Base.SBUtils.freeAndNil(new Object[] {document});
		}
		
	}
	
	/**
	 * Encodes the node and writes it to the stream.
	 */
	@Override
	public void encode(obnorix.Base.TElDCNode node, obnorix.Base.TElStream stream)
	{
		obnorix.XML.TElXMLDOMDocument document = new obnorix.XML.TElXMLDOMDocument();
		try
		{
			// The BOM is suppressed so the output begins directly with the XML text.
			document.setWriteBOM(false);
			obnorix.XML.TElXMLDOMElement element = document.createElement(node.getName());
			document.appendChild(element);
			saveNode(document, element, node);
			document.saveToStream(stream);
		}
		finally
		{
			obnorix.Base.SBUtils.freeAndNil(new Object[] {document});
		}
		
	}
	
	/**
	 * Returns the encoding description.
	 */
	@Override
	public String getDescription()
	{
		return "XML DC encoding";
	}
	
	/**
	 * Returns the encoding name.
	 */
	@Override
	public String getName()
	{
		return "XML";
	}
}
