package vbx.utils;

import java.awt.Dimension;
import java.awt.Toolkit;

public class Window {

    /*
    * Place the window in the middle of the screen
    * */
    public static void centerWindow(java.awt.Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    }
}
