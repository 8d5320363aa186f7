package cn.com.prinofen.connect;

import android.os.Handler;
import android.os.Message;

final class FriendsFeedHandler extends Handler {
    private FriendsFeedListActivity activity;
    
    FriendsFeedHandler(FriendsFeedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message code 80 clears the unread count of tab 0 in the parent activity group; any other
        // code only reaches the default handling.
        switch (msg.what) {
        case 80:
        	((PrinofenConnectActivityGroup) activity.getParent()).setUnreadCount(0, 0);
            break;
        }
        super.handleMessage(msg);
    }
}
