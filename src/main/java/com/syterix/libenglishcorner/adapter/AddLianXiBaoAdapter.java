/*
 * Binds a list of Product entries to rows that each show stock, title, ext_id, quota, price and a
 * validity period, with a buy button. getView inflates a row or reuses one, initView looks up and
 * sizes the row's views once, and initData fills them from the product. initData greys the row and
 * disables its button when the first inventory's current count is zero or less. A buy tap stores
 * the row index in buyIndex, shows the host's rotating loading layout and asks the product for
 * offerings with mHandler. When mHandler gets the reply it hides the loader and either opens the
 * purchase page or shows a cannot-buy toast.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AddLianXiBaoAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(AddLianXiBaoAdapter.class);

	Context mContext;
	List<Product> mList;
	UnionGlobalData unionGlobalData;
	/**
	 * The list is kept by reference, not copied, and must be non-null because getCount and getItem
	 * read it directly.
	 */
	public AddLianXiBaoAdapter(Context mContext, List<Product> mList, UnionGlobalData unionGlobalData){
		this.mContext = mContext;
		this.mList = mList;
		this.unionGlobalData = unionGlobalData;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder = null;
		View view = convertView;
		// Only newly inflated rows get a holder built and stored as the tag, so every recycled row
		// reached by the else branch already carries one.
		if (convertView == null) {
			mViewHolder = new MyViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.add_lian_xi_bao_list_item, parent, false);
			initView(view,mViewHolder);
			view.setTag(mViewHolder);
		}else{
			mViewHolder = (MyViewHolder)view.getTag();
		}

		Product product = mList.get(position);
		initData(mViewHolder,product);
		// A fresh listener is set on each bind, so a recycled button always reports the position
		// it is showing now rather than the one it was first built for.
		mViewHolder.addLianxibaoBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info(">>>>>>>>>>>>.myOnClickListener.position" + position);
				// buyIndex is overwritten by every tap; the handler reads whichever index was set
				// last.
				buyIndex = position;
				Product product = mList.get(position);
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
				// The result does not come back here; it arrives later as a message to mHandler,
				// whose what value decides whether buying goes ahead.
				product.getOfferings(mHandler);
			}
		});
		return view;
	}

	private void initData(MyViewHolder mViewHolder, Product product) {

		Log.info(">>>>>>product.inventories.size()" + product.inventories.size());
		//库存
		if(product.inventories.size() > 0) {
			long current = product.inventories.get(0).current;
			// Zero or a negative count counts as sold out; for example, current 0 greys the row
			// and disables the button, while current 5 shows the normal style and "库存：5".
			changeViewColor(mViewHolder,current<=0);
			mViewHolder.addLianxibaoKucun.setText("库存：" + current);
		}else{
			mViewHolder.addLianxibaoKucun.setText("");
		}

		//设置名称
		mViewHolder.addLianxibaoName.setText(product.title);

		//设置联系宝编号
		if(product.metadata != null){
			mViewHolder.addLianxibaoNumber.setText(product.metadata.ext_id + "");
		}

		//设置可用额度，负数按0显示
		int allquota = product.quota;
		// A negative quota is shown as 0; for example, quota -3 displays "0" and quota 4 displays
		// "4".
		if(product.quota < 0){
			allquota = 0;
		}
		mViewHolder.addLianxibaoCount.setText(allquota+"");

		//设置价格
		if(product.score_points != -1) {
			mViewHolder.addLianxibaoOldPrice.setVisibility(View.GONE);
			mViewHolder.addLianxibaoNewPrice.setVisibility(View.VISIBLE);
			mViewHolder.addLianxibaoNewPrice.setText(product.score_points + " 积分");
		}else if(product.price == -1 && product.alt_price == -1){
			mViewHolder.addLianxibaoNewPrice.setVisibility(View.GONE);
			mViewHolder.addLianxibaoOldPrice.setVisibility(View.GONE);
		}else{
			mViewHolder.addLianxibaoOldPrice.setVisibility(View.VISIBLE);
			mViewHolder.addLianxibaoNewPrice.setVisibility(View.VISIBLE);
			if(product.alt_price == -1){
				mViewHolder.addLianxibaoNewPrice.setText("\u00a5 " + product.price );
				mViewHolder.addLianxibaoOldPrice.setVisibility(View.GONE);

			}else if(product.price == -1){
				mViewHolder.addLianxibaoNewPrice.setText("\u00a5 " + product.alt_price );
				mViewHolder.addLianxibaoOldPrice.setVisibility(View.GONE);

			}else if(product.price != -1 && product.alt_price != -1){
				mViewHolder.addLianxibaoNewPrice.setText("\u00a5 " + product.alt_price );
				mViewHolder.addLianxibaoOldPrice.setText("价值 \u00a5 " + product.price);
			}
		}

		//设置时间
		Date date = new Date();
		// The start date is always today, formatted without leading zeros on month and day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.M.d");
		String startdate = formatter.format(date);
		Log.info(product.expire_time +  ">>>>>>>>>>>>" + product.activedays);
		String enddate = "";
		// A non-empty expire_time takes precedence and is parsed by dateFormat. Otherwise a
		// positive activedays gives today plus that many days through TimeUtil. If neither
		// applies, enddate stays empty and the text ends right after the dash.
		if(!TextUtils.isEmpty(product.expire_time)){
			enddate = dateFormat(product.expire_time);
		}else{
			if(product.activedays > 0){
				enddate = TimeUtil.formDateToDayFormatString(date,product.activedays, "yyyy.M.d");
			}
		}
		mViewHolder.addLianxibaoDate.setText("有效时间：" + startdate + "－" + enddate);
	}

	/**
	 *  修改标准附颜色
	 *
	 * */
	private void changeViewColor(MyViewHolder mViewHolder, boolean isSellOut) {
		//分割线
		mViewHolder.addLianxibaoLine.setBackgroundResource(isSellOut ? R.drawable.add_lianxike_line_hui : R.drawable.add_lianxike_line);
		//背景
		mViewHolder.addLianxibaoListItemRoot.setBackgroundResource(isSellOut ? R.drawable.add_lianxike_bg_hui : R.drawable.add_lianxike_bg);
		mViewHolder.addLianxibaoBuy.setBackgroundResource(isSellOut ? R.drawable.add_lianxike_button_hui : R.drawable.add_lianxike_button);
		//字
		mViewHolder.addLianxibaoName.setTextColor(isSellOut ? Color.parseColor("#b8b8b8") : Color.parseColor("#a97940"));
		mViewHolder.addLianxibaoCenterLine.setBackgroundColor(isSellOut ? Color.parseColor("#b8b8b8") : Color.parseColor("#a97940"));
		mViewHolder.addLianxibaoCount.setTextColor(isSellOut ? Color.parseColor("#b8b8b8") : Color.parseColor("#a97940"));
		mViewHolder.addLianxibaoCountUnit.setTextColor(isSellOut ? Color.parseColor("#b8b8b8") : Color.parseColor("#a97940"));
		mViewHolder.addLianxibaoDate.setTextColor(isSellOut ? Color.parseColor("#b8b8b8") : Color.parseColor("#a97940"));
		mViewHolder.addLianxibaoKucun.setTextColor(isSellOut ? Color.parseColor("#b8b8b8") : Color.parseColor("#a97940"));

		// The line breaks stack the characters vertically on the narrow button.
		mViewHolder.addLianxibaoBuy.setText(isSellOut ? "已\n售\n完" : "购\n\n买");
		mViewHolder.addLianxibaoBuy.setEnabled(!isSellOut);
	}

	/**
	 * Parses a timestamp with a numeric zone offset, such as +0800, and reformats it as yyyy.M.d
	 * in the device's default time zone. If parsing fails it prints the stack trace and returns
	 * the empty string, so the date range shows no end date.
	 */
	public String dateFormat(String date){
		String end = "";
		SimpleDateFormat dst = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			Date d = dst.parse(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.d");
			end = sdf.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return end;
	}


	/**
	 * Runs once per inflated row. It caches each view in the holder and then applies text sizes,
	 * paddings and layout sizes given as raw numbers. Their scaling to the screen is done inside
	 * DisplayUtil and ViewUtils.
	 */
	private void initView(View view, MyViewHolder mViewHolder) {
		//联系宝名称
		mViewHolder.addLianxibaoName = (TextView) view.findViewById(R.id.add_lianxibao_name);
		//标准附的编号
		mViewHolder.addLianxibaoNumber = (TextView)view.findViewById(R.id.add_lianxibao_number);
		//最多可以绑定课程
		mViewHolder.addLianxibaoCount = (TextView)view.findViewById(R.id.add_lianxibao_count);
		//新价格
		mViewHolder.addLianxibaoNewPrice = (TextView)view.findViewById(R.id.add_lianxibao_new_price);
		//旧价格
		mViewHolder.addLianxibaoOldPrice = (TextView)view.findViewById(R.id.add_lianxibao_old_price);
		//有效时间
		mViewHolder.addLianxibaoDate = (TextView)view.findViewById(R.id.add_lianxibao_date);
		//点击购买
		mViewHolder.addLianxibaoBuy = (Button)view.findViewById(R.id.add_lianxibao_buy);
		//默认Item背景
		mViewHolder.addLianxibaoListItemRoot = (LinearLayout)view.findViewById(R.id.add_lianxibao_list_item_root);
		//默认Item框左边
		mViewHolder.addLianxibaoListItemLeft = (LinearLayout)view.findViewById(R.id.add_lianxibao_list_item_left);
		//最多可以绑定课程 个数（单位）
		mViewHolder.addLianxibaoCountUnit = (TextView)view.findViewById(R.id.add_lianxibao_count_unit);
		//分割线
		mViewHolder.addLianxibaoLine = (ImageView)view.findViewById(R.id.add_lianxibao_line);
		//左右部分线
		mViewHolder.addLianxibaoCenterLine = view.findViewById(R.id.add_lianxibao_center_line);
		//库存
		mViewHolder.addLianxibaoKucun = (TextView)view.findViewById(R.id.add_lianxibao_kucun);

		//屏宽适配
		mViewHolder.addLianxibaoListItemLeft.setPadding((int) DisplayUtil.widthpx2px(37), (int) DisplayUtil.heightpx2px(20), (int) DisplayUtil.widthpx2px(37), 0);
		mViewHolder.addLianxibaoName.setTextSize(DisplayUtil.px2sp(31));
		mViewHolder.addLianxibaoNumber.setTextSize(DisplayUtil.px2sp(19));
		mViewHolder.addLianxibaoCount.setTextSize(DisplayUtil.px2sp(57));
		mViewHolder.addLianxibaoCountUnit.setTextSize(DisplayUtil.px2sp(17));
		mViewHolder.addLianxibaoNewPrice.setTextSize(DisplayUtil.px2sp(24));
		mViewHolder.addLianxibaoOldPrice.setTextSize(DisplayUtil.px2sp(14));
		mViewHolder.addLianxibaoDate.setTextSize(DisplayUtil.px2sp(20));
		mViewHolder.addLianxibaoBuy.setTextSize(DisplayUtil.px2sp(30));
		mViewHolder.addLianxibaoKucun.setTextSize(DisplayUtil.px2sp(20));

		// Draws the old price struck through; setPaintFlags sets the whole flag set to this value.
		mViewHolder.addLianxibaoOldPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		ViewUtils.setViewLayoutParams(mViewHolder.addLianxibaoListItemRoot,-1,262, new float[]{23,20,23});
		ViewUtils.setViewLayoutParams(mViewHolder.addLianxibaoListItemLeft,	511,215,new float[]{25});
		ViewUtils.setViewLayoutParams(mViewHolder.addLianxibaoLine,3,215,new float[]{12});
		ViewUtils.setViewLayoutParams(mViewHolder.addLianxibaoBuy,93,215,new float[]{12});
		ViewUtils.setViewLayoutParams(mViewHolder.addLianxibaoCenterLine,-1,3,new float[]{0,12,0,10});
	}

	/**
	 * -1 means no buy tap has happened yet, and the handler ignores any message until one has.
	 */
	private int buyIndex = -1;//记录点击那个购买按钮的下标
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the adapter, and handleMessage runs on that thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.info(">>>>>>>>>>>.handleMessage msg:" + msg);
			super.handleMessage(msg);
			// The loader is hidden before the result is checked, so it is dismissed on success and
			// failure alike.
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			if(buyIndex != -1) {
				// The product is fetched again by the stored index when the reply arrives, so it
				// reflects the list's contents at that moment.
				Product product = mList.get(buyIndex);

				if (msg.what == 0 && unionGlobalData != null && product != null) {
					CommonLibLiveLecture.openPurchasePayPage(unionGlobalData,null,product,null);
				} else {
					MyToast.show("无法购买！", Toast.LENGTH_SHORT);
				}
			}
		}
	};

	/**
	 * Holds one row's views so findViewById and the sizing in initView run only when a row is
	 * inflated, not on every bind.
	 */
	private static class MyViewHolder{
		//联系宝名称
		private TextView addLianxibaoName;
		//标准附编号
		private TextView addLianxibaoNumber;
		//最多可以绑定课程
		private TextView addLianxibaoCount;
		//新价格
		private TextView addLianxibaoNewPrice;
		//旧价格
		private TextView addLianxibaoOldPrice;
		//有效时间
		private TextView addLianxibaoDate;
		//点击购买
		private Button addLianxibaoBuy;
		//默认Item背景
		private LinearLayout addLianxibaoListItemRoot;
		//默认Item框左边
		private LinearLayout addLianxibaoListItemLeft;
		//最多可以绑定课程 个数（单位）
		private TextView addLianxibaoCountUnit;
		//分割线
		private ImageView addLianxibaoLine;
		//左右部分线
		private View addLianxibaoCenterLine;
		//库存
		private TextView addLianxibaoKucun;
	}

}
