package gov.va.med.hds.cd.mum.boot;

/**
 * Shows the progress of the start and of an update to the user.
 */
public interface IStatusNotifier {
	/**
	 * @param message the status line; null clears it.
	 */
	void displayMessage(String message);

	/**
	 * @param version the version text to show.
	 */
	void setVersion(String version);

	/** Starts a group of changes that are shown together at endDisplayUpdate. */
	void beginDisplayUpdate();

	/** Ends a group of changes and shows them. */
	void endDisplayUpdate();

	/**
	 * @param show true to show the cancel button, false to hide it.
	 */
	void showCancelButton(boolean show);

	/**
	 * @param message the message shown once cancel is pressed.
	 */
	void setCancelMessage(String message);

	/**
	 * @param total the number of bytes to copy.
	 * @param message the message shown with the progress bar.
	 */
	void showProgressBar(long total, String message);

	/** Hides the progress bar. */
	void hideProgressBar();

	/**
	 * @param bytes the bytes added to the total, when a plug-in is copied again.
	 */
	void updateProgressBarMax(long bytes);

	/**
	 * @param message the plug-in that is being copied.
	 */
	void updateProgressMessage(String message);

	/**
	 * @param bytes the bytes copied since the last call.
	 */
	void updateProgressBar(long bytes);

	/**
	 * @return true once the user has pressed cancel.
	 */
	boolean isCanceled();
}
