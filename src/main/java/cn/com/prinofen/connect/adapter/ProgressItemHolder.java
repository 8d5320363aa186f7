/*
 * Plain container for one row's icon, title, subtitle, progress bar and two buttons, with no
 * behaviour.
 */
package cn.com.prinofen.connect.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ProgressItemHolder {
    ImageView icon;
    TextView title;
    TextView subtitle;
    Button negativeButton;
    ProgressBar progressBar;
    Button positiveButton;

}
