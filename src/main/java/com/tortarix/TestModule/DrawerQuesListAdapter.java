/*
 * Backs the question drawer of PracticeQuizActivity with one row or grid cell per Question,
 * showing the 1-based question number, greyed until the question is attempted. mType is fixed when
 * a holder is created and read again on every bind: 2 selects the grid layout with a mark icon, 1
 * the list layout that adds the question text and mark icon, and any other value gives the list
 * layout with only the number coloured. A tap reads the adapter position stored in the tapped
 * view's tag and passes it to PracticeQuizActivity.setQuestionNo.
 */
package com.tortarix.TestModule;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarix.R;

import java.util.ArrayList;

public class DrawerQuesListAdapter extends RecyclerView.Adapter<DrawerQuesListAdapter.MyViewHolder> {
	
	private ArrayList<Question> mQuestionList;
	private Context mContext;
	private int mQuesNos;
	private int mType;
	
	/**
	 * One listener is shared by every item; it can tell items apart only through the tag that
	 * onBindViewHolder writes, and it requires mContext to be a PracticeQuizActivity or the cast
	 * throws ClassCastException.
	 */
	private View.OnClickListener mItemClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position=(Integer)v.getTag();
            ((PracticeQuizActivity)mContext).setQuestionNo(position);

		}
	};

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public TextView ques_title;
		public ImageView markedView;

		public MyViewHolder(View view){
			super(view);
			title=(TextView)view.findViewById(R.id.ques_list_no);
			ques_title=(TextView)view.findViewById(R.id.ques_title);
			markedView=(ImageView) view.findViewById(R.id.mark_image);
		}
	}

	public DrawerQuesListAdapter(ArrayList<Question> questionList,Context context,int type){
        mQuestionList=questionList;
		mContext=context;
		mType=type;
	}

	/**
	 * Existing holders keep the layout they were inflated with, so after a change only newly
	 * created holders use the other layout, while binding switches at once; a full reset (for
	 * example setting the adapter again) is needed for a clean switch.
	 */
	public void setmType(int mType)
	{
		this.mType = mType;

	}
	public int getmType()
    {
		return mType;
    }

	@Override
	public DrawerQuesListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

		View itemView;
		if(mType==2)
			itemView= LayoutInflater.from(parent.getContext())
					.inflate(R.layout.drawer_ques_grid_item,parent,false);
		else itemView= LayoutInflater.from(parent.getContext())
				.inflate(R.layout.drawer_ques_list_item,parent,false);

		return new MyViewHolder(itemView);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		// The tag is rewritten on each bind because holders are recycled; a stale tag would make a
		// tap jump to the question the holder showed before.
		holder.itemView.setTag(position);
		holder.itemView.setOnClickListener(mItemClickListener);
		// Integer addition happens before string concatenation, so position 0 displays "1" and
		// position 9 displays "10".
		holder.title.setText(position+1+"");	

		if(mQuestionList.get(position).getAttempted()==true){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
			
		}
		else {
			holder.title.setTextColor(mContext.getResources().getColor(R.color.ques_grey1));
		}


		if(mType==2)
        {
        	if(mQuestionList.get(position).getMarked()==true)holder.markedView.setVisibility(View.VISIBLE);
        	else holder.markedView.setVisibility(View.INVISIBLE);
        }
        if(mType==1)
        {
        	String text;
        	if(PracticeQuizActivity.isHindi)text = mQuestionList.get(position).getmTextQuesHindi();
        	else text= mQuestionList.get(position).getmTextQues();

        	// Only one leading newline is removed, so text beginning with "\n\nQ" is shown as
        	// "\nQ".
        	if (text.startsWith("\n"))text=text.substring(1);

            holder.ques_title.setText(text);

            if(mQuestionList.get(position).getMarked()==true)holder.markedView.setVisibility(View.VISIBLE);
            else holder.markedView.setVisibility(View.INVISIBLE);

            if(mQuestionList.get(position).getAttempted()==true)
                    holder.ques_title.setTextColor(mContext.getResources().getColor(R.color.black));
            else holder.ques_title.setTextColor(mContext.getResources().getColor(R.color.ques_grey1));

        }
	}

	@Override
	public int getItemCount() {
		return mQuestionList.size();
	}


}
