/*
 * A window that shows the proxy and browser settings panels as tabs, centred on screen after it is
 * packed. Closing from the title bar is routed through formWindowClosing, which disposes the
 * frame.
 */
package vbx.settings;

import java.awt.event.WindowEvent;

import vbx.settings.browser.BrowserSettingsPanel;
import vbx.settings.proxy.ProxySettingsPanel;

/**
 * Frame that contains the preferences to be set for the program
 */
public class SettingsFrame extends javax.swing.JFrame {


    /**
     * Creates new form SettingsFrame
     */
    public SettingsFrame() {
        initComponents();
        vbx.utils.Window.centerWindow(this);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();

        // The default close action is turned off so the window listener below handles closing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Each panel gets this frame so that its Close button can hide and dispose the whole
        // window.
        jTabbedPane1.addTab(
                "Proxy",
                new ProxySettingsPanel(this));
        jTabbedPane1.addTab("Browser", new BrowserSettingsPanel(this));
        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        // Sizes the frame to its contents before the constructor calls centerWindow.
        pack();
    }

    private void formWindowClosing(WindowEvent evt) {
        dispose();
        setVisible(false);
    }

    public static void main(String args[]) {
        // Builds and shows the frame on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SettingsFrame().setVisible(true);
            }
        });
    }

    private javax.swing.JPanel jPanel1;
    private javax.swing.JTabbedPane jTabbedPane1;
}
