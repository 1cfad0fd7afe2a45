/*
 * Interface with one method that takes an int orientation for its implementer to apply.
 */
package com.tellelor.game;

public interface OrientationHelper {
	void setOrientation(int orientation);
}
