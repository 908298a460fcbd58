/*
 * XML Base64 transform that turns a node, a node list or a byte array into FTransformedData. In
 * the default mode, the text of elements and of text or CDATA nodes is gathered and
 * Base64-decoded. With FOldMode set, the nodes are serialized by SBXMLTransform and the result is
 * Base64-encoded instead. Both node overloads reduce their input to bytes and pass it to
 * transformData(byte[]), which clears earlier output, sizes the buffer with a first codec call and
 * fills it with a second. Static class methods come in pairs: the suffixed variant holds this
 * class's answer and the plain one delegates to TElXMLTransform.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMCharacterData;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/// <summary>
///   <para>Implements the Base64 transform.</para>
/// </summary>
public class TElXMLBase64Transform extends TElXMLTransform
{
	/**
	 * False selects decoding of text content; true selects serialization followed by encoding.
	 */
	protected boolean FOldMode;

  static
  {
      fpc_init_typed_consts_helper();
  }
  
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static final class __fpc_virtualclassmethod_pv_t129 extends VirtualClassMethodInvoker
	{
		public __fpc_virtualclassmethod_pv_t129(MethodRecord r)
		{
			super(r);
		}
		
		public __fpc_virtualclassmethod_pv_t129(Object o, String s, Class[] c)
		{
			super(o,s,c);
		}
		
		public __fpc_virtualclassmethod_pv_t129()
		{
			super();
		}
		
		public final TElXMLBase64Transform invoke()
		{
			return (TElXMLBase64Transform)invokeObjectFunc(new Object[]{});
		}
	}

	
	public static TElXMLBase64Transform create__fpcvirtualclassmethod__(Class CLS)
	{
	    return new TElXMLBase64Transform();		
	}
	
	/**
	 * Binds an invoker to CLS and create__fpcvirtualclassmethod__ with its single Class parameter,
	 * then calls it with no further arguments.
	 */
	public static TElXMLBase64Transform create(Class CLS)
	{
		__fpc_virtualclassmethod_pv_t129 m = new __fpc_virtualclassmethod_pv_t129();
		new __fpc_virtualclassmethod_pv_t129(CLS, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class CLS, String transformAlgorithmURI)
	{
		int mode = ArrayHelper.mode;
	    // Exact, case-sensitive match on the Base64 transform URI; a null URI throws
	    // NullPointerException.
	    return transformAlgorithmURI.equals("http://www.w3.org/2000/09/xmldsig#base64");		
	}
	
	public static boolean isTransformAlgorithmSupported(Class CLS, String transformAlgorithmURI)
	{
		return TElXMLTransform.isTransformAlgorithmSupported(CLS, transformAlgorithmURI);
	}
	
	public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class CLS)
	{
	    return "http://www.w3.org/2000/09/xmldsig#base64";		
	}
	
	public static String getDefaultTransformAlgorithmURI(Class CLS)
	{
		return TElXMLTransform.getDefaultTransformAlgorithmURI(CLS);
	}
	
	@Override
	public TElXMLTransform clone_2()
	{
	    TElXMLBase64Transform transform;
	    transform = new TElXMLBase64Transform();
	    transform.FTransformAlgorithmURI = FTransformAlgorithmURI;
	    // The clone shares this XML element, and transformed data is not carried over.
	    transform.setXMLElement(FXMLElement);
	    transform.FOldMode = FOldMode;
	    return transform;		
	}
  
    public TElXMLBase64Transform()
    {
		super();
		// Clears FTransformProperties to an empty set.
		ArrayHelper.assignSet(EnumSet.noneOf(TransformProperty.class), FTransformProperties);
		FOldMode = false;
    }
    
  
    public boolean getOldMode()
    {
    	return FOldMode;
    }

    
    public void setOldMode(boolean value)
    {
    	FOldMode = value;
    }

    
   /// <summary>
   ///   Performs the Base64 transform.
   /// </summary>
   /// <param name='xmlNode'>
   ///   <para> A root XML element of the subtree for transform. </para>
   /// </param>
   /// <param name='excludeNode'>
   ///   <para> A node to exclude.</para>
   /// </param>
    @Override
	public short transformData(TElXMLDOMNode xmlNode, TElXMLDOMNode excludeNode) 
    {
	    short result;
	    // Node types follow DOM numbering, where 3 is a text node and 4 a CDATA section; any other
	    // non-element node gives empty output. In old mode the node is instead serialized without
	    // excludeNode and then encoded.
	    if (!(FOldMode))
	    {
	        if (xmlNode instanceof TElXMLDOMElement)
	        	result = transformData(SBUtils.bytesOfString(SBXMLUtils.getTextFromXMLElement((TElXMLDOMElement)xmlNode)));      	    	
	        else if ((xmlNode.getNodeType() == 3) || (xmlNode.getNodeType() == 4))
	        	result = transformData(SBUtils.bytesOfString(((TElXMLDOMCharacterData)xmlNode).getData()));	    
	        else
	        	result = transformData((byte[])null);
	    }
	    else
	    	result = transformData(SBXMLTransform.transformNodeToData(xmlNode, excludeNode, (short)1));
	    return result;		
    }
    
   /// <summary>
   ///   Performs the Base64 transform.
   /// </summary>
   /// <param name='xmlNodes'>
   ///   List of subtrees to transform.
   /// </param>
   /// <param name='excludeNodes'>
   ///   List of nodes to exclude.
   /// </param>
	@Override
    public short transformData(TElXMLDOMNodeList xmlNodes, TElXMLDOMNode[] excludeNodes) 
    {
	    if (FOldMode)
	    	return transformData(SBXMLTransform.transformNodesToData(xmlNodes, excludeNodes, (short)1, ""));
	    else
	    {
	        String nodesString = "";   
	        try
	        {	        
	            // Nodes are visited in list order and their texts appended, so Base64 split across
	            // nodes decodes as one string. For example, a text node SGVs followed by a CDATA
	            // node bG8= gives SGVsbG8=, which decodes to the five bytes of Hello. Node types
	            // other than 1, 3 and 4 add nothing.
	            TElXMLDOMNode curNode = xmlNodes.getFirstNode();
	            while (curNode != null)
	            {
	                if (curNode.getNodeType() == 1)
	                {
	                	String[] textHolder = new String[1];
	                	ArrayHelper.initStrings(textHolder, 0);
	                	textHolder[0] = nodesString;
	                	// concatStrings writes the joined string into the holder, which is then
	                	// read back into nodesString.
	                	ArrayHelper.concatStrings(nodesString, SBXMLUtils.getTextFromXMLElement((TElXMLDOMElement)curNode), textHolder);
	                	nodesString = textHolder[0];
	                }
	                else if ((curNode.getNodeType() == 3) || (curNode.getNodeType() == 4))
	                {
	                	String[] textHolder = new String[1];
	                	ArrayHelper.initStrings(textHolder, 0);
	                	textHolder[0] = nodesString;
	                	ArrayHelper.concatStrings(nodesString, ((TElXMLDOMCharacterData)curNode).getData(), textHolder);
	                	nodesString = textHolder[0];
	                }
	                curNode = xmlNodes.getNextNode(curNode);
	            }
	            return transformData(SBUtils.bytesOfString(nodesString));
	        } finally
	        {
	        	// Releases the gathered text whether or not decoding throws.
	        	String[] textHolder = new String[1];
	        	ArrayHelper.initStrings(textHolder, 0);
	        	textHolder[0] = nodesString;
	        	SBUtils.releaseString(textHolder);
	        }  	    	
	    }		
    }

    /**
   * <p>Performs the Base64 transform. </p>
   *
   * @param data Data to transform.
     */
    @Override
    public short transformData(byte[] data)
    {
        // Earlier output is discarded first; null or empty input gives an empty array and still
        // returns 1.
        clearData();
        if (data != null && data.length > 0)
        {
            if (!(FOldMode))
            {
                byte[][] outData = new byte[1][];
                ArrayHelper.initByteArrays(outData, 0);
                outData[0] = FTransformedData;
                int[] bufSize = new int[1];
                int[] requiredSize = {0};
                // first call only determines the required buffer size
                SBEncoding.base64Decode(data, outData, requiredSize);
                FTransformedData = outData[0];
                bufSize[0] = requiredSize[0];
              // Sizes the buffer to the length the first call reported before the second call
              // writes into it.
              FTransformedData = (byte[])ArrayHelper.setLength(FTransformedData, new byte[bufSize[0]], false, true);
                outData = new byte[1][];
                ArrayHelper.initByteArrays(outData, 0);
                outData[0] = FTransformedData;
                // The second call fills the buffer and leaves in bufSize the length used for the
                // final trim; any non-zero result raises 725511.
                int decodeResult = SBEncoding.base64Decode(data, outData, bufSize);
                FTransformedData = outData[0];
                if (decodeResult != 0)
                	throw new EElXMLTransformError(725511, "Transform from Base64 failed.");
              // Trims to that length, e.g. 5 bytes for the 8 input bytes SGVsbG8=.
              FTransformedData = (byte[])ArrayHelper.setLength(FTransformedData, new byte[bufSize[0]], false, true);
            }
            else
            {
                byte[][] outData = new byte[1][];
                ArrayHelper.initByteArrays(outData, 0);
                outData[0] = FTransformedData;
                int[] bufSize = new int[1];
                int[] requiredSize = {0};
                // first call only determines the required buffer size
                SBEncoding.base64Encode(data, outData, requiredSize, false);
                FTransformedData = outData[0];
                bufSize[0] = requiredSize[0];
              FTransformedData = (byte[])ArrayHelper.setLength(FTransformedData, new byte[bufSize[0]], false, true);
                outData = new byte[1][];
                ArrayHelper.initByteArrays(outData, 0);
                outData[0] = FTransformedData;
                // Same two-call sizing as the decoding branch, but success comes back as a boolean
                // and the output is Base64 text.
                boolean encodeResult = SBEncoding.base64Encode(data, outData, bufSize, false);
                FTransformedData = outData[0];
                if (!encodeResult)
                	throw new EElXMLTransformError(725511, "Transform from Base64 failed.");
              FTransformedData = (byte[])ArrayHelper.setLength(FTransformedData, new byte[bufSize[0]], false, true);
            }
        }
        else
        	FTransformedData = new byte[0];
        // 1 is returned on every path that does not throw.
        return 1;
    }        

}
