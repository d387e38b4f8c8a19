/*
 * Fragment base that keeps its first created view and returns it on later onCreateView calls.
 * Subclasses build the view in createView, since onCreateView is final.
 */
package chk.goo.lib.lifecycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends androidx.fragment.app.Fragment {
    protected View view;

    // The view is created once and reused afterwards.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == view) {
            view = createView(inflater, container, savedInstanceState);
        }

        return view;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
