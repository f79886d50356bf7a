/*
 * Backs a ListView of study-material titles and sends a tap on a row to a screen chosen by that
 * row's position. Rows 0 to 6 start an activity directly. Rows 7 and 8 go through getTopic, which
 * reads the "topics" node of Firebase Realtime Database and opens ContentOnlyActivity for the
 * topic with the matching id. Row 9 asks the host MainActivity to switch to current affairs. The
 * icon array and the click switch are both indexed by position, so they must follow the order of
 * the titles passed in.
 */
package com.tortarix;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class StudyMaterialAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    int[] rsID;
    String[] studyMaterialItems;
    private static final String[] directedURLs = {"https://www.studyportal.example/downloads/",
            "https://www.studyportal.example/civil-services-syllabus/",
            "https://www.studyportal.example/book-list-to-crack-civil-services-exam-without-coaching/"};

    /**
     * One icon per row, indexed by position in getView. With ten entries, a titles array longer
     * than ten makes getView throw ArrayIndexOutOfBoundsException.
     */
    public static final Integer[] images = {
            R.drawable.lecture_topics,
            R.drawable.courses,
            R.drawable.youtube_red,
            R.drawable.pdf,
            R.drawable.pdf,
            R.drawable.pdf,
            R.drawable.pdf,
            R.drawable.syllabus,
            R.drawable.booklist,
            R.drawable.news,
    };

    public StudyMaterialAdapter(Context context, String[] studyMaterialItems) {
        this.studyMaterialItems = studyMaterialItems;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.rsID = new int[]{R.drawable.circle};//resource ids


    }

    @Override
    public int getCount() {
        return studyMaterialItems.length;

    }

    @Override
    public String getItem(int position) {
        return studyMaterialItems[position];
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row. BaseAdapter's default
        // isEnabled returns true, so every row can still be tapped.
        return false;
                    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        // The first use of a row inflates the layout and stores its holder as the tag. Later uses
        // read the holder back instead of looking up the TextView again.
        if ( convertView== null) {
            convertView = inflater.inflate(R.layout.study_material_list_item, parent, false);
            myViewHolder= new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        }
        else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        final String text = getItem(position);
        // A new listener is set on every bind, so a recycled row routes by the position it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                switch (position) {

                    case -1:
                        intent.setClass(context, TopicActivity.class);
                        intent.putExtra("tabNo", 1);
                        context.startActivity(intent);
                        break;
                    case 0:
                        // opening new intent on clicking on each item, directing them to respective activity
                        intent.setClass(context, TopicActivity.class);
                        context.startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(context, CourseListActivity.class);
                        context.startActivity(intent);
                        break;
                    case 2:
                      intent.setClass(context, VideoListActivity.class);
                        context.startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(context, SampleWebViewActivity.class);
                        // Each web entry passes a numeric id, the page under "url_name" and a
                        // screen title to SampleWebViewActivity.
                        intent.putExtra("id", 8);
                        intent.putExtra("url_name", "https://www.studyportal.example/downloads/ncert-books/");
                        intent.putExtra("title", "NCERT Books");
                        context.startActivity(intent);
                        break;

                    case 4:
                        intent.setClass(context, SampleWebViewActivity.class);
                        intent.putExtra("id", 9);
                        intent.putExtra("url_name", "https://www.studyportal.example/downloads/topper-notes/");
                        intent.putExtra("title", "Topper Notes");
                        context.startActivity(intent);
                        break;

                    case 5:
                        intent.setClass(context, SampleWebViewActivity.class);
                        intent.putExtra("id", 11);
                        intent.putExtra("url_name", "https://www.studyportal.example/downloads/government-reports/");
                        intent.putExtra("title", "Government Reports");
                        context.startActivity(intent);
                        break;

                    case 6:

                        intent.setClass(context, SampleWebViewActivity.class);
                        intent.putExtra("id", 10);
                        intent.putExtra("url_name", "https://www.studyportal.example/downloads/previous-year-question-papers/");
                        intent.putExtra("title", "Previous Year Question Papers");
                        context.startActivity(intent);
                        break;

                    case 7:
                        // load topic 44 from the database and open it in ContentOnlyActivity
                        getTopic(44);
                        break;

                    case 8:
                        // Looks up topic 45 the same way as row 7, opening it once the database
                        // answers.
                        getTopic(45);
                        break;

                    // The context must be a MainActivity for this row, because it is cast to call
                    // changeToCurrentAffairFragments.
                    case 9:
                        ((MainActivity)context).changeToCurrentAffairFragments();
                        break;

                }
            }
        });

        myViewHolder.tvTitle.setText(text);
        // The row icon goes on the left and the arrow on the right; for example, position 2 gets
        // youtube_red.
        myViewHolder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(
                context.getResources().getDrawable(images[position] ),null,context.getResources().getDrawable(R.drawable.view_all_arrow),null);


        return convertView;
    }

    private class MyViewHolder {
        TextView tvTitle;

        public MyViewHolder(View item) {
            tvTitle = (TextView) item.findViewById(R.id.study_material_item);

        }
    }
    /**
     * The lookup is asynchronous, so the method returns before any data arrives, with topics[0]
     * still null. The result reaches the user only when the callback starts ContentOnlyActivity.
     * The field is set on every call so the callback can remove itself from it.
     */
    private Topics getTopic(final int tid) {

        databaseTopics = FirebaseDatabase.getInstance().getReference("topics");
        final Topics[] topics = new Topics[1];

        // addValueEventListener stays registered until the callback removes it after the first
        // answer.
        databaseTopics.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // look through all topics for the one with the requested id

                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each child is mapped onto Topics through its no-argument constructor and
                    // accessors. Every child whose id matches starts its own activity, so
                    // duplicate ids open several screens.
                    Topics topic = postSnapshot.getValue(Topics.class);

                    int id= topic.getId();
                    if(id==tid) {
                        Intent intent = new Intent();

                        intent.setClass(context, ContentOnlyActivity.class);
                        intent.putExtra("topicId", topic.getId());
                        intent.putExtra("title", topic.gettopicName());
                        intent.putExtra("thumbnail_url", topic.getthumbnailUrl());
                        intent.putExtra("courseName", topic.getcourseName());


                        // The whole record can travel as an extra because Topics implements
                        // Serializable, alongside the single fields put above.
                        intent.putExtra("Topics",topic);
                        context.startActivity(intent);

                    }

                }

                // One answer is enough: this listener is removed, so later changes to "topics"
                // open nothing, while the database client stays connected for other lookups.
                databaseTopics.removeEventListener(this);

            }

            // A cancelled read is ignored, so the tap opens nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return topics[0];

    }

    // reference to the "topics" node in the database

    private DatabaseReference databaseTopics;


}
