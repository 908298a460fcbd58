/*
 * Presents a list of JsonHeaderPair cores as JWSettings objects: convertIn unwraps a JWSettings to
 * its core and convertOut wraps a core in a new JWSettings that shares it. Bulk inserts store
 * clones of the given settings, and clone copies every core into a new list with the same
 * read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.JsonHeaderPair;
import app.signing.JsonHeaderPairList;
import app.signing.ListWrapper;

public final class JWSettingsList extends ListWrapper implements Cloneable {
	public Object convertOut(Object obj){
		return (toSettings((JsonHeaderPair)obj));
	}
	
	/**
	 * Read-only lists throw before any change; otherwise clones go in at increasing positions,
	 * e.g. addAll(2, [a, b]) places copies at 2 and 3, and the result is true only for a non-empty
	 * collection.
	 */
	public boolean addAll(int index, Collection c){
		if (readOnly)
			 throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator i = c.iterator();
		boolean result = i.hasNext();
		while (i.hasNext())
			add(index++, ((JWSettings)i.next()).clone());
		return result;
	}
	
	/**
	 * Collects copied cores rather than wrappers, since the new list stores cores.
	 */
	public Object clone() {
		Vector l = new Vector();
		for (int i=0;i<size();i++){
			JsonHeaderPair core = toCore((JWSettings)get(i));
			CloneableState copy = core.newInstance();
			copy.copyFrom(core);
			l.add(copy);
		}
		return new JWSettingsList(l, this.readOnly);
	}
	
	public JWSettingsList(final List list, final boolean readOnly) {
		super(list, readOnly);
	}
	
	public JWSettingsList() {
		// The default list is writable and backed by a new empty JsonHeaderPairList.
		super(new JsonHeaderPairList(), false);
	}
	
	public JsonHeaderPair toCore(JWSettings value) {
	    return (JsonHeaderPair) value.getCore();
	}

	public boolean addAll(Collection c) {
        return addAll(size(), c);
	}
	
	/**
	 * Each call builds a new wrapper over the same core, so wrappers for one element differ as
	 * objects but share state.
	 */
	public JWSettings toSettings(JsonHeaderPair value) {
		return new JWSettings(value);
	}
	
	public Object convertIn(Object value) {
		return (toCore((JWSettings) value));
	}
	
	public JWSettings item(int index){
		return (JWSettings)get(index);
	}
	public int size(){
		return super.size();
	}
}
