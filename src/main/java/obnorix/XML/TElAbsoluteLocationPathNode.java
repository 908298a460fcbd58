/*
 * Builds and evaluates an absolute XPath location path. createNode strips the leading slash or
 * slashes, parses the rest as a relative path, and moves that path's step nodes into a new node of
 * type 5. getResList climbs from the first context node to its topmost ancestor and passes that
 * single node through each step in order. Each step's output becomes the next step's input.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElAbsoluteLocationPathNode extends TElXPathNode
{
	public TElAbsoluteLocationPathNode(TElXPath AOwner)
	{
		super(AOwner);
		m_iNodeType = 5;
	}

	public TElAbsoluteLocationPathNode()
	{
	}

	public static TElXPathNode createNode(String AExpression, TElXPath AOwner)
	{
		String ATrimmed = TElXPathNode.cutSpaceHead(AExpression);
		String ARelativeStr;
		// The first character is taken to be the slash and is not checked; the copy from position
		// 2 keeps everything after it, so "/a/b" becomes "a/b" and "/" becomes empty.
		if (SBXMLPath.elLength(ATrimmed) <= 1 || ATrimmed.charAt(1) != (char)('/'))
		{
			ARelativeStr = SBXMLPath.xElCopy(ATrimmed, 2, SBXMLPath.elLength(ATrimmed) - 1);
		} else
		{
			// a leading "//" stands for the descendant-or-self axis of the root
			String[] RefVarRelativeStr = new String[1];
			ArrayHelper.initStringArray(RefVarRelativeStr, 0);
			RefVarRelativeStr[0] = ATrimmed;
			// The copy keeps the second slash, so "//a" becomes descendant-or-self::node()
			// followed by "/a".
			ArrayHelper.concatStrings("descendant-or-self::node()", SBXMLPath.xElCopy(ATrimmed, 2, SBXMLPath.elLength(ATrimmed) - 1), RefVarRelativeStr);
			ARelativeStr = RefVarRelativeStr[0];
		}
		// An empty remainder is parsed as ".", so "/" alone selects just the root.
		TElXPathNode ARelativeNode = TElRelativeLocationPathNode.createNode(ARelativeStr == null || ARelativeStr.length() == 0 ? "." : ARelativeStr, AOwner);
		TElXPathNode result;
		if (ARelativeNode == null)
		{
			result = null;
		} else
		{
			// take over the steps of the relative path
			result = new TElAbsoluteLocationPathNode(AOwner);
			int ALast = ARelativeNode.m_listChilds.getCount() - 1;
			for (int I = 0; I <= ALast; I++)
			{
				result.m_listChilds.add_2(ARelativeNode.m_listChilds.getItem(I));
			}
			// The list is cleared before destruction so the moved steps are held only by the
			// result.
			ARelativeNode.m_listChilds.clear();
			TElXPathNode.destroyNode(ARelativeNode);
		}
		return result;
	}

	public final ArrayList getResList(ArrayList AList)
	{
		ArrayList result = null;
		// An empty context list yields null rather than an empty list.
		if (AList.getCount() != 0)
		{
			ArrayList ACurList = new ArrayList();
			TElXMLDOMNode ARoot = (TElXMLDOMNode) AList.getItem(0);
			// evaluation starts at the document root
			while (ARoot.getParentNode() != null)
			{
				ARoot = ARoot.getParentNode();
			}
			ACurList.add_2(ARoot);
			int ALast = m_listChilds.getCount() - 1;
			if (ALast >= 0)
			{
				int I = -1;
				while (true)
				{
					I++;
					ArrayList AResList = ((TElStepNode) m_listChilds.getItem(I)).getResList(ACurList);
					Object[] RefVarCurList = {ACurList};
					// Each step's input list, including the root list built above, is released
					// once the step has produced its output.
					SBUtils.freeAndNil(RefVarCurList);
					ACurList = (ArrayList) RefVarCurList[0];
					if (AResList == null)
					{
						// A step that yields null aborts the path, and the method returns null.
						return result;
					}
					if (ALast <= I)
					{
						return AResList;
					}
					ACurList = AResList;
				}
			}
			// With no steps, the result is a list holding only the root.
			return ACurList;
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
		;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}
}
