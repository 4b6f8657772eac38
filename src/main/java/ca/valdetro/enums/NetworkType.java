/*
 * Network selector with the same codes 0 to 3 as AstralNetwork, plus NO_TYPE as -1.
 */
package ca.valdetro.enums;

public enum NetworkType {
	ALL		(0),
	TMN		(1),
	HBO		(2),
	TMNE	(3),
	NO_TYPE	(-1);
	
	private int _networkType;
	
	private NetworkType(int networkType) {
		_networkType = networkType;
	}
	
	public int getNetworkType() {
		return _networkType;
	}
}
