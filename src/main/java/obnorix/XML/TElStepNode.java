/*
 * Parses one location step of a path expression into a node that holds an axis code, a node-test
 * kind and an optional prefix and local name, and later evaluates that step over a list of DOM
 * nodes. createNode trims the step text and maps ".", ".." and the empty step to fixed axes.
 * Otherwise it splits off an "axis::" name or a leading '@', separates any bracketed predicate and
 * parses the node test. It hands the predicate text to TElPredicateNode.createNode and attaches
 * the result as a child. getResList picks an axis_* method by the stored axis code and applies it
 * to each input node. It filters the gathered nodes by the node test and either passes them
 * through the predicate child or appends them straight to the output.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Child predicate nodes live in the inherited m_listChilds, and getResList only ever evaluates the
 * first of them.
 */
class TElStepNode extends TElXPathNode {
  /**
   * Axis code from 1 to 13, in the order createNode assigns them: ancestor, ancestor-or-self,
   * attribute, child, descendant, descendant-or-self, following, following-sibling, namespace,
   * parent, preceding, preceding-sibling, self.
   */
  short m_nAxis;
  /**
   * Node-test kind: 1 for a name test (including "*" and "prefix:*"), 2 comment(), 3 text(), 4
   * processing-instruction(), 5 node(), which getResList leaves unfiltered.
   */
  short m_nNodeTestType;
  /**
   * Namespace prefix of a name test; for processing-instruction with a literal argument it holds
   * that literal instead, and it is empty for the other tests.
   */
  String m_sNodeTestNamePrefix;
  /**
   * Local name of a name test, "*" for a wildcard, empty for the node-type tests.
   */
  String m_sNodeTestNameLocalName;
  
  /**
   * Returns a new step node, or null when the node test or predicate fails to parse. Example:
   * "child::para[1]" gives axis 4, a name test with local name "para" and a predicate child built
   * from "[1]".
   */
  public static TElXPathNode createNode(String sPattern, TElXPath path)
  {
    // Starts as "*" so that a "prefix:*" test can reuse it as the wildcard local name further
    // down.
    String sLocalName = "*";
    String sPrefix = "";
    String sPredicate = "";
    String sRest = "";
    String sPart = "";
    String sResult = "";
    
    TElXPathNode stepNode = null;
    TElStepNode localStepNode = null;
    
    try {
      // Both ends are trimmed so the exact comparisons with "." and ".." below are not thrown off
      // by surrounding whitespace.
      sRest = cutSpaceTail(cutSpaceHead(sPattern));

      if (sRest.equals(".")) {
        localStepNode = new TElStepNode(path);
        localStepNode.m_nAxis = 13;
        localStepNode.m_nNodeTestType = 5;
        localStepNode.m_sNodeTestNamePrefix = "";
        localStepNode.m_sNodeTestNameLocalName = "";
      }
      else if (sRest.equals("..")) {
        localStepNode = new TElStepNode(path);
        localStepNode.m_nAxis = 10;
        localStepNode.m_nNodeTestType = 5;
        localStepNode.m_sNodeTestNamePrefix = "";
        localStepNode.m_sNodeTestNameLocalName = "";
      }
      else if (sRest.length() == 0) {
        // An empty step, as between the slashes of "//", becomes descendant-or-self::node().
        localStepNode = new TElStepNode(path);
        localStepNode.m_nAxis = 6;
        localStepNode.m_nNodeTestType = 5;
        localStepNode.m_sNodeTestNamePrefix = "";
        localStepNode.m_sNodeTestNameLocalName = "";
      }
      else {
        // split off an explicit "axis::" specifier
        sPart = "";
        int L = SBXMLPath.elLength(sRest);
        
        // The scan stops at the first ':' or '[' or at the end; only a "::" pair before any '['
        // counts as an axis, so the single colon of "x:y" leaves sRest whole. For "child::a" i
        // ends at 7, the second colon, giving sPart "child" and sRest "a".
        if (L >= 1) {
          int i = 0;
          for (;;) {
            i++;
            if (sRest.charAt(i - 1) == ':') {
              if (SBXMLPath.elLength(sRest) <= i) {
                break;
              }
              i++;
              if (sRest.charAt(i - 1) != ':') {
                break;
              }
              sPart = cutSpaceTail(SBXMLPath.xElCopy(sRest, 1, i - 2));
              sRest = cutSpaceHead(SBXMLPath.xElCopy(sRest, i + 1, SBXMLPath.elLength(sRest) - i));
              
              break;
            }
            
            if ((sRest.charAt(i - 1) == '[') || (L <= i)) {
              break;
            }
          }
        }
        
        localStepNode = new TElStepNode(path);
        
        // Without an axis name, a leading '@' selects the attribute axis and is stripped off;
        // anything else defaults to the child axis.
        if (SBXMLPath.elLength(sPart) <= 0)
        {
          if (sRest.charAt(0) == '@') {
            localStepNode.m_nAxis = 3;
            
            sRest = cutSpaceHead(SBXMLPath.xElCopy(sRest, 2, SBXMLPath.elLength(sRest) - 1));
          } else {
            localStepNode.m_nAxis = 4;
          }
        }
        else if (!!sPart.equals("ancestor"))
          localStepNode.m_nAxis = 1;
        else if (!!sPart.equals("ancestor-or-self"))
          localStepNode.m_nAxis = 2;
        else if (!!sPart.equals("attribute"))
          localStepNode.m_nAxis = 3;
        else if (sPart.equals("child"))
          localStepNode.m_nAxis = 4;
        else if (sPart.equals("descendant"))
          localStepNode.m_nAxis = 5;
        else if (sPart.equals("descendant-or-self"))
          localStepNode.m_nAxis = 6;
        else if (sPart.equals("following"))
          localStepNode.m_nAxis = 7;
        else if (sPart.equals("following-sibling"))
          localStepNode.m_nAxis = 8;
        else if (sPart.equals("namespace"))
          localStepNode.m_nAxis = 9;
        else if (sPart.equals("parent"))
          localStepNode.m_nAxis = 10;
        else if (sPart.equals("preceding"))
          localStepNode.m_nAxis = 11;
        else if (sPart.equals("preceding-sibling"))
          localStepNode.m_nAxis = 12;
        else if (sPart.equals("self"))
          localStepNode.m_nAxis = 13;
        else {
          // An unrecognized axis name discards the new node through freeAndNil and returns what
          // that call leaves in the array slot.
          Object[] os = {localStepNode};
          SBUtils.freeAndNil(os);
          stepNode = (TElXPathNode) os[0];
          return stepNode;
        }
        
        // split off the predicate starting at the first '['
        sPart = "";
        // Only the first '[' matters: trimmed text before it becomes the node test and the rest,
        // bracket included, becomes the predicate. For "a [2]" that is test "a" and predicate
        // "[2]".
        L = SBXMLPath.elLength(sRest);
        if (L >= 1) {
          int i = 0;
          for (;;) {
            i++;
            if (sRest.charAt(i - 1) == '[') {
              sPart = cutSpaceTail(SBXMLPath.xElCopy(sRest, 1, i - 1));
              sRest = SBXMLPath.xElCopy(sRest, i, SBXMLPath.elLength(sRest) - i + 1);
              
              break;
            }
            
            if (L <= i) {
              break;
            }
          }
        }
        
        // When no '[' was found sPart stays empty and the whole remainder is treated as the node
        // test.
        if (SBXMLPath.elLength(sPart) != 0) {
          sPredicate = sRest;
          sRest = sPart;
        } else {
          sPredicate = "";
        }
        
        // bValid starts true for the "*" branch; the named branch resets it to false and each
        // recognized form sets it back.
        boolean bValid = true;
        if (!!sRest.equals("*")) {
          localStepNode.m_nNodeTestType = 1;
          localStepNode.m_sNodeTestNamePrefix = "";
          localStepNode.m_sNodeTestNameLocalName = sLocalName;
        }
        else {
          String[] tmpString = new String[1];
          ArrayHelper.initialize(tmpString, 0);
          tmpString[0] = "";
          // getNCName returns the leading name and stores the unread remainder in tmpString[0];
          // what follows the name decides between a plain name, a node-type test and a prefixed
          // name.
          sResult = getNCName(sRest, tmpString);
          sRest = tmpString[0];
          sRest = cutSpaceHead(sRest);
          bValid = false;
          if (SBXMLPath.elLength(sResult) != 0) {
            if (SBXMLPath.elLength(sRest) == 0) {
              localStepNode.m_nNodeTestType = 1;
              localStepNode.m_sNodeTestNamePrefix = "";
              localStepNode.m_sNodeTestNameLocalName = sResult;
              bValid = true;
            }
            else if (sRest.charAt(0) == '(') {
              if (sRest.charAt(SBXMLPath.elLength(sRest) - 1) != ')') {
                // an unterminated argument list keeps the default node test
                bValid = true;
              }
              else if ((SBXMLPath.elLength(sRest) == 2) || (isSpace(SBXMLPath.xElCopy(sRest, 2, SBXMLPath.elLength(sRest) - 2))))
              {
                // Empty or all-space parentheses make this a node-type test; any other name before
                // "()" is rejected.
                bValid = true;
                if (sResult.equals("comment"))
                  localStepNode.m_nNodeTestType = 2;
                else if (sResult.equals("text"))
                  localStepNode.m_nNodeTestType = 3;
                else if (sResult.equals("node"))
                  localStepNode.m_nNodeTestType = 5;
                else if (sResult.equals("processing-instruction"))
                  localStepNode.m_nNodeTestType = 4;
                else
                  bValid = false;
                
                if (bValid) {
                  localStepNode.m_sNodeTestNamePrefix = "";
                  sLocalName = "";
                  localStepNode.m_sNodeTestNameLocalName = sLocalName;
                }
              }
              else if (!!sResult.equals("processing-instruction")) {
                // A non-empty argument is only accepted for processing-instruction. The '(' is
                // dropped but the ')' kept, so after the literal is read the remainder must be
                // exactly ")".
                sRest = SBXMLPath.xElCopy(sRest, 2, SBXMLPath.elLength(sRest) - 1);
                tmpString = new String[1];
                ArrayHelper.initialize(tmpString, 0);
                tmpString[0] = sRest;
                String[] tmpString1 = new String[1];
                ArrayHelper.initialize(tmpString1, 0);
                tmpString1[0] = "";
                boolean bres = getLiteral(sRest, tmpString, tmpString1);
                sRest = tmpString[0];
                sPrefix = tmpString1[0];
                
                if (bres)
                {
                  if ((SBXMLPath.elLength(sPrefix) > 0) && (!!sRest.equals(")"))) {
                    localStepNode.m_nNodeTestType = 4;
                    // The literal target goes into the prefix field, not the local name.
                    localStepNode.m_sNodeTestNamePrefix = sPrefix;
                    sLocalName = "";
                    localStepNode.m_sNodeTestNameLocalName = sLocalName;
                    bValid = true;
                  }
                }
              }
            }
            else if (sRest.charAt(0) == ':')
            {
              // For "x:y" the prefix is the name read earlier and the local name is parsed from
              // after the colon; "x:*" keeps sLocalName at its initial "*", making a namespace
              // wildcard.
              if (!sRest.equals(":*")) {
                String sName = SBXMLPath.xElCopy(sRest, 2, SBXMLPath.elLength(sRest) - 1);
                tmpString = new String[1];
                ArrayHelper.initialize(tmpString, 0);
                tmpString[0] = sRest;
                sLocalName = getNCName(sName, tmpString);
                sRest = tmpString[0];
                if (SBXMLPath.elLength(sLocalName) > 0) {
                  localStepNode.m_nNodeTestType = 1;
                  
                  localStepNode.m_sNodeTestNamePrefix = sResult;
                  localStepNode.m_sNodeTestNameLocalName = sLocalName;
                  bValid = true;
                }
              } else {
                localStepNode.m_nNodeTestType = 1;
                localStepNode.m_sNodeTestNamePrefix = sResult;
                localStepNode.m_sNodeTestNameLocalName = sLocalName;
                bValid = true;
              }
            }
          }
        }
        
        // The predicate is parsed only once the node test is valid, and a predicate that fails to
        // parse makes the whole step invalid.
        if (bValid && (SBXMLPath.elLength(sPredicate) > 0)) {
          TElXPathNode predicateNode = TElPredicateNode.createNode(sPredicate, path);
          if (predicateNode == null) {
            bValid = false;
          } else {
            localStepNode.m_listChilds.add_2(predicateNode);
          }
        }
        
        if (!bValid) {
          // A failed step is destroyed here, so the caller receives null and owns no node.
          destroyNode(localStepNode);
          return null;
        }
      }
      
      stepNode = localStepNode;
      return stepNode;
    }
    finally
    {
      // Each local string is released through a one-element holder array on every exit path, the
      // early returns included.
      String[] tmpString = new String[1];
      ArrayHelper.initialize(tmpString, 0);
      tmpString[0] = sPredicate;
      SBUtils.releaseString(tmpString);
      tmpString = new String[1];
      ArrayHelper.initialize(tmpString, 0);
      tmpString[0] = sPart;
      SBUtils.releaseString(tmpString);
      tmpString = new String[1];
      ArrayHelper.initialize(tmpString, 0);
      tmpString[0] = sLocalName;
      SBUtils.releaseString(tmpString);
      tmpString = new String[1];
      ArrayHelper.initialize(tmpString, 0);
      tmpString[0] = sRest;
      SBUtils.releaseString(tmpString);
      tmpString = new String[1];
      ArrayHelper.initialize(tmpString, 0);
      tmpString[0] = sResult;
      SBUtils.releaseString(tmpString);
      tmpString = new String[1];
      ArrayHelper.initialize(tmpString, 0);
      tmpString[0] = sPrefix;
      SBUtils.releaseString(tmpString);
    }
  }
  

  /**
   * Evaluates the step for every node in arInput and returns a new list; empty input yields an
   * empty list. Results from different input nodes are appended in input order, and this method
   * removes no duplicates. If the predicate child returns null, processing stops and the output
   * list goes through freeAndNil.
   */
  public final ArrayList getResList(ArrayList arInput)
  {
    NodeCallback proc = new NodeCallback();
    ArrayList arOutput = new ArrayList();
    new NodeCallback().fpcDeepCopy(proc);
    
    // Each axis code selects the axis_* method of matching name through a callback bound to this
    // node with parameters (TElXMLDOMNode, ArrayList); the chosen callback is then copied into
    // proc.
    VirtualClassMethodInvoker axisProc = null;
    switch (m_nAxis)
    {
    case 13: 
      axisProc = new NodeCallback(this, "axis_self", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 12: 
      axisProc = new NodeCallback(this, "axis_preceding_sibling", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 11: 
      axisProc = new NodeCallback(this, "axis_preceding", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 10: 
      axisProc = new NodeCallback(this, "axis_parent", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 9: 
      axisProc = new NodeCallback(this, "axis_namespace", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 8: 
      axisProc = new NodeCallback(this, "axis_following_sibling", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 1: 
      axisProc = new NodeCallback(this, "axis_ancestor", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 3: 
      axisProc = new NodeCallback(this, "axis_attribute", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 4: 
      axisProc = new NodeCallback(this, "axis_child", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 5: 
      axisProc = new NodeCallback(this, "axis_descendant", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 2: 
      axisProc = new NodeCallback(this, "axis_ancestor_or_self", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 6: 
      axisProc = new NodeCallback(this, "axis_descendant_or_self", new Class[] {TElXMLDOMNode.class, ArrayList.class });
      break;
    case 7:  axisProc = new NodeCallback(this, "axis_following", new Class[] {TElXMLDOMNode.class, ArrayList.class});
    }
    if (axisProc != null) {
      axisProc.fpcDeepCopy(proc);
    }
    
    // Evaluation is skipped entirely when proc carries no bound method.
    if (proc.method.method != null) {
      // arThis is reused for each input node, emptied after each use and freed in the finally
      // block.
      ArrayList arThis = new ArrayList();
      try {
        int i = 0;
        int stop = arInput.getCount() - 1;
        if (i <= stop) {
          do {
            // The axis method appends to arThis the nodes it reaches from the current input node.
            proc.invoke((TElXMLDOMNode)arInput.getItem(i), arThis);
            switch (m_nNodeTestType) {
            case 1: 
              if ((SBXMLPath.elLength(m_sNodeTestNamePrefix) == 0) && (!!m_sNodeTestNameLocalName.equals("*")))
              {
                // a bare "*" selects elements, except on the attribute and namespace axes
                if ((m_nAxis != 3) && (m_nAxis != 9)) {
                  processType(1, arThis);
                }
              }
              else if (SBXMLPath.elLength(m_sNodeTestNamePrefix) == 0) {
                // Unprefixed names must match both the local name and the namespace findNamespace
                // returns for the empty prefix. The loop runs backwards so removeAt does not shift
                // entries not yet checked.
                for (int j = arThis.getCount() - 1; j >= 0; j--) {
                  TElXMLDOMNode node = (TElXMLDOMNode)arThis.getItem(j);
                  if (!node.getLocalName().equals(m_sNodeTestNameLocalName)
                      || !node.getNamespaceURI().equals(m_XPath.findNamespace(""))) {
                    arThis.removeAt(j);
                  }
                }
              }
              else if (!m_sNodeTestNameLocalName.equals("*")) {
                // Prefixed names resolve the prefix against each candidate node before comparing
                // namespaces.
                for (int j = arThis.getCount() - 1; j >= 0; j--) {
                  TElXMLDOMNode node = (TElXMLDOMNode)arThis.getItem(j);
                  if (!node.getLocalName().equals(m_sNodeTestNameLocalName)
                      || !node.getNamespaceURI().equals(m_XPath.findNamespace(m_sNodeTestNamePrefix, node))) {
                    arThis.removeAt(j);
                  }
                }
              }
              else {
                // "prefix:*" keeps any local name in the prefix's namespace, then applies the same
                // processType filter as a bare "*".
                for (int j = arThis.getCount() - 1; j >= 0; j--) {
                  TElXMLDOMNode node = (TElXMLDOMNode)arThis.getItem(j);
                  if (!node.getNamespaceURI().equals(m_XPath.findNamespace(m_sNodeTestNamePrefix, node))) {
                    arThis.removeAt(j);
                  }
                }
                processType(1, arThis);
              }
              
              break;
            case 2: 
              processType(8, arThis);
              
              break;
            case 3: 
              processTextType(arThis);
              
              break;
            case 4: 
              processType(7, arThis);
            }
            
            // Kind 5 has no case in the switch, so node() keeps every node the axis produced.
            if (arThis.getCount() > 0) {
              if (m_listChilds.getCount() > 0) {
                // The predicate receives only the filtered set of the current input node.
                ArrayList arChild = ((TElPredicateNode)m_listChilds.getItem(0)).getResList(arThis);
                arThis.clear();
                
                if (arChild == null) {
                  Object[] os = {arOutput};
                  SBUtils.freeAndNil(os);
                  arOutput = (ArrayList) os[0];
                  // This break leaves the loop over the input nodes, not just the if.
                  break;
                }
                
                // Copies the predicate's result in order, then frees that list.
                int L = arChild.getCount() - 1;
                int j = 0;
                if (j <= L) {
                  do {
                    arOutput.add_2(arChild.getItem(j));
                    j++; } while (L - j + 1 > 0);
                }
                
                Object[] os = {arChild};
                SBUtils.freeAndNil(os);
              }
              else
              {
                // Without a predicate the filtered nodes go straight to the output.
                int j = 0;
                int stop1 = arThis.getCount() - 1;
                if (j <= stop1) {
                  do {
                    arOutput.add_2(arThis.getItem(j));
                    j++; } while (stop1 - j + 1 > 0);
                }
                
                arThis.clear();
              }
            }
            
            // The condition is equivalent to i <= stop.
            i++; } while (stop - i + 1 > 0);
        }
      }
      finally {
        // arThis is freed even if an axis callback or the predicate throws.
        Object[] os = {arThis};
        SBUtils.freeAndNil(os);
      }
    }
    
    return arOutput;
  }
  
  @Override
  public void Destroy()
  {
    String[] tmpString = new String[1];
    ArrayHelper.initialize(tmpString, 0);
    tmpString[0] = m_sNodeTestNamePrefix;
    SBUtils.releaseString(tmpString); m_sNodeTestNamePrefix = tmpString[0];
    tmpString = new String[1];
    ArrayHelper.initialize(tmpString, 0);
    tmpString[0] = m_sNodeTestNameLocalName;
    SBUtils.releaseString(tmpString); m_sNodeTestNameLocalName = tmpString[0];
    
    super.Destroy();
  }
  
  /**
   * Defaults to self::node(); createNode overwrites axis and test for every step it parses.
   */
  public TElStepNode(TElXPath path)
  {
    super(path);
    m_iNodeType = 7;
    m_nAxis = 13;
    m_nNodeTestType = 5;
    m_sNodeTestNameLocalName = m_sNodeTestNamePrefix = SBXMLDefs.EmptyXMLString;
  }
  
  /**
   * Leaves both codes at 0 and both names null, values that no createNode branch produces.
   */
  public TElStepNode() {}
  
  static {
    // Runs the empty helper once when the class loads.
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  
  }
}
