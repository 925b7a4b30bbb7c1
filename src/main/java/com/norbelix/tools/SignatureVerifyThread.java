/*
 * Background scan behind ReceiverListActivity. It replaces the static packageList with every
 * installed package and filters it in place, keeping only packages that have a first signature, a
 * versionName and a packageName, and whose signature MD5 matches one of the activity's two hashes
 * or passes the native verifyVariant check. It then sends message 1 to scanHandler so that the UI
 * shows the result.
 */
package com.norbelix.tools;

import android.content.pm.PackageInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class SignatureVerifyThread extends Thread
{
  private ReceiverListActivity activity;

  SignatureVerifyThread(ReceiverListActivity receiverListActivity)
  {
    this.activity = receiverListActivity;
  }

  @Override
  public final void run()
  {
    super.run();
    if(ReceiverListActivity.packageList != null) {
    	// Clears the previous list before replacing it, so anything still holding that list, such
    	// as an adapter, sees it empty.
    	ReceiverListActivity.packageList.clear();
    }
    ReceiverListActivity.packageList = new PackageScanner(this.activity).listInstalledPackages();
    // keep only packages whose signature is recognised as malicious
    for (int i = 0; i < ReceiverListActivity.packageList.size(); i++)
    {
      PackageInfo packageInfo = (PackageInfo)ReceiverListActivity.packageList.get(i);
      if (packageInfo.signatures == null)
      {
        // Removing an element and then decrementing i revisits the same index. For example,
        // removing index 2 sets i to 1, and the loop's ++ returns to index 2, which now holds the
        // former third element.
        ReceiverListActivity.packageList.remove(i);
        i--;
      }
      else
      {
        MessageDigest messageDigest;
        try
        {
          // If MD5 is unavailable, each package is dropped, so the scan then reports nothing.
          messageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
          e.printStackTrace();
          ReceiverListActivity.packageList.remove(i);
          i--;
          continue;
        }
        // Only the first signature is hashed; any further signatures are ignored.
        messageDigest.update(packageInfo.signatures[0].toByteArray());
        // The signum of 1 makes the digest a positive number, so toString(16) yields hex without a
        // minus sign.
        BigInteger signatureHash = new BigInteger(1, messageDigest.digest());
        if ((packageInfo.versionName != null) && (packageInfo.packageName != null))
        {
          // A package is kept if any one of the three checks matches: the native check or either
          // of the two hash comparisons.
          if ((!MainActivity.verifyVariant(packageInfo, signatureHash.toString(16).toLowerCase(), packageInfo.versionName, packageInfo.packageName)) && (!this.activity.maliciousHashA.equalsIgnoreCase(signatureHash.toString(16).toLowerCase())) && (!this.activity.maliciousHashB.equalsIgnoreCase(signatureHash.toString(16).toLowerCase())))
          {
            ReceiverListActivity.packageList.remove(i);
            i--;
          }
        }
        else
        {
          // Packages without a versionName or packageName are dropped without being checked.
          ReceiverListActivity.packageList.remove(i);
          i--;
        }
      }
    }
    // Sent only after filtering is finished, so the handler always sees the final list.
    this.activity.scanHandler.sendEmptyMessage(1);
  }
}
