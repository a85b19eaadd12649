/*
 * Inflates or wraps the splash layout, a FrameLayout root holding two LinearLayouts for the brand
 * and the content, and exposes both as fields. Both inflate overloads end in bind, which requires
 * both children and otherwise throws a NullPointerException naming the missing id.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dev.local.streamlet.R;

public final class ViewSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout splashBrand;

  @NonNull
  public final LinearLayout splashContent;

  private ViewSplashBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout splashBrand,
      @NonNull LinearLayout splashContent) {
    this.rootView = rootView;
    this.splashBrand = splashBrand;
    this.splashContent = splashContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done below so that bind receives the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.view_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSplashBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the child that was not found. If
    // splashBrand is missing, splashContent is never searched.
    int id;
    missingId:
    {
      id = R.id.splashBrand;
      LinearLayout splashBrand = ViewBindings.findChildViewById(rootView, id);
      if (splashBrand == null) {
        break missingId;
      }
      id = R.id.splashContent;
      LinearLayout splashContent = ViewBindings.findChildViewById(rootView, id);
      if (splashContent == null) {
        break missingId;
      }
      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new ViewSplashBinding((FrameLayout) rootView, splashBrand, splashContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
