/*
 * Starts the su process for a RootShell and publishes its process and input stream into that
 * shell's fields. It wakes any command waiting on RootShell.lock, then blocks until su exits.
 */
package com.norbelix.tools;

import java.io.DataOutputStream;

final class RootShellThread extends Thread
{
  private RootShell shell;

  RootShellThread(RootShell rootShell)
  {
    this.shell = rootShell;
  }

  @Override
  public final void run()
  {
    try
    {
      this.shell.process = Runtime.getRuntime().exec("su");
      // output is set before the notify below, so a command woken by it finds a usable stream.
      this.shell.output = new DataOutputStream(this.shell.process.getOutputStream());
      synchronized (RootShell.lock)
      {
        RootShell.lock.notify();
      }
      // Keeps the thread blocked for as long as su runs; it returns once su exits or is destroyed
      // by close.
      this.shell.process.waitFor();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Clearing process makes isRooted return false after a failed start, even if output was
      // already set.
      this.shell.process = null;
    }
  }
}
