/*
 * Stand-in for cwac-cam2's Facing (com.commonsware.cwac:cam2 0.7.4 is not served).
 */
package com.commonsware.cwac.cam2;

public enum Facing {
    FRONT, BACK
}
