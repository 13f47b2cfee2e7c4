/*
 * Checked IOException subtype that carries only a message for bad data.
 */
package com.renretia.utils;

import java.io.IOException;

public class Base64DataException extends IOException {
    public Base64DataException(String message) { super(message); }
}
