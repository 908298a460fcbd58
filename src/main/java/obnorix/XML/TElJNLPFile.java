/*
 * Keeps a JNLP descriptor as an XML DOM document and edits it in place. The stream methods read
 * and write the whole document. Every getter and setter first locates the jnlp element, then reads
 * or changes its attributes, the param children of its applet-desc element, or its security
 * element. All edits change the one document held in FDoc, so they reach a stream only when
 * saveToStream is called afterwards. Each accessor goes through getJnlpElement, so a document
 * containing a jnlp node has to be loaded before any of them is used.
 */
package obnorix.XML;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public class TElJNLPFile extends TSBBaseObject
{
    /**
     * Owned by this object: created in the constructor and released in Destroy; loadFromStream
     * fills this same instance rather than assigning a new one.
     */
    protected TElXMLDOMDocument FDoc;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElJNLPFile()
    {
        FDoc = new TElXMLDOMDocument();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // The one-element array lets the helper replace the reference, and the field takes back
        // whatever the array holds before the base class is torn down.
        Object[] tempObjects = new Object[]{FDoc};
        SBUtils.freeAndNil(tempObjects);
        FDoc = (TElXMLDOMDocument)tempObjects[0];
        super.Destroy();
    }

    public final String getJnlpAttribute(String attrName)
    {
        String result;

        TElXMLDOMElement element = getJnlpElement();
        // A missing attribute comes back as the empty string rather than null, so callers cannot
        // tell an absent attribute from one set to empty.
        TElXMLDOMNode node = element.getAttributes().getNamedItem(attrName);
        if (node != null)
            result = ((TElXMLDOMAttr)node).getValue();
        else
            result = SBStrUtils.EmptyString;

        return result;
    }

    public final String getJnlpCodebase()
    {
        return getJnlpAttribute("codebase");
    }

    public final TElXMLDOMElement getJnlpElement()
    {
        // Throws EElJNLPError with code 225281 instead of returning null, so every method built on
        // it fails the same way when the document has no jnlp node.
        TElXMLDOMElement result = (TElXMLDOMElement)FDoc.findNode("jnlp");
        if (result == null)
            throw new EElJNLPError(225281, "<jnlp> node not found");

        return result;
    }

    public final String getJnlpHref()
    {
        return getJnlpAttribute("href");
    }

    public final void loadFromStream(TElStream stream)
    {
        FDoc.loadFromStream(stream);
    }

    public final void saveToStream(TElStream stream)
    {
        // The codec is released in the finally block, so it is freed even when writing to the
        // stream throws.
        TElXMLUTF8Codec codec = new TElXMLUTF8Codec();
        try
        {
            FDoc.saveToStream(stream, (short)0, codec);
        }
        finally
        {
            Object[] tempObjects = new Object[]{codec};
            SBUtils.freeAndNil(tempObjects);
            codec = (TElXMLUTF8Codec)tempObjects[0];
        }
    }

    public final void setAppletDescParameter(String paramName, String paramValue)
    {
        TElXMLDOMNode appletdesc_node = getJnlpElement().findNode("applet-desc");

        TElXMLDOMElement result = null;
        TElXMLDOMNodeList nl = appletdesc_node.getChildNodes();
        int i = 0;
        // Runs i from 0 to the last child index and is skipped entirely when applet-desc has no
        // children; only element nodes (DOM node type 1) named param are examined.
        int tempForVar = nl.getLength() - 1;
        if (i <= tempForVar)
        {
            do
            {
                TElXMLDOMNode node = nl.getItem(i);
                if (node.getNodeType() == (short)1 && SBStrUtils.stringEquals(node.getNodeName(), "param"))
                {
                    TElXMLDOMElement pNode = (TElXMLDOMElement)node;
                    if (SBStrUtils.stringEquals(pNode.getAttribStrings("name"), paramName, true))
                    {
                        // The first param whose name attribute matches wins; any later element
                        // with the same name is left untouched.
                        result = pNode;
                        break;
                    }
                }

            }
            while (tempForVar > i++);
        }

        TElXMLDOMElement params;
        // With no match, a new param element gets a name attribute quoted with double quotes and
        // is appended as the last child of applet-desc.
        if (result == null)
        {
            params = FDoc.createElement("param");

            TElXMLDOMNode attr = FDoc.createAttribute("name");
            ((TElXMLDOMAttr)attr).setQuote((char)34);
            ((TElXMLDOMAttr)attr).setValue(paramName);
            params.getAttributes().add_2(attr);
            appletdesc_node.appendChild(params);
        }
        else
            params = result;

        // The value attribute is added when absent and overwritten otherwise, so repeated calls
        // with the same name update one element instead of adding duplicates.
        if (!params.hasAttribute("value"))
        {
            TElXMLDOMNode attr = FDoc.createAttribute("value");
            ((TElXMLDOMAttr)attr).setQuote((char)34);
            ((TElXMLDOMAttr)attr).setValue(paramValue);
            params.getAttributes().add_2(attr);
        }
        else
            params.setAttribStrings("value", paramValue);
    }

    public final void setJnlpAttribute(String attrName, String strValue)
    {
        TElXMLDOMElement element = getJnlpElement();
        TElXMLDOMNode node = element.getAttributes().getNamedItem(attrName);
        // An absent attribute is created on the jnlp element before the value is set, so this
        // method both adds and replaces.
        if (node == null)
        {
            node = FDoc.createAttribute(attrName);
            element.getAttributes().add_2(node);
        }

        ((TElXMLDOMAttr)node).setValue(strValue);
    }

    public final void setJnlpCodebase(String value)
    {
        setJnlpAttribute("codebase", value);
    }

    public final void setJnlpHref(String value)
    {
        setJnlpAttribute("href", value);
    }

    public final void setSecurity(TSBJNLPSecurityValue value)
    {
        TElXMLDOMNode jnlp_node = getJnlpElement();
        TElXMLDOMNode node = jnlp_node.findNode("security");
        if (node == null)
        {
            // Ordinal 0 asks for no security element; when none exists there is nothing to do, so
            // no empty element is created.
            if (value.fpcOrdinal() == 0)
                return;

            node = FDoc.createElement("security");
            jnlp_node.appendChild(node);
        }

        // A nonzero ordinal adds all-permissions only when it is missing; ordinal 0 removes the
        // whole security element, together with any other children it holds.
        if (value.fpcOrdinal() != 0)
        {
            if (node.findNode("all-permissions") == null)
                node.appendChild(FDoc.createElement("all-permissions"));
        }
        else
            jnlp_node.removeChild(node);
    }

}
