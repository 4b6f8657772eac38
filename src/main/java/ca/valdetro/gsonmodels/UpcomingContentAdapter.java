/*
 * Builds a sectioned list of upcoming titles for a sticky-header list. add() groups
 * StandardUpcomingM items under formatted-date headers, and the base adapter then asks for header
 * and row views. Each row is bound from its model, and its add, checkmark and preview buttons are
 * shown or hidden from the Session login and authorization state. Clicks on those buttons go to
 * every registered listener, along with the row's item. The watchlist methods pass the current
 * items to TmnApplication and optionally redraw the rows.
 */
package ca.valdetro.gsonmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.valdetro.R;
import ca.valdetro.adapters.BaseStickyHeaderAdapter;
import ca.valdetro.app.Session;
import ca.valdetro.app.TmnApplication;
import ca.valdetro.enums.DateFormatStyle;
import ca.valdetro.fragments.BaseFragment;
import ca.valdetro.interfaces.AdapterClickInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UpcomingContentAdapter extends BaseStickyHeaderAdapter implements View.OnClickListener {

    /******************
     * Class Members
     ******************/

    private Context mContext;
    /**
     * Used only for section header rows; content rows are built by the model's getAdapterView.
     */
    private LayoutInflater mInflater;
    /**
     * A Set, so registering the same listener twice still notifies it only once per click.
     */
    private Set<AdapterClickInterface> mClickListeners = new HashSet<>();

    /******************
     * SubClass
     ******************/

    public class UpcomingHeaderViewHolder {
        public TextView _headerText;
    }

    public static class UpcomingContentViewHolder {

        public ImageView _addButton;
        public ImageView _checkmarkButton;

        public TextView _titleText;
        public TextView _networkText;
        public TextView _infoText;

        public ImageView _separator;
        public ImageView _previewImage;
        public ImageView _previewButton;
    }

    /******************
     * Constructors
     ******************/

    public UpcomingContentAdapter(Context context) {
        super();
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
    }

    /******************
     * Public Methods
     ******************/

    public void setWatchListedItems() {
        // Redraws every row after passing the items on, so that checkAccess recomputes the add and
        // checkmark buttons for each visible item.
        TmnApplication.setWatchListedItemsM(getItemsArrayList());
        notifyDataSetChanged();
    }

    public void clearWatchListedItems(boolean shouldUpdateAdapter) {
        TmnApplication.clearWatchListedItemsM(getItemsArrayList());

        // Callers that refresh the list themselves can pass false to skip a second redraw.
        if(shouldUpdateAdapter) {
            notifyDataSetChanged();
        }
    }

    /**
     * Items must arrive in date order, because a header is added only when an item's formatted
     * date differs, ignoring case, from the most recent section. For example, dates A, A, B, A
     * produce the headers A, B, A. An empty list adds nothing.
     */
    public void add(ArrayList<StandardUpcomingM> items) {
        for(StandardUpcomingM cur:items) {
            String date = TmnApplication.getFormattedDate(cur.getUpcomingDateString(), DateFormatStyle.TMN_UPCOMING);
            String lastDate = getSection(getSectionCount()-1);
            if(lastDate==null || !date.equalsIgnoreCase(lastDate)) {
                super.addHeader(date);
            }
            super.addItem(cur);
        }
    }

    /**
     * Does nothing, so an object added through this single-item entry point never appears; items
     * only get in through the list overload, which places a header first.
     */
    @Override
    public void add(Object object) {
        // Don not call this without a header
    }

    @Override
    public View getContentView(int globalPosition, View convertView, ViewGroup parentView) {
        // The cast relies on add(ArrayList) being the only path that adds items, and that path
        // only adds StandardUpcomingM.
        StandardUpcomingM data = (StandardUpcomingM)getItem(globalPosition);
        UpcomingContentViewHolder holder = null;

        // check for view recycling
        if(convertView==null || null==convertView.getTag(R.layout.row_movies_upcoming_item))
        {
            // Init a new view holder inflate the view element,
            // creates a view so we don't have to
            convertView = data.getAdapterView(parentView, mContext);
        }

        // Init a Viewholder with the tag
        // If the row is already inflated, holder has already been inited
        holder = (UpcomingContentViewHolder)convertView.getTag(R.layout.row_movies_upcoming_item);

        // Init the contents of the holder with model data
        NetworkModel network = data.setUpcomingAdapterViewData(holder,mContext);

        // A missing network leaves the label blank rather than keeping a recycled row's old text.
        holder._networkText.setText(network != null ? network.getDisplayNameString() : "");

        // Runs on every bind because a recycled row still has the button visibility of the item it
        // showed before.
        checkAccess(network, holder, data.getFeaturedItem());

        // Init button layout and click listeners
        initViewClick(holder._addButton, globalPosition);
        // The position tag on each button is rewritten on every bind, so a recycled row reports
        // its current item when clicked.
        initViewClick(holder._checkmarkButton, globalPosition);
        initViewClick(holder._previewButton, globalPosition);

        return convertView;
    }

    /**
     * Hides the add, separator and checkmark views when a logged-in user lacks the authorization
     * the network needs. A network id of "CP" (any case) needs TMNE authorization, and any other
     * non-null network needs TMN authorization. For example, a logged-in user on network "cp"
     * without TMNE authorization sees none of the three. In every other case, including logged out
     * or a null network, exactly one of checkmark or add is shown.
     */
    private void checkAccess(NetworkModel network, UpcomingContentViewHolder holder, FeaturedItemModel item)
    {
        boolean loggedIn = Session.getSharedInstance().isLoggedIn();
        boolean isTMNE = network != null && network.getIdString().equalsIgnoreCase("CP");
        boolean isTMNEAuthorized = Session.getSharedInstance().isTMNEAuthorized();
        boolean isTMNAuthorized = Session.getSharedInstance().isTMNAuthorized();

        if(network != null && loggedIn && isTMNE && !isTMNEAuthorized)
        {
            holder._addButton.setVisibility(View.GONE);
            holder._separator.setVisibility(View.GONE);
            holder._checkmarkButton.setVisibility(View.GONE);
        }
        else if(network != null && loggedIn && !isTMNE && !isTMNAuthorized)
        {
            holder._addButton.setVisibility(View.GONE);
            holder._separator.setVisibility(View.GONE);
            holder._checkmarkButton.setVisibility(View.GONE);
        }
        else
        {
            // A watchlist id of 0 means the item is not on the watchlist, so the add button is
            // offered instead of the checkmark.
            if(item.getWatchlistIdInteger() != 0)
            {
                holder._checkmarkButton.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden button's space, so the row layout
                // does not shift when toggled.
                holder._addButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder._checkmarkButton.setVisibility(View.INVISIBLE);
                holder._addButton.setVisibility(View.VISIBLE);
            }

            holder._separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent)
    {
        UpcomingHeaderViewHolder holder = null;

        // If the vew is being recycled, take the holder, else
        // inflate a new holder view.
        if(convertView==null || null==convertView.getTag(R.layout.list_section_header))
        {
            holder = new UpcomingHeaderViewHolder();
            // Inflating without a parent drops the root layout params from the XML, which is why
            // the header text gets explicit MATCH_PARENT/WRAP_CONTENT params next.
            convertView = mInflater.inflate(R.layout.list_section_header, null);
            holder._headerText = (TextView)convertView.findViewById(R.id.header_text);
            holder._headerText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            // The tag is keyed by the layout id checked above, so a recycled view from another
            // layout is inflated again instead of being cast.
            convertView.setTag(R.layout.list_section_header, holder);
        }
        else
        {
            holder = (UpcomingHeaderViewHolder)convertView.getTag(R.layout.list_section_header);
        }

        holder._headerText.setText(getSection(section));

        return convertView;
    }

    /******************
     * Click Handling
     ******************/

    public void addItemClickListener(BaseFragment fragment) {
        // Throws ClassCastException if the fragment does not implement AdapterClickInterface.
        AdapterClickInterface listener = (AdapterClickInterface)fragment;
        mClickListeners.add(listener);
    }

    private void initViewClick(View view, int position) {
        if (view!=null) {
            view.setClickable(true);
            view.setOnClickListener(this);
            // onClick reads this unkeyed tag to find the global position of the row.
            view.setTag(Integer.valueOf(position));
        }
    }

    @Override
    public void onClick(View view) {
        // Views without an Integer tag are ignored, so only buttons set up by initViewClick
        // trigger listeners.
        if (view.getTag() instanceof Integer) {
            int position = Integer.valueOf((Integer)view.getTag());
            for (AdapterClickInterface adapterClickInterface:mClickListeners) {
                // Listeners receive the clicked button itself, which tells them which of the add,
                // checkmark or preview actions was used.
                adapterClickInterface.adapterClickedView(view, getItem(position));
            }
        }
    }
}
