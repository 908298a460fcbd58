/*
 * Shows a store of app.signing.SignerSettings objects as a list of SAMLMessage wrappers, using
 * wrap and unwrap to convert items as they leave and enter. addAll inserts a clone of each given
 * message, so later edits to the caller's message do not reach the list. The clone method copies
 * every SignerSettings through newInstance and copyFrom and places the copies in a new list with
 * the same read-only flag.
 */
package obnorix;

public final class SAMLMessageList extends app.signing.ListWrapper implements Cloneable {
	public SAMLMessageList() {
		super(new app.signing.MessageDataList(), false);
	}
	
	@Override
	public int size() {
		return super.size();
	}
	
	public SAMLMessage item( int i ) {
		return (SAMLMessage) this.get( i );
	}
	
	@Override
	public boolean addAll( java.util.Collection<? extends SAMLMessage> sl ) {
		return this.addAll( this.size(), sl );
	}
	
	@Override
	public boolean addAll( int index, java.util.Collection<? extends SAMLMessage> sl ) {
		// Read-only lists fail here, before anything is inserted.
		if ( this.readOnly )
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
	
		java.util.Iterator<? extends SAMLMessage> i = sl.iterator();
	
		if ( i.hasNext() ) {
			int tcount = 0;
			while (i.hasNext()) {
	    		try {
	    			// keeps the CloneNotSupportedException handler below valid for the compiler
	    			if ( false )
	    				throw (CloneNotSupportedException) null;
	    			SAMLMessage p = i.next();
	    			Object clone = p.clone();
	    			// tcount is the number already inserted, so a batch placed at index 5 fills 5,
	    			// 6, 7 in order.
	    			this.add( index + tcount, (SAMLMessage) clone );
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
			app.signing.SignerSettings src = this.unwrap( this.item( i ) );
			app.signing.CloneableState dst = src.newInstance();
			dst.copyFrom(src);
			v.add( dst );
		}
	
		// The new list shares no SignerSettings object with this one.
		return new SAMLMessageList(v, this.readOnly);
	}
	
	@SuppressWarnings("all")
	public app.signing.SignerSettings unwrap( SAMLMessage i ) {
		// This returns the wrapper's own SignerSettings rather than a copy.
		return i.getData();
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertOut(Object  item) {
		return this.wrap( (app.signing.SignerSettings) item );
	}
	
	@Override
	@SuppressWarnings("all")
	public Object convertIn(Object  item) {
		// Items stored in the list are the underlying SignerSettings, not the SAMLMessage
		// wrappers.
		return this.unwrap( (SAMLMessage) item );
	}
	
	
	@SuppressWarnings("all")
	public SAMLMessage wrap( app.signing.SignerSettings itemHandle ) {
		return new SAMLMessage(itemHandle);
	}
	
	@SuppressWarnings("all")
	public SAMLMessageList(java.util.List l, boolean readOnly_) {
		super(l, readOnly_);
	}
}
