/*
 * Presents a store of app.signing.LogoutInfo objects as a list of SAMLLogoutRequest wrappers:
 * convertOut wraps each stored item as it leaves the list, and convertIn unwraps a wrapper as it
 * enters. Because a wrapper and the list share one LogoutInfo, addAll inserts clones instead of
 * the caller's objects. The clone method copies every LogoutInfo into a new list that keeps the
 * same read-only flag.
 */
package obnorix;

public final class SAMLLogoutRequestList extends app.signing.ListWrapper implements Cloneable {
	public SAMLLogoutRequestList() {
		// A list made by this constructor starts out writable.
		super(new app.signing.SAMLLogoutRequestStore(), false);
	}
	
	@Override
	public int size() {
		return super.size();
	}
	
	public SAMLLogoutRequest item( int i ) {
		return (SAMLLogoutRequest) this.get( i );
	}
	
	@Override
	public boolean addAll( java.util.Collection<? extends SAMLLogoutRequest> sl ) {
		return this.addAll( this.size(), sl );
	}
	
	@Override
	public boolean addAll( int index, java.util.Collection<? extends SAMLLogoutRequest> sl ) {
		// This runs before the iterator is read, so a read-only list rejects even an empty
		// collection.
		if ( this.readOnly )
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
	
		java.util.Iterator<? extends SAMLLogoutRequest> i = sl.iterator();
	
		if ( i.hasNext() ) {
			int tcount = 0;
			while (i.hasNext()) {
	    		try {
	    			// keeps the CloneNotSupportedException handler below valid for the compiler
	    			if ( false )
	    				throw (CloneNotSupportedException) null;
	    			SAMLLogoutRequest p = i.next();
	    			Object clone = p.clone();
	    			// Offsetting by tcount keeps the source order: three items inserted at index 2
	    			// land at 2, 3 and 4.
	    			this.add( index + tcount, (SAMLLogoutRequest) clone );
	    			++tcount;
	    		} catch (CloneNotSupportedException e) {
	    			this.add( index + tcount + 1, i.next() );
	    			tcount += 2;
	    		}
	    	}
	
			return true;
		}
	
		// An empty collection leaves the list unchanged and returns false.
		return false;
	}
	
	
	@SuppressWarnings("all")
	@Override
	public Object clone() {
		java.util.Vector v = new java.util.Vector();
		for ( int i = 0; i < this.size(); ++i ) {
			// Each LogoutInfo is copied through newInstance and copyFrom, so editing the clone's
			// items does not touch this list.
			app.signing.LogoutInfo src = this.unwrap( this.item( i ) );
			app.signing.CloneableState dst = src.newInstance();
			dst.copyFrom(src);
			v.add( dst );
		}
	
		return new SAMLLogoutRequestList(v, this.readOnly);
	}
	
	@SuppressWarnings("all")
	public app.signing.LogoutInfo unwrap( SAMLLogoutRequest i ) {
		return i.getData();
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertOut(Object  item) {
		return this.wrap( (app.signing.LogoutInfo) item );
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertIn(Object  item) {
		return this.unwrap( (SAMLLogoutRequest) item );
	}
	
	
	@SuppressWarnings("all")
	public SAMLLogoutRequest wrap( app.signing.LogoutInfo itemHandle ) {
		return new SAMLLogoutRequest(itemHandle);
	}
	
	@SuppressWarnings("all")
	public SAMLLogoutRequestList(java.util.List l, boolean readOnly_) {
		super(l, readOnly_);
	}
}
