/*
 * A dialog click listener that stores its BindingServiceAdapter owner and does nothing when a
 * dialog button is clicked.
 */
package cn.com.prinofen.connect.adapter;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {


    private BindingServiceAdapter owner;

    DialogClickListener(BindingServiceAdapter owner) {
        this.owner = owner;
    }

    /**
     * OnClickListener implementation, no-op here
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

}
