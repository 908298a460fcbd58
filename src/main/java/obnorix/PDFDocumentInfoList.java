/*
 * Keeps a list of PDFDocumentInfo wrappers over PdfSecurityInfo objects held in a backing list,
 * and ListWrapper converts between the two through fromNative and toNative. The addAll overloads
 * insert each incoming element's clone at consecutive positions. clone() deep-copies every
 * underlying PdfSecurityInfo through newInstance and copyFrom into a Vector, and keeps the
 * read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.DocumentInfoVector;
import app.signing.ListWrapper;
import app.signing.PdfSecurityInfo;

@SuppressWarnings("all")
public final class PDFDocumentInfoList extends ListWrapper implements Cloneable {

    /**
     * Starts as an empty, writable list backed by a DocumentInfoVector.
     */
    public PDFDocumentInfoList() {
        super(new DocumentInfoVector(), false);
    }

    public PDFDocumentInfo wrap( PdfSecurityInfo  p) {
        return new PDFDocumentInfo(p);
    }

    public PDFDocumentInfoList( List  p, boolean readOnly) {
        super(p, readOnly);
    }

    public PdfSecurityInfo unwrap(PDFDocumentInfo info) {
        return info.getInfo();
    }

    @Override
    public Object fromNative(Object e) {
        return wrap((PdfSecurityInfo) e);
    }

    @Override
    public Object toNative(Object e) {
        return unwrap((PDFDocumentInfo) e);
    }

    public PDFDocumentInfo item(int index) {
            return (PDFDocumentInfo) get(index);
        }

    /**
     * A read-only list rejects the call. The result is true only when the collection has elements.
     * Because index increases after each insert, the order is kept: inserting [a, b] at index 2
     * puts a's clone at 2 and b's clone at 3.
     */
    public boolean addAll(int index, Collection<? extends PDFDocumentInfo> li) {
        if (readOnly)	throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

        Iterator<? extends PDFDocumentInfo> lit = li.iterator();
        boolean result = lit.hasNext();
        while (lit.hasNext()) {
            try {
                // clone() declares no checked exception; this keeps the fallback below compilable
                if (false) throw (CloneNotSupportedException) null;
                add(index++, (PDFDocumentInfo)lit.next().clone());
            }
            catch (CloneNotSupportedException ce) {
                add(index++, lit.next());
            }
        }
        return result;
    }

    public boolean addAll(Collection<? extends PDFDocumentInfo> li) {
        // Appends by inserting at the current size.
        return addAll(size(), li);
    }

    /**
     * Each element is copied at the PdfSecurityInfo level (a new instance filled by copyFrom), so
     * the copy and the original share no element state.
     */
    public Object clone() {
        Vector vec = new Vector();
        for (int i=0; i < size(); i++) {
            PdfSecurityInfo element = unwrap((PDFDocumentInfo)get(i));
            CloneableState copy = element.newInstance();
            copy.copyFrom(element);
            vec.add(copy);
        }
        return new PDFDocumentInfoList(vec, readOnly);
    }

    @Override
    public int size() {
        return super.size();
        
    }
}
