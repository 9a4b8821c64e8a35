package app.docx.parts;

import org.apache.poi.hwpf.usermodel.CharacterRun;

/** The revision state of a run (or of the row its mark ends): none, deleted or inserted. */
public class RevisionSettings {
	public enum RevisionMode {
		NoRevision, Deleted, Inserted
	}

	public RevisionMode mode = RevisionMode.NoRevision;

	public RevisionSettings() {
	}

	/** The state the run's revision marks give. */
	public RevisionSettings(CharacterRun run) {
		if (run == null) return;
		if (run.isMarkedDeleted()) {
			mode = RevisionMode.Deleted;
		} else if (run.isMarkedInserted()) {
			mode = RevisionMode.Inserted;
		}
	}
}
