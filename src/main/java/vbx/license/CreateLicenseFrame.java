/*
 * Swing window that lets a user assign a seat license to this machine for a company. The
 * constructor queries the remote DbExec endpoint three times: the used-license count, an HTML
 * table of the company's licenses, and a usage flag for the heading. It hides the assignment
 * controls when seats minus used licenses is below one. Pressing the button starts a worker thread
 * that creates a signature from the MAC address, saves it in user preferences, posts it to the
 * database, steps the progress bar, then closes the window and calls back into the parent.
 */
package vbx.license;

import com.normenix.tool.LicenseTool;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import vbx.VBXMain;
import vbx.constants.ConstantsFactory;
import vbx.db.DbExec;

public class CreateLicenseFrame
        extends JFrame {

    /**
     * Company id, sent URL-encoded and wrapped in single quotes as the ci parameter of every
     * request.
     */
    private String cID = "";
    private String pID = "";
    /**
     * Static, so it is shared by all instances: each constructor overwrites it, and the worker
     * thread reads whatever value was written last.
     */
    private static String MAC = null;
    private VBXMain parent = null;
    /**
     * Count of used licenses filled in by initNumLic; it stays 0 if that request fails.
     */
    private int numLic = 0;
    private int seats = 0;
    /**
     * Same node path as LicenseVerifier uses, so signatures written by localStore are in the place
     * the verifier writes to.
     */
    private static Preferences prefs = Preferences.userRoot().node("/vbx/main");

    /** Creates new form CreateLicenseFrame */
    public CreateLicenseFrame(VBXMain parent, String persId, String compId, String seats, String macAdd) {
        this.parent = parent;
        cID = compId;
        pID = persId;
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, before any
        // component is built.
        this.seats = Integer.parseInt(seats);
        MAC = macAdd;

        // Must come first, because every later step writes into labels, panels and the pane it
        // creates.
        initComponents();
        setTitle(ConstantsFactory.getConstants().getSHORT_NAME() + " Access Manager V" + ConstantsFactory.getConstants().VERSION + " - Licence Creation");
        Image im = Toolkit.getDefaultToolkit().getImage(getClass().getResource(ConstantsFactory.getConstants().getICON_IMAGE()));
        setIconImage(im);
        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource(ConstantsFactory.getConstants().getICON_IMAGE())));
        pack();

        // 1. DB handling:
        //num of lic
        initNumLic();
        //licenses table
        initLicTable();

        // The calls above are ordered on purpose: initNumLic must set numLic before initLicTable
        // sends it as num and before the seat check below reads it.
        initTitle(); //Access Manager usage label

        // 2. disable generation button if there are no seats available
        if ((this.seats - numLic) < 1) {
            // Example: seats 5 and numLic 5 gives 0, which is below 1, so the controls are hidden;
            // with numLic 3 the difference is 2 and only the placeholder text is cleared.
            showFields(false);
        } else {
            // Clears the "x" placeholder that initComponents puts in this label.
            messageLabel2.setText("");
        }

    } // CreateLicenseFrame end

    /**
     * Show or hide fields
     * @param boolean show
     */
    private void showFields(boolean show) {
        // Whatever flag is passed, the message texts set below are always the no-seats wording;
        // the only caller passes false.
        jPanel2.setVisible(show);
        jPanel4.setVisible(show);
        progress.setVisible(show);
        locations.setVisible(show);
        assignLicense.setVisible(show);
        // Makes a further remote request each time this method runs.
        String admin = getAdminInfo();
        messageLabel.setText("You have no seat licenses left.");

        System.out.println("admins " + admin);
        // getAdminInfo turns both a failed and an empty response into the text "null", so this
        // test covers every no-administrator case.
        if (admin.equals("null") || admin.equals("")) { // no administrator on file
            messageLabel2.setText("Please contact your Company's administrator to manage your licenses (no administrator on file).");
        } else {
            messageLabel2.setText("Please contact " + admin + " to manage your Company's licenses.");
        }
    } // showFields end

    /**
     * Get number of used licenses.
     */
    private void initNumLic() {
        //get num of lic from db
        final String data = "ty=3&ci='" + encode(cID) + "'";
        String response = null;

        System.out.println("" + data);
        // DbExec.connect returns null when the exchange fails, and each caller checks for that.
        response = DbExec.connect(ConstantsFactory.getConstants().getURL() + "DbExec.asp", data);
        if (response == null) {
            System.out.println("Error while getting licenses info");
        } else {
            // The response must be plain integer text; anything else throws NumberFormatException
            // out of the constructor. A null response leaves numLic at 0, so all seats then look
            // free.
            numLic = Integer.parseInt(response);

        }

    } // initNumLic end
    /**
     * Gets the Info of the admin.
     * @return String admin info, or "null" if none was found
     */

    private String getAdminInfo() {

        String admin = "";
        // get admin info from db
        final String data = "ty=10&ci='" + encode(cID) + "'";
        String response = null;

        System.out.println("" + data);
        response = DbExec.connect(ConstantsFactory.getConstants().getURL() + "DbExec.asp", data);
        // Null and empty responses are both mapped to the sentinel text "null" rather than to a
        // Java null, so callers can call equals on the result.
        if (response == null || response.equals("")) {
            admin = "null";
            System.out.println("Error while getting Administrator Information");
        } else {

            admin = response;
        }
        return admin;
    } // getAdminInfo end

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds a top panel with the logo, a title and two message labels, and a centre panel
        // with the step 1 location list, the step 2 button, the progress bar and the license
        // table.
        jPanel5 = new javax.swing.JPanel();
        mainTitleLabel = new javax.swing.JLabel();
        messageLabel = new javax.swing.JLabel();
        messageLabel2 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        assignLicense = new javax.swing.JButton();
        progress = new javax.swing.JProgressBar();
        locations = new javax.swing.JComboBox();
        jPanel2 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        licScroll = new javax.swing.JScrollPane();
        licPane = new javax.swing.JEditorPane();
        assignedLabel = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();

        jPanel5.setLayout(new java.awt.GridBagLayout());

        mainTitleLabel.setFont(new java.awt.Font("Tahoma", 1, 24));
        mainTitleLabel.setText("This CPU is Unlicensed.");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new java.awt.Insets(30, 60, 20, 0);
        jPanel5.add(mainTitleLabel, gridBagConstraints1);

        messageLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
        messageLabel.setText("Follow the steps bellow to assign a license to this CPU.");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 5, 0);
        jPanel5.add(messageLabel, gridBagConstraints1);

        messageLabel2.setFont(new java.awt.Font("Tahoma", 0, 14));
        // Placeholder text, cleared by the constructor when seats are left or replaced by
        // showFields when none are.
        messageLabel2.setText("x");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 20, 0);
        jPanel5.add(messageLabel2, gridBagConstraints1);

        // The constructor later replaces this icon with the one named in the constants.
        jLabel5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/vbx/images/PlainsAccessManager.png")));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // The logo shares grid cell 0,0 with the title; it is anchored west and the title has a
        // left inset of 60 so the two do not overlap.
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(30, 0, 20, 0);
        jPanel5.add(jLabel5, gridBagConstraints1);

        getContentPane().add(jPanel5, java.awt.BorderLayout.NORTH);

        jPanel1.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jPanel1.setMinimumSize(new java.awt.Dimension(498, 63));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        assignLicense.setToolTipText("Assign License");
        assignLicense.setLabel("Assign License");
        assignLicense.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                assignLicenseActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 4, 2, 10);
        jPanel1.add(assignLicense, gridBagConstraints1);

        progress.setBackground(new java.awt.Color(255, 255, 255));
        progress.setToolTipText("License Assignement Progress");
        progress.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        progress.setPreferredSize(new java.awt.Dimension(200, 14));
        progress.setRequestFocusEnabled(false);
        progress.setStringPainted(true);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(8, 65, 50, 2);
        jPanel1.add(progress, gridBagConstraints1);

        // The selected entry is sent unchanged as the lo parameter when the license is stored.
        locations.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Office PC", "Office laptop", "Home PC", "Home laptop"}));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(4, 5, 0, 0);
        jPanel1.add(locations, gridBagConstraints1);

        jLabel4.setFont(new java.awt.Font("Dialog", 3, 16));
        jLabel4.setText("Step 2:");
        jPanel2.add(jLabel4);

        jLabel2.setText("Press the button to assign a license");
        jPanel2.add(jLabel2);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 65, 0, 2);
        jPanel1.add(jPanel2, gridBagConstraints1);

        licScroll.setMaximumSize(new java.awt.Dimension(670, 200));
        licScroll.setMinimumSize(new java.awt.Dimension(670, 200));
        licScroll.setPreferredSize(new java.awt.Dimension(670, 200));
        // HTML content type so the table markup returned by the server is rendered, not shown as
        // raw text.
        licPane.setContentType("text/html");
        licPane.setEditable(false);
        licScroll.setViewportView(licPane);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        jPanel1.add(licScroll, gridBagConstraints1);

        assignedLabel.setFont(new java.awt.Font("Tahoma", 3, 18));
        assignedLabel.setForeground(new java.awt.Color(153, 0, 0));
        assignedLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        assignedLabel.setText("Assigned Seat Licenses");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel1.add(assignedLabel, gridBagConstraints1);

        jLabel3.setFont(new java.awt.Font("Dialog", 3, 16));
        jLabel3.setText("Step 1:");
        jPanel4.add(jLabel3);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText(" Select the location where the license will be assigned");
        jPanel4.add(jLabel1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 65, 0, 2);
        jPanel1.add(jPanel4, gridBagConstraints1);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void assignLicenseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_assignLicenseActionPerformed
        // Resets the bar so a repeated press starts from 0.
        progress.setValue(0);
        // The work runs off the event thread so the sleeps and network calls in assignLicense do
        // not freeze the window.
        AssignThread at = new AssignThread();
        at.start();

    }//GEN-LAST:event_assignLicenseActionPerformed
    /**
     * AssignThread inner class, a subclass of Thread to avoid halts in processing
     **/
    class AssignThread extends Thread {

        public void run() {
            // Not re-enabled afterwards: on success the window closes, and if no signature is
            // produced the button stays disabled with the bar at 10.
            assignLicense.setEnabled(false);
            assignLicense();
        }
    } // AssignThread end
    /**
     * Get all licenses info of the company from the db.
     */
    private void initLicTable() {
        // get licenses table from db
        final String data = "ty=4&ci='" + encode(cID) + "'&seat=" + seats + "&num=" + numLic;
        String response = null;

        System.out.println("" + data);
        // The request carries seats and numLic, which is why this runs after initNumLic.
        response = DbExec.connect(ConstantsFactory.getConstants().getURL() + "DbExec.asp", data);
        if (response == null) {
            System.out.println("Error while getting licenses info");
        } else {
            // A null response leaves the pane empty and the rest of the constructor goes on.
            licPane.setContentType("text/html");
            licPane.setText(response);
            // Collapses the selection to offset 0 so the caret sits at the start of the table.
            licPane.setSelectionStart(0);
            licPane.setSelectionEnd(0);
        }

    } // initLicTable end

    /**
     * set assigned licenses title
     */

    private void initTitle()
    {
        // check in db whether the company uses Access Manager
        final String data = "ty=49&ci='" + encode(cID) + "'";
        String response = null;

        response = DbExec.connect(ConstantsFactory.getConstants().getURL() + "DbExec.asp", data);

        // A Java null means the request failed and the label keeps its base text; the literal text
        // "null" is a real answer and selects the NOT wording.
        if (response == null) {
            System.out.println("Error while getting licenses info");
        } else if (response.equals("null")) {
            assignedLabel.setText(assignedLabel.getText() + " ( NOT Using Access Manager )");
        } else {
            assignedLabel.setText(assignedLabel.getText() + " ( Using Access Manager )");

        }
    } // initTitle end

    /**
     * Assign license.
     */

    private void assignLicense() {
        //get location from user
        String location = (String) locations.getSelectedItem();
        // The progress values 10, 50, 60, 80 and 100 are fixed milestones, not measured progress.
        progress.setValue(10);

        // 1. create License and store it in preferences
        String signature = CreateLicenseFrame.createLicense("license1", MAC);


        // An empty signature means createLicense failed (empty MAC, null result or exception);
        // nothing is written to the database and the window stays open.
        if (signature.length() > 0) {
            progress.setValue(50);

            try {
                // These pauses only pace the progress bar; an interruption is ignored and the
                // steps continue.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            progress.setValue(60);
            // 2. add license in db
            CreateLicenseFrame.dbStore("8", cID, pID, location, signature, MAC);

            progress.setValue(80);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            progress.setValue(100);

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            // Runs on the worker thread, so parent.continueProcess is called from that thread as
            // well.
            close();
        }
    } // assignLicense end

    /*
     * Class method to store licence in the local preferences to avoid constantly checking
     *
     * @param key the corresponding spot in preferences
     *        signature the license signature preferably created by lic manager (valid)
     *        mac the machines MAC address
     */
    public static void localStore(String key, String signature, String mac) {
        // Overwrites any earlier signature under the same key.
        prefs.put(key, signature); // store license signature in prefereces
        // The MAC is kept under the key plus "mac", e.g. "license1mac" for key "license1".
        prefs.put(key + "mac", mac); //store MAC address bound to license
        //check what is stored... check mac bound to lic
        prefs.get(key, "");
        // Reads the stored MAC back only to print it.
        String m = prefs.get(key + "mac", "");
        System.out.println(key + " created in prefereces for: " + m + "\n");

    } // localStore end

    /**
     * Given a MAC address and a place to store the key create a license key
     * and store it in local prefs. Return the signature, or "" on failure.
     */
    public static String createLicense(String key, String mac)
    {
        String signature = "";
        try {
            // A null MAC throws NullPointerException here; the catch below shows the dialog and
            // returns "".
            if (mac.equals("")) {
                return "";
            }
            // 1. create license
            LicenseTool manager = new LicenseTool(mac, 0);
            signature = manager.createLicenseForDB();
            // A null result from the tool is turned into "" so callers only need to test the
            // length.
            if (signature == null) {
                return "";
            }
            // 2. store license
            localStore(key, signature, mac);
            return signature;

        } catch (Exception ex) {
            // With this overload the exception text becomes the dialog title and "License Creation
            // Error." the message.
            JOptionPane.showMessageDialog(new JFrame(), "License Creation Error.", ex.toString(), JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
            return "";
        }

    } // createLicense end

    /**
     * Close class window.
     */
    private void close() {
        // Hides and releases the window before handing control back, so the parent resumes only
        // after this frame is gone.
        this.setVisible(false);
        this.dispose();
        // parent must not be null; the constructor stores whatever caller passed.
        parent.continueProcess();
    } // close end

    /**
     * dbStore. Call DbExec ASP class, using POST data will write license info in db
     * @param String type of registration
     * @param String Company ID
     * @param String Person ID
     * @param String location of the creation of key
     * @param String signature
     * @param String MAC address
     */
    public static void dbStore(String type, String comp, String pers, String location, String signature, String mac) {

        try {
            // a. get post data
            final String data = "ty=" + encode(type) + "&ci='" + encode(comp) + "'&pi='" + encode(pers) + "'&ma=" + encode(mac) + "&lo=" + encode(location) + "&si=" + encode(signature);
            String response = null;
            // b. send post
            response = DbExec.connect(ConstantsFactory.getConstants().getURL() + "DbExec.asp", data);
            // The result is only printed, so callers cannot tell a failed write from a successful
            // one.
            if (response == null) {
                System.out.println("Error while writing in db");
            } else {
                System.out.println("License created successfuly");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // dbStore end

    /**
     * String.valueOf turns null into the text "null", so a null argument is encoded rather than
     * throwing.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            throw new IllegalStateException(e);
        }
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton assignLicense;
    private javax.swing.JLabel assignedLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JEditorPane licPane;
    private javax.swing.JScrollPane licScroll;
    private javax.swing.JComboBox locations;
    private javax.swing.JLabel mainTitleLabel;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JLabel messageLabel2;
    /**
     * Updated from both the event thread and AssignThread.
     */
    private javax.swing.JProgressBar progress;
// End of variables declaration//GEN-END:variables
}
