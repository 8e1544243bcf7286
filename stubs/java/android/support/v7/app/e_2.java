// Shrunk name of the support library's AppCompatActivity (served 28.0.0).
package android.support.v7.app;

public class e_2 extends AppCompatActivity {
}
