/*
 * Stand-in for cwac-cam2's ChronoType (com.commonsware.cwac:cam2 0.7.4 is not served).
 */
package com.commonsware.cwac.cam2;

public enum ChronoType {
    NONE, COUNT_UP, COUNT_DOWN
}
