/*
 * Caches the two TextViews of a row; PackageListAdapter stores it as the row's view tag.
 */
package com.norbelix.tools;

import android.widget.TextView;

final class PackageViewHolder
{
  TextView labelView;
  TextView packageNameView;
}
