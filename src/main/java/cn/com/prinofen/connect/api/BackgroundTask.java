/*
 * Base class for one-shot asynchronous work. A caller sets params, then runs the FutureTask from
 * getFuture on any executor. ConnectTask then posts the outcome to uiHandler, which calls onResult
 * or onError. The Handler is built with no looper argument, so those callbacks run on the thread
 * that constructed the task, and that thread needs a Looper.
 */
package cn.com.prinofen.connect.api;

import android.os.Handler;

import cn.com.prinofen.connect.error.PrinofenException;

import java.util.concurrent.FutureTask;

/**
 * 异步任务抽象类
 */
public abstract class BackgroundTask {
    private ParamCallable worker = new BackgroundCallable(this);

    private ConnectTask future = new ConnectTask(this, this.worker);

    Handler uiHandler = new ResultHandler(this);

    /**
     * 得到工作futuretask，实际工作中调用该方法执行
     * 
     * @return FutureTask
     */
    public final FutureTask getFuture() {
        return this.future;

    }

    /**
     * 任务正常结束返回（主线程）
     * 
     * @param result Object
     */
    protected abstract void onResult(Object result);

    /**
     * 设置调用参数
     */
    public final void setParams(final Object... params) {
        // Params must be set before the future runs, because call reads them only when it starts.
        this.worker.params = params;
    }

    /**
     * 后台执行任务
     * 
     * @param params
     * @return
     */
    protected abstract Object doInBackground(final Object... params);

    /**
     * 任务执行异常返回（主线程）
     * 
     * @param e PrinofenException
     */
    protected abstract void onError(final PrinofenException e);

}
