package app.signing;

import obnorix.Base.SBStrUtils;

/**
 * Archive entry list. Once readOnly2 or finished is set, the add and remove checks are skipped.
 */
public final class ArchiveEntryList extends LockableList {
	public boolean readOnly2;
	public boolean finished;
	public boolean childFlag;

	public ArchiveEntryList() {
		this.readOnly2 = false;
		this.finished = false;
		this.childFlag = false;
	}

	@Override
	public final LockableList createEmpty() {
		// Returns an ArchiveEntryList so that empty copies keep this type.
		return new ArchiveEntryList();
	}

	public final void lock(boolean newValue) {
		// Sets finished whatever the argument is.
		this.finished = true;
	}

	@Override
	public final void onClear() {
		// Clearing is refused if any entry carries the stored flag.
		if (this.readOnly2 || this.finished) {
			return;
		}
		int count = items.size();
		int i = 0;
		while (i < count) {
			if (getFile(i).stored) {
				ValueUtils.throwHexError(40894470, "Cannot delete file in archive");
			}
			i = i + 1;
		}
	}

	public final ArchiveEntry getFile(int index) {
		return (ArchiveEntry) items.get(index);
	}

	@Override
	public final void beforeRemoveAt(int index) {
		if (this.readOnly2 || this.finished) {
			return;
		}

		// An entry with the stored flag cannot be removed. Removing a directory also removes the
		// entries under it.
		if (getFile(index).stored) {
			ValueUtils.throwHexError(40894470, "Cannot delete file in archive");
		}

		removeChildren(getFile(index));
	}

	/* Deletes the entries whose names lie under the given directory entry */
	public final void removeChildren(ArchiveEntry parent) {
		if (!parent.directory) {
			return;
		}
		for (int j = 0; j < items.size(); j++) {
			String entryName = getFile(j).name;
			String parentName = parent.name;
			String prefix = "\\";
			// A null directory name gives a bare "\\" prefix.
			if (parentName != null) {
				prefix = parentName.concat("\\");
			}
			if (SBStrUtils.stringStartsWith(entryName, SBStrUtils.zipPathNormalizeSlashes(prefix))) {
				int entryIndex = j;
				// An entry without the stored flag leaves the list, so the index steps back.
				if (!(getFile(j).stored)) {
					entryIndex--;
				}
				getFile(j).delete();
				j = entryIndex;
			}
		}
	}

	@Override
	public final void beforeRemove(Object item) {
		if (this.readOnly2 || this.finished) {
			return;
		}
		if (item instanceof ArchiveEntry && (!(item instanceof ArchiveEntry) ? null : (ArchiveEntry) item).stored) {
			ValueUtils.throwHexError(40894470, "Cannot delete file in archive");
		}
		if (item instanceof ArchiveEntry) {
			removeChildren(!(item instanceof ArchiveEntry) ? null : (ArchiveEntry) item);
		}
	}

	@Override
	public final void afterAppend(int index, Object item) {
		// Once finished, appended entries get neither owner nor childFlag.
		if (this.finished) {
			return;
		}
		if (item instanceof ArchiveEntry) {
			(!(item instanceof ArchiveEntry) ? null : (ArchiveEntry) item).owner = this;
		}
		if (item instanceof ArchiveEntry) {
			((ArchiveEntry) item).childFlag = this.childFlag;
		}
	}

	@Override
	public final void beforeAdd(Object itemObj) {
		if (this.readOnly2 || this.finished) {
			return;
		}
		int count = items.size();
		int i = 0;
		while (i < count) {
			// Adding fails if any existing entry already has the same name.
			if (SBStrUtils.stringEquals((!(itemObj instanceof ArchiveEntry) ? null : (ArchiveEntry) itemObj).name, getFile(i).name, true)) {
				ValueUtils.throwHexError(40894471, "The archive already contains file with this name");
			}
			i = i + 1;
		}
	}

	@Override
	public final void copyFrom(LockableList source) {
		// Only another ArchiveEntryList is accepted as a source.
		if (!(source instanceof ArchiveEntryList)) {
			ValueUtils.throwInvalidObjectType();
		}
		super.copyFrom(source);
	}

	@Override
	public final CloneableState createElement() {
		throw new NullPointerException();
	}
}
