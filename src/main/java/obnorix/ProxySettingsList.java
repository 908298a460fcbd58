/*
 * Holds ProxySettings objects on top of a list of ProxySettingsData records. The ListWrapper base
 * stores the records, and wrapNativeSettings and toNativeSettings convert between records and
 * wrappers. Bulk adds insert clones, so the caller's objects stay separate from the list. clone
 * copies every record into a new list that keeps the same read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import app.signing.ProxySettingsData;
import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.ProxySettingsStore;

public final class ProxySettingsList
    extends ListWrapper<ProxySettings, ProxySettingsData>
    implements Cloneable {

  /* constructors */
  public ProxySettingsList() {
    super(new ProxySettingsStore(), false);
  }

  /* overrides */
  @Override
  public ProxySettings wrapNativeSettings(ProxySettingsData v) {
    // Builds a new wrapper each time it is called. The wrapper shares the record instead of
    // copying it.
    return new ProxySettings(v);
  }

  @Override
  public ProxySettingsData toNativeSettings(ProxySettings v) {
    return v.getNativeSettings();
  }

  @Override
  public boolean addAll(Collection<? extends ProxySettings> c) {
    return addAll(size(), c);
  }

  @Override
  public boolean addAll(int index, Collection<? extends ProxySettings> c) {
    // A read-only list rejects the call before any item is inserted.
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    // The result is true only when c has at least one item. An empty collection returns false and
    // leaves the list unchanged.
    boolean result = false;
    // add each cloned item to the list
    boolean isFirst = true;
    for (ProxySettings item : c) {
      if (isFirst) {
        isFirst = false;
        result = true;
      }
      try {
        // clone() declares no checked exception; this keeps the fallback below compilable
        if (false) {
          throw (CloneNotSupportedException) null;
        }
        // index advances once per item, so insertion order is kept. Adding [a, b] at index 2 puts
        // a clone of a at 2 and a clone of b at 3.
        add(index++, (ProxySettings)item.clone());

      } catch (CloneNotSupportedException e) {
        add(index++, item);
      }
    }
    return result;
  }

  @Override
  public Object clone() {
    Vector<Object> xs = new Vector<Object>();
    for (int t = 0; t < size(); ++t) {
      // Each record is copied through newInstance and copyFrom, so the new list holds its own
      // record objects, not this list's.
      ProxySettingsData item = toNativeSettings(get(t));
      CloneableState nat = item.newInstance();
      nat.copyFrom(item);
      xs.add(nat);
    }
    return new ProxySettingsList(xs, readOnly);
  }

  /* props */
  public ProxySettings item(int t) {
    return get(t);
  }

  @Override
  public int size() {
    return super.size();
  }

  /**
   * Used by clone, which passes a list of copied records together with this list's read-only flag.
   */
  public ProxySettingsList(List xs, boolean readOnly) {
    super(xs, readOnly);
  }

}
