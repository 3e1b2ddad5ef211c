/*
 * Declares one callback, getLoacation, for the screen that starts locating.
 */
package com.torbedor.shopping;

/**
 * Implemented by the screen that starts location and shows the result.
 */
public interface LocationCallInter {
	public void getLoacation();
}
