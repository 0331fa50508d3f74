/*
 * Result screen for the selected project: it shows the project's name and has a back button that
 * leads to the project list. It reads globalData.selectedProject, so a project must have been
 * chosen before this screen opens.
 */
package com.galrovik.zhantou_p2p.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.MainActivity;
import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.entities.GlobalData;

/**
 * 项目结果
 *
 */
public class ProjectResultFragment extends Fragment implements View.OnClickListener {
	private GlobalData globalData;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		globalData = GlobalData.getInstance();
		globalData.context.setCurrentFragment(MainActivity.FRAGMENT_PROJECT_RESULT);
		View root = inflater.inflate(R.layout.fragment_project_result, container, false);
		TextView txtName = (TextView) root.findViewById(R.id.text_name);
		// Read from the shared selectedProject, not from arguments passed to this fragment.
		txtName.setText(globalData.selectedProject.getName());
		root.findViewById(R.id.button_back).setOnClickListener(this);
		root.findViewById(R.id.button_see).setOnClickListener(this);
		return root;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			// 返回首页
			globalData.context.backFragment(MainActivity.FRAGMENT_PROJECT_LIST);
			break;
		case R.id.button_see:
			System.out.println("button_see");
			break;
		}
	}
}
