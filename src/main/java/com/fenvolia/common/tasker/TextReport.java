package com.fenvolia.common.tasker;

/**
 * Base class for a text report of some state.
 * 
 */
public abstract class TextReport {
	/**
	 * Resets the state of the report
	 */
	protected abstract void reset();

	/**
	 * Append the reportable state
	 * 
	 * @param result
	 *            Append state to this
	 */
	protected abstract void appendState(StringBuilder result);

}
