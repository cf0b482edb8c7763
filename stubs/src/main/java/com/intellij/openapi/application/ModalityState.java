// IDE API stand-in.
package com.intellij.openapi.application;

/** Not modelled: everything runs on the Swing event thread in order. */
public final class ModalityState {
    public static final ModalityState NON_MODAL = new ModalityState();

    public static ModalityState any() { return NON_MODAL; }

    public static ModalityState defaultModalityState() { return NON_MODAL; }
}
