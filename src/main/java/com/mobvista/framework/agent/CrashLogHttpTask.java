/*
 * Uploads one crash log per call. A worker thread posts the header and the raw log text as form
 * fields, parses the reply's status, and then messages a main-looper handler. The handler calls
 * Agent.onCrashLogFinish on status 100 and Agent.onCrashLogFailed otherwise.
 */
package com.mobvista.framework.agent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.framework.common.base.AppException;
import com.framework.http.AbstractRequestPackage;
import com.framework.http.KGHttpClient;
import com.framework.http.ResponsePackage;
import com.mobvista.framework.agent.entity.CrashLog;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CrashLogHttpTask {
	private final String TAG = "com.mobvista.framework.agent";

	private final String URL = "http://logapi.adsdk.example/api/optimize/crash";

	/**
	 * Starts as an empty Result, but each run replaces it before the handler reads it.
	 */
	private Result rs = new Result();

	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		// 根据请求结果的状态进行处理
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On any status other than 100, the stored row remains.
			if (rs != null && rs.getStatus() == 100) {
				Agent.onCrashLogFinish();
			} else {
				Agent.onCrashLogFailed();
			}
		}
	};

	// 开启运行，连接服务器，
	public void execute(final CrashLog cl) {
		// 运行的线程
		Runnable runnable = new Runnable() {
			public void run() {
				// 实现子线程获取服务器数据
				// 创建AbstractRequestPackage实例
				HttpRequestPackage req = new HttpRequestPackage();
				// The log text is sent as the body unchanged, not wrapped in JSON.
				req.setParams(cl);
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
		public void setParams(CrashLog cl) {
			try {
				headerStr = Header.getHeaderBase64();
				bodyStr = cl.getLog();
			} catch (AppIDNotFundException e) {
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

			UrlEncodedFormEntity entity = null;

			try {
				// 创建UrlEncodedFormEntity实例，对这些字段进行编码
				entity = new UrlEncodedFormEntity(formparams);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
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
			// A reply with no numeric status gives 0 from optInt, which leads to onCrashLogFailed.
			if (null != data && data.length > 0) {
				try {
					// 获取字段数据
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
