/*
 * Supplies list rows for the scan results. It reads the static packageList and packageManager of
 * ReceiverListActivity directly rather than holding its own data. Each row shows the package's
 * label and its APK path, and recycled rows reuse their cached TextViews through a
 * PackageViewHolder tag.
 */
package com.norbelix.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PackageListAdapter extends BaseAdapter
{
  private LayoutInflater inflater;

  public PackageListAdapter(Context context)
  {
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public final int getCount()
  {
    // A null list gives an empty list view rather than a crash, because the list is only assigned
    // once the scan thread has run.
    return ReceiverListActivity.packageList != null ? ReceiverListActivity.packageList.size() : 0;
  }

  @Override
  public final Object getItem(int position)
  {
    // Rows are looked up by position in getView, so no item object or stable id is provided.
    return null;
  }

  @Override
  public final long getItemId(int position)
  {
    return 0L;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    PackageViewHolder viewHolder;
    if (convertView == null)
    {
        // A new row is inflated only when the ListView has no recycled view to offer. The ids
        // looked up below must exist in this layout.
        convertView = this.inflater.inflate(R.layout.list_item_icon_text, null);
        viewHolder = new PackageViewHolder();
        viewHolder.labelView = ((TextView)convertView.findViewById(R.id.txtProgramName));
        viewHolder.packageNameView = ((TextView)convertView.findViewById(R.id.txtPackgeName));
        convertView.setTag(viewHolder);
    }
    else
    {
      // A recycled row already carries its holder from the branch above, which saves repeating the
      // findViewById calls.
      viewHolder = (PackageViewHolder)convertView.getTag();
    }
    
    // loadLabel needs the static packageManager, which is set in ReceiverListActivity.onCreate
    // before the scan starts.
    viewHolder.labelView.setText(((PackageInfo)ReceiverListActivity.packageList.get(position)).applicationInfo.loadLabel(ReceiverListActivity.packageManager));
    // Despite the view's name, this text is the APK path from publicSourceDir and not the package
    // name.
    viewHolder.packageNameView.setText(((PackageInfo)ReceiverListActivity.packageList.get(position)).applicationInfo.publicSourceDir);
     
    return convertView;
  }
}
