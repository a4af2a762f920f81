/*
 * Stand-in for the UCS (yzx) VoIP SDK, which no registry serves: a UCS text message, as
 * MessageListener receives it. The app reads nothing from it.
 */
package com.yzx.tcp.packet;

public class UcsMessage {
}
