package com.qo.android.clipboard;

/**
 * Listener interface for progress of paste operation.
 *
 */
public interface FilePasteProgressListener {

	/**
	 * Method called to change the value of file paste operation progress.
	 * @param processed - total file size processed.
	 * @param size - actual file size to be processed.
	 */
	public void setBytesProcessed(int processed, int size);
}
