/*
 * Runs the vbx.license applets without a browser, then checks the key file, the DbExec.asp posts
 * and the pages each applet sends the browser to. One reflective proxy plays both AppletStub and
 * AppletContext for each applet. The proxy answers cID with 10 and pID with 101, and it records
 * every showDocument URL in shown. The tests read shown after init or after a button click.
 */
package vbx.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normenix.tool.KeyManager;
import com.normenix.util.PathBuilder;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import vbx.Fixture;

@SuppressWarnings("removal")
public class AppletsTest extends Fixture {

    /**
     * A CopyOnWriteArrayList, because showDocument may run on another thread while the test polls
     * the list with waitFor.
     */
    private final List<String> shown = new CopyOnWriteArrayList<>();

    /** Hands the applet a stub and context as a browser would, with cID and pID, and calls init(). */
    private <T extends Applet> T run(T applet) throws Exception {
        URL codeBase = new URL(System.getProperty("base") + "ipin/");
        // One proxy stands for both interfaces, so getAppletContext returns the proxy itself;
        // every method not named below answers null.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppletStub.class, AppletContext.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCodeBase": case "getDocumentBase": return codeBase;
                        // Any parameter other than cID and pID is null, as if the page did not
                        // define it.
                        case "getParameter": return args[0].equals("cID") ? "10" : args[0].equals("pID") ? "101" : null;
                        case "getAppletContext": return proxy;
                        case "showDocument": shown.add(String.valueOf(args[0])); return null;
                        case "isActive": return true;
                        default: return null;
                    }
                });
        applet.setStub((AppletStub) host);
        applet.init();
        return applet;
    }

    private static File keyFile() {
        return new File(new PathBuilder().getPath("dsakey.cfg"));
    }

    @Test
    public void genKeyWritesTheKeyFile() throws Exception {
        keyFile().delete();
        GenKeyApplet applet = run(new GenKeyApplet());
        // invokeAndWait returns only after the click's handler has run on the event thread, so the
        // key file can be checked at once; an empty text area means no error was shown.
        SwingUtilities.invokeAndWait(applet.genKeyButton::doClick);
        assertTrue(keyFile().isFile());
        assertEquals("", applet.text.getText());
    }

    @Test
    public void createLicenseStoresTheLicenceAndShowsTheGatekeeper() throws Exception {
        new KeyManager().create();
        answers.put("ty=2", "ok");
        CreateLicenseApplet applet = run(new CreateLicenseApplet());
        // With ty=2 answered ok, the applet is expected to send the browser to GatekeeperLic.asp
        // with validLic=true in plain text, unlike the Base64 query of VBXMain.
        SwingUtilities.invokeAndWait(() -> ((JComboBox) field(applet, "locations")).setSelectedItem("Home PC"));
        click(field(applet, "assignLicense"));

        waitFor(() -> !shown.isEmpty(), "showDocument");
        assertEquals(System.getProperty("base") + "ipin/GatekeeperLic.asp?validLic=true", shown.get(0));
        // The store goes to DbExec.asp with ci and pi in single quotes, the chosen location as
        // Home+PC and a signature beginning 302.
        String stored = requestsTo("DbExec.asp").get(0);
        assertTrue(stored, stored.contains(" ty=2&ci='10'&pi='101'&ma="));
        assertTrue(stored, stored.contains("&lo=Home+PC&si=302"));
    }

    @Test
    public void createLicenseWithoutKeyShowsTheErrorAndPostsNothing() throws Exception {
        keyFile().delete();
        CreateLicenseApplet applet = run(new CreateLicenseApplet());
        click(field(applet, "assignLicense"));

        JTextArea text = field(applet, "text");
        // The error shows up after the click has returned, so the text area is polled until it is
        // no longer empty.
        String error = waitFor(() -> text.getText().isEmpty() ? null : text.getText(), "the error");
        assertTrue(error, error.contains("dsakey.cfg"));
        assertFalse(((JButton) field(applet, "assignLicense")).isEnabled());
        assertTrue(requests.isEmpty());
        assertTrue(shown.isEmpty());
    }

    @Test
    public void verifyLicenseRedirectsByTheLookup() throws Exception {
        String base = System.getProperty("base") + "ipin/";
        // A lookup answered Error sends the browser to CreateLicense.asp.
        answers.put("ty=1", "Error");
        run(new VerifyLicenseApplet());
        assertEquals(List.of(base + "CreateLicense.asp"), shown);
        assertTrue(requests.get(0), requests.get(0).contains(" ty=1&ci='10'&pi='101'&ma="));

        // a lookup answer that is no signature makes the check throw
        answers.put("ty=1", "not a signature");
        // shown is cleared so that only the second applet's page is compared.
        shown.clear();
        run(new VerifyLicenseApplet());
        assertEquals(List.of(base + "MainLogin.asp"), shown);
    }
}
