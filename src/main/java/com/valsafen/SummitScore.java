/*
 * Offers to save a finished game's score in a local table, an online table, or both. onCreate
 * reads the score and mode and hides the local button when the local database will not take the
 * score. Global submission runs on a worker thread: it fetches a device id once if none is stored,
 * sends the name, id, score and an MD5 check value, and parses the XML reply for a position. The
 * reply is posted to a handler that opens the global list at that position's page. When each list
 * activity returns, its button is hidden, and the screen finishes with RESULT_OK once neither kind
 * of submission is still possible.
 */
package com.valsafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.database.LocalScoreDB;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SummitScore extends Activity
{
	private int mScore;

	/**
	 * These flags track which submissions remain. They are sent to each score list and read back
	 * from it, so whichever list returns last can close this screen.
	 */
	private  boolean mGlobalScoreCanSummit;
	private  boolean mLocalScoreCanSummit;
	
	private int mMode;
	
	/**
	 * Marks which reply element is open, so text is captured only inside the wanted element.
	 */
	private enum ELEMENTS_DEV_ID {SEARCHRESULT, ID}
	
   	private enum ELEMENTS_ADD_SCORE {RANK, POS}
   	
   	/**
   	 * Base addresses end with a question mark so the query parameters can be appended directly.
   	 */
   	private final String URL_GETDEVID = "http://scores.example/getDevId.ashx?";
   	private final String URL_ADD_SCORE_NORMAL = "http://scores.example/addScoreCTSNormal.ashx?";
   	private final String URL_ADD_SCORE_TIMED = "http://scores.example/addScoreCTSTimed.ashx?";
   	
   	/**
   	 * Values of Message.what that the worker thread posts to myViewUpdateHandler.
   	 */
   	private static final int UPDATE_SUMMIT_OK = 1;
   	private static final int UPDATE_SUMMIT_ERROR = 2;
   	
   	/**
   	 * Request codes for the two score lists, matched again in onActivityResult.
   	 */
   	private static final int LOCAL_SCORE = 1;
   	private static final int GLOBAL_SCORE = 2;
   	
   	/**
   	 * A device id of 0 means none has been obtained; a fetched id is cached under DEVICE_ID.
   	 * mScorePos is written by the worker thread before it builds its message.
   	 */
   	private int mDeviceId;
   	private int mScorePos;
   	
   	/**
   	 * Created in sumitGlobal and dismissed by the handler on either outcome.
   	 */
   	private ProgressDialog mDialog;
   	
   	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
            	
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
                      
        setContentView(R.layout.summit);
        
        getWindow().setFormat(PixelFormat.RGBA_8888); 
        
        Bundle b = getIntent().getExtras();
    	mScore = b.getInt("score");
    	mMode = b.getInt("mode");
   
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/agency_fb_bold.ttf");
        TextView t_summit = (TextView)findViewById(R.id.t_summitscore);
        t_summit.setTypeface(tf);
        
        Button pb_globalSummit = (Button)findViewById(R.id.b_globalsummit);
        pb_globalSummit.setTypeface(tf);
        
        Button pb_submit_local = (Button)findViewById(R.id.b_summit_local);
        pb_submit_local.setTypeface(tf);
        
        Button pb_cancel = (Button)findViewById(R.id.b_cancel);
        pb_cancel.setTypeface(tf);
        
        EditText editText = (EditText)findViewById(R.id.e_name);
        editText.setTypeface(tf);
      
                
        LocalScoreDB db = new LocalScoreDB(this);
        db.open(); 
                
        boolean canInsert = false;
        // A score of zero or less is never offered to the local table: canInsert stays false and
        // the local button is hidden.
        if (mScore > 0)
        	canInsert =  db.canInsert(mScore, mMode);
    	
        db.close();
        
        mLocalScoreCanSummit = true;
        mGlobalScoreCanSummit = true;
       	
        if (canInsert == false)
        {
    		Button localButton = (Button)findViewById(R.id.b_summit_local);
    		localButton.setVisibility(android.view.View.GONE);
    		mLocalScoreCanSummit = false;
        }
       
              
        db.close();
        
        
        // Requests an ad with test mode off.
        AdView adview = (AdView)this.findViewById(R.id.adView);
		AdRequest adr = new AdRequest();
        adr.setTesting(false);
        adview.loadAd(adr);
    }
   	
   	/**
   	 * This handler is created with the activity on the main thread, so handleMessage runs there
   	 * and can change views on the worker's behalf.
   	 */
   	Handler myViewUpdateHandler = new Handler()
    {
       public void handleMessage(Message msg) 
       {
           super.handleMessage(msg);
           switch (msg.what)
           {
           case UPDATE_SUMMIT_OK:
        	   
               mGlobalScoreCanSummit = false;
               Button globalButton = (Button)findViewById(R.id.b_globalsummit);
               globalButton.setVisibility(android.view.View.GONE);
                
               mDialog.dismiss();
               
               int pos = msg.getData().getInt("pos");
               Intent i = new Intent(SummitScore.this, GlobalScores.class);
	           i.putExtra("mode", mMode);
	           i.putExtra("fromSummit", true);
	           // Assumes ten entries per page: position 0 or 9 gives page 1, 10 gives page 2, and
	           // 23 gives page 3.
	           i.putExtra("page", (pos/10 +1));		           
	           i.putExtra("LocalCanSummit", mLocalScoreCanSummit);	           	          
	           SummitScore.this.startActivityForResult(i, GLOBAL_SCORE);
	           
               break;
               
           case UPDATE_SUMMIT_ERROR:
        	   
               // On failure, only a toast is shown. The global button stays visible and
               // mGlobalScoreCanSummit stays true, so the user can try again.
               CharSequence text = getString(R.string.ErrorServer);
               int duration = Toast.LENGTH_SHORT;
               Toast toast = Toast.makeText(SummitScore.this, text, duration);
               toast.show();
       		
               mDialog.dismiss();
               
               break;
               
           
           }

       }
   };
    	
	public void myClickHandler(View target)
    {
        switch (target.getId())  
        {
       	   case R.id.b_globalsummit:        	       	   
        		   sumitGlobal();       		
        		   break;
           
           // Saves the score under the typed name and opens the local list, passing along whether
           // a global submission is still possible.
           case R.id.b_summit_local:
        	   
               LocalScoreDB db = new LocalScoreDB(this);
               db.open();
               
               EditText et = (EditText)findViewById(R.id.e_name);
               String t = et.getText().toString();
               
               db.insertScore(t, mScore, mMode);
               
               mLocalScoreCanSummit = false;
               
               Intent i = new Intent(this, LocalScores.class);
               i.putExtra("mode", mMode);
               i.putExtra("fromSummit", true);
               i.putExtra("GlobalCanSummit", mGlobalScoreCanSummit);	       	           
	           this.startActivityForResult(i, LOCAL_SCORE);
                    
               break;
               
           case R.id.b_cancel:             	   
        	   
        	   // Leaves with RESULT_CANCELED, unlike the RESULT_OK used after a submission.
        	   this.setResult(RESULT_CANCELED);
               this.finish();
               
               break;
         
        }
        
    }
	
	
	/**
	 * Reads the cached device id, shows an indeterminate wait dialog and starts the network work
	 * on a new thread. A return of 0 means success. The id is fetched only when none is cached,
	 * and if that fetch fails the score request is skipped.
	 */
	protected void sumitGlobal()
    {       	
		SharedPreferences settings = getSharedPreferences(Settings.PREFS_NAME, MODE_PRIVATE);
		mDeviceId = settings.getInt("DEVICE_ID", 0);
		
		mDialog = ProgressDialog.show(SummitScore.this, "", 
				getString(R.string.Please_Wait), true);
		
		Thread t = new Thread() 
        {
            public void run() 
            {               	                  	
                int ret = 0;               
                
                if (mDeviceId == 0)
                	ret = fetchDeviceId();
                
                if (ret == 0) 
                    ret = summit();
                
               
                             
                // Only a successful result carries a bundle, holding the position under the key
                // "pos".
                Message m = new Message();     
                
                if (ret == 0)
                {
                	m.what = UPDATE_SUMMIT_OK;
                	
                	Bundle b = new Bundle();
                	b.putInt("pos", mScorePos);
                	
                	m.setData(b);
                }
            	else
            		m.what = UPDATE_SUMMIT_ERROR;
               
                
                myViewUpdateHandler.sendMessage(m);
            }
        };   
        
        t.start();
    }
	
	
	/**
	 * Removes apostrophes and equals signs from the name, then hashes the fixed prefix, name,
	 * device id, score and fixed suffix joined in that order. For example, name Ann, id 7 and
	 * score 120 give the prefix, then Ann7120, then the suffix. Returns 0 only after the reply
	 * parses and yields a position; every caught failure returns -1.
	 */
	protected int summit()
	{		
    	EditText e = (EditText)findViewById(R.id.e_name);
    	String name = e.getText().toString();
    	name = name.replaceAll("'", "");
    	name = name.replaceAll("=", "");
    	
    	String s = "HASH_SALT_PREFIX"+name+mDeviceId+mScore+"HASH_SALT_SUFFIX";
    	String hc = getMD5Hash(s);
		
		int result = -1;
    	
        try
        {        	       	
        	String encodedName = URLEncoder.encode(name, "UTF-8");
        	
        	String u = "";
        	
        	// With any other mode, u stays empty, new URL throws a MalformedURLException, which is
        	// an IOException, and the method returns -1.
        	if (mMode == NewGame.MODE_NORMAL) 
        	{
        		u = URL_ADD_SCORE_NORMAL+"name="+encodedName+"&devId="+mDeviceId+"&score="+mScore+"&hashcode="+hc;
        	}
        	else if (mMode == NewGame.MODE_TIMED) 
        	{
        		u = URL_ADD_SCORE_TIMED+"name="+encodedName+"&devId="+mDeviceId+"&score="+mScore+"&hashcode="+hc;
        	}
        	
        	
        	u=u.replaceAll(" ", "%20");
        	
        	URL url = new URL(u);
            
        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	spf.setNamespaceAware(true);
        	SAXParser sp = spf.newSAXParser();
        	XMLReader xr = sp.getXMLReader();
        	// External entities are turned off before any reply is parsed.
        	disableExternalEntities(xr);
        	
        	
        	addScoreHandler addHandler = new addScoreHandler();
            xr.setContentHandler(addHandler);         /* Create handler to handle XML Tags ( extends DefaultHandler ) */
         
            // The stream is closed even when parsing throws.
            InputStream in = url.openStream();
            try
            {
            	xr.parse(new InputSource(in));
            }
            finally
            {
            	in.close();
            }
            
            // If the reply has no numeric pos text, parseInt throws NumberFormatException, which
            // is caught below, so the result stays -1.
            mScorePos = addHandler.getPos();
        	
            result = 0;
            
            
        } 
        catch (ParserConfigurationException e1) 
        {
           
        } 
        catch (SAXException e1) 
        {
           
        } 
        catch (IOException e1) 
        {
			
        }
        catch (NumberFormatException e1) 
        {
        	// an answer without a number
        }
		
        return result;	
	}
	
	
	/**
	 * A parser that does not support these features throws a subclass of SAXException, which is
	 * swallowed, so parsing continues with the parser's defaults.
	 */
	private void disableExternalEntities(XMLReader xr)
	{
		// Keep the parser from loading external entities named in the response
		try
		{
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			
		}
	}
	
  
  /**
   * Hashes the string's bytes in the platform default charset and writes each digest byte as two
   * lowercase hex digits, giving 32 characters. A negative byte is printed unsigned, so -1 becomes
   * ff and 10 becomes 0a. Returns an empty string if MD5 is unavailable.
   */
  public String getMD5Hash(String input)
  {
  	String md5 = "";
      
  	try
  	{
  		// Create MD5 Hash    		
  		MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
  		digest.update(input.getBytes());

  		StringBuffer buf = new StringBuffer();

          // Create Hex String
  		Formatter f = new Formatter( buf );
  		for (byte b : digest.digest()) 
  			f.format("%02x", b);

  		md5 = buf.toString();
  	} 
  	catch (NoSuchAlgorithmException e)
  	{

  	}

  	return md5;
  }
	
	
	/**
	 * Reads the position from the score reply. Rank and pos start elements set the marker, any end
	 * element clears it, and text is kept only while the marker is POS.
	 */
	public class addScoreHandler extends DefaultHandler 
    {
         private String pos;
         
       	 private ELEMENTS_ADD_SCORE mElemets;

         public void startElement(String uri, String localName, String name, Attributes attributes)  throws SAXException 
         { 
        	 if(localName.equals("Rank"))  
	             mElemets = ELEMENTS_ADD_SCORE.RANK;
        	 else if(localName.equals("pos"))   
	             mElemets = ELEMENTS_ADD_SCORE.POS;
         }      

         public void endElement(String uri, String localName, String name) throws SAXException 
         { 
        	 // Text after a closing tag, such as indentation, belongs to no element.
        	 mElemets = null;
         }      

         public void characters(char[] ch, int start, int length) throws SAXException 
         {          	 
        	 if(mElemets == ELEMENTS_ADD_SCORE.POS)         
        		 pos = new String(ch, start, length);                                           	
         }   
         
         public void startDocument()  throws SAXException                    
         {                                

         }        
         
         public void endDocument()  throws SAXException       
         {                            
        	 super.endDocument();         	
         }
         
         public int getPos()
         {
        	 // Throws NumberFormatException when no pos text was seen or the text is not a number.
        	 return Integer.parseInt(pos); 
         }
         
    }
	
	/**
	 * Asks the server for a new device id, then caches it in the shared preferences file so later
	 * submissions skip this step. Returns 0 on success; on any caught failure it returns -1 and
	 * leaves mDeviceId unchanged.
	 */
	protected int fetchDeviceId()
	{
		int result = -1;
        try
        {        	        	
        	URL url = new URL(URL_GETDEVID);
                        	            	
        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	spf.setNamespaceAware(true);
        	SAXParser sp = spf.newSAXParser();
        	XMLReader xr = sp.getXMLReader();
        	disableExternalEntities(xr);
			
            
            DevIdHandler devIdHandler = new DevIdHandler();
            xr.setContentHandler(devIdHandler);         /* Create handler to handle XML Tags ( extends DefaultHandler ) */
         
            InputStream in = url.openStream();
            try
            {
            	xr.parse(new InputSource(in));
            }
            finally
            {
            	in.close();
            }
         
            mDeviceId = devIdHandler.getId();
            
            SharedPreferences settings = getSharedPreferences(Settings.PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            
            editor.putInt("DEVICE_ID", mDeviceId);
                       
            editor.commit();
            
            result = 0;
            
            
        } 
        catch (ParserConfigurationException e1) 
        {
           
        } 
        catch (SAXException e1) 
        {
           
        } 
        catch (IOException e1) 
        {
			
        }
        catch (NumberFormatException e1) 
        {
        	// an answer without a number
        }
		
        return result;		
	}
	
	
	/**
	 * Uses the same marker scheme as addScoreHandler: DevId maps to SEARCHRESULT and id to ID, and
	 * only text inside id is kept.
	 */
	public class DevIdHandler extends DefaultHandler 
    {
         private String id;
         
       	 private ELEMENTS_DEV_ID mElemets;

         public void startElement(String uri, String localName, String name, Attributes attributes)  throws SAXException 
         { 
        	 if(localName.equals("DevId"))  
	             mElemets = ELEMENTS_DEV_ID.SEARCHRESULT;
        	 else if(localName.equals("id"))   
	             mElemets = ELEMENTS_DEV_ID.ID;
         }      

         public void endElement(String uri, String localName, String name) throws SAXException 
         { 
        	 mElemets = null;
         }      

         public void characters(char[] ch, int start, int length) throws SAXException 
         {          	 
        	 if(mElemets == ELEMENTS_DEV_ID.ID)         
        		 id = new String(ch, start, length);                                           	
         }   
         
         public void startDocument()  throws SAXException                    
         {                                

         }        
         
         public void endDocument()  throws SAXException       
         {                            
        	 super.endDocument();         	
         }
         
         public int getId()
         {
        	 // Throws NumberFormatException when the reply had no numeric id.
        	 return Integer.parseInt(id); 
         }
         
    }
	
	
	/**
	 * If a list returns without a result intent, reading the extras throws. The catch then keeps
	 * the current flag value, and the screen stays open only while that flag is still true.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, 
                                    Intent data) 
    {
		switch (requestCode)
        {
        case LOCAL_SCORE:
        	
        	 Button localButton = (Button)findViewById(R.id.b_summit_local);
		     localButton.setVisibility(android.view.View.GONE);
		     
		     try
		     {
		    	 mGlobalScoreCanSummit = data.getExtras().getBoolean("GlobalCanSummit"); 
		     }
		     catch (Exception e)
		     {
		     
		     }
		    		          
		     if (mGlobalScoreCanSummit == false)
		     {
		    	 this.setResult(RESULT_OK);
		    	 this.finish();     	 
		     }
		     
			 break;
			 
		case GLOBAL_SCORE:
			
			Button globalButton = (Button)findViewById(R.id.b_globalsummit);
		    globalButton.setVisibility(android.view.View.GONE);
	
		    try
		    {
		    	 mLocalScoreCanSummit = data.getExtras().getBoolean("LocalCanSummit");		    	
		    }
		    catch (Exception e)
		    {
		    }
		    
		     if (mLocalScoreCanSummit == false)
		     {
		    	 this.setResult(RESULT_OK);
		    	 this.finish();
		     }
		     
		
			 break;
            
        }
    }

}
