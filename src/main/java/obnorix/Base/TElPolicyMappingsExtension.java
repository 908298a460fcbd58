/*
 * Represents the X.509 policy mappings extension as an owned list of TElPolicyMapping entries.
 * setValue parses an encoded SEQUENCE of issuer/subject OBJECT IDENTIFIER pairs and appends one
 * entry per pair by growing the list with setCount. remove, clearList, shrinking setCount and
 * Destroy each free the entries they take off the list. getOID returns the result of cloneArray on
 * the fixed constant.
 */
package obnorix.Base;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ListEndRemover;

public class TElPolicyMappingsExtension extends TElCustomExtension  {
  protected ArrayList FList = new ArrayList();

  /**
   * Grows by appending new empty mappings until the count matches. Otherwise it shrinks by taking
   * entries off the end and freeing each one. A value equal to the current count changes nothing.
   */
  public final void setCount( int value)  
  {
    TElPolicyMapping tmp = null;
    if (FList.getCount() <= value) 
    {
      while (FList.getCount() < value) 
        FList.add(new TElPolicyMapping());
    }
     else 
    {
      while (FList.getCount() > value) 
      {
        tmp = (TElPolicyMapping) ListEndAccessor.getItemFromEnd(FList, 1);
        ListEndRemover.removeFromEnd(FList, 1);
        Object[] mappingRef = new Object[] { 
          tmp
        };
        try 
        {
          SBUtils.freeAndNil( mappingRef );
        }
        finally 
        {
          tmp = (TElPolicyMapping) mappingRef[0];
        }
      }
    }
  }

  /**
   * Frees the last entry before removing it from the list and repeats until the list is empty;
   * clear() just delegates here.
   */
  public final void clearList()  
  {
    while (FList.getCount() > 0) 
    {
      Object[] mappingRef = new Object[] { 
        (TElPolicyMapping) ListEndAccessor.getItemFromEnd(FList, 1)
      };
      try 
      {
        SBUtils.freeAndNil( mappingRef );
      }
      finally 
      {
        TElPolicyMapping mapping = (TElPolicyMapping) mappingRef[0]; 
      }
      ListEndRemover.removeFromEnd(FList, 1);
    }
  }

  public final int getCount() 
  {
    return FList.getCount();
  }

  public final TElPolicyMapping getPolicy( int index) 
  {
    return (TElPolicyMapping) FList.getItem(index);
  }

  /**
   * The entry at index is freed first and then removed, so later entries shift down by one.
   */
  public final void remove( int index)  
  {
    Object[] mappingRef = new Object[] { 
      (TElPolicyMapping) FList.getItem(index)
    };
    try 
    {
      SBUtils.freeAndNil( mappingRef );
    }
    finally 
    {
      TElPolicyMapping mapping = (TElPolicyMapping) mappingRef[0]; 
    }
    FList.removeAt(index);
  }

  @Override
  public void Destroy()  
  {
    // The entries are freed before the list that holds them.
    clearList();
    Object[] listRef = new Object[] { 
      FList
    };
    try 
    {
      SBUtils.freeAndNil( listRef );
    }
    finally 
    {
      FList = (ArrayList) listRef[0];
    }
    super.Destroy();
  }

  @Override
  public void clear()  
  {
    clearList();
  }

  @Override
  public  byte[] getOID() 
  {
    return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_POLICY_MAPPINGS);
  }

  @Override
  public  void setOID( byte[] value)   
  {
  }

  @Override
  public void setValue( byte[] value)  
  {
    // As in the constraints extension, the base value is stored before the bytes are checked.
    super.setValue(value);
    TElASN1ConstrainedTag Tag = null;
    TElASN1ConstrainedTag PolicyTag = null;
    int i = 0;
    Tag = TElASN1ConstrainedTag.createInstance(); 
    try 
    {
      if (!Tag.loadFromBuffer(value) || Tag.getCount() != 1 || !Tag.getField(0).checkType((byte) (SBASN1Tree.SB_ASN1_SEQUENCE), true)) 
      {
        raiseInvalidExtensionError();
      }
       else 
      {
        // Because i starts at 0, stop is the child count minus 1. With three pairs the loop runs
        // for i = 0, 1, 2; with no children stop is -1 and the loop is skipped.
        i = 0; int stop = ((TElASN1ConstrainedTag) Tag.getField(0)).getCount() - ((i) <= 0 ? 1 : 0);
        if (i <= stop) 
        {
          do 
          {
            // Each child must be a constructed SEQUENCE of exactly two primitive OBJECT IDENTIFIER
            // elements, issuer first and subject second. PolicyTag is assigned inside the
            // condition, so the later checks and the else branch use it.
            if ((!((TElASN1ConstrainedTag) Tag.getField(0)).getField(i).checkType((byte) (SBASN1Tree.SB_ASN1_SEQUENCE), true)) || 
              ((PolicyTag = ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag.getField(0)).getField(i)) ).getCount() != 2) || 
              ((!PolicyTag.getField(0).checkType((byte) (SBASN1Tree.SB_ASN1_OBJECT), false)) || (!PolicyTag.getField(1).checkType((byte) (SBASN1Tree.SB_ASN1_OBJECT), false))) ) 
            {
              raiseInvalidExtensionError();
            }
             else 
            {
              // A fresh entry is appended and then filled, so parsed mappings go after any entries
              // already in the list.
              setCount(getCount() + 1);
              getPolicy(getCount() - 1).setIssuerDomainPolicy(((TElASN1SimpleTag) PolicyTag.getField(0)).getContent ());
              getPolicy(getCount() - 1).setSubjectDomainPolicy(((TElASN1SimpleTag) PolicyTag.getField(1)).getContent ());
            }
          } while (i++ != stop);
        }
      }
    }
    finally 
    {
      {
        Object[] tagRef = new Object[] { 
          Tag
        };
        try 
        {
          SBUtils.freeAndNil( tagRef );
        }
        finally 
        {
          Tag = (TElASN1ConstrainedTag) tagRef[0];
        }
      }
    }
  }

  static {
    
	  fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
   
  };

}
