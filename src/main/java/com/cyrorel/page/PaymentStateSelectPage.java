/*
 * Lists the payment platforms returned by the server in a grid and reports the chosen one to the
 * billing callback in DataCache. onResume requests the list when none is cached, onHttpResult
 * parses it and builds the adapter, and onItemClick maps a grid position back through the
 * response's index array. The adapter rows and that array must therefore stay in the same order.
 */
package com.cyrorel.page;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.cyrorel.data.DataCache;
import com.cyrorel.data.PaymentConstAbroad;
import com.cyrorel.net.HttpApp;
import com.cyrorel.net.HttpResult;
import com.cyrorel.net.HttpSession;
import com.cyrorel.net.OnHttpResultListener;
import com.cyrorel.session.abroad.PaymentStateSessionAbroad;
import com.cyrorel.session.response.PaymentStateResponse;
import com.cyrorel.session.response.PaymentStateResponse.Platform;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentStateSelectPage extends AbstractDialogPage implements OnClickListener, OnItemClickListener, OnHttpResultListener {

	private View buttonClose;
	private GridView gridView;

	private List<Map<String, Object>> data;
	private SimpleAdapter adapter;

	private PaymentStateSessionAbroad stateSession;
	/**
	 * Parsed list kept across resumes. While it holds platforms, onResume rebuilds the grid from
	 * it instead of sending a new request.
	 */
	private PaymentStateResponse paymentStateResponse;

	private HttpApp httpApp;

	/**
	 * 创建layout
	 */
	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_payment_state_activity");
	}

	/**
	 * 创建适配器
	 */
	private SimpleAdapter createAdapter() {
		// Rebuilt on each call with one row per entry of getIndexs, in that order, so row n is the
		// platform at indexs[n].
		data = new ArrayList<Map<String, Object>>();

		// 添加数据
		String indexs[] = paymentStateResponse.getIndexs();
		for (String index : indexs) {
			final Platform platform = (Platform) paymentStateResponse.getPlatforms().get(index);

			Map<String, Object> item = new HashMap<String, Object>();

			int resId = 0;
			// A platform whose id has no entry in PaymentConstAbroad.ARRAY, or whose mapped name
			// yields id 0, gets the cyrorel_pay_empty drawable.
			if (PaymentConstAbroad.ARRAY.indexOfKey(platform.getPlatformId()) >= 0) {
				resId = ResUtil.getDrawableId(PaymentConstAbroad.ARRAY.get(platform.getPlatformId()));
			}
			if (resId == 0) {
				resId = ResUtil.getDrawableId("cyrorel_pay_empty");
			}
			item.put("image", resId);
			item.put("text", platform.getName());

			data.add(item);
		}

		int resId = ResUtil.getLayoutId("cyrorel_payment_state_item");
		// The keys image and text in each row map, in that order, to the image view and text view
		// of the item layout.
		String[] from = new String[] { "image", "text" };
		int[] to = new int[] { ResUtil.getViewId("cyrorel_state_payment_image"), ResUtil.getViewId("cyrorel_state_payment_text") };
		adapter = new SimpleAdapter(getContext(), data, resId, from, to);
		return adapter;
	}

	@Override
	public void onClick(View view) {
		if (view.equals(buttonClose)) {
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buttonClose = findViewById(ResUtil.getViewId("cyrorel_title_button_close"));
		buttonClose.setOnClickListener(this);

		gridView = (GridView) findViewById(ResUtil.getViewId("cyrorel_payment_state_grid_view"));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onHttpResult(HttpResult result) {
		if (result.isSuccess()) {
			HttpSession httpSession = result.getHttpSession();
			String response = (String) httpSession.getResponseData();

			if (httpSession.equals(stateSession)) {
				// 请求支付列表
				paymentStateResponse = new PaymentStateResponse(response);
				// Only a response with a platform map fills the grid. Otherwise the grid stays
				// empty and the next onResume asks again.
				if (paymentStateResponse != null && paymentStateResponse.getPlatforms() != null) {
					gridView.setAdapter(createAdapter());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选中支付渠道后关闭界面并回调
		String indexs[] = paymentStateResponse.getIndexs();
		// The position indexes the same array the adapter was built from, which gives the key into
		// the platform map.
		String index = indexs[position];

		int platformId = paymentStateResponse.getPlatforms().get(index).getPlatformId();
		String platformName = paymentStateResponse.getPlatforms().get(index).getName();

		// The activity finishes before the callback, which receives 1, the action name, and a
		// two-element array with the platform id as text and its name.
		getActivity().finish();
		DataCache.getInstance().importParams.billingCallback.onCallback(
				1,
				"action.select.payment",
				new String[] { String.valueOf(platformId), platformName });
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so a failed or empty first load is retried when the page comes
		// back.
		if (paymentStateResponse == null || paymentStateResponse.getPlatforms() == null) {
			// 请求支付渠道列表
			stateSession = new PaymentStateSessionAbroad();
			httpApp = new HttpApp(getContext());
			httpApp.setOnHttpResultListener(this);
			httpApp.request(stateSession);
		} else {
			gridView.setAdapter(createAdapter());
		}
	}

}
