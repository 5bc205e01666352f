package vbx.constants;

import java.text.SimpleDateFormat;

/**
* These "constants" are used throughout the application.
*/
public class AMConstants 
{  
  public final String VERSION = "1.6.5";
  /**
   * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000. This is computed in int arithmetic,
   * where the limit is 2,147,483,647. Any count above 24 days would overflow before widening to
   * long.
   */
  public final long VALID_MILLI = 1000*60*60*24*3; 

  /**
   * 24 hours in milliseconds, after which VBXCloseTimer ends the session. Computed in long
   * arithmetic at run time, so readers take it from this object, not as a compiled-in constant.
   */
  public final long SESSION_EXPIRED = java.time.Duration.ofHours(24).toMillis();
  
  
  /**
  * URL to query DB.
  */
  public final String QUERY_URL           = "DbExec.asp";               //  Db access
  
  /**
  * Gatekeeper URL.
  */   
  public final String GATEKEEPER_URL      = "Gatekeeper2.asp";               //  Gatekeeper
  public final String GATEKEEPERLIC_URL  = "GatekeeperLic2.asp";               //  Gatekeeper1
  
  /**
  * MyDeskpad URL.
  */   
  public final String MY_DESKPAD          = "AccessManagerStartup.asp";     // MyDeskpad

  /**
  * Forgot password URL.
  */   
  public final String FORGOT              = "ForgotMyPassword.asp";         // Forgot
  
  public final String USERS_AGR           = "UserAgreement.asp";         // User Agreement

  /**
  * Advertisements for Welcome Page and login screen.
  */ 
  public final String ADV1                = "advertising1.html";            //  Adv1 for WelcomePage
  public final String ADV2                = "advertising2.html";            //  Adv2 for WelcomePage

  
  /**
  * Main Startup logo
  */ 
  public final String LOGO_IMG            = "images/vbxlogo_login1.jpg";    //  Logo image for main Login screen

  /**
  * Preference node location.
  */ 
  public final String PREF_NODE           = "/vbx/main";
  
  
  /**
  * Preference keys.
  */ 
  public final String SAVE_USER           = "saveUser";
  public final String SAVE_DATE           = "saveDate";
  public final String SAVE_PASS           = "savePass";
  public final String U_NAME              = "uName";
  public final String U_PASS              = "uPass";
  /**
   * The same literals "license1" and "license2" are removed in vbx.test.
   */
  public final String LIC                 = "license1";
  public final String LICW                 = "license2";
  
  public final String PROXY_HOST          = "pHost";
  public final String PROXY_PORT          = "pPort";
  public final String PROXY_U_NAME        = "pUname";
  public final String PROXY_U_PASS        = "pUpass";
  public final String SAVE_PROXY_AUTH     = "saveProxyAuth";

  public final String AUTOMATIC_BROWSER   = "automaticBrowser";
  public final String BROWSER_CMD         = "browserCmd";

  /**
   * Read when the object is constructed, so it holds the working directory at that moment.
   */
  public final String DIR                 = System.getProperty("user.dir"); // current dir
  public final String SEPARATOR           = System.getProperty("file.separator");   
  /**
   * Uses a 12-hour clock with an AM/PM marker and a two-digit year.
   */
  public final SimpleDateFormat formatterFull     
                                          = new SimpleDateFormat("EEE MM/dd/yy hh:mm a");
  
  
  public final String LICENSE             = "license.lic";
  public final String LICENSEW             = "licensew.lic";
  public final String KEY                 = "dsakey.cfg";
  public final String FEATURE             = "feature.txt";
  

  /**
   * Reads the "base" system property on every call and returns null when it is unset.
   */
  public String getBASE_URL()
  {
    return System.getProperty("base");
  }

/**
* Just the name of the host. Don't use "http://" or "www.".
* Usually used for establishing Proxies.
*/  
  public String getSHORT_BASE_URL()
  {
    return System.getProperty("shortbase");
  }

/**
* This is the base of the path, not to be used alone.
*/
  public String getURL()
  {
    // Joins the "base" and "ipin" properties. An unset one shows up as the text "null".
    return getBASE_URL() + System.getProperty("ipin");
  }

/**
* Short name.
*/  
  public String getSHORT_NAME()
  {
    return System.getProperty("short");
  }

/**
* Full name.
*/
  public String getLONG_NAME()
  {
    return System.getProperty("long");
  } 

/**
* The name of the jar. Can be an alias or anything else. 
*/  
  public String getProcessName()
  {
    return System.getProperty("process");
  }

/**
* Image for the icon to be used, under /vbx/images/
* named after the process.
*/
  public String getICON_IMAGE()
  {
    // Reads the "process" property directly, not through getProcessName().
    return "/vbx/images/" + System.getProperty("process") + ".png";
  }
  
}
