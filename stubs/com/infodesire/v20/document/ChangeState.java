// Stand-in for the host framework (com.infodesire.v20): whether a document is new, changed or saved.
package com.infodesire.v20.document;

/**
 * Whether a document is new (never stored), stored with unsaved changes, or saved as it is.
 */
public enum ChangeState {

    New, Changed, Saved;

    /** True if the document has to be saved to keep what it holds (New or Changed). */
    public boolean needSave() {
        return this != Saved;
    }

    /** True if the document was never stored. */
    public boolean notPersistent() {
        return this == New;
    }

    /** True if the document is stored (Changed or Saved). */
    public boolean isPersistent() {
        return this != New;
    }
}
