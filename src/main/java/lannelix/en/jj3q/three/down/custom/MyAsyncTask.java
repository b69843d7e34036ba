/*
 * AsyncTask that runs IMyTaskCallBack.doWork in the background and passes its result to
 * afterWorkCallback on the main thread. Both calls are tagged with the flag given at construction,
 * so one callback can serve several tasks.
 */
package lannelix.en.jj3q.three.down.custom;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 自定异步
 */

public class MyAsyncTask extends AsyncTask<Object, Integer, Object> {

    private IMyTaskCallBack myCallBack;
    private int flag;

    public MyAsyncTask(IMyTaskCallBack myCallBack, int flag) {

        this.myCallBack = myCallBack;
        this.flag = flag;
    }

    public MyAsyncTask setProcess(Context context, String process) {

        return this;
    }

    public MyAsyncTask setProcess(Context context, int res) {
        return setProcess(context, context.getString(res));
    }

    // 更新进度条
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    // 子线程耗时操作
    @Override
    protected Object doInBackground(Object... params) {
        // Only the first execute argument is passed on, so execute needs at least one argument; a
        // null callback yields a null result.
        if (myCallBack != null)
            return myCallBack.doWork(params[0], flag);
        return null;
    }

    // 更新主线程结果
    @Override
    protected void onPostExecute(Object sum) {
        super.onPostExecute(sum);
        if (myCallBack != null) {
            myCallBack.afterWorkCallback(sum, flag);

        }
    }


}
