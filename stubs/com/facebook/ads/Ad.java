// A stand-in for the ad service's SDK (no ad is fetched or shown here): an ad.
package com.facebook.ads;

/**
 * This stub declares no methods, unlike the SDK's Ad, which has destroy.
 */
public interface Ad {
}
