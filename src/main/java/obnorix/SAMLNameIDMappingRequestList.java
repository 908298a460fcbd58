/*
 * Adapts a store of app.signing.SettingsHolder objects into a list of SAMLNameIDMappingRequest
 * wrappers. convertIn unwraps a request into its holder for storage, and convertOut wraps a stored
 * holder back into a request. Because a wrapper and the list share the same holder, addAll stores
 * clones of the incoming requests. The clone method copies each holder into a new list that
 * carries over the read-only flag.
 */
package obnorix;

public final class SAMLNameIDMappingRequestList extends app.signing.ListWrapper implements Cloneable {
	public SAMLNameIDMappingRequestList() {
		// A list made here starts empty in effect and writable; the false argument is the
		// read-only flag.
		super(new app.signing.MappingRequestDataList(), false);
	}
	
	@Override
	public int size() {
		return super.size();
	}
	
	public SAMLNameIDMappingRequest item( int i ) {
		// Each call may return a new wrapper, but every wrapper for one index shares the same
		// holder.
		return (SAMLNameIDMappingRequest) this.get( i );
	}
	
	@Override
	public boolean addAll( java.util.Collection<? extends SAMLNameIDMappingRequest> sl ) {
		return this.addAll( this.size(), sl );
	}
	
	@Override
	public boolean addAll( int index, java.util.Collection<? extends SAMLNameIDMappingRequest> sl ) {
		// A read-only list throws UnsupportedOperationException instead of returning false.
		if ( this.readOnly )
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
	
		java.util.Iterator<? extends SAMLNameIDMappingRequest> i = sl.iterator();
	
		if ( i.hasNext() ) {
			int tcount = 0;
			while (i.hasNext()) {
	    		try {
	    			// keeps the CloneNotSupportedException handler below valid for the compiler
	    			if ( false )
	    				throw (CloneNotSupportedException) null;
	    			SAMLNameIDMappingRequest p = i.next();
	    			Object clone = p.clone();
	    			// The clone, not the caller's request, goes into the list, placed at index
	    			// plus the count already added so the source order holds.
	    			this.add( index + tcount, (SAMLNameIDMappingRequest) clone );
	    			++tcount;
	    		} catch (CloneNotSupportedException e) {
	    			this.add( index + tcount + 1, i.next() );
	    			tcount += 2;
	    		}
	    	}
	
			return true;
		}
	
		return false;
	}
	
	
	@SuppressWarnings("all")
	@Override
	public Object clone() {
		java.util.Vector v = new java.util.Vector();
		for ( int i = 0; i < this.size(); ++i ) {
			app.signing.SettingsHolder src = this.unwrap( this.item( i ) );
			app.signing.CloneableState dst = src.newInstance();
			// Copying through newInstance and copyFrom gives each holder a separate copy in the
			// clone.
			dst.copyFrom(src);
			v.add( dst );
		}
	
		return new SAMLNameIDMappingRequestList(v, this.readOnly);
	}
	
	@SuppressWarnings("all")
	public app.signing.SettingsHolder unwrap( SAMLNameIDMappingRequest i ) {
		return i.getData();
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertOut(Object  item) {
		return this.wrap( (app.signing.SettingsHolder) item );
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertIn(Object  item) {
		return this.unwrap( (SAMLNameIDMappingRequest) item );
	}
	
	
	@SuppressWarnings("all")
	public SAMLNameIDMappingRequest wrap( app.signing.SettingsHolder itemHandle ) {
		// No copy is made, so setters on the returned request write into the stored holder.
		return new SAMLNameIDMappingRequest(itemHandle);
	}
	
	@SuppressWarnings("all")
	public SAMLNameIDMappingRequestList(java.util.List l, boolean readOnly_) {
		super(l, readOnly_);
	}
}
