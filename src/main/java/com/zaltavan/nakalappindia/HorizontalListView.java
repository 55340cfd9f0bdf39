package com.zaltavan.nakalappindia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The category row: the adapter's views in one horizontally scrolling row, with the tapped
 * item's view handed to the OnItemClickListener.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
