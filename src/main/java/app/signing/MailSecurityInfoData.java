package app.signing;

import java.util.Date;

import obnorix.Base.SBDateUtils;

/**
 * Copyable settings record; the constructor starts it at the values set in resetDefaults.
 */
public final class MailSecurityInfoData extends CloneableState {
		public int mode;

		public int level;

		public Date timestamp;

		public boolean enabled;

		public String subject;

		public String issuer;

		public int count;

		public boolean flag;

		public String description;

		@Override
		public final CloneableState newInstance() {
			return new MailSecurityInfoData();
		}

		/**
		 * Defaults: level 3, count 1, timestamp at the zero OLE date, strings empty, flags off.
		 */
		public final void resetDefaults() {
			mode = 0;
			level = 3;
			timestamp = ValueUtils.fromOleDate(0d);
			enabled = false;
			subject = "";
			issuer = "";
			count = 1;
			flag = false;
			description = "";
		}

		@Override
		public final void copyFrom(CloneableState other) {
			// Null resets to defaults, another MailSecurityInfoData is copied field by field, and
			// any other type throws.
			if (other == null)
				resetDefaults();
			else if ((other instanceof MailSecurityInfoData)) {
				// The outer instanceof test has already passed, so these casts always succeed.
				mode = (!(other instanceof MailSecurityInfoData) ? null
						: (MailSecurityInfoData) other).mode;
				level = (!(other instanceof MailSecurityInfoData) ? null
						: (MailSecurityInfoData) other).level;
				// The Date is cloned so that the two objects do not share one mutable instance.
				timestamp = SBDateUtils
						.dateTimeClone((!(other instanceof MailSecurityInfoData) ? null
								: (MailSecurityInfoData) other).timestamp);
				enabled = (!(other instanceof MailSecurityInfoData) ? null
						: (MailSecurityInfoData) other).enabled;
				subject = (!(other instanceof MailSecurityInfoData) ? null
						: (MailSecurityInfoData) other).subject;
				issuer = (!(other instanceof MailSecurityInfoData) ? null
						: (MailSecurityInfoData) other).issuer;
				count = (!(other instanceof MailSecurityInfoData) ? null
						: (MailSecurityInfoData) other).count;
				flag = (!(other instanceof MailSecurityInfoData) ? null
						: (MailSecurityInfoData) other).flag;
				description = (other instanceof MailSecurityInfoData ? (MailSecurityInfoData) other
						: null).description;
			} else
				ValueUtils.throwInvalidObjectType();
		}

		public MailSecurityInfoData() {
			resetDefaults();
		}
	}
