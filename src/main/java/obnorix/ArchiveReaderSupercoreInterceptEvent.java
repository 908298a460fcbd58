package obnorix;

public class ArchiveReaderSupercoreInterceptEvent extends java.util.EventObject
{
  /**
   * The constructor's obj parameter goes to the event source, not to this field, so this field
   * stays null until it is set.
   */
  public int opId;
  public String id;
  public Object obj;

  public ArchiveReaderSupercoreInterceptEvent(Object obj)
  {
    super(obj);
  }
}
