/*
 * Fills in the proxy and browser tabs of SettingsFrame and applies each one. It then checks that a
 * new SettingsFrame shows the saved values and that a login goes through the proxy. The Fixture's
 * own HTTP server acts as that proxy, and proxyAuthorization holds the credentials it expects.
 */
package vbx.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import vbx.Fixture;

public class SettingsFrameTest extends Fixture {

    private static JTextField text(Object panel, String name) {
        return field(panel, name);
    }

    @Test
    public void appliedProxyAndBrowserAreShownAgainAndUsedByTheLogin() throws Exception {
        // Clearing the preferences lets the frame start with empty fields, so the values checked
        // later can only come from this test.
        pref.clear();
        int port = server.getAddress().getPort();
        SettingsFrame frame = new SettingsFrame();
        JTabbedPane tabs = field(frame, "jTabbedPane1");
        Object proxy = tabs.getComponentAt(0);
        Object browser = tabs.getComponentAt(1);
        // The fields are set on the event thread; tab 0 holds the proxy panel and tab 1 the
        // browser panel.
        SwingUtilities.invokeAndWait(() -> {
            text(proxy, "hostField").setText("127.0.0.1");
            text(proxy, "portField").setText(String.valueOf(port));
            text(proxy, "userField").setText("proxyuser");
            text(proxy, "passField").setText("proxypass");
            ((JCheckBox) field(proxy, "authCheck")).setSelected(true);
            ((JRadioButton) field(browser, "manualRadio")).setSelected(true);
            // The launch command is stored as an absolute path, and the check below compares only
            // its ending.
            text(browser, "launchField").setText(new java.io.File("target/browser.sh").getAbsolutePath());
        });
        click(field(proxy, "applyButton"));
        assertEquals("The data was saved correclty.", answerDialog(JOptionPane.OK_OPTION));
        click(field(browser, "applyButton"));
        assertEquals("The data was saved correclty.", answerDialog(JOptionPane.OK_OPTION));

        SettingsFrame again = new SettingsFrame();
        tabs = field(again, "jTabbedPane1");
        assertEquals(String.valueOf(port), text(tabs.getComponentAt(0), "portField").getText());
        assertEquals("proxyuser", text(tabs.getComponentAt(0), "userField").getText());
        assertTrue(text(tabs.getComponentAt(1), "launchField").getText().endsWith("target/browser.sh"));

        // the login goes to a host that is reached only through the proxy, which asks for the credentials
        proxyAuthorization = "Basic " + Base64.getEncoder().encodeToString("proxyuser:proxypass".getBytes());
        System.setProperty("base", "http://ipin.test/");
        answers.put("Gatekeeper2.asp", loggedIn(false, "5"));
        login(newMain(), "alice", "alice1");

        String url = browsed(1).get(0);
        assertTrue(url, url.startsWith("http://ipin.test/ipin/GatekeeperLic2.asp?validLic="));
        // A request through a proxy carries the absolute URL; at least two are expected because
        // the first one is refused until the credentials are sent.
        assertTrue(requestsTo("http://ipin.test/ipin/Gatekeeper2.asp").size() >= 2);
    }
}
