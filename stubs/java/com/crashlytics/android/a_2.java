// Stand-in for Crashlytics (the Fabric kit) under its shrunk name (not served): reports nothing.
package com.crashlytics.android;

public class a_2 extends c.a.a.a.i {
}
