package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.TLSSettingsStore;
import app.signing.SslConfigBase;

/**
 * Stores SslConfigBase objects and wraps them in TLSSettings on the way in and out.
 */
public final class TLSSettingsList extends ListWrapper implements Cloneable {
  /**
   * Creates a new instance of the TLSSettingsList class.
   */
  public TLSSettingsList() {
    // Passing false makes the new list writable.
    super(new TLSSettingsStore(), false);
  }
  @Override
  public Object convertOut(Object elem) {
    // Every element read out is a new TLSSettings that shares the stored config rather than a
    // copy.
    return toSettings((SslConfigBase)elem);
  }
  @Override
  public boolean addAll(int pos, Collection<? extends TLSSettings> c) {
    if(readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    Iterator <? extends TLSSettings> i = c.iterator();
    // Returns true whenever the collection was non-empty, decided before anything is added.
    boolean ret = i.hasNext();
    while(i.hasNext())try {
      // TLSSettings.clone() declares no checked exception; this keeps the handler below valid
      if (false) throw new CloneNotSupportedException();
      // Clones are added, so later edits to the caller's settings do not reach the list.
      add(pos++, (TLSSettings)i.next().clone());
    } catch(CloneNotSupportedException e) {
      add(pos++, i.next());
    }
    return ret;
  }
  @Override
  public Object clone() {
    Vector v = new Vector();
    // Each element's config is copied, and the copy keeps the read-only flag.
    for(int i = 0; i < size(); i++) {
      SslConfigBase entry = toConfig(((TLSSettings)get(i)));
      CloneableState cfg = entry.newInstance();
      cfg.copyFrom(entry);
      v.add(cfg);
    }
    return new TLSSettingsList(v, readOnly);
  }

  /**
   * Creates a new instance of the TLSSettingsList class (internal version).
   */
  public TLSSettingsList(List pNativeList, boolean pReadOnly) {
    super(pNativeList, pReadOnly);
  }
  public SslConfigBase toConfig(TLSSettings obj) {
    return(obj.getConfig());
  }
  /**
   * Appends new items from another list.
   */
  public boolean addAll(Collection<? extends TLSSettings> list) {
    return addAll(size(), list);
  }
  public TLSSettings toSettings(SslConfigBase config) {
    return(new TLSSettings(config));
  }
  @Override
  public Object convertIn(Object obj) {
    return toConfig((TLSSettings)obj);
  }
  /**
   * Returns a reference to the specified list item.
   */
  public TLSSettings item(int index) {
    return((TLSSettings) get(index)); 
  }
  @Override
  public int size() {
    return super.size();
  }
}
