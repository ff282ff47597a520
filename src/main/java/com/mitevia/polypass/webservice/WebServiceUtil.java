package com.mitevia.polypass.webservice;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.mitevia.polypass.bean.StaticBean;
import com.mitevia.polypass.util.IConstant;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil implements View.OnClickListener {
	private static final String tag = "WebServiceUtil";

	public WebServiceUtil() {
		
	}
	

	/**
	 * The single argument is always sent as "strParams".
	 */
	public static String CallWebService(String url, String nameSpace,
			String methodName, String params) throws Exception {
		// 指定WebService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(nameSpace, methodName);

		// 生成调用WebService方法的SOAP请求信息，并指定WebService的版本
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 设置需调用WebService接口需要传入的参数strParams
		rpc.addProperty("strParams", params);

		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE transport = new HttpTransportSE(url);

		// The SOAP action is namespace and method joined with nothing between, so nameSpace must
		// already end with its separator.
		transport.call(nameSpace + methodName, envelope);

		// 获取返回的数据
		Object object = envelope.getResponse();
		String value = object.toString();

		return value;
	}

	/**
	 * Blocks on the network call, so it must run off the main thread. On any exception (no answer,
	 * or an answer that is not JSON) the handler gets 107 with a network error message.
	 */
	public static void getServiceResponse(String nameSpace, String methodName,
			String params,int requestOrSubmit,Handler handler) {
		String response;
		try {
			response = CallWebService(StaticBean.URL,
					nameSpace, methodName, params);
			
			Log.e(tag,"param="+params+"\nvalcity="+response);
			if (response != null) {
				JSONObject returnObject=new JSONObject(response);
				// A missing IsSuccess becomes "", so it is handled as failure with message 107.
				String IsSuccess=returnObject.optString("IsSuccess");
				String errorMessage=returnObject.optString("ErrorMessage");
				// 202和201请求成功时各有固定的消息码，其余请求以请求码本身作为消息码
				if(requestOrSubmit==IConstant.Web_Request_Info){
						if(IsSuccess.equals("true")){
							handler.obtainMessage(IConstant.Msg_Request_Info_Success,response).sendToTarget();
						}else{
							String isRightUser=returnObject.optString("IsRightUser");
							// 103 is sent only when IsRightUser is exactly "false".
							if("false".equals(isRightUser)){
								handler.sendEmptyMessage(IConstant.Msg_Not_Bind_Client_Code);
							}else{
								handler.obtainMessage(IConstant.Msg_Server_Error,errorMessage).sendToTarget();
							}
						}
				}else if(requestOrSubmit==IConstant.Web_Submit_Data){
					if(IsSuccess.equals("true")){
						handler.obtainMessage(IConstant.Msg_Submit_Success,response).sendToTarget();
					}else{
						handler.obtainMessage(IConstant.Msg_Server_Error,errorMessage).sendToTarget();
					}
				}else{
					if(IsSuccess.equals("true")){
						handler.obtainMessage(requestOrSubmit,response).sendToTarget();
					}else{
						handler.obtainMessage(IConstant.Msg_Server_Error,errorMessage).sendToTarget();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tag, "网络通信异常：" + e.toString());
			handler.obtainMessage(IConstant.Msg_Server_Error,"网络通信异常，请稍后再试").sendToTarget();
		}
	}



	@Override
	public void onClick(View v) {

	}

}
