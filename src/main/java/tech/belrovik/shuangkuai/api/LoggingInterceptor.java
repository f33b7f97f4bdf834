/*
 * An OkHttp interceptor that prints each request's URL, connection and headers, passes the request
 * down the chain, then prints the response URL, the elapsed milliseconds, the headers and the
 * status code. On a 401 status it posts message -15 to its handler, which shows a re-login dialog
 * on that handler's looper; the response is returned unchanged in both cases.
 */
package tech.belrovik.shuangkuai.api;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import tech.belrovik.tools.AlertDialog;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.SKApplication;

public class LoggingInterceptor implements Interceptor {
	private AlertDialog dialog;
	/**
	 * The handler is bound to the looper of the thread that constructs the interceptor, so the
	 * dialog code runs there and not on the network thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean isOK = true;
			switch (msg.what) {
			case -15:
				// Any earlier dialog is dismissed first, so only the newest one stays on screen.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new AlertDialog(SKApplication.getUseableActivity(), "重新登陆",
						"与服务器连接中断,请重新登陆。", "知道了");
				dialog.show();
				dialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						FunctionUtil.toLogin(SKApplication.getUseableActivity());
					}
				});
				break;

			default:
				isOK = false;
				break;
			}
			return isOK;
		}
	});

	@Override
	public com.squareup.okhttp.Response intercept(Chain chain)
			throws IOException {
		Request request = chain.request();

		long t1 = System.nanoTime();
		System.out.println(String.format("发送请求: [%s] %s%n%s",
				request.url(), chain.connection(), request.headers()));

		com.squareup.okhttp.Response response = chain.proceed(request);

		long t2 = System.nanoTime();
		// (t2 - t1) / 1e6d converts nanoseconds to milliseconds; for example, 12,500,000 ns prints
		// as 12.5ms.
		System.out.println(String.format("接收响应: [%s] %.1fms%n%scode:%s",
				response.request().url(), (t2 - t1) / 1e6d, response.headers(),
				response.code()));

		if (response.code() == 401) {
			// Queued -15 messages are cleared first, so a burst of 401 responses leaves one
			// pending dialog instead of several.
			handler.removeMessages(-15);
			handler.sendEmptyMessage(-15);
			// On 401 the caller still gets the response.
			return response;
		}
		return response;
	}
}
