/*
 * Shows a Swing login window that posts the user's credentials to a server, parses the reply's
 * comma-separated key=value pairs into a shared map, and, depending on flags in that map, checks
 * or creates a license tied to this machine's network address before opening the session in the
 * default browser. A fixed local ServerSocket acts as a single-instance lock: when it cannot be
 * bound, the form switches to a "session still active" view whose Continue button opens the
 * browser and exits. After a successful login the window hides, a VBXCloseTimer is started and a
 * tray icon can bring the window back or quit. One Preferences node holds remembered credentials,
 * proxy settings, stored licenses and the login time that validatedForm turns into an expiry
 * label. Network calls run as Spin jobs so the form stays responsive.
 */
package vbx;

import com.install4j.api.launcher.ApplicationLauncher;
import com.normenix.util.EthernetAddress;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import spin.JobInterface;
import spin.JobThread;
import spin.Spin;

import vbx.license.CreateLicenseFrame;
import vbx.license.LicenseVerifier;
import vbx.settings.SettingsFrame;
import vbx.utils.BareBonesBrowserLaunch;
import vbx.utils.Base64;
import vbx.utils.CommandExecuter;
import vbx.utils.OS;
import vbx.utils.SimpleAuthenticator;
import vbx.utils.VBXCloseTimer;
import vbx.utils.Window;

/**
 * Also serves as the HyperlinkListener for both HTML panes, so a link clicked in either pane opens
 * in the external browser instead of inside the pane.
 */
public class VBXMain extends javax.swing.JFrame implements HyperlinkListener{

    /**
     * Server reply from the latest login, keyed by name with String values. It is replaced as a
     * whole by buildResponseMap. A key the server leaves out reads as null, and
     * Boolean.parseBoolean(null) is false, so a missing "logged" counts as a failed login.
     */
    private Hashtable responseMap = new Hashtable();
    /**
     * Shared by every step: saveUser, savePass, uName, uPass and saveDate are written here, while
     * proxy keys (pHost, pPort, saveProxyAuth, pUname, pUpass) and license keys (license1,
     * license2 and their "mac" suffixed twins) are only read here.
     */
    private Preferences pref = Preferences.userRoot().node("/vbx/main");
    /**
     * Only decides whether the test button is shown; initFields copies it into the button's
     * visibility.
     */
    private boolean testing = false;
    /**
     * Null until the first putInSystemTray call. view, a tray double click and restartSession
     * remove it from the tray without clearing the field, so it can point at an icon that is no
     * longer shown.
     */
    private TrayIcon trayIcon = null;
    /**
     * Non-null once close has started a timer for the current login. formWindowClosing and
     * formWindowIconified use it to choose between hiding to the tray and quitting, and
     * restartComm clears it so the next close starts a new timer.
     */
    private VBXCloseTimer comm = null;
    private SystemTray tray = null;
    /**
     * Held open for the life of the process only to keep the port bound. It stays null in a second
     * instance, whose bind failed.
     */
    private ServerSocket listenerSocket = null;
    /**
     * Login time in epoch milliseconds. The constructor loads it from saveDate when another
     * instance is running, continueProcess sets it to now, and validatedForm adds three days to
     * show the expiry.
     */
    private long date = 0;

    /**
     * Creates new form VBXMain
     */
    public VBXMain() {
        //check if there is another instance running
        boolean first = checkInstances();
        // Components must exist before initFields and validatedForm touch them, so this runs
        // first, after the instance check.
        initComponents();
        initFields();
        setTitle(vbx.constants.ConstantsFactory.getConstants().getSHORT_NAME() + " Access Manager V " + vbx.constants.ConstantsFactory.getConstants().VERSION);
        // The same icon resource is used again for the tray icon in putInSystemTray.
        Image im = Toolkit.getDefaultToolkit().getImage(getClass().getResource(vbx.constants.ConstantsFactory.getConstants().getICON_IMAGE()));
        setIconImage(im);
        System.out.println("Connecting to: " + vbx.constants.ConstantsFactory.getConstants().getURL());
        //another instance is already running
        if (!first) {
            //get date
            date = pref.getLong("saveDate", 0);
            //set title and initial labels
            validatedForm(true);
            //behavior
            jLabel3.setVisible(true);
            jLabel3.setText("Access Manager session is still active.");
            jLabel1.setText("Click continue to be redirected to");
            //change labels
            extraLabel.setText(jLabel2.getText());
            jLabel2.setText(vbx.constants.ConstantsFactory.getConstants().getSHORT_BASE_URL() + " to keep working.");
            //set labels and buttons visible
            extraLabel.setVisible(true);
            continueButton.setVisible(true);

        } else {
            // In the first instance the login form stays as built, with the session-only controls
            // hidden.
            continueButton.setVisible(false);
            extraLabel.setVisible(false);
        }

        uNameField.requestFocus();
        //set default image and html from web
        initJEditorPanes();
        //center window on screen
        Window.centerWindow(this);
        // pack runs after the panes have their content so the frame sizes to the components'
        // preferred sizes.
        this.pack();
        this.validate();

    }

    /**
     * Checks for other instances of this application using sockets
     *
     * @return true if this is the first instance
     */
    private boolean checkInstances() {
        boolean ret;
        try {
            // ServerSocket(int) binds the port on all local addresses. A second copy of the
            // program gets an IOException here and returns false; any other IOException on binding
            // is read the same way. The socket never accepts a connection.
            listenerSocket = new ServerSocket(1942);
            ret = true;
            System.out.println("First instance running..");
        } catch (IOException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Loads user html page from server. If it doesn't load, it will load an
     * image.
     */
    private void initJEditorPanes() {
        // The content type is set before setPage so the pane is prepared to render HTML.
        this.advertisingPane.setContentType("text/html");
        try {
            // When the page cannot be loaded, setPage throws and the pane instead shows an inline
            // img tag pointing at an image on the same server; a failure there is ignored and the
            // pane stays empty.
            this.advertisingPane.setPage(vbx.constants.ConstantsFactory.getConstants().getURL() + "advertising1.html");
        } catch (Exception ex) {
            try {
                this.advertisingPane.setText("<html><img src=\"" + vbx.constants.ConstantsFactory.getConstants().getURL() + "images/vbxlogo_login1.jpg" + "\" width=400 height=350></img></html>");
            } catch (Exception e) {
            }

        }
        // Both panes route link activations to hyperlinkUpdate, which opens the link in the
        // external browser.
        this.advertisingPane.addHyperlinkListener(this);
        this.advertisingPane2.addHyperlinkListener(this);
        this.advertisingPane2.setContentType("text/html");

        try {
            // Unlike the first pane, this one has no fallback content, so a failed load leaves it
            // blank.
            this.advertisingPane2.setPage(vbx.constants.ConstantsFactory.getConstants().getURL() + "advertising2.html");
        } catch (Exception ex) {
        }

    }

    /**
     * Init fields with stored preference values.
     */
    private void initFields() {
        // The two flags decide whether the stored values below are used at all; a stored name or
        // password is ignored while its flag is false.
        boolean saveUser = pref.getBoolean("saveUser", false);
        boolean savePass = pref.getBoolean("savePass", false);
        userCheck.setSelected(saveUser);
        passCheck.setSelected(savePass);
        if (saveUser) {
            uNameField.setText(pref.get("uName", ""));

        }
        if (savePass) {
            // uPass holds the Base64 text written by savePreferences. Both directions use the
            // platform default charset (getBytes and new String with no charset), so the round
            // trip matches on the same machine.
            passField.setText(new String(Base64.decode(pref.get("uPass", "").toCharArray())));
        }
        // Clears the "jLabel3" placeholder text set in initComponents.
        msgLabel.setText("");
        //test
        testButton.setVisible(testing);
    }

    /**
     * Open a page in default browser when a link has been pressed.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks are handled; hover events (ENTERED, EXITED) also reach this listener and are
        // ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            openWebPage(e.getURL().toString());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel8 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jPanel10 = new javax.swing.JPanel();
        advertisingPane = new javax.swing.JEditorPane();
        jPanel6 = new javax.swing.JPanel();
        jPanel13 = new javax.swing.JPanel();
        jPanel14 = new javax.swing.JPanel();
        loginPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        uNameField = new javax.swing.JTextField();
        passField = new javax.swing.JPasswordField();
        userCheck = new javax.swing.JCheckBox();
        passCheck = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        usersAgrLabel = new javax.swing.JLabel();
        forgotLabel = new javax.swing.JLabel();
        aboutLabel = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        loginButton = new javax.swing.JButton();
        continueButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        proxyButton = new javax.swing.JButton();
        extraLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        advertisingPane2 = new javax.swing.JEditorPane();
        jPanel12 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        msgLabel = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        testButton = new javax.swing.JButton();

        // The frame never closes itself; formWindowClosing decides whether to hide to the tray
        // (logged in) or to quit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(800, 600));
        // Routes close, minimise and restore events to the form methods that manage the tray
        // behaviour.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowDeiconified(java.awt.event.WindowEvent evt) {
                formWindowDeiconified(evt);
            }
            public void windowIconified(java.awt.event.WindowEvent evt) {
                formWindowIconified(evt);
            }
        });

        jPanel8.setBackground(new java.awt.Color(255, 255, 255));
        // Min, max and preferred sizes are all 800x600, holding the root panel at that size; the
        // advertising pane takes the west 400 pixels and the login side the east.
        jPanel8.setMaximumSize(new java.awt.Dimension(800, 600));
        jPanel8.setMinimumSize(new java.awt.Dimension(800, 600));
        jPanel8.setPreferredSize(new java.awt.Dimension(800, 600));
        jPanel8.setLayout(new java.awt.BorderLayout());

        jPanel7.setBackground(new java.awt.Color(255, 255, 255));
        jPanel7.setPreferredSize(new java.awt.Dimension(400, 600));
        jPanel7.setLayout(new java.awt.BorderLayout());

        jPanel10.setBackground(new java.awt.Color(255, 255, 255));
        jPanel10.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        advertisingPane.setEditable(false);
        advertisingPane.setPreferredSize(new java.awt.Dimension(400, 600));
        jPanel10.add(advertisingPane);

        jPanel7.add(jPanel10, java.awt.BorderLayout.NORTH);

        jPanel8.add(jPanel7, java.awt.BorderLayout.WEST);

        jPanel6.setBackground(new java.awt.Color(255, 255, 255));
        jPanel6.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel13.setBackground(new java.awt.Color(255, 255, 255));
        jPanel13.setLayout(new java.awt.BorderLayout(5, 5));

        jPanel14.setBackground(new java.awt.Color(255, 255, 255));

        jPanel13.add(jPanel14, java.awt.BorderLayout.NORTH);

        loginPanel.setBackground(new java.awt.Color(255, 255, 255));
        loginPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        loginPanel.setMaximumSize(new java.awt.Dimension(380, 247));
        loginPanel.setMinimumSize(new java.awt.Dimension(380, 247));
        loginPanel.setPreferredSize(new java.awt.Dimension(380, 247));
        loginPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        jLabel1.setText("User Name:");
        // The GridBag rows of loginPanel: title at row 0, user name 1, password 2, the two
        // checkboxes 3 and 4, the forgot link 5, the note 6, agreement and about 8 and the button
        // bar 10.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 30, 5, 5);
        loginPanel.add(jLabel1, gridBagConstraints);

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 16)); // NOI18N
        jLabel2.setText("Password:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 30, 3, 5);
        loginPanel.add(jLabel2, gridBagConstraints);

        uNameField.setColumns(15);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 30);
        loginPanel.add(uNameField, gridBagConstraints);

        passField.setColumns(15);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 3, 30);
        loginPanel.add(passField, gridBagConstraints);

        userCheck.setBackground(new java.awt.Color(255, 255, 255));
        userCheck.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        userCheck.setText("Remember My User Name");
        userCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        userCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Any key pressed while the checkbox has focus flips its state, through
        // userCheckKeyPressed.
        userCheck.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                userCheckKeyPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 70, 0, 5);
        loginPanel.add(userCheck, gridBagConstraints);

        passCheck.setBackground(new java.awt.Color(255, 255, 255));
        passCheck.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        passCheck.setText("Remember My Password");
        passCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        passCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        passCheck.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                passCheckKeyPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 70, 10, 0);
        loginPanel.add(passCheck, gridBagConstraints);

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 18)); // NOI18N
        jLabel3.setForeground(new java.awt.Color(51, 0, 255));
        jLabel3.setText("Login Form");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 30, 5, 5);
        loginPanel.add(jLabel3, gridBagConstraints);

        jLabel4.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel4.setForeground(new java.awt.Color(255, 0, 0));
        // The HTML text breaks across two lines; the agreement link two rows further down
        // completes the sentence.
        jLabel4.setText("<html><font color=\"black\">Note:</font> <font color=\"red\">By logging onto this site, you expressly<br>\nagree to all terms and conditions stated in the</font>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 5);
        loginPanel.add(jLabel4, gridBagConstraints);

        usersAgrLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        usersAgrLabel.setForeground(new java.awt.Color(51, 0, 255));
        usersAgrLabel.setText("<html><u>User's Agreement");
        // Hover changes the cursor to a hand and a click opens the agreement page, making the
        // label act like a link.
        usersAgrLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                usersAgrLabelMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                usersAgrLabelMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                usersAgrLabelMouseExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 70, 5, 5);
        loginPanel.add(usersAgrLabel, gridBagConstraints);

        forgotLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        forgotLabel.setForeground(new java.awt.Color(102, 102, 102));
        forgotLabel.setText("<html><u>Forgot My User Name or Password");
        forgotLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                forgotLabelMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                forgotLabelMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                forgotLabelMouseExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        loginPanel.add(forgotLabel, gridBagConstraints);

        aboutLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        aboutLabel.setForeground(new java.awt.Color(51, 0, 255));
        aboutLabel.setText("<html><u>About");
        aboutLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                aboutLabelMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                aboutLabelMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                aboutLabelMouseExited(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        loginPanel.add(aboutLabel, gridBagConstraints);

        jPanel9.setBackground(new java.awt.Color(255, 255, 255));
        jPanel9.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 3));

        loginButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        loginButton.setText("Login");
        loginButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loginButtonActionPerformed(evt);
            }
        });
        // Any key pressed while the button has focus starts a login, not only Enter.
        loginButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                loginButtonKeyPressed(evt);
            }
        });
        jPanel9.add(loginButton);

        continueButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        continueButton.setText("Continue");
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                continueButtonActionPerformed(evt);
            }
        });
        // Continue is only visible in a second instance, where it opens the browser and exits.
        continueButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                continueButtonKeyPressed(evt);
            }
        });
        jPanel9.add(continueButton);

        closeButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        closeButton.setText("Quit");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });
        closeButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                closeButtonKeyPressed(evt);
            }
        });
        jPanel9.add(closeButton);

        proxyButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        proxyButton.setText("Settings...");
        // Tabbing past the last button returns focus to the user name field.
        proxyButton.setNextFocusableComponent(uNameField);
        proxyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                proxyButtonActionPerformed(evt);
            }
        });
        proxyButton.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                proxyButtonKeyPressed(evt);
            }
        });
        jPanel9.add(proxyButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 0, 5);
        loginPanel.add(jPanel9, gridBagConstraints);

        // Shares row 3 with userCheck. The two are never shown together: extraLabel is visible
        // only after validatedForm(true) has hidden userCheck.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        loginPanel.add(extraLabel, gridBagConstraints);

        jPanel13.add(loginPanel, java.awt.BorderLayout.CENTER);

        jPanel2.setBackground(new java.awt.Color(255, 255, 255));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel5.setBackground(new java.awt.Color(255, 255, 255));
        jPanel5.setLayout(new java.awt.BorderLayout());

        advertisingPane2.setEditable(false);
        advertisingPane2.setPreferredSize(new java.awt.Dimension(300, 240));
        jPanel5.add(advertisingPane2, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel13.add(jPanel2, java.awt.BorderLayout.SOUTH);

        jPanel6.add(jPanel13, java.awt.BorderLayout.CENTER);

        jPanel12.setBackground(new java.awt.Color(255, 255, 255));

        jPanel6.add(jPanel12, java.awt.BorderLayout.EAST);

        jPanel8.add(jPanel6, java.awt.BorderLayout.EAST);

        jPanel3.setBackground(new java.awt.Color(255, 255, 255));
        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 3, 3));

        msgLabel.setFont(new java.awt.Font("Tahoma", 0, 10)); // NOI18N
        // Placeholder only; initFields clears it and connect uses the label as a status line.
        msgLabel.setText("jLabel3");
        jPanel3.add(msgLabel);

        jPanel4.setBackground(new java.awt.Color(255, 255, 255));

        jPanel3.add(jPanel4);

        testButton.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        testButton.setText("clear prefs");
        // Shown only when testing is true.
        testButton.setPreferredSize(new java.awt.Dimension(93, 10));
        testButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testButtonActionPerformed(evt);
            }
        });
        jPanel3.add(testButton);

        jPanel8.add(jPanel3, java.awt.BorderLayout.SOUTH);

        // The whole layout sits in the NORTH slot of the content pane as one fixed-size panel.
        getContentPane().add(jPanel8, java.awt.BorderLayout.NORTH);

        pack();
    }

    /**
     * The hand and default cursor swaps for the link labels follow one pattern, and each swallows
     * any exception from setCursor.
     */
    private void forgotLabelMouseExited(java.awt.event.MouseEvent evt) {
        try {
            forgotLabel.setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
        }

    }

    private void forgotLabelMouseEntered(java.awt.event.MouseEvent evt) {
        try {
            forgotLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } catch (Exception e) {
        }

    }

    private void forgotLabelMouseClicked(java.awt.event.MouseEvent evt) {
        // Built from getURL(), while the agreement link below uses getBASE_URL().
        String url = vbx.constants.ConstantsFactory.getConstants().getURL() + "ForgotMyPassword.asp";
        openWebPage(url);
    }

    private void usersAgrLabelMouseExited(java.awt.event.MouseEvent evt) {
        try {
            usersAgrLabel.setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
        }

    }

    private void usersAgrLabelMouseEntered(java.awt.event.MouseEvent evt) {
        try {
            usersAgrLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } catch (Exception e) {
        }
    }

    private void usersAgrLabelMouseClicked(java.awt.event.MouseEvent evt) {
        // Uses getBASE_URL() rather than getURL(), so this page may live under a different root
        // than the login pages.
        String url = vbx.constants.ConstantsFactory.getConstants().getBASE_URL() + "UserAgreement.asp";
        openWebPage(url);
    }

    private void testButtonActionPerformed(java.awt.event.ActionEvent evt) {
        new test();

    }

    /**
     * Builds a spin job to login and avoid blocking the form.
     */
    private void loginAction() {
        //first validate that there is a valid username and password
        if (validValues()) {
            //save values
            savePreferences();
            //params to send
            final String param = "uName="+URLEncoder.encode(uNameField.getText(), StandardCharsets.UTF_8)+"&pCode="+URLEncoder.encode(String.copyValueOf(passField.getPassword()), StandardCharsets.UTF_8)+"&skiplogin=off";
            //create spinned instance to call login
            JobInterface ji = (JobInterface) Spin.off(new JobThread() {

                // Spin.off wraps the job in a proxy, and calling run on that proxy executes
                // connect off the form's event handling, as the method's javadoc intends.
                @Override
                public Object run() {
                    //call access
                    connect(vbx.constants.ConstantsFactory.getConstants().getURL() + "Gatekeeper2.asp", param);
                    return null;
                }
            });
            // Nothing is done with the job's return value, which is always null; all results come
            // from what connect does to the form.
            ji.run();

        } else {
            //show error message
            JOptionPane.showMessageDialog(this, "Please give a valid User Name and Password", "Login Error Message", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void loginButtonActionPerformed(java.awt.event.ActionEvent evt) {
        loginAction();

    }

    /**
     * Validate that there are values for username and password.
     *
     * @return true if validation is ok.
     */
    private boolean validValues() {
        //first validate that there is a valid username and password
        if (uNameField.getText().length() > 0 && passField.getPassword().length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Save preferences.
     */
    private void savePreferences() {
        // Runs before the network call, so remembered values are saved even when the login then
        // fails.
        pref.putBoolean("saveUser", userCheck.isSelected());
        pref.putBoolean("savePass", passCheck.isSelected());
        if (userCheck.isSelected()) {
            pref.put("uName", uNameField.getText());
        } else {
            // Clearing the stored value when the box is unchecked removes any name kept from an
            // earlier session.
            pref.put("uName", "");
        }
        if (passCheck.isSelected()) {
            // Stored as Base64 text; initFields reverses this when savePass is true.
            pref.put("uPass", String.copyValueOf(Base64.encode(String.copyValueOf(passField.getPassword()).getBytes())));
        } else {
            pref.put("uPass", "");
        }

    }

    /**
     * Set system proxy properties from preferences.
     *
     * @return false if the proxy configuration is incomplete
     */
    private boolean setProxySettings() {
        boolean cont = true;
        //set proxy server and port is needed
        String host = pref.get("pHost", "");
        String port = pref.get("pPort", "");
        // Three cases: host and port both set, both empty, or exactly one set. For example host
        // "proxy" with an empty port reaches the error branch, returns false, and connect then
        // sends no request.
        if (host != null && !host.equals("") && port != null && !port.equals("")) {
            //use http proxy
            Properties systemProperties = System.getProperties();
            // System properties are JVM-wide, so these values apply to every later
            // HttpURLConnection in the process, not only the login call.
            systemProperties.setProperty("http.proxyHost", host);
            systemProperties.setProperty("http.proxyPort", port);
        } //if no host and no port it means use no proxy(direct connection)
        else if ((host == null || host.equals("")) && (port == null || port.equals(""))) {
            System.out.println("Everything is ok, no need to set proxy");
            Properties systemProperties = System.getProperties();
            // Setting empty strings, rather than leaving the properties alone, clears a proxy that
            // an earlier login in the same process had set.
            systemProperties.setProperty("http.proxyHost", "");
            systemProperties.setProperty("http.proxyPort", "");
        } //oops ....there is a mistake on configuration
        else {
            cont = false;
            JOptionPane.showMessageDialog(this, "Please check your proxy configuration. ", "Proxy configuration error", JOptionPane.ERROR_MESSAGE);
        }
        return cont;
    }

    /**
     * Set proxy credentials for URL.openconnection.
     */
    private void proxyAuth() {
        // When the flag is false nothing is changed, so an authenticator installed by an earlier
        // call stays in effect.
        boolean saveProxyAuth = pref.getBoolean("saveProxyAuth", false);
        if (saveProxyAuth) {
            String user = "";
            String pass = "";
            if (saveProxyAuth) {
                user = pref.get("pUname", "");
                pass = pref.get("pUpass", "");
            }
            // Authenticator.setDefault is JVM-wide and answers credential challenges for every
            // later connection, proxies included.
            Authenticator.setDefault(new SimpleAuthenticator(user, pass));
        }
    }

    /**
     * Connect to server to validate user and password.
     *
     * @param queryUrl -- url to call to validate user
     * @param data -- username and password info
     */
    private void connect(String queryUrl, String data) {
        String response = null;
        // Any exception in the steps below, including one from the parsing or license calls, lands
        // in the single catch at the end and shows a connection error dialog.
        try {
                //call proxy auth
                proxyAuth();
                //build url
                URL query = new URL(queryUrl);

                //call proxy settings
                if (setProxySettings()) {
                    //build connection
                    HttpURLConnection urlconn = (HttpURLConnection) query.openConnection();
                    // Output must be enabled before getOutputStream can be used to write the POST
                    // body.
                    urlconn.setDoOutput(true);
                    urlconn.setDoInput(true);
                    urlconn.setRequestMethod("POST");

                    //build post message
                    PrintWriter pw = new PrintWriter(urlconn.getOutputStream());
                    StringBuffer body = new StringBuffer();
                    body.append(data);
                    pw.print(body);
                    // Closing the writer flushes the body. getOutputStream has already opened the
                    // connection, so the explicit connect call below has nothing left to do.
                    pw.close();

                    //connect
                    urlconn.connect();
                    msgLabel.setText("Validating user and password...");


                    //get response code
                    int res = urlconn.getResponseCode();
                    if (res == HttpURLConnection.HTTP_OK) {
                        //get response body
                        InputStream is = urlconn.getInputStream();
                        // getData returns the body with a newline after each line;
                        // buildResponseMap then extracts the pairs. For example
                        // "<body>logged=true,validate=false</body>" gives logged true and validate
                        // false, which skips the license check and calls continueProcess.
                        response = getData(is);

                        //put response on map
                        this.buildResponseMap(response);
                        // The value must be the text "true" (any case) to count as logged in;
                        // anything else, or a missing key, goes to the invalid login branch.
                        boolean logged = Boolean.parseBoolean(((String)responseMap.get("logged")));
                        if(logged){
                             System.out.println("User logged correctly");
                             //here we need to validate that the user has a license.
                             boolean validate = Boolean.parseBoolean( ((String)responseMap.get("validate")) );

                             if(validate){
                                //get MAC address
                                String MAC = EthernetAddress.getFirstEthernetAddress();
                                msgLabel.setText("Validating license... ");

                                // PersID and CompanyID come from the server reply. A valid license
                                // ends the check here and proceeds to the browser.
                                boolean isValid = LicenseVerifier.verifyLicense(((String)responseMap.get("PersID")),((String)responseMap.get("CompanyID")),MAC);
                                //check if license is ok
                                if(isValid){
                                    System.out.println("User license is valid");
                                    continueProcess();
                                } else {
                                    System.out.println("User license appeared as not valid, verify if it was deleted or was not avaliable.");
                                    //read the licenses stored on this machine
                                    String lic1 = pref.get("license1", "");
                                    String lic2 = pref.get("license2", "");
                                    //MAC addresses stored with each license
                                    String mac1 = pref.get("license1"+"mac", "");
                                    String mac2 = pref.get("license2"+"mac", "");
                                    //no stored license, both stored, or a stored one already belongs to this MAC
                                    if (((lic1.length()<=0  && lic2.length()<=0) || (lic1.length()>0 && lic2.length()>0) ||
                                            (lic1.length()>0  && mac1.equals(MAC)) || (lic2.length()>0  && mac2.equals(MAC))) ){
                                        System.out.println("Lic 1 MAC:"+mac1);
                                        System.out.println("Lic 2 MAC:"+mac2);
                                        System.out.println("This CPU doesnt have a license or was deleted.");
                                        showCreateFrame(MAC);
                                    } else {
                                        System.out.println("Lic 1 MAC:"+mac1);
                                        System.out.println("Lic 2 MAC:"+mac2);
                                        //if license 1 exist but was replaced and license 2 doesnt exist
                                        if (lic1.length()>0  && !mac1.equals(MAC) && lic2.length()<=0){
                                            //check license 1 against the server database
                                            isValid = LicenseVerifier.isValidLicenseDB("7",((String)responseMap.get("CompanyID")),((String)responseMap.get("PersID")),mac1);
                                            if (isValid){
                                                //create the license here...
                                                System.out.println("User might have changed the interface, trying to create another license...");
                                                // The new license goes into the second slot under
                                                // the current address; dbStore then records the old
                                                // address, the new signature and the new address
                                                // together.
                                                String signature = CreateLicenseFrame.createLicense("license2", MAC);
                                                //now update database with new license
                                                CreateLicenseFrame.dbStore("6",((String)responseMap.get("CompanyID")),((String)responseMap.get("PersID")),mac1,signature,MAC);
                                                // An empty signature is treated as a failed creation
                                                // and reported as a connection problem rather than
                                                // opening the create dialog.
                                                if (signature.length()>0){
                                                    System.out.println("Validating new license 2");
                                                    // Verified again with the same inputs as the first
                                                    // check, so success depends on the new license now
                                                    // being found for this address.
                                                    isValid = LicenseVerifier.verifyLicense(((String)responseMap.get("PersID")),((String)responseMap.get("CompanyID")),MAC);
                                                    if (isValid){
                                                        continueProcess();
                                                    } else {
                                                        showCreateFrame(MAC);
                                                    }
                                                } else {
                                                    JOptionPane.showMessageDialog(this, "There was an error when creating the license, probably due to an internet Connection Error.\nPlease verify that you are connected to the internet or try again later.", "Internet Error Message", JOptionPane.ERROR_MESSAGE);
                                                }
                                            } else {
                                                System.out.println("This CPU doesnt have a license or was deleted.");
                                                showCreateFrame(MAC);
                                            }
                                        } else {
                                            showCreateFrame(MAC);
                                        }
                                    }

                                }

                             } else {
                                // The server can exempt a user from the license check, in which
                                // case the login goes straight to the browser.
                                System.out.println("User is not activated for license validation.");
                                continueProcess();

                             }


                        } else {
                            System.out.println("User logged Incorrectly");
                            // Clears the "Validating..." status set above before showing the
                            // error.
                            msgLabel.setText("");
                            JOptionPane.showMessageDialog(this, "Invalid User Name and Password.", "Login Error Message", JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        System.out.println("HTTP RESPONSE " + res);
                        // The status line keeps the numeric code, for example "HTTP Response 500",
                        // after the dialog closes.
                        msgLabel.setText("HTTP Response " + res);
                        JOptionPane.showMessageDialog(this, "Internet Connection Error.\nPlease verify that you are connected to the internet or try again later.", "Internet Error Message", JOptionPane.ERROR_MESSAGE);
                    }
                }
        } catch (Exception e) {
            // printStackTrace sends the cause to the console; the user only sees the generic
            // connection message.
            msgLabel.setText("Internet connection error ");
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Internet Connection Error.\nPlease verify that you are connected to the internet or try again later.", "Internet Error Message", JOptionPane.ERROR_MESSAGE);

        }
    }

    private void showCreateFrame(String MAC){
        //show dialog to create a license for this machine
        msgLabel.setText("Creating a new license... ");
        // The frame receives this form as its parent along with the person, company, seat count
        // and address it needs to create a license.
        CreateLicenseFrame clf = new CreateLicenseFrame(this, ((String)responseMap.get("PersID")),((String)responseMap.get("CompanyID")),((String)responseMap.get("seats")),MAC);
        Window.centerWindow(clf);
        clf.setVisible(true);
    }

    /**
     * Method to continue login with MyDeskpad page and redirect the user to the
     * pop up window.
     */
    public void continueProcess() {
        // Called when a login (or a license check) succeeds. Saving the time lets a second
        // instance show the same expiry from saveDate.
        msgLabel.setText("");
        //store the login time in preferences
        date = new Date().getTime();
        pref.putLong("saveDate", date);


        //this is for login screen
        validatedForm(true);
        //hide window
        close();
        //build url to open browser

        final Hashtable responseMapTmp = responseMap;

        JobInterface ji = (JobInterface) Spin.off(new JobThread() {

            @Override
            public Object run() {
                // Every value is Base64 encoded before going into the query string. Each of
                // PersID, CompanyID, MemberLevel, SAMAuthentication, ProjectPreview and seats must
                // be in the reply: a missing one makes getBytes throw NullPointerException and the
                // browser is not opened.
                String url = vbx.constants.ConstantsFactory.getConstants().getURL() + "GatekeeperLic2.asp" + "?validLic=" + String.copyValueOf(Base64.encode("true".getBytes()))
                        + "&uName=" + String.copyValueOf(Base64.encode(uNameField.getText().getBytes())) + "&pCode=" + String.copyValueOf(Base64.encode(String.copyValueOf(passField.getPassword()).getBytes()))
                        + "&pgReq=" + String.copyValueOf(Base64.encode("MyDeskpad.asp".getBytes()))
                        + "&pi=" + String.copyValueOf(Base64.encode(((String) responseMapTmp.get("PersID")).getBytes()))
                        + "&ci=" + String.copyValueOf(Base64.encode(((String) responseMapTmp.get("CompanyID")).getBytes()))
                        + "&ml=" + String.copyValueOf(Base64.encode(((String) responseMapTmp.get("MemberLevel")).getBytes()))
                        + "&sa=" + String.copyValueOf(Base64.encode(((String) responseMapTmp.get("SAMAuthentication")).getBytes()))
                        + "&pp=" + String.copyValueOf(Base64.encode(((String) responseMapTmp.get("ProjectPreview")).getBytes()))
                        + "&seats=" + String.copyValueOf(Base64.encode(((String) responseMapTmp.get("seats")).getBytes()));

                try {
                    //a Base64 '+' must reach the server as %2B, not be read as a space
                    url = url.replace("+", URLEncoder.encode("+", "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                //launch browser
                launchBrowser(url);
                return null;
            }
        });
        ji.run();

    }

    /**
     * Parse the comma separated key=value pairs from the response body.
     *
     * @param html server response
     */
    private void buildResponseMap(String html) {
        Hashtable propMap = new Hashtable();
        // Matches only the exact lowercase tags; "<BODY>" is not found and the whole text is
        // parsed instead.
        int start = html.indexOf("<body>");
        int end = html.indexOf("</body>");
        String response = html;
        if (start >= 0 && end >= 0) {
            // The 6 skips the length of "<body>", so "<body>a=1</body>" yields "a=1".
            response = html.substring(start + 6, end);
        } else if (start >= 0) {
            // Without a closing tag everything after "<body>" is used; with neither tag the whole
            // reply is parsed.
            response = html.substring(start + 6, response.length());
        }
        // trim removes only outer whitespace. Newlines inside the body stay, so a reply spread
        // over several lines gives keys starting with a newline that later lookups will not match.
        response = response.trim();
        // StringTokenizer skips empty tokens, so ",,a=1," still yields the single pair a=1.
        StringTokenizer st = new StringTokenizer(response, ",");
        while (st.hasMoreTokens()) {
            String var = st.nextToken();
            StringTokenizer prop = new StringTokenizer(var, "=");
            String key = prop.nextToken();
            // A token with no '=' makes this second nextToken throw NoSuchElementException, which
            // reaches connect's catch. Only the text up to a second '=' is kept: "k=a=b" stores
            // "a".
            String val = prop.nextToken();
            propMap.put(key, val);
        }
        // Assigned only after parsing completes, so a failed parse leaves the previous map in
        // place.
        responseMap = propMap;
    }

    /**
     * Take input stream and read data and trasnform it to string.
     *
     * @param is
     * @return
     */
    private String getData(InputStream is) {
        try {
            // Uses the platform default charset; the reply's declared encoding is not consulted.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer("");
            try {
                String linea;
                while ((linea = br.readLine()) != null) {
                    // Each line gets a trailing "\n", so even a one-line reply ends with a
                    // newline, which buildResponseMap trims away.
                    sb.append(linea);
                    sb.append("\n");
                }
            } finally {
                try {
                    br.close();
                    isr.close();
                } catch (IOException ioe) {
                }
            }
            return sb.toString();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // This text has no '=' or ',', so if it reaches buildResponseMap the single token has
            // no second part and parsing throws, which connect reports as a connection error.
            return "Error getting response.";
        }
    }

    /**
     * exit system.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        quit();
    }

    /**
     * Close system when clicking the X.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // A running timer means a login has succeeded, so the X button hides the window to the
        // tray; before any login it ends the program.
        if (comm != null) {
            close();
        } else {
            quit();
        }

    }

    private void proxyButtonActionPerformed(java.awt.event.ActionEvent evt) {

        // The button is labelled "Settings..." and opens the settings frame, not only proxy
        // settings.
        proxyAction();

    }

    private void aboutLabelMouseClicked(java.awt.event.MouseEvent evt) {
        // Also called from the tray menu with a null event; the event is never read, so null is
        // fine.
        String message = "The " + vbx.constants.ConstantsFactory.getConstants().getSHORT_NAME() + " Access Manager was developed for " + vbx.constants.ConstantsFactory.getConstants().getLONG_NAME() + "\n"
                + "by Sample Dev Co. Springfield\n"
                + "http://vendor.example\n\n"
                + "Java Version: 1.6.3 \n"
                + "Supported Systems: Windows, Linux and MAC\n"
                + "Versions:\n"
                + "    1.5: - Includes proxy settings interface and \"about\" information.\n"
                + "    1.6: - Keeps access manager alive in system try until cookie expires.\n"
                + "         - Allow only one instance.\n"
                + "         - Fxing design issues.\n";
        JOptionPane.showMessageDialog(this, message, "About...", JOptionPane.INFORMATION_MESSAGE);
    }

    private void aboutLabelMouseEntered(java.awt.event.MouseEvent evt) {
        try {
            aboutLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } catch (Exception e) {
        }
    }

    private void aboutLabelMouseExited(java.awt.event.MouseEvent evt) {
        try {
            aboutLabel.setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
        }
    }

    private void formWindowIconified(java.awt.event.WindowEvent evt) {

        // Minimising after a login hides the window into the tray; before a login the window
        // simply minimises.
        if (comm != null){
            close();
        }

    }

    private void formWindowDeiconified(java.awt.event.WindowEvent evt) {
        // Makes sure a window that was hidden while minimised shows again when restored.
        this.setVisible(true);
    }

    /**
     * method to use when the continue button is pressed.
     */
    private void continueAction() {

        //here the user is already logged in and with an active session, therefore
        //we just need to launch the browser and exit
        String url = vbx.constants.ConstantsFactory.getConstants().getURL() + "MyDeskpad.asp";
        // Runs in a second instance only, where the first instance still holds the session, so
        // this process opens the page and ends without logging in.
        launchBrowser(url);
        // The listener socket is null in this instance, so nothing needs closing before exit.
        System.exit(0);
    }

    /**
     * Continue button pressed.
     */
    private void continueButtonActionPerformed(java.awt.event.ActionEvent evt) {
        continueAction();

    }

    private void userCheckKeyPressed(java.awt.event.KeyEvent evt) {
        // Any key flips the checkbox, including Tab when leaving it.
        userCheck.setSelected(!userCheck.isSelected());
    }

    private void passCheckKeyPressed(java.awt.event.KeyEvent evt) {
        passCheck.setSelected(!passCheck.isSelected());
    }

    private void loginButtonKeyPressed(java.awt.event.KeyEvent evt) {
        // Same path as a click, so the validation and error dialog apply.
        loginAction();
    }

    private void continueButtonKeyPressed(java.awt.event.KeyEvent evt) {
        continueAction();
    }

    private void closeButtonKeyPressed(java.awt.event.KeyEvent evt) {
        // Any key on the Quit button ends the program straight away.
        quit();
    }

    private void proxyButtonKeyPressed(java.awt.event.KeyEvent evt) {
        proxyAction();
    }

    private void proxyAction() {
        // A new settings frame is created on every call; nothing tracks an already open one.
        SettingsFrame sf = new SettingsFrame();
        sf.setVisible(true);
    }

    /**
     * Build a spin job to open web page and not block the user.
     *
     * @param url
     */
    private void openWebPage(final String url) {
        // Same Spin pattern as the login, so a slow browser launch does not freeze the form.
        JobInterface ji = (JobInterface) Spin.off(new JobThread() {

            @Override
            public Object run() {
                launchBrowser(url);
                return null;
            }
        });
        ji.run();
    }

    /**
     * Launch browser with url in program.
     *
     * @param url
     */
    private void launchBrowser(String url) {
        //the query string may carry credentials, so only the address is printed
        int queryStart = url.indexOf('?');
        // Example: "page.asp?uName=..." prints only "page.asp".
        System.out.println("URL: " + (queryStart >= 0 ? url.substring(0, queryStart) : url) + "\n");
        BareBonesBrowserLaunch.openURL(url);
    }

    /**
     * Put system in system tray and open menu.
     */
    private void putInSystemTray() {
        // On platforms without tray support nothing is added, so after close the window stays
        // hidden with no tray icon to restore it.
        if (SystemTray.isSupported()) {
            tray = SystemTray.getSystemTray();
            Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource(vbx.constants.ConstantsFactory.getConstants().getICON_IMAGE()));

            //Create a popup menu components
            PopupMenu popup = new PopupMenu();
            // The tray menu offers the About dialog, restoring the window, and quitting.
            MenuItem aboutItem = new MenuItem("About...");
            aboutItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    aboutLabelMouseClicked(null);
                }
            });
            MenuItem viewItem = new MenuItem("View");
            viewItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    view();
                }
            });
            MenuItem quitItem = new MenuItem("Quit");
            quitItem.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    quit();
                }
            });
            popup.add(aboutItem);
            popup.add(viewItem);
            popup.add(quitItem);

            // The popup is given to the constructor here and set again below; either way
            // right-click shows the same menu.
            trayIcon = new TrayIcon(image, vbx.constants.ConstantsFactory.getConstants().getSHORT_NAME() + " AM Running...", popup);

            /**
             * Add a mouse listener to pop up login page.
             */
            trayIcon.addMouseListener(new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Single clicks are ignored so they do not restore the window by accident.
                    if (e.getClickCount() == 2) {
                        if (trayIcon != null) {
                            // The icon is removed before the window returns, so at most one of the
                            // two is shown.
                            tray.remove(trayIcon);
                        }
                        //a minimised window comes back restored
                        VBXMain.this.setExtendedState(NORMAL);
                        VBXMain.this.setVisible(true);
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            });
            trayIcon.setImageAutoSize(true);

            trayIcon.setPopupMenu(popup);

            try {
                // A failed add is only logged; the window stays hidden.
                tray.add(trayIcon);
            } catch (AWTException e) {
                System.err.println("TrayIcon could not be added.");
            }
        }
    }

    private void view() {
        if (trayIcon != null) {
            // SystemTray.remove takes no action for an icon that is no longer in the tray, so
            // calling this after a double-click restore is harmless.
            tray.remove(trayIcon);
        }
        this.setExtendedState(NORMAL);
        this.setVisible(true);
    }

    private void restartComm() {
        // Lets the next close start a fresh VBXCloseTimer for the new session.
        comm = null;
    }

    private void validatedForm(boolean showValidated) {
        if (showValidated) {
            //plus three days
            Calendar datecal = GregorianCalendar.getInstance();
            datecal.setTimeInMillis(date);
            // 259200000 ms is 3 days (3 x 24 x 3600 x 1000). For example a login at 10:00 on a
            // Monday shows access valid until 10:00 on Thursday; Calendar.add carries the
            // milliseconds over into days.
            datecal.add(Calendar.MILLISECOND, 259200000);

            jLabel1.setText("License Validated...");
            // formatterFull is a shared formatter from the constants object, so all expiry texts
            // use the same format.
            jLabel2.setText("Access valid until: " + vbx.constants.ConstantsFactory.getConstants().formatterFull.format(datecal.getTime()));
        } else {
            jLabel1.setText("User Name:");
            jLabel2.setText("Password:");
        }
        // Every login input and link is hidden in the validated view, while the Quit button does
        // the opposite: it shows only in that view.
        uNameField.setVisible(!showValidated);
        passField.setVisible(!showValidated);
        userCheck.setVisible(!showValidated);
        passCheck.setVisible(!showValidated);
        jLabel3.setVisible(!showValidated);
        jLabel4.setVisible(!showValidated);
        usersAgrLabel.setVisible(!showValidated);
        forgotLabel.setVisible(!showValidated);
        aboutLabel.setVisible(!showValidated);
        loginButton.setVisible(!showValidated);
        proxyButton.setVisible(!showValidated);
        closeButton.setVisible(showValidated);
        // Re-lays out the panel after the visibility changes so hidden rows collapse.
        this.validate();

    }

    @SuppressWarnings("static-access")
	private void close() {
        // Only one timer is started per login; restartSession clears comm so the next successful
        // login starts another.
        if (comm == null) {
            // The timer is given this form; when it runs it can call back into it.
            comm = new VBXCloseTimer(this);
            comm.start();
        }
        // Hiding comes before adding the tray icon, so the window is never shown together with its
        // tray icon.
        setVisible(false);

        //Check the SystemTray support
        putInSystemTray();

    }

    /**
     * Restart the session by logging in again.
     */
    public void restartSession() {
        // Clearing comm first means the close inside the next continueProcess starts a new timer.
        restartComm();
        if (trayIcon != null) {
            tray.remove(trayIcon);
        }
        //params to send
        final String param = "uName="+URLEncoder.encode(uNameField.getText(), StandardCharsets.UTF_8)+"&pCode="+URLEncoder.encode(String.copyValueOf(passField.getPassword()), StandardCharsets.UTF_8)+"&skiplogin=off";

        //create spinned instance to call login
        JobInterface ji = (JobInterface) Spin.off(new JobThread() {

            @Override
            public Object run() {
                //call access
                connect(vbx.constants.ConstantsFactory.getConstants().getURL() + "Gatekeeper2.asp", param);
                return null;
            }
        });
        // The result of the new login drives the same connect path as the first one, including
        // license checks and reopening the browser.
        ji.run();
    }

    /**
     * Shutdown VBXMain.
     */
    public void quit() {
        try {
            //first closing socket
	        System.out.println("killing socket");
	        // Closing first releases the port so a new instance can bind it. In a second instance
	        // the field is null, the resulting NullPointerException is caught and only "socket not
	        // killed" is printed.
	        listenerSocket.close();
        } catch (Exception e) {
            System.out.println("socket not killed");
        }

        setVisible(false);
        // The window is disposed before the process commands below, which can end the JVM at any
        // point.
        dispose();
        //retrieve OS
        String osName = OS.getOSName();

        //kill me....windows
        if(osName.equals("windows")){
            System.out.println("killing windows");
            try{
                System.out.println("Using tskill");
                // Matching is by process name, so every running process with that name ends, not
                // only this one; taskkill is tried only when tskill throws.
                CommandExecuter.executeCmdThrows("tskill " + vbx.constants.ConstantsFactory.getConstants().getProcessName()+" /a");
            } catch(Exception e){
                System.out.println("Trying with taskkill  now!!!");
                CommandExecuter.executeCmd("taskkill /F /IM " + vbx.constants.ConstantsFactory.getConstants().getProcessName()+".exe");
            }
        } //kill me....rest
        else {

            // killall -9 also matches by name and cannot be caught, so every process with that
            // name ends immediately.
            CommandExecuter.executeCmd("killall -9 " + vbx.constants.ConstantsFactory.getConstants().getProcessName());
        }
        // Reached only when the kill commands did not already end this process.
        System.exit(0);

    }

    private javax.swing.JEditorPane advertisingPane;
    private javax.swing.JEditorPane advertisingPane2;
    private javax.swing.JLabel aboutLabel;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton continueButton;
    /**
     * Empty and hidden in the first instance; in a second instance it shows the expiry text moved
     * out of jLabel2.
     */
    private javax.swing.JLabel extraLabel;
    private javax.swing.JLabel forgotLabel;
    /**
     * jLabel1 and jLabel2 serve as the user name and password captions, or as the validated status
     * lines written by validatedForm and the constructor.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    /**
     * The "Login Form" title, reused by the constructor for the "session is still active" message.
     */
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel12;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel14;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JButton loginButton;
    private javax.swing.JPanel loginPanel;
    /**
     * Status line written during connect and cleared by initFields, showCreateFrame's callers and
     * continueProcess.
     */
    private javax.swing.JLabel msgLabel;
    private javax.swing.JCheckBox passCheck;
    private javax.swing.JPasswordField passField;
    private javax.swing.JButton proxyButton;
    private javax.swing.JButton testButton;
    private javax.swing.JTextField uNameField;
    private javax.swing.JCheckBox userCheck;
    private javax.swing.JLabel usersAgrLabel;

    /**
     * Starts the install4j launcher and shows the main form.
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                //first install4j
                try {
                   // A launcher failure is only printed; the form is still created and shown.
                   ApplicationLauncher.launchApplication("242", null, true, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The constructor does the instance check, so a second copy of the program still
                // shows its window, in the "session still active" view.
                new VBXMain().setVisible(true);
            }
        });
    }
}
