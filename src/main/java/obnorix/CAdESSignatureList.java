/*
 * Presents a list of native app.signing.CmsOptions states as CAdESSignature objects: convertIn and
 * convertOut map elements each way through toNative and fromNative, and item casts what get
 * returns. clone copies each state with newInstance then copyFrom into a Vector and wraps it with
 * the same readOnly flag. addAll inserts clones of the given signatures, or throws
 * UnsupportedOperationException when the list is read-only.
 */
package obnorix;

import java.util.Iterator;
import java.util.Vector;

final public class CAdESSignatureList extends app.signing.ListWrapper implements Cloneable {

public app.signing.CmsOptions toNative(CAdESSignature p) {

	return p.getState();
}

public CAdESSignature fromNative(app.signing.CmsOptions p) {

	return new CAdESSignature(p);
}

public Object clone() {

	Vector coll = new Vector();
	for (int i = 0; i < size(); i++){

		app.signing.CmsOptions st = toNative(item(i));
		app.signing.CloneableState nst = st.newInstance();
		nst.copyFrom(st);
		coll.add(nst);
	}

	return new CAdESSignatureList(coll, readOnly);
}

public boolean addAll(int index, java.util.Collection<? extends CAdESSignature> coll){

	if (readOnly){
	
		throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
	}
	Iterator<? extends CAdESSignature> elements = coll.iterator();
	// The result is true only when the collection is non-empty; an empty one adds nothing and
	// returns false.
	boolean res = elements.hasNext();
	while (elements.hasNext()) {

		// index rises after each insert, so the order is kept: adding [a, b] at 2 puts a at 2 and
		// b at 3.
		add(index++, (CAdESSignature) elements.next().clone());
	}
	return res;
}

public boolean addAll(java.util.Collection<? extends CAdESSignature> coll){

	return addAll(size(), coll);
}

public Object convertIn(Object p) {

	return toNative((CAdESSignature)p);
}

public Object convertOut(Object p) {

	return fromNative((app.signing.CmsOptions)p);
}

public CAdESSignatureList(java.util.List coll, boolean readOnly) {

	super(coll, readOnly);
}

public CAdESSignatureList() {

	super(new app.signing.ChildList(), false);
}

public CAdESSignature item(int Index){

	return (CAdESSignature) get(Index);
}

public int size(){

	return super.size();
}


}
