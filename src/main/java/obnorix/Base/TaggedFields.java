/*
 * Sets a constrained tag's id, appends one field, and returns that field using the index that
 * addField reports.
 */
package obnorix.Base;

import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;

public abstract class TaggedFields {
   public static TElASN1CustomTag addTaggedField(TElASN1ConstrainedTag tag, byte tagId, boolean constrained) {
      tag.setTagId(tagId);
      return tag.getField(tag.addField(constrained));
   }
}
