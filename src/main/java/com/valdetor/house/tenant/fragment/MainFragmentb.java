/*
 * Hosts four CardTaskFragment pages in a ViewPager, one for each status value 0 to 3, with four
 * tab labels and a sliding indicator line beneath them. onActivityCreated measures the screen so
 * the indicator is a quarter of its width, then sets up the title, the tabs and the pager in that
 * order. Tapping a tab only changes the pager's current item. The pager's listener then recolors
 * the labels and moves the indicator, so tabs and pages stay in step through that one listener.
 */
package com.valdetor.house.tenant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.user.R;

import com.valdetor.house.tenant.MainActivity;
import cn.mivorio.house.user.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentb extends Fragment {

	private List<Fragment> fragments;
	private MyFragmentPagerAdapter pagerAdapter;

	/**
	 * Index i matches pager page i and the status given to that page's fragment.
	 */
	private TextView[] mainb_states = new TextView[4];
	private View mainb_line;
	private int screen_width, line_width;
	/**
	 * Index of the highlighted tab; starts at 0 to match the pager's first page.
	 */
	private int state_temp = 0;

	private float tansX = 0;

	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;
	private View mainView;
	private ViewPager mainb_pager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_fragmentb, null);
		return mainView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DisplayMetrics metrics = getActivity().getResources()
				.getDisplayMetrics();
		screen_width = metrics.widthPixels;
		// Width of one tab: on a 1080-pixel-wide screen each tab and the indicator are 270 pixels.
		line_width = screen_width / 4;

		fragments = new ArrayList<Fragment>();

		initTitle();
		initView();
		initPager();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void initTitle() {
		cell_title_back = (ImageView) mainView.findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) mainView.findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) mainView.findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) mainView.findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("写卡任务");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).changeLayout(0);
			}
		});
	}

	private void initView() {
		mainb_states[0] = (TextView) mainView.findViewById(R.id.mainb_state1);
		mainb_states[1] = (TextView) mainView.findViewById(R.id.mainb_state2);
		mainb_states[2] = (TextView) mainView.findViewById(R.id.mainb_state3);
		mainb_states[3] = (TextView) mainView.findViewById(R.id.mainb_state4);
		for (int i = 0; i < 4; i++) {
			mainb_states[i].setOnClickListener(onclick);
		}
	}

	/**
	 * Created with the instance, so it exists before initView runs. It touches mainb_pager only on
	 * a click, after initPager has set it.
	 */
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mainb_state1:
				mainb_pager.setCurrentItem(0);
				break;
			case R.id.mainb_state2:
				mainb_pager.setCurrentItem(1);
				break;
			case R.id.mainb_state3:
				mainb_pager.setCurrentItem(2);
				break;
			case R.id.mainb_state4:
				mainb_pager.setCurrentItem(3);
				break;
			}
		}
	};

	private void initPager() {
		mainb_pager = (ViewPager) mainView.findViewById(R.id.mainb_pager);
		mainb_line = mainView.findViewById(R.id.mainb_line);

		// Posted to the line's message queue, so the width is applied after onActivityCreated
		// returns rather than during it.
		mainb_line.post(new Runnable() {

			@Override
			public void run() {
				ViewGroup.LayoutParams params = mainb_line.getLayoutParams();
				params.width = line_width;
				mainb_line.setLayoutParams(params);
			}
		});

		// A limit of 3 with four pages keeps every page's fragment alive, so switching tabs never
		// destroys and rebuilds a list.
		mainb_pager.setOffscreenPageLimit(3);
		mainb_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Resets the previously selected label before coloring the new one; state_temp
				// remembers the new one for the next change.
				mainb_states[state_temp].setTextColor(getActivity()
						.getResources().getColor(R.color.main_text3));
				mainb_states[position].setTextColor(getActivity().getResources()
						.getColor(R.color.main_color));
				state_temp = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// position plus positionOffset is the fractional page. With 270-pixel tabs,
				// halfway from page 1 to page 2 puts the line at 270 × 1.5 = 405 pixels.
				tansX = line_width * (position + positionOffset);
				mainb_line.setTranslationX(tansX);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Each page receives its status through arguments, which CardTaskFragment reads in
		// onCreateView.
		CardTaskFragment fragment0 = new CardTaskFragment();
		sendBundle(fragment0, 0);
		CardTaskFragment fragment1 = new CardTaskFragment();
		sendBundle(fragment1, 1);
		CardTaskFragment fragment2 = new CardTaskFragment();
		sendBundle(fragment2, 2);
		CardTaskFragment fragment3 = new CardTaskFragment();
		sendBundle(fragment3, 3);
		
		fragments.add(fragment0);
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);

		// The child fragment manager ties the page fragments to this fragment's own lifecycle.
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				fragments);
		mainb_pager.setAdapter(pagerAdapter);
	}

	/**
	 * Arguments are set here, before the pager attaches the fragment.
	 */
	private void sendBundle(CardTaskFragment fragment, int status) {
		Bundle bundle = new Bundle();
		bundle.putInt("status_temp", status);
		fragment.setArguments(bundle);
	}
}
