/*
 * Holds requested authentication context settings and writes them into a SAML authentication
 * query. The constructor and reset set both string fields to empty. copyFrom duplicates all four
 * fields from another instance. applyToQuery sets the session index and, when needed, builds a
 * requested-context element.
 */
package app.signing;

import obnorix.SAML.TElSAMLAuthnQueryElement;
import obnorix.SAML.TElSAMLRequestedAuthnContextElement;

public final class SamlAuthnContextSettings extends CloneableState {
    public int refType;
    public String classRefs;
    public int comparison;
    public String sessionIndex;

    @Override
    public CloneableState newInstance() {
        return new SamlAuthnContextSettings();
    }

    @Override
    public void copyFrom(CloneableState other) {
        // Any other type is rejected through ValueUtils.throwInvalidObjectType.
        if (other instanceof SamlAuthnContextSettings) {
            SamlAuthnContextSettings src = (SamlAuthnContextSettings) other;
            SamlAuthnContextSettings src1 = (SamlAuthnContextSettings) other;
            refType = src.refType;
            classRefs = ((SamlAuthnContextSettings) other).classRefs;
            comparison = ((SamlAuthnContextSettings) other).comparison;
            sessionIndex = src1.sessionIndex;
        } else {
            ValueUtils.throwInvalidObjectType();
        }
    }

    public void applyToQuery(TElSAMLAuthnQueryElement query) {
        query.setSessionIndex(sessionIndex);

        // classRefs holds one class reference per line, and splitLines turns it into the list
        // added below.
        String[] classes = SamlHelper.splitLines(classRefs);
        // && binds tighter than ||, so a context element is created when at least one class exists
        // or comparison is nonzero. With an empty classRefs and comparison 0, the query only gets
        // its session index.
        if (classes != null && classes.length > 0 || comparison != 0) {
            query.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());

            int classCount = (classes == null) ? 0 : classes.length;
            for (int i = 0; i < classCount; i++) {
                query.getRequestedAuthnContext().getList().add(classes[i]);
            }

            // refType accepts only 0, 1 and 2. Any other value raises error 30408708 after the
            // element and its classes are already on the query.
            short refTypeValue;
            if (refType == 0)
                refTypeValue = 0;
            else if (refType == 1)
                refTypeValue = 1;
            else if (refType == 2)
                refTypeValue = 2;
            else {
                ValueUtils.raiseError(30408708, "Invalid SAML binding type");
                throw null;
            }
            query.getRequestedAuthnContext().setRefType(refTypeValue);

            // comparison accepts 0 to 4. For example, 5 raises the same error as a bad refType,
            // after refType has been set.
            short comparisonValue;
            if (comparison == 0)
                comparisonValue = 0;
            else if (comparison == 1)
                comparisonValue = 1;
            else if (comparison == 2)
                comparisonValue = 2;
            else if (comparison == 3)
                comparisonValue = 3;
            else if (comparison == 4)
                comparisonValue = 4;
            else {
                ValueUtils.raiseError(30408708, "Invalid SAML binding type");
                throw null;
            }
            query.getRequestedAuthnContext().setComparison(comparisonValue);
        }
    }

    public SamlAuthnContextSettings() {
        reset();
    }

    /**
     * Only the strings are cleared; refType and comparison keep their values, which are 0 in a new
     * object.
     */
    public void reset() {
        classRefs = "";
        sessionIndex = "";
    }
}
