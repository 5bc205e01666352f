package spin.off;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Dispatchers block their caller by showing a modal dialog. Released dialogs go to a pool and are
 * reused.
 */
public class DialogDispatcherFactory implements DispatcherFactory
{
	/**
	 * One shared Frame owns every dialog.
	 */
	private static Frame frame = new Frame();
	/*
	 * Collection of dialog boxes.
	 */
	private ArrayList dialogPool = new ArrayList();

	/*
	 * Dialog name object number.
	 */
	private int dialogNumber;

	public DialogDispatcherFactory()
	{
	}

	protected synchronized int nextDialogNumber()
	{
		// Synchronized so each created dialog gets a distinct name: spin-0, spin-1, and so on.
		return dialogNumber++;
	}

	/*
	 * Aquire dialog box.
	 */
	private synchronized Dialog aquireDialog()
	{
		Dialog dialog;
		// Reuses the oldest released dialog before creating another.
		if (dialogPool.size() == 0)
		{
			dialog = createDialog();
		}
		else
		{
			dialog = (Dialog) dialogPool.remove(0);
		}
		initDialog(dialog);
		return dialog;
	}

	/*
	 * Create dialog box.
	 */
	protected Dialog createDialog()
	{
		return new Dialog(frame, "spin-" + nextDialogNumber(), true);
	}

	protected void initDialog(Dialog dialog)
	{
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		// The top-left corner sits at the bottom-right edge of the screen, so the dialog is placed
		// off the visible area.
		dialog.setLocation(size.width, size.height);
	}

	/*
	 * Release dialog box back to pool.
	 */
	private synchronized void releaseDialog(Dialog dialog)
	{
		dialogPool.add(dialog);
	}

	/**
	 * Create a dialog box dispatcher.
	 */
	public Dispatcher createDispatcher()
	{
		return new DialogDispatcher();
	}

//
// Dialog box dispatcher.
//
	private class DialogDispatcher
		implements Dispatcher, Runnable
	{
		/*
		 * Dialog box this dispatcher will attend.
		 */
		protected Dialog dialog;

		/*
		 * Start dispatcher by showing the modal dialog.
		 */
		public void start()
			throws Throwable
		{
			dialog = aquireDialog();
			// A modal dialog blocks this call until it is hidden.
			dialog.setVisible(true);
		}

		/*
		 * Stop dispatcher; the dialog is hidden later on the event thread.
		 */
		public void stop()
		{
			// Hiding is deferred to the event thread. run then returns the dialog to the pool.
			SwingUtilities.invokeLater(this);
		}

		/*
		 * Hide the dialog and return it to the pool.
		 */
		public void run()
		{
			dialog.setVisible(false);
			releaseDialog(dialog);
		}
	}
}
