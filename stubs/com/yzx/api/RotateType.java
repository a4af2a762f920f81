/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: how a camera's picture is rotated.
 */
package com.yzx.api;

public enum RotateType {
	DEFAULT
}
