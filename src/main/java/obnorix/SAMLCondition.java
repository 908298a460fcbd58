/*
 * Presents a SamlCondition as two properties, a condition string and a type code, reading and
 * writing the data object's fields directly. Five int constants from 0 to 4 name the type codes;
 * setConditionType stores any int without checking against them.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SamlCondition;

public class SAMLCondition implements Cloneable {
	@Override
	public Object clone() {
		SamlCondition data = getConditionData();
		CloneableState copy = data.newInstance();
		copy.copyFrom(data);
		return new SAMLCondition((SamlCondition) copy);

	}

	/**
	 * Read from audienceText whatever the condition type is.
	 */
	public String getCondition() {

		return conditionData.audienceText;
	}

	public int getConditionType() {

		return conditionData.conditionType;
	}

	public void setCondition(String newValue) throws ObnoRixException {
		try {

			conditionData.audienceText = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * An OperationException is turned into an ObnoRixException, as in setCondition.
	 */
	public void setConditionType(int newValue) throws ObnoRixException {
		try {

			conditionData.conditionType = newValue;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public SamlCondition getConditionData() {
		return conditionData;
	}

	public SAMLCondition(SamlCondition data) {
		conditionData = data;

	}

	public static final int csctAudienceRestriction = 0;

	public static final int csctOneTimeUse = 1;

	public static final int csctProxyRestriction = 2;

	public static final int csctNotBefore = 3;

	public static final int csctNotOnOrAfter = 4;

	/**
	 * Starts with a new SamlCondition, never null.
	 */
	public SAMLCondition() {
		conditionData = null;
		conditionData = new SamlCondition();

	}

	private SamlCondition conditionData;
}
