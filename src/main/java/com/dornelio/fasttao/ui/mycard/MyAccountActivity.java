/*
 * Shows the account balance and three tabbed histories: trade, withdrawal and recharge. onCreate
 * builds a fixed two-level list of group titles and child rows. initView hands that same nested
 * list to three expandable lists, each with its own adapter, and styles the balance text. The tab
 * buttons in onClick show exactly one list and mark its button as pressed, while the withdrawal
 * button opens WithDrawalActivity.
 */
package com.dornelio.fasttao.ui.mycard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelio.android.fasttao.BaseActivity;
import com.dornelio.android.fasttao.R;
import com.dornelio.fasttao.adapter.RechargeExpandAdapter;
import com.dornelio.fasttao.adapter.TradeExpandAdapter;
import com.dornelio.fasttao.adapter.WithdrawalExpandAdapter;
import com.dornelio.fasttao.utils.Utils;

import java.util.ArrayList;
import java.util.List;

//我的金额
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBackLayout;
	private TextView mTitle = null;
	private TextView mCommon_right = null;
	private Button mTradeBtn = null;
	private Button mDrawalBtn = null;
	private Button mRecharge = null;
	private Button mWithdrawal = null;
	private TextView mBalance = null;
	private ExpandableListView mTradeExpand = null;
	/**
	 * The outer list holds one entry per group and each inner list holds the child rows under that
	 * group. All three adapters share this object.
	 */
	private List<List<String>> mTradeList = new ArrayList<List<String>>();
	private List<String> mTradeLevelOne = new ArrayList<String>();
	private List<String> mTradeLevelOneDetail = new ArrayList<String>();
	private ExpandableListView mWithdrawalExpand = null;
	private ExpandableListView mRechargeExpand = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		mTradeLevelOne.add("一月");
		mTradeLevelOne.add("二月");
		mTradeLevelOne.add("三月");

		// Produces three detail labels, 明细0 to 明细2.
		for (int i = 0; i < 3; i++) {
			mTradeLevelOneDetail.add("明细" + i);
		}
		// Each group gets its own copy of the detail labels, giving three groups of three
		// children. Changing one inner list does not change the others.
		for (int i = 0; i < mTradeLevelOne.size(); i++) {
			List<String> list = new ArrayList<String>();
			for (int j = 0; j < mTradeLevelOneDetail.size(); j++) {
				list.add(mTradeLevelOneDetail.get(j));
			}
			mTradeList.add(list);
		}
		// The data must exist before initView, because the adapters are created there over
		// mTradeList.
		initView();
	}

	private void initView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_bar_back_layout);
		mTitle = (TextView) findViewById(R.id.topbar_title_TextView);
		mTitle.setText("我的金额");
		mCommon_right = (TextView) findViewById(R.id.common_right_textview);
		mCommon_right.setText("充值");

		mTradeBtn = (Button) findViewById(R.id.myaccount_trade_btn);
		mDrawalBtn = (Button) findViewById(R.id.myaccount_drawal_btn);
		mRecharge = (Button) findViewById(R.id.myaccount_recharge_btn);
		mWithdrawal = (Button) findViewById(R.id.myaccount_withdrawal_btn);

		mTradeExpand = (ExpandableListView) findViewById(R.id.myaccount_trade_expand);
		mTradeExpand.setAdapter(new TradeExpandAdapter(this, mTradeList));
		mTradeExpand.setDescendantFocusability(
				ExpandableListView.FOCUS_AFTER_DESCENDANTS); // 事件委派方式，子控件优先获取焦点。
		// Passing null removes the default expand arrow from group rows.
		mTradeExpand.setGroupIndicator(null);

		mWithdrawalExpand = (ExpandableListView) findViewById(R.id.myaccount_withdrawal_expand);
		// Built over the same mTradeList as the trade list, so every tab shows the same rows.
		mWithdrawalExpand.setAdapter(new WithdrawalExpandAdapter(this,
				mTradeList));
		mWithdrawalExpand
				.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS); // 事件委派方式，子控件优先获取焦点。
		mWithdrawalExpand.setGroupIndicator(null);

		mRechargeExpand = (ExpandableListView) findViewById(R.id.myaccount_recharge_expand);
		mRechargeExpand.setAdapter(new RechargeExpandAdapter(this, mTradeList));
		mRechargeExpand
				.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS); // 事件委派方式，子控件优先获取焦点。
		mRechargeExpand.setGroupIndicator(null);

		mBalance = (TextView) findViewById(R.id.myaccount_balance_tv);
		// The span indices depend on this layout of the text: the label and two spaces take
		// indexes 0 to 3, so the amount starts at index 4.
		String money = "余额  3510.21元";
		SpannableString ss = new SpannableString(money);
		// For "余额  3510.21元", indexOf(".") is 8, so the exclusive range 4 to 8 colours "3510" red
		// and leaves ".21元" in the default style. The text must contain a dot after index 4 for
		// this range to be valid.
		ss.setSpan(new ForegroundColorSpan(Color.RED), 4, money.indexOf("."),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Enlarges the same range to 25sp. Utils.sp2px converts the size because this
		// AbsoluteSizeSpan constructor takes pixels.
		ss.setSpan(new AbsoluteSizeSpan(Utils.sp2px(this, 25)), 4,
				money.indexOf("."), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBalance.setText(ss);

		setListener();
	}

	private void setListener() {
		// The back area and all four buttons route to onClick, which picks the action by view id.
		mBackLayout.setOnClickListener(this);
		mTradeBtn.setOnClickListener(this);
		mDrawalBtn.setOnClickListener(this);
		mRecharge.setOnClickListener(this);
		mWithdrawal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab case sets all three lists and all three buttons. Whatever the previous state,
		// exactly one list ends up visible and one button shows its pressed drawable with red
		// text.
		case R.id.myaccount_trade_btn:
			mTradeExpand.setVisibility(View.VISIBLE);
			mWithdrawalExpand.setVisibility(View.GONE);
			mRechargeExpand.setVisibility(View.GONE);

			mTradeBtn.setBackgroundResource(R.drawable.trade_press);
			mDrawalBtn.setBackgroundResource(R.drawable.drawal_normal);
			mRecharge.setBackgroundResource(R.drawable.recharge_normal);

			mTradeBtn.setTextColor(getResources().getColor(R.color.red_text));
			mDrawalBtn.setTextColor(getResources().getColor(R.color.white));
			mRecharge.setTextColor(getResources().getColor(R.color.white));

			break;
		case R.id.myaccount_drawal_btn:
			mTradeExpand.setVisibility(View.GONE);
			mWithdrawalExpand.setVisibility(View.VISIBLE);
			mRechargeExpand.setVisibility(View.GONE);

			mTradeBtn.setBackgroundResource(R.drawable.trade_normal);
			mDrawalBtn.setBackgroundResource(R.drawable.drawal_press);
			mRecharge.setBackgroundResource(R.drawable.recharge_normal);

			mTradeBtn.setTextColor(getResources().getColor(R.color.white));
			mDrawalBtn.setTextColor(getResources().getColor(R.color.red_text));
			mRecharge.setTextColor(getResources().getColor(R.color.white));

			break;
		case R.id.myaccount_recharge_btn:
			mTradeExpand.setVisibility(View.GONE);
			mWithdrawalExpand.setVisibility(View.GONE);
			mRechargeExpand.setVisibility(View.VISIBLE);

			mTradeBtn.setBackgroundResource(R.drawable.trade_normal);
			mDrawalBtn.setBackgroundResource(R.drawable.drawal_normal);
			mRecharge.setBackgroundResource(R.drawable.recharge_press);

			mTradeBtn.setTextColor(getResources().getColor(R.color.white));
			mDrawalBtn.setTextColor(getResources().getColor(R.color.white));
			mRecharge.setTextColor(getResources().getColor(R.color.red_text));

			break;

		// This button is not a tab: it leaves the lists as they are and opens the withdrawal
		// screen on top.
		case R.id.myaccount_withdrawal_btn:
			Intent intent = new Intent(this, WithDrawalActivity.class);
			startActivity(intent);
			break;
		case R.id.title_bar_back_layout:
			finish();
			break;
		default:
			break;
		}
	}

}
