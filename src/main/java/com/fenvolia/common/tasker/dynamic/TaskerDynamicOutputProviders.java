package com.fenvolia.common.tasker.dynamic;

import java.util.ArrayList;

/**
 * The output providers of an action, run in order when it fires.
 */
public class TaskerDynamicOutputProviders extends ArrayList<TaskerDynamicOutputProvider> {
}
