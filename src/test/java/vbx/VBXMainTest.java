/*
 * Drives VBXMain, and the CreateLicenseFrame it opens, against the Fixture's canned server
 * answers. It then checks the pages sent to the browser, the requests posted, the stored
 * preferences and the dialogs shown. Tests put answers keyed by a page name or a ty= value, build
 * a window with newMain and log in. They read the window's private Swing fields by reflection
 * through field. In the licence tests, the answers put by licenceChecked decide which labels and
 * buttons the create frame shows.
 */
package vbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normenix.tool.KeyManager;
import com.normenix.util.EthernetAddress;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import vbx.constants.AMConstants;
import vbx.constants.ConstantsFactory;
import vbx.license.CreateLicenseFrame;

public class VBXMainTest extends Fixture {

    /**
     * Encodes with the platform's default charset; every value encoded here is plain ASCII, so the
     * bytes are the same as in UTF-8.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    @Test
    public void loginWithoutLicenceCheckOpensTheBrowserAndStartsTheTimer() throws Exception {
        answers.put("Gatekeeper2.asp", loggedIn(false, "5"));
        VBXMain main = newMain();
        login(main, "alice", "pa~ss&1+");

        // read as the server reads the query: the password's Base64 holds a '+'
        String url = URLDecoder.decode(browsed(1).get(0), StandardCharsets.UTF_8);
        // Each query value is compared as the Base64 of its plain text, so the '&' and '+' in the
        // password can't split the query into extra parameters.
        assertTrue(url, url.startsWith(System.getProperty("base") + "ipin/GatekeeperLic2.asp?validLic=" + b64("true")
                + "&uName=" + b64("alice") + "&pCode=" + b64("pa~ss&1+") + "&pgReq=" + b64("MyDeskpad.asp")
                + "&pi=" + b64("101") + "&ci=" + b64("10")));
        assertFalse(main.isVisible());
        // comm is the thread started by a login without licence check; it must still be running
        // after the login window is hidden.
        Thread timer = field(main, "comm");
        assertTrue(timer.isAlive());
        // The login POST itself sends the password form-encoded, not as Base64: '~' becomes %7E,
        // '&' becomes %26 and '+' becomes %2B, with skiplogin=off after it.
        assertTrue(requestsTo("Gatekeeper2.asp").get(0).endsWith("uName=alice&pCode=pa%7Ess%261%2B&skiplogin=off"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        answers.put("Gatekeeper2.asp", "<html><body>logged=false</body></html>");
        VBXMain main = newMain();
        login(main, "alice", "wrong");
        assertEquals("Invalid User Name and Password.", answerDialog(JOptionPane.OK_OPTION));

        // Only the wrong password reaches the server; the two logins with an empty field are
        // refused before any request is sent, which the count of one below proves.
        login(main, "alice", "");
        assertEquals("Please give a valid User Name and Password", answerDialog(JOptionPane.OK_OPTION));
        login(main, "", "alice1");
        assertEquals("Please give a valid User Name and Password", answerDialog(JOptionPane.OK_OPTION));
        assertEquals(1, requestsTo("Gatekeeper2.asp").size());
        assertTrue(main.isVisible());
    }

    @Test
    public void rememberedUserNameAndPasswordComeBackInANewWindow() throws Exception {
        answers.put("Gatekeeper2.asp", "<html><body>logged=false</body></html>");
        VBXMain main = newMain();
        ((JCheckBox) field(main, "userCheck")).setSelected(true);
        ((JCheckBox) field(main, "passCheck")).setSelected(true);
        // This login is refused, yet the ticked user name and password are still expected back in
        // the next window.
        login(main, "bob", "s3cret!");
        answerDialog(JOptionPane.OK_OPTION);

        // A second VBXMain fills its fields and its password box from what the first one stored.
        VBXMain again = newMain();
        assertEquals("bob", ((JTextField) field(again, "uNameField")).getText());
        assertEquals("s3cret!", ((JTextField) field(again, "passField")).getText());
        assertTrue(((JCheckBox) field(again, "passCheck")).isSelected());
    }

    /** Answers of a company that checks licences: every lookup refused, the frame's requests answered. */
    private void licenceChecked(String used, String admin) {
        answers.put("Gatekeeper2.asp", loggedIn(true, "1"));
        answers.put("ty=7", "Error");
        answers.put("ty=5", "Error");
        // ty=3 answers the number of seats already used: with 0 the frame offers assignLicense,
        // with 1 it gives the no-seat message tested below.
        answers.put("ty=3", used);
        answers.put("ty=4", "<table><tr><td>101</td><td>AA:BB</td></tr></table>");
        answers.put("ty=49", "true");
        // ty=10 gives the administrator's name used in the no-seat message; an empty answer gives
        // the no-administrator text.
        answers.put("ty=10", admin);
        // ty=8 is the store request that assignLicense posts; the first licence test checks that
        // it ends with the location and the signature.
        answers.put("ty=8", "ok");
    }

    @Test
    public void refusedLookupOpensTheCreateFrameAndAssignLicenseStoresIt() throws Exception {
        // Creates the signing key first, so that the frame can sign the licence it keeps in
        // license1.
        new KeyManager().create();
        licenceChecked("0", "Carol Admin");
        String mac = EthernetAddress.getFirstEthernetAddress();
        login(newMain(), "bob", "bob1");

        CreateLicenseFrame frame = window(CreateLicenseFrame.class);
        assertEquals("Assigned Seat Licenses ( Using Access Manager )", ((JLabel) field(frame, "assignedLabel")).getText());
        // The MAC is sent form-encoded, each ':' as %3A, and exactly two requests are expected to
        // name this machine's MAC.
        assertEquals(2, requests.stream().filter(r -> r.contains("ma=" + mac.replace(":", "%3A"))).count());
        click(field(frame, "assignLicense"));

        String url = browsed(1).get(0);
        assertTrue(url, url.contains("GatekeeperLic2.asp?validLic="));
        // The signature in license1 must reappear at the end of the ty=8 request, where the
        // location 'Office PC' is form-encoded as Office+PC.
        String signature = pref.get("license1", "");
        assertFalse(signature.isEmpty());
        assertEquals(mac, pref.get("license1mac", ""));
        String stored = requestsTo("ty=8").get(0);
        assertTrue(stored, stored.endsWith("&lo=Office+PC&si=" + signature));
        assertFalse(frame.isVisible());
    }

    @Test
    public void noSeatLeftHidesTheAssignmentAndNamesTheAdministrator() throws Exception {
        licenceChecked("1", "Carol Admin");
        login(newMain(), "bob", "bob1");

        CreateLicenseFrame frame = window(CreateLicenseFrame.class);
        assertFalse(((JButton) field(frame, "assignLicense")).isVisible());
        assertEquals("You have no seat licenses left.", ((JLabel) field(frame, "messageLabel")).getText());
        assertEquals("Please contact Carol Admin to manage your Company's licenses.", ((JLabel) field(frame, "messageLabel2")).getText());

        // This frame is built directly, and its constructor asks ty=10 again, now answered with an
        // empty body.
        answers.put("ty=10", "");
        CreateLicenseFrame noAdmin = new CreateLicenseFrame(null, "201", "20", "0", "AA:BB");
        assertEquals("Please contact your Company's administrator to manage your licenses (no administrator on file).",
                ((JLabel) field(noAdmin, "messageLabel2")).getText());
    }

    @Test
    public void licenceOneOfAnotherMacIsLookedUpBeforeTheCreateFrame() throws Exception {
        licenceChecked("0", "Carol Admin");
        // A stored licence of another MAC makes the login look up that MAC too, so there are two
        // ty=7 lookups and the second names 00:11:22:33:44:55; no ty=6 request may be sent.
        pref.put("license1", "302C");
        pref.put("license1mac", "00:11:22:33:44:55");
        login(newMain(), "bob", "bob1");

        window(CreateLicenseFrame.class);
        List<String> lookups = requestsTo("ty=7");
        assertEquals(2, lookups.size());
        assertTrue(lookups.get(1), lookups.get(1).endsWith("&ma=00%3A11%3A22%3A33%3A44%3A55"));
        assertTrue(requestsTo("ty=6").isEmpty());
    }

    @Test
    public void secondInstanceOffersToContinue() throws Exception {
        // The first instance holds listenerSocket open; a second VBXMain built meanwhile shows the
        // session-active text and Continue in place of Login. Closing the socket in finally frees
        // the port for later tests.
        VBXMain first = new VBXMain();
        ServerSocket socket = field(first, "listenerSocket");
        try {
            VBXMain second = new VBXMain();
            assertEquals("Access Manager session is still active.", ((JLabel) field(second, "jLabel3")).getText());
            assertTrue(((JButton) field(second, "continueButton")).isVisible());
            assertFalse(((JButton) field(second, "loginButton")).isVisible());
            assertTrue(((JLabel) field(first, "jLabel3")).isVisible());
        } finally {
            socket.close();
        }
    }

    @Test
    public void expiredSessionAnsweredYesLogsInAgain() throws Exception {
        answers.put("Gatekeeper2.asp", loggedIn(false, "5"));
        AMConstants constants = ConstantsFactory.getConstants();
        // SESSION_EXPIRED is changed by reflection from one day (24 * 60 * 60 * 1000 = 86,400,000
        // ms) to 500 ms, and it is restored in finally so that later tests don't inherit the short
        // expiry.
        Field expiry = AMConstants.class.getField("SESSION_EXPIRED");
        expiry.setAccessible(true);
        long day = constants.SESSION_EXPIRED;
        assertEquals(24L * 60 * 60 * 1000, day);
        expiry.setLong(constants, 500);
        try {
            login(newMain(), "alice", "alice1");
            browsed(1);
            // The dialog is expected to still say 24 hours, although the field holds 500 ms at
            // this point.
            assertTrue(String.valueOf(dialog().getMessage()).contains("session expired after 24 hours"));
        } finally {
            expiry.setLong(constants, day);
        }
        // Answering Yes logs in again, which makes a second Gatekeeper2.asp POST and opens a
        // second browser page.
        answerDialog(JOptionPane.YES_OPTION);
        assertEquals(2, browsed(2).size());
        assertEquals(2, requestsTo("Gatekeeper2.asp").size());
    }

    @Test
    public void proxyHostWithoutPortIsRefused() throws Exception {
        // Only pHost is stored, with no port, so the login stops at the dialog and nothing is
        // posted.
        pref.put("pHost", "proxy.test");
        login(newMain(), "alice", "alice1");
        assertEquals("Please check your proxy configuration. ", answerDialog(JOptionPane.OK_OPTION));
        assertTrue(requestsTo("Gatekeeper2.asp").isEmpty());
    }

    @Test
    public void responseMapIsReadFromTheBody() throws Exception {
        VBXMain main = newMain();
        // buildResponseMap is private, so it is called by reflection; after each call the test
        // reads responseMap again.
        Method build = VBXMain.class.getDeclaredMethod("buildResponseMap", String.class);
        build.setAccessible(true);

        // The body logged=true,PersID=7 must give exactly two pairs, so the html and body tags
        // don't end up in any key or value.
        build.invoke(main, "<html><body>logged=true,PersID=7</body></html>");
        Hashtable map = field(main, "responseMap");
        assertEquals("7", map.get("PersID"));
        assertEquals(2, map.size());

        // A body without closing tags and with newlines around the pairs must still give seats=3.
        build.invoke(main, "<html><body>\nlogged=false,seats=3\n");
        map = field(main, "responseMap");
        assertEquals("3", map.get("seats"));

        // Text with no tags at all is read as the pairs alone.
        build.invoke(main, "logged=true");
        map = field(main, "responseMap");
        assertEquals("true", map.get("logged"));
    }
}
