/*
 * Opens a URL either with a command set in preferences or, by default, with the desktop's browser.
 * When automaticBrowser is false, browserCmd runs with the URL as its only argument. Otherwise
 * java.awt.Desktop is tried first, then an OS-specific launcher command. Any failure is shown in
 * an error dialog instead of being thrown.
 */
package vbx.utils;

import java.awt.Desktop;
import java.net.URI;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Opens a page in the browser chosen in the Browser settings tab.
 */
public class BareBonesBrowserLaunch {

    private static final String ERR_MSG = "Error attempting to launch web browser";

    public static void openURL(String url) {
        Preferences pref = Preferences.userRoot().node("/vbx/main");
        if (!pref.getBoolean("automaticBrowser", true)) {
            manualLaunch(url, pref.get("browserCmd", ""));
            return;
        }
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
            // Used when Desktop cannot browse: rundll32 on windows, open on mac, and xdg-open on
            // anything else. The command is started without waiting for it.
            String osName = OS.getOSName();
            String[] cmd;
            if (osName.equals("windows")) {
                cmd = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
            } else if (osName.equals("mac")) {
                cmd = new String[]{"open", url};
            } else {
                cmd = new String[]{"xdg-open", url};
            }
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, ERR_MSG + ":\n" + e.getLocalizedMessage(), "Browser Error Message", JOptionPane.ERROR_MESSAGE);
        }
    }

    /*
    * Start the browser command with the url as its argument
    * */
    public static void manualLaunch(String url, String browserCmd) {
        try {
            // An empty URL starts the browser command alone, with no argument.
            if (url.length() > 0) {
                new ProcessBuilder(browserCmd, url).start();
            } else {
                new ProcessBuilder(browserCmd).start();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, ERR_MSG + ":\n" + e.getLocalizedMessage(), "Browser Error Message", JOptionPane.ERROR_MESSAGE);
        }
    }
}
