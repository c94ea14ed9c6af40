// Stand-in for Mojang's brigadier (com.mojang.brigadier.exceptions.CommandExceptionType): kind of a command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
