/*
 * Shows a Swing window that is both the splash screen and the status display of an update. Byte
 * counts kept in total and done become the bar's percentage in changed(), which also revalidates
 * and repaints, but only when no display group is open. beginDisplayUpdate and endDisplayUpdate
 * nest through a counter, so changes made between them appear together at the last end. The cancel
 * button sets a flag that isCanceled reports.
 */
package gov.va.med.hds.cd.mum.boot;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JWindow;

/**
 * The window shown while the plug-ins are updated and the application starts: the version, a
 * status line, a progress bar with its message and a cancel button.
 */
public class SplashScreen extends JWindow implements ISplashScreen, IStatusNotifier, ActionListener {
	private JLabel version = new JLabel(" ");
	private JLabel status = new JLabel(" ");
	private JTextArea progressMessage = new JTextArea();
	private JProgressBar progress = new JProgressBar(0, 100);
	private JButton cancel = new JButton("Cancel");
	private String cancelMessage;
	/**
	 * Volatile, so a reader on another thread sees the value the button handler sets.
	 */
	private volatile boolean canceled;
	/**
	 * Depth of open display groups; changed() refreshes only at zero.
	 */
	private int displayUpdates;
	/**
	 * Total bytes expected; updateProgressBarMax can raise it during a copy.
	 */
	private long total;
	private long done;

	/** Builds and shows the window. */
	public SplashScreen() {
		JPanel panel = new JPanel(new BorderLayout(8, 8));
		JPanel lines = new JPanel(new GridLayout(0, 1, 4, 4));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(12, 12, 12, 12)));
		lines.add(version);
		lines.add(status);
		lines.add(progressMessage);
		lines.add(progress);
		panel.add(lines, BorderLayout.CENTER);
		panel.add(cancel, BorderLayout.SOUTH);
		progressMessage.setEditable(false);
		progressMessage.setOpaque(false);
		progressMessage.setVisible(false);
		progress.setVisible(false);
		cancel.setVisible(false);
		cancel.addActionListener(this);
		getContentPane().add(panel);
		setSize(400, 200);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void close() {
		dispose();
	}

	public void displayMessage(String message) {
		// A null message shows as a single space, the labels' initial text.
		status.setText(message == null ? " " : message);
		changed();
	}

	public void setVersion(String text) {
		version.setText(text);
		changed();
	}

	public void beginDisplayUpdate() {
		displayUpdates++;
	}

	public void endDisplayUpdate() {
		displayUpdates--;
		changed();
	}

	public void showCancelButton(boolean show) {
		cancel.setVisible(show);
		changed();
	}

	public void setCancelMessage(String message) {
		cancelMessage = message;
	}

	public void showProgressBar(long total, String message) {
		this.total = total;
		// Reset so each new bar starts at 0%.
		done = 0;
		status.setText(message);
		progressMessage.setText("");
		progressMessage.setVisible(true);
		progress.setVisible(true);
		changed();
	}

	public void hideProgressBar() {
		progressMessage.setVisible(false);
		progress.setVisible(false);
		changed();
	}

	public void updateProgressBarMax(long bytes) {
		total += bytes;
		changed();
	}

	public void updateProgressMessage(String message) {
		// Carriage returns become newlines, so the text area breaks lines there.
		progressMessage.setText(message.replace('\r', '\n'));
		changed();
	}

	public void updateProgressBar(long bytes) {
		done += bytes;
		changed();
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * The cancel button: shows the cancel message and asks the update to stop.
	 */
	public void actionPerformed(ActionEvent event) {
		canceled = true;
		// Disabled so the cancel runs once.
		cancel.setEnabled(false);
		// If no cancel message was set, this passes null and blanks the status line.
		displayMessage(cancelMessage);
	}

	private void changed() {
		if (displayUpdates == 0) {
			// Multiplies before dividing in long: 50,000 of 200,000 bytes gives 25; a total of 0
			// shows 0 instead of dividing by zero.
			progress.setValue(total > 0 ? (int) (done * 100 / total) : 0);
			validate();
			repaint();
		}
	}
}
