/*
 * Builds the ASN.1 tree of an LDAP search request under FRootTag. The main constructor adds the
 * operation tag, code 99, and then its fields in fixed order: base object, scope, a zero
 * enumerated value, two zero integers, the types-only flag, the filter and the attribute list.
 * That order fixes each field's position in the encoding. The filter container is kept in
 * FFilterTag and returned by getFilterTag.
 */
package obnorix.LDAP;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSearchMessage extends TElLDAPMessage 
{
  TElASN1ConstrainedTag FFilterTag;

  public TElLDAPSearchMessage()
  {
    super();
  }

  public TElLDAPSearchMessage(int MessageID, String BaseObject, TSBLDAPScope Scope, String Filter, String[] Attributes, boolean TypesOnly)
  {
    super(MessageID, 99);

    try
    {
      TElASN1ConstrainedTag Tag = FRootTag;
      FOpTag = Tag.getField(Tag.addField(true));
      TElASN1ConstrainedTag OpTag = (TElASN1ConstrainedTag) FOpTag;
      OpTag.setTagId((byte) 99);
      TElASN1SimpleTag Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      Field.setTagId((byte) 4);
      Field.setContent(SBStrUtils.strToUTF8(BaseObject));
      Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      // Scope ordinals 0, 1 and 2 are written as those same numbers; any other ordinal leaves the
      // field without content while still tagging it as enumerated.
      switch (Scope.fpcOrdinal())
      {
        case 0:
          SBASN1Tree.asn1WriteInteger(Field, 0);
          break;
        case 1:
          SBASN1Tree.asn1WriteInteger(Field, 1);
          break;
        case 2:
          SBASN1Tree.asn1WriteInteger(Field, 2);
          break;
      }
      Field.setTagId((byte) 10);
      Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      SBASN1Tree.asn1WriteInteger(Field, 0);
      Field.setTagId((byte) 10);
      Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      Field.setTagId((byte) 2);
      SBASN1Tree.asn1WriteInteger(Field, 0);
      Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      Field.setTagId((byte) 2);
      SBASN1Tree.asn1WriteInteger(Field, 0);
      Field = (TElASN1SimpleTag) OpTag.getField(OpTag.addField(false));
      Field.setTagId((byte) 2);
      SBASN1Tree.asn1WriteBoolean(Field, TypesOnly);
      // An empty filter falls back to matching every entry through a presence test on objectclass.
      if (SBStrUtils.stringIsEmpty(Filter))
        Filter = "(objectclass=*)";
      Tag = (TElASN1ConstrainedTag) OpTag.getField(OpTag.addField(true));
      // -96 is the signed-byte form of 0xA0.
      Tag.setTagId((byte) -96);
      FFilterTag = Tag;
      // The text "---" skips parsing, leaving the filter tag with no fields; getFilterTag still
      // returns it.
      if (!SBStrUtils.stringEquals(Filter, "---"))
        SBLDAPSCore.putFilterList(new TElASN1ConstrainedTag[] { Tag }, Filter);
      Tag = (TElASN1ConstrainedTag) OpTag.getField(OpTag.addField(true));
      Tag.setTagId((byte) 48);
      {
        int last = (Attributes != null ? Attributes.length : 0) - 1;
        if (last >= 0)
          for (int i = 0; i <= last; i++)
          {
            TElASN1SimpleTag Tag2 = null;
            Tag2 = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
            Tag2.setTagId((byte) 4);
            {
              byte[][] Content = new byte[1][];
              // Attribute names go through bytesOfString, whereas the base object above is UTF-8
              // encoded.
              Content[0] = SBUtils.bytesOfString(Attributes[i]);
              Tag2.setContent(Content[0]);
              SBUtils.releaseArray(Content);
            }
          }
      }
    }
    catch (EElLDAPSFilterError E)
    {
      // Filter parse errors pass through as they are instead of being wrapped as internal errors
      // by the general handler below.
      throw E;
    }
    catch (Exception E)
    {
      if (!SBBaseClasses.defaultExceptionHandler(E, ""))
        throw new EElLDAPSClientError(81, "Internal error: %s", E.getMessage());
      else
        throw E; 
    }
  }

  public TElLDAPSearchMessage(int MessageID, int Code)
  {
    super(MessageID, Code);
  }

  public TElASN1ConstrainedTag getFilterTag()
  {
    return FFilterTag;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static 
  {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void Destroy()

  {
    super.Destroy();
  }

}
