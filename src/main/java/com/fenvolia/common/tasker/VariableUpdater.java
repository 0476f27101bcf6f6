/*
 * Text report that also fills a variable-value map from a last update of type TLastUpdate.
 */
package com.fenvolia.common.tasker;

import java.util.HashMap;

public abstract class VariableUpdater<TLastUpdate> extends TextReport {

	public abstract void fillValues(HashMap<String, String> values, TLastUpdate lastUpdate);

}
