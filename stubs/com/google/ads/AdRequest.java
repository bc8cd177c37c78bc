// Stand-in for the ad SDK's ad request: the ad service is not rebuilt.
package com.google.ads;

/**
 * Has no settings here, unlike the SDK's request, which carries keywords and a testing flag.
 */
public class AdRequest {
}
