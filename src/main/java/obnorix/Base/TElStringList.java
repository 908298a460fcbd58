package obnorix.Base;

import app.crypto.support.ArrayHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class TElStringList extends java.util.ArrayList {
   protected boolean fUnicode;
   protected boolean fCaseSensitive;
   protected boolean fSorted;
   protected char FDelimiter;
   protected char FQuoteChar;
   protected int FUpdating;
   protected ArrayList fObjects;
   protected boolean fChanged;
   protected TJNotifyEvent fOnChange;
   public static void fpc_init_typed_consts_helper(){
   }

   
   public TElStringList() {
      fOnChange = new TJNotifyEvent();
      fObjects = new ArrayList();
   }
   
   public TElStringList(Collection list) {
      super(list);
      this.fOnChange = new TJNotifyEvent();
      this.fObjects = new ArrayList();
      // one empty object slot per copied string
      for (int i = 0; i < size(); i++) {
         this.fObjects.insert(i, null);
      }
   }

   
   public TElStringList(int initialCapacity) {
      super(initialCapacity);
      this.fOnChange = new TJNotifyEvent();
      this.fObjects = new ArrayList();
   }

   
   public TElStringList(String text) {
      fOnChange = new TJNotifyEvent();
      fObjects = new ArrayList();
      setText(text);
   }

   
   public final void assign(TElStringList stringList) {
      setText(stringList == null ? "" : stringList.getText());
   }

   
   public final void assignDeep(TElStringList stringList) {
      String s;
      int i;
      int last;
      if (stringList == null) {
         setText("");
      } else {
         clear();
         fSorted = false;
         last = stringList.getCount() - 1;
         if (last >= 0) {
            i = -1;
            do {
               i = i + 1;
               s = stringList.getString(i);
               addObject(s, stringList.getObject(i));
            } while (!(i >= last));
         }
      }
      if (stringList != null) {
         fCaseSensitive = stringList.fCaseSensitive;
         fUnicode = stringList.fUnicode;
         FDelimiter = stringList.FDelimiter;
         FQuoteChar = stringList.FQuoteChar;
         fSorted = stringList.fSorted;
      }
   }

   public final void beginUpdate() {
      FUpdating = FUpdating + 1;
   }

   @Override
   public void clear() {
      super.clear();
      fObjects.clear();
      triggerChange();
   }

   @Override
   public Object clone() {
      TElStringList copy = null;
      TElStringList result = (TElStringList)super.clone();
      result.fObjects = (ArrayList)fObjects.clone();
      copy = result;
      return copy;
   }

   
   public boolean containsObject(Object aObject) {
      boolean result = false;
      result = fObjects.contains(aObject);
      return result;
   }

   public final int doCompare(Object first, Object second, Comparator comparator) {
      int result = 0;
      if (comparator == null) {
         String leftStr;
         String rightStr;
         leftStr = (String)first;
         rightStr = (String)second;
         result = leftStr.compareTo(rightStr);
      } else {
         result = comparator.compare(first, second);
      }
      return result;
   }

   public final void endUpdate() {
      FUpdating = FUpdating - 1;
      if ((FUpdating == 0) && fChanged) {
         fChanged = false;
         triggerChange();
      }
   }

   public void exchange(int index1, int index2) {
      String s = null;
      Object o = null;
      s = getString(index1);
      setString(index1, getString(index2));
      setString(index2, s);
      o = fObjects.getItem(index1);
      fObjects.setItem(index1, fObjects.getItem(index2));
      fObjects.setItem(index2, o);
      triggerChange();
   }

   public boolean find(String s, int[] index) {
      boolean result = false;
      int i = 0;
      int l = 0;
      int r = 0;
      int c = 0;
      index[0] = 0;
      if (getSorted()) {
         r = getCount() - 1;
         l = 0;
         result = false;
         while (r >= l) {
            i = (l + r) >>> 1;
            c = getString(i).compareTo(s);
            if (c < 0) {
               l = i + 1;
            } else {
               r = i - 1;
               if (c == 0) {
                  result = true;
                  l = i;
               }
            }
         }
         index[0] = l;
      } else {
         index[0] = indexOf(s);
         result = index[0] >= 0;
      }
      return result;
   }

   public final boolean getCaseSensitive() {
      boolean result = false;
      result = fCaseSensitive;
      return result;
   }

   public final int getCount() {
      int result = 0;
      result = size();
      return result;
   }

   public final Object getItem(int index) {
      Object result = null;
      result = get(index);
      return result;
   }

   public final Object getObject(int index) {
      Object result = null;
      result = fObjects.getItem(index);
      return result;
   }

   
   public ArrayList getObjectsRange(int index, int count) {
      ArrayList result = null;
      int c = 0;
      int i = 0;
      ArrayList range;
      c = count;
      if (index + c > fObjects.getCount()) {
         c = fObjects.getCount() - index;
      }
      range = new ArrayList(c);
      result = range;
      if (c - 1 >= 0) {
         i = -1;
         do {
            i = i + 1;
            range.add(i, fObjects.getItem(i + index));
         } while (!(i >= c - 1));
      }
      return result;
   }

   public TJNotifyEvent getOnChange() {
      TJNotifyEvent event = new TJNotifyEvent();
      fOnChange.fpcDeepCopy(event);
      return event;
   }

   public final boolean getSorted() {
      boolean result = false;
      result = fSorted;
      return result;
   }

   public final String getString(int index) {
      String result = "";
      result = (String)get(index);
      return result;
   }

   
   public final String getText() {
      String result = "";
      StringBuilder builder = null;
      int i;
      StringBuilder buffer;
      buffer = new StringBuilder();
      builder = buffer;
      if (getCount() - 1 >= 0) {
         i = -1;
         do {
            i = i + 1;
            builder.append(getString(i));
            builder.append("\r\n");
         } while (!(i >= getCount() - 1));
      }
      result = builder.toString();
      return result;
   }

   public final int add(String s) {
      int result = 0;
      result = addObject(s, null);
      return result;
   }

   public final int add(String name, String value) {
      String[] joined = new String[1];
      ArrayHelper.pinElement(joined, 0);
      joined[0] = "";
      String[] parts = new String[3];
      ArrayHelper.pinElement(parts, 0);
      parts[0] = name;
      parts[1] = "=";
      parts[2] = value;
      ArrayHelper.joinInto(joined, parts);
      return addObject(joined[0], null);
   }

   public final int addObject(String s, Object aObject) {
      int result = 0;
      int index = 0;
      int[] position;
      beginUpdate();
      try {
         if (!getSorted()) {
            index = getCount();
         } else {
            position = new int[1];
            find(s, position);
            index = position[0];
         }
         super.add(index, s);
         fObjects.add(index, aObject);
         triggerChange();
      } finally {
         endUpdate();
      }
      result = index;
      return result;
   }

   public final int insert(int index, String s) {
      int result = 0;
      if (getSorted()) {
         throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
      }
      super.add(index, s);
      fObjects.insert(index, null);
      triggerChange();
      result = index;
      return result;
   }

   public final int insertObject(int index, String s, Object aObject) {
      int result = 0;
      if (getSorted()) {
         throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
      }
      super.add(index, s);
      fObjects.insert(index, aObject);
      triggerChange();
      result = index;
      return result;
   }

   public final void insertRange(int index, Collection collection) {
      int i;
      if (getSorted()) {
         throw new EElStringListError("Insertion not allowed on sorted list. Use Add instead.");
      }
      super.addAll(index, collection);
      if (collection.size() - 1 >= 0) {
         i = -1;
         do {
            i = i + 1;
            fObjects.insert(index + i, null);
         } while (!(i >= collection.size() - 1));
      }
      triggerChange();
   }

   public final void loadFromFile(String fileName) {
      TElFileStream stream = null;
      Object[] holder;
      TElFileStream fileStream;
      fileStream = new TElFileStream(fileName, 2);
      stream = fileStream;
      try {
         loadFromStream(stream);
      } finally {
         holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         TElFileStream released = (TElFileStream)holder[0];
      }
   }

   public final void loadFromStream(TElStream stream) {
      byte[] b = new byte[0];
      byte[] bytes = new byte[0];
      long pos = 0;
      byte[][] released;
      pos = stream.getPosition();
      bytes = (byte[])ArrayHelper.resizeBuffer(b, new byte[(int)(stream.getLength() - pos)], false, true);
      pos = stream.getPosition();
      stream.read(bytes, 0, (int)(stream.getLength() - pos));
      setText(SBUtils.getStringUTF8(bytes, 0, bytes != null ? bytes.length : 0));
      released = new byte[1][];
      ArrayHelper.pinReference(released, 0);
      released[0] = bytes;
      SBUtils.releaseArray(released);
   }

   public final String name(int index) {
      String result = "";
      String s = null;
      int i = 0;
      s = getString(index);
      i = SBStrUtils.stringIndexOf(s, '=');
      if (i >= 1) {
         result = SBStrUtils.stringSubstring(s, 1, i - 1);
      } else {
         result = "";
      }
      return result;
   }

   public final void quickSort(int l, int r, Comparator comparator) {
      Object x = null;
      Object tempo = null;
      int i = 0;
      int j = 0;
      Object o = null;
      do {
         o = getItem((l + r) >>> 1);
         i = l;
         j = r;
         do {
            while (doCompare(getItem(i), o, comparator) < 0) {
               i = i + 1;
            }
            while (doCompare(getItem(j), o, comparator) > 0) {
               j = j - 1;
            }
            if (i <= j) {
               if (i != j) {
                  x = getItem(i);
                  setItem(i, getItem(j));
                  setItem(j, x);
                  tempo = fObjects.getItem(i);
                  fObjects.setItem(i, fObjects.getItem(j));
                  fObjects.setItem(j, tempo);
               }
               i = i + 1;
               j = j - 1;
            }
         } while (!(i > j));
         if (j > l) {
            quickSort(l, j, comparator);
         }
         l = i;
      } while (!(i >= r));
   }

   public void remove(String s) {
      int i = 0;
      int found;
      found = indexOf(s);
      i = found;
      removeAt(i);
   }

   public final void removeAt(int i) {
      if (i != -1) {
         remove(i);
         fObjects.removeAt(i);
         triggerChange();
      }
   }

   @Override
   public void removeRange(int fromIndex, int toIndex) {
      super.removeRange(fromIndex, toIndex);
      fObjects.removeRange(fromIndex, toIndex);
      triggerChange();
   }

   public final void saveToFile(String fileName) {
      TElFileStream stream = null;
      Object[] holder;
      TElFileStream fileStream;
      fileStream = new TElFileStream(fileName, 1);
      stream = fileStream;
      try {
         saveToStream(stream);
      } finally {
         holder = new Object[]{stream};
         SBUtils.freeAndNil(holder);
         TElFileStream released = (TElFileStream)holder[0];
      }
   }

   public final void saveToStream(TElStream stream) {
      byte[] b = null;
      String str = null;
      str = getText();
      b = SBUtils.getBytesUTF8Str(str);
      try {
         stream.write(b, 0, b != null ? b.length : 0);
      } finally {
         byte[][] released = new byte[1][];
         ArrayHelper.pinReference(released, 0);
         released[0] = b;
         SBUtils.releaseArray(released);
      }
   }

   @Override
   public void sort(Comparator comparator) {
      sort(0, getCount(), comparator);
   }

   public final void sort(int k, int last, Comparator comparator) {
      if (last > 0) {
         if (last + k >= getCount()) {
            last = getCount() - 1;
         } else {
            last = last + k;
         }
         quickSort(k, last, comparator);
         triggerChange();
      }
   }

   public final void sort() {
      sort(0, getCount(), null);
   }

   public final void setCaseSensitive(boolean value) {
      fCaseSensitive = value;
   }

   public final void setItem(int index, Object value) {
      set(index, value);
   }

   public final void setObject(int index, Object value) {
      fObjects.setItem(index, value);
   }

   public void setOnChange(TJNotifyEvent value) {
      value.fpcDeepCopy(fOnChange);
   }

   public final void setSorted(boolean value) {
      if (fSorted != value) {
         if (value && (getCount() > 0)) {
            sort();
         }
         fSorted = value;
      }
   }

   public final void setString(int index, String value) {
      setItem(index, value);
      triggerChange();
   }

   public final void setText(String text) {
      int len = 0;
      int p1 = 0;
      int p2 = 0;
      char c = '\u0000';
      String s = null;
      String[] lineRef;
      beginUpdate();
      try {
         clear();
         if (!SBStrUtils.stringIsEmpty(text)) {
            if (text == null) {
               len = 0;
            } else {
               len = text.length();
            }
            p1 = 1;
            scan:
            while (true) {
               p2 = p1;
               while (true) {
                  if (len < p2) {
                     if (p1 < p2) {
                        s = SBStrUtils.stringSubstring(text, p1, p2 - p1);
                        add(s);
                        lineRef = new String[1];
                        ArrayHelper.pinElement(lineRef, 0);
                        lineRef[0] = s;
                        SBUtils.releaseString(lineRef);
                     }
                     break scan;
                  }
                  c = text.charAt(p2 - 1);
                  if ((c == 13) || (c == 10)) {
                     s = SBStrUtils.stringSubstring(text, p1, p2 - p1);
                     add(s);
                     lineRef = new String[1];
                     ArrayHelper.pinElement(lineRef, 0);
                     lineRef[0] = s;
                     SBUtils.releaseString(lineRef);
                     p1 = p2 + 1;
                     if ((c == 13) && (len >= p1) && (text.charAt(p2 + 1 - 1) == 10)) {
                        p1 = p2 + 2;
                     }
                     break;
                  }
                  p2 = p2 + 1;
               }
            }
         }
         triggerChange();
      } finally {
         endUpdate();
      }
   }

   public final String value(int index) {
      String result = "";
      String s = null;
      int i = 0;
      s = getString(index);
      i = SBStrUtils.stringIndexOf(s, '=');
      if (i >= 1) {
         result = SBStrUtils.stringSubstring(s, i + 1);
      } else {
         result = "";
      }
      return result;
   }

   public final String value(String name) {
      int index = indexOfName(name);
      if (index != -1) {
         String s = getString(index);
         int i = SBStrUtils.stringIndexOf(s, '=');
         if (i >= 1) {
            return SBStrUtils.stringSubstring(s, i + 1);
         }
      }
      return "";
   }

   public final void setValue(String name, String value) {
      String s = "";
      int i = 0;
      String[] joined;
      String[] parts;
      i = indexOfName(name);
      if (i >= 0) {
         if (!SBStrUtils.stringIsEmpty(value)) {
            joined = new String[1];
            ArrayHelper.pinElement(joined, 0);
            joined[0] = "";
            parts = new String[3];
            ArrayHelper.pinElement(parts, 0);
            parts[0] = name;
            parts[1] = "=";
            parts[2] = value;
            ArrayHelper.joinInto(joined, parts);
            s = joined[0];
            setString(i, s);
         } else {
            removeAt(i);
         }
      } else if (!SBStrUtils.stringIsEmpty(value)) {
         add(name, value);
      }
   }

   public final int indexOf(String s) {
      int result = 0;
      int i = 0;
      boolean[] found;
      int[] position;
      if (!getSorted()) {
         i = indexOf(s, 0, getCount());
      } else {
         position = new int[1];
         found = new boolean[]{find(s, position)};
         i = position[0];
         if (!found[0]) {
            i = -1;
         }
      }
      result = i;
      return result;
   }

   public final int indexOf(String s, int from) {
      int result = 0;
      result = indexOf(s, from, getCount() - from);
      return result;
   }

   public final int indexOf(String s, int from, int n) {
      int i = 0;
      String str = null;
      if (!fCaseSensitive) {
         str = SBStrUtils.stringToLower(s);
         if (n + from - 1 >= from) {
            i = from - 1;
            do {
               i = i + 1;
               if (SBStrUtils.stringToLower(getString(i)).equals(str)) {
                  return i;
               }
            } while (!(i >= n - 1 + from));
         }
      } else if (n + from - 1 >= from) {
         i = from - 1;
         do {
            i = i + 1;
            int state = ArrayHelper.state;
            if (getString(i).equals(s)) {
               return i;
            }
         } while (!(i >= n - 1 + from));
      }
      return -1;
   }

   public final int indexOfName(String name) {
      String nameStr = null;
      String s = null;
      int i = 0;
      int p = 0;
      nameStr = SBStrUtils.stringToLower(name);
      if (getCount() - 1 >= 0) {
         i = -1;
         do {
            i = i + 1;
            s = getString(i);
            p = SBStrUtils.stringIndexOf(s, '=');
            if (p >= 1) {
               if (!getCaseSensitive()) {
                  if (SBStrUtils.stringToLower(SBStrUtils.stringSubstring(s, 1, p - 1)).equals(nameStr)) {
                     return i;
                  }
               } else if (SBStrUtils.stringSubstring(s, 1, p - 1).equals(name)) {
                  return i;
               }
            }
         } while (!(i >= getCount() - 1));
      }
      return -1;
   }

   public final int indexOfObject(Object aObject) {
      int result = 0;
      result = fObjects.indexOf(aObject);
      return result;
   }

   public final int indexOfObject(Object aObject, int from) {
      int result = 0;
      result = indexOfObject(aObject, from, fObjects.size() - from);
      return result;
   }

   public final int indexOfObject(Object aObject, int from, int n) {
      int i = 0;
      if (n + from - 1 >= from) {
         i = from - 1;
         do {
            i = i + 1;
            if (Objects.equals(fObjects.get(i), aObject)) {
               return i;
            }
         } while (!(i >= n - 1 + from));
      }
      return -1;
   }

   public final int lastIndexOf(String s) {
      int result = 0;
      result = lastIndexOf(s, 0, getCount());
      return result;
   }

   public final int lastIndexOf(String s, int from) {
      int result = 0;
      result = lastIndexOf(s, from, getCount() - from);
      return result;
   }

   public final int lastIndexOf(String s, int from, int n) {
      int i = 0;
      String s1 = null;
      if (!fCaseSensitive) {
         s1 = s.toLowerCase();
         i = n + from;
         if (from <= i - 1) {
            do {
               i = i - 1;
               if (getString(i).toLowerCase().equals(s1)) {
                  return i;
               }
            } while (from < i);
         }
      } else {
         i = n + from;
         if (from <= i - 1) {
            do {
               i = i - 1;
               if (getString(i).equals(s)) {
                  return i;
               }
            } while (from < i);
         }
      }
      return -1;
   }

   public final int lastIndexOfObject(Object aObject) {
      int result = 0;
      result = fObjects.lastIndexOf(aObject);
      return result;
   }

   public final int lastIndexOfObject(Object aObject, int from) {
      int i = fObjects.getCount();
      if (from <= i - 1) {
         do {
            i = i - 1;
            if (aObject.equals(fObjects.getItem(i))) {
               return i;
            }
         } while (from < i);
      }
      return -1;
   }

   public final int lastIndexOfObject(Object aObject, int from, int n) {
      int i = 0;
      int clipped;
      if (n + from > fObjects.getCount()) {
         clipped = fObjects.getCount() - from;
      } else {
         clipped = n;
      }
      i = clipped;
      i = i + from - 1;
      if (from <= i) {
         i = i + 1;
         do {
            i = i - 1;
            if (aObject.equals(fObjects.getItem(i))) {
               return i;
            }
         } while (from < i);
      }
      return -1;
   }

   public final void reverse() {
      Collections.reverse((List<Object>)this);
      Collections.reverse(fObjects);
      triggerChange();
   }

   public final void reverse(int from, int n) {
      List s1 = null;
      int i = 0;
      s1 = super.subList(from, n + from);
      Collections.reverse(s1);
      Collections.reverse(fObjects.subList(from, n + from));
      if (s1.size() - 1 >= 0) {
         i = -1;
         do {
            i = i + 1;
            super.set(from + i, s1.get(i));
         } while (!(i >= s1.size() - 1));
      }
      triggerChange();
   }

   public void triggerChange() {
      if (FUpdating <= 0) {
         if (fOnChange.method.method != null) {
            fOnChange.invoke(this);
         }
      } else {
         fChanged = true;
      }
   }

   
   static {
      fpc_init_typed_consts_helper();
   }

}
