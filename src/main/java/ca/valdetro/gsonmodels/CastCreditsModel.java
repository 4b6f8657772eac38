/*
 * A credit that also carries the character's name from "character_name", which defaults to empty
 * when the key is missing; the id and person come from CreditsModel.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

public class CastCreditsModel extends CreditsModel {

    // Fields
    private static final long serialVersionUID = 4399031293025357301L;

    @SerializedName("character_name")
    private String mCharName;

    // Constructors
    public CastCreditsModel() {
        super();
        mCharName = "";
    }

    // Getters
    public String getCharacterNameString() { return mCharName; }
}
