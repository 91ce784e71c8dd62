// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): a command that cannot be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }

    public String getRawMessage() { return getMessage(); }
}
