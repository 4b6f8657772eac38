package ca.valdetro.gsonmodels;

import com.google.gson.annotations.SerializedName;

/**
 * A "hero" entry of the featured feed: a standard entry plus the wide artwork shown in the hero
 * header, whose uuid is passed as the "DE" image.
 */
public class HeroModel extends StandardModel {

	private static final long serialVersionUID = -3329180413961520370L;

	@SerializedName("image")          private ImageModel mImage   = new ImageModel();

	public ImageModel       getImage()        { return mImage;        }
}
