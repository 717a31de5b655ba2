/*
 * Hosts four CardTaskFragment pages in a ViewPager under a row of four tab labels and a sliding
 * indicator line. Each page gets a status in its arguments, and the pages are ordered so that
 * statuses 1, 2 and 3 come first and status 0 comes last. Tapping a tab moves the pager, while
 * pager callbacks recolour the tabs and slide the indicator line by one tab width per page.
 */
package cn.mivorio.house.user.fragment;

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

import cn.mivorio.house.user.MainActivity;
import cn.mivorio.house.user.R;
import cn.mivorio.house.user.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentb extends Fragment {
	private View mainView;
	private TextView cell_title_name;
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_sure;

	private TextView[] mainb_states =new TextView[4];
	private View mainb_line;
	private ViewPager mainb_pager;
	
	private List<Fragment> fragments;
	private MyFragmentPagerAdapter pagerAdapter;
	
	/**
	 * Index of the tab currently coloured as selected, so onPageSelected can reset it; starts at
	 * the first tab.
	 */
	private int state_temp = 0;
	
	private int screen_width;
	private int line_width;
	
	private float tansX = 0;
	
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_fragmentb, null);
		return mainView;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics metrics = this.getActivity().getResources()
				.getDisplayMetrics();
		screen_width = metrics.widthPixels;
		// Each of the four tabs gets one quarter of the screen; for example, a 1080 px wide screen
		// gives a 270 px indicator.
		line_width = screen_width /  4;
		fragments = new ArrayList<>();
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
		for (int i = 0; i < mainb_states.length; i++) {
			mainb_states[i].setOnClickListener(onclick);
		}
	}
	private void initPager() {
		mainb_pager = (ViewPager) mainView.findViewById(R.id.mainb_pager);
		mainb_line = mainView.findViewById(R.id.mainb_line);
		// size the indicator line to one tab once it is laid out
		mainb_line.post(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup.LayoutParams params = mainb_line.getLayoutParams();
				params.width = line_width;
				mainb_line.setLayoutParams(params);
			}
		});
		
        // A limit of 3 keeps all three non-current pages alive, so none of the four task lists is
        // destroyed while swiping.
        mainb_pager.setOffscreenPageLimit(3);
        mainb_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Resets the old tab before colouring the new one; when both are the same page,
				// the new colour still wins.
				mainb_states[state_temp].setTextColor(getActivity().getResources().getColor(R.color.main_text3));
				mainb_states[position].setTextColor(getActivity().getResources().getColor(R.color.main_color));
				state_temp = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Offset grows continuously while swiping; for position 1 and offset 0.5 with a
				// 270 px line, it gives 270 × 1.5 = 405 px.
				tansX = line_width * (position + positionOffset);
				mainb_line.setTranslationX(tansX);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
        CardTaskFragment fragment0 = new CardTaskFragment();
        sendBundle(fragment0, 0);
        
        CardTaskFragment fragment1 = new CardTaskFragment();
        sendBundle(fragment1, 1);
        
        CardTaskFragment fragment2 = new CardTaskFragment();
        sendBundle(fragment2, 2);
        
        CardTaskFragment fragment3 = new CardTaskFragment();
        sendBundle(fragment3, 3);
        
        // status 0 goes on the last page
        fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		fragments.add(fragment0);
		
		
		pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
		mainb_pager.setAdapter(pagerAdapter);
	}
	private void sendBundle(CardTaskFragment fragment, int status){
		Bundle bundle = new Bundle();
		// CardTaskFragment receives its status under the key "status_temp".
		bundle.putInt("status_temp", status);
		fragment.setArguments(bundle);
	}
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mainb_state1:
				// Tabs map to pager indices, not statuses; the resulting page change triggers
				// onPageSelected to recolour the tabs.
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

			default:
				break;
			}
		}
	};
}
