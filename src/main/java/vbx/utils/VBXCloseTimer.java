/*
 * Runs as a background thread that sleeps for the configured session length, then asks the user in
 * a Swing dialog whether to log in again, and either quits or restarts the session on the owning
 * VBXMain. Call start() so the wait runs off the calling thread.
 */
package vbx.utils;

import javax.swing.JOptionPane;

import vbx.VBXMain;
import vbx.constants.ConstantsFactory;

/**
 * Timer will used to expired active session.
 *
 */
public class VBXCloseTimer extends Thread {	

	private VBXMain parent = null;
	
    public VBXCloseTimer(VBXMain parent) {    	
        this.parent = parent;
    }
	
	public void run() {
		try {
			Thread.sleep(ConstantsFactory.getConstants().SESSION_EXPIRED);			

			int res = JOptionPane.showConfirmDialog(parent,  
					"Your " + ConstantsFactory.getConstants().getSHORT_NAME()
					+ " Access Manager session expired"
					+ " after 24 hours.\nWould you like to restart your session?\n"
					+ "Please press Yes to Login again, otherwise exit your "
					+ ConstantsFactory.getConstants().getSHORT_NAME() + " Access Manager session.\n"
					+ "*If you wish to sign in as someone else "
					+ "you need to exit the Access Manager.", 
					"Access Manager Expiration Message",
					JOptionPane.YES_NO_OPTION);
			
			// Only an explicit No quits; closing the dialog returns CLOSED_OPTION and falls
			// through to a restart.
			if(res == JOptionPane.NO_OPTION) {
				this.parent .quit();
			} else {
				this.parent.restartSession();
			}
			
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
