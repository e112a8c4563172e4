package com.renvotro.renvotroCamera.internal.ui.utils;

import android.view.View;

/**
 * Click of a RecyclerView row, passed from its ViewHolder to the adapter.
 */
public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
