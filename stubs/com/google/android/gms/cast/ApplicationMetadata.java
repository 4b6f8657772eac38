/*
 * Stand-in for Google Play services' cast.ApplicationMetadata: describes the receiver
 * application of a cast session; the stand-in carries nothing.
 */
package com.google.android.gms.cast;

public class ApplicationMetadata {
}
