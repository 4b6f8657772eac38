/*
 * Stand-in for the INSIDE Secure DRM agent's PlayReadySoapError: a licence server's error
 * answer. The stand-in reaches no licence server, so none is ever made.
 */
package com.insidesecure.drmagent.v2;

public class PlayReadySoapError {
}
