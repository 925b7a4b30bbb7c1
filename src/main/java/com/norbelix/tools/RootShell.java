/*
 * Runs shell commands with root through a single su process. The constructor starts
 * RootShellThread, which sets process and output and then notifies the shared lock. Each command
 * method waits briefly on that lock if output is not set yet, then writes one quoted command line
 * and flushes it, without reading any result. close must be called to end the su process.
 */
package com.norbelix.tools;

import java.io.DataOutputStream;
import java.io.IOException;

public final class RootShell {
  /**
   * Shared with RootShellThread: that thread notifies it once output is set, which wakes a command
   * waiting here.
   */
  public static Object lock = new Object();
  Process process = null;
  DataOutputStream output = null;

  private String tag = "DBG";
  private Thread shellThread = new RootShellThread(this);

  public RootShell() {
    if (this.shellThread != null)
      this.shellThread.start();
  }

  /**
   * Flushes and closes the command stream before destroying su, so already queued commands reach
   * the shell first.
   */
  public final void close() {
    if (output != null) {
      try {
        output.flush();
        output.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (this.process != null) {
      this.process.destroy();
      this.process = null;
    }
  }

  /**
   * Wraps the argument in single quotes and turns each inner quote into '\'' so the shell sees one
   * literal word. For example, a'b becomes 'a'\''b'.
   */
  private static String quote(String arg) {
    return "'" + arg.replace("'", "'\\''") + "'";
  }

  public final boolean deleteFile(String file) {
    String cmd = "rm " + quote(file) + "\n";
    // Waits at most 5 ms for the shell to start. If output is still null afterwards, the write
    // below throws, the exception is caught, and the method returns false.
    if (this.output == null) {
      synchronized (lock) {
        try {
          lock.wait(5L);
        } catch (InterruptedException e) {
          e.printStackTrace();
          return false;
        }
      }
    }
    try {
      this.output.writeBytes(cmd);
      this.output.flush();
      // True means only that the command line was written and flushed; the command's exit status
      // is never read.
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public final boolean copyFile(String src, String dst) {
    // cat with redirection copies the file inside the root shell, so the source can be a file
    // under /system.
    String cmd = "cat " + quote(src) + " > " + quote(dst) + "\n";
    if (this.output == null) {
      synchronized (lock) {
        try {
          lock.wait(5L);
        } catch (InterruptedException e) {
          e.printStackTrace();
          return false;
        }
      }
    }
    try {
      this.output.writeBytes(cmd);
      this.output.flush();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public final boolean remountSystem() {
    if (this.output == null) {
      synchronized (lock) {
        try {
          lock.wait(5L);
        } catch (InterruptedException e) {
          e.printStackTrace();
          return false;
        }
      }
    }
    try {
      this.output
          .writeBytes("mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system \n");
      this.output.flush();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public final boolean uninstallPackage(String packageName) {
    // The package name is quoted the same way as file paths before being passed to pm uninstall.
    String cmd = "pm uninstall " + quote(packageName) + "\n";
    if (this.output == null) {
      synchronized (lock) {
        try {
          lock.wait(5L);
        } catch (InterruptedException e) {
          e.printStackTrace();
          return false;
        }
      }
    }
    try {
      this.output.writeBytes(cmd);
      this.output.flush();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public final boolean isRooted() {
    // Both fields are set by RootShellThread. A failed su start resets process to null, so this
    // then returns false.
    return (this.process != null) && (this.output != null);
  }
}
