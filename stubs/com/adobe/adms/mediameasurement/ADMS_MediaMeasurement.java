/*
 * Stand-in for Adobe's ADMS_MediaMeasurement (media measurement): the app only declares a field
 * of this type, so the stand-in is empty.
 */
package com.adobe.adms.mediameasurement;

public class ADMS_MediaMeasurement {
}
