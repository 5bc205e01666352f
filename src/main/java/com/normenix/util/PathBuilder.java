package com.normenix.util;

import java.net.URL;

/**
 * This class returns a fully qualified path to a file
 * in the /conf/ resource directory.
 */
public class PathBuilder
{      
    private static final String PATH = "/conf/";
    
    public String getPath(String fileName)
    {  
        String path="";
        String rep = "";

        // The leading "/" resolves against the classpath root. If the resource is not found the
        // URL is null and toString throws.
        URL licenseURL  = this.getClass().getResource(PATH);
        System.out.println("PATH " + licenseURL.toString());
        
        String OSName = System.getProperty("os.name");
        // Any OS name not starting with Linux or Unix is handled as Windows.
        if(OSName.startsWith("Linux") || OSName.startsWith("Unix"))
          OSName = "linux";
        else
          OSName = "windows";

        if (OSName.equals("windows"))
        {
            rep = licenseURL.toString();
            // Keeps the text after "file:/", e.g. "file:/D:/app/conf/" becomes "D:/app/conf/", on any drive.
            // Encoded spaces are restored below.
            rep = rep.substring(rep.indexOf("file:/") + 6, rep.length());   // delete the "file:..."
            
            path = rep.replaceAll("%20", " ");
        }
        else
        {
             rep = licenseURL.toString();
             // Drops the "file:" prefix, e.g. "file:/opt/app/conf/" becomes "/opt/app/conf/", and restores encoded spaces.
             path = rep.substring( rep.indexOf("file:") + 5, rep.length()).replaceAll("%20", " ");
        }
         
        path += fileName;
        System.out.println(path);          
        return path;
    }
    public static void main(String[] args) 
    {
        PathBuilder pb = new PathBuilder();
        
        System.out.println("" + pb.getPath("feature.txt"));
    }
}
