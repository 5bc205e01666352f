/*
 * Variant of AMConstants whose getters return fixed values from its own fields instead of system
 * properties. The base URL, names, process name and icon path therefore stay the same however the
 * program is launched, while preference keys and page names are inherited unchanged.
 */
package vbx.constants;

public class PlainsConstants extends AMConstants
{
  public final String SHORT_BASE_URL  = "Prairiebx.example";
  public final String BASE_URL        = "http://www.prairiebx.example/";
  public final String URL             = "http://www.prairiebx.example/ipin35/ipinam/";
  public final String SHORT_NAME      =  "Prairie";
  public final String LONG_NAME       =  "Prairie Contractors Network";

  public final String processName     =  "PrairieAccessManager";
  public final String ICON_IMAGE      =  "/vbx/images/filePng.png";

  public String getBASE_URL()
  {
    return BASE_URL;
  }

  public String getSHORT_BASE_URL()
  {
    return SHORT_BASE_URL;
  }

  /**
   * Returns a complete address, where the base getter joins two system properties.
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
