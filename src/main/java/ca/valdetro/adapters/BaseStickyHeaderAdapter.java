/*
 * Keeps section headers and items in one flat list and records the flat index of each header, so
 * positions and sections can be mapped both ways for a SectionIndexer and for pinned headers.
 * Subclasses supply data through addHeader and addItem in display order, because a header's index
 * is the list size at the moment it is added. getView checks each position against the recorded
 * header indices and passes it to either getContentView or getSectionHeaderView.
 */
package ca.valdetro.adapters;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import ca.valdetro.interfaces.SectionHeaderAdapterInterface;
import ca.valdetro.interfaces.StickySectionHeaderAdapterInterface;

import java.util.ArrayList;

@SuppressLint("UseValueOf")
public abstract class BaseStickyHeaderAdapter extends BaseAdapter implements SectionIndexer, SectionHeaderAdapterInterface, StickySectionHeaderAdapterInterface
{
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_SECTION_HEADER = 1;
	public static final String TAG = BaseStickyHeaderAdapter.class.getSimpleName();

	/**
	 * Raw list mixing header strings and item objects; getSection and getSections read the header
	 * entries back out of it by index.
	 */
	private ArrayList _items = new ArrayList();
	/**
	 * Flat indices of header entries, ascending because each one is appended at the current list
	 * size.
	 */
	private ArrayList<Integer> _sectionHeaderPositions = new ArrayList<Integer>();
	

	public ArrayList<?> getItemsArrayList()
	{
		return _items;
	}
	
	
	@Override
	public void setHasSectionHeaders(boolean hasHeaders)
	{
		
	}

	
	@Override
	public boolean hasSectionHeaders()
	{

		return true;
	}


	public abstract void add(Object object);
	
	public void addItem(Object item)
	{
		_items.add(item);
	}


	public void addHeader(String sectionHeader)
	{
		// The index is taken before the header is appended, so with two items already present the
		// header is recorded at 2.
		_sectionHeaderPositions.add(new Integer(_items.size()));
		_items.add(sectionHeader);
	}

	

	/**
	 * Return the header as a String, or null if there is no such section
	 */
	public String getSection(int position)
	{
		String header = null;
		
		// Only section indices below the header count are looked up; any larger index returns
		// null.
		if (_sectionHeaderPositions.size() != 0 && _sectionHeaderPositions.size() > position)
		{
			int sectionPosition = _sectionHeaderPositions.get(position);
			header = (String)_items.get(sectionPosition);
		}
		
		return header;
	}

	
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Any index at or past the header count clamps to the last header's flat position.
		if (sectionIndex >=_sectionHeaderPositions.size() )
		{
			return _sectionHeaderPositions.get(_sectionHeaderPositions.size()-1);
		}
		else
		{
			return _sectionHeaderPositions.get(sectionIndex);
		}

	}

	
	@Override
	public int getSectionForPosition(int position)
	{
		// Finds the first header after the position and returns the section before it. With
		// headers at 0, 3 and 7, position 5 stops at i=2 and returns 1.
		for (int i = 0; i < _sectionHeaderPositions.size(); i++)
		{
			if (_sectionHeaderPositions.get(i) > position)
				return i - 1;
		}

		return _sectionHeaderPositions.size() - 1;
	}

	
	@Override
	public Object[] getSections()
	{
		Object[] objArray = new Object[_sectionHeaderPositions.size()];
		
		for (int i = 0; i < _sectionHeaderPositions.size(); i++)
		{
			objArray[i] = _items.get(_sectionHeaderPositions.get(i));
		}
		return objArray;
	}

	
	@Override
	public int getCount()
	{
		return _items.size();
	}

	
	public int getSectionCount()
	{
		return _sectionHeaderPositions.size();
	}
	

	@Override
	public int getItemViewType(int position)
	{
		// Each call does a linear contains scan over the header indices.
		return _sectionHeaderPositions.contains(position) ? TYPE_SECTION_HEADER : TYPE_ITEM;
	}


	@Override
	public int getViewTypeCount()
	{
		// Matches the two type constants so recycled header and item views are never swapped.
		return 2;
	}

	
	public abstract View getContentView(int position, View convertView, ViewGroup parent);


	public abstract View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent);

	
	@Override
	public Object getItem(int position)
	{
		return _items.get(position);
	}
	
	
	public ArrayList<?> getItems()
	{
		return _items;
	}


	@Override
	public long getItemId(int position)
	{
		return position;
	}

	
	@Override
	public boolean isItemViewTypePinned(int viewType)
	{
		// Only header rows are pinned.
		return viewType == TYPE_SECTION_HEADER;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (getItemViewType(position) == TYPE_ITEM)
		{
			return getContentView(position, convertView, parent);
		}
		else
		{
			// The header view receives the section index, not the flat position.
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
	}

}
