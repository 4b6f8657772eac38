/*
 * Base Gson model for a person credit: a numeric "id" and a nested "person". The person starts as
 * an empty PersonModel, so getPerson returns an object even when the key is absent.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreditsModel implements Serializable {

    // Fields
    private static final long serialVersionUID = -3470991650057109145L;

    @SerializedName("id")
    private int mID;

    @SerializedName("person")
    private PersonModel mPerson;

    // Constructors
    public CreditsModel() {
        mPerson = new PersonModel();
    }

    // Getters
    public int getIdInteger() { return mID; }
    public PersonModel getPerson() {
        return mPerson;
    }
}
