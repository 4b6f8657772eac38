/*
 * Gson model for a program's workflow state: an id string and a display name. The id decides
 * whether the program counts as available or upcoming, and isAvailable and isUpcoming both go
 * through that one mapping.
 */
package ca.valdetro.gsonmodels;

import ca.valdetro.enums.WorkflowStateType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkflowStateModel implements Serializable
{

    /******************
     * Class Members
     ******************/

    private static final long serialVersionUID = 925278446338262920L;

    @SerializedName("id")
    private String mID = "";
    @SerializedName("name")
    private String mName = "";

    /**
     * Not parsed from JSON; it is overwritten by every call to getWorkflowStateType.
     */
    private WorkflowStateType mWorkflowStateType;

    /******************
     * Public Methods
     ******************/

    public String getIdString() {
        return mID;
    }

    public String getNameString() {
        return mName;
    }

    public WorkflowStateType getWorkflowStateType() {
        // Recomputed on each call: "AV" in any case maps to AVAILABLE, and every other id,
        // including the empty default, maps to UPCOMING. So isAvailable and isUpcoming are always
        // opposites.
        mWorkflowStateType = mID.equalsIgnoreCase("AV") ?
                                                   WorkflowStateType.AVAILABLE : WorkflowStateType.UPCOMING;
        return mWorkflowStateType;
    }

    public boolean isAvailable() {
        return getWorkflowStateType() == WorkflowStateType.AVAILABLE;
    }

    public boolean isUpcoming() {
        return getWorkflowStateType() == WorkflowStateType.UPCOMING;
    }

}
