/*
 * Handles the clean button. If the shared scan list holds flagged packages, it shows a toast and
 * stays open unless the root shell is up, and otherwise runs removal. With a null or empty list it
 * closes the main screen straight away.
 */
package com.norbelix.tools;

import android.view.View;

final class CleanButtonListener
  implements View.OnClickListener
{
  private MainActivity activity;

  CleanButtonListener(MainActivity mainActivity)
  {
    this.activity = mainActivity;
  }

  @Override
  public final void onClick(View view)
  {
    if ((ReceiverListActivity.getPackageList() != null) && (ReceiverListActivity.getPackageList().size() != 0))
    {
      // isRooted only reports that the su process and its input stream exist, so this check fails
      // while the shell thread is still starting.
      if (!this.activity.rootShell.isRooted())
      {
        this.activity.showToast("请确认手机是否ROOT过！");
        return;
      }
      MainActivity.removeInfectedPackages(this.activity);
    }
    // Reached after removal and also with a null or empty list, so in those cases the button just
    // exits.
    this.activity.finish();
  }
}
