/*
 * Shows survey questions in a RecyclerView, each as numbered text plus an answer area built from
 * the question type, and pre-fills answers from earlier responses. The constructor turns the
 * response list into the static responsesHashmap, keyed by question id. onBindViewHolder reads
 * that map to decide, per row, which option to check or which text to show. Radio groups snap back
 * to their stored choice and text fields are disabled. Because the map is static and cleared on
 * construction, building a new adapter replaces the answers seen by every existing instance.
 */
package com.brilarix.remedi_mobile.nurse.Survey;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neurosynaptic.myremedi_d2h.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RecycAdapter extends RecyclerView.Adapter<RecycAdapter.ViewHolder> {

    Activity activity;
    private final List<Question> arraylist;
    final List<SurveyResponse> arrayListResponse;
    /**
     * Set to the row being bound on each onBindViewHolder call, so it holds whichever question was
     * bound last.
     */
    Question question;
    Question question1;
    SurveyResponse surveyResponse;
    /**
     * One map shared by all instances, cleared by each constructor before filling. Values are the
     * answer text for text answers and otherwise the chosen option id as a string.
     */
    static HashMap<Integer, String> responsesHashmap = new HashMap<>();
    String houseHoldIdForQuestion = "1234";
    Set<Integer> setOfCheckedRadio = new HashSet<Integer>();

    public RecycAdapter(Activity activity, List<Question> arraylist,List<SurveyResponse> responses) {
        this.activity = activity;
        this.arraylist = arraylist;
        this.arrayListResponse = responses;
        responsesHashmap.clear();

        if(houseHoldIdForQuestion != null && !houseHoldIdForQuestion.isEmpty()){
            System.out.println("houseHoldId "+houseHoldIdForQuestion);
            if(arrayListResponse != null && !arrayListResponse.isEmpty() && arrayListResponse.size() > 0) {
                // A later response with the same question id overwrites an earlier one, so a
                // question answered with several checkboxes keeps only the last id: responses
                // (7,"2") then (7,"4") leave 7 mapped to "4".
                for (int l = 0; l < this.arrayListResponse.size(); l++) {
                    surveyResponse = new SurveyResponse();
                    surveyResponse = arrayListResponse.get(l);
                    // answer_id must be non-null here. A response whose answer_id is "text" in any
                    // case contributes its answer_text, and all others contribute the answer_id,
                    // later parsed as an option number.
                    if (surveyResponse.getAnswer_id().equalsIgnoreCase("text")) {
                        responsesHashmap.put(surveyResponse.getQuestion_id(), surveyResponse.getAnswer_text());
                    } else {
                        responsesHashmap.put(surveyResponse.getQuestion_id(), surveyResponse.getAnswer_id());
                    }
                }
                System.out.println("responses: " + responsesHashmap.toString());
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RadioGroup rgp;
        TextView textView1, textView2, textView3, textView4;
        EditText editText;
        LinearLayout linearLayoutRow;

        public ViewHolder(View view) {
            super(view);
            textView1 = (TextView) view.findViewById(R.id.quesId);
            textView2 = (TextView) view.findViewById(R.id.ques);
            textView3 = (TextView) view.findViewById(R.id.answertext);
            textView4 = (TextView) view.findViewById(R.id.category_ques);
            editText = (EditText) view.findViewById(R.id.answerField);
            rgp = (RadioGroup) view.findViewById(R.id.radio_group);
            // Options are added to this group at bind time, stacked one below another.
            rgp.setOrientation(LinearLayout.VERTICAL);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.question, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecycAdapter.ViewHolder viewHolder, final int position) {
        // Each bind appends option views to rgp with addView; keeping holders out of the recycle
        // pool means a row never gets a second set of options on top of the first.
        viewHolder.setIsRecyclable(false);




        question = arraylist.get(position);
        // Options are separated by "~~": "Yes~~No" gives "Yes" and "No", which become controls
        // with ids 1 and 2.
        String str[] = question.getAnswer().split("~~");
        System.out.println("questIdee " + question.getQuestion_id());
        System.out.println("clickradio:1 " + responsesHashmap.get(question.getQuestion_id()));

        if(question != null){
            if (question.getType().equalsIgnoreCase("radio")) {
                if (responsesHashmap != null && responsesHashmap.get(question.getQuestion_id()) != null) {

                    for (int i = 0; i < str.length; i++) {
                        final RadioButton rb = new RadioButton(activity);
                        // Ids start at 1 so a stored answer maps straight to an option: a stored
                        // "2" checks the second option.
                        rb.setId(i + 1);
                        rb.setTextColor(Color.WHITE);
                        rb.setHighlightColor(Color.WHITE);
                        rb.setText(str[i]);
                        viewHolder.rgp.addView(rb);
                    }

                    if (responsesHashmap.containsKey(question.getQuestion_id())) {
                        // parseInt throws on a non-numeric stored value, so radio answers must be
                        // option numbers.
                        viewHolder.rgp.check(Integer.parseInt(responsesHashmap.get(question.getQuestion_id())));
                        // keep the stored answer selected; the group is read-only
                        final int checked = viewHolder.rgp.getCheckedRadioButtonId();
                        viewHolder.rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                viewHolder.rgp.check(checked);
                            }
                        });
                        System.out.println("containsquestion: " + question.getQuestion_id());
                    }
                } else {

                    for (int i = 0; i < str.length; i++) {
                        RadioButton rb = new RadioButton(activity);
                        rb.setId(i + 1);
                        rb.setTextColor(Color.WHITE);
                        rb.setHighlightColor(Color.WHITE);
                        rb.setText(str[i]);
                        viewHolder.rgp.addView(rb);
                    }
                    viewHolder.rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            // No button has id 0, since ids start at 1, so each tap is answered by
                            // checking an id that matches no option.
                            radioGroup.check(0);
                        }
                    });
                }
            }
        }

        if(question != null){
            if (question.getType().equalsIgnoreCase("text")) {

                // Both branches show the field and disable it; only an answered question gets its
                // stored text filled in.
                if (responsesHashmap != null && responsesHashmap.get(question.getQuestion_id()) != null) {
                    viewHolder.editText.setVisibility(View.VISIBLE);
                    System.out.println("hashedit "+question.getQuestion_id());
                    viewHolder.editText.setText(responsesHashmap.get(question.getQuestion_id()));
                    viewHolder.editText.setEnabled(false);
                } else {
                    viewHolder.editText.setVisibility(View.VISIBLE);
                    viewHolder.editText.setEnabled(false);
                }
            }
        }

        if(question != null){
            if (question.getType().equalsIgnoreCase("checkbox")) {
                // Same id scheme as the radio buttons: option k gets id k+1, and the stored id
                // picks which box to tick.
                if (responsesHashmap != null && responsesHashmap.get(question.getQuestion_id()) != null) {
                    for (int checkadd = 0; checkadd < str.length; checkadd++) {
                        CheckBox cb = new CheckBox(activity);
                        cb.setId(checkadd + 1);
                        cb.setText(str[checkadd]);
                        viewHolder.rgp.addView(cb);
                    }
                    if (responsesHashmap.containsKey(question.getQuestion_id())) {
                        // The box is looked up by id inside this row's group. An id beyond the
                        // option count finds nothing, hence the null check: with 3 options, a
                        // stored "5" ticks none.
                        CheckBox storedBox = (CheckBox) viewHolder.rgp.findViewById(Integer.parseInt(responsesHashmap.get(question.getQuestion_id())));
                        if (storedBox != null) {
                            storedBox.setChecked(true);
                        }
                        System.out.println("containsquestionche: " + question.getQuestion_id());
                    }
                } else {
                    for (int k = 0; k < str.length; k++) {
                        System.out.println("insideforchk: ");

                        final CheckBox checkbox = new CheckBox(activity);
                        checkbox.setId(k + 1);
                        checkbox.setText(str[k]);
                        viewHolder.rgp.addView(checkbox);
                        // position is captured from this bind, so the listener reports the
                        // question of the row it was created for.
                        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (compoundButton.isChecked()) {
                                    question1 = arraylist.get(position);
                                    System.out.println("forCheckboxchecked: " + question1.getQuestion_id() + " " + compoundButton.getId());
                                } else {
                                    question1 = arraylist.get(position);
                                    System.out.println("forCheckboxunchecked: " + question1.getQuestion_id() + " " + compoundButton.getId());
                                    // Only unchecking touches setOfCheckedRadio, removing the
                                    // box's option id.
                                    setOfCheckedRadio.remove(compoundButton.getId());
                                }
                            }
                        });
                    }
                }
            }
        }

        // Rows are numbered from 1: position 0 shows "1. ".
        viewHolder.textView1.setText((position + 1) + ". ");

        String display_str = new String();
        // an optional category precedes the question text, separated by '~'
        String question_str = question.getQuestion();
        if (question_str != null) {
            if (question_str.contains("~")) {
                // Part 0 goes to textView4 and part 1 to textView2. For example, "Diet~Do you eat
                // fish?" puts "Diet" in textView4 and "Do you eat fish?" in textView2.
                String[] questionStr = question_str.split("~");
                String ques = questionStr[0];
                String category = questionStr[1];

                if (ques != null) {
                    viewHolder.textView4.setVisibility(View.VISIBLE);
                    viewHolder.textView4.setText(ques);
                }
                viewHolder.textView2.setText(category);
            } else {
                // GONE also frees the category view's space in the row.
                viewHolder.textView4.setVisibility(View.GONE);
                viewHolder.textView2.setText(question_str);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per question; the responses list does not affect the count.
        return arraylist.size();
    }
}
