/*
 * Panel for choosing between launching the browser automatically and launching it with a typed
 * command. The choice is stored in user Preferences under node /vbx/main, with keys
 * automaticBrowser and browserCmd. The constructor builds the widgets and then loads the saved
 * values into them. The manual radio's listener enables the command field, its label and the Test
 * button. Apply checks the input before writing it, Test launches the typed command, and Close
 * shuts the parent frame.
 */
package vbx.settings.browser;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import vbx.utils.BareBonesBrowserLaunch;

/**
 * Panel to set the browser command
 */
public class BrowserSettingsPanel extends javax.swing.JPanel {

    /**
     * The frame that Close hides and disposes, so it must be non-null before that button is used.
     */
    JFrame parent = null;
    private java.util.prefs.Preferences pref;

    /**
     * Creates new form BrowserSettingsPanel
     */
    public BrowserSettingsPanel(JFrame parent) {
        pref = java.util.prefs.Preferences.userRoot().node("/vbx/main");
        this.parent = parent;
        initComponents();
        // Must run after initComponents because it sets widgets that exist only afterwards.
        // Selecting manualRadio here fires its item listener, which enables the command controls.
        initValues();
    }

    private void initValues() {
        boolean auto;
        // Defaults to automatic when nothing has been stored yet.
        auto = pref.getBoolean("automaticBrowser", true);
        autoRadio.setSelected(auto);
        manualRadio.setSelected(!auto);
        if (manualRadio.isSelected()) {
            // The stored command is loaded only in manual mode, so in automatic mode the field
            // stays empty.
            launchField.setText(pref.get("browserCmd", ""));
        }
    }

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        autoRadio = new JRadioButton();
        manualRadio = new JRadioButton();
        launchField = new JTextField();
        launchLabel = new JLabel();
        launchButton = new JButton();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        applyButton = new JButton();
        closeButton = new JButton();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new GridBagLayout());

        buttonGroup1.add(autoRadio);
        autoRadio.setSelected(true);
        autoRadio.setText("Launch Browser Automatically");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(autoRadio, gridBagConstraints);

        buttonGroup1.add(manualRadio);
        manualRadio.setText("Launch Browser Manually");
        manualRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                manualRadioItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(manualRadio, gridBagConstraints);

        launchField.setColumns(20);
        launchField.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The field and the label share cell (0,2). The field's 145-pixel left inset against the
        // label's 50 places the label visually to the field's left inside that cell.
        gridBagConstraints.insets = new Insets(5, 145, 5, 5);
        jPanel1.add(launchField, gridBagConstraints);

        launchLabel.setText("Launch String:");
        launchLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 50, 5, 5);
        jPanel1.add(launchLabel, gridBagConstraints);

        launchButton.setText("Test");
        launchButton.setEnabled(false);
        launchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                launchButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // Column 1 holds no component, so it collapses and the button sits right beside column 0.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(launchButton, gridBagConstraints);

        // Style 0 is plain; the small size marks this line as a hint under the field.
        jLabel1.setFont(new Font("Tahoma", 0, 10));
        jLabel1.setText("(i.e.  C:\\Program Files (x86)\\Mozilla Firefox\\firefox )");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 100, 5, 5);
        jPanel1.add(jLabel1, gridBagConstraints);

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

    private void manualRadioItemStateChanged(ItemEvent evt) {
        // Fires on both selection and deselection, since choosing autoRadio deselects manualRadio
        // through the button group. All three controls therefore track the manual choice.
        launchLabel.setEnabled(manualRadio.isSelected());
        launchField.setEnabled(manualRadio.isSelected());
        launchButton.setEnabled(manualRadio.isSelected());
    }

    private void applyButtonActionPerformed(ActionEvent evt) {
        // Because && binds tighter than ||, saving happens when auto is selected, or when manual
        // is selected with non-empty text. Manual with an empty field only shows the error dialog;
        // text of spaces passes.
        if (manualRadio.isSelected() && !launchField.getText().equals("") || autoRadio.isSelected()) {

            pref.putBoolean("automaticBrowser", autoRadio.isSelected());
            // Automatic mode stores an empty command, so a later manual session starts with a
            // blank field.
            if (manualRadio.isSelected())
                pref.put("browserCmd", launchField.getText());
            else
                pref.put("browserCmd", "");
            JOptionPane.showMessageDialog(this, "The data was saved correclty.");
        } else
            JOptionPane.showMessageDialog(this, "Please give a valid browser launch command.");
    }

    private void launchButtonActionPerformed(ActionEvent evt) {
        // Runs whatever is in the field right now, even if it has not been applied.
        BareBonesBrowserLaunch.manualLaunch("", launchField.getText());
    }

    private void closeButtonActionPerformed(ActionEvent evt) {
        // Closes the whole parent frame, not only this tab.
        parent.setVisible(false);
        parent.dispose();
    }

    private javax.swing.JButton applyButton;
    private javax.swing.JRadioButton autoRadio;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton closeButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton launchButton;
    private javax.swing.JTextField launchField;
    private javax.swing.JLabel launchLabel;
    private javax.swing.JRadioButton manualRadio;
}
