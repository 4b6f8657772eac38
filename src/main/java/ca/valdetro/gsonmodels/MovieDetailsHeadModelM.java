package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response wrapper whose "data" object holds one movie's (or extra's) details. Only "data" is
 * read; "status" and "status_code" are left to the transport check.
 */
public class MovieDetailsHeadModelM implements Serializable {

    // Fields
    private static final long serialVersionUID = 3322469158071630823L;

    @SerializedName("data")
    private MovieDetailsModelM mMovieDetails;

    // Constructor
    public MovieDetailsHeadModelM() {
        // Keeps the details non-null when the "data" key is missing.
        mMovieDetails = new MovieDetailsModelM();
    }

    // Getters
    public MovieDetailsModelM getMovieDetailsData() { return mMovieDetails; }

}
