// Stand-in for the Facebook Audience Network SDK's ad handle (not served): every stand-in ad object is one.
package com.facebook.ads;

public interface Ad {
}
