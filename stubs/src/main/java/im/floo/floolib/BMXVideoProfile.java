/*
 * Stand-in for the chat SDK's video profile (the real SDK is not served): the app only passes
 * profiles around and compares them by reference.
 */
package im.floo.floolib;

public class BMXVideoProfile {
}
