/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: which cameras a camera call acts on.
 */
package com.yzx.api;

public enum UCSCameraType {
	ALL
}
