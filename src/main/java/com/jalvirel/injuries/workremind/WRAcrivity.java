/*
 * Hosts the work-reminder screen: a title bar with back and add buttons, and a RadioGroup that
 * switches the R.id.work_fragment container between NewWorkFragment and OldWorkFragment. Both
 * fragments are created once in initViews and reused for the life of the activity. Every tab
 * change replaces the container content in its own new transaction.
 */
package com.jalvirel.injuries.workremind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvirel.injuries.R;

public class WRAcrivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView titleView;
    private ImageButton btnBack, btnRemindAdd;
    private RadioGroup radio_workReminder;

    private FragmentManager manager;
    private FragmentTransaction transaction;
    private Fragment newFragment;
    private Fragment oldFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workreminder);
        initViews();
    }

    /**
     * Silences lint's WrongViewCast check on the findViewById casts below.
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("工作提醒");

        btnBack = (ImageButton) findViewById(R.id.title_leftback);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRemindAdd = (ImageButton) findViewById(R.id.title_right_addRemind);
        btnRemindAdd.setVisibility(View.VISIBLE);
        btnRemindAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WRAcrivity.this, WorkReminderAdd.class);
                // Launched with startActivity, so no "Data" extra is sent and WorkReminderAdd
                // opens in insert mode; no result comes back to any fragment.
                startActivity(intent);
            }
        });


        radio_workReminder = (RadioGroup) findViewById(R.id.radio_workReminder);
        radio_workReminder.setOnCheckedChangeListener(this);

        // Single instances kept for the activity's life; each tab switch re-adds the same object
        // rather than a new one.
        newFragment = new NewWorkFragment();
        oldFragment = new OldWorkFragment();

        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();


        // Shows the current-reminder tab first. Later switches go through onCheckedChanged.
        // A screen restored after a rotation keeps the tab it restored.
        if (manager.findFragmentById(R.id.work_fragment) == null) {
            transaction.add(R.id.work_fragment, newFragment);
        }
        // Committed even when nothing was added, because the container already held a restored
        // fragment.
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_nowWork:
                // replace removes the current fragment's view, so NewWorkFragment rebuilds its
                // view and queries the database again each time its tab is chosen.
                transaction = manager.beginTransaction();
                transaction.replace(R.id.work_fragment, newFragment);
                transaction.commit();
                break;
            case R.id.rb_oldWork:
                transaction = manager.beginTransaction();
                transaction.replace(R.id.work_fragment, oldFragment);
                transaction.commit();
                break;
            // Any other checked id leaves the container unchanged.
            default:
                break;
        }
    }
}
