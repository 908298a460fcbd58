/*
 * Adapts another iterator by passing each item it returns through the abstract transform, and
 * blocks removal when built read-only.
 */
package app.signing;

import java.util.Iterator;

public abstract class MappingIterator
  implements Iterator
{
  public MappingIterator( Iterator delegate
                 , boolean  readOnly
                 )
  {
    this.delegate = delegate;
    this.readOnly = readOnly;
  }


  public final Iterator delegate;
  public final boolean  readOnly;

  public abstract Object transform( final Object iteratedItem );

  @Override
  public final Object next(){
    final Object nextItem = delegate.next();
    // A null item comes back as null without calling transform, so subclasses never receive null.
    return null == nextItem ? null : transform( nextItem );
  }

  @Override
  public final boolean hasNext(){
    return delegate.hasNext();
  }

  @Override
  public final void remove(){
    if( readOnly )
      throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");

    delegate.remove();
  }

}
