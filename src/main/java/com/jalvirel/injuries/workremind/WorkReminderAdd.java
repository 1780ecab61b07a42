/*
 * Creates or edits one work reminder. With no "Data" extra, saving inserts a new row. With a
 * WorkReminderBean extra, the form is prefilled from it and saving updates the row that has that
 * bean's ID. The date and remind type are chosen in dialogs and held in workDate and remindType.
 * The save handler copies them into a fresh bean with the name, the trimmed content and the
 * logged-in user's ID. A successful save finishes the activity; a failure shows a toast and stays.
 */
package com.jalvirel.injuries.workremind;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirel.injuries.BaseActivity;
import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;

import java.util.Calendar;

public class WorkReminderAdd extends BaseActivity {
    private EditText et_workName, et_workContent;
    private RelativeLayout item_workDate, item_workType;
    private TextView tv_workDate, tv_workType;
    private Button btn_saveWorkRemind;

    private WorkReminderBean data;
    private WorkDBManager dbManager;

    /**
     * Stays empty unless a date is picked or an edited bean supplies one, and is saved as it
     * stands.
     */
    private String workDate = "";
    /**
     * "0" is not one of RType's labels; it is stored unless a type is picked or an edited bean
     * supplies one.
     */
    private String remindType = "0";
    /**
     * Dialog items; the chosen label text, not its index, is what gets stored as the remind type.
     */
    private String[] RType = {"铃声提醒", "短信提醒", "邮箱提醒"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.workreminde_add, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The form fills the mainView container inherited from BaseActivity.
        mainView.addView(view, params);

        initViews();
    }

    @Override
    protected void initViews() {
        setTitleTextView("工作提醒");
        setTitleLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_workName = (EditText) findViewById(R.id.et_workName);
        et_workContent = (EditText) findViewById(R.id.et_workContent);
        item_workDate = (RelativeLayout) findViewById(R.id.item_workDate);
        item_workType = (RelativeLayout) findViewById(R.id.item_workType);
        tv_workDate = (TextView) findViewById(R.id.tv_workDate);
        tv_workType = (TextView) findViewById(R.id.tv_workType);

        item_workDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's date each time, not at a date picked earlier.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(WorkReminderAdd.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                StringBuffer sb = new StringBuffer();

                                // DatePicker months are zero-based, hence +1; for example month 0
                                // and day 7 come out as "-01-07".
                                sb.append(String.format("%d-%02d-%02d",
                                        year, month + 1, day));
                                tv_workDate.setText(sb);
                                workDate = sb.toString();
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        item_workType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(WorkReminderAdd.this)
                        .setTitle("请选择提醒方式")
                        .setItems(RType, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's index into RType.
                                remindType = RType[which];
                                tv_workType.setText(remindType);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // A null extra means insert mode; a bean means edit mode.
        data = (WorkReminderBean) getIntent().getSerializableExtra("Data");
        if (data != null) {
            et_workName.setText(data.getWorkName());
            et_workContent.setText(data.getWorkContent());
            tv_workDate.setText(data.getWorkDate());
            tv_workType.setText(data.getRemindType());
            // Keep the stored values unless the user picks new ones
            workDate = data.getWorkDate();
            remindType = data.getRemindType();
        }

        btn_saveWorkRemind = (Button) findViewById(R.id.btn_saveWorkRemind);
        btn_saveWorkRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new manager is made on each click; its methods close the database after each
                // call.
                dbManager = new WorkDBManager(WorkReminderAdd.this);

                String workName = et_workName.getText().toString();
                // Only an exactly empty name is rejected; unlike the content, the name is not
                // trimmed.
                if (workName == null || "".equals(workName)) {
                    Toast.makeText(WorkReminderAdd.this, "请输入一个名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                String workContent = et_workContent.getText().toString().trim();

                WorkReminderBean bean = new WorkReminderBean();
                // The bean always takes the current user's login ID, even when editing.
                bean.setLoginId(MyApplication.getLoginBean().getLoginID());
                bean.setWorkName(workName);
                bean.setWorkDate(workDate);
                bean.setRemindType(remindType);
                bean.setWorkContent(workContent);
                if (data == null) {
                    if (dbManager.insert(bean)) {
                        Toast.makeText(WorkReminderAdd.this, "保存成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(WorkReminderAdd.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The row is matched by the ID of the bean that was passed in.
                    if (dbManager.update(bean, String.valueOf(data.getID()))) {
                        Toast.makeText(WorkReminderAdd.this, "更改成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(WorkReminderAdd.this, "更改失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }
}
