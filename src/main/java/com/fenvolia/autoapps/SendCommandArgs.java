package com.fenvolia.autoapps;

public class SendCommandArgs extends AutoAppsArgs {
    public String command;

    public SendCommandArgs(String command) {
        this.command = command;
    }
}
