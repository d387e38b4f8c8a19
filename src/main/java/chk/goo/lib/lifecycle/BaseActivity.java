/*
 * Common AppCompat activity base type with no behaviour of its own.
 */
package chk.goo.lib.lifecycle;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
}
