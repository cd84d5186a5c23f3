/*
 * Holds references to a title view, a subtitle view and an image view.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder
{
    TextView subtitleView;

    ImageView imageView;

    TextView titleView;
}
