/*
 * Maps the JVM's os.name property to a short lowercase platform name.
 */
package vbx.utils;

public class OS {

    /*
    * Get the current operation system
    * */
    public static String getOSName(){
        String os = System.getProperty("os.name");
        if (os.startsWith("Linux")||os.startsWith("Unix")) os = "linux";
        else if (os.startsWith("Windows")) os = "windows";
        else if (os.startsWith("Mac OS")) os = "mac";
        // Names matching none of the prefixes come back unchanged.
        return os;
    }
}
