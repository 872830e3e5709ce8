/*
 * Holds one fixed table of 33 integer IDs as a public static array; the class has no other members
 * or behaviour.
 */
package com.britevik.tihaishastralite;

public final class AttrIds {
	/**
	 * Entries are in ascending order, and callers get this same array object.
	 */
	public static final int[] attrIds = {
			2130903149,
			2130903192,
			2130903193,
			2130903194,
			2130903231,
			2130903232,
			2130903234,
			2130903235,
			2130903236,
			2130903237,
			2130903255,
			2130903256,
			2130903260,
			2130903261,
			2130903262,
			2130903263,
			2130903264,
			2130903273,
			2130903274,
			2130903275,
			2130903276,
			2130903277,
			2130903278,
			2130903279,
			2130903280,
			2130903291,
			2130903314,
			2130903315,
			2130903316,
			2130903317,
			2130903318,
			2130903319,
			2130903320
	};
}
