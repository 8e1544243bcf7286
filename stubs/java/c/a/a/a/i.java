// Stand-in for Fabric's Kit under its shrunk name (not served).
package c.a.a.a;

public abstract class i {
}
