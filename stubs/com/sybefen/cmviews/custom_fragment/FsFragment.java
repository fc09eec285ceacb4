// Stand-in for the host app's fragment base (com.sybefen.cmviews.custom_fragment); plug-in's callers only.
package com.sybefen.cmviews.custom_fragment;

import android.support.v4.app.Fragment;

public class FsFragment extends Fragment {
}
