/*
 * Keeps an ordered list of asynchronous state objects plus a shared user-data byte array, and
 * reads or writes them as a node tree or a stream. The constructor flag decides whether clear,
 * remove and Destroy free the contained states or only drop them from the list. saveToNode writes
 * the collection node, its UserData and a States child holding one node per state. loadFromNode
 * checks the root name and appends each state found under the first States child. The stream
 * methods wrap these with a temporary node that is freed in a finally block.
 */
package obnorix.Base;

public class TElDCAsyncStateCollection extends TSBBaseObject {
  /**
   * When true, states are freed as they are removed from the list.
   */
  protected boolean FOwnsObjects;
  protected byte[] FUserData;
  protected ArrayList FStates;

  public TElDCAsyncStateCollection(boolean AOwnsObjects) {
    super();
    FOwnsObjects = AOwnsObjects;
    FStates = new ArrayList();
  }

  public TElDCAsyncStateCollection() {
    this(false);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  @Override
  public void Destroy() {
    // clear runs first, so owned states are freed while the list still exists.
    clear();
    Object[] statesRef = { FStates };
    SBUtils.freeAndNil(statesRef);
    FStates = (ArrayList) statesRef[0];
    super.Destroy();
  }

  /**
   * With clone set, a copy is stored and the original stays with the caller; returns the index of
   * the new entry.
   */
  public final int add(TElDCAsyncState state, boolean clone) {
    int result;
    if (clone)
    {
      state = state.clone_2();
    }
    result = FStates.add_2(state);
    return result;
  }

  public final void clear() {
    int i;
    int stop;
    if (FOwnsObjects)
    {
      stop = FStates.getCount() - 1;
      for (i = 0; i <= stop; i++)
      {
        Object[] stateRef = { getState(i) };
        SBUtils.freeAndNil(stateRef);
      }
    }
    FStates.clear();
  }

  /**
   * Compares byte content rather than references; returns the first matching index, or -1 when
   * none matches or the list is empty.
   */
  public final int findState(byte[] userData) {
    int result;
    int i;
    int stop;
    result = -1;
    stop = FStates.getCount() - 1;
    for (i = 0; i <= stop; i++)
    {
      if (SBBufferUtils.compareContent(getState(i).getUserData(), userData))
      {
        result = i;
        return result;
      }
    }
    return result;
  }

  public final int getCount() {
    return FStates.getCount();
  }

  public final TElDCAsyncState getState(int idx) {
    return (TElDCAsyncState) FStates.getItem(idx);
  }

  public final TElDCAsyncState getStates(int idx) {
    return getState(idx);
  }

  public byte[] getUserData() {
    return FUserData;
  }

  public final void loadFromNode(TElDCNode node) {
    int i1;
    int stop1;
    TElDCAsyncState state;

    // The root name check ignores case, so the mixed-case name written by saveToNode passes.
    if (SBStrUtils.compareStr(SBStrUtils.lowerCase(node.getName()), "obnorixasyncstatecollection") != 0)
    {
      throw new EElDCAsyncStateError("Bad asynchronous state format");
    }
    // UserData is read as base16 text, with an empty default when the value is absent.
    FUserData = SBEncoding.base16DecodeString(node.readString("UserData", "", false));
    stop1 = node.getNodeCount() - 1;
    for (i1 = 0; i1 <= stop1; i1++)
    {
      if (SBStrUtils.compareStr(SBStrUtils.lowerCase(node.getNode(i1).getName()), "states") == 0)
      {
        // Only the first States child is loaded. Existing states are kept, and the new ones are
        // appended after them.
        node = node.getNode(i1);
        int i2;
        int stop2;
        stop2 = node.getNodeCount() - 1;
        for (i2 = 0; i2 <= stop2; i2++)
        {
          if (SBStrUtils.compareStr(SBStrUtils.lowerCase(node.getNode(i2).getName()), "obnorixasyncstate") == 0)
          {
            state = new TElDCAsyncState();
            try
            {
              state.loadFromNode(node.getNode(i2));
              FStates.add_2(state);
            }
            catch (Exception e)
            {
              // If the default handler does not ask for a rethrow, the failed state is freed and
              // loading goes on with the next node.
              if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                throw e;
              Object[] stateRef = { state };
              SBUtils.freeAndNil(stateRef);
              state = (TElDCAsyncState) stateRef[0];
            }

          }
        }
        return;
      }
    }
  }

  public final void loadFromStream(TElStream stream, TElDCEncoding encoding) {
    TElDCNode node;
    node = new TElDCNode();
    try
    {
      node.loadFromStream(stream, 0, encoding);
      loadFromNode(node);
    }
    finally
    {
      Object[] nodeRef = { node };
      SBUtils.freeAndNil(nodeRef);
      node = (TElDCNode) nodeRef[0];
    }
  }

  public final void remove(int idx) {
    // The item is fetched before removal so it can still be freed after the list shifts.
    TElDCAsyncState temp = getState(idx);
    FStates.removeAt(idx);
    if (FOwnsObjects)
    {
      Object[] tempRef = { temp };
      SBUtils.freeAndNil(tempRef);
      temp = (TElDCAsyncState) tempRef[0];
    }
  }

  public final void saveToNode(TElDCNode node) {
    int i1;
    int stop1;
    int i2;
    node.setName("ObnoRixAsyncStateCollection");
    node.addNode("Type", "StateCollection.Generic");
    node.addNode("UserData", SBBufferUtils.binaryToString(FUserData));
    // From here node is the new States child, so the state nodes go under it rather than under the
    // root.
    node = node.getNode(node.addNode());
    node.setName("States");
    stop1 = FStates.getCount() - 1;
    for (i1 = 0; i1 <= stop1; i1++)
    {
      i2 = node.addNode();
      node.getNode(i2).setName("ObnoRixAsyncState");
      getState(i1).saveToNode(node.getNode(i2));
    }
  }

  public final void saveToStream(TElStream stream, TElDCEncoding encoding) {
    TElDCNode node;
    node = new TElDCNode();
    try
    {
      node.setName("ObnoRixAsyncStateCollection");
      saveToNode(node);
      node.saveToStream(stream, encoding);
    }
    finally
    {
      Object[] nodeRef = { node };
      SBUtils.freeAndNil(nodeRef);
      node = (TElDCNode) nodeRef[0];
    }
  }

  public final void setUserData(byte[] value) {
    // Stored as a copy, so later changes to the caller's array do not affect the collection.
    FUserData = SBBufferUtils.cloneArray(value);
  }

}
