/*
 * Converts one SAML condition between an editable two-field form and the matching SAML element.
 * conditionType selects the kind: 0 is audience restriction, 1 is one-time use and 2 is proxy
 * restriction. audienceText holds the multi-line payload. toCondition builds an element from these
 * fields, loadFrom fills the fields from an element, and reset sets type 0 with empty text.
 * copyFrom lets the state be cloned through the CloneableState base.
 */
package app.signing;

import obnorix.SAML.TElSAMLAudienceElement;
import obnorix.SAML.TElSAMLAudienceRestrictionElement;
import obnorix.SAML.TElSAMLConditionAbstractType;
import obnorix.SAML.TElSAMLOneTimeUseElement;
import obnorix.SAML.TElSAMLProxyRestrictionElement;

public final class SamlCondition extends CloneableState {
	public int conditionType;

	public String audienceText;

	public SamlCondition() {
		reset();
	}

	@Override()
	public final CloneableState newInstance() {
		return new SamlCondition();
	}

	@Override()
	public final void copyFrom(final CloneableState src) {
		SamlCondition source;
		source = (!(src instanceof SamlCondition) ? null : (SamlCondition) src);

		// Any src that is not a SamlCondition, null included, is rejected before either field is
		// copied.
		if (source == null) ValueUtils.throwInvalidObjectType();
		conditionType = source.conditionType;
		audienceText = source.audienceText;
	}

	public final TElSAMLConditionAbstractType toCondition() {
		TElSAMLConditionAbstractType result;

		if (conditionType == 0) {
			TElSAMLAudienceRestrictionElement ar;
			String[] values;
			int count;

			ar = new TElSAMLAudienceRestrictionElement();
			result = ar;
			// Each line of audienceText becomes one audience. A null split result adds no
			// audiences.
			values = SamlHelper.splitLines(audienceText);
			count = (values != null) ? values.length : 0;

			for (int index = 0; index <= count - 1; index++) {
				ar.getAudience(ar.addAudience()).setValue(values[index]);
			}
		} else if (conditionType == 1) {
			result = new TElSAMLOneTimeUseElement();
		} else if (conditionType == 2) {
			TElSAMLProxyRestrictionElement pr;
			String[] values;

			pr = new TElSAMLProxyRestrictionElement();
			result = pr;
			values = SamlHelper.splitLines(audienceText);

			// first line holds the proxy count, the following lines the audiences
			if (values != null && values.length > 0) {
				int count;

				// The first line is parsed as the proxy count, with 0 passed as the fallback
				// value.
				pr.setCount((int) ValueUtils.parseLongOr((long) (0), values[0]));
				count = values.length;

				for (int index = 1; index <= count - 1; index++) {
					pr.getAudience(pr.addAudience()).setValue(values[index]);
				}
			}
		} else {
			// Any other conditionType gives null rather than an exception.
			result = null;
		}

		return result;
	}

	public final void loadFrom(final TElSAMLConditionAbstractType condition) {
		int count;
		String text;
		String value;

		// Null or a non-condition argument is rejected before any field changes.
		if (!(condition instanceof TElSAMLConditionAbstractType)) ValueUtils.throwInvalidObjectType();
		// Both fields are cleared first, so a condition subtype not handled below leaves type 0
		// with empty text.
		conditionType = 0;
		audienceText = "";
		
		if ((condition instanceof TElSAMLAudienceRestrictionElement)) {
			conditionType = 0;
			count = (!(condition instanceof TElSAMLAudienceRestrictionElement) ? null : (TElSAMLAudienceRestrictionElement) condition).getAudienceCount();

			// Audiences are joined with CRLF and no trailing separator. For example, audiences a
			// and b give "a\r\nb", which toCondition splits back into two audiences.
			for (int index = 0; index <= count - 1; index++) {
				TElSAMLAudienceElement audience;

				audience = (!(condition instanceof TElSAMLAudienceRestrictionElement) ? null : (TElSAMLAudienceRestrictionElement) condition).getAudience(index);
				text = audienceText;
				value = audience.getValue();
				if (text == null) text = value;
				else if (value != null) text = text.concat(value);
				audienceText = text;
				if (index < (!(condition instanceof TElSAMLAudienceRestrictionElement) ? null : (TElSAMLAudienceRestrictionElement) condition).getAudienceCount() - 1) {
					text = audienceText;
					audienceText = (text == null) ? "\r\n" : text.concat("\r\n");
				}
			}
		} else if ((condition instanceof TElSAMLOneTimeUseElement)) {
			conditionType = 1;
		} else if ((condition instanceof TElSAMLProxyRestrictionElement)) {
			conditionType = 2;
			// The count becomes the first line and each audience is prefixed with CRLF. For
			// example, count 2 with audience x gives "2\r\nx", which matches the layout that
			// toCondition parses.
			audienceText = Integer.toString((!(condition instanceof TElSAMLProxyRestrictionElement) ? null : (TElSAMLProxyRestrictionElement) condition).getCount());
			count = (!(condition instanceof TElSAMLProxyRestrictionElement) ? null : (TElSAMLProxyRestrictionElement) condition).getAudienceCount();

			for (int index = 0; index <= count - 1; index++) {
				TElSAMLAudienceElement audience;

				audience = (!(condition instanceof TElSAMLProxyRestrictionElement) ? null : (TElSAMLProxyRestrictionElement) condition).getAudience(index);
				text = audienceText;
				text = (text == null) ? "\r\n" : text.concat("\r\n");
				value = audience.getValue();
				if (value != null) text = text.concat(value);
				audienceText = text;
			}
		}
	}

	public final void reset() {
		conditionType = 0;
		audienceText = "";
	}
}
