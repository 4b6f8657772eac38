/*
 * Kinds of SMIL fetch, coded 0 to 3 in declaration order, so each code equals its ordinal.
 */
package ca.valdetro.enums;

public enum SmilFetcherType {
	VIDEO		  	(0),
	CONCURRENCY		(1),
	PRE_ROLL		(2),
	POST_ROLL		(3)
	;
	
	private int _typeCode;
	
	private SmilFetcherType(int typeCode) {
		_typeCode = typeCode;
	}
	
	public int getTypeCode() {
		return _typeCode;
	}
}
