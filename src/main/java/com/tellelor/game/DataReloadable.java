package com.tellelor.game;

/** A dialog that fetches its data again when the app resumes. */
public interface DataReloadable {
	void reloadData();
}
