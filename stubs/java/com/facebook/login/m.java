// Stand-in for the Facebook SDK's LoginManager under its shrunk name: the same class (Application calls m.a().b()).
package com.facebook.login;

public class m extends LoginManager {
}
