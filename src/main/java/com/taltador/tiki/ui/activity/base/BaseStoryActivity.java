/*
 * Base for the app's story activities. onCreate plays the push-in animation, inflates the subclass
 * layout, binds views with ButterKnife and then calls initViews, so subclasses find their views
 * already bound there. getTransitionMode is read in both onCreate and finish, so a subclass that
 * returns 0 turns off both the enter and the exit animation. Fragments are stacked into
 * getFragmentContainerId, and every add goes on the back stack, which removeFragment counts to
 * choose between popping and finishing.
 */
package com.taltador.tiki.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.taltador.tiki.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class BaseStoryActivity extends RxAppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        if (getTransitionMode() == 1) {
            // Sets only the enter animation; the 0 leaves the outgoing activity without one.
            overridePendingTransition(R.anim.push_right_in, 0);
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding has to follow setContentView, because ButterKnife looks the views up in the
        // layout just set.
        ButterKnife.bind(this);
        initViews(savedInstanceState);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    /** 1: pushes in from the right and out to the left, 0: no transition of its own */
    protected int getTransitionMode() {
        return 1;
    }

    @Override public void finish() {
        super.finish();
        if (getTransitionMode() == 1) {
            // Runs after super.finish, so the exit animation applies to this closing activity.
            overridePendingTransition(0, R.anim.push_left_out);
        }
    }

    public void launchActivity(Class<?> cls, Bundle params) {
        Intent intent = new Intent(this, cls);
        // With null params the activity starts without extras.
        if (params != null) {
            intent.putExtras(params);
        }
        startActivity(intent);
    }

    public Bundle getArguments() {
        // Null when the launching intent carried no extras, for example after launchActivity was
        // called with null params.
        return getIntent().getExtras();
    }

    protected int getFragmentContainerId() {
        // Defaults to the window's content frame, so added fragments are placed over the
        // activity's own layout unless a subclass overrides this.
        return android.R.id.content;
    }

    public void addFragment(Fragment fragment) {
        // Uses the same push-in and push-out animations as the activity transitions: the first on
        // enter, the last when the fragment is popped.
        addFragment(fragment, R.anim.push_right_in, 0, 0, R.anim.push_left_out);
    }

    public void addFragment(Fragment fragment, int enter, int exit, int popEnter, int popExit) {
        // Every add gets its own back-stack entry, and removeFragment relies on that count.
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(enter, exit, popEnter, popExit)
            .add(getFragmentContainerId(), fragment)
            .addToBackStack(null)
            .commit();
    }

    /** Pops the top fragment, or finishes when it was the last one */
    public void removeFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // With one entry left the activity finishes rather than popping back to its bare layout.
        // For example, two added fragments give a count of 2, so the top one is popped; the next
        // call finishes.
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    public void setStatusBarMargin(View view) {
        // Looks up the platform's status bar height dimen by name. An id of 0 means it is absent,
        // and the margin then stays as it was.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Adds to the current margin, so each call adds the height again. Views whose params are
        // not MarginLayoutParams fail at the cast above.
        lp.topMargin += id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        view.setLayoutParams(lp);
    }
}
