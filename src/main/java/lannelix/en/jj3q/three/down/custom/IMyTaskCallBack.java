package lannelix.en.jj3q.three.down.custom;

/**
 * 自定义的异步回调接口
 */

public interface IMyTaskCallBack {
    /**
     * 工作完成后，回调此方法。 你可以在此方法中更新UI
     *
     * @param resultSum
     * @param flag      任务标志，用来对应不同的任务
     */
    void afterWorkCallback(Object resultSum, int flag);
    /**
     * 后台工作，在此方法内完成 你的耗时操作
     *
     * @param param
     *            参数
     * @param flag
     *            任务标志，用来对应不同的任务
     * @return 参数
     */
    Object doWork(Object param, int flag);

}
