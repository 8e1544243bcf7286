// Stand-in for the Facebook SDK's FacebookSdk under its shrunk name: the same class (Application calls o.a(Context)).
package com.facebook;

public class o extends FacebookSdk {
}
