/*
 * Holds the package's custom permission name as a constant.
 */
package com.welteno;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.normeza.permission.C2D_MESSAGE";
	}
}
