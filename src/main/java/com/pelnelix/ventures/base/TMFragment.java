/*
 * Base fragment that joins theme-change notifications, forwards clicks to the tracking agent and
 * does not handle back presses. It registers with TMThemeManager in onCreate and unregisters in
 * both onDestroyView and onDestroy. onThemeChanged calls initTheme, which is empty here and is the
 * hook for subclasses.
 */
package com.pelnelix.ventures.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.tools.change_activity.BackPressListener;

public class TMFragment extends Fragment implements TMThemeManager.OnThemeChangeListener, View.OnClickListener, BackPressListener {

  public static Fragment newInstance(Bundle args) {
    // Always builds a plain TMFragment, so a subclass needs its own factory to be created this
    // way.
    Fragment fragment = new TMFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    TMThemeManager.registerThemeChangeListener(this);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onThemeChanged() {
    initTheme();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    TMThemeManager.unregisterThemeChangeListener(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    TMThemeManager.unregisterThemeChangeListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  protected void initTheme() {
  }

  @Override
  public void onClick(View view) {
    AutoTrackerAgent.onViewClick(view);
  }

  /**
   * Returns false unless a subclass overrides it.
   */
  @Override
  public boolean onBackPress() {
    return false;
  }
}
