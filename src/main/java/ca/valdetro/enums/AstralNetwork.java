/*
 * Integer constants 0 through 3 naming networks, with ALL as 0.
 */
package ca.valdetro.enums;

public class AstralNetwork {
	public static final int ALL = 0;
	public static final int TMN = 1;
	public static final int HBO = 2;
	public static final int TMNE = 3;
}
