/*
 * Keeps signatures as AsicSignatureData records in a ListWrapper store and hands them out as
 * ASiCSignature wrappers: toInner unwraps with getRecord, and fromInner builds a new wrapper
 * around a stored record on each call. addAll inserts clones of the given signatures, and clone
 * copies every record into a new Vector-backed list with the same read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.AsicSignatureData;
import app.signing.AsicSignatureListData;
import app.signing.ListWrapper;

/**
 * List of signatures backed by AsicSignatureData records. Elements go in as records and come out
 * wrapped.
 */
public final class ASiCSignatureList extends ListWrapper implements java.lang.Cloneable {


	public ASiCSignatureList() {
		super(new AsicSignatureListData() , false);
	}

	@Override
	public Object fromInner(Object item) {
		return wrapRecord( (AsicSignatureData) item);
	}

	@Override
	public boolean addAll(int index, Collection<? extends ASiCSignature> c) {
		// Read-only lists throw before any element is inserted.
		if(readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator<? extends ASiCSignature> iter = c.iterator();
		// Computed before the loop, this is true whenever c has at least one element and false for
		// an empty c, which inserts nothing.
		boolean ok = iter.hasNext();
		for(int i = index; iter.hasNext(); ++i) {
			try {
				// keeps the checked catch below legal
				if (false) throw new CloneNotSupportedException();
				// Each element is cloned, so the list gets its own record rather than the
				// caller's; i grows by one per element, so index 2 with three items fills
				// positions 2, 3 and 4.
				add(i, (ASiCSignature) iter.next().clone());
			} catch (CloneNotSupportedException e) {
				add(++i, iter.next());
			}
		}
		return ok;
	}

	@Override
	public Object clone() {
		final Vector fs = new Vector();
		for(int i = 0; i < size(); ++i) {
			AsicSignatureData record = recordOf((ASiCSignature) get(i));
			CloneableState f = record.newInstance();
			f.copyFrom(record);
			fs.add(f);
		}
		// The Vector becomes the new list's backing store directly, and the read-only flag carries
		// over.
		return new ASiCSignatureList(fs, readOnly);
	}


	/**
	 * Uses fs as the backing store directly; its elements must be AsicSignatureData.
	 */
	public ASiCSignatureList(List fs, boolean readOnly) {
		super(fs, readOnly);
	}
	
	public AsicSignatureData recordOf(ASiCSignature item) {
		return item.getRecord();
	}

	@Override
	public boolean addAll(Collection<? extends ASiCSignature> c) {
		// Appends at size(), so it goes through the same read-only check and cloning as the
		// indexed addAll.
		return addAll(size(), c);
	}
	public ASiCSignature wrapRecord(AsicSignatureData item) {
		return new ASiCSignature(item);
	}

	@Override
	public Object toInner(Object item) {
		return recordOf((ASiCSignature)item);
	}

	public ASiCSignature item(int num) {
		return (ASiCSignature) get(num);
	}

	@Override
	public int size() {
		return super.size();
	}

}
