/*
 * Applet with one button that builds a KeyManager and calls its create method; any exception from
 * either step is written as text into the central area, and the bottom field shows a fixed
 * instruction for after generation.
 */
package vbx.license;

import com.normenix.tool.KeyManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GenKeyApplet
        extends JApplet
        implements ActionListener {

    JTextArea text = new JTextArea();
    JButton genKeyButton = new JButton("Generate Key");


    public void init() {
        Container c = this.getContentPane();
        c.setLayout(new BorderLayout());
        JTextField tf = new JTextField("Change the public key value in LicenseManagerImpl.java after the key generation.");
        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        genKeyButton.addActionListener(this);
        panel.add(genKeyButton);
        c.add("North", panel);
        c.add("Center", text);

        c.add("South", tf);


    }

    public void actionPerformed(ActionEvent e) {
        // Only this button is registered with the listener, but the source check keeps other
        // sources from starting generation.
        if (e.getSource() == genKeyButton) {
            KeyManager keyMgr = null;
            try {
                keyMgr = new KeyManager();
                // Success writes nothing to the text area, so only failures become visible there.
                keyMgr.create();
            } catch (Exception ex) {
                text.setText(ex.toString());

            }
        } // if end

    }
}
