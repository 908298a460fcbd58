/*
 * Holds one search criterion as plain fields: a name, a data type code, a count, a multiple flag,
 * and values of several kinds, including int and date ranges given as a minimum and a maximum. The
 * setters do no validation. setByteValue passes its array through SBBufferUtils.cloneArray, while
 * the Date setters keep the caller's Date object itself.
 */
package obnorix.KMIP.Server;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSearchParam extends TSBBaseObject {
  boolean FBoolValue;
  byte[] FByteValue;
  int FCount;
  short FDataType;
  /**
   * Stores the caller's Date reference, so later changes to that Date object show up here.
   */
  java.util.Date FMaxDateTimeValue;
  int FMaxIntValue;
  java.util.Date FMinDateTimeValue;
  int FMinIntValue;
  boolean FMultiple;
  String FName;
  String FStringValue;
  public boolean getBoolValue() {
    return FBoolValue;
  }

  public byte[] getByteValue() {
    return FByteValue;
  }

  public int getCount() {
    return FCount;
  }

  public short getDataType() {
    return FDataType;
  }

  public java.util.Date getMaxDateTimeValue() {
    return FMaxDateTimeValue;
  }

  public int getMaxIntValue() {
    return FMaxIntValue;
  }

  public java.util.Date getMinDateTimeValue() {
    return FMinDateTimeValue;
  }

  public int getMinIntValue() {
    return FMinIntValue;
  }

  public boolean getMultiple() {
    return FMultiple;
  }

  public String getName() {
    return FName;
  }

  public String getStringValue() {
    return FStringValue;
  }

  public void setBoolValue(boolean v) {
    FBoolValue = v;
  }

  public final void setByteValue(byte[] v) {
    FByteValue = SBBufferUtils.cloneArray(v);
  }

  public void setCount(int v) {
    FCount = v;
  }

  public void setDataType(short v) {
     FDataType = v;
  }

  public void setMaxDateTimeValue(java.util.Date v) {
    FMaxDateTimeValue = v;
  }

  public void setMaxIntValue(int v) {
    FMaxIntValue = v;
  }

  public void setMinDateTimeValue(java.util.Date v) {
    FMinDateTimeValue = v;
  }

  public void setMinIntValue(int v) {
    FMinIntValue = v;
  }

  public void setMultiple(boolean v) {
    FMultiple = v;
  }

  public void setName(String v) {
    FName = v;
  }

  public void setStringValue(String v) {
    FStringValue = v;
  }
  /**
   * Empty hook that the static initializer runs once when the class loads; it sets nothing.
   */
  public static  void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }

}
