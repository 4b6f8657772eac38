/*
 * Holds one watchlist entry from the response: an id, its program, an order index and an
 * availability flag. It also has in-app fields that turn an entry into an expandable group header:
 * a header flag, an open state and a list of child entries. The copy constructor creates such a
 * header from an existing entry, and the program's elapsed time and runtime give a watched ratio.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WatchListItemModel implements Serializable {

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = 6533429868221598529L;

    @SerializedName("id")
    private int mIdInteger;
    @SerializedName("program")
    private WatchListProgramModel mWatchListProgram = new WatchListProgramModel();
    @SerializedName("order_index")
    private int mOrderIndexInteger;
    @SerializedName("available_when_added")
    private boolean mAvailableWhenAddedBoolean;
    private boolean mIsOpen;
    private boolean mIsHeader;

    private ArrayList<WatchListItemModel> mChildren = new ArrayList<>();


    /**
     * Builds a header that shares the same program object as the source entry. The id, order index
     * and children are not copied, and the header flag ends up true.
     */
    public WatchListItemModel(WatchListItemModel model){
        this.mIsHeader = false;
        this.mIsOpen = false;
        this.mWatchListProgram = model.getWatchListProgram();
        this.mIsHeader = true;
    }

    public boolean isHeader() {
        return mIsHeader;
    }

    public void addChild(WatchListItemModel child) {
        mChildren.add(child);
    }

    public ArrayList<WatchListItemModel> getChildren() {
        // Recreates the list if it is null, so callers of this getter always get a list they can
        // iterate.
        if(mChildren==null) {
            mChildren = new ArrayList<>();
        }

        return mChildren;
    }

    /******************
     * Public Methods
     ******************/

    public int getIdInteger() {
        return mIdInteger;
    }

    public WatchListProgramModel getWatchListProgram() {
        return mWatchListProgram;
    }

    public int getOrderIndexInteger() {
        return mOrderIndexInteger;
    }

    public boolean getAvailableWhenAddedBoolean() {
        return mAvailableWhenAddedBoolean;
    }

    /**
     * This returns a value from 0 to 1 of the ratio the user has watched
     */
    public float getProgress() {
        float ret = 0;

        // Returns 0 when either value is 0, which also avoids dividing by zero. For example, 1800
        // elapsed out of 3600 gives 0.5. The result is not clamped, so an elapsed time above the
        // runtime gives more than 1.
        if (getWatchListProgram().getMediaElapsedTime()!=0 && getWatchListProgram().getRuntime()!=0) {
            ret = (float)getWatchListProgram().getMediaElapsedTime()/(float)getWatchListProgram().getRuntime();
        }
        return ret;
    }

    public boolean isHeaderOpen() {
        return mIsOpen;
    }

    public void setHeaderIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }
}
