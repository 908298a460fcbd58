/*
 * Builds LDAP search filters over PGP keyserver attributes. A caller gives an enum attribute,
 * getPGPKeyAttribute turns it into the LDAP attribute name, and the condition then goes to the
 * inherited string-based addCondition. The first constructor passes a raw attribute name straight
 * to the superclass. The second starts from the superclass's no-argument constructor and then adds
 * one condition.
 */
package obnorix.PGP.LDAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.LDAP.TElLDAPSSearchFilter;
import obnorix.LDAP.TSBLDAPSEquality;
import obnorix.LDAP.TSBLDAPSLogicalOperator;

public class TElLDAPSKeyserverSearchFilter extends TElLDAPSSearchFilter {
  public TElLDAPSKeyserverSearchFilter(TSBLDAPSLogicalOperator operator,
                                       String aAttribute,
                                       TSBLDAPSEquality aEquality,
                                       String aValue) {
    super(operator, aAttribute, aEquality, aValue);
  }
  public TElLDAPSKeyserverSearchFilter(TSBLDAPSLogicalOperator operator,
                                       TSBLDAPSKeyserverAttribute aPGPAttribute,
                                       TSBLDAPSEquality aEquality,
                                       String aValue) {
    // The implicit no-argument super() has already run here, so the filter starts from the base
    // state and then holds this one condition.
    addCondition(operator, aPGPAttribute, aEquality, aValue);
  }
  // Maps the attribute's ordinal to its LDAP keyserver attribute name
  private String getPGPKeyAttribute(TSBLDAPSKeyserverAttribute aAttribute) {
    // Ordinals 0 to 11 each map to one name, so ordinal 4 gives "pgpUserID"; any other ordinal
    // gives an empty string, which addCondition passes on to the base unchanged.
    String result = "";
    switch (aAttribute.fpcOrdinal()) {
      case 0:
        result = "pgpCertID";
        break;
      case 1:
        result = "pgpDisabled";
        break;
      case 2:
        result = "pgpKeyID";
        break;
      case 3:
        result = "pgpKeyType";
        break;
      case 4:
        result = "pgpUserID";
        break;
      case 5:
        result = "pgpKeyCreateTime";
        break;
      case 6:
        result = "pgpSignerID";
        break;
      case 7:
        result = "pgpRevoked";
        break;
      case 8:
        result = "pgpSubKeyID";
        break;
      case 9:
        result = "pgpSubKeyID32";
        break;
      case 10:
        result = "pgpKeySize";
        break;
      case 11:
        result = "pgpKeyExpireTime";
        break;
      default:
        result = "";
    }
    return result;
  }
  public final void addCondition(TSBLDAPSLogicalOperator operator,
                                 TSBLDAPSKeyserverAttribute aPGPAttribute,
                                 TSBLDAPSEquality aEquality,
                                 String aValue) {
    String vAttributeName = getPGPKeyAttribute(aPGPAttribute);
    // Resolves to the inherited String overload rather than back to this method, because the
    // attribute is now a String.
    addCondition(operator, vAttributeName, aEquality, aValue);
    // Release the temporary attribute name
    String[] vAttributeNameRef = new String[1];
    ArrayHelper.initStrings(vAttributeNameRef, 0);
    vAttributeNameRef[0] = vAttributeName;
    // Runs only after the name has been handed to the base, so the release cannot come before its
    // use.
    SBUtils.releaseString(vAttributeNameRef);
  }
  @Override
  public void Destroy() {
    super.Destroy();
  }
  public TElLDAPSKeyserverSearchFilter() {
    super();
  }
  static {
    TElLDAPSKeyserverSearchFilter.fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {}
}
