package com.fenvolia.autoapps;

import java.util.ArrayList;

/**
 * The actions that BroadcastReceiverAutoApps tries, in order, on each intent it receives.
 */
public class ActionList extends ArrayList<BroadcastReceiverAutoAppsAction> {
}
