/*
 * Runs on the main thread when SignatureVerifyThread sends message 1. It dismisses the progress
 * dialog, attaches the result adapter, and relabels and shows MainActivity's cleanButton depending
 * on whether any packages were flagged.
 */
package com.norbelix.tools;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

final class ScanResultHandler extends Handler
{
  private ReceiverListActivity activity;

  ScanResultHandler(ReceiverListActivity receiverListActivity)
  {
    this.activity = receiverListActivity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    switch (message.what)
    {
    case 1:
      try
      {
        // Dismissing a dialog that was never shown throws IllegalArgumentException, so that case
        // is only logged.
        this.activity.dismissDialog(1);
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      PackageListAdapter packageListAdapter = new PackageListAdapter(this.activity);
      // Assumes the scan thread has already assigned the list, which it always does before sending
      // the message.
      if (ReceiverListActivity.packageList.size() == 0)
      {
        TextView headerView = new TextView(this.activity);
        headerView.setText("当前系统未受到此病毒感染!");
        // An empty result shows a header line saying that no infection was found, instead of an
        // empty list.
        this.activity.getListView().addHeaderView(headerView);
      }

      this.activity.setListAdapter(packageListAdapter);
      if ((ReceiverListActivity.packageList != null) && (ReceiverListActivity.packageList.size() != 0))
      {
        // Depends on MainActivity.onCreate having set the static button; the label tells the user
        // which action the button will take.
        MainActivity.cleanButton.setText("[清除恶意软件&退出]");
        MainActivity.cleanButton.setVisibility(View.VISIBLE);
        break;
      }
      MainActivity.cleanButton.setText("[系统未受感染&退出]");
      MainActivity.cleanButton.setVisibility(View.VISIBLE);
      break;
    default:
      break;
    }
  }
}
