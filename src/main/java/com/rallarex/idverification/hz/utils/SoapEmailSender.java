/*
 * Sends feedback to a SOAP 1.1 web service with ksoap2 and returns its status as an int.
 * setServiceUrl must fill the target URL before sendFeedbackEmail runs.
 */
package com.rallarex.idverification.hz.utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapEmailSender {
	/**
	 * Shared across calls and only written inside the synchronized send; 1 means failure.
	 */
	private static int lastResult = 1;
	// the mail service's address: the string setting "email_service_url" (set by FeedbackTask)
	private static String serviceUrl;

	public static void setServiceUrl(String url) {
		serviceUrl = url;
	}

	/**
	 * Returns the service's "result" property parsed as an integer. Any exception, including a
	 * missing or non-numeric result, yields 1.
	 */
	public static synchronized int sendFeedbackEmail(String subject,
										String content,
										String contact,
										String others) {
		try {
			// 指定WebService的命名空间
			String namespace = "http://webservice.example/";
			// 指定WebService的方法名
			String methodName = "doEmailforAndroid";

			// 设置WebService对应的命名空间和调用的方法名
			SoapObject rpc = new SoapObject(namespace, methodName);

			rpc.addProperty("subject", subject);
			rpc.addProperty("content", content);
			rpc.addProperty("contact", contact);

			// 生成调用WebService方法的SOAP请求信息
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = rpc;
			envelope.setOutputSoapObject(rpc);
			String url = serviceUrl;
			// WebServer地址
			HttpTransportSE ht = new HttpTransportSE(url);

			// 调用WebService，并且接受返回值
			ht.call(null, envelope);


			SoapObject result = (SoapObject) envelope.bodyIn;
			// FeedbackTask treats 0 as success and any other value as failure.
			lastResult = Integer.valueOf(result.getProperty("result").toString());

		} catch (Exception ex) {
			lastResult = 1;
		}
		return lastResult;
	}
}
