/*
 * Shows a proxy form of host, port, user name and password, filled from and saved to the user
 * preference node /vbx/main under pHost, pPort, pUname, pUpass and saveProxyAuth. The constructor
 * builds the widgets before loading values, since initValues writes into fields that
 * initComponents creates. Apply writes all fields back but keeps credentials only when the save
 * box is ticked. Close disposes of the enclosing frame.
 */
package vbx.settings.proxy;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Panel to set the proxy that VBXMain connects through
 */
public class ProxySettingsPanel extends javax.swing.JPanel {

    /**
     * The frame that Close hides and disposes of; it must be non-null by the time Close is
     * pressed.
     */
    JFrame parent = null;
    private java.util.prefs.Preferences pref;

    /**
     * Creates new form ProxySettingsPanel
     */
    public ProxySettingsPanel(JFrame parent) {
        // An absolute path, so this is the same node that BareBonesBrowserLaunch reads.
        pref = java.util.prefs.Preferences.userRoot().node("/vbx/main");
        this.parent = parent;
        initComponents();
        initValues();
    }

    /**
     * Missing keys fall back to empty text and an unticked box, so a first run shows a blank form.
     */
    private void initValues() {
        hostField.setText(pref.get("pHost", ""));
        portField.setText(pref.get("pPort", ""));
        authCheck.setSelected(pref.getBoolean("saveProxyAuth", false));
        userField.setText(pref.get("pUname", ""));
        passField.setText(pref.get("pUpass", ""));
    }

    /**
     * Lays out four label and field rows at grid rows 0 to 3, with the save box in row 4, column
     * 1, all in the centre. Apply and Close sit in a row of buttons at the bottom.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        hostField = new JTextField(20);
        portField = new JTextField(6);
        userField = new JTextField(20);
        passField = new JPasswordField(20);
        authCheck = new JCheckBox("Save proxy authentication");
        jPanel2 = new JPanel();
        applyButton = new JButton();
        closeButton = new JButton();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new GridBagLayout());
        addRow(0, "Proxy Host:", hostField);
        addRow(1, "Proxy Port:", portField);
        addRow(2, "User Name:", userField);
        addRow(3, "Password:", passField);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(authCheck, gridBagConstraints);

        add(jPanel1, BorderLayout.CENTER);

        applyButton.setText("Apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });
        jPanel2.add(applyButton);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        jPanel2.add(closeButton);

        add(jPanel2, BorderLayout.SOUTH);
    }

    /**
     * Puts the label in column 0 and the field in column 1 of the given row, both left-aligned
     * with 5-pixel margins, using a fresh constraints object for each add.
     */
    private void addRow(int row, String label, JTextField field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(new JLabel(label), gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(field, gridBagConstraints);
    }

    /**
     * The port is stored as typed; it is not checked as a number here.
     */
    private void applyButtonActionPerformed(ActionEvent evt) {
        pref.put("pHost", hostField.getText());
        pref.put("pPort", portField.getText());
        pref.putBoolean("saveProxyAuth", authCheck.isSelected());
        // When the box is unticked, the stored user name and password are blanked, so earlier
        // saved credentials do not survive.
        if (authCheck.isSelected()) {
            pref.put("pUname", userField.getText());
            // copyValueOf turns the password's char array into a String for the preference store.
            pref.put("pUpass", String.copyValueOf(passField.getPassword()));
        } else {
            pref.put("pUname", "");
            pref.put("pUpass", "");
        }
        JOptionPane.showMessageDialog(this, "The data was saved correclty.");
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        parent.setVisible(false);
        parent.dispose();
    }

    private javax.swing.JButton applyButton;
    private javax.swing.JCheckBox authCheck;
    private javax.swing.JButton closeButton;
    private javax.swing.JTextField hostField;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPasswordField passField;
    private javax.swing.JTextField portField;
    private javax.swing.JTextField userField;
}
