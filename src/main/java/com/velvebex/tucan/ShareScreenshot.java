/*
 * Lets the Unity scene offer the user a choice for a captured image file: a dialog either moves
 * the file into a public Pictures album and has the media scanner index it, or hands it to a share
 * chooser. The constructor captures the current activity into a static field that every later call
 * uses, so an instance must exist before showDialog runs. showDialog stores the file on the
 * instance, and save and share both read it. After any choice or a cancel, two scene objects are
 * messaged so the scene can resume.
 */
package com.velvebex.tucan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareScreenshot {
	private static final String TAG = "TucanAppActivity";
	/**
	 * Static, so it holds whichever activity the most recent constructor saw and is shared by all
	 * instances.
	 */
	private static Activity mainActivity;
	
	private static String albumName = "Tucan";
	private static String FILE_PREFIX = "IMG";
	private File screenshot = null;
		
	public ShareScreenshot() {
		mainActivity = UnityPlayer.currentActivity;
	}
		
	public void showDialog(String filePath) {
		
		// Set before the dialog is shown because the click handler runs later and reads this
		// field.
		this.screenshot = new File(filePath);

		mainActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
	        	
	        	builder.setCancelable(true);
	        	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        		public void onCancel(DialogInterface dialog) {
	        			returnToApp();
	        		}
				});
	            
	        	// Title and options are looked up by resource name at runtime; item index 0 saves
	        	// and index 1 shares, following the order of the string array.
	        	builder.setTitle(mainActivity.getResources().getIdentifier("dialog_title", "string", mainActivity.getPackageName()))
		               .setItems(mainActivity.getResources().getIdentifier("dialog_options", "array", mainActivity.getPackageName()), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								saveScreenshot();
								break;
							case 1:
								shareScreenshot();
								break;
							}	
							// Runs after every click, even for an index other than 0 or 1, so the
							// scene is always told the dialog is done.
							returnToApp();
						}
		               });
	        	
	            builder.create().show();
	        }
		});
	}
	
	void saveScreenshot() {
		this.moveFile(this.screenshot);
	}
	
	void shareScreenshot() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        sharingIntent.setType("image/png");
        // Points at the original path, so sharing leaves the file where it was.
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(this.screenshot));

        mainActivity.startActivity(Intent.createChooser(sharingIntent, "Acme Labs"));
	}
	
	void returnToApp() {
		mainActivity.runOnUiThread(new Runnable() {
	        public void run() {
				// Both objects receive the same message with an empty argument.
				UnityPlayer.UnitySendMessage("ARCameraConfigurator", "shareReturn", "");
				UnityPlayer.UnitySendMessage("CatalogManager", "shareReturn", "");				
	        }
		});
	}

	public File getAlbumStorageDir(String albumName) {
		// Get the directory for the user's public pictures directory. 
	    File file = new File(Environment.getExternalStoragePublicDirectory(
	    		Environment.DIRECTORY_PICTURES), albumName);

	    // mkdirs also returns false when the album already exists, so this error is logged on
	    // every call after the first, and the directory is returned either way.
	    if(!file.mkdirs()) {
	    	Log.e(TAG, "Directory not created");
	    }
	    return file;
	}
		
	private void moveFile(File oldFile) {

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// A file named shot.png becomes IMG plus the yyyyMMdd_HHmmss stamp plus _shot.png, so
		// saving files with the same name in different seconds does not overwrite.
		String imageFileName = FILE_PREFIX + timeStamp + "_" + oldFile.getName();
		
		File newFile = new File(getAlbumStorageDir(albumName).getAbsolutePath(), imageFileName);

        // Only a successful rename is scanned into the gallery; on failure just the failure toast
        // is shown.
        if(oldFile.renameTo(newFile)){
            galleryAddPic(newFile);
            Toast.makeText(mainActivity, 
            	mainActivity.getResources().getIdentifier("save_success", "string", mainActivity.getPackageName()), 
            	Toast.LENGTH_SHORT).show();
            System.out.println("File is moved successful!");
        }else{
        	Toast.makeText(mainActivity, 
            	mainActivity.getResources().getIdentifier("save_fail", "string", mainActivity.getPackageName()), 
            	Toast.LENGTH_SHORT).show();
            System.out.println("File is failed to move!");
        }
    }

	private void galleryAddPic(File file) {
		// Asks the media scanner to index the moved file so it appears in the gallery.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    mediaScanIntent.setData(Uri.fromFile(file));
	    mainActivity.sendBroadcast(mediaScanIntent);
	}
}
