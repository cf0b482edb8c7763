/*
 * Names npm commands by their CLI word. The returned option is a single string, so "run start"
 * contains a space.
 */
package com.obriro.nodejs.boilerplate.npm;

import org.jetbrains.annotations.NotNull;

public enum NpmCommand {
    START("start");

    private final String cliName;

    NpmCommand(@NotNull String cliName) {
        this.cliName = cliName;
    }

    /**
     * The npm arguments for this command: "start", or with {@code runScript} the "run start" form.
     */
    @NotNull
    public String getCliOption(boolean runScript) {
        return runScript ? "run " + cliName : cliName;
    }
}
