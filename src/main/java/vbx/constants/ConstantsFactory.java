/*
 * Holds one AMConstants created at class load, and every getConstants call returns that same
 * instance.
 */
package vbx.constants;

public class ConstantsFactory
{
  private static AMConstants am = new AMConstants();
          
  public static AMConstants getConstants()
  {  
    return am;
  }

      
}
