/*
 * Holds the application Context handed in through its setter; nothing shown here reads it back.
 */
package com.norbelix.tools;

import android.content.Context;

public final class AppSettings
{
  private static String settingTag = "Setting";
  private Context appContext;

  public final void setAppContext(Context appContext)
  {
    this.appContext = appContext;
  }

}
