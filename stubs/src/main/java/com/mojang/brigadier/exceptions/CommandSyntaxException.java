// Small replacement for the brigadier command library, used to build and run the mod outside the game.
package com.mojang.brigadier.exceptions;

/** Thrown when typed input does not fit the command tree; the message says what is wrong and where. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
