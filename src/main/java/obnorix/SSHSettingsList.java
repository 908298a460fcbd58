/*
 * Keeps a list of SshAlgorithmConfig holders and presents them as SSHSettings objects. unwrap and
 * convertIn turn an SSHSettings into its config, and wrap and convertOut build a new SSHSettings
 * around a stored config, so edits through an item reach that config. addAll inserts clones of the
 * given settings.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.CloneableState;
import app.signing.ListWrapper;
import app.signing.SSHSettingsStore;
import app.signing.SshAlgorithmConfig;

public final class SSHSettingsList extends ListWrapper implements Cloneable {
  public SSHSettingsList() {
    super(new SSHSettingsStore(), false);
  }

  @Override
  public Object convertOut(Object or) {
    return wrap((SshAlgorithmConfig) or);
  }

  @Override
  public boolean addAll(int param, Collection<? extends SSHSettings> col) {
    if (readOnly)
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    // Returns true when the collection has any element; items go in at consecutive indices from
    // param, so two items at param 2 land at 2 and 3.
    Iterator<? extends SSHSettings> it = col.iterator();
    boolean result = it.hasNext();
    int index = param;
    while (it.hasNext()) {
      try {
        // keeps the catch below legal: clone() declares no checked exception
        if (false) {
          throw new CloneNotSupportedException();
        }
        add(index++, (SSHSettings) it.next().clone());
      } catch (CloneNotSupportedException e) {
        add(index++, (it.next()));
      }
    }
    return result;
  }

  @Override
  public Object clone() {
    // Each config is copied with newInstance and copyFrom, so the new list, which keeps the
    // readOnly flag, shares no holder with this one.
    Vector xv = new Vector<>();
    for (int i = 0; i < this.size(); i++) {
      CloneableState source = unwrap((SSHSettings) get(i));
      CloneableState cs = source.newInstance();
      cs.copyFrom(source);
      xv.add(cs);
    }
    return new SSHSettingsList(xv, readOnly);
  }

  public SSHSettingsList(List xa, boolean ro) {
    super(xa, ro);
  }

  public SshAlgorithmConfig unwrap(SSHSettings i) {
    return i.getSettingsData();
  }

  @Override
  public boolean addAll(Collection<? extends SSHSettings> col) {
    return addAll(size(), col);
  }

  public SSHSettings wrap(SshAlgorithmConfig or) {
    return new SSHSettings(or);
  }

  @Override
  public Object convertIn(Object i) {
    return unwrap((SSHSettings) i);
  }

  public SSHSettings item(int idx) {
    return (SSHSettings) (get(idx));
  }

  @Override
  public int size() {
    return super.size();
  }
}
