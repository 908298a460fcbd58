/*
 * Stores the accepted spellings of one URI (a default, a latest and aliases) and tests a string
 * against them. An instance built from a base and an anchor appends the anchor to the base's
 * default and latest. isEqual on such an instance strips the anchor and asks the base, so checks
 * walk down to a root instance.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * Represents a URI together with its default version, its latest version
 * and a list of other versions (aliases) of it.
 * <p>
 * A URI built from a base URI and an anchor takes the versions of the base URI
 * with the anchor appended.
 */
public class TElVersionURI extends DestructibleObject {
	static {
		fpc_init_typed_consts_helper();
	}

	public TElVersionURI() {
	}

	public TElVersionURI(String ADefaultVersion, String ALatestVersion, String[] AVersions) {
		FBaseURI = null;
		FAnchor = SBStrUtils.EmptyString;
		FDefaultVersion = ADefaultVersion;
		FLatestVersion = ALatestVersion;
		// A null AVersions gives an empty alias list.
		String[] newVersions = new String[(AVersions != null) ? AVersions.length : 0];
		ArrayHelper.initStrings(newVersions, 0);
		FVersions = (String[]) ArrayHelper.resizeArray(FVersions, newVersions, false, true);
		for (int i = 0; i <= ((AVersions != null) ? AVersions.length : 0) - 1; i++)
			FVersions[i] = AVersions[i];
	}

	public TElVersionURI(TElVersionURI ABaseURI, String anAnchor) {
		FBaseURI = ABaseURI;
		FAnchor = anAnchor;
		String[] refLatest = { FLatestVersion };
		ArrayHelper.concat(FBaseURI.getLatestVersion(), FAnchor, refLatest);
		FLatestVersion = refLatest[0];
		// a trailing '#' of the base default version is dropped before appending the anchor
		String[] refDefault = { FDefaultVersion };
		// The base default must be non-empty, since its last character is read. For example, base
		// "urn:a#" with anchor "#x" gives "urn:a#x".
		if (FBaseURI.getDefaultVersion().charAt(
				((FBaseURI.getDefaultVersion() == null) ? 0 : FBaseURI.getDefaultVersion().length()) - 1) != '#')
			ArrayHelper.concat(FBaseURI.getDefaultVersion(), FAnchor, refDefault);
		else
			ArrayHelper.concat(SBStrUtils.stringSubstring(FBaseURI.getDefaultVersion(), 1,
					((FBaseURI.getDefaultVersion() == null) ? 0 : FBaseURI.getDefaultVersion().length()) - 1),
					FAnchor, refDefault);
		FDefaultVersion = refDefault[0];

		// Aliases are copied from the base unchanged, without the anchor; isEqual on a derived
		// instance never reads them and relies on the base instead.
		String[] newVersions = new String[(ABaseURI.FVersions != null) ? ABaseURI.FVersions.length : 0];
		ArrayHelper.initStrings(newVersions, 0);
		FVersions = (String[]) ArrayHelper.resizeArray(FVersions, newVersions, false, true);

		for (int i = 0; i <= ((FVersions != null) ? FVersions.length : 0) - 1; i++)
			FVersions[i] = ABaseURI.FVersions[i];
	}

	@Override
	public void Destroy() {
		FBaseURI = null;
		String[] refAnchor = { FAnchor };
		SBUtils.releaseString(refAnchor);
		FAnchor = refAnchor[0];
		String[] refLatest = { FLatestVersion };
		SBUtils.releaseString(refLatest);
		FLatestVersion = refLatest[0];
		String[] refDefault = { FDefaultVersion };
		SBUtils.releaseString(refDefault);
		FDefaultVersion = refDefault[0];
		String[][] refVersions = { FVersions };
		SBUtils.releaseArray(refVersions);
		FVersions = refVersions[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * FBaseURI is null for a root instance and set for one derived with an anchor, and it selects
	 * the branch taken in isEqual.
	 */
	TElVersionURI FBaseURI;
	String FAnchor;
	String FLatestVersion;
	String FDefaultVersion;
	String[] FVersions;

	public final boolean isEqual(String AURI) {
		boolean result;
		String s;
		int ll;
		int alen;
		int i;

		// AURI must not be null; a match with the default version counts in both modes.
		result = AURI.equals(FDefaultVersion);
		if (result)
			return result;
		if (FBaseURI == null) {
			result = AURI.equals(FLatestVersion);
			if (result)
				return result;

			// Only the alias comparison ignores a trailing '#': "urn:a#" matches the alias "urn:a"
			// but not a latest version "urn:a".
			ll = AURI.length();
			if (ll > 0) {
				if (AURI.charAt(ll - 1) == '#') {
					AURI = AURI.substring(0, ll - 1);
				}

				ll = (FVersions != null) ? FVersions.length : 0;
				for (i = 0; i <= ll - 1; i++) {
					result = AURI.equals(FVersions[i]);
					if (result)
						break;
				}
				SBUtils.releaseString(new String[] { AURI });
			}

		} else {
			// For a derived URI the input must be longer than the anchor and end with it, and the
			// part before the anchor is checked against the base. With anchor "#x", "urn:a#x"
			// gives ll 5, tail "#x", then base.isEqual("urn:a").
			ll = AURI.length() - ((FAnchor == null) ? 0 : FAnchor.length());
			if (ll > 0) {
				result = true;
				s = AURI.substring(ll);
				alen = (FAnchor == null) ? 0 : FAnchor.length();
				for (i = 0; i <= alen - 1; i++) {
					result = FAnchor.charAt(i) == s.charAt(i);
					if (!result)
						break;
				}

				if (result) {
					s = SBStrUtils.stringSubstring(AURI, 1, ll);
					result = FBaseURI.isEqual(s);
				}
			}
		}
		return result;
	}

	public String getDefaultVersion() {
		return FDefaultVersion;
	};

	public String getLatestVersion() {
		return FLatestVersion;
	};

	/**
	 * Only the default has a setter; latest and aliases keep their constructed values.
	 */
	public void setDefaultVersion(String value) {
		FDefaultVersion = value;
	};
}
