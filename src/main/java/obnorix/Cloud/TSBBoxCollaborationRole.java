package obnorix.Cloud;

/**
 * Role of a Box collaborator; bcrUnknown for a role the library does not know.
 */
public enum TSBBoxCollaborationRole {
  bcrUnknown, bcrEditor, bcrViewer, bcrPreviewer, bcrUploader, bcrPreviewerUploader, bcrViewerUploader, bcrCoOwner;

  /** Position in the declaration, as the switches and comparisons on it count. */
  public final int fpcOrdinal() {
    return ordinal();
  }
}
