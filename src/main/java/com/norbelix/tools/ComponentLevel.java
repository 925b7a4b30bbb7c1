/*
 * The set of states that PackageScanner's scanState field can hold, starting from Unknown.
 */
package com.norbelix.tools;

enum ComponentLevel
{
  Unknown, InManifest, InApplication, InReceiver, InIntentFilter, InAction;
}
