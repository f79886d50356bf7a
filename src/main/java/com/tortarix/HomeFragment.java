package com.tortarix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.tortarix.TestModule.PracticeQuestionFragment;
import com.tortarix.TestModule.PracticeQuiz;
import com.tortarix.TestModule.PracticeQuizListActivity;
import com.tortarix.TestModule.SpecialQuizListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home tab: the banner slider, the special-quiz strip with the way into all quizzes, and the
 * practice tab.
 */
public class HomeFragment extends Fragment {

    /** Sign-in type shared with the home screen's lists: -1 signed out, 0 Google, 1 Facebook, 2 direct. */
    public static int loginType = -1;

    private RecyclerView mSpecialQuizView;
    private ArrayList<PracticeQuiz> mSpecialQuizList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager bannerPager = (ViewPager) view.findViewById(R.id.banner_pager);
        bannerPager.setAdapter(new TestFragmentAdapter(getChildFragmentManager()));

        view.findViewById(R.id.all_quizzes_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PracticeQuizListActivity.class));
            }
        });
        mSpecialQuizView = (RecyclerView) view.findViewById(R.id.home_special_quiz_list);
        mSpecialQuizView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        getChildFragmentManager().beginTransaction().replace(R.id.home_practice_container, new PracticeQuestionFragment()).commit();
        loadSpecialQuizzes();
        return view;
    }

    /** Fills the strip from test/special, as PracticeQuizListActivity does; the adapter's context is MainActivity. */
    public void loadSpecialQuizzes() {
        String url = TortaRixLaunchActivity.APIUrlString + "test/special?subcategory=" + TortaRixLaunchActivity.categoryId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return;
                }
                int status_code = 0;
                try {
                    status_code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status_code == 401) {
                    TortaRixLaunchActivity.performStaticLogout(getActivity());
                    return;
                }
                try {
                    if (response.get("status").toString().equals("success")) {
                        JSONArray quizzes = response.getJSONArray("data");
                        mSpecialQuizList = new ArrayList<>();
                        for (int i = 0; i < quizzes.length(); i++) {
                            JSONObject quiz = quizzes.getJSONObject(i);
                            JSONObject eng = quiz.getJSONArray("testInLangDescs").getJSONObject(0);
                            JSONObject alt = quiz.getJSONArray("testInLangDescs").getJSONObject(1);
                            mSpecialQuizList.add(new PracticeQuiz(quiz.getInt("id"), quiz.getInt("countOfQuestions"), 0, 0,
                                    quiz.getInt("marksPerQuestion"), quiz.getInt("durationPerQuestion"), quiz.getInt("negativeMarkPerQuestion"),
                                    eng.getString("name"), eng.getString("syllabus"), eng.getString("info"),
                                    alt.getString("name"), alt.getString("syllabus"), alt.getString("info"), quiz.getString("type"),
                                    quiz.getString("startedAt"), quiz.getString("endedAt"), quiz.getInt("userTestAttemptCount"),
                                    false, quiz.getBoolean("locked"), quiz.getBoolean("specialQuiz")));
                        }
                        mSpecialQuizView.setAdapter(new SpecialQuizListAdapter(getActivity(), mSpecialQuizList));
                        int visibility = mSpecialQuizList.isEmpty() ? View.GONE : View.VISIBLE;
                        mSpecialQuizView.setVisibility(visibility);
                        getView().findViewById(R.id.home_special_title).setVisibility(visibility);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("content-type", "application/json");
                params.put("cookie", TortaRixLaunchActivity.mCookieID);
                return params;
            }
        };
        Volley.newRequestQueue(getActivity()).add(request);
    }

    /**
     * A quiz of the strip came back (MainActivity request 100), as PracticeQuizListActivity takes
     * it: the attempt is counted, and a special quiz tells when its report comes.
     */
    public void onQuizSubmitted(int resultCode, Intent data) {
        int position = data.getIntExtra("position", 0);
        PracticeQuiz quiz = mSpecialQuizList.get(position);
        quiz.setUserTestAttemptCount(quiz.getUserTestAttemptCount() + 1);
        quiz.setPartialAttempted(data.getBooleanExtra("isContinue", false));
        mSpecialQuizView.getAdapter().notifyItemChanged(position);
        if (resultCode == 101) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Your Quiz has been successfully submitted.")
                    .setPositiveButton("DONE", null);
            try {
                builder.setMessage("Your Report will be generated on\n" + new SimpleDateFormat("dd-MM-yyyy").format(
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(quiz.getmEndTime().replace("Z", "+00:00"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            builder.show();
        }
    }
}
