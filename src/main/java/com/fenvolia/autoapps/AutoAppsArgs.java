package com.fenvolia.autoapps;

/**
 * What an action puts into its intent: each action has its own kind.
 */
public class AutoAppsArgs {
}
