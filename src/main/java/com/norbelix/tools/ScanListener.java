package com.norbelix.tools;

/**
 * Has no methods. PackageScanner holds one but leaves it null.
 */
public abstract interface ScanListener
{
}
