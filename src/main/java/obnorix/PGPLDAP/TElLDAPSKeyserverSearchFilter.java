/*
 * Builds LDAP search filters for a PGP keyserver by turning a keyserver attribute into its LDAP
 * attribute name and handing that name, with the operator, equality and value, to the generic
 * filter. The attribute-based constructor and addCondition share this path, so both produce the
 * same condition for the same arguments.
 */
package obnorix.PGPLDAP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.LDAP.TElLDAPSSearchFilter;
import obnorix.LDAP.TSBLDAPSEquality;
import obnorix.LDAP.TSBLDAPSLogicalOperator;

public class TElLDAPSKeyserverSearchFilter extends TElLDAPSSearchFilter {
	public TElLDAPSKeyserverSearchFilter() {
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	public TElLDAPSKeyserverSearchFilter(TSBLDAPSLogicalOperator Operator,
			String PropertyName, TSBLDAPSEquality Equality, String Value) {
		super(Operator, PropertyName, Equality, Value);
	}

	public TElLDAPSKeyserverSearchFilter(TSBLDAPSLogicalOperator Operator,
			TSBLDAPSKeyserverAttribute Property, TSBLDAPSEquality Equality,
			String Value) {
		addCondition(Operator, Property, Equality, Value);
	}

	public final void addCondition(TSBLDAPSLogicalOperator Operator,
			TSBLDAPSKeyserverAttribute Property, TSBLDAPSEquality Equality,
			String Value) {
		String s = "";
		// Each attribute ordinal from 0 to 11 maps to one pgp-prefixed LDAP attribute name; any
		// other ordinal falls through to an empty name, which is still passed on as a condition.
		// For example, ordinal 4 yields "pgpUserID".
		switch (Property.fpcOrdinal()) {
		case 0: {
			s = "pgpCertID";
			break;
		}
		case 1: {
			s = "pgpDisabled";
			break;
		}
		case 2: {
			s = "pgpKeyID";
			break;
		}
		case 3: {
			s = "pgpKeyType";
			break;
		}
		case 4: {
			s = "pgpUserID";
			break;
		}
		case 5: {
			s = "pgpKeyCreateTime";
			break;
		}
		case 6: {
			s = "pgpSignerID";
			break;
		}
		case 7: {
			s = "pgpRevoked";
			break;
		}
		case 8: {
			s = "pgpSubKeyID";
			break;
		}
		case 9: {
			s = "pgpSubKeyID32";
			break;
		}
		case 10: {
			s = "pgpKeySize";
			break;
		}
		case 11: {
			s = "pgpKeyExpireTime";
			break;
		}
		default:
			s = "";
		}

		super.addCondition(Operator, s, Equality, Value);

		String[] sRef = new String[1];
		ArrayHelper.initStrings(sRef, 0);
		sRef[0] = s;
		SBUtils.releaseString(sRef);
	}

	static public void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
