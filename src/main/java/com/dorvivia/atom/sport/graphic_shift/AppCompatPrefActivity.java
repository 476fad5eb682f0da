/*
 * Gives a framework PreferenceActivity the AppCompat action bar and styling by forwarding its
 * content, menu, title and lifecycle calls to an AppCompatDelegate. The delegate is created lazily
 * on first use and kept for the activity's life. Each override passes its call on, so the delegate
 * sees the same sequence of events it would get inside an AppCompatActivity. Subclasses reach the
 * bar through getActionBarCompat.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPrefActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;

    /**
     * Получает делегат AppCompat.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // No AppCompatCallback is passed, so the delegate reports no action-mode events back
            // to this activity.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /**
     * Возвращает ActionBar.
     */
    public ActionBar getActionBarCompat() {
        // Returns whatever bar the delegate has set up, which is null when the theme provides
        // none.
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory must be installed before the delegate's onCreate and before any layout
        // inflation, so AppCompat widgets replace the framework ones.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the compat action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    /**
     * Every setContentView variant goes through the delegate, so the content is placed inside its
     * decor, which holds the compat action bar.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
