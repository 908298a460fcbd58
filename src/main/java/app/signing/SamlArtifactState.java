/*
 * Holds a copyable snapshot of a SAML artifact's fields plus a location string. It can be filled
 * from a TElSAMLArtifact with loadArtifact, copied from another instance with copyFrom, or brought
 * back to defaults with resetDefaults, which the constructor also runs.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.SAML.TElSAMLArtifact;

public final class SamlArtifactState extends CloneableState {

		public int endPointIndex;

		public byte[] messageHandle;

		public int typeCode;

		public byte[] remainingArtifact;

		public byte[] sourceID;

		public String location;

		@Override
		public final CloneableState newInstance() {
			return new SamlArtifactState();
		}

		/**
		 * Runs from the constructor and at the start of loadArtifact, so any field the artifact
		 * does not supply, such as location, falls back to these values.
		 */
		public final void resetDefaults() {
			typeCode = 4;
			endPointIndex = 0;
			sourceID = ValueUtils.resizeBytes(0,
					(byte[]) null);
			messageHandle = ValueUtils.resizeBytes(0,
					(byte[]) null);
			remainingArtifact = ValueUtils.resizeBytes(0, (byte[]) null);
			location = "";
		}

		@Override
		public final void copyFrom(CloneableState other) {
			// Only another SamlArtifactState is accepted; any other type, and null since it fails
			// instanceof, goes to throwInvalidObjectType.
			if ((other instanceof SamlArtifactState)) {
				endPointIndex = (!(other instanceof SamlArtifactState) ? null
						: (SamlArtifactState) other).endPointIndex;
				messageHandle = ValueUtils
						.cloneBytes((!(other instanceof SamlArtifactState) ? null
								: (SamlArtifactState) other).messageHandle);
				typeCode = (!(other instanceof SamlArtifactState) ? null
						: (SamlArtifactState) other).typeCode;
				remainingArtifact = ValueUtils
						.cloneBytes((!(other instanceof SamlArtifactState) ? null
								: (SamlArtifactState) other).remainingArtifact);
				sourceID = ValueUtils
						.cloneBytes((!(other instanceof SamlArtifactState) ? null
								: (SamlArtifactState) other).sourceID);
				location = (other instanceof SamlArtifactState ? (SamlArtifactState) other
						: null).location;
			} else
				ValueUtils.throwInvalidObjectType();
		}

		public final void loadArtifact(TElSAMLArtifact artifact) {
			this.resetDefaults();
			typeCode = artifact.getTypeCode();
			endPointIndex = artifact.getEndPointIndex();
			sourceID = SBBufferUtils.cloneArray(artifact.getSourceID());
			messageHandle = SBBufferUtils.cloneArray(artifact.getMessageHandle());
			// Unlike sourceID and messageHandle, the remaining artifact bytes are stored as
			// returned without cloneArray, and location keeps the empty default from
			// resetDefaults.
			remainingArtifact = artifact.getRemainingArtifact();
		}

		public SamlArtifactState() {
			resetDefaults();
		}
	}
