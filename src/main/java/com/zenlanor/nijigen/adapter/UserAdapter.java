/*
 * Drives a user page list with a fixed 33 rows: row 0 is a header, row 1 a works title, and rows 2
 * to 32 are works items. Each row type is inflated from its own layout. The three holder types
 * keep no views and the bind step sets nothing, so rows show their layouts as inflated.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.nijigen.R;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private LayoutInflater inflater;
	private Context context;


	/**
	 * View type ids that getItemViewType returns and onCreateViewHolder switches on.
	 */
	private final int typeHeader = 0;
	private final int typeWorksTitle = 1;
	private final int typeWorks = 2;

	public UserAdapter(Context context){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends on position alone: 0 gives typeHeader, 1 gives typeWorksTitle, and
		// anything else gives typeWorks. The initial 2 is always replaced.
		int type = 2;
		if(position == 0){
			type = typeHeader;
		}else if(position == 1){
			type = typeWorksTitle;
		}else {
			type = typeWorks;
		}
		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View itemView;
		switch (viewType){
			case typeHeader:
				itemView = inflater.inflate(R.layout.item_user_header, parent, false);
				holder = new HeaderHolder(itemView);
				break;
			case typeWorksTitle:
				itemView = inflater.inflate(R.layout.item_user_works_title, parent, false);
				holder = new WorksTitleHolder(itemView);
				break;
			case typeWorks:
				itemView = inflater.inflate(R.layout.item_user_works, parent, false);
				holder = new WorksHolder(itemView);
				break;
		}
		// holder stays null only for a type outside the three constants.
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof HeaderHolder) {

		} else if (holder instanceof WorksTitleHolder) {

		} else if (holder instanceof WorksHolder) {

		}

	}

	@Override
	public int getItemCount() {
		// The count is fixed and does not depend on any data: 1 header, 1 title and 31 works rows.
		return 33;
	}

	public class WorksHolder extends RecyclerView.ViewHolder{

		public WorksHolder(View itemView) {
			super(itemView);
		}
	}

	public class WorksTitleHolder extends RecyclerView.ViewHolder{

		public WorksTitleHolder(View itemView) {
			super(itemView);
		}
	}

	/*头部*/
	public class HeaderHolder extends RecyclerView.ViewHolder{


		public HeaderHolder(View itemView) {
			super(itemView);

		}
	}

}
