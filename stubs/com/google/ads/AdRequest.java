/*
 * Stand-in for the ad service's request (the real service can't be had here): carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
