/*
 * Variant of AMConstants that fixes the host, full service URL, short and long names, process name
 * and icon path in its own fields. Its getters return these fields instead of reading launch-time
 * system properties, and everything else comes from the base class.
 */
package vbx.constants;

/**
 * These "constants" are used throughout the application.
 */
public class VBXConstants extends AMConstants 
{  
  public final String SHORT_BASE_URL = "Tradehub.example";
  public final String BASE_URL  = "http://www.tradehub.example/";
  public final String URL       = "http://www.tradehub.example/Ipin/";
  public final String SHORT_NAME =  "THX";
  public final String LONG_NAME =  "The Online Trade Hub";

  public final String processName =  "THXAccessManager";
  public final String ICON_IMAGE  =  "/vbx/images/filePng.png";

  public String getBASE_URL()
  {
    return BASE_URL;
  }

  public String getSHORT_BASE_URL()
  {
    return SHORT_BASE_URL;
  }

  /**
   * The complete service URL is returned directly and is not built from the base URL.
   */
  public String getURL()
  {
    return URL;
  }

  public String getSHORT_NAME()
  {
    return SHORT_NAME;
  }

  public String getLONG_NAME()
  {
    return LONG_NAME;
  } 

  public String getProcessName()
  {
    return processName;
  }

  public String getICON_IMAGE()
  {
    return ICON_IMAGE;
  }
  
}
