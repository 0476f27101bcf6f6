/*
 * UpdateCache of ConditionPluginManager entries that hold ReceivedMessageSender values.
 */
package com.fenvolia.common.tasker;

import com.fenvolia.common8.UpdateCache;

public class ConditionPluginCache extends UpdateCache<ReceivedMessageSender, ConditionPluginManager> {
}
