// Shrunk name of the support library's Fragment (served 28.0.0): hands on to android.support.v4.app.Fragment;
// the real lifecycle methods call the shrunk ones that subclasses override.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        d(outState);
    }

    public void d(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        w();
    }

    public void w() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        y();
    }

    public void y() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        f();
    }

    public void f() {
        super.onDestroy();
    }

    public final FragmentActivity l() {
        return getActivity();
    }

    public final Bundle h() {
        return getArguments();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    public final boolean q() {
        return isAdded();
    }

    public final void g(Bundle args) {
        setArguments(args);
    }

    public final Resources m() {
        return getResources();
    }

    public final Context j() {
        return getContext();
    }
}
