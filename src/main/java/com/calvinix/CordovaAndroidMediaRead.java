/*
 * Lets the web layer pick a plain-text document through the system chooser and get back its text.
 * execute stores the callback in a field and launches an ACTION_GET_CONTENT chooser, registering
 * this plugin to receive the result. onActivityResult later reads the chosen URI line by line,
 * copies the lines into a private app file, and answers the stored callback. Because the callback
 * lives in a field, a second execute before the first result arrives replaces the context that
 * gets answered.
 */
package com.calvinix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaAndroidMediaRead extends CordovaPlugin { 

    Uri TextUri;
    /**
     * Saved by execute so that the later, asynchronous onActivityResult can reply; only the most
     * recently stored context is answered.
     */
    CallbackContext callbackContextPlugin;
    
    @Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
    	callbackContextPlugin = callbackContext;
		Log.i("MyMediaCode","EXECUTE");

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("text/plain");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        

        try {
            // The result callback is registered before launching so that the chooser's result is
            // routed to this plugin's onActivityResult.
            cordova.setActivityResultCallback(this);
            cordova.startActivityForResult(this, Intent.createChooser(i, "Select a File to Upload"), 0);
        } catch (Exception e) {
            System.out.println("browseClick :"+e);
            
        }

        // Returns true at once; the reply comes later from onActivityResult, and when the user
        // cancels nothing is sent, since that branch is skipped.
        return true;
    }
    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
    	super.onActivityResult(requestCode, resultCode, intent);
    	
    	Log.i("MyMediaCode","requestCode=" + requestCode );
    	Log.i("MyMediaCode","resultCode=" + resultCode );
    	
    	if ( intent == null )
    	{
        	Log.i("MyMediaCode","data=null" );
    	}
    	else
    	{
        	Log.i("MyMediaCode","data=Not Null" );
    	}

    	// If the request came back OK and we got some data back.
    	if (resultCode == Activity.RESULT_OK && intent != null) {
    		final Context context = cordova.getActivity();
    		Uri uri = intent.getData();
	    	Log.i("MyMediaCode","uri=" + uri );
	    	
	    	Log.i("MyMediaCode","fileName=null" );
	    	
	    	String mimeType = context.getContentResolver().getType( uri );
	    	
	    	Log.i("MyMediaCode","mimeType=" + mimeType );
	    	
	    	
	    	try
	    	{
	    		String msg = "";
	    		
	    		BufferedReader br = new BufferedReader( new InputStreamReader( cordova.getActivity().getContentResolver().openInputStream( uri )));
	    		FileOutputStream fos = context.openFileOutput("newFileName", Context.MODE_PRIVATE);

	    		String line = null;
	    		// Lines are joined with a newline between them and one newline appended at the
	    		// end, so lines "a" and "b" give "a\nb\n"; readLine strips line terminators, so
	    		// the copy written to fos is "ab".
	    		while ( null != ( line = br.readLine() ) )
	    		{
	    			fos.write( line.getBytes() );
	    			if ( "" != msg  )
	    			{
	    				msg += "\n";
	    			}
	    			msg += line;
	    		}
	    		msg+="\n";
	    		
	    		br.close();
	    		fos.close();
	    		
	    		JSONObject obj = new JSONObject();

	    		try
	    		{
	            	obj.put("elogStr", URLEncoder.encode(msg, "UTF-8"));
	    		}
	    		catch( JSONException e){		
	    			callbackContextPlugin.error( String.format( "Failed to get file" ) );
	    		}
	    		
	    		// The success payload is the plain joined string msg.
	    		callbackContextPlugin.success(msg);
	    	}
	    	catch( IOException e )
	    	{
	    		e.printStackTrace();
	    		// Failing to open or read the URI, or to create the private file, ends here with a
	    		// generic error message.
	    		callbackContextPlugin.error( String.format( "Failed to get file" ) );
	    	}
	    	
	    	Log.i("MyMediaCode","Null filename data received!" );
	    	
	    	
         }
    }
}
