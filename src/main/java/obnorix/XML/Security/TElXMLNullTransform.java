package obnorix.XML.Security;

import obnorix.Base.SBBufferUtils;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/**
 * The identity transform: its output is a copy of its input. It stands for a Transform element
 * with no algorithm, and the optimized transform chain leaves it out.
 */
public class TElXMLNullTransform extends TElXMLTransform
{
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class CLS, String transformAlgorithmURI)
	{
		return transformAlgorithmURI == null || transformAlgorithmURI.length() == 0;
	}

	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class CLS)
	{
		return "";
	}

	public static TElXMLNullTransform create__fpcvirtualclassmethod__(Class CLS)
	{
		return new TElXMLNullTransform();
	}

	@Override
	public TElXMLTransform clone_2()
	{
		TElXMLNullTransform transform = new TElXMLNullTransform();
		transform.FTransformAlgorithmURI = FTransformAlgorithmURI;
		transform.setXMLElement(FXMLElement);
		return transform;
	}

	/** The output node is a deep copy, which clearData frees; the context is el's parent unless given. */
	@Override
	public short transformData(TElXMLDOMNode el, TElXMLDOMNode refNode)
	{
		clearData();
		if (el != null)
		{
			FTransformedNode = el.cloneNode(true);
			FReferenceNode = (refNode == null) ? el.getParentNode() : refNode;
		}
		return 2;
	}

	@Override
	public short transformData(TElXMLDOMNodeList elList, TElXMLDOMNode[] refNodes)
	{
		clearData();
		if (elList == null || elList.getFirstNode() == null)
			return 4;
		// The copies are gathered under a throwaway element, as the other node-list transforms do.
		TElXMLDOMNode container = elList.getFirstNode().getOwnerDocument().createElement(" ");
		FTransformedNodes = new TElXMLDOMNodeList(container, true);
		FReferenceNodes = new TElXMLDOMNode[elList.getLength()];
		int i = 0;
		for (TElXMLDOMNode cur = elList.getFirstNode(); cur != null; cur = elList.getNextNode(cur), i++)
		{
			container.appendChild(cur.cloneNode(true));
			FReferenceNodes[i] = (refNodes == null || refNodes.length <= i) ? cur.getParentNode() : refNodes[i];
		}
		return 4;
	}

	@Override
	public short transformData(byte[] data)
	{
		clearData();
		FTransformedData = (data == null) ? new byte[0] : SBBufferUtils.cloneArray(data);
		return 1;
	}
}
