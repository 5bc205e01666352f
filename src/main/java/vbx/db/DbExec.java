/*
 * Sends a POST body to a URL and returns the reply text, or null on any failure. connect writes
 * postData as the request body, checks for HTTP 200, and passes the response stream to getData,
 * which reads it line by line. A non-200 status, any exception, or a reply that trims to exactly
 * "Error" all come back as null, so callers get either a usable string or null.
 */
package vbx.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class DbExec 
{

    public static String connect(String queryUrl,String postData) 
    {
		
    	String response=null;		
      		
		try 
		{	
			URL query=new URL(queryUrl);
	       	
			HttpURLConnection urlconn = (HttpURLConnection) query.openConnection();
			urlconn.setDoOutput(true);
	 		urlconn.setDoInput (true);
			urlconn.setRequestMethod("POST");
			 
			// postData is written as given, with no encoding of its own, and the writer is closed
			// before the status is requested.
			PrintWriter pw = new PrintWriter(urlconn.getOutputStream());
			StringBuffer body = new StringBuffer();
			body.append(postData);
	              	
			pw.print(body);
			pw.close();
	
			urlconn.connect();
	    	
			int res = urlconn.getResponseCode();

			if (res==HttpURLConnection.HTTP_OK)
			{
	   			System.out.println("Connected to the site");
		
				InputStream is = urlconn.getInputStream();
		
				response=getData(is);
									
				// Trimming removes the newline getData adds after the last line, so a one-line
				// reply "Error" compares equal here.
				response = response.trim();
				
				if (response.equals("Error"))
				{
					System.out.println("Response "+response);
					response=null;
				}									
			}
			else
			{
				System.out.println("No connection to get db info: "+res);
				response=null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();			
			response=null;	
		}
	
		return response;
    }
   
    	
    //Get the data
    private static String getData(InputStream is)
    {
		try
        {
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer("");
			
          	try
			{ 
                String linea;
 
                // Each line gets a trailing "\n", so a two-line reply "a","b" becomes "a\nb\n"
                // whatever line endings the server used; an empty reply gives "".
                while ((linea = br.readLine()) != null)
				{
                    sb.append(linea);
					sb.append("\n");
				}
			}				
			finally 
			{
                try
				{
                    br.close();
					isr.close();
				}
                catch (IOException ioe){}
			} 
 
            return sb.toString(); 
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
			// A read failure returns the server's own error reply, which connect turns into null.
			return "Error";
        }

	}//end of method
}//end of class
