/*
 * Applet that builds a license signature for this machine and posts it to a server page. Clicking
 * the button starts AssignThread, which runs assignLicense. createLicense finds the network
 * address and fills the MAC and signature fields. dbStore then reads the cID and pID applet
 * parameters and posts them with those fields and the selected location, and the browser is sent
 * to a result page. Because dbStore reads MAC and signature, createLicense has to run first, and
 * assignLicense skips the rest when it fails.
 */
package vbx.license;

import com.normenix.tool.LicenseTool;
import com.normenix.util.EthernetAddress;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import vbx.constants.ConstantsFactory;

//Create a new License 
public class CreateLicenseApplet extends JApplet 
{    
    /**
     * Overwritten from the cID and pID applet parameters each time dbStore runs, so these empty
     * defaults are never sent.
     */
    private String cID ="";
    private String pID ="";
   
    /**
     * Set by createLicense and read by dbStore. MAC stays null until createLicense asks for the
     * address.
     */
    private String signature = "";
	private String MAC = null;
    
    public void init() 
    {
        try 
        {
            // invokeAndWait builds the components on the event thread and blocks init until that
            // finishes; any failure is only printed.
            EventQueue.invokeAndWait(new Runnable() 
            {
                public void run() 
                {
                    initComponents();
                }
            });
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Lays out a white applet. The read-only text area for error messages sits in the south.
     * jPanel1 in the center uses a grid whose column 1 holds the Step 1 panel, the Step 2 panel
     * and the progress bar in rows 0, 1 and 2. Column 2 holds the location list in row 0 and the
     * button in row 1.
     */
    private void initComponents() 
    {        
        
		jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        text = new JTextArea();
        jPanel1 = new JPanel();
        assignLicense = new JButton();
        progress = new JProgressBar();        
        locations = new JComboBox();
        jPanel2 = new JPanel();
        jLabel4 = new JLabel();
        jLabel2 = new JLabel();
        jPanel4 = new JPanel();
        jLabel3 = new JLabel();
        jLabel1 = new JLabel();

        jPanel3.setLayout(new BorderLayout());

        jPanel3.setBackground(new Color(255, 255, 255));
        jPanel3.setMaximumSize(new Dimension(500, 75));
        jPanel3.setMinimumSize(new Dimension(500, 75));
        jPanel3.setPreferredSize(new Dimension(500, 75));
        jScrollPane1.setBorder(null);
        // With line wrap on and the vertical bar turned off, error text taller than the 75-pixel
        // panel is cut off rather than scrollable.
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        text.setColumns(20);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setRows(5);
        jScrollPane1.setViewportView(text);

        jPanel3.add(jScrollPane1, BorderLayout.CENTER);

        getContentPane().add(jPanel3, BorderLayout.SOUTH);        
        
		//Panel 1
        jPanel1.setLayout(new GridBagLayout());
        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jPanel1.setMinimumSize(new Dimension(498, 63));
        
		//assignLicense button
		assignLicense.setToolTipText("Assign License");
		assignLicense.setLabel("Assign License");
		assignLicense.addActionListener(new ActionListener() 
		{
            
			public void actionPerformed(ActionEvent evt) 
			{
                assignLicenseActionPerformed(evt);
            }
        });
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 4, 2, 10);
        jPanel1.add(assignLicense, gridBagConstraints);
        
		//progress bar
		progress.setBackground(new Color(255, 255, 255));        
		progress.setToolTipText("License Assignement Progress");
        progress.setBorder(BorderFactory.createCompoundBorder());
        progress.setPreferredSize(new Dimension(200, 14));
        progress.setRequestFocusEnabled(false);
        progress.setStringPainted(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(8, 4, 8, 2);
        jPanel1.add(progress, gridBagConstraints);
        
		//location
		locations.setBackground(new Color(255, 255, 255));
        // The chosen entry's text is what dbStore sends as lo; for example, "Office PC" goes out
        // as "Office+PC".
        locations.setModel(new DefaultComboBoxModel(new String[] { "Office PC", "Office laptop", "Home PC", "Home laptop" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 5, 0, 0);        
		jPanel1.add(locations, gridBagConstraints);
         
		//Panel 2
        jPanel2.setBackground(new Color(255, 255, 255));        
		// Style 3 is Font.BOLD | Font.ITALIC.
		jLabel4.setFont(new Font("Dialog", 3, 16));
        jLabel4.setText("Step 2:");
        jPanel2.add(jLabel4);        
		jLabel2.setText("Press the button to assign a license");
        jPanel2.add(jLabel2);        
		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 2);
        jPanel1.add(jPanel2, gridBagConstraints);

        //Panel 4
        jPanel4.setBackground(new Color(255, 255, 255));
        jLabel3.setFont(new Font("Dialog", 3, 16));
        jLabel3.setText("Step 1:");
        jPanel4.add(jLabel3);        
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText(" Select the location where the license will be assigned");
        jPanel4.add(jLabel1);        
		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 2);
        jPanel1.add(jPanel4, gridBagConstraints);
        
		getContentPane().add(jPanel1, BorderLayout.CENTER);

    }

	//assignLicense func
    private void assignLicenseActionPerformed(ActionEvent evt) 
    {                                              
       	// The bar and message are cleared here on the event thread. The network calls and sleeps
       	// run on the new thread, so the click handler returns at once.
       	progress.setValue(0);
		text.setText("");
		AssignThread at=new AssignThread();
		at.start();
    }
	
	//Starts a thread to assign license without blocking GUI
	class AssignThread extends Thread
	{		
		public void run()
     	{
			// A disabled button fires no action events, so a second click cannot start another
			// thread while this one runs.
			assignLicense.setEnabled(false);
			assignLicense();
        }
	}
  
	//assignLicense logic
	private void assignLicense()
	{
		String location = (String)locations.getSelectedItem();
		// Progress marks are 10 at start, 50 once a signature exists, 60 before the insert, then
		// 80 and 100. If createLicense returns false, the bar stays at 10 and no page is shown.
		progress.setValue(10);
		
		if (createLicense())
		{
			progress.setValue(50);
			// The pauses only pace the progress bar; interruptions are ignored.
			try{Thread.sleep(1000);}catch(Exception e){}
       
	   		progress.setValue(60);
        
	   		dbStore(location);
       			progress.setValue(80);
       			try{Thread.sleep(1000);}catch(Exception e){}
       			progress.setValue(100);
		
	   		try{Thread.sleep(500);}catch(Exception e){}
	   		// The result page opens whether or not the insert succeeded, since dbStore reports its
	   		// outcome only on the console.
	   		showPage("GatekeeperLic.asp?validLic=true");
		}
	
	}
			
	//Create a valid lic
    private boolean createLicense()
    {
   		try
   		{
			String OSName=getOSName();
		
			//Get network interface MAC address
			MAC=EthernetAddress.getEthernetAddress(OSName);
			
			// An empty address ends the assignment without a message.
			if (MAC.equals(""))
				return false;			
					
			LicenseTool manager = new LicenseTool(MAC,0); 
			// A null signature means no license was produced; any other value stays in the field
			// for dbStore.
			signature = manager.createLicenseForDB();
			
			if (signature==null){
				return false;
			}
			else{
				return true;
			}
		}
		catch(Exception ex)
		{
			text.setText(ex.toString());
			ex.printStackTrace();
			return false;
		}
    	
    }
	
	//get the local OS
	private String getOSName()
	{
		String os=System.getProperty("os.name");
		
		// Only names starting with "Linux" or "Unix" map to "linux"; every other value, such as
		// "Mac OS X", maps to "windows".
		if((os.startsWith("Linux")) || (os.startsWith("Unix"))) 
				os="linux";
		else
			os="windows";
		
		return os;		
	}
	
	//show a page
	private void showPage(String page)
	{
		AppletContext ac=getAppletContext();
		
		try
       	{
           	// The page name is appended to the code base as text, so it resolves next to where the
           	// applet was loaded from.
           	ac.showDocument(new URL(getCodeBase() + page));
        } 
		catch (MalformedURLException e) 
		{
        	showStatus("URL not found");
        }
	}
    
	
	//store lic to DB
	private void dbStore(String location)
	{
				
	    // getParameter returns null for a missing parameter, and formValue then sends it as the
	    // text "null".
	    cID=getParameter("cID");
	    pID=getParameter("pID");
	   
	    // ci and pi are wrapped in literal single quotes outside the encoded value, while ma, lo
	    // and si are not; for example, cID "7" is sent as ci='7'.
	    try
	    {
	     //Insert												  
	     	String data="ty=2"+							  
					    "&ci='"+formValue(cID)+
						"'&pi='"+formValue(pID)+				
		 				"'&ma="+formValue(MAC)+						
						"&lo="+formValue(location)+	
	     				"&si="+formValue(signature);
		

			 //connect to Insert page
			 connect(getCodeBase()+ConstantsFactory.getConstants().QUERY_URL, data); 													
	   	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	   
	}
	
	//encode a value for the form body
	private static String formValue(String value) throws UnsupportedEncodingException
	{
		// String.valueOf turns null into "null" before encoding. UTF-8 form encoding turns a space
		// into "+" and "&" into "%26", so a value cannot add extra fields to the body.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	
		//Connect to a server and get a response	
		private void connect(String queryUrl, String data)
		{
		    // This local shadows the signature field, so the server reply never overwrites the
		    // signature that was just sent.
		    String signature=null;

			try {
            	URL query=new URL(queryUrl);
             	HttpURLConnection urlconn = (HttpURLConnection) query.openConnection();
             	urlconn.setDoOutput(true);
             	urlconn.setDoInput (true);
             	urlconn.setRequestMethod("POST");

             	PrintWriter pw = new PrintWriter(urlconn.getOutputStream());
             	StringBuffer body = new StringBuffer();
             	body.append(data);

             	pw.print(body);
             	pw.close();      
    	
          	    urlconn.connect();

            	//Response code  
            	int res = urlconn.getResponseCode();

         		//Get response
         		if (res==HttpURLConnection.HTTP_OK) 
         		{
             		System.out.println("Connected to the site");

            		InputStream is = urlconn.getInputStream();

               		signature=getData(is);												 
				
					// Trimming drops the trailing newline getData appends, so a reply consisting
					// only of "Error" matches below.
					signature = signature.trim();
				
                	// The outcome is only printed; nothing is returned or shown in the applet, so
                	// assignLicense cannot tell a failed insert from a successful one.
                	if (signature.equals("Error"))
					{
	              	    System.out.println("Error while writing in db");            				
					}
					else
					{
						System.out.println("License created successfuly");
					}
				}	
         		else
				{
         			System.out.println("No connection to generate license: "+res);	
				}

         	}//try
         	catch (Exception e){e.printStackTrace();}
		}//end of method				
		
		//Get the data as String
		private String getData(InputStream is)
		{
			try
     		{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer("");				
				
     			try
				{ 
     	       		String linea;

     	       		// Lines are joined with "\n" the same way DbExec.getData does it, and a reply
     	       		// with no lines yields "".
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
				// A read failure returns "Error", which is logged as the failed insert it is.
				return "Error";
     		}
	
		}//end of method



    // Variables declaration - do not modify                     
    private JButton assignLicense;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JComboBox locations;
    private JProgressBar progress;
    private JTextArea text;        
    // End of variables declaration                   
}
