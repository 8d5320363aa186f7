/*
 * Loads the logged-in user's info in the background and fills the name, id and portrait views of
 * BindingServiceActivity. The portrait resource is kept on the activity and moves through states.
 * A new resource becomes state 2 if the resource manager already has it; otherwise it becomes
 * state 1 and a download is requested. Only state 2 loads the bitmap, and any other state shows
 * the default portrait and requests a download. Errors and null results change nothing.
 */
package cn.com.prinofen.connect;

import android.graphics.Bitmap;

import cn.com.prinofen.connect.api.BackgroundTask;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.model.ConnectResource;
import cn.com.prinofen.connect.model.UserInfo;
import cn.com.prinofen.connect.util.BitmapHelper;

//获取用户信息任务
public final class UserInfoTask extends BackgroundTask {
    private BindingServiceActivity activity;

    protected UserInfoTask(BindingServiceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.activity.app.getApi().getUserInfo(this.activity.app.getLoginInfo().getUserId());
    }

    @Override
    protected final void onError(PrinofenException e) {}

    @Override
    protected final void onResult(Object result) {
    	UserInfo userInfo = (UserInfo) result;
        if (userInfo != null) {
            this.activity.nameView.setText(userInfo.getNickname());
            this.activity.idView.setText("飞信号:" + userInfo.getPrinofenId());

            if (userInfo.getPortrait() != null) {
                // A null portrait keeps whatever resource the activity already holds, so an
                // earlier one can still be shown.
                this.activity.resource = userInfo.getPortrait();
            }

            if (this.activity.resource != null) {
                // E.g. a new resource the manager already has becomes 2 and is loaded just below;
                // one it lacks becomes 1 and takes the default-portrait branch.
                if (this.activity.resource.getState() == ConnectResource.STATE_NEW) {
                    if (this.activity.app.getResourceManager().isAvailable(this.activity.resource)) {
                        this.activity.resource.setState((byte) 2);
                    } else {
                        this.activity.resource.setState((byte) 1);
                        this.activity.app.getResourceManager().requestDownload(this.activity.resource);
                    }
                }

                if (this.activity.resource.getState() == 2) {
                    try {
                        Bitmap portrait = this.activity.app.getResourceManager().loadBitmap(this.activity.resource);
                        // The loaded portrait is shown only when defaultPortrait is non-null.
                        if (this.activity.defaultPortrait != null) {
                            this.activity.portraitView.setImageBitmap(BitmapHelper.roundCorners(portrait));
                        }
                    } catch (PrinofenException e2) {
                        if (this.activity.defaultPortrait != null) {
                            this.activity.portraitView.setImageBitmap(BitmapHelper.roundCorners(this.activity.defaultPortrait));
                        }
                    } catch (NullPointerException e3) {
                        if (this.activity.defaultPortrait != null) {
                            this.activity.portraitView.setImageBitmap(BitmapHelper.roundCorners(this.activity.defaultPortrait));
                        }
                    }
                } else {
                    if (this.activity.defaultPortrait != null) {
                        this.activity.portraitView.setImageBitmap(BitmapHelper.roundCorners(this.activity.defaultPortrait));
                    }
                    this.activity.app.getResourceManager().requestDownload(this.activity.resource);

                }
            }

        }
    }
}
