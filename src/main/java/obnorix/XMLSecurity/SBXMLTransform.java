/*
 * Keeps a registry of transform classes and supplies the node-handling helpers the transforms rely
 * on. The registry is a list of Class objects in registration order, read under waitToRead and
 * changed under waitToWrite on a shared resource, with done called in a finally block.
 * convertNodesToList turns a node set into a flat node list: it clones each top-level member under
 * a placeholder element and records one owner per clone. transformNodesToData then canonicalizes
 * that list into UTF-8 bytes, reading the owner list position by position. Other helpers parse a
 * document from bytes, wrap a single node in a list, and run an XPath query.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TElXPath;
import obnorix.XML.TSBXPathCustomFunctionEvent;

public final class SBXMLTransform
{
    /**
     * 0x20 is the ASCII space character.
     */
    static final byte SXMLPrefixListSeparator = 0x20;
    /**
     * Distinct bits, so a combination such as tdtNode | tdtBinary is 0x0003 and each kind can be
     * tested with AND.
     */
    public static final short tdtNode = 0x0002;
    public static final short tdtBinary = 0x0001;
    public static final short tdtNodes = 0x0004;
    public static final short xfIntersect = 0x0001;
    public static final short xfSubtract = 0x0002;
    public static final short xfUnion = 0x0004;
    /**
     * Also a space, the same name given to the placeholder root elements that convertNodesToList
     * and nodeToNodeList create, though those pass the literal string.
     */
    static final byte DefaultNodeListRootName = (byte)' ';
    public static final String SFXMLCantApplyTransformToBinary = "Cann't apply {0} transform to binary data. ({1})";
    static final String SXMLBadCanonicalizationMethod = "Bad canonicalization method.";
    static final String SXMLTransformAlreadyRegistered = "Transform already registered.";
    static final String SXMLFailedBase64Transform = "Transform from Base64 failed.";
    static final String SXMLUnsupportedTransform = "Unsupported transform.";
    static final String SXMLBadTransformAlgorithm = "Bad transform algorithm.";
    static boolean DefaultEnvelopedSignatureTransformStrictMode = true;
    /**
     * Reader-writer guard for G_KnownTransform. Lookups take it with waitToRead, registration and
     * removal with waitToWrite, and each of these paths releases it with done in a finally block.
     */
    static TElSharedResource G_KnownTransformSynchronizer;
    /**
     * Registered transform Class objects in registration order. findTransformClass returns the
     * first class that accepts an algorithm, so an earlier registration wins when two classes
     * accept the same URI.
     */
    static ArrayList G_KnownTransform;
    static boolean Initialized = false;

    /**
     * Builds the registry and registers the built-in transforms the first time the class is
     * loaded.
     */
    static
    {
        initialize();
    }

    /**
     * Returns a shallow clone of Node plus, recursively, clones of only those children contained
     * in vars.Nodes. Node itself is cloned even if outside the set; a child outside the set drops
     * its whole subtree, members included.
     */
    public static final TElXMLDOMNode addNodes(final $SBXMLTransform$$_fpc_nestedvars$430 vars, TElXMLDOMNode Node)
    {
        TElXMLDOMNode Result = Node.cloneNode(false);

        for (TElXMLDOMNode result = Node.getFirstChild(); result != null; result = result.getNextSibling())
        {
            if (vars.Nodes.hasNode(result))
                Result.appendChild(addNodes(vars, result), true);

        }
        return Result;
    }
    /**
     * A null node gives an empty array. For options 3 and 4 the canonical form is taken with an
     * empty inclusive namespace list and owner is ignored. Otherwise an element is canonicalized
     * relative to owner, and any other node type on its own. The string is encoded as UTF-8 and
     * released in the finally block, even when canonicalization throws.
     */
    public static final byte[] transformNodeToData(TElXMLDOMNode node, TElXMLDOMNode owner, short inclusiveCanonOption)
    {
        byte[] result = null;
        String fStr = "";
        if (node == null)
        {
            result = new byte[0];
        }
        else
        {
            try
            {
                if ((inclusiveCanonOption == 3) || (inclusiveCanonOption == 4))
                {
                    fStr = node.getOuterXMLCanonical(inclusiveCanonOption, "");
                }
                else if (!(node instanceof TElXMLDOMElement))
                {
                    fStr = node.getOuterXMLCanonical(inclusiveCanonOption);
                }
                else
                {
                    fStr = ((TElXMLDOMElement)(node)).getOuterXMLCanonical(inclusiveCanonOption, owner);
                }
                result = SBStrUtils.strToUTF8(fStr);
            }
            finally
            {
                String[] releasedStr = new String[1];
                ArrayHelper.initStrings(releasedStr, 0);
                releasedStr[0] = fStr;
                SBUtils.releaseString(releasedStr);
            }

        }
        return result;
    }

   /**
    * Concatenates the canonical form of each node in list and returns it as UTF-8; a null list
    * skips the loop entirely. When ownerList is non-empty it is read at the same position as each
    * node, so it needs at least one entry per list node. The result flag records whether an
    * element has already been written, which decides where document-level newlines go.
    */
   public static final byte[] transformNodesToData(TElXMLDOMNodeList list, TElXMLDOMNode[] ownerList, short inclusiveCanonOption, String inclusiveNSList)
   {
      boolean result = false;
      int count = 0;
      int idx = 0;
      TElXMLDOMNode node = null;
      TElXMLDOMNode owner = null;
      String inclusiveNSListStr = "";
      final StringBuilder builder = new StringBuilder();
      
      try
      {
         if (list != null)
         {
        	 
        	 result = false;
        	 count = list.getLength();
            node = list.getFirstNode();
            idx = 0;
            while (node != null)
            {
               if (node instanceof TElXMLDOMElement)
               {
                  result = true;
                  // Only options 3 and 4 pass inclusiveNSList to the canonicalizer; the other
                  // branch ignores it.
                  if ((inclusiveCanonOption == 3) || (inclusiveCanonOption == 4))
                  {
                     if ((ownerList != null ? ownerList.length : 0) == 0)
                     {
                        inclusiveNSListStr = node.getOuterXMLCanonical(inclusiveCanonOption, inclusiveNSList);
                     }
                     else
                     {
                        owner = ownerList[idx];
                        // When the owner is the document itself and the list holds more than one
                        // node, no owner is passed to the canonicalizer. With a single node, the
                        // document is passed as the owner.
                        if ((owner instanceof TElXMLDOMDocument) && (count > 1))
                        {
                           inclusiveNSListStr = ((TElXMLDOMElement)(node)).getOuterXMLCanonical(inclusiveCanonOption, 
                               inclusiveNSList, null);
                        }
                        else
                        {
                           inclusiveNSListStr = ((TElXMLDOMElement)(node)).getOuterXMLCanonical(inclusiveCanonOption, 
                               inclusiveNSList, owner);
                        }
                     }
                  }
                  else
                  {
                     if ((ownerList != null ? ownerList.length : 0) == 0)
                     {
                        inclusiveNSListStr = node.getOuterXMLCanonical(inclusiveCanonOption);
                     }
                     else
                     {
                        owner = ownerList[idx];
                        if ((owner instanceof TElXMLDOMDocument) && 
                            (count > 1))
                        {
                           inclusiveNSListStr = ((TElXMLDOMElement)(node)).getOuterXMLCanonical(inclusiveCanonOption, (TElXMLDOMNode)null);
                        }
                        else
                        {
                           inclusiveNSListStr = ((TElXMLDOMElement)(node)).getOuterXMLCanonical(inclusiveCanonOption, owner);
                        }
                     }
                  }
                  builder.append(inclusiveNSListStr);
               }
               else
               {
                  // text nodes (type 3) directly under the document are skipped when canonicalizing
                  if ((inclusiveCanonOption == 0) || ((ownerList != null ? ownerList.length : 0) == 0) || 
                      !(ownerList[idx] instanceof TElXMLDOMDocument) || (node.getNodeType() != 3))
                  {
                     inclusiveNSListStr = node.getOuterXMLCanonical(inclusiveCanonOption);
                     // comments (8) and processing instructions (7) at document level are separated by a line feed
                     if (((inclusiveNSListStr == null ? 0 : inclusiveNSListStr.length()) > 0) && 
                         (inclusiveCanonOption != 0) && ((ownerList != null ? ownerList.length : 0) != 0) && 
                         ((ownerList[idx] instanceof TElXMLDOMDocument)) && ((node.getNodeType() == 8) 
                             || (node.getNodeType() == 7)))
                     {
                        // Before any element the newline follows the node; after one it precedes
                        // it. For example, with option 1 and document owners, a list of comment,
                        // root element, processing instruction produces comment, newline, root,
                        // newline, instruction.
                        if (!result)
                        {
                           builder.append(inclusiveNSListStr);
                           builder.append((char)'\n');
                        }
                        else
                        {
                           builder.append((char)'\n');
                           builder.append(inclusiveNSListStr);
                        }
                     }
                     else
                     {
                        builder.append(inclusiveNSListStr);
                     }
                  }
               }
               // idx advances with every node, whether written or skipped, so ownerList[idx] stays
               // paired with the current node.
               node = list.getNextNode(node);
               idx++;
            }
         }
         return SBStrUtils.strToUTF8(builder.toString());
      }
      finally
      {
         // Releases the string last held in inclusiveNSListStr, on both normal return and
         // exception.
         String[] releasedStr = new String[1];
         ArrayHelper.initStrings(releasedStr, 0);
         releasedStr[0] = inclusiveNSListStr;
         SBUtils.releaseString(releasedStr);
      }
   }

    /**
     * Always allocates a new document; null or empty data returns it without loading anything.
     * Otherwise the bytes go into a memory stream that is freed afterwards. If loading throws, the
     * document is freed before the exception is rethrown, so the caller only ever receives a
     * document that loaded without error.
     */
    public static final TElXMLDOMDocument loadDocumentFromData(byte[] data)
    {
        TElXMLDOMDocument result = null;
        TElMemoryStream stream = null;

        result = new TElXMLDOMDocument();
        try
        {
            if ((data != null ? data.length : 0) != 0)
            {
                stream = new TElMemoryStream();
                try
                {
                    stream.write(data, 0, data != null ?  + data.length : 0);
                    // Rewinds after writing so that loadFromStream starts reading at the first
                    // byte.
                    stream.setPosition(0);
                    result.loadFromStream(stream);
                }
                finally
                {
                    if ((stream != null))
                    {
                        Object[] streamRef = {stream};
                        SBUtils.freeAndNil(streamRef);
                    }
                }
            }
            return result;
        }
        catch (java.lang.Throwable __e)
        {
            if ((result != null))
            {
                Object[] documentRef = {result};
                SBUtils.freeAndNil(documentRef);
            }
            throw __e;
        }
    }

    /**
     * Does nothing if the registry was never created. Matching is by default algorithm URI, not by
     * class identity, so it removes whichever registered class reports the same URI. Only the
     * first match is removed, and the break stops the loop right after removeAt shifts the later
     * entries. The write lock and the alg string are released in finally.
     */
    public static final void unregisterTransformClass(Class transformClass)
    {
        int i = 0;
        String alg = "";
        if (G_KnownTransform == null)
        {
            return;
        }
        if (G_KnownTransformSynchronizer == null)
        {
            return;
        }
        G_KnownTransformSynchronizer.waitToWrite();
        try
        {
            alg = TElXMLTransform.getDefaultTransformAlgorithmURI(transformClass);
            for (i = 0 ; i < G_KnownTransform.getCount(); ++i)
            {
                if (ArrayHelper.compareStrings(TElXMLTransform.getDefaultTransformAlgorithmURI(((Class)(G_KnownTransform.getItem(i)))), 
                        alg) == 0)
                {
                    G_KnownTransform.removeAt(i);
                    break;
                }
            }
        }
        finally
        {
            G_KnownTransformSynchronizer.done();
            String[] releasedStr = new String[1];
            ArrayHelper.initStrings(releasedStr, 0);
            releasedStr[0] = alg;
            SBUtils.releaseString(releasedStr);
        }
    }

    /**
     * Takes a read lock and returns the first registered class whose isTransformAlgorithmSupported
     * accepts transformAlgorithm, or null when none does. The lock is released in finally on both
     * returns.
     */
    public static final Class findTransformClass(String transformAlgorithm)
    {
        Class findTransformClass = null;
        int i = 0;
        G_KnownTransformSynchronizer.waitToRead();
        try
        {
            for (i = 0 ; i < G_KnownTransform.getCount(); ++i)
            {
                if (TElXMLTransform.isTransformAlgorithmSupported(((Class)(G_KnownTransform.getItem(i))), transformAlgorithm))
                {
                    findTransformClass = ((Class)(G_KnownTransform.getItem(i)));
                    return findTransformClass;
                }
            }
            findTransformClass = null;
            return findTransformClass;
        }
        finally
        {
            G_KnownTransformSynchronizer.done();
        }

    }

    /**
     * Creates the registry on demand, then rejects a class with EElXMLTransformError 725509 when
     * an already registered class accepts its default URI. The check runs under the read lock, and
     * the add under a separate write lock.
     */
    public static final void registerTransformClass(Class transformClass)
    {
        if ((G_KnownTransform == null) || (G_KnownTransformSynchronizer == null))
        {
            initialize();
        }
        if (findTransformClass(TElXMLTransform.getDefaultTransformAlgorithmURI(transformClass)) != null)
        {
            throw new EElXMLTransformError(725509, SXMLTransformAlreadyRegistered);
        }
        G_KnownTransformSynchronizer.waitToWrite();
        try
        {
            G_KnownTransform.add_2(transformClass);
        }
        finally
        {
            G_KnownTransformSynchronizer.done();
        }
    }

   /**
    * Results come back through the first slot of nodeList and ownerList and are appended to
    * whatever those slots already hold; a null or empty node set leaves both unchanged. Each
    * top-level member of the set (a non-attribute node whose parent is outside the set) is cloned
    * with addNodes under a placeholder root. Each clone gets one owner entry: its original parent,
    * or contextNodes[i] when context nodes are given, so contextNodes must run parallel to the
    * node set.
    */
   public static final void convertNodesToList(TElXMLNodeSet nodeSet, 
                                            TElXMLDOMNode[] contextNodes, TElXMLDOMNodeList[] nodeList, 
                                            TElXMLDOMNode[][] ownerList)
   {
      $SBXMLTransform$$_fpc_nestedvars$430 vars = new $SBXMLTransform$$_fpc_nestedvars$430();
      TElXMLDOMNode TmpNode = null;
      int idx = 0;
      TElXMLDOMNode[] oldOL = null;
      int oldlen = 0;
      int i = 0;
      TElXMLDOMNode owner = null;
      
   vars.Nodes = nodeSet;
   if ((vars.Nodes != null) && (vars.Nodes.getCount() > 0))
   {
      oldOL = ownerList[0];
      if (oldOL != null)
      {
         oldlen = oldOL.length;
      }
      else
      {
         oldlen = 0;
      }
      // The owner array is first grown by the full set size, then trimmed to the number of clones
      // actually added. For example, 2 existing owners and a set of 5 nodes with 3 top-level
      // members grows the array to 7 and trims it to 5.
      oldOL = (TElXMLDOMNode[])ArrayHelper.resizeArray(oldOL,
                  new TElXMLDOMNode[oldlen + vars.Nodes.getCount()],
                  false, true);
      ownerList[0] = oldOL;
      if (nodeList[0] == null)
      {
         // A fresh list gets a placeholder element named by a single space, created in the owner
         // document of the set's first node.
         TmpNode = vars.Nodes.getNode(0).getOwnerDocument().createElement(" ");
         nodeList[0] = new TElXMLDOMNodeList(TmpNode, true);
      }
      else
      {
         // An existing list is extended under the parent of its first node, so that list must not
         // be empty.
         TmpNode = nodeList[0].getFirstNode().getParentNode();
      }
      for (i = 0; i < vars.Nodes.getCount(); ++i)
      {
         owner = vars.Nodes.getNode(i);
         // Attributes never start a subtree here. A node whose parent is in the set is reached
         // through the addNodes recursion instead.
         if ((!(owner instanceof TElXMLDOMAttr)) && !vars.Nodes.hasNode(owner.getParentNode()))
         {
            if ((contextNodes != null ? contextNodes.length : 0) == 0)
            {
               oldOL[oldlen + idx] = owner.getParentNode();
            }
            else
            {
               oldOL[oldlen + idx] = contextNodes[i];
            }
            idx = idx + 1;
            TmpNode.appendChild(addNodes(vars, owner));
         }
         
      }
      ownerList[0] = (TElXMLDOMNode[])ArrayHelper.resizeArray(oldOL,
                  new TElXMLDOMNode[oldlen + idx],
                  false, true);
   }
   
}

    /**
     * Creates a placeholder element in the node's owner document and appends the node itself, not
     * a copy, beneath it. The node must have an owner document.
     */
    public static final TElXMLDOMNodeList nodeToNodeList(TElXMLDOMNode node)
    {
        TElXMLDOMNodeList nodeToNodeList = null;
        TElXMLDOMNode TmpNode = null;
        TmpNode = node.getOwnerDocument().createElement(" ");
        nodeToNodeList = new TElXMLDOMNodeList(TmpNode, true);
        TmpNode.appendChild(node);
        return nodeToNodeList;
    }

    /**
     * Runs xpathExpression against documentRoot and returns the matches in a new node set. The
     * custom function handler is deep-copied into a fresh event before being attached, and the
     * XPath engine is freed in finally. namespaceMapper and customFunction are both dereferenced,
     * so neither may be null.
     */
    public static final TElXMLNodeSet selectNodes(TElXMLDOMNode documentRoot, String xpathExpression, TElXMLNamespaceMap namespaceMapper, TSBXPathCustomFunctionEvent customFunction)
    {
        TElXMLNodeSet selectNodes = null;
        boolean containSpecPrefix = false;
        TElXPath xPath = null;
        TSBXPathCustomFunctionEvent xPathCustomFunction = new TSBXPathCustomFunctionEvent();

        customFunction.fpcDeepCopy(xPathCustomFunction);
        xPath = new TElXPath();
        try
        {
            selectNodes = new TElXMLNodeSet(false);
            String defaultNamespace = namespaceMapper.findNamespace("");
            containSpecPrefix = (defaultNamespace == null ? 0 : defaultNamespace.length()) > 0;
            // a non-empty default namespace is reset to the empty one for the query
            if (containSpecPrefix)
            {
                // The change is made on the caller's mapper and is not undone after the query.
                namespaceMapper.addNamespace("", "");
            }
            xPath.setOnCustomFunction(xPathCustomFunction);
            xPath.processQuery(xpathExpression, selectNodes, documentRoot, namespaceMapper, null);
        }
        finally
        {
            if ((xPath != null))
            {
                Object[] xPathRef = {xPath};
                SBUtils.freeAndNil(xPathRef);
            }
        }
        return selectNodes;

    }

    /**
     * Guarded by Initialized, so only the first call builds the registry.
     */
    public static final void initialize()
    {
        if (!Initialized)
        {
            Initialized = true;
            internalInitialize();
        }
    }

    /**
     * Empty, so the registry and its registrations stay in place.
     */
    public static final void internalFinalize()
    {
    	
    }

    /**
     * The list and its guard are created before any registration because registerTransformClass
     * uses both; since they are non-null, registerTransformClass does not call initialize again.
     * The six built-in transforms are registered in a fixed order, which sets their lookup
     * priority.
     */
    public static final void internalInitialize()
    {
        G_KnownTransform = new ArrayList();
        G_KnownTransformSynchronizer = new TElSharedResource();
        SBUtils.registerGlobalObject(G_KnownTransform);
        SBUtils.registerGlobalObject(G_KnownTransformSynchronizer);
        registerTransformClass(TElXMLNullTransform.class);
        registerTransformClass(TElXMLBase64Transform.class);
        registerTransformClass(TElXMLC14NTransform.class);
        registerTransformClass(TElXMLEnvelopedSignatureTransform.class);
        registerTransformClass(TElXMLXPathTransform.class);
        registerTransformClass(TElXMLXPathFilter2Transform.class);
    }

    private static final void finalizeModule()
    {
        internalFinalize();
    }

}
