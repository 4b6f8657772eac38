/*
 * Backs a list view with one row per device, filling each recycled row through a cached holder
 * with the device's name and its formatted added date. Positions map straight onto the list, and
 * the position doubles as the row id.
 */
package ca.valdetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.objects.auth.Device;

import java.util.ArrayList;

/**
 * Registered devices of the device-limit screen: name and date added. getItem gives back the
 * Device.
 */
public class DeviceListAdapter extends BaseAdapter
{
	private LayoutInflater _layoutInflater;
	private ArrayList<Device> _devices;


	public static class ViewHolder
	{
		TextView name;
		TextView date;
	}


	/**
	 * The list is kept by reference; a null list shows no rows.
	 */
	public DeviceListAdapter(Context context, ArrayList<Device> devices)
	{
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_devices = (devices != null) ? devices : new ArrayList<Device>();
	}


	@Override
	public int getCount()
	{
		return _devices.size();
	}


	@Override
	public Object getItem(int position)
	{
		return _devices.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they are not stable if the shared list changes order.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A null convertView means no row is free for reuse, so one is inflated and given a
		// holder, letting later reuse skip the findViewById lookups.
		if (convertView == null)
		{
			convertView = _layoutInflater.inflate(R.layout.row_device, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.row_device_name);
			holder.date = (TextView)convertView.findViewById(R.id.row_device_date);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		Device device = _devices.get(position);
		holder.name.setText(device.getName());
		// Same "added: date" line as the devices of the account settings.
		String date = TmnApplication.getFormattedDate(device.getAddedDateString(), DateFormatStyle.AVAILABLE_UNTIL);
		// The label is looked up per row from the view's resources and joined to the date with a
		// colon and a space.
		holder.date.setText(convertView.getResources().getString(R.string.added) + ": " + date);

		return convertView;
	}
}
