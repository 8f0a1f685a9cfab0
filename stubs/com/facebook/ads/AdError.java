// A stand-in for the ad service's SDK (no ad is fetched or shown here): a failed load's error.
package com.facebook.ads;

/**
 * This stub holds no code or message, unlike the SDK's AdError, which has getErrorCode and
 * getErrorMessage.
 */
public class AdError {
}
