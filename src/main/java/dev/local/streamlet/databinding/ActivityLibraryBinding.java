/*
 * Holds typed references to the views of the activity_library layout, so callers avoid repeated ID
 * lookups. An instance comes either from inflate, which inflates the layout and hands its root to
 * bind, or from bind called directly on a tree that is already inflated. bind resolves each
 * required child by ID in a fixed order and nests a ViewMiniPlayerBinding for the miniPlayer
 * include. Only then does it call the private constructor, so every public field is non-null once
 * an instance exists. The first absent ID stops construction with an exception that names it.
 */
package dev.local.streamlet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;

import dev.local.streamlet.R;

public final class ActivityLibraryBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the view it receives to LinearLayout, so the layout's
   * outermost element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout accountPanel;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final CheckBox audioOnly;

  @NonNull
  public final CheckBox autoplay;

  @NonNull
  public final Button copyDiag;

  @NonNull
  public final LinearLayout diagPanel;

  @NonNull
  public final TextView diagText;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final Button importTakeout;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final Spinner maxHeight;

  /**
   * This is a binding rather than a view. bind builds it from the view found under
   * R.id.miniPlayer, and the inner controls are reached through its own fields.
   */
  @NonNull
  public final ViewMiniPlayerBinding miniPlayer;

  @NonNull
  public final BottomNavigationView nav;

  @NonNull
  public final ScrollView panels;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ChipGroup sections;

  @NonNull
  public final LinearLayout settingsPanel;

  @NonNull
  public final Button shuffle;

  @NonNull
  public final Button signIn;

  @NonNull
  public final Button signOut;

  @NonNull
  public final CheckBox sponsorBlock;

  @NonNull
  public final Button sync;

  /**
   * The group and the three theme buttons below are each resolved from rootView on their own, not
   * through this group, so every button needs its own ID in the layout.
   */
  @NonNull
  public final RadioGroup theme;

  @NonNull
  public final RadioButton themeDark;

  @NonNull
  public final RadioButton themeLight;

  @NonNull
  public final RadioButton themeSystem;

  /**
   * Private, so bind is the only way to build an instance. The constructor takes the root plus 26
   * child references in field order and stores them unchecked, because bind has already rejected
   * nulls.
   */
  private ActivityLibraryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout accountPanel, @NonNull TextView accountText, @NonNull CheckBox audioOnly, @NonNull CheckBox autoplay, @NonNull Button copyDiag, @NonNull LinearLayout diagPanel, @NonNull TextView diagText, @NonNull TextView emptyState, @NonNull Button importTakeout, @NonNull RecyclerView list, @NonNull Spinner maxHeight, @NonNull ViewMiniPlayerBinding miniPlayer, @NonNull BottomNavigationView nav, @NonNull ScrollView panels, @NonNull ProgressBar progress, @NonNull ChipGroup sections, @NonNull LinearLayout settingsPanel, @NonNull Button shuffle, @NonNull Button signIn, @NonNull Button signOut, @NonNull CheckBox sponsorBlock, @NonNull Button sync, @NonNull RadioGroup theme, @NonNull RadioButton themeDark, @NonNull RadioButton themeLight, @NonNull RadioButton themeSystem) {
    this.rootView = rootView;
    this.accountPanel = accountPanel;
    this.accountText = accountText;
    this.audioOnly = audioOnly;
    this.autoplay = autoplay;
    this.copyDiag = copyDiag;
    this.diagPanel = diagPanel;
    this.diagText = diagText;
    this.emptyState = emptyState;
    this.importTakeout = importTakeout;
    this.list = list;
    this.maxHeight = maxHeight;
    this.miniPlayer = miniPlayer;
    this.nav = nav;
    this.panels = panels;
    this.progress = progress;
    this.sections = sections;
    this.settingsPanel = settingsPanel;
    this.shuffle = shuffle;
    this.signIn = signIn;
    this.signOut = signOut;
    this.sponsorBlock = sponsorBlock;
    this.sync = sync;
    this.theme = theme;
    this.themeDark = themeDark;
    this.themeLight = themeLight;
    this.themeSystem = themeSystem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root gets no LayoutParams from a container, so layout_* attributes on the
   * layout's root element take effect only once it is added to a parent.
   */
  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams that suit
    // parent, while the call still returns the layout's own root. Attaching is then done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_library, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException. The
    // view is added before bind runs, so a failing bind still leaves it inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLibraryBinding bind(@NonNull View rootView) {
    // Set to the ID checked at each step. When a lookup fails, the block exits with id still
    // naming that view, and the error message below uses it.
    int id;
    // Every break jumps past the return to the error code after the block, so only a pass in which
    // all lookups succeed reaches the constructor.
    missingId:
    {
      id = R.id.accountPanel;
      // Returns null when no view under rootView has this ID. The result is typed by the variable,
      // so a view of another class under this ID fails with ClassCastException, not with the
      // missing-ID error.
      LinearLayout accountPanel = ViewBindings.findChildViewById(rootView, id);
      if (accountPanel == null) {
        break missingId;
      }
      id = R.id.accountText;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }
      id = R.id.audioOnly;
      CheckBox audioOnly = ViewBindings.findChildViewById(rootView, id);
      if (audioOnly == null) {
        break missingId;
      }
      id = R.id.autoplay;
      CheckBox autoplay = ViewBindings.findChildViewById(rootView, id);
      if (autoplay == null) {
        break missingId;
      }
      id = R.id.copyDiag;
      Button copyDiag = ViewBindings.findChildViewById(rootView, id);
      if (copyDiag == null) {
        break missingId;
      }
      id = R.id.diagPanel;
      LinearLayout diagPanel = ViewBindings.findChildViewById(rootView, id);
      if (diagPanel == null) {
        break missingId;
      }
      id = R.id.diagText;
      TextView diagText = ViewBindings.findChildViewById(rootView, id);
      if (diagText == null) {
        break missingId;
      }
      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }
      id = R.id.importTakeout;
      Button importTakeout = ViewBindings.findChildViewById(rootView, id);
      if (importTakeout == null) {
        break missingId;
      }
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }
      id = R.id.maxHeight;
      Spinner maxHeight = ViewBindings.findChildViewById(rootView, id);
      if (maxHeight == null) {
        break missingId;
      }
      id = R.id.miniPlayer;
      // Fetched as a plain View because it is the root of an included layout whose children
      // ViewMiniPlayerBinding resolves.
      View miniPlayer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayer == null) {
        break missingId;
      }
      // Bound at once, before nav and the later views are checked, so a failure inside the nested
      // bind surfaces ahead of any later missing ID.
      ViewMiniPlayerBinding binding_miniPlayer = ViewMiniPlayerBinding.bind(miniPlayer);
      id = R.id.nav;
      BottomNavigationView nav = ViewBindings.findChildViewById(rootView, id);
      if (nav == null) {
        break missingId;
      }
      id = R.id.panels;
      ScrollView panels = ViewBindings.findChildViewById(rootView, id);
      if (panels == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.sections;
      ChipGroup sections = ViewBindings.findChildViewById(rootView, id);
      if (sections == null) {
        break missingId;
      }
      id = R.id.settingsPanel;
      LinearLayout settingsPanel = ViewBindings.findChildViewById(rootView, id);
      if (settingsPanel == null) {
        break missingId;
      }
      id = R.id.shuffle;
      Button shuffle = ViewBindings.findChildViewById(rootView, id);
      if (shuffle == null) {
        break missingId;
      }
      id = R.id.signIn;
      Button signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }
      id = R.id.signOut;
      Button signOut = ViewBindings.findChildViewById(rootView, id);
      if (signOut == null) {
        break missingId;
      }
      id = R.id.sponsorBlock;
      CheckBox sponsorBlock = ViewBindings.findChildViewById(rootView, id);
      if (sponsorBlock == null) {
        break missingId;
      }
      id = R.id.sync;
      Button sync = ViewBindings.findChildViewById(rootView, id);
      if (sync == null) {
        break missingId;
      }
      id = R.id.theme;
      RadioGroup theme = ViewBindings.findChildViewById(rootView, id);
      if (theme == null) {
        break missingId;
      }
      id = R.id.themeDark;
      RadioButton themeDark = ViewBindings.findChildViewById(rootView, id);
      if (themeDark == null) {
        break missingId;
      }
      id = R.id.themeLight;
      RadioButton themeLight = ViewBindings.findChildViewById(rootView, id);
      if (themeLight == null) {
        break missingId;
      }
      id = R.id.themeSystem;
      RadioButton themeSystem = ViewBindings.findChildViewById(rootView, id);
      if (themeSystem == null) {
        break missingId;
      }
      // Reached only after all lookups succeed. The root is cast here, so a non-LinearLayout root
      // is reported only for an otherwise complete tree.
      return new ActivityLibraryBinding((LinearLayout) rootView, accountPanel, accountText, audioOnly, autoplay, copyDiag, diagPanel, diagText, emptyState, importTakeout, list, maxHeight, binding_miniPlayer, nav, panels, progress, sections, settingsPanel, shuffle, signIn, signOut, sponsorBlock, sync, theme, themeDark, themeLight, themeSystem);
    }
    // getResourceName gives the package:type/entry form. For example, if accountPanel exists but
    // accountText does not, id stays R.id.accountText and the message ends with :id/accountText
    // after the app package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
