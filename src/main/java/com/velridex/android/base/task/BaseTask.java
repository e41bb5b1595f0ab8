/*
 * Runs a subclass's doInBack on AsyncTask's background thread and turns any exception it throws
 * into a user-facing message plus an error flag, so nothing escapes the task. onPreExecute may
 * show a ProgressDialog with the loading message. onPostExecute dismisses that dialog and routes
 * to onError, which shows the message as a long Toast, or to onSuccess with the result. The
 * message field is shared: it holds the loading text until a failure overwrites it with the error
 * text.
 */
package com.velridex.android.base.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velridex.android.base.exception.HttpAuthException;
import com.velridex.android.base.exception.HttpException;
import com.velridex.android.base.exception.HttpRefusedException;
import com.velridex.android.base.exception.HttpServerException;
import com.velridex.android.base.exception.TaskResultException;
import com.velridex.android.base.util.NullUtils;

import java.io.IOException;

/**
 * 封装了http异常处理的异步线程操作框架
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    
    /**
     * Set only in doInBackground's failure path; onPostExecute reads it to choose between onError
     * and onSuccess.
     */
    protected Boolean                 error       = false;
    
    protected Context       context;
    
    protected String                  message;
    
    protected ProgressDialog         loadMask;
    
    protected Boolean                 hasLoadMask = false;
    
    /**
     * 构造方法，不显示加载提示
     * 
     * @param context Context上下文
     */
    public BaseTask(Context context) {
        // With this constructor hasLoadMask stays false, so no progress dialog is shown.
        this.context = context;
    };
    
    /**
     * 构造方法。使用自定义的加载消息
     * 
     * @param context Context上下文
     * @param loadingMsg 加载提示消息
     */
    public BaseTask(Context context, String loadingMsg) {
        this.context = context;
        // The dialog is enabled only when NullUtils reports the loading text as not empty.
        hasLoadMask = NullUtils.isNotEmpty(loadingMsg);
        this.message = loadingMsg;
    };
    
    /**
     *  后台执行，并捕获常见异常信息，将错误信息进行记录 <br>
     * 
     * @param params 参数列表
     * @return 成功则返回调用对象，失败则返回空值。结果交由onSuccess方法或onError方法处理
     * 
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Result doInBackground(Params... params) {
        
        // Catch clauses are tried in order, so the specific HTTP exception types must stay ahead
        // of IOException and the general Exception catch.
        try {
            return doInBack(params);
        } catch (HttpAuthException e) {
            message = "你无权访问该页面。";
            
        } catch (HttpRefusedException e) {
            message = "服务器拒绝访问。";
        } catch (HttpServerException e) {
            message = "系统调用异常， 服务器返回代码：" + e.getStatusCode();
        } catch (IOException e) {
            message = "网络错误，请稍后再试。";
        } catch (Exception e) {
            // Any other exception contributes its own message text.
            message = e.getMessage();
        }
        
        // Reached only after a catch ran, because a successful doInBack returns directly.
        error = true;
        return null;
    }
    
    /**
     * 后台运行，成功后返回处理后的结果，失败则抛出异常， 由BaseTask.doInBackground方法进行汇总处理
     * 
     * <p>
     * 注意: 当中不可执行UI相关的操作
     * </p>
     * 
     * @param params 参数列表
     * @return 具体结果 ，UI更新。将交由onSuccess方法中处理
     * @throws HttpException http的请求的相关异常处理
     * @throws IOException 网络通断异常的处理
     * @throws TaskResultException 对于任务结果处理方面的异常处理
     */
    protected abstract Result doInBack(Params... params) throws HttpException, IOException, TaskResultException;
    
    /**
     * 后台任务结束后，调用loadMask.dismiss()关闭mask对象，并根据是否出错调用onError或onSuccess。
     * 
     * @param result 后台方法结果
     * 
     * @see android.os.AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        
        if (hasLoadMask) {
            // onPreExecute created or showed loadMask under the same flag, so it is dismissed
            // before either outcome callback runs.
            loadMask.dismiss();
        }
        
        if (error) {
            onError();
        } else {
            // The null returned on failure never reaches onSuccess, because the error flag routes
            // it to onError instead.
            onSuccess(result);
        }
    }
    
    /**
     * 当任务完成并没有错误的时候进行的处理动作
     * 
     * @param result 后台doInBack方法执行后的结果
     */
    protected abstract void onSuccess(Result result);
    
    /**
     * 执行出错时的错误异常的处理
     */
    protected void onError() {
        
        // Runs from onPostExecute on the UI thread, so the Toast can be shown directly.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 获取context关联的字符串信息内容
     * 
     * @param resId 字符串list中对应的ID
     * @return 字符串资源内容
     */
    protected String getString(int resId) {
        return this.context.getString(resId);
    }
    
    /**
     *  异步线程运行的预表现方法，此时可以对UI对象进行操作
     * <p>
     * 根据构造方法中是否指定loadingMsg的内容来指定是否显示加载进度
     * </p>
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        if (hasLoadMask) {
            // The dialog is created on first use; an existing one is given the current message and
            // shown again.
            if (NullUtils.isNull(loadMask)) {
                loadMask = ProgressDialog.show(context, null, message);
            } else {
                loadMask.setMessage(message);
                loadMask.show();
            }
            
        }
    }
    
}
