/*
 * Uploads a batch of agent log rows on a worker thread and reports the outcome to Agent on the
 * main thread. execute builds a form POST from the Header string and a JSON array of the rows,
 * sends it through KGHttpClient, and parses the reply's status into a Result. It then posts an
 * empty message to a main-looper handler, which calls Agent.onAgentLogFinish or
 * Agent.onAgentLogFailed. Agent's deletions and lock changes therefore run on the main thread. The
 * worker writes the rs field and the handler reads it.
 */
package com.mobvista.framework.agent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.framework.common.base.AppException;
import com.framework.http.AbstractRequestPackage;
import com.framework.http.KGHttpClient;
import com.framework.http.ResponsePackage;
import com.mobvista.framework.agent.entity.AgentLog;
import com.mobvista.framework.agent.entity.Header;
import com.mobvista.framework.agent.entity.Result;
import com.mobvista.sdk.exception.AppIDNotFundException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentLogHttpTask {
	private final String TAG = "com.mobvista.framework.agent";

	private final String URL = "http://logapi.adsdk.example/api/optimize/soil";

	/**
	 * Null until the first upload; each run replaces it with a new Result.
	 */
	private Result rs = null;

	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		// 根据请求结果的状态进行处理
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only status 100 finishes the batch. Any other status, including a missing one,
			// leaves the sent rows in the database for the next batch.
			if (rs != null && rs.getStatus() == 100) {
				Agent.onAgentLogFinish();
			} else {
				Agent.onAgentLogFailed();
			}
		}
	};

	// 开启运行，连接服务器，
	public void execute(final List<AgentLog> list) {
		// 运行的线程
		Runnable runnable = new Runnable() {
			public void run() {
				// 实现子线程获取服务器数据
				// 创建AbstractRequestPackage实例
				HttpRequestPackage req = new HttpRequestPackage();
				req.setParams(list);
				// 创建ResponsePackage的实例
				ResponsePackage resp = new HttpResponsePackage();
				try {
					// 访问网络，获取结果
					KGHttpClient.request(req, resp);
				} catch (Exception ae) {
					ae.printStackTrace();
					int type = ((AppException) ae).getType();
					switch (type) {
					}
				}

				// 字段内容，保存在ResponsePackage中
				rs = new Result();
				resp.getResponseData(rs);
				mHandler.sendEmptyMessage(0);
			}
		};

		// One new thread per execute call.
		Thread worker = new Thread(runnable);
		worker.start();
	}

	// 创建HttpRequestPackage类
	private class HttpRequestPackage extends AbstractRequestPackage {
		String headerStr = "";
		String bodyStr = "";

		/**
		 * 请求所使用的参数设置
		 */
		public void setParams(List<AgentLog> list) {
			try {
				// If this throws AppIDNotFundException, the loop is skipped and both fields stay
				// empty strings, yet the request is still sent.
				headerStr = Header.getHeaderBase64();
				JSONArray body = new JSONArray();
				for (AgentLog al : list) {
					JSONObject item = new JSONObject();
					// Short keys c, a, l and v carry category, action, label and value; putOpt
					// leaves out a pair whose value is null.
					item.putOpt("c", al.getCategory());
					item.putOpt("a", al.getAction());
					item.putOpt("l", al.getLabel());
					item.putOpt("v", al.getValue());
					body.put(item);
				}
				bodyStr = body.toString();
			} catch (AppIDNotFundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 发送的请求信息
		 */
		public HttpEntity getPostRequestEntity() {
			// 创建formparams用于存储的字段
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// 输入获取的字段
			formparams.add(new BasicNameValuePair("header", headerStr));
			formparams.add(new BasicNameValuePair("body", bodyStr));

			// UTF-8, so labels and values in any script arrive as sent.
			UrlEncodedFormEntity entity = null;

			try {
				// 创建UrlEncodedFormEntity实例，对这些字段进行编码
				entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Null only when the encoding is unsupported.
			return entity;
		}

		/**
		 * 服务器Url
		 */
		public String getUrl() {
			return URL;
		}

		// 设置请求类型
		public int getRequestType() {
			return 2;
		}
	}

	private class HttpResponsePackage implements ResponsePackage<Result> {

		// 保存流数据
		private byte[] data;

		// 为字节数组赋值流数据，Context 上下文中的信息
		public void setContext(byte[] data) {
			this.data = data;
		}

		// 传入Result对象
		public void getResponseData(Result rs) {
			// Empty or missing data leaves rs as constructed; optInt gives 0 when status is absent
			// or not a number, which the handler treats as failure.
			if (null != data && data.length > 0) {
				try {
					// 获取字段数据
					// new String(data) uses the platform default charset.
					// 解析json
					JSONObject jsonObj = new JSONObject(new String(data));
					rs.setStatus(jsonObj.optInt("status"));
					rs.setMsg(jsonObj.optString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
