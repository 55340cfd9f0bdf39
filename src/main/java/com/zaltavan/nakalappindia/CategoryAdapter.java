package com.zaltavan.nakalappindia;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per category: its image and title, the row tagged with its search string.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

	private int layout;
	private Resources res;

	public CategoryAdapter(Context context, int layout, ArrayList<CategoryItem> items, Resources res)
	{
		super(context, layout, items);
		this.layout = layout;
		this.res = res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			v = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		CategoryItem item = getItem(position);

		((TextView)v.findViewById(R.id.categoryTitleId)).setText(item.cTitle);

		// "hero.png" names the drawable "hero"; 0 when the app has none, which shows nothing.
		String imageName = item.cImageName.split("\\.")[0];
		int imageId = res.getIdentifier(imageName, "drawable", getContext().getPackageName());
		((ImageView)v.findViewById(R.id.categoryImageId)).setImageResource(imageId);

		v.setTag(R.string.search_tag, item.cSearch);
		return v;
	}
}
