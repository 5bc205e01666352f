/*
 * Clears saved license entries. The static block opens the preferences node named by the shared
 * constants, and construction prints every hardware address and then removes four license keys
 * from that node.
 */
package vbx;

import com.normenix.util.EthernetAddress;

import java.util.prefs.Preferences;

import vbx.constants.ConstantsFactory;

public class test
{
   private static Preferences prefs;
   
   
   static 
   {      
      prefs = Preferences.userRoot().node(ConstantsFactory.getConstants().PREF_NODE);
   }
   
   public test() 
   {
     EthernetAddress.getAllEthernetAddresses();
      prefs.remove("license1");
      prefs.remove("license2");
      prefs.remove("license1mac");
      prefs.remove("license2mac");
   }
   
   public static void main(String [] args) {
      new test();
   }

}
