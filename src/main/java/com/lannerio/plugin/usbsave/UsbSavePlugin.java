/*
 * Cordova plugin that lets the web layer save text to a document the user picks through the
 * Storage Access Framework, list the app's external files directories, and check for USB host
 * support. execute dispatches on the action name. The save action stores the text in mContent and
 * launches a create-document picker, and onActivityResult writes mContent into the returned URI,
 * so the content has to be in place before the picker returns. init stamps mContent with the
 * current time and opens a directory-tree picker, whose result leads to a second create-document
 * picker; the fields carry this state from execute calls to the later activity results.
 */
package com.lannerio.plugin.usbsave;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsbSavePlugin extends CordovaPlugin {
	public static final String SERVICE_TYPE = "_wdm_p2p._tcp";

	private static final String TAG = "UsbSavePlugin";
	
	/**
	 * The two request codes have to differ so that onActivityResult can tell a create-document
	 * result from a directory-tree result.
	 */
	private static final int WRITE_REQUEST_CODE = 43;
	
	private static final String ACTION_INIT = "init";
	
	private static final String ACTION_SAVE = "save";

	private static final String ACTION_USB_SUPPORTED = "usbSupported";
	
	private static final String ACTION_DIRLIST = "dirList";
	
    private static final int REQUEST_CODE_OPEN_DIRECTORY = 1;

	private MarshMallowPermission mPermission;
	
	private Uri mCurrentDirectoryUri;
	private String mFolderUriStr;
	private String mFileUriStr;
	/**
	 * Text that writeContent writes; initReq sets it to a timestamp line and saveReq to the
	 * caller's second argument, and it is read only when the create-document result arrives.
	 */
	private String mContent;
	/**
	 * dirListReq sets this to false and getFiles sets it to true, and dirListReq then reports its
	 * value as the first list entry.
	 */
	private boolean fromL;

	@Override
	public boolean execute(String action, final CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {

		if (ACTION_DIRLIST.equals(action)) {
			dirListReq(args, callbackContext);
		} else if (ACTION_SAVE.equals(action)) {
			saveReq(args, callbackContext);
		} else if (ACTION_INIT.equals(action)) {
			// initReq runs first, so init sees mFolderUriStr as null and launches the directory
			// picker, and mContent already holds the timestamp line when the write happens.
			initReq();
			init();
		} else if (ACTION_USB_SUPPORTED.equals(action)) {
			usbSupported(callbackContext);
		} else {
			callbackContext.error(String.format("UsbSavePlugin - invalid action: %s", action));
			// Returning false after the error tells Cordova the action was not handled.
			return false;
		}

		return true;
	}

	private void initReq() {
		mFolderUriStr = null;
		mFileUriStr = null;
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
		mContent = "Overwritten by MyCloud at " + sdf.format(date) + "\n"; 
		mPermission = new MarshMallowPermission(cordova.getActivity());
		// Asks for external storage access only when MarshMallowPermission reports it missing.
		if(!mPermission.checkPermissionForExternalStorage()){
			Log.d(TAG, "Permission to external storage` about to request");
			mPermission.requestPermissionForExternalStorage();
		}
	}

	void usbSupported(CallbackContext callbackContext) {
		// The answer is sent as a JSON object with a single boolean key, isUsbSupported.
		boolean isUsbSupported = cordova.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
		JSONObject result = new JSONObject();
		try {
			result.put("isUsbSupported", isUsbSupported);
			callbackContext.sendPluginResult(new PluginResult(Status.OK, result));
		} catch (JSONException e) {
			callbackContext.error(String.format("Failed to list"));
		}
	}

	void init() {
		// While the folder URI is unset, the directory-tree picker is launched and the write
		// happens later through onActivityResult; otherwise the stored folder and file URIs are
		// used directly.
		if(mFolderUriStr == null) {
			cordova.setActivityResultCallback(this);
			Intent openDirectlyIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			cordova.startActivityForResult(this, openDirectlyIntent, REQUEST_CODE_OPEN_DIRECTORY);
		} else {
			Uri folder = Uri.parse(mFolderUriStr);
			Uri file = Uri.parse(mFileUriStr);
			
			// The result of the existence check on the folder URI is shown as a toast before the
			// file is overwritten with a fresh timestamp line.
			if (isFileExist(folder)) {
				Toast.makeText(cordova.getActivity(), "File exists", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(cordova.getActivity(), "File doesn't exist", Toast.LENGTH_SHORT).show();
			}
			
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
			String text = "Overwritten by MyCloud at " + sdf.format(date) + "\n"; 
			writeToFile(file, text);
        }	
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // The ACTION_OPEN_DOCUMENT_TREE intent was sent with the request code
        // REQUEST_CODE_OPEN_DIRECTORY. If the request code seen here doesn't match, it's the
        // response to some other intent, and the code below shouldn't run at all.

        if (requestCode == REQUEST_CODE_OPEN_DIRECTORY && resultCode == Activity.RESULT_OK) {
            // A URI to the selected directory is contained in the returned intent.
            Uri uri = resultData.getData();
            Log.d(TAG, String.format("Open Directory result Uri : %s", uri));
            updateDirectoryEntries(uri);
            // Only the chosen tree URI is kept; the new document is then requested through a
            // second picker with the suggested name corifile, and its result comes back under
            // WRITE_REQUEST_CODE.
            createFile("text/plain", "corifile");
        } else if (requestCode == WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A URI to the created document is contained in the returned intent.
            Uri uri = resultData.getData();
            Log.d(TAG, String.format("Write request result Uri : %s", uri));
            // Whatever mContent holds at this moment is written, so a save or init call made while
            // the picker was open decides the text.
            writeContent(uri);
        }
    }    
	
    void updateDirectoryEntries(Uri parentDirectoryUri) {
    	mCurrentDirectoryUri = parentDirectoryUri;
    }

    private void createFile(String mimeType, String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        // The chosen document's URI returns to onActivityResult under WRITE_REQUEST_CODE.
        cordova.startActivityForResult(this, intent, WRITE_REQUEST_CODE);
    }	
	
    private void writeContent(Uri documentUri) {

    	ParcelFileDescriptor pfd;
		try {
			pfd = cordova.getActivity().getContentResolver().
					openFileDescriptor(documentUri, "rwt");
	        FileOutputStream fileOutputStream =
	                new FileOutputStream(pfd.getFileDescriptor());
	        // getBytes encodes with the platform default charset.
	        fileOutputStream.write(mContent.getBytes());
	        // Let the document provider know you're done by closing the stream.
	        fileOutputStream.close();
	        pfd.close(); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}        
    }    
    
	private void saveReq(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
    	String fileName = args.getString(0);
   	 	mContent = args.getString(1);
   	 	createFile("text/plain", fileName);
        // Success is sent as soon as the picker is launched, before any file is chosen or written.
        callbackContext.sendPluginResult(new PluginResult(Status.OK)); // Send back success
	}

    private void dirListReq(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
    	fromL = false;
        // getExternalFilesDirs can return null entries for storage that is not currently
        // available, which is why each entry is null-checked below.
        File[] dirs = getFiles();
    	List<String> listResult = new ArrayList<String>();
    	if (fromL) {
    		listResult.add("from L");
    	} else {
    		listResult.add("not from L");
    	}
    	
        if (dirs != null) {
            for (File f : dirs) {
            	if(f != null) {
            		// Only entries whose listFiles is non-null are added, as absolute paths.
            		if (lsOk(f)) {
            			listResult.add(f.getAbsolutePath());	
            		}
            	} else {
            		Log.d(TAG, "file is empty");
            	}
            }
        }
        
        // The array looks like ["from L", path1, path2], with one path for each listable
        // directory.
        String[] result = listResult.toArray(new String[listResult.size()]);
        Log.d(TAG, "The result: " + Arrays.toString(result));

        JSONArray jDirs = null;
        JSONObject jResult = null;
        
        boolean success = true;
        try {
        	jDirs = new JSONArray(result); // Convert array to a JSONArray
        	jResult = new JSONObject();
        	jResult.put("dirlist", jDirs); // Wrap JSONArray in a JSONObject
        } catch (JSONException e) {
        	success = false;
        }
        
        if (success) {
        	// Replies through sendCallbackResultJSON, which keeps the callback open so the same
        	// context could receive later results.
        	sendCallbackResultJSON(callbackContext, Status.OK, jResult); // Send back success
        } else {
        	callbackContext.error(String.format("Failed to list"));
        }
        
    	
    }
    
    File[] getFiles() {
    	fromL = true;
    	return cordova.getActivity().getExternalFilesDirs(null);
    }
    
    boolean lsOk(File f) {
    	// listFiles returns null when f is not a directory or cannot be read.
    	return f.listFiles() != null;
    }
    
    private void sendCallbackResultJSON( CallbackContext callbackContext,
			Status status, JSONObject resultObject)
    {

    	PluginResult cbResult = new PluginResult( status, resultObject );
    	cbResult.setKeepCallback( true );
    	callbackContext.sendPluginResult( cbResult );

    }  
    
    /**
     * Reports true only when the URI opens in rwt mode and closes again; either exception yields
     * false.
     */
    boolean isFileExist(Uri dir) {
    	ParcelFileDescriptor pfd;
		try {
			pfd = cordova.getActivity().getContentResolver().
					openFileDescriptor(dir, "rwt");
			pfd.close();
	        return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
	        return false;
		} catch (IOException e) {
			e.printStackTrace();
	        return false;
		}        
    	
    }
    
    /**
     * Follows the same steps as writeContent but takes the text as a parameter; failures are
     * printed and otherwise ignored.
     */
    void writeToFile(Uri file, String text) {
    	ParcelFileDescriptor pfd;
		try {
			pfd = cordova.getActivity().getContentResolver().
					openFileDescriptor(file, "rwt");
	        FileOutputStream fileOutputStream =
	                new FileOutputStream(pfd.getFileDescriptor());
	        fileOutputStream.write(text.getBytes());
	        // Let the document provider know you're done by closing the stream.
	        fileOutputStream.close();
	        pfd.close(); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}        
	
    }
    
    /**
     * Closes the resource when it is non-null, letting runtime exceptions propagate and swallowing
     * checked exceptions thrown by close.
     */
    public void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
}
