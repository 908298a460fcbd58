/*
 * Exposes JadesSignatureOptions records as JAdESSignature objects. The constructor takes the
 * backing List, which holds records, as clone shows by filling a Vector with copies. item returns
 * entries typed as JAdESSignature. toRecord pulls the options out of a signature, and wrap builds
 * a new JAdESSignature around them; convertIn and convertOut delegate to these. The read-only flag
 * from construction blocks addAll and is kept by clone.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.ExtendedSettingsType;
import app.signing.JadesSignatureOptions;
import app.signing.ListWrapper;

public final class JAdESSignatureList extends ListWrapper implements Cloneable {

	public JadesSignatureOptions toRecord(JAdESSignature aValue) {
		return aValue.getSignature();
	}

	public JAdESSignature wrap(JadesSignatureOptions aValue) { 
		return new JAdESSignature(aValue);
	}

	@Override
	public Object convertIn(Object aValue) {
		return toRecord((JAdESSignature) aValue);
	}

	@Override
	public Object convertOut(Object aValue) {
		return wrap((JadesSignatureOptions) aValue);
	}

	@Override
	public boolean addAll(Collection<? extends JAdESSignature> aCollection) {
		// Appending is an insert at size(), so the same cloning and read-only check apply.
		return addAll(size(), aCollection);
	}

	@Override
	public boolean addAll(int aIndex, Collection<? extends JAdESSignature> aCollection) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		Iterator<? extends JAdESSignature> iter = aCollection.iterator();
		// Fixed before inserting: an empty collection gives false and leaves the list as it was.
		boolean ret = iter.hasNext();
		for (int i = aIndex; iter.hasNext(); i++)
			try {
				// clone() declares no checked exception; this keeps the handler below legal
				if (false)
					throw new CloneNotSupportedException();
				// JAdESSignature.clone copies its options record, so each inserted entry is
				// independent of the caller's signature. For addAll(0, [s1, s2]), s1's copy goes
				// to 0 and s2's to 1.
				add(i, (JAdESSignature) iter.next().clone());
			} catch (CloneNotSupportedException e) {
				add(i+1, iter.next());
				i++;
			}

		return ret;
	}

	public JAdESSignature item(int aIndex) {
		return (JAdESSignature) get(aIndex);
	}

	@Override
	public int size() {
		return super.size();
	}

	public JAdESSignatureList(List aList, boolean aIsReadOnly) {
		super(aList, aIsReadOnly);
	}
	
	/**
	 * Default constructor for this list
	 */
	public JAdESSignatureList() {
		// Starts empty and writable on a new ExtendedSettingsType as the backing list.
		super(new ExtendedSettingsType(), false);
	}

	@Override
	public Object clone() {
		List list = new Vector();
		for (int i = 0; i < size(); i++) {
			JadesSignatureOptions original = toRecord((JAdESSignature) get(i));
			// Every record is duplicated with newInstance and copyFrom, so changes made through
			// the cloned list do not touch this one's signatures.
			JadesSignatureOptions copy = (JadesSignatureOptions) original.newInstance();
			copy.copyFrom(original);
			list.add(copy);
		}

		return new JAdESSignatureList(list, readOnly);
	}

}
