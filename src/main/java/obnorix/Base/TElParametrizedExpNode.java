/*
 * Expression-tree node that carries a name, an optional object prefix and a list of child
 * parameter nodes. The value constructor splits a dotted string into the two names and creates the
 * parameter list. addParameter appends children, and getParameters evaluates each child through
 * getValue. Destroy frees every child and then the list, so the node owns the children added to
 * it.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElParametrizedExpNode extends TElCustomExpNode  {
  protected String FName;

  protected String FObjectName;

  /**
   * Created only by the constructor that takes a value; addParameter, getParameters and Destroy
   * all read it, so they need a node built that way.
   */
  protected ArrayList FParameters;

  public TElParametrizedExpNode(TElCustomExpressionEvaluator parent, int nodeType, int globalStringIndex) 
  {
    super(parent, nodeType, globalStringIndex);
  }

  public TElParametrizedExpNode(TElCustomExpressionEvaluator parent, int nodeType, int globalStringIndex,  String value) 
  {
    super(parent, nodeType, globalStringIndex);
    int p = 0;
    FParameters = new ArrayList();
    // The split is made at the last '.', so only the final segment becomes the name and the part
    // before it the object name. When p is below 1 there is no split: the whole value is the name
    // and the object name is empty.
    p = SBStrUtils.stringLastIndexOf(value, '.');
    if (p >= 1) 
    {
      FObjectName = SBStrUtils.stringSubstring(value, 1, p - 1);
      FName = SBStrUtils.stringSubstring(value, p + 1, ((value == null) ? 0 : value.length()) - p + 1);
    }
     else 
    {
      FObjectName = SBStrUtils.EmptyString;
      FName = value;
    }
  }

  @Override
  public void Destroy()  
  {
    // Frees each parameter node in insertion order, then the list, then runs the base Destroy.
    int last = 0;
    last = FParameters.getCount() - 1;
    if (last >= 0) 
    {
      int i = -1;
      do 
      {
        i++;
        Object[] nodeRef = new Object[] { 
          ((TElCustomExpNode) FParameters.getItem(i))
        };
        try 
        {
          SBUtils.freeAndNil( nodeRef );
        }
        finally 
        {
          TElCustomExpNode node = (TElCustomExpNode) nodeRef[0]; 
        }
      } while (last > i);
    }
    Object[] listRef = new Object[] { 
      FParameters
    };
    try 
    {
      SBUtils.freeAndNil( listRef );
    }
    finally 
    {
      FParameters = (ArrayList) listRef[0];
    }
    super.Destroy();
  }

  public final void addParameter( TElCustomExpNode value) 
  {
    FParameters.add(value);
  }

  public  String getName() 
  {
    return FName;
  }

  public  String getObjectName() 
  {
    return FObjectName;
  }

  public final Object[] getParameters()   
  {
    // Holds one slot per parameter, filled in list order with each child's current value; with no
    // parameters it stays an empty array.
    Object[] result = (Object[]) ArrayHelper.internalArrayCopy(new Object[0], new Object[FParameters.getCount()], false, true);
    int last = FParameters.getCount() - 1;
    if (last >= 0) 
    {
      int i = -1;
      do 
      {
        i++;
        result[i] = ((TElCustomExpNode) FParameters.getItem(i)).getValue();
      } while (last > i);
    }
    return result;
  }

  public TElParametrizedExpNode() 
  {
  }

  static {
    
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

}
