/*
 * Exposes a store of app.signing.NameIdRequestData objects as a list of SAMLManageNameIDRequest
 * wrappers, converting in each direction through convertIn (unwrap) and convertOut (wrap). A
 * wrapper holds the same data object that sits in the list, which is why addAll inserts clones of
 * incoming requests and clone copies each data object before building a second list with the same
 * read-only flag.
 */
package obnorix;

public final class SAMLManageNameIDRequestList extends app.signing.ListWrapper implements Cloneable {
	public SAMLManageNameIDRequestList() {
		super(new app.signing.SAMLManageNameIDRequestStore(), false);
	}
	
	@Override
	public int size() {
		return super.size();
	}
	
	public SAMLManageNameIDRequest item( int i ) {
		// The cast holds because convertOut turns every stored NameIdRequestData into a
		// SAMLManageNameIDRequest.
		return (SAMLManageNameIDRequest) this.get( i );
	}
	
	@Override
	public boolean addAll( java.util.Collection<? extends SAMLManageNameIDRequest> sl ) {
		// Appending is an insert at the current size.
		return this.addAll( this.size(), sl );
	}
	
	@Override
	public boolean addAll( int index, java.util.Collection<? extends SAMLManageNameIDRequest> sl ) {
		if ( this.readOnly )
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
	
		java.util.Iterator<? extends SAMLManageNameIDRequest> i = sl.iterator();
	
		if ( i.hasNext() ) {
			int tcount = 0;
			while (i.hasNext()) {
	    		try {
	    			// keeps the CloneNotSupportedException handler below valid for the compiler
	    			if ( false )
	    				throw (CloneNotSupportedException) null;
	    			SAMLManageNameIDRequest p = i.next();
	    			Object clone = p.clone();
	    			// Each new item goes after those already added from this batch; starting at
	    			// index 0 with two items, they end up at 0 and 1.
	    			this.add( index + tcount, (SAMLManageNameIDRequest) clone );
	    			++tcount;
	    		} catch (CloneNotSupportedException e) {
	    			this.add( index + tcount + 1, i.next() );
	    			tcount += 2;
	    		}
	    	}
	
			// The result is true whenever the collection had at least one element.
			return true;
		}
	
		return false;
	}
	
	
	@SuppressWarnings("all")
	@Override
	public Object clone() {
		java.util.Vector v = new java.util.Vector();
		for ( int i = 0; i < this.size(); ++i ) {
			app.signing.NameIdRequestData src = this.unwrap( this.item( i ) );
			app.signing.CloneableState dst = src.newInstance();
			dst.copyFrom(src);
			v.add( dst );
		}
	
		// The copies sit in a Vector that is handed to the list constructor along with this list's
		// read-only state.
		return new SAMLManageNameIDRequestList(v, this.readOnly);
	}
	
	@SuppressWarnings("all")
	public app.signing.NameIdRequestData unwrap( SAMLManageNameIDRequest i ) {
		return i.getData();
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertOut(Object  item) {
		return this.wrap( (app.signing.NameIdRequestData) item );
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertIn(Object  item) {
		return this.unwrap( (SAMLManageNameIDRequest) item );
	}
	
	
	@SuppressWarnings("all")
	public SAMLManageNameIDRequest wrap( app.signing.NameIdRequestData itemHandle ) {
		// The wrapper shares itemHandle, so a change made through it shows in the list.
		return new SAMLManageNameIDRequest(itemHandle);
	}
	
	@SuppressWarnings("all")
	public SAMLManageNameIDRequestList(java.util.List l, boolean readOnly_) {
		super(l, readOnly_);
	}
}
