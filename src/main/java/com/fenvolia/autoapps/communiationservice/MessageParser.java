package com.fenvolia.autoapps.communiationservice;

public interface MessageParser {
    Communication parseMessageJson(String jsonMessage, Class<? extends Communication> communicationClass);
}
