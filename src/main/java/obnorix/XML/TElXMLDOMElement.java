/*
 * Models an XML element in a DOM tree: its name parts, its attribute map and its child links, plus
 * parsing from and writing to the owner document's shared parser. Namespace handling rests on
 * getCurrentNSURI, which walks up the element ancestors looking for a matching xmlns declaration;
 * setAttributeNS, updatePrefix, parsing and serialization all resolve prefixes through it. For
 * canonical output the element is usually cloned first. Missing declarations are added with
 * setAbsentNS, or, for the exclusive formats, pruned with removeNS and re-declared with setNS, and
 * the clone is then written with internalSaveToStream. Writers point the parser's fOEnc at a
 * temporary string codec, read the text back from it, and set fOEnc to null again afterwards.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * A DOM element node.
 */
public class TElXMLDOMElement extends TElXMLDOMNode
{
/**
 * Removes the namespace declarations whose prefixes are not in the inclusive prefix list.
 */
public static final void removeNS(PrefixScope Vars, TElXMLDOMElement e)
{
    // Holds the local name of the declaration last examined, so the finally block can hand it to
    // SBUtils.releaseString whether the loop ends normally or throws.
    String n = "";
    try 
    {
        // Walks the attributes backwards because removing the one at i moves only later ones down;
        // every index still to be visited stays valid.
        int AttrsCount = e.getAttributes().getCount();
        for (int i = AttrsCount - 1; i >= 0; i--)
        {
            // Only namespace declarations are candidates. A prefixed declaration has prefix
            // "xmlns" and the bound prefix as local name. A default declaration, as stored by
            // setAttributeNS, has prefix "xmlns" and an empty local name, which matches a
            // "#default" entry that getOuterXMLCanonical turns into "".
            if (e.getAttributes().getItem_2(i).getPrefix().equals("xmlns"))
            {
                n = e.getAttributes().getItem_2(i).getLocalName();
                boolean InPrefixes = false;
                // A null prefix list counts as empty. Then nothing is ever found, so every
                // declaration on the element is removed.
                for (int j = 0; j<= (Vars.Prefixes != null ? Vars.Prefixes.length : 0) - 1; j++)
                {
                    if (Vars.Prefixes[j].equals(n))
                    {
                        InPrefixes = true;
                        break;
                    }

                }

                if (!InPrefixes)
                {
                    // Removal goes by the attribute's node name, the same key removeAttribute
                    // matches on.
                    e.removeAttribute(e.getAttributes().getItem_2(i).getNodeName());
                }

            }

        }

    } finally
    {
        String[] nameHolder = new String[1];
        ArrayHelper.fillEmptyStrings(nameHolder, 0);
        nameHolder[0] = n;
        SBUtils.releaseString(nameHolder);
    }

    // Child elements are pruned with the same prefix list only after this element is done.
    // Non-element children are skipped.
    TElXMLDOMNode node = e.getFirstChild();
    while (node != null )
    {
        if (node.getNodeType() == 1)
        {
            removeNS(Vars, (TElXMLDOMElement) node);
        }

        node = node.getNextSibling();
    }

}

/**
 * Adds the namespace declarations that are used by the element or its attributes but not declared.
 */
public static final void setAbsentNS(NestedScope Vars, TElXMLDOMElement e, boolean Recursive)
{
    String s1 = "";
    // When the element's own prefix resolves in scope to a URI other than its own, a declaration
    // is put on the element itself. Example: prefix "a" with URI "urn:x" and no xmlns:a above it,
    // so getCurrentNSURI returns "", which differs, and xmlns:a="urn:x" is added.
    if (!(e.getCurrentNSURI(e.getPrefix()).equals(e.getNamespaceURI())))
    {
        String[] declHolder = new String[1];
        ArrayHelper.fillEmptyStrings(declHolder, 0);
        declHolder[0] = "";
        ArrayHelper.concat("xmlns:", e.getPrefix(), declHolder);
        e.setAttributeNS("", declHolder[0], e.getNamespaceURI());
    }

    try 
    {
        // The bound is fixed before the loop, so declarations appended by setAttributeNS inside it
        // are not visited again.
        int last = e.fAttributes.getCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            s1 = e.getAttributes().getItem_2(i).getPrefix();
            // Unprefixed attributes belong to no namespace and need no declaration.
            if ((s1 != null) && (s1.length() > 0))
            {
                if (!s1.equals("xmlns"))
                {
                    // A declaration is needed only when the prefix resolves to a URI other than
                    // the attribute's own.
                    if (!e.getCurrentNSURI(s1).equals(e.getAttributes().getItem_2(i).getNamespaceURI()))
                    {
                        String[] checkHolder = new String[1];
                        ArrayHelper.fillEmptyStrings(checkHolder, 0);
                        checkHolder[0] = "";
                        ArrayHelper.concat("xmlns:", s1, checkHolder);
                        // Unlike the check for the element itself, an xmlns declaration already on
                        // this element for the prefix is left as it is, even when its value
                        // differs from the attribute's URI.
                        if (!e.hasAttribute(checkHolder[0]))
                        {
                        String[] declHolder = new String[1];
                        ArrayHelper.fillEmptyStrings(declHolder, 0);
                        declHolder[0] = "";
                        ArrayHelper.concat("xmlns:", s1, declHolder);
                        e.setAttributeNS("", declHolder[0], e.getAttributes().getItem_2(i).getNamespaceURI());
                        }

                    }

                }

            }

        }

    } finally
    {
        String[] prefixHolder = new String[1];
        ArrayHelper.fillEmptyStrings(prefixHolder, 0);
        prefixHolder[0] = s1;
        SBUtils.releaseString(prefixHolder);
    }

    // With Recursive false only this element is touched. getOuterXMLCanonical uses that for
    // ancestors, whose subtrees must not change.
    if (Recursive)
    {
        TElXMLDOMNode node = e.getFirstChild();
        while (node != null )
        {
            if (node.getNodeType() == 1)
            {
                setAbsentNS(Vars, (TElXMLDOMElement) node, Recursive);
            }

            node = node.getNextSibling();
        }

    }

}

/**
 * Declares the namespaces of the element and its attributes unless their prefixes are in the inclusive prefix list.
 */
public static final void setNS(PrefixScope Vars, TElXMLDOMElement e)
{
    // Keeps the last prefix looked at for the release in the finally block.
    String s1 = "";
    // Marks the element as exclusively canonicalized. checkParentNamespace, internalSaveToStream
    // and getOuterXMLCanonical read this flag to choose their exclusive branches.
    e.fExclCanon = true;
    // Stops updatePrefix, which setAttributeNS calls, from rewriting this element's prefix while
    // declarations are being added.
    e.fDisablePrefixUpdate = true;
    try 
    {
        // A prefix that already resolves to the element's URI needs no declaration.
        if (e.getCurrentNSURI(e.getPrefix()).equals(e.getNamespaceURI()))
        {
            s1 = "";
        }
        else
        {
            s1 = e.getPrefix();
            boolean InPrefixes = false;
            for (int i = 0; i<= (Vars.Prefixes != null ? Vars.Prefixes.length : 0) - 1; i++)
            {
                if (Vars.Prefixes[i].equals(s1))
                {
                    InPrefixes = true;
                    break;
                }

            }

            // Prefixes in the inclusive list are skipped here; getOuterXMLCanonical keeps or
            // re-declares those itself from the parent's scope before calling this method.
            if (!InPrefixes)
            {
                String[] declHolder = new String[1];
                ArrayHelper.fillEmptyStrings(declHolder, 0);
                declHolder[0] = "";
                ArrayHelper.concat("xmlns:", s1, declHolder);
                e.setAttributeNS("", declHolder[0], e.getNamespaceURI());
            }

        }

        // As in setAbsentNS, the count is fixed first, so declarations appended during the loop
        // are not revisited.
        int last = e.getAttributes().getCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            s1 = e.getAttributes().getItem_2(i).getPrefix();
            if ((s1 != null) && (s1.length() > 0))
            {
                if (!s1.equals("xmlns"))
                {
                    // Unlike setAbsentNS, there is no hasAttribute test here; setAttributeNS
                    // updates a matching declaration in place or appends a new one.
                    if (!e.getCurrentNSURI(s1).equals(e.getAttributes().getItem_2(i).getNamespaceURI()))
                    {
                        boolean InPrefixes = false;
                        for (int j = 0; j<= (Vars.Prefixes != null ? Vars.Prefixes.length : 0) - 1; j++)
                        {
                            if (Vars.Prefixes[j].equals(s1))
                            {
                                InPrefixes = true;
                                break;
                            }

                        }

                        if (!InPrefixes)
                        {
                            String[] declHolder = new String[1];
                            ArrayHelper.fillEmptyStrings(declHolder, 0);
                            declHolder[0] = "";
                            ArrayHelper.concat("xmlns:", s1, declHolder);
                            e.setAttributeNS("", declHolder[0], e.getAttributes().getItem_2(i).getNamespaceURI());
                        }

                    }

                }

            }

        }

    } finally
    {
        String[] prefixHolder = new String[1];
        ArrayHelper.fillEmptyStrings(prefixHolder, 0);
        prefixHolder[0] = s1;
        SBUtils.releaseString(prefixHolder);
    }

    // Prefix updates are turned back on for this element once its declarations are in place. Each
    // child element then goes through the same steps by recursion.
    e.fDisablePrefixUpdate = false;
    TElXMLDOMNode node = e.getFirstChild();
    while (node != null )
    {
        if (node.getNodeType() == 1)
        {
            setNS(Vars, (TElXMLDOMElement) node);
        }

        node = node.getNextSibling();
    }

}

/**
 * Tells whether the nearest ancestor declaring the attribute gives it the same value.
 */
public static final boolean checkParentNamespace(ElementScope Vars, String attrName, String nsURI)
{
    // The starting value applies when no element ancestor has an attribute with this name. An
    // empty value then counts as already in effect, unless the element is being canonicalized
    // exclusively. Any non-empty value counts as new.
    boolean result = ((nsURI == null) || (nsURI.length() == 0)) && (!Vars.owner.fExclCanon);
    TElXMLDOMNode node;
    // Vars.owner is the element being written. Its parent chain is searched, never the element
    // itself.
    node = Vars.owner;
    for (; ; )
    {
        node = node.getParentNode();
        // The walk stops at the first non-element ancestor, such as the document node, or above
        // the root.
        if (!((node != null) && (node.getNodeType() == 1)))
            break;
        TElXMLDOMElement parentElem = (TElXMLDOMElement) node;
        // The nearest ancestor with this attribute decides. Example: the parent has
        // xmlns:a="urn:x" and the child repeats xmlns:a="urn:x", so the result is true and the
        // sorting branch of internalSaveToStream leaves out the child's copy.
        if (parentElem.hasAttribute(attrName))
        {
            String s = parentElem.getAttribute(attrName);
            result = s.equals(nsURI);
            break;
        }

    }

    return result;
}

/**
 * Names start as the shared empty XML string, and the attribute map is bound to the owner document
 * and this element. The child links stay null until children are appended, and the child list is
 * built lazily by getChildNodes.
 */
public TElXMLDOMElement(TElXMLDOMDocument owner)
{
    super(owner);
    fNodeName = SBXMLDefs.EmptyXMLString;
    fPrefix = SBXMLDefs.EmptyXMLString;
    fNamespaceURI = SBXMLDefs.EmptyXMLString;
    fAttributes = new TElXMLDOMNamedNodeMap(owner, this);
    fDisablePrefixUpdate = false;
    fExclCanon = false;
    fFirstChild = null;
    fLastChild = null;
    fChildNodes = null;
}

/**
 * Compares qualified node names in stored order, and the first match wins. A missing attribute
 * gives "", the same as an empty value, so use hasAttribute to tell them apart.
 */
public final String getAttribute(String name) 
{
    String result = "";
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        if (fAttributes.getItem_2(i).getNodeName().equals(name))
        {
            result = fAttributes.getItem_2(i).getNodeValue();
            break;
        }

    }

    return result;
}

/**
 * Both the namespace URI and the local name must match exactly. An absent attribute gives "".
 */
public final String getAttributeNS(String nsURI, String name) 
{
    String result = "";
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        if (fAttributes.getItem_2(i).getNamespaceURI().equals(nsURI) && fAttributes.getItem_2(i).getLocalName().equals(name))
        {
            result = fAttributes.getItem_2(i).getNodeValue();
            break;
        }

    }

    return result;
}

/**
 * Returns null when no attribute has this qualified name. hasAttribute and getCurrentNSURI rely on
 * that null.
 */
public final TElXMLDOMAttr getAttributeNode(String name) 
{
    TElXMLDOMAttr result=null;
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        if (fAttributes.getItem_2(i).getNodeName().equals(name))
        {
            result = (TElXMLDOMAttr) fAttributes.getItem_2(i);
            break;
        }

    }

    return result;
}

/**
 * Matches on namespace URI plus local name; returns null when absent.
 */
public final TElXMLDOMAttr getAttributeNodeNS(String nsURI, String name) 
{
    TElXMLDOMAttr result=null;
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        if (fAttributes.getItem_2(i).getNamespaceURI().equals(nsURI) && fAttributes.getItem_2(i).getLocalName().equals(name))
        {
            result = (TElXMLDOMAttr) fAttributes.getItem_2(i);
            break;
        }

    }

    return result;
}

/**
 * Returns the namespace URI bound to the prefix in the scope of this element.
 * @param Prefix
 */
public final String getCurrentNSURI(String Prefix) 
{
    // Gives "" when no declaration for the prefix is found in scope.
    String result = "";
   TElXMLDOMNode p;
    TElXMLDOMElement e;
    TElXMLDOMAttr a=null;
    String s = Prefix;
    // The prefix "xmlns" is never looked up and always gives "".
    if (!s.equals("xmlns"))
    {
        // An empty prefix becomes "xmlns:", which is the key the default declaration is looked up
        // under. removeAttribute maps "xmlns" to the same key.
        s = "xmlns:" + s;
        p = this;
        // Climbs from this element through element ancestors until one has the declaration or a
        // non-element is reached. Example: for <a xmlns:p="urn:1"><b/></a>, b has no xmlns:p, so
        // the search moves to a and returns "urn:1".
        while ((p != null) && (p.getNodeType() == 1) && (a == null))
        {
            e = (TElXMLDOMElement) p;
            a = e.getAttributeNode(s);
            p = p.getParentNode();
        }

        if (a != null)
        {
            result = a.getNodeValue();
        }

        // The xml prefix is bound to the fixed XML namespace when no explicit declaration is
        // found.
        if (((result == null) || (result.length() == 0)) && s.equals("xmlns:xml"))
        {
            result = "http://www.w3.org/XML/1998/namespace";
        }

    }

    return result;
}

public final TElXMLDOMNodeList getElementsByTagName(String name) 
{
    // The list is rooted at this element and filtered by name. The three flags are passed as false
    // here; the overload further down lets callers set the second one.
    return new TElXMLDOMNodeList(this, name,false,false,false);
}

public final TElXMLDOMNodeList getElementsByTagNameNS(String nsURI, String name) 
{
    return new TElXMLDOMNodeList(this, nsURI, name,false,false,false);
}

@Override
public String getOuterXMLCanonical(short Format) 
{
    // The parent is passed as context, so canonical output can take inherited declarations and
    // xml: attributes into account.
    return getOuterXMLCanonical(Format, getParentNode());
}

/**
 * Returns the text of the child nodes, with the text of child elements enclosed in the delimiter.
 * @param Delim
 */
public final String innerText(String Delim) 
{
    // Text is collected in document order. Comments, processing instructions and other node kinds
    // add nothing.
    String result = "";
    String s = "";
    String s2 = "";
    TElXMLDOMNode node = getFirstChild();
    while (!(node == null))
    {
        // Text (type 3) and CDATA (type 4) nodes add their data as it stands.
        if ((node.getNodeType() == 3) || (node.getNodeType() == 4))
        {
            // Character data that has not been loaded yet is read back from the parser stream
            // first.
            if (!(((TElXMLDOMCharacterData) node).getLoaded()))
            {
                ((TElXMLDOMCharacterData) node).reloadData((short) 4);
            }

            result = result + ((TElXMLDOMCharacterData) node).getData();
        }
        else
        {
            // Entity references (type 5) are expanded: the five predefined names become their
            // characters.
            if (node.getNodeType() == 5)
            {
                s = node.getNodeValue();
                if (s.equals("apos"))
                {
                    s2 = "'";
                }
                else
                {
                    if (s.equals("amp"))
                    {
                        s2 = "&";
                    }
                    else
                    {
                        if (s.equals("lt"))
                        {
                            s2 = "<";
                        }
                        else
                        {
                            if (s.equals("gt"))
                            {
                                s2 = ">";
                            }
                            else
                            {
                                if (s.equals("quot"))
                                {
                                    s2 = "\"";
                                }
                                else
                                {
                                    // strToIntDef returns -1 for a value that is not a number, so
                                    // any other entity name is kept in reference form. Example:
                                    // "copy" gives "&copy;".
                                    if (SBStrUtils.strToIntDef(s, -1) < 0)
                                    {
                                        String[] refHolder = new String[1];
                                        ArrayHelper.fillEmptyStrings(refHolder, 0);
                                        refHolder[0] = s2;
                                        String[] refParts = new String[3];
                                        ArrayHelper.fillEmptyStrings(refParts, 0);
                                        refParts[0] = "&";
                                        refParts[1] = s;
                                        refParts[2] = ";";
                                        ArrayHelper.concatAll(refHolder, refParts);
                                        s2 = refHolder[0];
                                    }
                                    else
                                    {
                                        // A numeric value is taken as a code point. Example: "65"
                                        // gives "A", and values above the 16-bit range give a
                                        // surrogate pair through Character.toChars.
                                        s2 = new String(Character.toChars(SBStrUtils.strToInt(s)));
                                    }

                                }

                            }

                        }

                    }

                }

                // s2 is set on every branch above, so each reference adds exactly one piece of
                // text.
                result = result + s2;
            }
            else
            {
                // A child element adds its own inner text, with Delim on both sides. Example: with
                // Delim "|", <a>x<b>y</b></a> gives "x|y|".
                if (node.getNodeType() == 1)
                {
                    String[] resultHolder = new String[1];
                    ArrayHelper.fillEmptyStrings(resultHolder, 0);
                    resultHolder[0] = result;
                    String[] resultParts = new String[4];
                    ArrayHelper.fillEmptyStrings(resultParts, 0);
                    resultParts[0] = result;
                    resultParts[1] = Delim;
                    resultParts[2] = ((TElXMLDOMElement) node).innerText(Delim);
                    resultParts[3] = Delim;
                    ArrayHelper.concatAll(resultHolder, resultParts);
                    result = resultHolder[0];
                }

            }

        }

        node = node.getNextSibling();
    }

    return result;
}

@Override
public void internalSaveToStream(short Format) 
{
    // Vars carries this element to checkParentNamespace, which looks at its ancestors.
    ElementScope Vars = new ElementScope();
    Vars.owner = this;
    String s;
    // Outside exclusive mode, missing declarations are added to the live element before it is
    // written, with the same rules as setAbsentNS without recursion. The node itself is changed,
    // which is why getInnerXML writes clones.
    if (!fExclCanon)
    {
        s = getCurrentNSURI(fPrefix);
        if (!s.equals(Vars.owner.fNamespaceURI))
        {
            String[] declHolder = new String[1];
            ArrayHelper.fillEmptyStrings(declHolder, 0);
            declHolder[0] = "";
            ArrayHelper.concat("xmlns:", Vars.owner.fPrefix, declHolder);
            Vars.owner.setAttributeNS("", declHolder[0], Vars.owner.fNamespaceURI);
        }

        try 
        {
            // The bound is fixed first, so declarations appended during the loop are not checked
            // again.
            int last = Vars.owner.fAttributes.getCount() - 1;
            for (int i = 0; i <= last; i++)
            {
                TElXMLDOMAttr a = (TElXMLDOMAttr) Vars.owner.fAttributes.getItem_2(i);
                s = a.getPrefix();
                if ((s != null) && (s.length() > 0))
                {
                    if (!s.equals("xmlns"))
                    {
                        if (!Vars.owner.getCurrentNSURI(s).equals(a.getNamespaceURI()))
                        {
                            String[] checkHolder = new String[1];
                            ArrayHelper.fillEmptyStrings(checkHolder, 0);
                            checkHolder[0] = "";
                            ArrayHelper.concat("xmlns:", s, checkHolder);
                            if (!Vars.owner.hasAttribute(checkHolder[0]))
                            {
                            String[] declHolder = new String[1];
                            ArrayHelper.fillEmptyStrings(declHolder, 0);
                            declHolder[0] = "";
                            ArrayHelper.concat("xmlns:", s, declHolder);
                            Vars.owner.setAttributeNS("", declHolder[0], a.getNamespaceURI());
                            }

                        }

                    }

                }

            }

        } finally
        {
            String[] prefixHolder = new String[1];
            ArrayHelper.fillEmptyStrings(prefixHolder, 0);
            prefixHolder[0] = s;
            SBUtils.releaseString(prefixHolder);
        }

    }

    // Formats 0 and 5 write attributes in stored order and use the self-closing form for an empty
    // element. Every other format sorts the attributes, adds document-type defaults, leaves out
    // repeated declarations and always writes a separate end tag.
    if ((Format == 0) || (Format == 5))
    {
        Vars.owner.parser().write('<');
        Vars.owner.parser().write(Vars.owner.getNodeName());
        for (int k = 0; k<= Vars.owner.fAttributes.getCount() - 1; k++)
        {
            // Each attribute is preceded by a single space and writes itself through
            // safeSaveToStream.
            Vars.owner.parser().write(' ');
            ((TElXMLDOMAttr) Vars.owner.fAttributes.getItem_2(k)).safeSaveToStream(Format);
        }

        if (!Vars.owner.hasChildNodes())
        {
            Vars.owner.parser().write("/>");
            // The early return also skips the closing tag written at the end of the method.
            return;
        }

        Vars.owner.parser().write('>');
        // Children write themselves in sibling order into the same output.
        TElXMLDOMNode node = Vars.owner.fFirstChild;
        while (node != null )
        {
            node.safeSaveToStream(Format);
            node = node.getNextSibling();
        }

    }
    else
    {
        Vars.owner.parser().write('<');
        Vars.owner.parser().write(Vars.owner.getNodeName());
        TElXMLDOMAttr a;
        // fAttrsToSort holds every attribute to be written. fAttrsToFree holds only the default
        // attributes created here, which belong to this call and are freed after writing.
        ArrayList fAttrsToSort = new ArrayList();
        ArrayList fAttrsToFree = new ArrayList();
        try 
        {
            for (int k = 0; k<= Vars.owner.fAttributes.getCount() - 1; k++)
            {
                fAttrsToSort.add_2(Vars.owner.fAttributes.getItem_2(k));
            }

            // default attributes from the document type
            if (Vars.owner.fOwnerDocument.getDocumentType() != null)
            {
                ArrayList DocAttrs = Vars.owner.fOwnerDocument.getDocumentType().fDefAttrs;
                for (int k = 0; k<= DocAttrs.getCount() - 1; k++)
                {
                    // A document-type entry is applied only when its name test against this
                    // element holds and the element has no attribute of that name, so explicit
                    // attributes always win over defaults.
                    if (Vars.owner.fNodeName.equals(((tRandomData2) (DocAttrs.getItem(k))).s1) && (!Vars.owner.hasAttribute(((tRandomData2) (DocAttrs.getItem(k))).s2)))
                    {
                        a = Vars.owner.fOwnerDocument.createAttribute( ((tRandomData2) (DocAttrs.getItem(k))).s2);
                        a.setValue(((tRandomData2) (DocAttrs.getItem(k))).s3);
                        fAttrsToSort.add_2(a);
                        fAttrsToFree.add_2(a);
                    }

                }

            }

            // The output order comes from TAttCmp, not from the order the attributes were stored
            // or added in.
            Collections.sort(fAttrsToSort, new TAttCmp());
            for (int k = 0; k<= fAttrsToSort.getCount() - 1; k++)
            {
                a = (TElXMLDOMAttr) fAttrsToSort.getItem(k);
                // Ordinary attributes are always written. A namespace declaration is written only
                // when checkParentNamespace reports it is not already in effect from the nearest
                // declaring ancestor.
                if (!a.getPrefix().equals("xmlns") || !checkParentNamespace(Vars, a.getNodeName(), a.getNodeValue()))
                {
                    Vars.owner.parser().write(' ');
                    a.safeSaveToStream(Format);
                }

            }

            // The temporary default attributes are freed, and their slots set to null so the list
            // no longer refers to freed nodes.
            for (int k = 0; k<= fAttrsToFree.getCount() - 1; k++)
            {
                ((TElXMLDOMAttr) fAttrsToFree.getItem(k)).Free();
                fAttrsToFree.setItem(k, null);
            }

        } finally
        {
            // freeAndNil works through a one-element holder and leaves null in it, which is copied
            // back into the local.
            Object[] freeHolder = {fAttrsToFree};
            SBUtils.freeAndNil(freeHolder);
            fAttrsToFree = (ArrayList) freeHolder[0];
            Object[] sortHolder = {fAttrsToSort};
            SBUtils.freeAndNil(sortHolder);
            fAttrsToSort = (ArrayList) sortHolder[0];
        }

        Vars.owner.parser().write('>');
        // In this branch an element without children is still written as a start tag followed by
        // an end tag.
        if (Vars.owner.hasChildNodes())
        {
            TElXMLDOMNode node = Vars.owner.fFirstChild;
            while (node != null )
            {
                node.safeSaveToStream(Format);
                node = node.getNextSibling();
            }

        }

    }

    // The end tag uses getNodeName, so it carries the prefix as well.
    Vars.owner.parser().write("</");
    Vars.owner.parser().write(Vars.owner.getNodeName());
    Vars.owner.parser().write('>');
}

@Override
public boolean parseFromStream(short Format, boolean Reload) 
{
    // Stays false unless the whole element, its attributes and its content are read.
    boolean result = false;
    TElXMLParser Parser = parser();
    // On a first parse the start position is recorded. A reload seeks back to that position and
    // reads the first character again, so the same markup is parsed a second time.
    if (!Reload)
    {
        fPosInStream = (int) (Parser.getLastPos());
    }
    else
    {
        Parser.setSPos(fPosInStream);
        parser().nextChar();
    }

    String name = "";
    try 
    {
        // Anything other than "<" here means the stream is not at an element.
        if (!parser().checkFor("<", false))
        {
            result = false;
            return result;
        }

        
            String[] nameHolder = new String[1];
            ArrayHelper.fillEmptyStrings(nameHolder, 0);
            nameHolder[0] = "";
            // getNMtok puts the name it reads into the holder and reports whether a name was
            // found.
            boolean NMTokCheck = parser().getNMtok(nameHolder);
            name = nameHolder[0];
        if (!(NMTokCheck))
        {
            result = false;
            return result;
        }

        // The full qualified name is kept for now. It is split into prefix and local name only at
        // the end, because resolving the prefix needs this element's own declarations, which are
        // read next.
        fNodeName = name;
        if (!Reload)
        {
            // Reads attributes until "/>" (no content) or ">" (content follows).
            boolean EndTagFound = false;
            while (true)
            {
                parser().skipBlank();
                // Running out of input inside a start tag is raised as an error through the
                // parser.
                if (parser().seof())
                {
                    parser().raiseExc("TElXMLDOMElement: premature end of stream");
                }

                if (parser().checkFor("/>", false))
                {
                    EndTagFound = true;
                    break;
                }

                if (parser().checkFor(">", false))
                {
                    EndTagFound = false;
                    break;
                }

                // Each attribute must begin with a name character; anything else is raised as an
                // error.
                if (!SBXMLCore.isXMLnmtok1(parser().getLast()))
                {
                    parser().raiseExc("TElXMLDOMElement: name expected");
                }

                // A placeholder attribute with a dummy name is created and then fills itself from
                // the stream.
                TElXMLDOMNode attr = fOwnerDocument.createAttributeNS("", " ");
                if (attr.safeParseFromStream(Format, false))
                {
                    // The parsed attribute is stored through setNamedItemNS on the attribute map.
                    getAttributes().setNamedItemNS(attr);
                }
                else
                {
                    // When an attribute fails to parse, the loop ends as if ">" had been read, and
                    // the content is parsed next.
                    EndTagFound = false;
                    break;
                }

            }

            // Attribute URIs are resolved only after the whole start tag is read, so a declaration
            // anywhere in the tag is visible to every prefixed attribute on it.
            for (int i = getAttributes().getCount() - 1; i >= 0; i--)
            {
                TElXMLDOMAttr a = (TElXMLDOMAttr) fAttributes.getItem_2(i);
                name = a.getPrefix();
                if ((name != null) && (name.length() > 0))
                {
                    // Declarations keep their own URI; only prefixed ordinary attributes get
                    // theirs from scope.
                    if (!a.getPrefix().equals("xmlns"))
                    {
                        a.fNamespaceURI = getCurrentNSURI(a.getPrefix());
                    }

                }

            }

            // A self-closing tag has no content to parse.
            if (!EndTagFound)
            {
                parseInnerXMLFromStream(Format);
            }

        }
        else
        {
            // A reload re-reads children and then each attribute from their own recorded positions
            // instead of scanning the tag again.
            if (!reloadChildrenFromStream(Format))
            {
                parser().raiseExc("Can't reload children of \"" + fNodeName + "\"");
            }

            for (int i = 0; i <= fAttributes.getCount() - 1; i++)
            {
                ((TElXMLDOMAttr) fAttributes.getItem_2(i)).parseFromStream(Format, true);
            }

        }

        // The qualified name is now split. Example: "ds:Signature" gives prefix "ds" and node name
        // "Signature", and the URI comes from whatever xmlns:ds is in scope, possibly on this
        // element.
        fPrefix = SBXMLCore.xmlGetPrefix(fNodeName);
        fNodeName = SBXMLCore.xmlGetLocalName(fNodeName);
        fNamespaceURI = getCurrentNSURI(fPrefix);
        // The byte span is stored for later reloads from fPosInStream.
        fLenInStream = (int) (parser().getLastPos() - fPosInStream);
        result = true;
    } finally
    {
        String[] releaseHolder = new String[1];
        ArrayHelper.fillEmptyStrings(releaseHolder, 0);
        releaseHolder[0] = name;
        SBUtils.releaseString(releaseHolder);
    }

    return result;
}

public final void parseInnerXMLFromStream(short Format) 
{
    // Keeps the last closing-tag name for the release in the finally block.
    String name = "";
    try 
    {
        while (!parser().seof())
        {
            // The position is saved before checkForMulti reads the opening marker, so the chosen
            // child can be rewound to parse from its own start.
            int Pos = (int) parser().getLastPos();
            // 7: closing tag, 8: processing instruction, 9: CDATA, 10: comment, 3: reference, 4: start tag
            int tok = parser().checkForMulti(new int[] {
                7, 8, 9, 10, 3, 4
            }, false);
            TElXMLDOMNode n;
            switch (tok)
            {
                case 7 : 
                    
                        String[] nameHolder = new String[1];
                        ArrayHelper.fillEmptyStrings(nameHolder, 0);
                        nameHolder[0] = "";
                        boolean NMTokCheck = parser().getNMtok(nameHolder);
                        name = nameHolder[0];
                    if (!(NMTokCheck))
                    {
                        // A closing tag without a readable name ends the content without an error.
                        return;
                    }

                    // fNodeName still holds the full qualified name at this point, so "</ds:X>"
                    // matches a start tag "<ds:X>". Any difference is raised as an error naming
                    // both tags.
                    if (!fNodeName.equals(name))
                    {
                        String[] messageHolder = new String[1];
                        ArrayHelper.fillEmptyStrings(messageHolder, 0);
                        messageHolder[0] = "";
                        String[] messageParts = new String[5];
                        ArrayHelper.fillEmptyStrings(messageParts, 0);
                        messageParts[0] = "TElXMLDOMElement: closing tag name mismatch: [";
                        messageParts[1] = fNodeName;
                        messageParts[2] = "] vs [";
                        messageParts[3] = name;
                        messageParts[4] = "]";
                        ArrayHelper.concatAll(messageHolder, messageParts);
                        parser().raiseExc(messageHolder[0]);
                    }

                    parser().skipBlank();
                    if (!(parser().checkFor(">", false)))
                    {
                        parser().raiseExc("TElXMLDOMElement: \">\" expected");
                    }

                    // Returns with the parser past this element's own ">", so the caller continues
                    // after the element.
                    return;
                case 8 : 
                    n = fOwnerDocument.createProcessingInstruction(" ", "");
                    break;
                case 9 : 
                    n = fOwnerDocument.createCDATASection("");
                    break;
                case 10 : 
                    n = fOwnerDocument.createComment("");
                    break;
                case 3 : 
                    n = fOwnerDocument.createEntityReference(" ");
                    break;
                case 4 : 
                    // Every case creates a placeholder with a dummy or empty value that its own
                    // parse fills in. Anything not matched is text.
                    n = fOwnerDocument.createElementNS("", " ");
                    break;
                default: n = fOwnerDocument.createTextNode("");
                break;
            }

            // The child is attached before it parses, so a child element resolving prefixes
            // through getCurrentNSURI can already climb to this element.
            appendChild(n);
            // Rewinds to the saved position and reads the first character again, so the child sees
            // its own opening marker.
            parser().setSPos(Pos);
            parser().nextChar();
            // A child that fails to parse ends the loop.
            if (!n.safeParseFromStream(Format, false))
            {
                break;
            }

        }

        // Input left at the end of the stream, with the last character not yet consumed, is taken
        // as a final text node; if that fails, an error is raised.
        if (parser().seof() && (!parser().FLastCharUsed))
        {
            TElXMLDOMNode n = fOwnerDocument.createTextNode("");
            appendChild(n);
            if (!n.safeParseFromStream(Format, false))
            {
                parser().raiseExc("TElXMLDOMElement: parsing error");
            }

        }

    } finally
    {
        String[] releaseHolder = new String[1];
        ArrayHelper.fillEmptyStrings(releaseHolder, 0);
        releaseHolder[0] = name;
        SBUtils.releaseString(releaseHolder);
    }

}

/**
 * Removes only the first attribute whose qualified node name matches, and frees it.
 */
public final void removeAttribute(String name) 
{
    // "xmlns" is mapped to "xmlns:", the key getCurrentNSURI uses for the default declaration.
    if (name.equals("xmlns"))
    {
        name = "xmlns:";
    }

    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        if (fAttributes.getItem_2(i).getNodeName().equals(name))
        {
            fAttributes.getItem_2(i).Free();
            fAttributes.removeAt(i);
            // Later attributes move down one place, so their fRelativeIndex is decremented to keep
            // each equal to its position. Example: removing index 1 of four turns the old indexes
            // 2 and 3 into 1 and 2.
            for (int j = i; j<= fAttributes.getCount() - 1; j++)
            {
                fAttributes.getItem_2(j).fRelativeIndex--;
            }

            break;
        }

    }

}

public final void removeAttributeNS(String nsURI, String name) 
{
    TElXMLDOMNode a;
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        a = fAttributes.getItem_2(i);
        // The namespace URI must match exactly. Declarations are matched on their qualified node
        // name, and other attributes on their local name. Only the first match is freed and
        // removed.
        if (a.getNamespaceURI().equals(nsURI) && ( (a.getPrefix().equals("xmlns")) && (a.getNodeName().equals(name)) || (!a.getPrefix().equals("xmlns")) && (a.getLocalName().equals(name)) ))
        {
            fAttributes.getItem_2(i).Free();
            fAttributes.removeAt(i);
            for (int j = i; j<= fAttributes.getCount() - 1; j++)
            {
                fAttributes.getItem_2(j).fRelativeIndex--;
            }

            break;
        }

    }

}

/**
 * Plain names update or add a no-namespace attribute. Prefixed names are resolved and passed to
 * setAttributeNS.
 */
public final void setAttribute(String name, String value) 
{
    // The bare name "xmlns" goes straight to setAttributeNS with an empty URI, which stores it as
    // a default declaration.
    if (!name.equals("xmlns"))
    {
        String s = SBXMLCore.xmlGetPrefix(name);
        // Without a prefix, an existing attribute with no namespace and the same name is updated
        // in place; otherwise a new one is added.
        if ((s == null) || (s.length() <= 0))
        {
            TElXMLDOMAttr a = null;
            for (int i = 0; i <= fAttributes.getCount() - 1; i++)
            {
                a = (TElXMLDOMAttr) fAttributes.getItem_2(i);
                s = a.getNamespaceURI();
                if (((s == null) || (s.length() == 0)) && a.getNodeName().equals(name))
                {
                    a.setNodeValue(value);
                    return;
                }

            }

            a = new TElXMLDOMAttr(fOwnerDocument);
            a.fNodeName = name;
            // An empty name is rejected before the new node is added to the map.
            if (name.length() == 0)
            {
                throw new EXMLDOMSyntax(725045, "SetAttribute w/ empty name");
            }

            a.setNodeValue(value);
            // The new attribute goes at the end, so its fRelativeIndex equals its position.
            a.fRelativeIndex = fAttributes.getCount();
            fAttributes.add_2(a);
        }
        else
        {
            // The URI comes from the declarations in scope; an unbound prefix gives "".
            String ns = getCurrentNSURI(s);
            try 
            {
                setAttributeNS(ns, name, value);
            } finally
            {
                String[] prefixHolder = new String[1];
                ArrayHelper.fillEmptyStrings(prefixHolder, 0);
                prefixHolder[0] = s;
                SBUtils.releaseString(prefixHolder);
                String[] nsHolder = new String[1];
                ArrayHelper.fillEmptyStrings(nsHolder, 0);
                nsHolder[0] = ns;
                SBUtils.releaseString(nsHolder);
            }

        }

    }
    else
    {
        setAttributeNS("", name, value);
    }

}

public final void setAttributeNS(String nsURI, String qualifiedName, String value) 
{
    // An attribute matching both the URI and the qualified node name is updated in place and none
    // is added.
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        TElXMLDOMAttr a = (TElXMLDOMAttr) fAttributes.getItem_2(i);
        if (a.getNamespaceURI().equals(nsURI) && a.getNodeName().equals(qualifiedName))
        {
            a.setNodeValue(value);
            // Re-setting a default declaration, with prefix "xmlns" and an empty local name,
            // always replaces the element's own namespace URI.
            if (a.getPrefix().equals("xmlns"))
            {
                if ((a.fNodeName == null) || (a.fNodeName.length() == 0))
                {
                    fNamespaceURI = value;
                }

            }

            // Prefixes of this subtree are brought back in line after the change. updatePrefix
            // does nothing while fDisablePrefixUpdate is set.
            updatePrefix(true);
            return;
        }

    }

    TElXMLDOMAttr a = new TElXMLDOMAttr(fOwnerDocument);
    a.fNamespaceURI = nsURI;
    // The qualified name is split for the new node.
    a.fPrefix = SBXMLCore.xmlGetPrefix(qualifiedName);
    a.fNodeName = SBXMLCore.xmlGetLocalName(qualifiedName);
    a.setNodeValue(value);
    // An empty local name is allowed only for a declaration and raises EXMLDOMSyntax otherwise.
    if (((a.fNodeName == null) || (a.fNodeName.length() == 0)) && (!a.fPrefix.equals("xmlns")))
    {
        throw new EXMLDOMSyntax(725045, "SetAttributeNS w/ empty name");
    }

    // The bare name "xmlns" is stored as prefix "xmlns" with an empty local name, the same shape
    // as other declarations. Example: "xmlns" becomes prefix "xmlns", name "".
    if (((a.fPrefix == null) || (a.fPrefix.length() == 0)) && (a.fNodeName.equals("xmlns")))
    {
        a.fPrefix = a.fNodeName;
        a.fNodeName = "";
    }

    // A new default declaration gives the element its URI only when it has none yet. Compare the
    // update path above, which always replaces it.
    if (a.fPrefix.equals("xmlns"))
    {
        if ((a.fNodeName == null) || (a.fNodeName.length() == 0))
        {
            if ((fNamespaceURI == null) || (fNamespaceURI.length() == 0))
            {
                fNamespaceURI = a.getNodeValue();
            }

        }

    }

    // Appended at the end with fRelativeIndex equal to its position, then prefixes are refreshed.
    a.fRelativeIndex = fAttributes.getCount();
    fAttributes.add_2(a);
    updatePrefix(true);
}

/**
 * Replaces an attribute with the same qualified name in its slot and returns the old node with
 * fRelativeIndex 0; it is not freed, so the caller takes it over. Returns null when the new node
 * is appended instead.
 */
public final TElXMLDOMAttr setAttributeNode(TElXMLDOMAttr newAttr) 
{
    TElXMLDOMAttr result=null;
    TElXMLDOMAttr a;
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        if (fAttributes.getItem_2(i).getNodeName().equals(newAttr.getNodeName()))
        {
            a = (TElXMLDOMAttr) fAttributes.getItem_2(i);
            result = a;
            fAttributes.setItem(i, newAttr);
            newAttr.fRelativeIndex = i;
            a.fRelativeIndex = 0;
            return result;
        }

    }

    newAttr.fRelativeIndex = fAttributes.getCount();
    fAttributes.add_2(newAttr);
    return result;
}

/**
 * Like setAttributeNode, but matches on namespace URI plus local name.
 */
public final TElXMLDOMAttr setAttributeNodeNS(TElXMLDOMAttr newAttr) 
{
    TElXMLDOMAttr result=null;
    TElXMLDOMAttr a;
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        if (fAttributes.getItem_2(i).getNamespaceURI().equals(newAttr.getNamespaceURI()) && fAttributes.getItem_2(i).getLocalName().equals(newAttr.getLocalName()))
        {
            a = (TElXMLDOMAttr) fAttributes.getItem_2(i);
            result = a;
            fAttributes.setItem(i, newAttr);
            newAttr.fRelativeIndex = i;
            a.fRelativeIndex = 0;
            return result;
        }

    }

    newAttr.fRelativeIndex = fAttributes.getCount();
    fAttributes.add_2(newAttr);
    return result;
}

/**
 * Brings the prefixes and namespace URIs of the element and its attributes in line with the declarations in scope.
 * @param Recursive
 */
public final void updatePrefix(boolean Recursive) 
{
    // s1 and s3 are filled in during the update, and each is released in the finally block.
    String s1 = "", s3 = "";
    // While the flag is set the whole method, recursion included, does nothing. setNS and
    // getOuterXMLCanonical set it so they can add declarations before settling prefixes.
    if (!fDisablePrefixUpdate)
    {
        // s2 is the URI currently bound to the element's prefix.
        String s2 = getCurrentNSURI(fPrefix);
        try 
        {
            TElXMLDOMNode p;
            if ((fNamespaceURI != null) && (fNamespaceURI.length() > 0))
            {
                // When the prefix no longer resolves to the element's URI, the default namespace
                // is used if it matches, giving prefix "".
                if (!s2.equals(fNamespaceURI))
                {
                    if (!getCurrentNSURI("").equals(fNamespaceURI))
                    {
                        // Otherwise the search runs upward for a declaration whose value is the
                        // element's URI and whose prefix is not overridden further down. Example:
                        // URI "urn:x" with an unbound prefix "q" and an ancestor declaring
                        // xmlns:p="urn:x" gives prefix "p". If nothing matches, the prefix stays
                        // as it was.
                        s3 = fPrefix;
                        p = this;
                        while ((p != null) && (p.getNodeType() == 1))
                        {
                            TElXMLDOMElement e = (TElXMLDOMElement) p;
                            boolean WasFound = false;
                            for (int i = 0; i <= e.fAttributes.getCount() - 1; i++)
                            {
                                if (e.fAttributes.getItem_2(i).getPrefix().equals("xmlns") && e.fAttributes.getItem_2(i).getNodeValue().equals(fNamespaceURI))
                                {
                                    if (getCurrentNSURI(e.fAttributes.getItem_2(i).getLocalName()).equals(fNamespaceURI))
                                    {
                                        WasFound = true;
                                        s3 = e.fAttributes.getItem_2(i).getLocalName();
                                        break;
                                    }

                                }

                            }

                            if (!WasFound)
                            {
                                p = p.getParentNode();
                            }
                            else
                            {
                                fPrefix = s3;
                                break;
                            }

                        }

                    }
                    else
                    {
                        fPrefix = "";
                    }

                }
                else
                {
                    fNamespaceURI = s2;
                }

            }
            else
            {
                // An element without a URI takes whatever its prefix resolves to, "" when unbound.
                fNamespaceURI = s2;
            }

            for (int j = 0; j <= fAttributes.getCount() - 1; j++)
            {
                TElXMLDOMAttr a = (TElXMLDOMAttr) fAttributes.getItem_2(j);
                // Every attribute except the namespace declarations is brought in line.
                if ((a.fPrefix == null) || (a.fPrefix.length() == 0) || !a.fPrefix.equals("xmlns"))
                {
                    if ((a.fPrefix != null) && (a.fPrefix.length() > 0))
                    {
                        s1 = getCurrentNSURI(a.fPrefix);
                    }
                    else
                    {
                        s1 = "";
                    }

                    // An attribute without a URI takes the one its prefix resolves to. Unprefixed
                    // attributes get "".
                    if ((a.fNamespaceURI == null) || (a.fNamespaceURI.length() <= 0))
                    {
                        a.fNamespaceURI = s1;
                    }
                    else
                    {
                        if (s1.equals(a.fNamespaceURI))
                        {
                            a.fNamespaceURI = s1;
                        }
                        else
                        {
                            // When the prefix resolves to a different URI, a non-empty prefix
                            // declared for the attribute's URI is looked for upward, nearest
                            // element first. The default namespace is skipped because it never
                            // applies to attributes.
                            p = this;
                            boolean WasFound = false;
                            s3 = "";
                            while ((p != null) && (p.getNodeType() == 1))
                            {
                                TElXMLDOMElement e = (TElXMLDOMElement) p;
                                for (int i = 0; i <= e.fAttributes.getCount() - 1; i++)
                                {
                                    if (e.fAttributes.getItem_2(i).getPrefix().equals("xmlns") && e.fAttributes.getItem_2(i).getNodeValue().equals(fAttributes.getItem_2(j).getNamespaceURI()))
                                    {
                                        s2 = e.fAttributes.getItem_2(i).getLocalName();
                                        if ((s2 != null) && (s2.length() > 0))
                                        {
                                            // The candidate prefix must still resolve to the
                                            // attribute's URI at this element, so a declaration
                                            // overridden further down is not picked.
                                            if (getCurrentNSURI(e.fAttributes.getItem_2(i).getLocalName()).equals(a.fNamespaceURI))
                                            {
                                                WasFound = true;
                                                s3 = e.fAttributes.getItem_2(i).getLocalName();
                                                break;
                                            }

                                        }

                                    }

                                }

                                if (!WasFound)
                                {
                                    p = p.getParentNode();
                                }
                                else
                                {
                                    a.fPrefix = s3;
                                    break;
                                }

                            }

                        }

                    }

                }

            }

        } finally
        {
            String[] holder1 = new String[1];
            ArrayHelper.fillEmptyStrings(holder1, 0);
            holder1[0] = s1;
            SBUtils.releaseString(holder1);
            String[] holder2 = new String[1];
            ArrayHelper.fillEmptyStrings(holder2, 0);
            holder2[0] = s2;
            SBUtils.releaseString(holder2);
            String[] holder3 = new String[1];
            ArrayHelper.fillEmptyStrings(holder3, 0);
            holder3[0] = s3;
            SBUtils.releaseString(holder3);
        }

        // Children are updated after this element, because their lookups climb through it and its
        // declarations.
        if (Recursive)
        {
            TElXMLDOMNode node = getFirstChild();
            while (node != null )
            {
                if (node.getNodeType() == 1)
                {
                    ((TElXMLDOMElement) node).updatePrefix(true);
                }

                node = node.getNextSibling();
            }

        }

    }

}

public final TElXMLDOMNodeList getElementsByTagName(String name, boolean updateIndices) 
{
    // Like the one-argument form, but passes updateIndices on to the node list.
    return new TElXMLDOMNodeList(this, name,false,updateIndices,false);
}

public final TElXMLDOMNodeList getElementsByTagNameNS(String nsURI, String name, boolean updateIndices) 
{
    return new TElXMLDOMNodeList(this, nsURI, name,false,updateIndices,false);
}

@Override
public String getOuterXMLCanonical(short Format, String NSList) 
{
    // The parent is the context for the inclusive prefixes taken from NSList.
    return getOuterXMLCanonical(Format, NSList, getParentNode());
}

/**
 * Exclusive canonicalization; NSList holds the space separated inclusive prefixes.
 * @param Format
 * @param NSList
 * @param ParentNode
 */
public final String getOuterXMLCanonical(short Format, String NSList, TElXMLDOMNode ParentNode) 
{
    // Only formats 3 and 4 are handled here. Other formats go to the overload with the parent
    // node.
    String result = "";
    PrefixScope Vars = new PrefixScope();
    // hiddenPrefixes starts empty.
    Vars.hiddenPrefixes = new String[]{};
    if ((Format == 3) || (Format == 4))
    {
        if (ParentNode == null)
        {
            // A null ParentNode falls back to the real parent, which serves as context for the
            // inclusive prefixes.
            ParentNode = getParentNode();
        }

        String NSListTrimmed = "";
        String ns = "";
        try 
        {
            // A null or empty list gives an empty trimmed list and no inclusive prefixes.
            NSListTrimmed = (NSList != null) && (NSList.length() != 0) ? SBStrUtils.stringTrim(NSList) : "";
            int PrefixCount = 0;
            if ((NSListTrimmed != null) && (NSListTrimmed.length() > 0))
            {
                // The number of spaces plus one is an upper bound on the tokens. Repeated spaces
                // and duplicates are dropped by shrinking the array afterwards. Example: "a  b"
                // has two spaces, so three slots, of which two are used.
                PrefixCount = 1;
                for (int j = 0; j<= NSListTrimmed.length() - 1; j++)
                {
                    if (NSListTrimmed.charAt(j) == ' ')
                    {
                        PrefixCount++;
                    }

                }

            }

            String[] newPrefixes = new String[PrefixCount];
            ArrayHelper.fillEmptyStrings(newPrefixes, 0);
            Vars.Prefixes = (String[])ArrayHelper.resizeArray(Vars.Prefixes, newPrefixes, false, true);
            ns = "";
            if ((NSListTrimmed != null) && (NSListTrimmed.length() > 0))
            {
                int j = 0;
                // Tokens are cut from the front of NSList. i ends one past the token, so the token
                // is its first i-1 characters, and the rest after the space becomes the new
                // NSList.
                while ((NSList != null) && (!(NSList.length() <= 0)))
                {
                    int i = 1;
                    while (((NSList == null ? 0 : NSList.length()) >= i) && (NSList.charAt(i - 1) != ' '))
                    {
                        i++;
                    }

                    ns = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(NSList, 1, i - 1));
                    NSList = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(NSList, i + 1));
                    if ((ns != null) && (ns.length() != 0))
                    {
                        // The "#default" token stands for the default namespace and is stored as
                        // "", which matches the empty local name of a default declaration.
                        if (ns.equals("#default"))
                        {
                            ns = "";
                        }

                        boolean AlreadyAdded = false;
                        // Only the first j slots are filled, so duplicates are checked against
                        // those alone.
                        for (i = 0; i<= j - 1; i++)
                        {
                            if (Vars.Prefixes[i].equals(ns))
                            {
                                AlreadyAdded = true;
                                break;
                            }

                        }

                        if (!AlreadyAdded)
                        {
                            Vars.Prefixes[j] = ns;
                            j++;
                        }

                    }

                }

                // The array is cut down to the j distinct prefixes actually stored.
                String[] usedPrefixes = new String[j];
                ArrayHelper.fillEmptyStrings(usedPrefixes, 0);
                Vars.Prefixes = (String[])ArrayHelper.resizeArray(Vars.Prefixes, usedPrefixes, false, true);
            }

            // All changes are made on a deep clone, which is freed in the finally block, so the
            // live tree is never changed by this path.
            TElXMLDOMElement e = (TElXMLDOMElement) cloneNode(true);
            // Declarations for prefixes outside the inclusive list are dropped from the whole
            // clone.
            removeNS(Vars, e);
            // With an element parent, each inclusive prefix left unbound in the clone is declared
            // on it with the URI the parent's scope gives, when that URI is not empty.
            if ((ParentNode != null) && (ParentNode.getNodeType() == 1))
            {
                for (int i = 0; i<= (Vars.Prefixes != null ? Vars.Prefixes.length : 0) - 1; i++)
                {
                    String curNS = e.getCurrentNSURI(Vars.Prefixes[i]);
                    if ((curNS == null) || (curNS.length() == 0))
                    {
                        // For the default prefix, an existing "xmlns:" attribute that resolves to
                        // nothing is removed and not re-declared from the parent.
                        if ((Vars.Prefixes[i] == null) || (Vars.Prefixes[i].length() == 0))
                        {
                            String[] checkHolder = new String[1];
                            ArrayHelper.fillEmptyStrings(checkHolder, 0);
                            checkHolder[0] = "";
                            ArrayHelper.concat("xmlns:", Vars.Prefixes[i], checkHolder);
                            if (e.getAttributeNode(checkHolder[0]) != null)
                            {
                                String[] removeHolder = new String[1];
                                ArrayHelper.fillEmptyStrings(removeHolder, 0);
                                removeHolder[0] = "";
                                ArrayHelper.concat("xmlns:", Vars.Prefixes[i], removeHolder);
                                e.removeAttribute(removeHolder[0]);
                                continue;
                            }

                        }

                        ns = ((TElXMLDOMElement) ParentNode).getCurrentNSURI(Vars.Prefixes[i]);
                        if ((ns != null) && (ns.length() > 0))
                        {
                            String[] declHolder = new String[1];
                            ArrayHelper.fillEmptyStrings(declHolder, 0);
                            declHolder[0] = "";
                            ArrayHelper.concat("xmlns:", Vars.Prefixes[i], declHolder);
                            e.setAttributeNS("", declHolder[0], ns);
                        }

                    }

                }

            }

            // setNS then declares, all through the clone, the prefixes that are actually used and
            // not in the inclusive list, and marks each clone element as exclusive.
            setNS(Vars, e);
            try 
            {
                // Format 4 is rendered as format 2 and format 3 as format 1 by the overload below,
                // with fExclCanon now set on the clone.
                if (Format == 4)
                {
                    result = e.getOuterXMLCanonical((short) 2, ParentNode);
                }
                else
                {
                    result = e.getOuterXMLCanonical((short) 1, ParentNode);
                }

            } finally
            {
                Object[] elementHolder = {e};
                SBUtils.freeAndNil(elementHolder);
                e = (TElXMLDOMElement) elementHolder[0];
            }

        } finally
        {
            // The prefix array and the temporary strings are released whether rendering succeeds
            // or throws.
            String[][] prefixesHolder = new String[1][];
            ArrayHelper.fillEmptyArrays(prefixesHolder, 0);
            prefixesHolder[0] = Vars.Prefixes;
            SBUtils.releaseArray(prefixesHolder);
            Vars.Prefixes = prefixesHolder[0];
            String[] trimmedHolder = new String[1];
            ArrayHelper.fillEmptyStrings(trimmedHolder, 0);
            trimmedHolder[0] = NSListTrimmed;
            SBUtils.releaseString(trimmedHolder);
            String[] nsHolder = new String[1];
            ArrayHelper.fillEmptyStrings(nsHolder, 0);
            nsHolder[0] = ns;
            SBUtils.releaseString(nsHolder);
        }

    }
    else
    {
        result = getOuterXMLCanonical(Format, ParentNode);
    }

    return result;
}

public final String getOuterXMLCanonical(short Format, TElXMLDOMNode ParentNode) 
{
    String result = "";
    NestedScope Vars = new NestedScope();
    // The exclusive formats go through the NSList overload with an empty list. That overload takes
    // getParentNode() as context, so the ParentNode passed here is not used for them.
    if ((Format == 3) || (Format == 4))
    {
        result = getOuterXMLCanonical((short) Format, "");
    }
    else
    {
        TElXMLDOMNode p = ParentNode;
        if (p == null)
        {
            p = getParentNode();
        }

        // Writing goes through the document parser, so one is created when missing; it is left on
        // the document afterwards.
        if (fOwnerDocument.fParser == null)
        {
            fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
        }

        TElXMLStringCodec Enc = new TElXMLStringCodec();
        try 
        {
            // Everything written until the finally block goes into Enc, whose text is the result.
            fOwnerDocument.fParser.fOEnc = Enc;
            if (!fExclCanon)
            {
                // Outside exclusive mode, missing declarations are first added to the live
                // subtree.
                setAbsentNS(Vars, this, true);
            }

            if ((Format == 0) || (Format == 5))
            {
                // Formats 0 and 5 write a clone: declarations are added with prefix updates held
                // off, then one recursive updatePrefix settles the names before writing. The clone
                // is always freed.
                TElXMLDOMElement e = (TElXMLDOMElement) cloneNode(true);
                try 
                {
                    e.fDisablePrefixUpdate = true;
                    setAbsentNS(Vars, e, true);
                    e.fDisablePrefixUpdate = false;
                    e.updatePrefix(true);
                    e.internalSaveToStream(Format);
                } finally
                {
                    Object[] elementHolder = {e};
                    SBUtils.freeAndNil(elementHolder);
                    e = (TElXMLDOMElement) elementHolder[0];
                }

            }
            else
            {
                TElXMLDOMNode c = null;
                if (!fExclCanon)
                {
                    // Other non-exclusive formats write a clone that receives the context it would
                    // inherit from its ancestors.
                    TElXMLDOMElement e = (TElXMLDOMElement) cloneNode(true);
                    e.fDisablePrefixUpdate = true;
                    String baseAttr = "";
                    String langAttr = "";
                    String spaceAttr = "";
                    String cPrefix = "";
                    // collect the namespace declarations and inheritable xml: attributes of the ancestors
                    TElXMLDOMNode ancestor = p;
                    // Walks up from the context node, nearest ancestor first, stopping at the
                    // document or above the root.
                    while ((ancestor != null) && (ancestor.getNodeType() == 1))
                    {
                        TElXMLDOMElement pe = (TElXMLDOMElement) ancestor;
                        // Missing declarations are added on each live ancestor itself, without
                        // recursion into its subtree.
                        setAbsentNS(Vars, pe, false);
                        int lastAttr = pe.fAttributes.getCount() - 1;
                        for (int j = 0; j <= lastAttr; j++)
                        {
                            TElXMLDOMAttr a = (TElXMLDOMAttr) pe.fAttributes.getItem_2(j);
                            // A declaration is copied only when the clone has no attribute of that
                            // name yet, so nearer ancestors win over farther ones.
                            if (a.getPrefix().equals("xmlns") && (e.getAttributeNode(a.getNodeName()) == null))
                            {
                                e.setAttributeNS("", a.getNodeName(), a.getNodeValue());
                            }
                            else
                            {
                                if (a.getPrefix().equals("xml"))
                                {
                                    // For each of xml:base, xml:lang and xml:space, the first
                                    // non-empty value met, from the nearest ancestor, is kept.
                                    if (a.getLocalName().equals("base") && ((baseAttr == null) || (baseAttr.length() == 0)))
                                    {
                                        baseAttr = a.getNodeValue();
                                    }

                                    if (a.getLocalName().equals("lang") && ((langAttr == null) || (langAttr.length() == 0)))
                                    {
                                        langAttr = a.getNodeValue();
                                    }

                                    if (a.getLocalName().equals("space"))
                                    {
                                        if ((spaceAttr == null) || (spaceAttr.length() == 0))
                                        {
                                            spaceAttr = a.getNodeValue();
                                        }

                                    }

                                }

                            }

                        }

                        // Document-type defaults of each ancestor fill gaps the same way, but only
                        // when neither that ancestor nor the clone has the attribute.
                        if (fOwnerDocument.getDocumentType() != null)
                        {
                            ArrayList DocAttrs = fOwnerDocument.getDocumentType().fDefAttrs;
                            for (int j = 0; j <= DocAttrs.getCount() - 1; j++)
                            {
                                if (pe.getNodeName().equals(((tRandomData2) (DocAttrs.getItem(j))).s1) && (!pe.hasAttribute(((tRandomData2) (DocAttrs.getItem(j))).s2)) && (!e.hasAttribute(((tRandomData2) (DocAttrs.getItem(j))).s2)))
                                {
                                    cPrefix = SBXMLCore.xmlGetPrefix(((tRandomData2) (DocAttrs.getItem(j))).s2);
                                    // Declarations from the defaults go straight onto the clone.
                                    if (cPrefix.equals("xmlns"))
                                    {
                                        e.setAttributeNS("", ((tRandomData2) (DocAttrs.getItem(j))).s2, ((tRandomData2) (DocAttrs.getItem(j))).s3);
                                    }
                                    else
                                    {
                                        if (!cPrefix.equals("xml"))
                                        {
                                            // Defaults with any prefix other than xmlns or xml are
                                            // ignored.
                                            continue;
                                        }

                                        cPrefix = SBXMLCore.xmlGetLocalName(((tRandomData2) (DocAttrs.getItem(j))).s2);
                                        if (cPrefix.equals("base") && ((baseAttr == null) || (baseAttr.length() == 0)))
                                        {
                                            baseAttr = ((tRandomData2) (DocAttrs.getItem(j))).s3;
                                        }

                                        if (cPrefix.equals("lang") && ((langAttr == null) || (langAttr.length() == 0)))
                                        {
                                            langAttr = ((tRandomData2) (DocAttrs.getItem(j))).s3;
                                        }

                                        if (!cPrefix.equals("space"))
                                        {
                                            continue;
                                        }

                                        if ((spaceAttr == null) || (spaceAttr.length() == 0))
                                        {
                                            spaceAttr = ((tRandomData2) (DocAttrs.getItem(j))).s3;
                                        }

                                    }

                                }

                            }

                        }

                        ancestor = ancestor.getParentNode();
                    }

                    // Each inherited xml: value is set on the clone root only, and only when the
                    // root lacks that attribute.
                    if ((baseAttr != null) && (baseAttr.length() > 0))
                    {
                        setSimpleInheritableAttributes(Vars, e, false, "xml:base", baseAttr);
                    }

                    if ((langAttr != null) && (langAttr.length() > 0))
                    {
                        setSimpleInheritableAttributes(Vars, e, false, "xml:lang", langAttr);
                    }

                    if ((spaceAttr != null) && (spaceAttr.length() > 0))
                    {
                        setSimpleInheritableAttributes(Vars, e, false, "xml:space", spaceAttr);
                    }

                    String[] baseHolder = new String[1];
                    ArrayHelper.fillEmptyStrings(baseHolder, 0);
                    baseHolder[0] = baseAttr;
                    SBUtils.releaseString(baseHolder);
                    String[] langHolder = new String[1];
                    ArrayHelper.fillEmptyStrings(langHolder, 0);
                    langHolder[0] = langAttr;
                    SBUtils.releaseString(langHolder);
                    String[] spaceHolder = new String[1];
                    ArrayHelper.fillEmptyStrings(spaceHolder, 0);
                    spaceHolder[0] = spaceAttr;
                    SBUtils.releaseString(spaceHolder);
                    String[] prefixHolder = new String[1];
                    ArrayHelper.fillEmptyStrings(prefixHolder, 0);
                    prefixHolder[0] = cPrefix;
                    SBUtils.releaseString(prefixHolder);
                    // With the ancestor context copied in, the remaining needed declarations are
                    // added across the clone, and prefixes are settled once.
                    setAbsentNS(Vars, e, true);
                    e.fDisablePrefixUpdate = false;
                    e.updatePrefix(true);
                    // When the context is the document (type 9), its comments (type 8) and
                    // processing instructions (type 7) before the first element are written ahead
                    // of the element, and those after it are written following it.
                    if ((p != null) && (p.getNodeType() == 9))
                    {
                        for (c = p.getFirstChild(); (c != null) && (!(c.getNodeType() == 1)); c = c.getNextSibling())
                        {
                            if ((c.getNodeType() == 8) || (c.getNodeType() == 7))
                            {
                                c.internalSaveToStream(Format);
                            }

                        }

                        // c stops on the document's first element, so it is moved past it before
                        // the trailing nodes are written.
                        if (c.getNodeType() == 1)
                        {
                            c = c.getNextSibling();
                        }

                    }

                    // The clone is written and then freed before the trailing document nodes are
                    // written.
                    e.internalSaveToStream(Format);
                    Object[] elementHolder = {e};
                    SBUtils.freeAndNil(elementHolder);
                    e = (TElXMLDOMElement) elementHolder[0];
                    while (!(c == null))
                    {
                        if ((c.getNodeType() == 8) || (c.getNodeType() == 7))
                        {
                            c.internalSaveToStream(Format);
                        }

                        c = c.getNextSibling();
                    }

                }
                else
                {
                    // In exclusive mode the element is written as it stands, since setNS has
                    // already settled its declarations, with the same leading and trailing
                    // document nodes.
                    if ((p != null) && (p.getNodeType() == 9))
                    {
                        for (c = p.getFirstChild(); (c != null) && (!(c.getNodeType() == 1)); c = c.getNextSibling())
                        {
                            if ((c.getNodeType() == 8) || (c.getNodeType() == 7))
                            {
                                c.internalSaveToStream(Format);
                            }

                        }

                        if (c.getNodeType() == 1)
                        {
                            c = c.getNextSibling();
                        }

                    }

                    internalSaveToStream(Format);
                    while (!(c == null))
                    {
                        if ((c.getNodeType() == 8) || (c.getNodeType() == 7))
                        {
                            c.internalSaveToStream(Format);
                        }

                        c = c.getNextSibling();
                    }

                }

            }

            // The collected text is returned from inside the try; the finally block still runs and
            // detaches the codec.
            return Enc.getData();
        } finally
        {
            // fOEnc is set back to null so later writes on the shared parser do not go to the
            // freed codec.
            fOwnerDocument.fParser.fOEnc = null;
            Object[] codecHolder = {Enc};
            SBUtils.freeAndNil(codecHolder);
            Enc = (TElXMLStringCodec) codecHolder[0];
        }

    }

    return result;
}

/**
 * Sets the attribute on the element, and on its descendants when recursive, where it is not set yet.
 */
public static final void setSimpleInheritableAttributes(NestedScope Vars, TElXMLDOMElement e, boolean Recursive, String AttrName, String AttrVal)
{
    // An attribute the element already has is never overwritten, so a value set nearer the element
    // wins.
    if (e.getAttributeNode(AttrName) == null)
    {
        e.setAttributeNS("", AttrName, AttrVal);
    }

    // getOuterXMLCanonical calls this with Recursive false, so only the clone root gets the
    // inherited values.
    if (Recursive)
    {
        TElXMLDOMNode node = e.getFirstChild();
        while (node != null )
        {
            if (node.getNodeType() == 1)
            {
                setSimpleInheritableAttributes(Vars, (TElXMLDOMElement) node, Recursive, AttrName, AttrVal);
            }

            node = node.getNextSibling();
        }

    }

}

/**
 * The no-argument form sets nothing: all fields keep Java defaults, including a null fAttributes,
 * unlike the constructor that takes a document.
 */
public TElXMLDOMElement()
{
}

/**
 * Has no body. The static initializer calls it once, when the class is loaded.
 */
public static void initTypedConstsHelper()
{
}

@Override
public void Destroy()
{
    // The child list exists only after getChildNodes has built it.
    if (fChildNodes != null)
    {
        Object[] childNodesHolder = {fChildNodes};
        SBUtils.freeAndNil(childNodesHolder);
        fChildNodes = (TElXMLDOMNodeList) childNodesHolder[0];
    }

    // The attribute map is owned by this element and freed with it, then the name strings are
    // released before the base class tears down.
    Object[] attributesHolder = {fAttributes};
    SBUtils.freeAndNil(attributesHolder);
    fAttributes = (TElXMLDOMNamedNodeMap) attributesHolder[0];
    String[] namespaceURIHolder = new String[1];
            ArrayHelper.fillEmptyStrings(namespaceURIHolder, 0);
            namespaceURIHolder[0] = fNamespaceURI;
    SBUtils.releaseString(namespaceURIHolder);
    fNamespaceURI = namespaceURIHolder[0];
    String[] prefixHolder = new String[1];
            ArrayHelper.fillEmptyStrings(prefixHolder, 0);
            prefixHolder[0] = fPrefix;
    SBUtils.releaseString(prefixHolder);
    fPrefix = prefixHolder[0];
    String[] nodeNameHolder = new String[1];
            ArrayHelper.fillEmptyStrings(nodeNameHolder, 0);
            nodeNameHolder[0] = fNodeName;
    SBUtils.releaseString(nodeNameHolder);
    fNodeName = nodeNameHolder[0];
    super.Destroy();
}

@Override
public void clearChilds() 
{
    // The base class clears the children, and this class then drops its own first and last links.
    super.clearChilds();
    fFirstChild = null;
    fLastChild = null;
}

@Override
public TElXMLDOMNode cloneNode(boolean DeepCopy, TElXMLDOMDocument Target) 
{
    // The copy belongs to Target and starts with both flags false from the constructor, so
    // canonicalization flags never carry over to a clone.
    TElXMLDOMElement result = new TElXMLDOMElement(Target);
    result.fPrefix = fPrefix;
    result.fNamespaceURI = fNamespaceURI;
    result.fNodeName = fNodeName;
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        TElXMLDOMNode a = fAttributes.getItem_2(i);
        // Null slots in the map are skipped; every other attribute is cloned into Target.
        if (a != null)
        {
            result.fAttributes.add_2(a.cloneNode(true, Target));
        }

    }

    if (DeepCopy)
    {
        // Children are copied only for a deep copy.
        cloneChildren(result, Target);
    }

    return result;
}

public final String getAttribStrings(String name) 
{
    return getAttribute(name);
}

@Override
public TElXMLDOMNamedNodeMap getAttributes()
{
    return fAttributes;
}

@Override
public TElXMLDOMNodeList getChildNodes()
{
    // Built on first use and cached; Destroy frees it.
    if (fChildNodes == null)
    {
        fChildNodes = new TElXMLDOMNodeList(this, "*",false);
    }

    return fChildNodes;
}

@Override
public TElXMLDOMNode getFirstChild()
{
    return fFirstChild;
}

public final String getInnerXML() 
{
    String result = "";
    // An element without children gives "".
    if (hasChildNodes())
    {
        // A parser is created when the document has none, since writing goes through it.
        if (fOwnerDocument.fParser == null)
        {
            fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
        }

        TElXMLStringCodec enc = new TElXMLStringCodec();
        try 
        {
            fOwnerDocument.fParser.fOEnc = enc;
            TElXMLDOMNode n = fFirstChild;
            for (; ; )
            {
                if (!(n != null))
                    break;
                // Each child is cloned before writing, because writing an element can add
                // declarations to it; the live children stay as they are, and each clone is freed
                // at once.
                TElXMLDOMNode cloneNode = n.cloneNode(true);
                try 
                {
                    // Format 0 writes attributes in stored order, with self-closing empty
                    // elements.
                    cloneNode.internalSaveToStream((short) 0);
                } finally
                {
                    Object[] cloneHolder = {cloneNode};
                    SBUtils.freeAndNil(cloneHolder);
                    cloneNode = (TElXMLDOMNode) cloneHolder[0];
                }

                n = n.getNextSibling();
            }

            result = enc.getData();
        } finally
        {
            // The codec is detached from the parser before it is freed.
            fOwnerDocument.fParser.fOEnc = null;
            Object[] codecHolder = {enc};
            SBUtils.freeAndNil(codecHolder);
            enc = (TElXMLStringCodec) codecHolder[0];
        }

    }

    return result;
}

@Override
public TElXMLDOMNode getLastChild()
{
    return fLastChild;
}

@Override
public String getLocalName()
{
    return fNodeName;
}

@Override
public String getNamespaceURI()
{
    return fNamespaceURI;
}

@Override
public String getNodeName()
{
    String result;
    // Gives "prefix:local" when there is a prefix, else the local name. Example: prefix "ds" and
    // node name "Signature" give "ds:Signature".
    if (!SBStrUtils.stringIsEmpty(fPrefix))
        {
        String[] nameHolder = new String[1];
            ArrayHelper.fillEmptyStrings(nameHolder, 0);
            nameHolder[0] = "";
        String[] nameParts = new String[3];
        ArrayHelper.fillEmptyStrings(nameParts, 0);
        nameParts[0] = fPrefix;
        nameParts[1] = ":";
        nameParts[2] = fNodeName;
        ArrayHelper.concatAll(nameHolder, nameParts);
        result = nameHolder[0];
        }
    else
    {
        result = fNodeName;
    }

    return result;
}

@Override
public int getNodeType()
{
    // 1 is the DOM element node type that the other methods compare against.
    return 1;
}

@Override
public String getPrefix()
{
    return fPrefix;
}

public final String getTextContent() 
{
    // Uses an empty delimiter, so the text of nested elements runs together with no separators.
    return innerText("");
}

public final boolean hasAttribute(String name) 
{
    // Looks up by qualified node name through getAttributeNode.
    return getAttributeNode(name) != null;
}

public final boolean hasAttributeNS(String nsURI, String name) 
{
    return getAttributeNodeNS(nsURI, name) != null;
}

@Override
public boolean hasAttributes() 
{
    return fAttributes.getCount() > 0;
}

public final TElXMLDOMAttr removeAttributeNode(TElXMLDOMAttr oldAttr) 
{
    // Matches by identity, not by name. The node is removed but not freed, and is returned with
    // fRelativeIndex 0; null means it is not on this element.
    TElXMLDOMAttr result=null;
    TElXMLDOMNode found;
    for (int i = 0; i <= fAttributes.getCount() - 1; i++)
    {
        found = fAttributes.getItem_2(i);
        if (oldAttr == found)
        {
            fAttributes.removeAt(i);
            result = (TElXMLDOMAttr) found;
            // Later attributes move down one place, so their indexes are kept equal to their
            // positions.
            for (int j = i; j<= fAttributes.getCount() - 1; j++)
            {
                fAttributes.getItem_2(j).fRelativeIndex--;
            }

            result.fRelativeIndex = 0;
            break;
        }

    }

    return result;
}

public final void setAttribStrings(String name, String value) 
{
    setAttribute(name, value);
}

@Override
public void setFirstChild(TElXMLDOMNode aChild)
{
    fFirstChild = aChild;
}

public final void setInnerXML(String value) 
{
    // Existing children are freed one by one; the next sibling is read before each node is freed,
    // because it cannot be read afterwards.
    if (hasChildNodes())
    {
        TElXMLDOMNode currentChild = fFirstChild;
        TElXMLDOMNode prevChild = null;
        while (!(currentChild == null))
        {
            prevChild = currentChild.getNextSibling();
            Object[] childHolder = {currentChild};
            SBUtils.freeAndNil(childHolder);
            currentChild = prevChild;
        }

        fFirstChild = null;
        fLastChild = null;
    }

    // A null or empty value leaves the element without children.
    if ((value != null) && (value.length() != 0))
    {
        // A parser created here is freed again at the end; a parser the document already had is
        // kept.
        boolean ClearParser = false;
        if (fOwnerDocument.fParser == null)
        {
            fOwnerDocument.fParser = new TElXMLParser(getOwnerDocument(), false, "", true);
            ClearParser = true;
        }

        // The document's encoding is swapped for a string codec holding value, so
        // parseInnerXMLFromStream reads the string; the finally block restores the outer codec.
        TElXMLCodec OuterEnc = fOwnerDocument.fEnc;
        TElXMLStringCodec Enc = new TElXMLStringCodec();
        int Pos = 0;
        try 
        {
            Enc.setData(value);
            // The outer stream position is saved so reading can resume there afterwards.
            Pos = (int) parser().getLastPos();
            fOwnerDocument.fEnc = Enc;
            parser().fDocEnc = Enc;
            // Reading starts at the beginning of the string, and the first character is loaded
            // before parsing.
            parser().setSPos(0L);
            parser().nextChar();
            parseInnerXMLFromStream(SBXMLCore.LoadAllData);
        } finally
        {
            fOwnerDocument.fEnc = OuterEnc;
            parser().fDocEnc = OuterEnc;
            Object[] codecHolder = {Enc};
            SBUtils.freeAndNil(codecHolder);
            Enc = (TElXMLStringCodec) codecHolder[0];
            // The old position is restored only when there was an outer codec to return to.
            if (OuterEnc != null)
            {
                parser().setSPos(Pos);
                parser().nextChar();
            }

            if (ClearParser)
            {
                Object[] parserHolder = {fOwnerDocument.fParser};
                SBUtils.freeAndNil(parserHolder);
                fOwnerDocument.fParser = (TElXMLParser) parserHolder[0];
            }

        }

    }

}

@Override
public void setLastChild(TElXMLDOMNode aChild)
{
    fLastChild = aChild;
}

public final void setTextContent(String value) 
{
    // Children are removed from the last one backwards until none are left, then the text is added
    // through SBXMLUtils.
    while (!(fLastChild == null))
    {
        removeChild(fLastChild);
    }

    SBXMLUtils.addTextToXMLElement(value, this);
}

/**
 * Owned by this element: created in the constructor, freed in Destroy.
 */
protected TElXMLDOMNamedNodeMap fAttributes;
/**
 * While true, updatePrefix does nothing for this element; set by setNS and around canonical
 * clones.
 */
protected boolean fDisablePrefixUpdate;
/**
 * Set by setNS; selects the exclusive branches of checkParentNamespace, internalSaveToStream and
 * getOuterXMLCanonical.
 */
protected boolean fExclCanon;
/**
 * First and last child links, kept through setFirstChild and setLastChild and reset by clearChilds
 * and setInnerXML.
 */
protected TElXMLDOMNode fFirstChild;
protected TElXMLDOMNode fLastChild;
/**
 * Lazily built child list; null until getChildNodes is called.
 */
protected TElXMLDOMNodeList fChildNodes;
/**
 * Holds the local name once parsing is done; during parsing it briefly holds the full qualified
 * name.
 */
protected String fNodeName;
protected String fPrefix;
/**
 * Resolved from the declarations in scope by parsing and updatePrefix; "" when no namespace
 * applies.
 */
protected String fNamespaceURI;
static
{
        initTypedConstsHelper();
}

}
