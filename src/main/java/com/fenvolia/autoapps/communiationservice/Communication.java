package com.fenvolia.autoapps.communiationservice;

/**
 * A message from AutoApps: CommunicationDispatcher reads it, by its type name, into the class of
 * that name in com.fenvolia.autoapps.communication, and ServiceCommunicate executes it.
 */
public interface Communication {
    void execute();
}
