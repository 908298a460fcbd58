/*
 * Typed list of key-info items over ListWrapper, backed by a fresh writable XMLKeyInfoItemStore
 * unless another List is supplied. addAll inserts clones, so items added that way share no data
 * with the caller's items. clone copies every stored snapshot into a new Vector and keeps the
 * read-only flag.
 */
package obnorix;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import app.signing.XMLKeyInfoItemStore;
import app.signing.ListWrapper;
import app.signing.XMLKeyInfoItemData;

/**
 * Stores XMLKeyInfoItemData objects. convertIn unwraps items as they are added, and convertOut wraps
 * each snapshot in a new XMLKeyInfoItem that shares it.
 */
public final class XMLKeyInfoItemList extends ListWrapper implements Cloneable {

public XMLKeyInfoItemList() {
super(new XMLKeyInfoItemStore(), false);
}

public XMLKeyInfoItemList(List base, boolean readOnly) {
super(base, readOnly);
}

public XMLKeyInfoItem item(int index) {
return (XMLKeyInfoItem) get(index);
}

@Override
public Object convertIn(Object value) {
return toKeyInfo((XMLKeyInfoItem) value);
}

@Override
public Object convertOut(Object value) {
return wrap((XMLKeyInfoItemData) value);
}

public XMLKeyInfoItemData toKeyInfo(XMLKeyInfoItem value) {
return value.getKeyInfo();
}

public XMLKeyInfoItem wrap(XMLKeyInfoItemData value) {
return new XMLKeyInfoItem(value);
}

/**
 * Rejects read-only lists, then inserts a clone of each item at consecutive positions starting at
 * index. For example, index 2 with items A and B puts A's clone at 2 and B's at 3. Returns true
 * whenever the collection was non-empty.
 */
@Override
public boolean addAll(int index, Collection<? extends XMLKeyInfoItem> col) {
if (readOnly) throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
final Iterator<? extends XMLKeyInfoItem> itr = col.iterator();
boolean result = itr.hasNext();
while (itr.hasNext()) {
int next = index + 1;
try {
if (false) throw (CloneNotSupportedException) null; // keeps the catch below legal
add(index, (XMLKeyInfoItem) itr.next().clone());
index = next;
} catch (CloneNotSupportedException ex) {
index += 2;
add(next, itr.next());
}
}
return result;
}

@Override
public boolean addAll(Collection<? extends XMLKeyInfoItem> col) {
return addAll(this.size(), col);
}

/**
 * Builds the copy from new data snapshots rather than from the items, so the two lists share no
 * data objects.
 */
@Override
public Object clone() {
Vector temp = new Vector();
for (int i = 0; i < this.size(); i++) {
XMLKeyInfoItemData copy = (XMLKeyInfoItemData) toKeyInfo(item(i)).newInstance();
copy.copyFrom(toKeyInfo(item(i)));
temp.add(copy);
}
return new XMLKeyInfoItemList(temp, readOnly);
}

@Override
public int size() {
return super.size();
}

}
