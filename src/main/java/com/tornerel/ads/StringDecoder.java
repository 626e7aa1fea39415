/*
 * A stateless static entry point; any string, null included, comes back as the same reference.
 */
package com.tornerel.ads;

/**
 * A pass-through that decodes nothing: the detectors' strings are hidden and stand blank here,
 * so {@link #decode(String)} hands its argument back as it is.
 */
public class StringDecoder {
    public static String decode(String encoded) {
        return encoded;
    }
}
