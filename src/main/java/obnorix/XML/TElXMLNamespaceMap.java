/*
 * Keeps two parallel string lists in which the prefix at each index maps to the URI at the same
 * index, so every change adds or removes in both lists together. Lookups take the first matching
 * entry in either direction and return an empty string when none exists. Unless defaults are
 * turned off, the map starts with the empty prefix bound to the empty URI and xml bound to its
 * standard namespace, and clear restores those.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/** 
 * Maps namespace prefixes to namespace URIs.
 *  URL can be an empty string.
 * 
 */
public class TElXMLNamespaceMap extends DestructibleObject {
	protected TElStringList FPrefixes;
	protected TElStringList FURIs;
	/**
	 * When true, the empty prefix may be bound to a non-empty URI.
	 */
	protected boolean FAllowDefaultPrefixOverride;
	/**
	 * When true, neither the constructor nor clear adds the default entries.
	 */
	protected boolean FNoDefaultPrefixes;

	/**
	 * The flags are set before the default entries are added, since addNamespace reads
	 * FAllowDefaultPrefixOverride.
	 */
	public TElXMLNamespaceMap() {
		FNoDefaultPrefixes = false;
		FAllowDefaultPrefixOverride = false;
		FPrefixes = new TElStringList();
		FURIs = new TElStringList();
		addNamespace("", "");
		addNamespace("xml", "http://www.w3.org/XML/1998/namespace");
	}

	public final void addNamespace (String prefix, String uri) {
		addNamespace(prefix, uri, true);
	}

	public TElXMLNamespaceMap(boolean NoDefaultPrefixes, 
		boolean AllowDefaultPrefixOverride) {
		FPrefixes = new TElStringList();
		FURIs = new TElStringList();
		FNoDefaultPrefixes = NoDefaultPrefixes;
		FAllowDefaultPrefixOverride = AllowDefaultPrefixOverride;
		if (!NoDefaultPrefixes) {
			addNamespace("", "");
			addNamespace("xml", "http://www.w3.org/XML/1998/namespace");
		}
	}

	/**
	 * With ARewrite set an existing prefix gets the new URI in place; otherwise, or for a new
	 * prefix, a pair is appended, so a duplicate prefix stays hidden behind the earlier entry in
	 * findNamespace. Binding a null or empty prefix to a non-empty URI fails unless overrides are
	 * allowed.
	 */
	public final void addNamespace (String APrefix, String AURI, 
		boolean ARewrite) {
		int indx;

		if (((APrefix == null) || (APrefix.length() == 0)) && 
				(AURI != null) && (AURI.length() > 0) && 
				(!FAllowDefaultPrefixOverride)) {
			throw new EElXMLError(725056, 
				"Cannot override default prefix");
				
		}
		indx = FPrefixes.indexOf(APrefix);
		if((indx < 0) || (!ARewrite)) {
			FPrefixes.add(APrefix);
			FURIs.add(AURI);
		}
		else {
			FURIs.setString(indx, AURI);
		}
	}

	/**
	 * Copies each entry of source in order except those with an empty prefix; with three entries
	 * high is 2 and cntr runs 0, 1, 2.
	 */
	public final void add (TElXMLNamespaceMap source, boolean rewrite) {
		int cntr;
		int high;
				
		high = source.getCount() - 1;
		cntr = -1;
		if (high>=0){
			do {
				cntr = cntr + 1;
				if ((source.getPrefix(cntr) != null) && 
						(source.getPrefix(cntr).length() > 0)) {
					addNamespace(source.getPrefix(cntr), 
					source.getURI(cntr), rewrite);
				}
			} while (high > cntr);
		}
	}

	public final void clear() {
		FPrefixes.clear();
		FURIs.clear();

		if (!FNoDefaultPrefixes) {
			addNamespace("", "");
			addNamespace("xml", "http://www.w3.org/XML/1998/namespace");
		}		
	}

	/**
	 * An unknown prefix and a prefix bound to the empty URI both give "", so the result cannot
	 * tell them apart.
	 */
	public final String findNamespace(String prefix) {
		int index;

		index = FPrefixes.indexOf(prefix);
		if (index<0){
			return "";
		}
		else {
			return FURIs.getString(index);
		}
	}

	public final String findPrefix(String uri) {		
		int index;

		index = FURIs.indexOf(uri);
		if (index<0){
			return "";
		}
		else {
			return FPrefixes.getString(index);
		}
	}

	public final int getCount() {
		int result;
		result = FPrefixes.getCount();
		return result;
	}

	public final String getPrefix(int index) {
		String result;
		result = null;
		if ((index < 0) || (FPrefixes.getCount() <= index))
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);
		else
			result = FPrefixes.getString(index);
		return result;
	}

	public final String getURI(int index) {
		String result;

		result = null;
		if ((index<0) || (FURIs.getCount()<=index))	
			throw new EElXMLError(724995, "Index out of bounds (%d).", index);		
		else
			result = FURIs.getString(index);
		return result;
	}

	public final void removeNamespace(String prefix) {
		int index;
		index = FPrefixes.indexOf(prefix);
		if (index >= 0) {
	      FPrefixes.removeAt(index);
	      FURIs.removeAt(index);
		}
	}

	@Override
	public void Destroy() {
		Object[] param;

		param = new Object[] {FPrefixes};
	    SBUtils.freeAndNil(param);
	    FPrefixes = (obnorix.Base.TElStringList)param[0];
	    param = new Object[] {FURIs};
	    SBUtils.freeAndNil(param);
	    FURIs = (obnorix.Base.TElStringList)param[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper () {
		
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
