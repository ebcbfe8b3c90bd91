package com.jalrinix.vip.fragment

import android.support.v4.app.Fragment
import android.view.View

// the fragment's view once onCreateView has returned it
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
