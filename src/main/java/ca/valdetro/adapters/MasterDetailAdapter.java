/*
 * Shows master-detail items as title rows and marks the selected row by indenting its title by a
 * 10 dip left margin. Rows are reused through a ViewHolder kept in each view's tag. Changing the
 * selection or the item list calls notifyDataSetChanged, so visible rows are bound again.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.objects.MasterDetailItem;

import java.util.ArrayList;

public class MasterDetailAdapter  extends BaseAdapter
{
	/**
	 * Starts at 0, so the first row is indented until another index is set.
	 */
	private int _selectedIndex;
	private int mLeftMargin = 0;
	private LayoutInflater _layoutInflater;
	private ArrayList<MasterDetailItem> _items;
	
	
	public static class ViewHolder 
    {
        TextView title;
    }
	
	
	public MasterDetailAdapter(ArrayList<MasterDetailItem> data, Context context, int drawableRes)
	{
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	
		_items = data;
		// 10 dip is converted to pixels once and reused for every selected row.
		mLeftMargin = TmnApplication.convertDip2Pixels(context, 10);
	}
	
	
	public MasterDetailAdapter(ArrayList<MasterDetailItem> data, Context context)
	{
		this(data, context, R.drawable.content_box_background);
	}
	
	
	public void setSelectedIndex(int selectedIndex)
	{
		_selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}
	
	
	public int getSelectedIndex()
	{
		return _selectedIndex;
	}
	
	
	public void set(ArrayList<MasterDetailItem> items)
	{
		// Replaces the list reference outright, while add appends to whichever list is current,
		// which may be the caller's own list.
		_items = items;
		notifyDataSetChanged();
	}
	
	
	public void add(ArrayList<MasterDetailItem> items)
	{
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
		// Every row reports an id of 0.
		return 0;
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
			
		holder.title.setText(_items.get(position).getName());
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.title.getLayoutParams();
		// The margin is set on every bind, including back to 0, because a recycled row may have
		// been the selected one.
		lp.leftMargin = position == _selectedIndex ? mLeftMargin:0;
		holder.title.setLayoutParams(lp);
		
		return convertView;
	}
}
