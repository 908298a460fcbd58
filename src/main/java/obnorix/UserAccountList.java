/*
 * Presents a UserCollection of UserCredentials records as UserAccount objects, following the same
 * pattern as the timestamp list. Reads wrap each record in a new UserAccount, and writes take the
 * record back out of a UserAccount. Both addAll methods insert clones, so the list does not share
 * the caller's accounts. clone copies each record into a Vector-backed list with the same
 * read-only flag, and getList exposes the backing list directly.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.UserCollection;
import app.signing.UserCredentials;

public final class UserAccountList extends ListWrapper implements Cloneable {

  public UserAccountList() {
    // By default the list is backed by a new, writable UserCollection.
    super(new UserCollection(), false);
  }

  public UserAccountList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  public Object getList() {
    // The backing list itself is returned, holding UserCredentials records rather than UserAccount
    // wrappers.
    return internalList;
  }

  @Override
  public int size() {
    return super.size();
  }

  public UserAccount item(int index) {
    return (UserAccount) get(index);
  }

  @Override
  public Object convertOut(Object internalObject) {
    return wrap((UserCredentials) internalObject);
  }

  @Override
  public Object convertIn(Object externalObject) {
    return unwrap((UserAccount) externalObject);
  }

  public UserAccount wrap(UserCredentials user) {
    // A new wrapper is made on every call, but its setters still write to the record held in this
    // list.
    UserAccount wrapper = new UserAccount(user);
    return wrapper;
  }

  public UserCredentials unwrap(UserAccount user) {
    return user.getAccount();
  }

  @Override
  public boolean addAll(int index, Collection<? extends UserAccount> c) {
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator<? extends UserAccount> iterator = c.iterator();

    // True only when c is non-empty. An empty collection leaves the list unchanged.
    boolean result = iterator.hasNext();

    while (iterator.hasNext()) {

      // Each account is cloned and inserted at the advancing index, so the copies keep their
      // order. For example, two accounts added at index 0 land at 0 and 1.
      add(index, (UserAccount) iterator.next().clone());

      ++index;
    }

    return result;
  }

  @Override
  public boolean addAll(Collection<? extends UserAccount> c) {
    return addAll(size(), c);
  }
  
  @Override
  public Object clone() {
    
    // The copy is backed by a Vector of copied records, not by a UserCollection, even when this
    // list is.
    Vector newWrapped = new Vector();
    
    for (int i = 0; i < this.size(); i++) {
      UserAccount obj = (UserAccount) this.get(i);
      UserCredentials internal = unwrap(obj);
      CloneableState copy = internal.createNew();
      copy.assign(internal);
      newWrapped.add(copy);
    }

    // The read-only flag carries over, so a read-only source gives a read-only copy.
    return new UserAccountList(newWrapped, readOnly);
  }



}
