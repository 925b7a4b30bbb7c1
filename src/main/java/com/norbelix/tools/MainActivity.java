/*
 * Main screen with one button that opens the scan and one that removes what the scan flagged. The
 * scan runs in ReceiverListActivity and leaves its results in the static packageList.
 * ScanResultHandler then relabels and shows the static cleanButton. Removal sends commands through
 * a RootShell that starts at construction; without root it falls back to the system uninstall
 * screen, and after either path it backs up and deletes the dg binaries. onCreate must run before
 * a scan finishes, because the handler uses cleanButton.
 */
package com.norbelix.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {

	/**
	 * Static so that ScanResultHandler, running for another activity, can relabel and reveal it.
	 * It stays null until onCreate runs.
	 */
	public static Button cleanButton = null;

	private boolean rootChecked = false;
	/**
	 * Building the RootShell starts its thread, so the su request begins as soon as this activity
	 * is created.
	 */
	RootShell rootShell = new RootShell();
	
	/**
	 * Implemented in the native library loaded by the static block. SignatureVerifyThread calls it
	 * with the lowercase hex MD5 of a package's first signature, its versionName and its
	 * packageName, and keeps the package when it returns true.
	 */
	public static native boolean verifyVariant(PackageInfo packageInfo,
			String signatureHash, String versionName, String packageName);

	final void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, 2).show();
	}

	// Removes every flagged package, then backs up and deletes the dg binaries from /system.
	static void removeInfectedPackages(MainActivity activity) {
		ArrayList packageList = ReceiverListActivity.getPackageList();
		if (packageList.size() != 0) {
			// True only means the mount command was written to the shell; whether the remount took
			// effect is not checked.
			boolean remounted = activity.rootShell.remountSystem();
			if (!remounted)
				activity.showToast("请确认是否通过ROOT权限申请！");

			// Packages whose removal is not confirmed stay in the list.
			ArrayList remaining = new ArrayList();
			for (int i = 0; i < packageList.size(); i++) {
				if (remounted) {
					// The APK file at publicSourceDir is removed first and then the package is
					// uninstalled through pm. Both steps run even when the first one fails.
					boolean deleted = activity.rootShell.deleteFile(((PackageInfo) packageList.get(i)).applicationInfo.publicSourceDir);
					if (!deleted)
						activity.showToast("\u05b4删除失败：" + ((PackageInfo) packageList.get(i)).applicationInfo.publicSourceDir);
					boolean uninstalled = activity.rootShell.uninstallPackage(((PackageInfo) packageList.get(i)).packageName);
					if (!uninstalled)
						activity.showToast("\u05b4卸载失败：" + ((PackageInfo) packageList.get(i)).packageName);
					if (!deleted || !uninstalled)
						remaining.add(packageList.get(i));
				} else {
					// without root, ask the system to uninstall the package
					Uri packageUri = Uri.parse("package:" + ((PackageInfo) packageList.get(i)).packageName);
					Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
					// Each flagged package opens its own uninstall screen, and the result is never
					// read back.
					activity.startActivityForResult(deleteIntent, 0);
					// the user may cancel the uninstall screen
					remaining.add(packageList.get(i));
				}
			}
			// The list is shared. Once empty, a second press takes the no-infection branch.
			packageList.retainAll(remaining);

			// Backups and the deletion of the dg binaries are skipped entirely when external
			// storage is not mounted.
			if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				File storageDir = Environment.getExternalStorageDirectory();
				if (new File("/system/bin/dg").exists())
					activity.rootShell.copyFile("/system/bin/dg", storageDir.getAbsolutePath() + "/bak.bin.dg");
				if (new File("/system/xbin/dg").exists())
					activity.rootShell.copyFile("/system/xbin/dg", storageDir.getAbsolutePath() + "/bak.xbin.dg");
				try {
					// The cat commands are only queued on the shell's input, so this pause gives
					// them time to write the backup files before their existence is checked.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// only delete a binary once its backup exists
				File binBackup = new File(storageDir, "bak.bin.dg");
				File xbinBackup = new File(storageDir, "bak.xbin.dg");
				if (binBackup.exists())
					activity.rootShell.deleteFile("/system/bin/dg");
				if (xbinBackup.exists())
					activity.rootShell.deleteFile("/system/xbin/dg");
			}
			// The success toast appears only when every package was confirmed removed. On the
			// non-root path every package stays in the list, so it never shows there.
			if (packageList.size() == 0)
				activity.showToast("清除成功！");
			return;
		}
		// Only reached when the list is empty.
		activity.showToast("系统未受到感染！");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		Button listButton = (Button) findViewById(R.id.btnList);

		listButton.setOnClickListener(new ListButtonListener(this));

		// Published through the static field so that the scan handler can show it later.
		cleanButton = (Button) findViewById(R.id.btnSpeedNow);

		cleanButton.setOnClickListener(new CleanButtonListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shell's input and destroys the su process so that it does not outlive the
		// screen.
		if(rootShell != null)
			rootShell.close();
	}

	static {
		// Must load before any call to verifyVariant, or that native call cannot resolve.
		System.loadLibrary("com_norbelix_tools_MainActivity");
	}
}
