/*
 * Adapter for a RecyclerView that shows the numbers 1 to N, where N is the count passed in, and
 * nothing else. Each number is a TextView that carries its zero-based position as a tag. A tap
 * casts the context to PracticeQuizActivity and calls viewQuestionNo with that position. Even
 * numbers get a coloured background tint.
 */
package com.tortarix.TestModule;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortarix.R;

public class QuestionNoListAdapter extends RecyclerView.Adapter<QuestionNoListAdapter.MyViewHolder>
{

    /**
     * getItemCount returns this, the question count given to the constructor.
     */
    private int mQuesNos = 15;
    /**
     * Used for colour resources, and cast to PracticeQuizActivity on every click. Any other kind
     * of context throws ClassCastException on the first tap.
     */
    private Context mContext;

    /**
     * A single listener shared by all rows. It reads the position from the view's tag instead of
     * capturing it, so recycled rows report their current position.
     */
    View.OnClickListener listItemClickListener = new View.OnClickListener() {
        public void onClick(View view)
        {
            ((PracticeQuizActivity) mContext).viewQuestionNo((int)view.getTag());
        }
    };


    public QuestionNoListAdapter(int noOfQues, Context context)
    {
        mContext = context;
        mQuesNos = noOfQues;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.ques_no);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ques_no_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * setBackgroundTintList needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) 
    {
        // The tag is reset on every bind because holders are reused for different positions.
        holder.title.setTag(position);
        holder.title.setOnClickListener(listItemClickListener);
        // Single-digit numbers get a leading space so they line up with two-digit ones. Position 8
        // shows " 9" and position 9 shows "10".
        if(position < 9)
            holder.title.setText(" "+(position+1));
        else
            holder.title.setText(""+(position+1));

        // Tinting uses the one-based number. 4 and 8 (multiples of 4) turn red, 2 and 6 turn
        // green, and odd numbers keep the layout's background.
        if((position+1) % 2 == 0) {
            if((position+1) % 4 == 0)
                holder.title.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.red_color)));
            else
                holder.title.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.green_color)));
        }

    }

    @Override
    public int getItemCount() 
    {
        return mQuesNos;
    }
}
