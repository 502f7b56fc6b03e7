// Stand-in for the platform's comparison operators: the codes the filter panes offer and their texts.
package com.fr.data.core;

public class Compare {
	private static final int EQUALS = 0;
	private static final int NOT_EQUAL = 1;
	private static final int GREATER = 2;
	private static final int GREATER_OR_EQUAL = 3;
	private static final int LESS = 4;
	private static final int LESS_OR_EQUAL = 5;
	private static final int STARTS_WITH = 6;
	private static final int ENDS_WITH = 8;
	private static final int CONTAINS = 10;
	private static final int NOT_CONTAINS = 11;
	private static final int IN = 12;
	private static final int NOT_IN = 13;
	private static final int IS_NULL = 14;
	private static final int IS_NOT_NULL = 15;

	public static int[] getAllOperators() {
		return new int[]{EQUALS, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, STARTS_WITH,
				ENDS_WITH, CONTAINS, NOT_CONTAINS, IN, NOT_IN, IS_NULL, IS_NOT_NULL};
	}

	/** Conditions on the members of a level. */
	public static int[] getDimensionOperators() {
		return new int[]{EQUALS, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, STARTS_WITH,
				CONTAINS, NOT_CONTAINS, IN, NOT_IN};
	}

	/** Conditions on a number. */
	public static int[] getMeasureOperators() {
		return new int[]{EQUALS, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL};
	}

	/** The bounds of a range: open or closed. */
	public static int[] getFineBILessOperators() {
		return new int[]{LESS, LESS_OR_EQUAL};
	}

	public static int[] getFineBIStringOperators() {
		return new int[]{IN, NOT_IN, CONTAINS, NOT_CONTAINS, STARTS_WITH, ENDS_WITH, IS_NULL, IS_NOT_NULL};
	}

	/** Numbers and dates: in or out of a range, or no value. */
	public static int[] getFineBIOtherOperators() {
		return new int[]{IN, NOT_IN, IS_NULL, IS_NOT_NULL};
	}

	public static String operator2String(int operator) {
		switch (operator) {
			case EQUALS: return "=";
			case NOT_EQUAL: return "<>";
			case GREATER: return ">";
			case GREATER_OR_EQUAL: return ">=";
			case LESS: return "<";
			case LESS_OR_EQUAL: return "<=";
			case STARTS_WITH: return "starts with";
			case ENDS_WITH: return "ends with";
			case CONTAINS: return "contains";
			case NOT_CONTAINS: return "does not contain";
			case IN: return "in";
			case NOT_IN: return "not in";
			case IS_NULL: return "is null";
			case IS_NOT_NULL: return "is not null";
			default: return String.valueOf(operator);
		}
	}
}
