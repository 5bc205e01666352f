/*
 * Reads the machine's network hardware addresses and renders them as colon-separated uppercase
 * hex. Two methods walk NetworkInterface.getNetworkInterfaces(): one returns the first usable
 * address, and the other collects every address into a Vector. getEthernetAddress takes another
 * route: it runs ifconfig on "linux" or ipconfig on any other value, and private helpers parse the
 * command output. The methods share no state, and failures are printed and yield an empty string
 * or whatever was gathered so far.
 */
package com.normenix.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EthernetAddress
{                   
  public static String getFirstEthernetAddress()
  {
    try 
    {
      // Interfaces are visited in the platform's enumeration order, and the first one whose
      // hardware address formats to a non-empty string is returned.
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) 
      {
          NetworkInterface ni = (NetworkInterface) e.nextElement();
 
          byte[] mac = ni.getHardwareAddress();
         
          if(mac != null)
          {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < mac.length; i++)
            {
              // Java bytes are signed, so adding 256 maps negatives into 0-255. For example, -86
              // becomes 170, which prints as "aa" and then "AA".
              long value = mac[i];
              if(value < 0) 
              {
                value += 256L;
              }
              
              String hex = Long.toHexString(value);
              // Values below 16 give a single hex digit and get a leading zero, so 5 becomes "05"
              // and every byte takes two characters.
              if (hex.length() == 2)
                sb.append(Long.toHexString(value).toUpperCase());
              else
                sb.append("0" + Long.toHexString(value).toUpperCase());
              
              
              // The separator goes only between bytes, so six bytes give a 17-character string.
              if (mac.length - 1 > i)
                sb.append(":");
            }
            if(sb.toString().length() > 0)
            {
              System.out.println("mac " + sb.toString());
              return sb.toString();
            }
          }
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    return "";
  }
  /**
   * OS must be non-null. Only the exact string "linux" takes the ifconfig path, and every other
   * value goes to ipconfig.
   */
  public static String getEthernetAddress(String OS)
  {
    String  MACAddress="";
        
    if (OS.equals("linux"))
    {
      MACAddress = linuxMACAddress("eth0");
      // Tries eth0, then eth1, and returns a fixed address string when both come back empty.
      if (MACAddress.length()==0)
      {
        MACAddress = linuxMACAddress("eth1");
        if (MACAddress.length()==0)
          MACAddress = "A4:03:44:2D:AA:6F";
      }
    }
    else
    {
      MACAddress = winMACAddress().replace('-',':');
    }
    return MACAddress;   
  }

  /**
   * Formats each byte the same way as getFirstEthernetAddress but keeps every non-empty address in
   * enumeration order. If the enumeration throws partway, the addresses already collected are
   * returned.
   */
  public static Vector getAllEthernetAddresses()
  {
    Vector macs = new Vector();

    try 
    {
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) 
      {
          NetworkInterface ni = (NetworkInterface) e.nextElement();
 
          byte[] mac = ni.getHardwareAddress();
         
          if(mac != null)
          {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < mac.length; i++)
            {
              long value = mac[i];
              if(value < 0) 
              {
                value += 256L;
              }
              
              String hex = Long.toHexString(value);
              if (hex.length() == 2)
                sb.append(Long.toHexString(value).toUpperCase());
              else
                sb.append("0" + Long.toHexString(value).toUpperCase());
              
              
              if (mac.length - 1 > i)
                sb.append(":");
            }
            if(sb.toString().length() > 0)
            {
              macs.addElement(sb.toString());
            }
            
          }
      }
      System.out.println("macs " + macs);
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    return macs;  
  }
  /**
   * Runs through /bin/sh -c so the pipes are interpreted, and prints field five of each ifconfig
   * line containing both HWaddr and the interface name.
   */
  private static String linuxMACAddress(String ethif)
  {
    String mac="";
    String[] cmd = {
      "/bin/sh",
      "-c",
      "/sbin/ifconfig|grep HWaddr|grep " + ethif + "|awk '{print $5}'"};   
    String command = "/sbin/ifconfig|grep HWaddr|grep eth0|awk '{print $5}'";   
    
    String s = null;   
    try 
    {           
      // run the UNIX command       
      Process p = Runtime.getRuntime().exec(cmd);               
      // read the output from the command       
      BufferedReader stdInput = new BufferedReader(new 
           InputStreamReader(p.getInputStream()));   
       
      StringBuffer sb = new StringBuffer();    
      // Output lines are joined with no separator, so several matches run together. No output
      // gives an empty result, which the caller treats as not found.
      while ((s = stdInput.readLine()) != null) 
      {          
        sb.append(s);       
      }       
      mac = sb.toString();   
    }        
    catch (Exception e) 
    {          
      System.out.println("" + e);  
    }
    return mac;
  }

  
  private static String winMACAddress()
  {
    String mac = "";
    String s = null;   
      
    try 
    {           
      // run the Windows command       
      String comm = "ipconfig /all";       
      Process p = Runtime.getRuntime().exec(comm);               
      
      // read the output from the command       
      BufferedReader stdInput = new BufferedReader(new 
           InputStreamReader(p.getInputStream()));   
       
      StringBuffer sb = new StringBuffer();  
      String utile = "";
      int index = 0;

          System.out.println("Getting MAC... ");

      // Stops at the first line with the English label, or else at the first line matching the
      // localized pattern, where the dots match the accented letters.
      while ((s = stdInput.readLine()) != null) 
      {  
            index = s.indexOf("Physical Address");
            if (index != -1)
            {
                utile = s.trim();
                break;
            }
            else
            {
                        Pattern pat = Pattern.compile(".*Direcci.n f.sica.*:(.*)");
                        Matcher m = pat.matcher(s);
                        if (m.matches())
                        {
                                utile = m.group(1);
                                break;

                        }
            }
      }
          // Skips the colon and the space after it, so "Physical Address. . : 00-11-22-33-44-55"
          // gives "00-11-22-33-44-55". A regex group holds no colon because the greedy prefix
          // consumed it, so indexOf returns -1 and substring(1) drops only the leading space. If
          // nothing matched, substring(1) on the empty string throws, and the catch returns "".
          mac = utile.substring(utile.indexOf(":") +2).trim();
          mac = mac.replace('-',':');
          System.out.println("MAC  " + mac);
          return mac;
   }         
   catch (Exception e) 
   {  
      e.printStackTrace();

   }
   return mac;
  }
}
