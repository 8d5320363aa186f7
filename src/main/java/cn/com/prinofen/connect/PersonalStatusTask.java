package cn.com.prinofen.connect;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;

public final class PersonalStatusTask extends BackgroundTask {
    private PersonnalDetailActivity activity;

    protected PersonalStatusTask(PersonnalDetailActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected final Object doInBackground(Object[] params) {
        // May return null; onResult passes that on.
        return this.activity.application.getApi().isFriend(this.activity.userId);
    }

    @Override
    protected final void onError(PrinofenException e) {
    }

    @Override
    protected final void onResult(Object result) {
        Boolean isFriend = (Boolean) result;
        this.activity.isFriend = isFriend != null && isFriend;
        // Applied even when the result is null, as not a friend.
        PersonnalDetailActivity.updateFriendButton(this.activity, this.activity.isFriend);
        // finishedLoads advances only for a non-null answer, but the indicator is refreshed either
        // way.
        if (null != isFriend) {
            this.activity.finishedLoads++;
        }
        PersonnalDetailActivity.onTaskFinished(this.activity, this.activity.finishedLoads);
    }
}
