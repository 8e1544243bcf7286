// Stand-in for play-services-base's Api token (not served): names the sign-in API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
