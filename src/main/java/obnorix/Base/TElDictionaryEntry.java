/*
 * Holds one dictionary slot: the key in string and byte form, its cached hash, the index of the
 * next slot in its chain or in the free list, and the value.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

public class TElDictionaryEntry extends DestructibleObject
{

byte[] FByteKey;
int FHashCode;
/**
 * -1 ends both the bucket chain and the free list.
 */
int FNext;
String FStrKey;
DestructibleObject FValue;

public DestructibleObject getValue() {
	return FValue;
}
public void setValue(DestructibleObject Value) { FValue = (DestructibleObject) Value; }

/**
 * Each key passes through a one-element array so SBUtils can replace the reference, and whatever
 * it leaves there is stored back.
 */
@Override
public void Destroy() {
	byte[][] bbuf = new byte[1][];
	ArrayHelper.initByteArrayElements(bbuf, 0);
	bbuf[0] = FByteKey;
	SBUtils.releaseArray(bbuf);
	FByteKey = bbuf[0];
	String[] strbuf = new String[1];
	ArrayHelper.initStringElements(strbuf, 0);
	strbuf[0] = FStrKey;
	SBUtils.releaseString(strbuf);
	FStrKey = strbuf[0];
	super.Destroy();
}

public byte[] getByteKey() {
	return FByteKey;
}

public int getHashCode() {
	return FHashCode;
}

public int getNext() {
	return FNext;
}

public String getStrKey() {
	return FStrKey;
}

public void setByteKey(byte[] Value) { FByteKey = (byte[]) Value; }

public void setHashCode(int Value) { FHashCode = (int) Value; }

public void setNext(int Value) { FNext = (int) Value; }

public void setStrKey(String Value) { FStrKey = (String) Value; }

}
