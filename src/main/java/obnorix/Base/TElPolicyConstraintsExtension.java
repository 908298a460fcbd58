/*
 * Represents the X.509 policy constraints extension with two integer settings. setValue stores the
 * raw bytes through the base class and then parses them as a SEQUENCE of up to two tagged integers
 * to fill the fields. The getters and setters work on the fields directly. getOID returns the
 * result of cloneArray on the fixed constant, and clear zeroes both values.
 */
package obnorix.Base;

public class TElPolicyConstraintsExtension extends TElCustomExtension  {
  protected int FRequireExplicitPolicy;

  protected int FInhibitPolicyMapping;

  @Override
  public void clear()  
  {
    FRequireExplicitPolicy = 0;
    FInhibitPolicyMapping = 0;
  }

  public int getInhibitPolicyMapping() 
  {
    return FInhibitPolicyMapping;
  }

  @Override
  public  byte[] getOID() 
  {
    return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS);
  }

  public int getRequireExplicitPolicy() 
  {
    return FRequireExplicitPolicy;
  }

  public void setInhibitPolicyMapping( int value) 
  {
    FInhibitPolicyMapping = value;
  }

  @Override
  public  void setOID( byte[] value)   
  {
  }

  public void setRequireExplicitPolicy( int value) 
  {
    FRequireExplicitPolicy = value;
  }

  @Override
  public void setValue( byte[] value)  
  {
    // The base value is stored before the bytes are checked, so it is set even when parsing
    // rejects them.
    super.setValue(value);
    TElASN1ConstrainedTag Tag = null;
    TElASN1ConstrainedTag ExtTag = null;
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
        ExtTag = (TElASN1ConstrainedTag) Tag.getField(0);
        i = 0;
        // Both elements are optional and positional: the first is read only when tagged 0x80, and
        // i moves past it only then, so the 0x81 check looks at element 0 when the first is
        // absent. For example, a SEQUENCE holding only a 0x81 element fills InhibitPolicyMapping
        // and leaves RequireExplicitPolicy at its prior value.
        if ((ExtTag.getCount() > 0) && (ExtTag.getField(0).checkType((byte) ((byte) 0x80), false)) ) 
        {
          FRequireExplicitPolicy = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ExtTag.getField(0));
          i++;
        }
        if ((ExtTag.getCount() > i) && (ExtTag.getField(i).checkType((byte) ((byte) 0x81), false)) )
          FInhibitPolicyMapping = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ExtTag.getField(i));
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
