/*
 * Holds a document's DOM nodes in a list and looks them up by node name or by namespace URI plus
 * local name, always scanning from index 0 and taking the first match. The set methods check that
 * the node belongs to the same owner document. They mark an attribute as owned by this map, then
 * either overwrite the matching slot or append, recording the slot in the node's fRelativeIndex.
 * The remove methods take out the first match and clear its parent link. Clearing the map frees
 * every node it holds.
 */
package obnorix.XML;

import java.util.Collection;

import obnorix.Base.ArrayList;

public class TElXMLDOMNamedNodeMap extends ArrayList
{
	/**
	 * Compared by reference in the set methods; constructors other than the two-argument one leave
	 * it null, so only nodes whose fOwnerDocument is also null are accepted then.
	 */
	protected TElXMLDOMDocument fOwnerDocument;
	protected TElXMLDOMNode fOwnerNode;

	public TElXMLDOMNamedNodeMap()
	{
		super();
	}

	public TElXMLDOMNamedNodeMap(int elementSize)
	{
		super(elementSize);
	}

	public TElXMLDOMNamedNodeMap(Collection collection)
	{
		super(collection);
	}

	public TElXMLDOMNamedNodeMap(TElXMLDOMDocument anOwnerDocument, TElXMLDOMNode anOwnerNode)
	{
		super();
		fOwnerDocument = anOwnerDocument;
		fOwnerNode = anOwnerNode;
	}

	@Override
	public void clear()
	{
		int i, tmpStep;

		// Frees each held node and nulls its slot before the base list is emptied; with zero items
		// tmpStep is -1 and the loop is skipped.
		tmpStep = (getCount() - 1);
		if (tmpStep >= 0)
		{
			i = -1;
			do
			{
				i++;
				getItem_2(i).Free();
				setItem(i, null);
			}
			while (!(tmpStep <= i));
		}

		super.clear();
	}

	@Override
	public void finalize()
	{
		// Going through clear means the nodes still held are freed as well.
		this.clear();
		fOwnerDocument = null;
		fOwnerNode = null;
	}

	public final TElXMLDOMNode getNamedItem(String name)
	{
		int index, tmpStep;

		// Three items give tmpStep 2, so index runs 0, 1, 2 and the loop stops once index reaches
		// tmpStep.
		tmpStep = (getCount() - 1);
		if (tmpStep >= 0)
		{
			index = -1;
			do
			{
				index++;
				if (getItem_2(index).getNodeName().equals(name))
				{
					return getItem_2(index);
				}
			}
			while (!(tmpStep <= index));
		}
		return null;
	}

	public final TElXMLDOMNode getNamedItemNS(String namespaceURI, String localName)
	{
		int index, tmpStep;

		tmpStep = (getCount() - 1);
		if (tmpStep >= 0)
		{
			index = -1;
			do
			{
				index++;
				// Both parts must match exactly; a node that agrees only on local name is passed
				// over.
				if (getItem_2(index).getNamespaceURI().equals(namespaceURI)
				&& getItem_2(index).getLocalName().equals(localName))
				{
					return getItem_2(index);
				}
			}
			while (!(tmpStep <= index));
		}

		return null;
	}

	public final TElXMLDOMNode getItem_2(int index)
	{
		return (TElXMLDOMNode) getItem(index);
	}

	public final int getLength()
	{
		return getCount();
	}

	/**
	 * An empty map or a name with no match ends in EXMLDOMNotFound rather than a null return.
	 */
	public final TElXMLDOMNode removeNamedItem(String name)
	{
		int index, tmpStep;

		tmpStep = ( getCount() - 1);
		if (tmpStep >= 0)
		{
			index = -1;
			do
			{
				index++;
				if (!getItem_2(index).getNodeName().equals(name))
				{
					if (tmpStep <= index)
					{
						break;
					}
				}
				else
				{
					TElXMLDOMNode retval = getItem_2(index);

					removeAt(index);
					// The detached node no longer points back at its parent.
					retval.fParentNode = null;
					return retval;
				}
			}
			while (true);
		}

		throw new EXMLDOMNotFound(725011, "NamedNodeMap.RemoveNamedItem");
	}

	public final TElXMLDOMNode removeNamedItemNS(String namespaceURI, String localName)
	{
		int index, tmpStep;

		tmpStep = (getCount() - 1);
		if (tmpStep >= 0)
		{
			index = -1;
			do
			{
				index++;
				if (!getItem_2(index).getNamespaceURI().equals(namespaceURI)
						|| !getItem_2(index).getLocalName().equals(localName))
				{
					if (tmpStep <= index)
						break;
				}
				else
				{
					TElXMLDOMNode retval = getItem_2(index);

					removeAt(index);
					retval.fParentNode = null;
					return retval;
				}
			}
			while (true);
		}

		throw new EXMLDOMNotFound(725011, "NamedNodeMap.RemoveNamedItemNS");
	}


	public final TElXMLDOMNode setNamedItem(TElXMLDOMNode node)
	{
		int i, tmpStep;

		if (fOwnerDocument != node.fOwnerDocument)
		{
			throw new EXMLDOMWrongDocument(725049, "NamedNodeMap.SetNamedItem");
		}

		// Nodes of type 2 are handled as TElXMLDOMAttr; an attribute already owned elsewhere is
		// refused, otherwise this map claims it before the search.
		if (node.getNodeType() == 2)
		{
			if (((TElXMLDOMAttr) node).fAttrOwner != null)
			{
				throw new EXMLDOMInUseAttribute(725051, "NamedNodeMap.SetNamedItem");

			}

			((TElXMLDOMAttr) node).fAttrOwner = this;
		}

		tmpStep = (getCount() - 1);
		if (tmpStep >= 0)
		{
			i = -1;

			while (true)
			{
				i++;
				if (!getItem_2(i).getNodeName().equals(node.getNodeName()))
				{
					if (tmpStep <= i)
					{
						break;
					}
				}
				else
				{
					// For names a and b, setting a new b overwrites slot 1, gives the new node
					// index 1, resets the old one to 0 and returns it.
					TElXMLDOMNode retval = getItem_2(i);

					setItem(i, node);
					node.fRelativeIndex = i;
					retval.fRelativeIndex = 0;
					return retval;
				}
			}
		}

		// With no match, the count taken before adding becomes the new node's index, so a third
		// node gets 2.
		node.fRelativeIndex = getCount();
		this.add_2(node);
		return null;
	}

	public final TElXMLDOMNode setNamedItemNS(TElXMLDOMNode node)
	{
		int i, tmpStep;

		if (fOwnerDocument != node.fOwnerDocument)
		{
			throw new EXMLDOMWrongDocument(725049, "NamedNodeMap.SetNamedItemNS");
		}

		if (node.getNodeType() == 2)
		{
			if (((TElXMLDOMAttr) node).fAttrOwner != null)
			{
				throw new EXMLDOMInUseAttribute(725051, "NamedNodeMap.SetNamedItemNS");
			}

			((TElXMLDOMAttr) node).fAttrOwner = this;
		}

		tmpStep = (getCount() - 1);
		if (tmpStep >= 0)
		{
			i = -1;

			while (true)
			{
				i++;
				// an item matches when the namespace URIs agree and are non-empty,
				// or the prefixes agree, and the local names agree as well
				if (!getItem_2(i).getNamespaceURI().equals(node.getNamespaceURI())
						|| node.getNamespaceURI() == null
						|| node.getNamespaceURI().length() <= 0)
				{
					// Reached only when the URIs differ or the node's URI is empty; then an equal
					// prefix still lets the local-name test decide.
					if (!getItem_2(i).getPrefix().equals(node.getPrefix()))
					{
						if (tmpStep <= i)
							break;
						continue;
					}
				}
				if (!getItem_2(i).getLocalName().equals(node.getLocalName()))
				{
					if (tmpStep <= i)
						break;
					continue;
				}
				else
				{
					TElXMLDOMNode retval = getItem_2(i);

					setItem(i, node);
					node.fRelativeIndex = i;
					retval.fRelativeIndex = 0;
					return retval;
				}
			}
		}

		node.fRelativeIndex = getCount();
		this.add_2(node);
		return null;
	}


    /**
     * Typed overload that passes the node on to the untyped setItem.
     */
    public final void setItem(int Index, TElXMLDOMNode value)
    {
        setItem(Index, (Object) value);
    }


	static
	{
		// The helper called here has an empty body.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
