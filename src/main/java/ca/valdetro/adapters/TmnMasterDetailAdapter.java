/*
 * Holds a mixed list of collections and genres in the order they were added, and renders each as a
 * single title row, reusing rows through a cached holder. Callers read the clicked object back
 * with getItem and test its type.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.gsonmodels.CollectionModel;
import ca.valdetro.gsonmodels.GenreModel;

import java.util.ArrayList;

/**
 * Genres list of the Movies and Encore tabs: collections and genres in one list, each row showing
 * the name. getItem gives back the CollectionModel or GenreModel itself.
 */
public class TmnMasterDetailAdapter extends BaseAdapter
{
	private LayoutInflater _layoutInflater;
	private ArrayList<Object> _items = new ArrayList<Object>();


	public static class ViewHolder
	{
		TextView title;
	}


	public TmnMasterDetailAdapter(Context context)
	{
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Appends the items after those already added.
	 */
	public void add(ArrayList<?> items)
	{
		// Duplicates are not filtered, so adding the same list twice shows each name twice; the
		// notify call makes the list view redraw.
		_items.addAll(items);
		notifyDataSetChanged();
	}


	@Override
	public int getCount()
	{
		return _items.size();
	}


	@Override
	public Object getItem(int position)
	{
		return _items.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		// Items are only ever appended, so an item's position, used here as its id, stays the same
		// as more lists are added.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = _layoutInflater.inflate(R.layout.row_master_detail_item, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView)convertView.findViewById(R.id.master_detail_title);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		Object item = _items.get(position);
		// Any other item type shows an empty title instead of failing.
		String name = "";
		if (item instanceof CollectionModel)
		{
			name = ((CollectionModel)item).getNameString();
		}
		else if (item instanceof GenreModel)
		{
			name = ((GenreModel)item).getNameString();
		}
		holder.title.setText(name);

		return convertView;
	}
}
