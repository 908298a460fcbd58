/*
 * Keeps a list of PDFPage wrappers over PageInfoEntry objects in a backing list, and ListWrapper
 * converts between the two through fromNative and toNative. The addAll overloads insert each
 * incoming page's clone at consecutive positions. clone() deep-copies every underlying
 * PageInfoEntry through newInstance and copyFrom into a Vector, and keeps the read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.PageInfoEntry;
import app.signing.PDFPageStore;

public final class PDFPageList extends ListWrapper  implements Cloneable {
	
	public PDFPage wrap( PageInfoEntry  p) {
		return new PDFPage(p);
	}

	public PDFPageList( List  p, boolean readOnly) {
		super(p, readOnly);
	}

	public PageInfoEntry unwrap(PDFPage page) {
		return page.getPage();
	}

	@Override
	public Object fromNative(Object e) {
		return wrap((PageInfoEntry) e);
	}

	@Override
	public Object toNative(Object e) {
		return unwrap((PDFPage) e);
	}

	/**
	 * Returns the wrapper that get produces through fromNative for that position.
	 */
	public PDFPage item(int index) {
        return (PDFPage) get(index);
    }
	
	/**
	 * Empty list with the read-only flag off, backed by a PDFPageStore.
	 */
	public PDFPageList() {
		super(new PDFPageStore(), false);
	}
	
	/**
	 * A read-only list rejects the call. The result is true only when the collection has elements.
	 * Because index increases after each insert, the order is kept: inserting [p, q] at index 0
	 * puts p's clone at 0 and q's clone at 1.
	 */
	public boolean addAll(int index, Collection<? extends PDFPage> li) {
        if (readOnly)	throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

        Iterator<? extends PDFPage> lit = li.iterator();
        boolean result = lit.hasNext();
        while (lit.hasNext()) {
            try {
                // clone() declares no checked exception; this keeps the fallback below compilable
                if (false) throw (CloneNotSupportedException) null;
                add(index++, (PDFPage)lit.next().clone());
            }
            catch (CloneNotSupportedException ce) {
                add(index++, lit.next());
            }
        }
        return result;
    }

	public boolean addAll(Collection<? extends PDFPage> li) {
		// Appends by inserting at the current size.
		return addAll(size(), li);
	}
	
	
	
	/**
	 * Each page is copied at the PageInfoEntry level, so the copy and the original share no page
	 * state.
	 */
	public Object clone() {
		Vector vec = new Vector();
        for (int i=0; i < size(); i++) {
            PageInfoEntry element = unwrap((PDFPage)get(i));
            CloneableState copy = element.newInstance();
            copy.copyFrom(element);
            vec.add(copy);
        }
        return new PDFPageList(vec, readOnly);
	}
	
	@Override
    public int size() {
        return super.size();
    }
}
