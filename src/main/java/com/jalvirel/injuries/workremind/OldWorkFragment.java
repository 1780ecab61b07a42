/*
 * Builds the list each time the view is created. It reads every reminder stored for the logged-in
 * ID through WorkDBManager, keeps the dated ones earlier than today, and hands them to a
 * WorkAdapter. With none left, it hides the list, shows the empty panel and gives its refresh
 * button only a toast.
 */
package com.jalvirel.injuries.workremind;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvirel.injuries.MyApplication;
import com.jalvirel.injuries.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Past work reminders of the current login: those whose date (yyyy-MM-dd) is before today.
 */
public class OldWorkFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.worklist_fragment, container, false);
		// Dates are compared as strings; because yyyy-MM-dd is zero-padded, string order equals
		// date order, e.g. month 09 sorts before month 10.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<WorkReminderBean> oldData = new ArrayList<WorkReminderBean>();
		for (WorkReminderBean bean : new WorkDBManager(getActivity())
				.query(MyApplication.getLoginBean().getLoginID())) {
			// Null or empty dates are skipped, and a reminder dated today is not kept because
			// compareTo returns 0.
			if (bean.getWorkDate() != null && !"".equals(bean.getWorkDate())
					&& bean.getWorkDate().compareTo(today) < 0)
				oldData.add(bean);
		}
		ListView listView = (ListView) view.findViewById(R.id.lv_worklist);
		if (oldData.size() != 0) {
			WorkAdapter adapter = new WorkAdapter(getActivity());
			listView.setAdapter(adapter);
			// SetData swaps in the list and notifies the adapter, so the rows appear even though
			// the adapter was attached empty.
			adapter.SetData(oldData);
		} else {
			listView.setVisibility(View.GONE);
			view.findViewById(R.id.linearlayout_visible).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btn_workRefesh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(), "本地无数据", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return view;
	}
}
