/*
 * Lists the installed packages through the PackageManager of the Context it is given.
 * listInstalledPackages asks for service, signature, disabled-component and uninstalled-package
 * data, and copies the result into a fresh ArrayList. The caller owns that list and may remove
 * entries from it.
 */
package com.norbelix.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class PackageScanner
{
  private ArrayList packages;
  private final Context context;
  private final PackageManager packageManager;
  private ScanListener listener;
  private PackageInfo lastPackage = null;
  private String lastName = null;
  private PackageInfo currentPackage = null;

  private ComponentLevel scanState = ComponentLevel.Unknown;
  private int scanCount = 0;
  
  public PackageScanner(Context context)
  {
    this.context = context;
    // The PackageManager is fetched once at construction and reused by every call to
    // listInstalledPackages.
    this.packageManager = context.getPackageManager();
	this.listener = null;
  }

  public final ArrayList listInstalledPackages()
  {
    // Each call replaces the stored list with a new one, so a list returned earlier is not changed
    // by a later scan.
    this.packages = new ArrayList();
    // GET_SIGNATURES is what fills PackageInfo.signatures, and SignatureVerifyThread hashes those
    // signatures.
    List<PackageInfo> installedPackages = this.packageManager.getInstalledPackages(
        PackageManager.GET_SERVICES | PackageManager.GET_SIGNATURES
        | PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES);
    int size = installedPackages.size();
    // The results are copied into an ArrayList so that SignatureVerifyThread can remove entries by
    // index while it filters.
    for (int i = 0; i < size; i++)
    {
      this.packages.add(installedPackages.get(i));
    }
    return this.packages;
  }
}
