// Stand-in for Google sign-in's Auth under its shrunk name: the same class (Application uses a_2.e and a_2.h).
package com.google.android.gms.auth.api;

public class a_2 extends Auth {
}
