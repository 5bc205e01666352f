/*
 * Checks this machine's license when the applet starts and sends the browser to one of three pages
 * relative to the code base. init reads the customer and product ids from applet parameters and
 * calls isValidLicense. isValidLicense looks up the Ethernet address, posts it with the ids
 * through connect, and gives the returned signature to LicenseManager for checking. connect does
 * the HTTP POST and uses getData to read the response body. isValidLicense also sets the error
 * flag, which init reads afterwards to choose between the license creation page and the login
 * page.
 */
package vbx.license;

import com.normenix.license.LicenseManager;
import com.normenix.util.EthernetAddress;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JTextArea;

/**
 * Applet that verifies the license against the DB and redirects to the matching page
 */
public class VerifyLicenseApplet extends JApplet {
    private JTextArea text = new JTextArea();
    /**
     * Set only when isValidLicense catches an exception. It lets init tell an ordinary failed
     * lookup from an unexpected failure, because both return false.
     */
    private boolean error = false;
    /**
     * Replaced in init by applet parameters. An absent parameter gives null, which string
     * concatenation in the request body writes as the text null.
     */
    private String cID = "";
    private String pID = "";
    private String ipAddress = "";
    private String lic = "";
    /**
     * Key names passed to LicenseManager together with the Properties built in isValidLicense.
     * Each call to isValidLicense appends all seven names again.
     */
    private List names = new ArrayList();

    public void init() {
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add("Center", text);
        AppletContext ac = getAppletContext();
        cID = getParameter("cID");
        pID = getParameter("pID");
        System.out.println("Customer is enabled for licenses verification!");
        System.out.println("Checking if license is valid...");
        // A valid license goes to the license-ok page. A plain false (no address, no signature, or
        // rejected) goes to license creation. A false caused by an exception goes to the login
        // page.
        if (isValidLicense()) {
            try {
                ac.showDocument(new URL(getCodeBase() + "GatekeeperLic.asp?validLic=true"));
            } catch (java.net.MalformedURLException e) {
                showStatus("URL not found");
            }
        } else if (!error) {
            try {
                ac.showDocument(new URL(getCodeBase() + "CreateLicense.asp"));
            } catch (java.net.MalformedURLException e) {
                showStatus("URL not found");
            }
        } else {
            try {
                ac.showDocument(new URL(getCodeBase() + "MainLogin.asp"));
            } catch (java.net.MalformedURLException e) {
                showStatus("URL not found");
            }
        }
    }

    /**
     * Returns true only when LicenseManager accepts the assembled properties. An empty Ethernet
     * address, a null signature or a rejection return false with error left unchanged. Any
     * exception returns false and sets error.
     */
    public boolean isValidLicense() {
        String signature = null;
        names.add("Licensor");
        names.add("Licensee");
        names.add("User No");
        names.add("IP Address");
        names.add("Feature");
        names.add("Expiration");
        names.add("Signature");
        try {
            String OSName = System.getProperty("os.name");
            System.out.println("OSName " + OSName);
            // Only names starting with Linux or Unix select the linux lookup; any other name, for
            // example "Mac OS X", is mapped to windows.
            if (OSName.startsWith("Linux") || OSName.startsWith("Unix")) {
                OSName = "linux";
            } else {
                OSName = "windows";
            }
            String mac = EthernetAddress.getEthernetAddress(OSName);
            // Returning here skips the server call and leaves error false, so init goes to the
            // license creation page.
            if (mac.equals("")) return false;
            // With cID "42" and pID "7" the body is ty=1&ci='42'&pi='7'&ma= followed by the
            // address. Both ids are wrapped in single quotes, the address is not, and nothing is
            // URL-encoded.
            String data = "ty=1&ci='" + cID + "'&pi='" + pID + "'&ma=" + mac;
            System.out.println("" + data);
            signature = connect(getCodeBase() + "DbExec.asp", data);
            if (signature == null) return false;
            Properties prop = new Properties();
            prop.setProperty("Licensor", "BXTX");
            prop.setProperty("Licensee", "");
            prop.setProperty("User No", "");
            prop.setProperty("Feature", "");
            prop.setProperty("Expiration", "never");
            // The Ethernet address is stored under the "IP Address" key, and the signature from
            // the server fills the "Signature" key.
            prop.setProperty("IP Address", mac);
            prop.setProperty("Signature", signature);
            LicenseManager manager = LicenseManager.getInstance(names, prop);
            if (manager.isValid()) {
                System.out.println("VALID License!");
                return true;
            } else {
                System.out.println("\nLicense is NOT VALID or was not found in db!");
                return false;
            }
        } catch (Exception ex) {
            error = true;
            System.out.println("\nLicense is NOT VALID or was not found in db!");
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Posts data to queryUrl and returns the trimmed response body when the status is 200. It
     * returns null on any other status, on a body of exactly "Error", or on any exception.
     */
    private String connect(String queryUrl, String data) {
        String signature = null;
        try {
            URL query = new URL(queryUrl);
            HttpURLConnection urlconn = (HttpURLConnection) query.openConnection();
            urlconn.setDoOutput(true);
            urlconn.setDoInput(true);
            urlconn.setRequestMethod("POST");
            PrintWriter pw = new PrintWriter(urlconn.getOutputStream());
            StringBuffer body = new StringBuffer();
            body.append(data);
            pw.print(body);
            // Closing the writer flushes the body onto the connection before the response code is
            // requested.
            pw.close();
            urlconn.connect();
            int res = urlconn.getResponseCode();
            if (res == 200) {
                System.out.println("Connected to the site");
                InputStream is = urlconn.getInputStream();
                signature = getData(is);
                // Trimming removes the newline that getData appends after every line, so a body of
                // "Error\n" compares equal to "Error".
                signature = signature.trim();
                if (signature.equals("Error")) {
                    System.out.println("Signature " + signature);
                    signature = null;
                } else {
                    System.out.println("Signature obtained");
                }
            } else {
                System.out.println("No connection to validate license: " + res);
                signature = null;
            }
        } catch (Exception ex) {
            signature = null;
            ex.printStackTrace();
        }
        return signature;
    }

    /**
     * Reads the whole stream line by line and ends every line, including the last, with "\n". On
     * an IOException it returns a fixed message instead of the body.
     */
    private String getData(InputStream is) {
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String linea;
            StringBuffer sb = new StringBuffer("");
            try {
                while ((linea = br.readLine()) != null) {
                    sb.append(linea);
                    sb.append("\n");
                }
            } finally {
                // Exceptions from closing are swallowed so they cannot replace the text already
                // read.
                try {
                    br.close();
                    isr.close();
                } catch (IOException ioe) {
                }
            }
            return sb.toString();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return "Error getting response.";
        }
    }
}
