/*
 * Lists the logged-in user's stored work reminders in a ListView fed by WorkAdapter from
 * WorkDBManager. Tapping a row opens WorkReminderAdd with that row's bean, and a return under
 * request code 0 reloads the list from the database. When the query finds nothing, the list is
 * hidden and an empty-state panel is shown; its button only shows a toast.
 */
package com.jalvirel.injuries.workremind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;

import java.util.ArrayList;
import java.util.List;

public class NewWorkFragment extends Fragment {

    private List<WorkReminderBean> mData;
    private WorkAdapter adapter;
    private ListView mListView;
    private WorkDBManager dbManager;
    private Button btn_workRefesh;
    private LinearLayout linearlayout_visible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.worklist_fragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        adapter = new WorkAdapter(getActivity());
        mListView = (ListView) view.findViewById(R.id.lv_worklist);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WorkReminderAdd.class);
                // mData is the same list handed to the adapter, so position indexes the tapped
                // row; the bean travels as the Serializable extra "Data", which puts
                // WorkReminderAdd into update mode.
                intent.putExtra("Data", mData.get(position));
                // Request code 0 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 0);
            }
        });
        btn_workRefesh = (Button) view.findViewById(R.id.btn_workRefesh);
        linearlayout_visible = (LinearLayout) view.findViewById(R.id.linearlayout_visible);


        dbManager = new WorkDBManager(getActivity());
        // Replaced straight away by the query result in RefreshView.
        mData = new ArrayList<>();

        RefreshView();
    }

    private void RefreshView() {
        // Only rows whose loginId matches the current login are returned; a non-empty result is
        // pushed into the adapter.
        mData = dbManager.query(MyApplication.getLoginBean().getLoginID());
        if (mData.size() != 0) {
            adapter.SetData(mData);
        } else {
            // An empty result swaps the list for the empty-state panel.
            mListView.setVisibility(View.GONE);
            linearlayout_visible.setVisibility(View.VISIBLE);
            btn_workRefesh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "本地无数据", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are not checked, so any return from request 0 reloads,
        // including a back press without saving.
        if (requestCode == 0) {
            RefreshView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
