/*
 * Keeps NameValuePair items with lookup by key: getValue scans from index 0 and returns the value
 * of the first item whose key matches, or an empty string when none does.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public final class NameValuePairList extends LockableList {
  public final String getValue(String key) {
    for (int i = 0, count = items.size(); (i < count); ++i) {
      if (SBStrUtils.stringEquals(getAttribute(i).key, (key), true)) {
        return getAttribute(i).value;
      }
    }
    return ("");
  }

  @Override
  public final LockableList createEmpty() {
    return new NameValuePairList();
  }

  public final NameValuePair getAttribute(int index) {
    return (NameValuePair) items.get(index);
  }

  @Override
  public final CloneableState createElement() {
    throw new NullPointerException();
  }
}
