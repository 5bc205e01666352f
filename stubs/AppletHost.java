/*
 * Stand-in for a browser's Java plug-in, which can't be had here: it does the host's part for
 * the applets of vbx.license and no more. Run on the built classes:
 *   java -cp "target/classes:target/lib/*" stubs/AppletHost.java <applet class> <code base> [name=value ...]
 * showDocument prints the URL a browser would go to; showStatus prints its text.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    private final Applet applet;
    private final URL codeBase;
    private final Map<String, String> params = new HashMap<>();

    AppletHost(Applet applet, URL codeBase) {
        this.applet = applet;
        this.codeBase = codeBase;
    }

    public static void main(String[] args) throws Exception {
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        AppletHost host = new AppletHost(applet, new URL(args[1]));
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        applet.setStub(host);
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(700, 300);
        frame.setVisible(true);
        applet.init();
        applet.start();
        frame.validate();
    }

    // AppletStub
    public boolean isActive() { return true; }
    /**
     * Returns the code base, whereas a browser's plug-in gives the URL of the page that embeds the
     * applet.
     */
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public void showDocument(URL url) { System.out.println("showDocument " + url); }
    public void showDocument(URL url, String target) { showDocument(url); }
    public void showStatus(String status) { System.out.println("showStatus " + status); }
    /**
     * Always null here, whereas a browser's plug-in loads a clip from the URL.
     */
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return java.awt.Toolkit.getDefaultToolkit().getImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
