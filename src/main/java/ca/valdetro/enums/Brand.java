/*
 * Pairs each brand with a numeric code and a display label.
 */
package ca.valdetro.enums;

public enum Brand {
	TMN (1),
	HBO (2),
	MENCORE (3),
	OTHER (4);
	
	private int _brand;
	
	private Brand(int brand) {
		_brand = brand;
	}
	
	public int getBrand() {
		return _brand;
	}
	
	/**
	 * Chooses the label by the stored code, so OTHER (4) falls through to the default "Other".
	 */
	public String getBrandString() {
		String ret;
		switch (_brand) {
			case 1:
				ret = "SE";
				break;
			case 2:
				ret = "HBO";
				break;
			case 3:
				ret = "Cinepop";
				break;
			default:
				ret = "Other";
		}
		return ret;
	}
}
