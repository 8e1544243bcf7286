// Stand-in for the Google Mobile Ads SDK's AdListener under its shrunk name `a` (not served): the same type as AdListener.
package com.google.android.gms.ads;

public abstract class a extends AdListener {
}
