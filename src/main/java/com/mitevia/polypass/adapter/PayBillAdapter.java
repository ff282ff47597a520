/*
 * Shows payment orders with cancel and pay buttons per row and forwards the taps to the hosting
 * PaymentBillActivity. Before each forward, the tapped row index is saved in the public position
 * field, which is the only way gotoPay learns which order was chosen.
 */
package com.mitevia.polypass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.polypass.R;
import com.mitevia.polypass.activity.PaymentBillActivity;
import com.mitevia.polypass.bean.PayBean;

import java.util.List;

/**
 * 功能说明：缴费订单列表，每行有取消订单和去支付两个按钮，交给所在的PaymentBillActivity处理；
 * position记下最后点按钮的那一行
 */
public class PayBillAdapter extends BaseAdapter {
	private Context context;
	public List<PayBean> payList;
	/**
	 * Written only by the button listeners; it keeps the last tapped row until another button is
	 * tapped.
	 */
	public int position;//最后操作的行

	public PayBillAdapter(Context context, List<PayBean> payList) {
		this.context = context;
		this.payList = payList;
	}

	@Override
	public int getCount() {
		return payList.size();
	}

	@Override
	public Object getItem(int position) {
		return payList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_bill, parent, false);
		}
		// payType 2 labels the row 预缴费 and every other value 欠费缴费.
		final PayBean bean = payList.get(position);
		((TextView) convertView.findViewById(R.id.tvBillPaymentNo)).setText("订单号：" + bean.getPaymentNo());
		((TextView) convertView.findViewById(R.id.tvBillPayType)).setText(bean.getPayType() == 2 ? "预缴费" : "欠费缴费");
		((TextView) convertView.findViewById(R.id.tvBillHouse)).setText(bean.getHouse());
		((TextView) convertView.findViewById(R.id.tvBillCreateTime)).setText("下单时间：" + bean.getCreateTime());
		((TextView) convertView.findViewById(R.id.tvBillTotal)).setText("￥" + bean.getTotal());
		// Listeners are replaced on every bind so that a recycled row captures this row's position
		// and bean, not those of the row it showed before.
		convertView.findViewById(R.id.btnBillCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayBillAdapter.this.position = position;
				((PaymentBillActivity) context).cancelBillById(bean.getPaymentNo());
			}
		});
		convertView.findViewById(R.id.btnBillPay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayBillAdapter.this.position = position;
				((PaymentBillActivity) context).gotoPay();
			}
		});
		return convertView;
	}
}
