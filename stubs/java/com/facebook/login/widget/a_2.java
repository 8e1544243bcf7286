// Stand-in for a Facebook SDK login-widget class under its shrunk name (not served): only its static log tag a is used.
package com.facebook.login.widget;

public class a_2 {
    public static final String a = "LoginButton";
}
