/*
 * Gson deserializer that picks the concrete featured item class from the JSON "type" value,
 * ignoring case, and hands the element back to the context so normal field mapping fills that
 * class. Six type names are recognised; any other value gives a bare FeaturedItemModel with none
 * of the JSON fields copied in.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FeaturedItemDeserializer implements JsonDeserializer<FeaturedItemModel> {

    @Override
    public FeaturedItemModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Expects a JSON object with a "type" key; a non-object element fails the cast, and a
        // missing key fails on getAsString before the null check below.
        JsonObject jsonObject = (JsonObject) json;
        String typeString = jsonObject.get("type").getAsString();
        if (typeString != null) {
            // The comparison ignores case, so "EPISODE" and "episode" both select
            // FeaturedEpisodeItemModel.
            if (typeString.equalsIgnoreCase("Episode")) {
                return context.deserialize(json, FeaturedEpisodeItemModel.class);
            } else if (typeString.equalsIgnoreCase("Movie")) {
                return context.deserialize(json, FeaturedMovieItemModel.class);
            } else if (typeString.equalsIgnoreCase("season")) {
                return context.deserialize(json, FeaturedSeasonItemModel.class);
            } else if (typeString.equalsIgnoreCase("Collection")) {
                return context.deserialize(json, FeaturedCollectionItemModel.class);
            } else if (typeString.equalsIgnoreCase("series")) {
                return context.deserialize(json, FeaturedSeriesItemModel.class);
            } else if (typeString.equalsIgnoreCase("Extra")) {
                return context.deserialize(json, FeaturedExtrasItemModel.class);
            }
        }
        // Fallback for unrecognised types: an empty base instance, with the element's contents
        // discarded.
        return new FeaturedItemModel();
    }
}
