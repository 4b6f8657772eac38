package ca.valdetro.adapters;

import android.content.Context;

import ca.valdetro.gsonmodels.ContentModel;
import ca.valdetro.gsonmodels.MovieContentModel;

import java.text.Normalizer;

/**
 * Base of the A–Z movie lists: items are added in alphabetical order and each new first letter
 * opens a section with that letter as its header.
 */
public abstract class BaseAtoZContentAdapter extends BaseStickyHeaderAdapter
{
	public BaseAtoZContentAdapter(Context context)
	{
	}


	/**
	 * Adds a header first when the item's letter differs from the last header. The letter is the
	 * feed's "first_letter", else the first character of the alpha title or the title, in upper
	 * case without accent ("É" files under "E"); "#" when there is none.
	 */
	@Override
	public void add(Object object)
	{
		String letter = getFirstLetter((ContentModel) object);
		int sectionCount = getSectionCount();

		if (sectionCount == 0 || !letter.equals(getSection(sectionCount - 1)))
		{
			addHeader(letter);
		}
		addItem(object);
	}


	/**
	 * The movie at this position, or null at a section header.
	 */
	@Override
	public MovieContentModel getItem(int position)
	{
		Object item = super.getItem(position);
		return (item instanceof MovieContentModel) ? (MovieContentModel) item : null;
	}


	private static String getFirstLetter(ContentModel content)
	{
		String[] candidates = { content.getFirstLetterString(), content.getAlphaTitleString(), content.getTitleString() };

		for (String candidate : candidates)
		{
			if (candidate != null && candidate.trim().length() > 0)
			{
				String letter = Normalizer.normalize(candidate.trim().substring(0, 1), Normalizer.Form.NFD);
				return letter.replaceAll("\\p{M}", "").toUpperCase();
			}
		}
		return "#";
	}
}
