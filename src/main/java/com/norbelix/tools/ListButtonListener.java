package com.norbelix.tools;

import android.content.Intent;
import android.view.View;

final class ListButtonListener
  implements View.OnClickListener
{
  private MainActivity activity;

  ListButtonListener(MainActivity mainActivity)
  {
    this.activity = mainActivity;
  }

  @Override
  public final void onClick(View view)
  {
    // Opens the scan screen, then hides this button so it cannot be pressed again.
    Intent intent = new Intent(this.activity, ReceiverListActivity.class);
    this.activity.startActivity(intent);
    this.activity.findViewById(R.id.btnList).setVisibility(View.GONE);
  }
}
