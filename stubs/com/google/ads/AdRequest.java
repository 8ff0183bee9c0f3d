/*
 * Stand-in for the ad service's request (the ad SDK is not part of this build): it carries
 * nothing, and no request leaves the device.
 */
package com.google.ads;

/**
 * Empty here; the SDK's AdRequest also carries targeting such as keywords.
 */
public class AdRequest {
}
