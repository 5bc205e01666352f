/*
 * Base for GUI tests. Each test gets a fresh HTTP server on a free local port, set as the base
 * system property. It also gets a cleared /vbx/main preference node whose browser is a shell
 * script that appends each URL to target/urls.txt. The server records each request and answers
 * from the answers map by page name, or for DbExec.asp by the body's first &-separated part.
 * Helpers push actions onto the Swing event thread and poll from the test thread for up to 20
 * seconds.
 */
package vbx;

import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Answers the web application's requests on 127.0.0.1 with the answers a test puts in
 * {@link #answers} (by page, or by "ty=N" for DbExec.asp), records them, and drives the windows.
 */
public abstract class Fixture {

    /**
     * A key with no entry makes the server answer 404.
     */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Concurrent lists, because the server thread adds while the test thread reads. Each entry is
     * the URI, a space, then the body.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, a request sent through this server as a proxy must carry this Proxy-Authorization. */
    protected String proxyAuthorization;
    protected HttpServer server;
    protected Preferences pref = Preferences.userRoot().node("/vbx/main");
    protected File urls = new File("target/urls.txt");

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.setProperty("ipin", "ipin/");
        System.setProperty("short", "Plains");
        System.setProperty("process", "PlainsAccessManager");
        // Clearing keeps one test's stored settings from leaking into the next.
        pref.clear();
        // the browser: a command that records the URL it is given
        File browser = new File("target/browser.sh");
        Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" >> " + urls.getAbsolutePath() + "\n");
        browser.setExecutable(true);
        urls.delete();
        // Manual launch makes BareBonesBrowserLaunch run this script instead of a real browser.
        pref.putBoolean("automaticBrowser", false);
        pref.put("browserCmd", browser.getAbsolutePath());
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Disposing on the event thread and waiting for it closes every window before the next
        // test starts.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String uri = ex.getRequestURI().toString();
        requests.add(uri + " " + body);
        // Only absolute-form URIs, as sent to a proxy, are checked, so direct requests pass
        // without the header.
        if (proxyAuthorization != null && uri.startsWith("http:")
                && !proxyAuthorization.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
            ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
            ex.sendResponseHeaders(407, -1);
            ex.close();
            return;
        }
        String page = uri.substring(uri.lastIndexOf('/') + 1);
        // For example, a DbExec.asp body of ty=3&x=1 looks up ty=3.
        String answer = answers.get(page.equals("DbExec.asp") ? body.split("&")[0] : page);
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** The Gatekeeper2.asp answer for a known user. */
    protected static String loggedIn(boolean validate, String seats) {
        return "<html><body>logged=true,validate=" + validate + ",PersID=101,CompanyID=10,seats=" + seats
                + ",MemberLevel=1,SAMAuthentication=false,ProjectPreview=true</body></html>";
    }

    protected List<String> requestsTo(String page) {
        List<String> to = new CopyOnWriteArrayList<>();
        for (String r : requests) {
            if (r.contains(page)) to.add(r);
        }
        return to;
    }

    /** The URLs the browser command was given, waiting for at least count of them. */
    protected List<String> browsed(int count) {
        // Returning null until enough lines exist keeps waitFor polling; a read error counts as
        // not yet.
        return waitFor(() -> {
            try {
                List<String> lines = urls.exists() ? Files.readAllLines(urls.toPath()) : Collections.emptyList();
                return lines.size() >= count ? lines : null;
            } catch (IOException e) {
                return null;
            }
        }, count + " browser launches");
    }

    /** A new login window, made the first instance (its instance socket is released at once). */
    protected VBXMain newMain() throws Exception {
        VBXMain[] main = new VBXMain[1];
        SwingUtilities.invokeAndWait(() -> {
            main[0] = new VBXMain();
            main[0].setVisible(true);
        });
        ServerSocket socket = field(main[0], "listenerSocket");
        if (socket != null) socket.close();
        return main[0];
    }

    protected void login(VBXMain main, String user, String pass) throws Exception {
        // The text is set on the event thread before the click is queued, so login runs with these
        // values.
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JTextField) field(main, "uNameField")).setText(user);
            ((javax.swing.JTextField) field(main, "passField")).setText(pass);
        });
        click(field(main, "loginButton"));
    }

    protected static void click(AbstractButton button) {
        // invokeLater is used rather than invokeAndWait because a click may open a modal dialog
        // that would block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a message or confirm dialog, answers it with value and returns its message. */
    protected static String answerDialog(Object value) {
        JOptionPane pane = dialog();
        String message = String.valueOf(pane.getMessage());
        // setValue closes the option pane's dialog. Waiting for it to close keeps a later step
        // from finding the same dialog again.
        SwingUtilities.invokeLater(() -> pane.setValue(value));
        waitFor(() -> !pane.isShowing(), "the dialog to close");
        return message;
    }

    protected static JOptionPane dialog() {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    // Component 0 of an option dialog's content pane is the JOptionPane itself.
                    Component c = ((JDialog) w).getContentPane().getComponent(0);
                    if (c instanceof JOptionPane) return (JOptionPane) c;
                }
            }
            return null;
        }, "a dialog");
    }

    protected static <T extends Window> T window(Class<T> type) {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && type.isInstance(w)) return type.cast(w);
            }
            return null;
        }, type.getSimpleName());
    }

    protected static <T> T waitFor(Supplier<T> condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T value = condition.get();
            // A result counts as done when it is neither null nor Boolean.FALSE, so a supplier may
            // return an object or a boolean.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("timed out waiting for " + what);
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks up from the runtime class so that private fields declared in superclasses are
        // found. A name found nowhere throws IllegalArgumentException.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
