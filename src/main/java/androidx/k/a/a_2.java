package androidx.k.a;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract base whose ViewGroup methods only cast and forward; a subclass must override a(View,
 * int) and a(View, int, Object), or their ViewGroup forms, or those calls throw.
 */
public abstract class a_2 {
    private final DataSetObservable a = new DataSetObservable();
    private DataSetObserver b;

    public abstract int b();

    // The ViewGroup overloads forward to the deprecated View variants.
    public void a(ViewGroup container) {
        a((View) container);
    }

    public Object a(ViewGroup container, int position) {
        return a((View) container, position);
    }

    public void a(ViewGroup container, int position, Object object) {
        a((View) container, position, object);
    }

    public void b(ViewGroup container, int position, Object object) {
        b((View) container, position, object);
    }

    public void b(ViewGroup container) {
        b((View) container);
    }

    @Deprecated
    public void a(View view) {
    }

    @Deprecated
    public Object a(View view, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not " +
                "overridden");
    }

    @Deprecated
    public void a(View view, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    @Deprecated
    public void b(View view, int position, Object object) {
    }

    @Deprecated
    public void b(View view) {
    }

    // Notifies the single registered observer first, then all observers of the observable.
    public void c() {
        // The lock guards only the read of the single observer, so a concurrent a(DataSetObserver)
        // cannot swap it mid-call; the observable is notified outside the lock.
        synchronized (this) {
            if (b != null) {
                b.onChanged();
            }
        }
        a.notifyChanged();
    }

    void a(DataSetObserver observer) {
        synchronized (this) {
            // Replaces any earlier observer; passing null stops c() from calling one.
            this.b = observer;
        }
    }

    public abstract boolean a(View view, Object object);

    public Parcelable a() {
        return null;
    }

    public void a(Parcelable state, ClassLoader loader) {
    }

    public int a(Object object) {
        return -1;
    }

    // By default a page takes the whole width.
    public float c(int position) {
        return 1.f;
    }
}
