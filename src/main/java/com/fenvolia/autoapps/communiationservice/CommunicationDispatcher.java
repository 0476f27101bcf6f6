/*
 * Turns a type name and JSON text into a Communication: the name is looked up as a class in the
 * com.fenvolia.autoapps.communication package, and the caller's MessageParser builds the instance
 * from the JSON.
 */
package com.fenvolia.autoapps.communiationservice;

public class CommunicationDispatcher {
    public static Communication dispatch(String typeName, String messageJson, MessageParser messageParser) {
        try {
            Class<? extends Communication> communicationClass = (Class<? extends Communication>) Class.forName("com.fenvolia.autoapps.communication." + typeName);
            return messageParser.parseMessageJson(messageJson, communicationClass);
        } catch (ClassNotFoundException e) {
            // An unknown type name is only printed here, and the method then returns null.
            e.printStackTrace();
        }
        return null;
    }
}
