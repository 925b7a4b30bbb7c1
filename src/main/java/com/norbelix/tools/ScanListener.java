/*
 * An interface with no members; PackageScanner only holds a field of this type, set to null.
 */
package com.norbelix.tools;

public interface ScanListener
{
}
