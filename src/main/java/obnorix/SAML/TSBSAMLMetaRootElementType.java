package obnorix.SAML;

/**
 * The root element of a metadata document: unknown, one EntityDescriptor or an EntitiesDescriptor.
 */
public enum TSBSAMLMetaRootElementType {
  mretUnknown, mretSingleEntity, mretMultipleEntities;

  public final int fpcOrdinal() {
    return ordinal();
  }
}
