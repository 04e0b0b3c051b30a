/*
 * Lists the sessions of the plan that FormTitleAdapter put in ModelSingle. Rows are numbered from
 * 1 to the count in the size extra, and the first getComplete() of them are marked as completed.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talriren.entity.PlanForm;
import com.talriren.model.ModelSingle;

import java.util.ArrayList;
import java.util.List;

/**
 * One plan of a stage: its name, start and one row per session, the completed ones marked.
 */
public class ItemFormListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_form_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // FormTitleAdapter puts the chosen plan in ModelSingle and its total in "size".
        PlanForm.Plans plan = (PlanForm.Plans) ModelSingle.getInstance().getModel();
        // The extra is a string, so Integer.parseInt throws if it is not a whole number. A value
        // of 0 gives an empty list.
        int size = Integer.parseInt(getIntent().getStringExtra("size"));
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(plan.getName());
        TextView start = (TextView) findViewById(R.id.start);
        start.setText("开始时间：" + plan.getStart());

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            String row = "第" + (i + 1) + "次";
            // For example, size 4 and complete 2 give rows 1 and 2 marked and rows 3 and 4 plain.
            // A complete count above size marks every row.
            if (i < plan.getComplete()) {
                row = row + "  已完成";
            }
            rows.add(row);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
