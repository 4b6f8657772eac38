/*
 * Custom Gson deserializer that turns a search item object into the concrete subclass its
 * "item_type" names. "MO" and "SE" are matched without regard to case and handed back to the Gson
 * context as MovieSearchItemModel or SeriesSearchItemModel. Any other type yields null.
 */
package ca.valdetro.gsonmodels;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SearchItemModelDeserializer implements JsonDeserializer<SearchItemModel>
{

	@Override
	public SearchItemModel deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) throws JsonParseException {

		// The element must be a JSON object; an array or primitive makes this cast throw.
		JsonObject jsonObject = ((JsonObject)json);
		// JsonObject.get returns null when "item_type" is absent, so getAsString then throws a
		// NullPointerException instead of reaching the null branch below.
		String itemType = jsonObject.get("item_type").getAsString();
		Class<?> selectedClass = null;

		if ("MO".equalsIgnoreCase(itemType)) {
			selectedClass = MovieSearchItemModel.class;
		}
		else if ("SE".equalsIgnoreCase(itemType)) {
			selectedClass = SeriesSearchItemModel.class;
		}
		else {
			selectedClass = null;
		}
		if(selectedClass != null) {
			return context.deserialize(json, selectedClass);
		}
		else {
			// Unknown types such as "TR" come back as null, so a list built with this deserializer
			// can hold null entries.
			return null;
		}

	}
}
