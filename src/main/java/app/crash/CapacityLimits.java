/*
 * Reports a fixed maximum capacity of Integer.MAX_VALUE shifted right once, which is 1073741823.
 */
package app.crash;

public final class CapacityLimits {
	static final int MAX_GENERATION = Integer.MAX_VALUE >> 1;

	public CapacityLimits() {}
	
	public int getMaxCapacity() {
		return MAX_GENERATION;
	}
}
