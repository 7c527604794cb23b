/*
 * Draws a floor-by-room grid: each list row is one floor, built as a horizontal run of room cells
 * grouped by unit, with a divider before each unit. updateData must run first, since it sets the
 * unit sizes and total room count that initNewView uses to build cells. getView then calls
 * fillData, which marks in the shared roomExist array the cells this floor uses, and the remaining
 * cells are hidden. Each cell's number and color come from summing the room's intent totals over
 * the selected purchase intents. Tapping a cell passes its house id to OnHouseItemClickListener.
 */
package com.lorrilio.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrilio.bean.WillHouseListNewBean;
import com.lorrilio.view.R;

import java.util.List;

public class LvInfoAdapter extends BaseAdapter {
	private String LOG_TAG = LvInfoAdapter.class.getName();
	public List<WillHouseListNewBean.Floors> data;
	private Context context;
	/**
	 * Scratch flags, one per room column, shared by all rows. fillData rewrites them for the floor
	 * being bound and getView reads them right after.
	 */
	private boolean[] roomExist;
	private LinearLayout.LayoutParams dividerLP;
	private int[] unitRoomCounts;
	private int roomCount;
	private OnHouseItemClickListener listener;
	private List<Integer> selectIntentBuy;
	private int roomItemDividerPadding = 0;
	private int roomItemWidth = 0;
	private int bgColorNone = 0;
	private int bgColorLittle = 0;
	private int bgColorMore = 0;

	public LvInfoAdapter(Context context, OnHouseItemClickListener listener) {
		this.context = context;
		this.listener = listener;

		Resources res = context.getResources();
		roomItemWidth = (int) res.getDimension(R.dimen.room_item_width);
		roomItemDividerPadding = (int) context.getResources().getDimension(R.dimen.room_item_divider_padding);
		dividerLP = new LinearLayout.LayoutParams(roomItemDividerPadding, LinearLayout.LayoutParams.MATCH_PARENT);

		bgColorNone = res.getColor(R.color.color_f0f0f0);
		bgColorLittle = res.getColor(R.color.color_d8c81a);
		bgColorMore = res.getColor(R.color.color_dd5555);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新单元内容 selectList,当前选中的购买意向
	 * 
	 * @param unitRooms
	 */
	public void updateData(List<WillHouseListNewBean.Floors> list, List<WillHouseListNewBean.UnitBean> unitRooms, List<Integer> selectIntentBuy) {

		// Unit sizes are summed into roomCount: units of 3 and 2 rooms give unitRoomCounts {3, 2}
		// and roomCount 5. A null unitRooms keeps the previous layout.
		if (unitRooms != null) {
			int size = unitRooms == null ? 0 : unitRooms.size();
			unitRoomCounts = new int[size];
			roomCount = 0;
			for (int i = 0; i < size; i++) {
				unitRoomCounts[i] = unitRooms.get(i).unitRoomCount;
				roomCount += unitRoomCounts[i];
			}
			roomExist = new boolean[roomCount];
		}

		this.selectIntentBuy = selectIntentBuy;
		this.data = list;

		notifyDataSetChanged();
	}

	/**
	 * 更新购买意向
	 * 
	 * @param select
	 */
	public void updateIntentBuy(List<Integer> select) {
		this.selectIntentBuy = select;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// 格子数变了（换了楼栋）时旧行的格子对不上，重建
		if (convertView == null || ((ViewHolder) convertView.getTag()).roomItems.length != roomCount) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_good_info, null);
			holder = initNewView((ViewGroup) convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fillData(holder, data.get(position));

		// Cells this floor does not use are set INVISIBLE rather than GONE, so they keep their
		// width and the columns stay aligned across floors.
		for (int i = 0; i < roomCount; i++) {
			setViewVisible(holder.roomItems[i].contentViewGroup, roomExist[i], false);
		}
		return convertView;
	}

	/**
	 * 初始化新view
	 */
	private ViewHolder initNewView(ViewGroup convertView) {

		ViewHolder viewHolder = new ViewHolder(roomCount);
		// 当前元素个数
		int unitAddCount = 0;
		int unitIndex = 0;
		for (int i = 0; i < roomCount; i++) {

			// A divider goes in before the first cell of each unit; with unitRoomCounts {3, 2},
			// dividers sit before cells 0 and 3.
			if (unitAddCount == 0) {
				View view = new View(context);
				view.setLayoutParams(dividerLP);
				convertView.addView(view);
			}

			RoomItem roomItem = new RoomItem();
			roomItem.contentViewGroup = View.inflate(context, R.layout.room_item_view, null);
			LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(roomItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			roomItem.contentViewGroup.setLayoutParams(tv_lp);
			convertView.addView(roomItem.contentViewGroup);

			roomItem.roomTv = (TextView) roomItem.contentViewGroup.findViewById(R.id.room_tv);
			roomItem.numTv = (TextView) roomItem.contentViewGroup.findViewById(R.id.num_tv);

			viewHolder.roomItems[i] = roomItem;

			unitAddCount++;
			// Once the counter reaches the current unit's size it resets and the next unit starts.
			// The length check stops unitIndex from advancing past the last unit.
			if (unitIndex < unitRoomCounts.length && unitAddCount == unitRoomCounts[unitIndex]) {
				unitAddCount = 0;
				unitIndex++;
			}
			roomItem.contentViewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e(LOG_TAG, roomItem.foolsIndex + "  roomIndex:" + roomItem.roomIndex);

					// The house id is read from the cell's tag, which fillData sets, so a recycled
					// cell reports the room it currently shows. Empty ids are not forwarded.
					String house_id = (String) v.getTag();
					if (listener != null && !TextUtils.isEmpty(house_id)) {
						listener.OnClick(v, house_id);
					}

				}
			});
		}
		return viewHolder;
	}

	/**
	 * 装载数据
	 * 
	 * @param holder
	 * @param floor
	 */
	private void fillData(ViewHolder holder, WillHouseListNewBean.Floors floor) {
		// Every flag is cleared first so that columns used by the previous floor do not stay
		// visible.
		for (int i = 0; i < roomCount; i++) {
			roomExist[i] = false;
		}

		for (WillHouseListNewBean.RoomInfo room : floor.roomInfos) {

			// Rooms are placed by their x column; an x at or beyond roomCount has no cell and is
			// skipped.
			if (room.x < roomCount) {

				roomExist[room.x] = true;
				holder.roomItems[room.x].roomTv.setText(room.roomCode + "");
				holder.roomItems[room.x].roomIndex = room.roomIndex;
				holder.roomItems[room.x].foolsIndex = floor.floorIndex;
				holder.roomItems[room.x].contentViewGroup.setTag(room.houseId + "");

				// 购买意向的数量
				int scount = selectIntentBuy == null ? 0 : selectIntentBuy.size();
				int allNum = 0;
				for (int j = 0; j < scount; j++) {
					allNum += room.intentTotal[selectIntentBuy.get(j) - 1];
				}
				if (allNum > 0) {
					holder.roomItems[room.x].numTv.setText(allNum + "");
				} else {
					holder.roomItems[room.x].numTv.setText("");
				}

				int bgColor;
				// More than 3 intents picks bgColorMore, 1 to 3 picks bgColorLittle, and 0 picks
				// bgColorNone; the 4 from the example above gives bgColorMore.
				if (allNum > 3) {
					bgColor = bgColorMore;
				} else if (allNum > 0) {
					bgColor = bgColorLittle;
				} else {
					bgColor = bgColorNone;
				}
				holder.roomItems[room.x].roomTv.setBackgroundColor(bgColor);// 房间号
				holder.roomItems[room.x].numTv.setBackgroundColor(bgColor);// 意向数

			}
		}
	}

	/**
	 * 设置view是否可见 , 如果不显示是否占位置
	 */
	private void setViewVisible(View view, boolean viewVisible, boolean isGone) {
		int visibility;
		if (viewVisible) {
			visibility = View.VISIBLE;
		} else {
			if (isGone) {
				visibility = View.GONE;
			} else {
				visibility = View.INVISIBLE;
			}
		}

		// setVisibility is called only when the value actually changes.
		if (view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	class ViewHolder {

		RoomItem[] roomItems;

		public ViewHolder(int roomCount) {
			roomItems = new RoomItem[roomCount];
		}

	}

	class RoomItem {
		TextView roomTv;
		View contentViewGroup;
		TextView numTv;
		int foolsIndex;
		int roomIndex;
	}

	public interface OnHouseItemClickListener {
		public void OnClick(View v, String house_id);
	}
}
