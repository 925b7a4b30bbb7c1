/*
 * Scan screen. onCreate shows a progress dialog and starts one SignatureVerifyThread. That thread
 * fills the static packageList with the flagged packages and then signals scanHandler. The handler
 * swaps the dialog for the list and the clean button. The static fields are how the adapter, the
 * handler and MainActivity reach the results.
 */
package com.norbelix.tools;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

public class ReceiverListActivity extends ListActivity {

	/**
	 * Shared scan result. It is null before the first scan and is replaced on each scan;
	 * MainActivity's removal trims it down to the packages that are still installed.
	 */
	static ArrayList packageList = null;
	
	public static ArrayList getPackageList() {
		return packageList;
	}
	
	/**
	 * SignatureVerifyThread compares these against the lowercase hex MD5 of a package's first
	 * signature, ignoring case.
	 */
	final String maliciousHashA = "e51d494c679986bf41b37e22211b543f";
	final String maliciousHashB = "5082ddb05ab16dfd8151b655ea592fba";
	/**
	 * Static so that PackageListAdapter can load labels without holding a Context.
	 */
	static PackageManager packageManager = null;
	
	/**
	 * Created in onCreate on the main thread, so the scan thread's message is handled on the UI
	 * thread.
	 */
	Handler scanHandler;
	
	private SignatureVerifyThread scanThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    packageManager = getPackageManager();
	    
	    scanHandler = new ScanResultHandler(this);
	    
	    // The dialog must exist before the thread starts, because the handler dismisses dialog id
	    // 1 once the scan is done.
	    showDialog(1);
		if(this.scanThread == null) {
			// The null check means one thread per activity instance; a new instance starts its own
			// scan.
			this.scanThread = new SignatureVerifyThread(this);
			this.scanThread.start();
		}
	}
	
	@Override        
	protected Dialog onCreateDialog(int id) {        
		Dialog dialog = null;        
		
		switch(id)
	    {        
			// Id 1 is the only dialog; any other id yields null.
			case 1:
		 		ProgressDialog progressDialog = new ProgressDialog(this);        
		 		progressDialog.setTitle("Start");        
		 		progressDialog.setMessage("looking for packages...");        
		 		progressDialog.setIndeterminate(true);        
		 		progressDialog.setCancelable(false);
		 		dialog = progressDialog;
		 		break;        
		 	default:        
		 		dialog = null;
		 		break;        
		 }        
		 return dialog;
		 
	}

}
