/*
 * Holds a typed reference to the RecyclerView of the activity_permission_list layout. inflate
 * builds the layout unattached, optionally adds it to a parent, and calls bind, which throws if
 * the recycler is missing and otherwise casts the root to LinearLayout.
 */
package com.weltetor.epower.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weltetor.epower.R;

public final class ActivityPermissionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  private ActivityPermissionListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root; a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_permission_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // A root other than LinearLayout fails at this cast.
      return new ActivityPermissionListBinding((LinearLayout) rootView, recycler);
    }
    // With a single lookup, a failure here always reports the recycler id, as "Missing required
    // view with ID: com.weltetor.epower:id/recycler".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
